// Stand-in for the maker's SDK entry: turns the SDK's debug mode on or off.
package cn.lorrolor.api;

import cn.lorrolor.utils.base.GlobalUtilFactory;

public class Lorrolor {
    private static final Lorrolor INSTANCE = new Lorrolor();

    public static Lorrolor getInstance() {
        return INSTANCE;
    }

    public void enableDebug(boolean debug) {
        GlobalUtilFactory.isDebug = debug;
    }
}
