// Stand-in for the maker's SDK: wraps a received notice, already in the shape the app reads.
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationMemberInfo {
    private final JSONObject json;

    public RemoteNotifyConversationMemberInfo(JSONObject json) {
        this.json = json;
    }

    public String parseConversationMemberInfoJson() {
        return json.toString();
    }
}
