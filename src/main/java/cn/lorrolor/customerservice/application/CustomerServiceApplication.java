/*
 * Sets up the app process. On start it enables Lorrolor debug output, initialises the Lorrolor
 * API, then configures Umeng push. A successful Umeng registration passes a non-empty device token
 * to the API. Notification messages are logged and, when the push channel is 2, forwarded to the
 * chat SDK as raw JSON. Xiaomi and Huawei push registration come last.
 */
package cn.lorrolor.customerservice.application;

import android.app.Notification;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.api.LorrolorAPI;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Multidex base class; starts the Lorrolor SDK and push registration at process start.
 */
public class CustomerServiceApplication extends MultiDexApplication {
    private static final String UMAPPKEY = "YOUR_UMENG_APPKEY";
    private static final String UMMSGSECRET = "YOUR_UMENG_MESSAGE_SECRET";
    //小米推送的ID和Key。
    private static final String MIID = "YOUR_MIPUSH_APP_ID";
    private static final String MIKEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Debug output is switched on unconditionally, whatever the build type.
        Lorrolor.getInstance().enableDebug(true);
        // SDK初始化
        LorrolorAPI.getInstance().init(this);

        // Runs after LorrolorAPI init, because the register callback hands the device token to
        // LorrolorAPI.registerPush.
        initPush();
    }

    private void initPush() {

        /**
         * 参数一：上下文
         * 参数二：appkey
         * 参数三：channel渠道
         * 参数四：设备类型
         * 参数五：umeng_message_secret
         */
        UMConfigure.init(this, UMAPPKEY, "lorrolor_app", UMConfigure.DEVICE_TYPE_PHONE, UMMSGSECRET);
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("Application", "注册成功：deviceToken：-------->  " + s);
                // Empty tokens are only logged, so registerPush receives only non-empty device
                // tokens.
                if(!TextUtils.isEmpty(s)) {
                    LorrolorAPI.getInstance().registerPush(s);
                }
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.e("Application", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
        mPushAgent.setNotificationPlaySound(1);
        // 设置接受消息的监听
        mPushAgent.setMessageHandler(new UmengMessageHandler() {

            // Custom pass-through messages are received but ignored.
            @Override
            public void dealWithCustomMessage(Context context, UMessage umMessage) {

            }

            @Override
            public Notification getNotification(Context context, UMessage umMessage) {
                // Delegates to the SDK, so notifications keep its default layout.
                return super.getNotification(context, umMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                NLogger.t("离线消息推送").i("推送-----接收消息 = " + msg.getRaw().toString() + ";PUSH_CHANNEL = " + GlobalUtilFactory.PUSH_CHANNEL);
                // The raw message reaches the chat SDK only when the push channel is 2; on any
                // other channel it is only logged.
                if (GlobalUtilFactory.PUSH_CHANNEL == 2) {
                    NSDKMsgUtils.getInstance().onReceivePushMessage(msg.getRaw().toString());
                }
            }
        });

        //统计应用启动
        mPushAgent.onAppStart();

        //注册小米推送
        MiPushRegistar.register(this, MIID, MIKEY);

        //注册华为推送
        HuaWeiRegister.register(this);
    }
}
