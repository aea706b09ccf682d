// Stand-in for the maker's SDK push manager: keeps the device token and reports it to the service.
package cn.lorrolor.ntalkerchatpush;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.push.IPushManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

public class PushManager implements IPushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String token;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPush(String token) {
        this.token = token;
        GlobalUtilFactory.PUSH_CHANNEL = 2;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void reportPushInfo(int type) {
        if (token == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pushtoken", token);
        params.put("type", type);
        SDKCoreManager.getInstance().post("/sdk/push", params);
    }
}
