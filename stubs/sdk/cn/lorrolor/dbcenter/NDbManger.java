// Stand-in for the maker's SDK database: one SQLite table of last messages.
package cn.lorrolor.dbcenter;

import cn.lorrolor.manager.SDKCoreManager;

public class NDbManger {
    private static final NDbManger INSTANCE = new NDbManger();
    private NDBHelper helper;

    public static NDbManger getInstance() {
        return INSTANCE;
    }

    public synchronized NDBHelper getNDBHelper() {
        if (helper == null) {
            helper = new NDBHelper(SDKCoreManager.getInstance().getApplication());
        }
        return helper;
    }
}
