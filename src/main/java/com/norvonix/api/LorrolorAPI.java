/*
 * Process-wide facade over the SDK. Login and logout go to XNLoginManager. Both init methods
 * record the client type in GlobalParams.kfClientType, 0 or 1, before running the same core
 * initialisation; only initKFSDK also stores the application context. The class also keeps a
 * public list of unread-message listeners, and push registration and permission requests are
 * passed to their managers.
 */
package com.norvonix.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.lorrolor.api.impl.XNSDKUICore;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.inf.outer.LorrolorLoginCallback;
import cn.lorrolor.ntalkerchatpush.PushManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.norvonix.core.WaiterCoreManager;
import com.norvonix.login.XNLoginManager;
import com.norvonix.utils.GlobalParams;

import java.util.ArrayList;
import java.util.List;

public class LorrolorAPI {

    public List<LorrolorUnReadmsgListener> unReadmsgListenerList = new ArrayList<>();

    private LorrolorAPI(){
    }

    public interface LorrolorUnReadmsgListener{
        void notifyUnReadmsg(int unReadmsg);
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, with
     * class-initialisation locking.
     */
    private static class LorrolorFoctory{
        private static LorrolorAPI api = new LorrolorAPI();
    }

    public static LorrolorAPI getInstance(){
        return LorrolorFoctory.api;
    }

    /**
     * 登陆
     * @param siteId
     * @param kfID
     * @param password
     * @return
     */
    public int login(Context context,String siteId,String kfID, String password, LorrolorLoginCallback loginCallback){
        // Returns whatever XNLoginManager reports for this attempt.
        return XNLoginManager.getInstance().login(context,siteId,kfID,password,loginCallback);
    }

    /**
     * 注销
     */
    public void logout(){
        XNLoginManager.getInstance().logout();
    }

    /**
     * 初始化客服端SDK
     * @param application
     */
    public void init(Application application){
        // The type is set before the core init, so the value is already in place while initAPP4KF
        // runs.
        GlobalParams.kfClientType = 0;
        SDKCoreManager.getInstance().initAPP4KF(application);
    }


    /**
     * 初始化客户端SDK
     */
    public void initKFSDK(Application application){
        GlobalParams.kfClientType = 1;
        // Only this path stores the application in GlobalUtilFactory.appContext.
        GlobalUtilFactory.appContext = application;
        SDKCoreManager.getInstance().initAPP4KF(application);
    }


    /**
     * 绑定客服消息推送
     */
    public void registerPush(String pushId){
        PushManager pushManager = PushManager.getInstance();
        if (pushManager != null) {
            pushManager.registerPush(pushId);
        }
    }

    /**
     * 权限申请
     * @param act
     * @param permissions
     */
    public void setPermission(Activity act, String[] permissions){
        // Always uses request code 200 for this permission request.
        XNSDKUICore.getInstance().setPermissions(act,200,permissions);
    }


    /**
     * 设置监听器
     * @param lorrolorUnReadmsgListener
     */
    public void setUnReadmsgListener(LorrolorUnReadmsgListener lorrolorUnReadmsgListener){
        // Null is ignored, but duplicates are not: adding the same listener twice puts it in the
        // list twice.
        if (lorrolorUnReadmsgListener != null){
            unReadmsgListenerList.add(lorrolorUnReadmsgListener);
        }

    }

    /**
     * 移除监听器
     */
    public void removeUnReadmsgListener(LorrolorUnReadmsgListener lorrolorUnReadmsgListener){
        // remove drops one occurrence, so a listener added twice stays registered once.
        if (lorrolorUnReadmsgListener != null && unReadmsgListenerList.contains(lorrolorUnReadmsgListener)){
            unReadmsgListenerList.remove(lorrolorUnReadmsgListener);
        }
    }

    public void getConversationList(){
        WaiterCoreManager.getInstance().getCoversationList(6);
    }

}
