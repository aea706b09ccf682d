// Stand-in for the maker's SDK: gives the one push manager.
package cn.lorrolor.push;

import cn.lorrolor.ntalkerchatpush.PushManager;

public class PushManagerFactory {
    public static IPushManager getInstance() {
        return PushManager.getInstance();
    }
}
