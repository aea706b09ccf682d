// Stand-in for the maker's SDK server table: every name maps to the one account server, which is
// the chat.server setting when given, else the header the app configured.
package cn.lorrolor.servercenter;

import cn.lorrolor.http.NHttpUitls;

import java.util.HashMap;
import java.util.Map;

public class NServersManager {
    private static final NServersManager INSTANCE = new NServersManager();
    public String serverHeader;

    public static NServersManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getServer(String name) {
        Map<String, Object> map = new HashMap<>();
        String server = NHttpUitls.server();
        map.put("httpServer_acount", server != null && !server.isEmpty() ? server : serverHeader);
        return map;
    }
}
