// Stand-in for the maker's SDK: keeps each visitor's conversation notice for the chat window.
package cn.lorrolor.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationManager {
    private final Map<String, String> conversations = new ConcurrentHashMap<>();

    public void putKFCovnersationinfo(String userId, String notice) {
        conversations.put(userId, notice);
    }
}
