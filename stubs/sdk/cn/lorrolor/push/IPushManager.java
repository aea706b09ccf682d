// Stand-in for the maker's SDK: reports the push token to the service.
package cn.lorrolor.push;

public interface IPushManager {
    void reportPushInfo(int type);
}
