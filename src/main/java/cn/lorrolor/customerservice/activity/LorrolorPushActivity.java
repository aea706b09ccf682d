/*
 * Activity opened when a notification from the Umeng push SDK is clicked. On creation it starts
 * the welcome screen if the client type is 1. onMessage stores the push intent's "body" extra in
 * mBody and logs it.
 */
package cn.lorrolor.customerservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.umeng.message.UmengNotifyClickActivity;

/**
 * umengSDK接收消息结点
 */
public class LorrolorPushActivity extends UmengNotifyClickActivity {

    private String mBody;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = new Intent();
        if (GlobalUtilFactory.clientType == 1) {
            intent.setClass(LorrolorPushActivity.this, WelcomeActivityLorrolor.class);
        }
        startActivity(intent);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        mBody = intent.getStringExtra("body");
        Log.i("小米推送，mbody=", mBody);
    }
}
