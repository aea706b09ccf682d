/*
 * Abstract fragment that reports network changes to subclasses and reacts to the client going
 * offline. Once its activity exists, it registers a connectivity receiver on the host activity and
 * applies the custom density. It also installs itself as the ANR listener, the waiter UI listener
 * and the offline callback. Each connectivity change is reduced to a code that goes to
 * updateNetStatus and into the global netStatus. A client-offline event opens
 * NClientOfflineActivity, whose logout calls back onClientOfflineCallback to finish the host.
 * onDetach unregisters the receiver and drops the waiter and offline registrations.
 */
package com.norvonix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.io.NANRErrorListener;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.XNScreenTool;
import com.norvonix.clientOffline.NClientOfflineActivity;
import com.norvonix.clientOffline.NOnclientOffline;
import com.norvonix.core.OnWaiterCoreListener;
import com.norvonix.core.WaiterCoreManager;

public abstract class NtBaseFragment extends Fragment implements NANRErrorListener,OnWaiterCoreListener, NOnclientOffline.ClientOfflineCallback {
    private BroadcastReceiver networkConnectReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerNetReceiver();

        if (getActivity() != null){
            XNScreenTool.setCustomDensity(getActivity(), getActivity().getApplication());
        }


        SDKCoreManager.getInstance().setNANRErrorListener(this);
        WaiterCoreManager.getInstance().setWaiterUIListener(this);
        NOnclientOffline.getInstance().setClientOfflineCallback(this);
    }

    private void registerNetReceiver() {
        if (networkConnectReceiver == null) {
            networkConnectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // If the global util is not ready yet, neither the subclass nor netStatus
                        // is updated.
                        if(manager == null || GlobalUtilFactory.getGlobalUtil() == null) {
                            return;
                        }
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            String typeName = activeNetwork.getTypeName();
                            if (typeName.equalsIgnoreCase("WIFI")) {
                                // Codes: 1 for WiFi, 2 for mobile, 0 for no connection; any other
                                // connected type leaves both unchanged. The subclass callback runs
                                // before netStatus is written, so reading netStatus inside
                                // updateNetStatus gives the previous value.
                                updateNetStatus(1);
                                GlobalUtilFactory.getGlobalUtil().netStatus = 1;
                            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                                updateNetStatus(2);
                                GlobalUtilFactory.getGlobalUtil().netStatus = 2;
                            }
                        } else {
                            updateNetStatus(0);
                            GlobalUtilFactory.getGlobalUtil().netStatus = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without a host activity the receiver is never registered; onDetach applies the same host
        // check before unregistering.
        if (getActivity() != null){
            getActivity().registerReceiver(networkConnectReceiver, intentFilter);
        }
    }

    /**
     * Receives 0, 1 or 2 from the connectivity receiver.
     */
    protected abstract void updateNetStatus(int type);


    @Override
    public void onDetach() {

        // 取消注册广播
        if (networkConnectReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkConnectReceiver);
        }
        WaiterCoreManager.getInstance().removeWaiterUIListener(this);
        // The slot is cleared only if it still points here, so a fragment that registered after
        // this one keeps its callback.
        if (NOnclientOffline.getInstance().clientOfflineCallback == this) {
            NOnclientOffline.getInstance().setClientOfflineCallback(null);
        }

        super.onDetach();

    }

    /**
     * Left empty; subclasses may override it to react to ANR errors.
     */
    @Override
    public void handleAnrError() {

    }

    @Override
    public void clientOffline() {
        if (getActivity() != null){
            Intent intent = new Intent(getActivity(), NClientOfflineActivity.class);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onClientOfflineCallback() {
        // Called from NClientOfflineActivity after logout, so the stale host screen is closed too.
        if (getActivity() != null){
            getActivity().finish();
        }

    }
}
