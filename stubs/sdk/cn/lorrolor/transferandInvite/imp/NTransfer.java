// Stand-in for the maker's SDK transfer centre: keeps the listeners and times out a transfer that
// nobody answers within its expiretime.
package cn.lorrolor.transferandInvite.imp;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NTransfer {

    public interface NTransferListener {
        void onStartTransder(NTransferBean bean);
    }

    public interface NTransferCancelListener {
        void transferCancel(NTransferBean bean);
    }

    public interface NTransferNotifyReceiveListener {
        void onNotifyTransferOption(NTransferBean bean, int option);
    }

    public interface NTransferTimeoutListener {
        void sendTransferTimeout(NTransferBean bean);

        void receiveTransferTimeout(NTransferBean bean);
    }

    private static final NTransfer INSTANCE = new NTransfer();
    private final List<NTransferListener> transferListeners = new CopyOnWriteArrayList<>();
    private final List<NTransferTimeoutListener> timeoutListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TimerTask> timeouts = new ConcurrentHashMap<>();
    private final Timer timer = new Timer("transfer-timeout", true);
    public NTransferCancelListener cancelListener;
    public NTransferNotifyReceiveListener notifyReceiveListener;

    public static NTransfer getInstance() {
        return INSTANCE;
    }

    public void addTransferListener(NTransferListener listener) {
        transferListeners.add(listener);
    }

    public void setTransferCancelListener(NTransferCancelListener listener) {
        cancelListener = listener;
    }

    public void setnTransferNotifyReceiveListener(NTransferNotifyReceiveListener listener) {
        notifyReceiveListener = listener;
    }

    public void addNTransferTimeoutListener(NTransferTimeoutListener listener) {
        timeoutListeners.add(listener);
    }

    /** The chat screen's transfer of a conversation to another waiter: the service is told, the
     * transfer listeners hear of it with its task id. */
    public void startTransfer(final String converId, final String targetId) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("converid", converId);
                params.put("target", targetId);
                try {
                    NTransferBean bean = new NTransferBean();
                    bean.setConverId(converId);
                    bean.setTaskId(new JSONObject(SDKCoreManager.getInstance().post("/sdk/transfer/start", params))
                            .getJSONObject("data").getString("taskid"));
                    for (NTransferListener listener : transferListeners) {
                        listener.onStartTransder(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A transfer offered to this waiter: at expiry its timeout listeners hear of it. */
    public void startTransferTimeout(final NTransferBean bean, int expireSeconds) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timeouts.remove(bean.getConverId());
                for (NTransferTimeoutListener listener : timeoutListeners) {
                    listener.receiveTransferTimeout(bean);
                }
            }
        };
        clearTransferTimeout(bean.getConverId());
        timeouts.put(bean.getConverId(), task);
        timer.schedule(task, expireSeconds * 1000L);
    }

    public void clearTransferTimeout(String converId) {
        TimerTask task = converId == null ? null : timeouts.remove(converId);
        if (task != null) {
            task.cancel();
        }
    }
}
