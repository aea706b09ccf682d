/*
 * Singleton holding one public callback slot that a fragment fills to learn that the offline
 * screen has logged out. Setting it replaces any earlier callback, and null clears it.
 */
package com.norvonix.clientOffline;

/**
 * 监听客服离线
 *
 */

public class NOnclientOffline {
    private static NOnclientOffline ins = new NOnclientOffline();
    private NOnclientOffline() {
    }
    public static NOnclientOffline getInstance(){
        if (ins == null){
            ins = new NOnclientOffline();
        }
        return ins;
    }
    public ClientOfflineCallback clientOfflineCallback;

    public void setClientOfflineCallback(ClientOfflineCallback clientOfflineCallback) {
        this.clientOfflineCallback = clientOfflineCallback;
    }


    public interface ClientOfflineCallback{
        void onClientOfflineCallback();
    }
}
