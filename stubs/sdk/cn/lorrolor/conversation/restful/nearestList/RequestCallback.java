// Stand-in for the maker's SDK: receives a response body.
package cn.lorrolor.conversation.restful.nearestList;

public interface RequestCallback {
    void requestCallback(String result);
}
