// Stand-in for the maker's SDK: the SDK's shared state.
package cn.lorrolor.utils.base;

import android.content.Context;

public class GlobalUtilFactory {
    public static Context appContext;
    public static String siteId = "";
    public static boolean isDebug;
    public static boolean statusBarDarkMode;
    public static int clientType;
    /** 2 once a device token reached PushManager.registerPush. */
    public static int PUSH_CHANNEL;
    private static GlobalUtil globalUtil;

    public static GlobalUtil getGlobalUtil() {
        return globalUtil;
    }

    static void setGlobalUtil(GlobalUtil util) {
        globalUtil = util;
    }
}
