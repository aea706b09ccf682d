// Stand-in for the maker's SDK core: keeps the application, tracks whether a screen of the app is
// started, holds the live connection to the chat service and sends the SDK's requests to it.
package cn.lorrolor.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lorrolor.conversation.msgutil.NMsgCode;
import cn.lorrolor.conversation.restful.nearestList.RequestCallback;
import cn.lorrolor.http.NHttpUitls;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.io.NANRErrorListener;
import cn.lorrolor.manager.io.NWaiterListener;
import cn.lorrolor.servercenter.NServersManager;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SDKCoreManager {
    private static final SDKCoreManager INSTANCE = new SDKCoreManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private Application application;
    private NWaiterListener waiterListener;
    private NANRErrorListener anrErrorListener;
    private volatile String ntid;
    private volatile String token;
    private volatile LiveConnection live;
    private int startedScreens;

    public static SDKCoreManager getInstance() {
        return INSTANCE;
    }

    public void initAPP4KF(Application app) {
        application = app;
        startedScreens = 0;
        GlobalUtil.init(app);
        GlobalUtilFactory.clientType = 1;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
                startedScreens++;
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                startedScreens--;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    /** Whether a screen of the app is in front. */
    public boolean checkAPPAlive() {
        return startedScreens > 0;
    }

    public Map<String, Object> getServer(String name) {
        return NServersManager.getInstance().getServer(name);
    }

    public void setWaiterListener(NWaiterListener listener) {
        waiterListener = listener;
    }

    public void setNANRErrorListener(NANRErrorListener listener) {
        anrErrorListener = listener;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public String getNtid() {
        return ntid;
    }

    /** Connects the live stream for the signed-in waiter. */
    public void login4app(String ntUid, String userId, String token) {
        this.ntid = ntUid;
        this.token = token;
        connect();
    }

    /** Reconnects with the kept credentials. */
    public void autoLoginIM(int type) {
        if (ntid != null) {
            connect();
        }
    }

    /** Disconnects and forgets the credentials. */
    public void logoutIM() {
        disconnect();
        ntid = null;
        token = null;
    }

    public void changeUserStatus(int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        postAsync("/sdk/status", params);
    }

    public void unRegistePush() {
        postAsync("/sdk/unpush", new HashMap<String, Object>());
    }

    /** Asks for the waiter's conversations; the list comes back as a notice. */
    public void getUserConversation(String ntid) {
        String body = get("/sdk/conversations");
        if (!TextUtils.isEmpty(body)) {
            deliver(body);
        }
    }

    public void getNearestCustomers(final int rp, final int page, final RequestCallback callback) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                callback.requestCallback(get("/sdk/nearest?rp=" + rp + "&page=" + page));
            }
        });
    }

    /** How many conversations this visitor has had. */
    public int getSummaryTime(String visitorId) {
        return count(get("/sdk/summary?visitor=" + encode(visitorId)));
    }

    /** This visitor's messages that the waiter has not answered. */
    public int getHistoryFromNetByTemplateid(String templateId, String visitorId) {
        return count(get("/sdk/unanswered?templateid=" + encode(templateId) + "&visitor=" + encode(visitorId)));
    }

    /** {"message","msgtime"} of the visitor's last message, or "". */
    public String getLastMsgContent(String visitorId) {
        String body = get("/sdk/lastmsg?visitor=" + encode(visitorId));
        return body == null ? "" : body;
    }

    /** Hands a notice to the listener, as the live connection does. */
    public void deliver(String notice) {
        try {
            JSONObject json = new JSONObject(notice);
            if (json.optBoolean("offline")) {
                disconnect();
                if (waiterListener != null) {
                    waiterListener.clientOffline();
                }
                return;
            }
            JSONObject body = json.optJSONObject("body");
            if (json.optInt("m") == NMsgCode.remoteNotifyCooperate && body != null && body.optInt("cooptype") == 3) {
                NTransferBean bean = new NTransferBean();
                bean.setConverId(body.optString("converid"));
                bean.setTaskId(body.optString("taskid"));
                NTransfer.getInstance().startTransferTimeout(bean, body.optInt("expiretime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (waiterListener != null) {
            waiterListener.onReceiveMsg(notice);
        }
    }

    public String get(String path) {
        return NHttpUitls.getInstance().doGet(url(path)).get("10");
    }

    public String post(String path, Map<String, Object> params) {
        return NHttpUitls.getInstance().doPost(url(path), params).get("10");
    }

    private void postAsync(final String path, final Map<String, Object> params) {
        final String url = url(path);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NHttpUitls.getInstance().doPost(url, params);
            }
        });
    }

    private String url(String path) {
        String base = (String) getServer("sdk").get("httpServer_acount");
        return base + path + (path.contains("?") ? "&" : "?") + "siteid=" + encode(GlobalUtilFactory.siteId)
                + "&uid=" + encode(ntid) + "&token=" + encode(token);
    }

    private static int count(String body) {
        try {
            return new JSONObject(body).optInt("count");
        } catch (Exception e) {
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private synchronized void connect() {
        disconnect();
        live = new LiveConnection(url("/sdk/stream"));
        live.start();
    }

    private synchronized void disconnect() {
        if (live != null) {
            live.close();
            live = null;
        }
    }

    /** One notice per line over a long-lived HTTP/1.0 response, on a socket that close() can cut. */
    private class LiveConnection extends Thread {
        private final String url;
        private volatile boolean closed;
        private volatile Socket socket;

        LiveConnection(String url) {
            super("lorrolor-live");
            setDaemon(true);
            this.url = url;
        }

        void close() {
            closed = true;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void run() {
            int code = -1;
            try {
                URL u = new URL(url);
                socket = new Socket(u.getHost(), u.getPort() < 0 ? u.getDefaultPort() : u.getPort());
                socket.getOutputStream().write(("GET " + u.getFile() + " HTTP/1.0\r\nHost: " + u.getHost()
                        + "\r\n\r\n").getBytes("UTF-8"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String status = reader.readLine();
                code = status == null ? -1 : Integer.parseInt(status.split(" ")[1]);
                String line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    // headers
                }
                if (code == 200 && !closed) {
                    if (waiterListener != null) {
                        waiterListener.onIMConnectStatus(true, 0);
                    }
                    while (!closed && (line = reader.readLine()) != null) {
                        if (!line.isEmpty()) {
                            deliver(line);
                        }
                    }
                }
            } catch (Exception e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
            boolean dropped = !closed;
            close();
            if (dropped && waiterListener != null) {
                waiterListener.onIMConnectStatus(false, code);
            }
        }
    }
}
