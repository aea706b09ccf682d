/*
 * Handles agent sign-in for the SDK. login fetches a per-login key and salt from the account
 * server, hashes the password with the salt and posts the credentials. On success it passes the
 * returned uid and token to SDKCoreManager, stores a sign-in record in shared preferences and
 * reports push info. Network work runs on an NtThreadPools thread, and results go back through
 * LorrolorLoginCallback. autoLogin replays the stored record and logout clears its hasLogin flag.
 * getWaiterInfo fetches the agent profile off the main thread and posts it to a main-looper
 * Handler, which parses it and notifies the registered KFUserInfoListeners.
 */
package com.norvonix.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.inf.outer.LorrolorLoginCallback;
import cn.lorrolor.push.IPushManager;
import cn.lorrolor.push.PushManagerFactory;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.NLogger.NLogger;
import com.lorrolor.nttools.NSPHelper;
import com.norvonix.common.KFBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.utils.GlobalParams;
import com.norvonix.utils.ResfulResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录管理
 */

public class XNLoginManager {

    /**
     * Lazily created single instance. After destroyLoginManager nulls it, the next getInstance
     * builds a fresh object with default fields: isRememberPassword true, empty loginCode and no
     * listeners.
     */
    private static XNLoginManager ins;

    private XNLoginManager(){
    }

    public static XNLoginManager getInstance(){

        if (ins == null){
            ins = new XNLoginManager();
        }

        return ins;
    }

    /**
     * 销毁登录管理
     */
    public void destroyLoginManager(){
        if (ins != null){
            ins = null;
        }
    }


    /**
     * 是否记住密码
     */
    public boolean isRememberPassword = true;


    /**
     * 密码的加密key
     */
    private String loginCode = "";



