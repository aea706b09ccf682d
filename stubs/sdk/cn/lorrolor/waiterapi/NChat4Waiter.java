// Stand-in for the maker's SDK: keeps the chat listener that the chat screen reports last messages to.
package cn.lorrolor.waiterapi;

import org.json.JSONObject;

public class NChat4Waiter {

    public interface NOnchatListener {
        void onLastMsg(JSONObject jsonObject);
    }

    private static final NChat4Waiter INSTANCE = new NChat4Waiter();
    public NOnchatListener chatListener;

    public static NChat4Waiter getInstance() {
        return INSTANCE;
    }

    public void setChatListener(NOnchatListener listener) {
        chatListener = listener;
    }
}
