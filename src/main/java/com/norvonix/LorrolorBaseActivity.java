/*
 * Base activity for the app's screens. Before the context is attached, it turns a saved language
 * preference into a Locale and wraps the base context with it. In onCreate it drops the title bar,
 * styles the status bar from a global flag and applies a custom screen density, which onDestroy
 * restores. Subclasses can call setOnNetWorkListener to get WIFI, MOBILE or ERROR callbacks on
 * connectivity broadcasts and each time the screen turns on. Any receivers that were created are
 * unregistered in onDestroy.
 */
package com.norvonix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import cn.lorrolor.multilingual.LocaleUtils;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNStatusBarUtil;

import com.lorrolor.nttools.NSPHelper;
import com.lorrolor.nttools.ToastUtils;
import com.lorrolor.nttools.XNScreenTool;

import java.util.Locale;

public class LorrolorBaseActivity extends FragmentActivity {
    private Context context;
    private BroadcastReceiver screenBroadcastReceiver;
    private BroadcastReceiver networkConnectReceiver;
    private ToastUtils toastUtils;
    private Locale locale;

    public interface OnNetWorkListener{
        void onWIFI();
        void onMOBILE();
        void onERROR();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is set, so subclasses must call
        // super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStasusBar();
        XNScreenTool.setCustomDensity(this, getApplication());
        // This context is used by toast and checkNetStatus, so neither works before onCreate has
        // run.
        context = this;
        toastUtils = new ToastUtils();
    }

    private void setStasusBar() {
        // Dark mode tints the status bar; otherwise the bar is made transparent.
        if (GlobalUtilFactory.statusBarDarkMode) {
            XNStatusBarUtil.StatusBarDarkMode(this);
        }else {
            XNStatusBarUtil.transparencyBar(this);
        }
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void toast(String msg){
        toastUtils.showToast(context,msg);
    }

    @Override
    protected void onDestroy() {

        // Receivers exist only after setOnNetWorkListener has been called, so activities that
        // never call it skip unregistering.
        if (networkConnectReceiver != null){
            unregisterReceiver(networkConnectReceiver);
        }
        if (screenBroadcastReceiver != null) {
            unregisterReceiver(screenBroadcastReceiver);
        }
        // Undoes the density change made in onCreate before the activity goes away.
        XNScreenTool.restore(this);
        super.onDestroy();
    }

    /**
     * Of the three actions registered, only SCREEN_ON re-checks the network, so the listener is
     * told the current state when the device wakes.
     */
    private void setOnScreenListener(final OnNetWorkListener netWorListener){
        // 关于屏幕显示的接收器
        if(screenBroadcastReceiver == null){
            screenBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
                            checkNetStatus(netWorListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenBroadcastReceiver,intentFilter);
    }

    /**
     * The receiver is built only while the field is null, so it keeps the listener passed on that
     * first call. Each call also sets up the screen-on receiver with the same listener.
     */
    public void setOnNetWorkListener(final OnNetWorkListener netWorListener){
        // 关于网络的广播接收器
        if (networkConnectReceiver == null) {
            networkConnectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        checkNetStatus(netWorListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }



        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkConnectReceiver, intentFilter);
        setOnScreenListener(netWorListener);
    }

    /**
     * Calls exactly one callback, or none. A connected "WIFI" or "wifi" network calls onWIFI and
     * "MOBILE" calls onMOBILE. Another connected type, such as ethernet, calls nothing. No active
     * or unconnected network calls onERROR. A null manager returns silently, and exceptions are
     * printed and swallowed.
     */
    private void checkNetStatus(OnNetWorkListener netWorListener){
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager == null) {
                return;
            }
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                String typeName = activeNetwork.getTypeName();
                if (typeName.equalsIgnoreCase("WIFI")) {
                    netWorListener.onWIFI();
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    netWorListener.onMOBILE();
                }
            } else {
                netWorListener.onERROR();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreate. A saved value of "zh_CN" becomes Locale("zh","CN"), "en" becomes
     * Locale("en"), and an empty value gives the system default. Only the first two underscore
     * parts are used. The locale is also published in LocaleUtils.language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            NSPHelper preferences = new NSPHelper("xnlanguage", newBase);
            String language = preferences.getString("xnlanguage");
            if (language.contains("_")){
                locale = new Locale(language.split("_")[0],language.split("_")[1]);
            }else {
                if (TextUtils.isEmpty(language)) {
                    locale = Locale.getDefault();// 系统语言
                }else {
                    locale = new Locale(language);
                }
            }
            LocaleUtils.language = locale;
        } catch (Exception e) {
            // If reading or parsing throws, the system default is used, and LocaleUtils.language
            // keeps its previous value.
            locale = Locale.getDefault();
        }
        // The wrapped context becomes the activity's base, so resources resolve in the chosen
        // locale.
        super.attachBaseContext(LocaleUtils.UpdateLanguage(newBase, locale));

    }
}
