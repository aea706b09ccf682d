// Stand-in for the maker's SDK database: one SQLite table of last messages.
package cn.lorrolor.dbcenter;

import android.content.Context;

import cn.lorrolor.manager.SDKCoreManager;

public class NDbManger {
    private static final NDbManger INSTANCE = new NDbManger();
    private NDBHelper helper;
    private Context helperContext;

    public static NDbManger getInstance() {
        return INSTANCE;
    }

    public synchronized NDBHelper getNDBHelper() {
        Context app = SDKCoreManager.getInstance().getApplication();
        if (helper == null || helperContext != app) {
            helper = new NDBHelper(app);
            helperContext = app;
        }
        return helper;
    }
}
