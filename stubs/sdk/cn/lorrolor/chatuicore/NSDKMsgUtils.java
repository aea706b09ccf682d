// Stand-in for the maker's SDK message utilities: configuration, notifications, push payloads and
// transfer answers.
package cn.lorrolor.chatuicore;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.servercenter.NServersManager;
import cn.lorrolor.utils.base.GlobalConfig;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NSDKMsgUtils {
    private static final NSDKMsgUtils INSTANCE = new NSDKMsgUtils();
    private static final String CHANNEL = "lorrolor_messages";

    public static NSDKMsgUtils getInstance() {
        return INSTANCE;
    }

    public void init4app(Context context, GlobalConfig config) {
        GlobalUtilFactory.siteId = config.siteId;
        NServersManager.getInstance().serverHeader = config.serverHeader;
    }

    /** Posts a notification that opens the main screen. */
    public void showNotify4APP(String title, String content, String msgId) {
        Application app = SDKCoreManager.getInstance().getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent("com.lorrolor.conversationlist").setPackage(app.getPackageName());
        PendingIntent pending = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, CHANNEL)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build();
        manager.notify(msgId == null ? 0 : msgId.hashCode(), notification);
    }

    /** A push payload's "notice" goes to the same listener as the live connection's. */
    public void onReceivePushMessage(String payload) {
        try {
            String notice = new JSONObject(payload).optString("notice");
            if (!TextUtils.isEmpty(notice)) {
                SDKCoreManager.getInstance().deliver(notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A transfer answer: 1 cancel (sender), 2 agree, 3 refuse. */
    public void sendConversationAssociateOption(String converId, int option, String taskId, int coopType, String reason) {
        final Map<String, Object> params = new HashMap<>();
        params.put("converid", converId);
        params.put("option", option);
        params.put("taskid", taskId);
        params.put("cooptype", coopType);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SDKCoreManager.getInstance().post("/sdk/transfer", params);
            }
        });
    }

    public void destroyNSDK() {
        SDKCoreManager.getInstance().logoutIM();
    }
}
