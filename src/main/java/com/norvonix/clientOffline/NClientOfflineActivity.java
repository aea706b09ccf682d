/*
 * Screen shown when the client has gone offline. Its confirm button unregisters push and logs out.
 * It then opens the login screen through an implicit action and finishes itself. Finally it tells
 * the registered offline callback, which lets the fragment that opened it finish its host
 * activity.
 */
package com.norvonix.clientOffline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lorrolor.manager.SDKCoreManager;

import com.norvonix.LorrolorBaseActivity;
import com.norvonix.R;
import com.norvonix.login.XNLoginManager;

public class NClientOfflineActivity extends LorrolorBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_offlien);
        findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void logout(){
        SDKCoreManager.getInstance().unRegistePush();
        XNLoginManager.getInstance().logout();
        Intent loginIntent = new Intent();
        // Implicit action: if no activity handles it, startActivity throws
        // ActivityNotFoundException and the steps after it are skipped.
        loginIntent.setAction("com.lorrolor.login");
        startActivity(loginIntent);
        finish();
        // The callback is read at this moment, so it reaches whichever fragment registered last.
        if (NOnclientOffline.getInstance().clientOfflineCallback != null){
            NOnclientOffline.getInstance().clientOfflineCallback.onClientOfflineCallback();
        }
    }
}
