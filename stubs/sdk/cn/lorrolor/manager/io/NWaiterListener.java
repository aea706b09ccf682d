// Stand-in for the maker's SDK: what the live connection reports.
package cn.lorrolor.manager.io;

public interface NWaiterListener {
    void onIMConnectStatus(boolean status, int code);

    void onReceiveMsg(String message);

    void clientOffline();
}