    /**
     * Rebuilt on every profile response the handler parses, so it holds the last profile handed to
     * the listeners.
     */
    private KFBean bean;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread. Only what == 100 is
     * handled, which getWaiterInfo sends with the raw response body as obj.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100){
                if (GlobalUtilFactory.getGlobalUtil() == null){
                    return;
                }
                try {
                    String result = (String)msg.obj;
                    if (TextUtils.isEmpty(result))
                        return;

                    bean = new KFBean();

                    // Expects a body shaped like {"data":{"portrait","nickname","signature"}}. A
                    // missing "data" object throws a JSONException, which the catch below
                    // swallows, so no listener is called. Missing fields become "".
                    JSONObject jb = new JSONObject(result);
                    JSONObject jsonObject = jb.getJSONObject("data");

                    String portrait = jsonObject.optString("portrait", "");
                    String nickname = jsonObject.optString("nickname", "");
                    String signature = jsonObject.optString("signature", "");

                    // The portrait is also published globally for other screens to read.
                    GlobalParams.waiterIcon = portrait;

                    bean.setNickName(nickname);
                    bean.setPortrait(portrait);
                    bean.setSignature(signature);


                    if (kfUserInfoListeners.size() > 0){
                        for (KFUserInfoListener listener:kfUserInfoListeners){
                            listener.onUserInfo(bean);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 校验 siteId 是否合法
     */
    public int checkSiteId(String siteId) {

        // Return codes: 0 valid, 1 null or empty, 2 no underscore. For example, "kf_1000" gives 0
        // and "kf1000" gives 2.
        if (TextUtils.isEmpty(siteId)){
            return 1;
        }

        if (!siteId.contains("_")){
            return 2;
        }

        return 0;
    }


    /**
     * 校验用户名是否合法
     */
    public int checkUserId(String userId) {

        if (TextUtils.isEmpty(userId)){
            return 1;
        }

        // Rejects the literal text "null" with code 2; any other non-empty string passes.
        if ("null".equals(userId)){
            return 2;
        }

        return 0;
    }

    /**
     * 校验密码
     */
    public int checkPassWord(String passWord) {
        // Only emptiness is checked, so any non-empty password returns 0.
        if (TextUtils.isEmpty(passWord)){
            return 1;
        }

        return 0;
    }


    /**
     * 获取 loginKey
     */
    private String getLoginKey() {
        //获取 loginKey
        loginCode = "";
        // loginCode was reset just above, so every early return below leaves it empty, and login
        // reports that as failure 10002.
        String baseUrl = (String) SDKCoreManager.getInstance().getServer("获取login_key").get("httpServer_acount");
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }

        // The current time in milliseconds is appended as a query value, so each request URL
        // differs.
        String requestUrl = baseUrl + ResfulResource.login_key + "?time=" + System.currentTimeMillis();
        Map<String, String> response = NHttpUitls.getInstance().doGet(requestUrl);
        // NHttpUitls returns a map whose entry "10" holds the response body. A missing or empty
        // body yields "".
        if (!response.containsKey("10") || TextUtils.isEmpty(response.get("10"))) {
            return "";
        }


        String strResponse = response.get("10");
        try {
            JSONObject json = new JSONObject(strResponse);
            int code = json.optInt("code", 0);
            // Only code 200 counts. data.code becomes the salt in loginCode even when data.key is
            // empty; in that case this returns "" and login still proceeds with an empty key.
            if (code == 200) {
                JSONObject dataJson = json.optJSONObject("data");
                String key = dataJson.optString("key", "");
                loginCode = dataJson.optString("code", "");
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Computes md5(md5(password) + loginCode). It depends on the loginCode set by the getLoginKey
     * call that precedes it in login.
     */
    private String getPasswordMD5(String passWord){
        String psw = MD5Util.encode(passWord);
        return MD5Util.encode(psw + loginCode);
    }


    /**
     * 登录
     */
    public int login(final Context context, final String siteId, final String userId, final String passWord, final LorrolorLoginCallback lorrolorLoginCallback) {

        // Returns 1 at once; the real outcome arrives later on a pool thread through the callback.
        // Failure codes are 10002 for no salt, 10001 for an empty login response, and 10000 for a
        // non-200 code or a parse error.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                //1初始化核心代码
                WaiterCoreManager.getInstance().init(context, siteId);

                //1.11 获取 loginKey
                String loginKey = getLoginKey();
                // The check is on the salt, not the returned key.
                if (TextUtils.isEmpty(XNLoginManager.getInstance().loginCode)){
                    //通知登录失败
                    if (lorrolorLoginCallback != null){
                        lorrolorLoginCallback.failed(10002);
                    }
                    return;
                }

                //1.2 密码md5加密
                String md5Pwd = getPasswordMD5(passWord);
                String baseUrl = (String) SDKCoreManager.getInstance().getServer("登录客服").get("httpServer_acount");
                final String requestUrl = baseUrl + ResfulResource.login_user;
                Map<String, Object> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    json.put("siteid", siteId);
                    json.put("username", userId);
                    json.put("password", md5Pwd);
                    json.put("key", loginKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The credentials travel as form fields: action=json, and param holding the JSON
                // text.
                params.put("action", "json");
                params.put("param", json.toString());
                Map response = NHttpUitls.getInstance().doPost(requestUrl, params);
                String strRes = (String) response.get("10");
                NLogger.i("登录客服 地址 = " + requestUrl);
                // 响应中含有 token，不输出原文
                NLogger.i("登录客服 结果 = " + (TextUtils.isEmpty(strRes) ? "empty" : "received"));
                //结果为空时返回 10001
                if (TextUtils.isEmpty(strRes)) {
                    //通知登录失败
                    if (lorrolorLoginCallback != null){
                        lorrolorLoginCallback.failed(10001);
                    }
                    return ;
                }

                try {
                    JSONObject resultJson = new JSONObject(strRes);
                    int code = resultJson.optInt("code", 0);
                    // On 200, data.userid and data.token are required; if data is absent, the
                    // resulting exception is caught below and reported as 10000.
                    if (code == 200) {
                        //执行 login4app
                        JSONObject dataJson = resultJson.optJSONObject("data");
                        String ntUid = dataJson.optString("userid", "");
                        String ntToken = dataJson.optString("token", "");
                        SDKCoreManager.getInstance().login4app(ntUid, userId, ntToken);
                        // getWaiterInfo builds its profile URL from this uid.
                        GlobalParams.ntUid = ntUid;
                        //保存登录信息
                        JSONObject object = new JSONObject();
                        object.put("siteId", siteId);
                        object.put("userId", userId);
                        // The raw password is kept, not its hash, so autoLogin can hash it again
                        // against the fresh salt from the next getLoginKey.
                        object.put("pwd", isRememberPassword ? passWord : "");
                        // The next start signs in again only with a remembered password.
                        object.put("hasLogin", isRememberPassword);
                        object.put("remember", isRememberPassword);
                        // Overwrites any earlier record under the same preference key.
                        saveUserInfo(object.toString());

                        reportPushInfo();

                        //通知登录成功
                        if (lorrolorLoginCallback != null){
                            lorrolorLoginCallback.successed();
                        }

                    } else {
                        //通知登录失败
                        if (lorrolorLoginCallback != null){
                            lorrolorLoginCallback.failed(10000);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (lorrolorLoginCallback != null){
                        lorrolorLoginCallback.failed(10000);
                    }
                }

            }
        });

        // The value is always 1 and says nothing about success.
        return 1;
    }


    private void reportPushInfo(){
        //上报推送
        IPushManager push = PushManagerFactory.getInstance();
        if (push != null){
            push.reportPushInfo(1);
        }
    }


    /**
     * 自动登录实现
     */
    public void autoLogin(){
        // Runs only when the stored record has hasLogin true. It restores isRememberPassword from
        // that record so the replayed login saves the record the same way. No callback is passed,
        // so the result shows only through side effects.
        String userInfo = getUserInfo();
        if (TextUtils.isEmpty(userInfo))
            return;
        try {
            JSONObject json = new JSONObject(userInfo);
            boolean hasLogin = json.optBoolean("hasLogin", false);
            if (hasLogin){
                String siteId = json.optString("siteId", "");
                String userId = json.optString("userId", "");
                String pwd = json.optString("pwd", "");
                isRememberPassword = json.optBoolean("remember", false);

                // WaiterCoreManager.init runs here and again inside login's background task.
                WaiterCoreManager.getInstance().init(GlobalUtilFactory.appContext, siteId);
                login(GlobalUtilFactory.appContext, siteId, userId, pwd, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存用户信息
     */
    private void saveUserInfo(String userInfo){
        if (TextUtils.isEmpty(userInfo))
            return;

        // The record lives under the key "userinfo" in the "userinfo" preferences file.
        NSPHelper helper = new NSPHelper("userinfo", GlobalUtilFactory.appContext);
        helper.putString("userinfo", userInfo);
    }

    /**
     * 获取用户信息
     */
    public String getUserInfo(){
        // Null is returned if reading throws. Callers test with TextUtils.isEmpty, which treats
        // null as empty.
        String userInfo = null;
        try {
            NSPHelper helper = new NSPHelper("userinfo", GlobalUtilFactory.appContext);
            userInfo = helper.getString("userinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }


    /**
     * Keeps siteId, userId and pwd but sets hasLogin false, so autoLogin will skip the record. It
     * then drops every profile listener and tears down the waiter core.
     */
    public void logout(){

        //更改登录信息
        String userInfo = getUserInfo();
        if (!TextUtils.isEmpty(userInfo)){
            try {
                JSONObject json = new JSONObject(userInfo);
                json.put("hasLogin", false);

                saveUserInfo(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //释放 接口
        destoryKFUserInfoListener();
        WaiterCoreManager.getInstance().destoryWaiter();
    }


    //获取kf信息
    public void getWaiterInfo(){

        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                String baseUrl = (String) SDKCoreManager.getInstance().getServer("获取客服信息").get("httpServer_acount");
                // Built from GlobalUtilFactory.siteId and GlobalParams.ntUid. ntUid is set by a
                // successful login, so before that the URL uses whatever value ntUid already
                // holds.
                final String requestUrl = baseUrl + "/enterprise/" + GlobalUtilFactory.siteId + "/user/" + GlobalParams.ntUid;
                Map<String, String> response = NHttpUitls.getInstance().doGet(requestUrl);
                String strRes = response.get("10");
                NLogger.i("个人信息 地址 = " + requestUrl);
                NLogger.i("个人信息 结果 =  " + response.toString());

                if (!TextUtils.isEmpty(strRes)) {
                    try {

                        // Hands the body to the main-thread handler under what == 100 for parsing.
                        Message msg = mHandler.obtainMessage();
                        msg.obj = strRes;
                        msg.what = 100;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //释放listener
    private void destoryKFUserInfoListener(){
        if (kfUserInfoListeners.size() > 0){
            kfUserInfoListeners.clear();
        }
    }

    //设置 listener
    public void setKFUserInfoListener(KFUserInfoListener listener){
        // Null is ignored and duplicates are not filtered, so a listener added twice is notified
        // twice per profile.
        if (listener != null){
            kfUserInfoListeners.add(listener);
        }
    }

    private List<KFUserInfoListener> kfUserInfoListeners = new ArrayList<>();
    public interface KFUserInfoListener{
        public void onUserInfo(KFBean kfBean);
    }

}
