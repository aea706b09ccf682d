package com.norvonix.core;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.conversation.msgutil.NMsgCode;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationInformation;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationList;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationMemberInfo;
import cn.lorrolor.conversation.receive.RemoteNotifyCooperate;
import cn.lorrolor.conversation.receive.RemoteNotifyCooperateResult;
import cn.lorrolor.conversation.receive.RemoteNotifyUserInformation;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.io.NWaiterListener;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.utils.base.GlobalConfig;
import cn.lorrolor.waiterapi.NChat4Waiter;

import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.api.LorrolorAPI;
import com.norvonix.conversation.api.TopListener;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.conversation.unreadmsg.LorrolorUnreadmsgNum;
import com.norvonix.login.XNLoginManager;
import com.norvonix.utils.GlobalParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaiterCoreManager implements NWaiterListener, NChat4Waiter.NOnchatListener, TopListener.OntopListener, NTransfer.NTransferTimeoutListener {

    public KFStatusChanged kfStatusChangedListerner;

    public interface KFStatusChanged {

        void onChanged(int kfStatus);

    }

    private static WaiterCoreManager ins = new WaiterCoreManager();

    private List<OnWaiterCoreListener> obseverList = new CopyOnWriteArrayList<>();
    private List<VistorBean> vistorList = new CopyOnWriteArrayList<>();
    private static volatile Map<String, VistorBean> clistMap = new LinkedHashMap<>();
    private Map<String, String> converId2User = Collections.synchronizedMap(new HashMap<String, String>());
    private static String defautMsg = "";
    private Context mContext;
    private long lastRequestTime;
    public boolean isScreenLock;
    public boolean isScreenOn = true;


    private WaiterCoreManager() {
        SDKCoreManager.getInstance().setWaiterListener(this);
        NChat4Waiter.getInstance().setChatListener(this);
        XNLoginManager.getInstance();
        TopListener.getInstance().setOntopListener(this);
        NTransfer.getInstance().addNTransferTimeoutListener(this);

    }

    public static WaiterCoreManager getInstance() {

        if (ins == null) {
            ins = new WaiterCoreManager();
        }

        return ins;
    }


    @Override
    public void onIMConnectStatus(boolean status, int i) {

        if (status) {
            SDKCoreManager.getInstance().changeUserStatus(1);
            GlobalParams.IM_OK = true;
            setKFSDKConfig();
        } else {
            GlobalParams.IM_OK = false;
        }
        for (OnWaiterCoreListener wc : obseverList) {
            if (wc != null) {
                if (GlobalParams.IM_OK) {
                    wc.onIM_OK();
                } else {
                    wc.onIM_FAILED();
                }
            }
        }
    }


    private void setKFSDKConfig() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastRequestTime < 1000) {
            return;
        }
        lastRequestTime = nowTime;

        if (GlobalParams.kfClientType == 1) {
            getCoversationList(1);
            setKFOnline();
        }

    }


    @Override
    public void clientOffline() {
        for (OnWaiterCoreListener wc : obseverList) {
            if (wc != null) {
                wc.clientOffline();
            }
        }
    }

    public void init(Context context, String siteId) {
        this.mContext = context;
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.siteId = siteId;
        GlobalParams.initConfig();
        globalConfig.serverHeader = GlobalParams.getApp_server_header(siteId);
        NSDKMsgUtils.getInstance().init4app(context, globalConfig);
    }


    /**
     * 坐席监听器
     *
     * @param onWaiterCoreListener
     */

    public void setWaiterUIListener(OnWaiterCoreListener onWaiterCoreListener) {
        if (onWaiterCoreListener != null) {
            obseverList.add(onWaiterCoreListener);
        }
    }

    public void removeWaiterUIListener(OnWaiterCoreListener onWaiterCoreListener) {
        obseverList.remove(onWaiterCoreListener);
    }

    @Override
    public void onReceiveMsg(String message) {

        onRecieveMessage(message);

    }

    public void destoryWaiter() {
        XNLoginManager.getInstance().destroyLoginManager();
        NSDKMsgUtils.getInstance().destroyNSDK();

        if (ins != null) {
            ins = null;
        }
    }

    /**
     * 在线离线 监听器
     *
     * @param kfStatusChangedListerner
     */
    public void setKFStatusChangedListerner(KFStatusChanged kfStatusChangedListerner) {
        this.kfStatusChangedListerner = kfStatusChangedListerner;
    }

    @Override
    public void isTop(VistorBean vistorBean) {
        if (vistorBean != null) {
            addVistor(vistorBean, 11);
        }
    }

    @Override
    public void sendTransferTimeout(NTransferBean bean) {
        setTransferNotifyDisappear(bean, 1);
    }

    @Override
    public void receiveTransferTimeout(NTransferBean bean) {
        setTransferNotifyDisappear(bean, 2);
    }

    private void onRecieveMessage(final String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            int msgCode = json.optInt("m", -1);
            if (-1 == msgCode) {
                msgCode = json.getJSONObject("head").optInt("m", -1);
            }

            NLogger.i("列表接收消息: " + msgCode + ";info=" + message);

            if (msgCode == NMsgCode.remoteNotifySendMessage) {
                try {
                    if (json.isNull("body")) {
                        return;
                    }
                    JSONObject body = json.getJSONObject("body");
                    String siteId = body.optString("siteid");
                    String converId = body.optString("converid", "");
                    String templateId = "";
                    try {
                        templateId = body.optString("templateid", "");
                    } catch (Exception e) {
                    }

                    String templateName = "";
                    try {
                        templateName = body.optString("templatename", "");
                    } catch (Exception e) {
                    }
                    String msgId = body.optString("messageid");
                    long createAt = body.optLong("createat");
                    long arriveTime = body.optLong("arrivetime");
                    //消息状态
                    int msgStatus = body.optInt("status");
                    String messageBody = body.optString("message");
                    //消息类型
                    int msgType = body.optInt("msgtype");
                    int msgState = 0;
                    try {
                        msgState = body.optInt("sys");
                    } catch (Exception e) {

                    }

                    JSONObject fromuser;
                    String userId;
                    String username;
                    try {
                        fromuser = body.optJSONObject("fromuser");
                        userId = fromuser.optString("userid");
                        int type = fromuser.optInt("type");
                        username = fromuser.optString("username");
                    } catch (Exception e) {
                        return;
                    }

                    String source = null, dv = null, tml = null;
                    try {
                        JSONObject usertrail = fromuser.optJSONObject("usertrail");
                        source = usertrail.optString("source");
                        dv = usertrail.optString("dv");
                        tml = usertrail.optString("tml");
                        String browser = usertrail.optString("browser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VistorBean bean = new VistorBean();
                    String msgShow = messageBody;
                    if (msgType == 11) {
                        //文本消息保持原内容
                    } else if (msgType == 12) {
                        msgShow = "[图片消息]";
                    } else if (msgType == 13) {
                        msgShow = "[语音消息]";
                    } else if (msgType == 17) {
                        msgShow = "[文件消息]";
                    } else if (msgType == 14) {
                        msgShow = "[视频消息]";

                    } else {
                        msgShow = "[暂不支持该消息]";
                    }
                    bean.msgid = msgId;
                    bean.converId = converId;
                    bean.chatstatus = msgStatus;
                    bean.userId = userId;
                    bean.userName = username;
                    bean.lastMsg = msgShow;
                    bean.templateid = templateId;
                    bean.source = source;
                    bean.dv = dv;
                    bean.tml = tml;
                    //这里代表是新消息，在会话组里不需要这个状态了。
                    bean.chatstatus = 1;
                    addVistor(bean, 1);
                    NLogger.i("是否通知:  " + !SDKCoreManager.getInstance().checkAPPAlive());
                    if (!SDKCoreManager.getInstance().checkAPPAlive()) {
                        if (msgState == 0) {
                            showNotify(username, msgShow, bean.msgid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgCode == NMsgCode.remoteNotifyConversationInformation) {

                RemoteNotifyConversationInformation bean = new RemoteNotifyConversationInformation(json);
                String conversationInformationJson = bean.parseConversationInformationJson();

                try {
                    JSONObject jsonObject = new JSONObject(conversationInformationJson);
                    String converId = "";
                    int summarized = 0, forbidden = 0;
                    JSONObject object = jsonObject.getJSONObject("body");
                    converId = object.optString("converid", "");
                    JSONObject sessioninfo = object.optJSONObject("conversationInfo");
                    summarized = sessioninfo.optInt("summarized");
                    String templateId = sessioninfo.optString("templateid");
                    forbidden = sessioninfo.optInt("forbiddend");
                    JSONArray members = sessioninfo.optJSONArray("members");
                    int memSize = members.length();
                    for (int i = 0; i < memSize; i++) {
                        JSONObject member = members.optJSONObject(i);

                        int memtype = member.optInt("type");
                        if (memtype != 2) {
                            continue;
                        }

                        VistorBean vbean = new VistorBean();

                        String userName = member.optString("username", "");
                        int chatstat = member.optInt("chatstatus", -1);
                        String uid = member.optString("userid", "");

                        JSONObject startPage = member.optJSONObject("startpage");
                        String pageTitle = null;
                        String url = null;
                        try {
                            pageTitle = startPage.optString("pagetitle", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            pageTitle = "";
                        }
                        try {
                            url = startPage.optString("url", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            url = "";
                        }

                        JSONObject userTrail = member.optJSONObject("usertrail");
                        String source = userTrail.optString("source", "app");
                        String tml = userTrail.optString("tml");
                        String dv = userTrail.optString("dv");
                        String country = userTrail.optString("country", "");

                        String province = userTrail.optString("province", "");
                        String city = userTrail.optString("city", "");
                        String exterinfo = userTrail.optString("exterinfo");

                        vbean.chatstatus = chatstat;
                        vbean.userId = uid;
                        vbean.userName = userName;
                        vbean.pagetitle = pageTitle;
                        vbean.url = url;
                        vbean.lastMsg = defautMsg;
                        vbean.converId = converId;
                        vbean.tml = tml;
                        vbean.source = source;
                        vbean.dv = dv;
                        vbean.province = province;
                        vbean.city = city;

                        vbean.templateid = templateId;
                        vbean.summarized = summarized;
                        vbean.forbidden = forbidden;
                        addVistor(vbean, 0);
                        SDKCoreManager.getInstance().getConversationManager().putKFCovnersationinfo(uid, message);

                        getSummaryTime(vbean);
                    }

                    if (saveBean != null) {
                        setTransferBeanNotify(saveBean);
                        saveBean = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msgCode == NMsgCode.remoteNotifyConversationList) {

                RemoteNotifyConversationList bean = new RemoteNotifyConversationList(json);
                String conversationListJson = bean.parseConversationListJson();
                try {
                    JSONArray jsonArray = new JSONObject(conversationListJson).getJSONObject("body").getJSONArray("conversations");

                    Map<String, VistorBean> map = new LinkedHashMap<>();
                    int length = jsonArray.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject object = (JSONObject) jsonArray.get(j);
                        String convId = object.optString("converid", "");
                        String userName = object.optString("name", "");
                        String userId = object.optString("customerid", "");
                        VistorBean vistorBean = new VistorBean();
                        vistorBean.userId = userId;
                        vistorBean.userName = userName;
                        vistorBean.converId = convId;
                        vistorBean.chatstatus = 3;
                        vistorBean.lastMsg = defautMsg;
                        map.put(userId, vistorBean);

                    }

                    synchronized (WaiterCoreManager.this) {
                        clistMap.clear();
                    }
                    updataList(map);
                    addVistors(map);
                    updateListFromNet(map);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msgCode == NMsgCode.remoteNotifyConversationMemberInfo) {
                /*
                会话成员信息数据
                 */
                RemoteNotifyConversationMemberInfo bean = new RemoteNotifyConversationMemberInfo(json);
                String memberInfo = bean.parseConversationMemberInfoJson();

                try {

                    JSONObject json1 = new JSONObject(memberInfo);
                    JSONObject body = json1.getJSONObject("body");

                    String converId = body.optString("converid", "");
                    JSONObject member = body.getJSONObject("member");
                    int memtype = member.optInt("type");
                    if (memtype != 2) {
                        return;
                    }
                    int memberStutas = member.optInt("chatstatus");
                    String memberId = member.optString("userid");

                    VistorBean vbean = new VistorBean();

                    vbean.userId = memberId;
                    vbean.converId = converId;
                    vbean.lastMsg = defautMsg;
                    vbean.chatstatus = memberStutas;
                    vbean.converId = converId;
                    addVistor(vbean, 3);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msgCode == NMsgCode.remoteNotifyConversationTerminated) {
                //会话关闭通知

            } else if (msgCode == NMsgCode.remoteNotifyOnPredictMessage) {
                //大数据
            } else if (msgCode == NMsgCode.remoteNotifyQueueInformation) {
                //排队通知
            } else if (msgCode == NMsgCode.remoteNotifyUserInformation) {
                RemoteNotifyUserInformation bean = new RemoteNotifyUserInformation(json);
                String userInfo = bean.parseUserInformationJson();

                if (TextUtils.isEmpty(userInfo)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(userInfo);
                JSONObject body = jsonObject.getJSONObject("body");
                String userid = body.optString("userid", "");
                String ntid = SDKCoreManager.getInstance().getNtid();
                if (userid.equals(ntid)) {
                    int status = body.optInt("status");
                    onWaiterstatusListener(status);
                }

            } else if (msgCode == NMsgCode.remoteNotifyInviteConversationEvaluation) {
                //没有提供
            } else if (msgCode == NMsgCode.remoteNotifySystemMessage) {
                //没有提供
            } else if (msgCode == NMsgCode.remoteNotifyUserHistoryConversations) {
                //没有提供
            } else if (msgCode == NMsgCode.remoteNotifyGetGroupListResult) {
                //没有提供
            } else if (msgCode == NMsgCode.remoteNotifyGetGroupUsersResult) {
                //没有提供
            } else if (msgCode == NMsgCode.remoteNotifyCooperate) {
                //协作
                RemoteNotifyCooperate bean = new RemoteNotifyCooperate(json);
                String onNotifyCooperateJson = bean.parseJson();

                try {
                    JSONObject object = new JSONObject(onNotifyCooperateJson);
                    JSONObject body = object.getJSONObject("body");
                    int coopType = body.optInt("cooptype", 1);
                    String taskid = body.optString("taskid", "");
                    String converId = body.optString("converid", "");
                    String siteId = body.optString("siteid", "");
                    String vistorName = body.optString("vistorname", "");
                    String description = body.optString("description", "");
                    long starttime = body.optLong("starttime", 0);
                    int expiretime = body.optInt("expiretime");
                    /**
                     * description	String	描述
                     * starttime	Long	开始时间
                     * expiretime	Int	超时时间
                     * source	Object	来源信息
                     *
                     * id	String	接收邀请的id
                     *
                     */
                    JSONObject source = body.optJSONObject("source");
                    String id = source.optString("id");
                    String nickname = source.optString("nickname");
                    String showname = source.optString("showname");
                    String usericon = source.optString("usericon");

                    if (3 == coopType) {
                        //转接
                        NTransferBean nTransferBean = new NTransferBean();
                        nTransferBean.setTaskId(taskid);
                        nTransferBean.setConverId(converId);
                        setTransferBeanNotify(nTransferBean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msgCode == NMsgCode.remoteNotifyCooperateResult) {
                //协作结果通知
                try {
                    RemoteNotifyCooperateResult bean = new RemoteNotifyCooperateResult(json);
                    String onNotifyCooperateJson = bean.parseJson();
                    JSONObject object = new JSONObject(onNotifyCooperateJson);
                    JSONObject body = object.getJSONObject("body");
                    int coopType = body.optInt("cooptype", 1);
                    String converId = body.optString("converid", "");
                    int operation = body.optInt("operation");
                    String description = body.optString("description");

                    JSONObject targets = body.optJSONObject("targets");
                    String targetId = targets.optString("targetid", "");
                    String targetName = targets.optString("targetname");

                    if (3 == coopType) {
                        if (2 == operation) {
                            //转接 转接成功结果 自己
                            NTransferBean tb = new NTransferBean();
                            tb.setConverId(converId);
                            onTransferResult(tb);
                        } else if (1 == operation) {
                            //转接 转接成功结果 别人
                            NTransferBean tb = new NTransferBean();
                            tb.setConverId(converId);
                            onTransferResult(tb);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (3006 == msgCode) {

                if (json.isNull("body")) {
                    return;
                }

                JSONObject jsonObject = json.getJSONObject("body");
                String converId = jsonObject.optString("converid");
                String messageId = jsonObject.optString("messageid");
                String userId = converId2User.get(converId);
                if (TextUtils.isEmpty(userId)) {
                    return;
                }

                VistorBean bean = new VistorBean();
                String lastMsg = "";
                int msgType = jsonObject.optInt("msgtype", 0);
                if (msgType == 11) {
                    lastMsg = paserMessage(jsonObject.optString("message"));
                } else if (msgType == 12) {
                    lastMsg = "[图片消息]";
                } else if (msgType == 13) {
                    lastMsg = "[语音消息]";
                } else if (msgType == 17) {
                    lastMsg = "[文件消息]";
                } else if (msgType == 14) {
                    lastMsg = "[视频消息]";
                } else {
                    lastMsg = "[暂不支持该消息]";
                }
                bean.msgid = messageId;
                bean.converId = converId;
                bean.chatstatus = 1;
                bean.userId = userId;
                bean.lastMsg = lastMsg;
                bean.templateid = converId.substring(0, converId.lastIndexOf("_"));
                addVistor(bean, 101);
                clearMsgNum(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String paserMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray blocks = jsonObject.getJSONArray("blocks");
            if (blocks.length() == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            int length = blocks.length();

            for (int k = 0; k < length; k++) {
                sb.append(blocks.getJSONObject(k).optString("text"));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void updateListFromNet(final Map<String, VistorBean> map) {
        if (map.size() == 0) {
            return;
        }


        NtThreadPools.getInstance()
                .getThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            for (VistorBean bean : map.values()) {
                                String converId = bean.converId;
                                String visitorId = bean.userId;
                                String templateId = converId.substring(0, converId.lastIndexOf("_"));
                                int num = SDKCoreManager.getInstance().getHistoryFromNetByTemplateid(templateId, visitorId);

                                bean.unReadMsgNum += num;
                                String lastMsgContent = SDKCoreManager.getInstance().getLastMsgContent(visitorId);
                                if (!TextUtils.isEmpty(lastMsgContent)) {
                                    JSONObject jsonObject = new JSONObject(lastMsgContent);
                                    String content = jsonObject.optString("message");
                                    long msgTime = jsonObject.optLong("msgtime");
                                    if (content.endsWith(".jpg") || content.endsWith(".png") || content.endsWith(".gif")) {
                                        content = "[图片消息]";
                                    } else if (content.endsWith(".amr")) {
                                        content = "[语音消息]";
                                    } else if (content.endsWith(".mp4")) {
                                        content = "[视频消息]";
                                    }
                                    bean.lastMsg = content;
                                    bean.lastMsgTime = msgTime;
                                }
                                saveConversationList(bean);
                            }
                            addVistors(map);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    //0 列表  1接收消息  3 成员状态  11 置顶  12 获取小结时间  101 转接
    private synchronized void addVistor(VistorBean mbean, int position) {
        if (vistorList == null) {
            return;
        }
        NLogger.t("转接中").i("转接刷新，addVistor-isReceivingTransfer22=" + mbean.isReceivingTransfer);

        NLogger.i("访客列表" + " position = " + position + ";msg=" + mbean.toString());
        VistorBean bean = null;

        try {
            converId2User.put(mbean.converId, mbean.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (clistMap.containsKey(mbean.userId)) {
            bean = clistMap.get(mbean.userId);
            if (position == 3) {
                bean.chatstatus = mbean.chatstatus;
                clistMap.remove(bean.userId);
            } else {
                if (!bean.converId.equals(mbean.converId)) {
                    bean.converId = mbean.converId;
                } else {
                    if (mbean.lastMsg.equals(defautMsg) && position != 11 && position != 101) {
                        NLogger.t("转接中").i("转接刷新，return");
                        return;
                    }
                }
                if (mbean.msgUseType == 6) {
                    //评价，取消评价
                    bean.unReadMsgNum = 0;
                } else {
                    if (!TextUtils.isEmpty(mbean.msgid) && mbean != bean) {
                        if (bean.msgid.equals(mbean.msgid)) {
                            NLogger.t("转接中").i("转接刷新，return2");
                            return;
                        }
                        bean.msgid = mbean.msgid;
                    }
                    if (position != 11 && position != 12 && position != 101) {
                        bean.unReadMsgNum += 1;
                    }
                }


                if (!TextUtils.isEmpty(mbean.lastMsg)) {
                    bean.lastMsg = mbean.lastMsg;
                }

                bean.chatstatus = mbean.chatstatus;
                if (!TextUtils.isEmpty(mbean.province) && !TextUtils.isEmpty(mbean.city)) {
                    bean.province = mbean.province;
                    bean.city = mbean.city;
                }
                if (!TextUtils.isEmpty(mbean.tml)) {
                    bean.tml = mbean.tml;
                }
                clistMap.remove(bean.userId);
            }
        } else {
            if (mbean.userId.equals(SDKCoreManager.getInstance().getNtid())) {
                NLogger.t("转接中").i("转接刷新，return3");
                return;
            }
            if (position == 0) {
                bean = mbean;
            }

            if (!mbean.lastMsg.equals(defautMsg)) {

                mbean.unReadMsgNum = 1;
                bean = mbean;
            }
            if (bean == null) {
                return;
            }
        }

        clistMap.put(bean.userId, bean);
        //先排成行

        List<VistorBean> otherList = new ArrayList<>();
        List<VistorBean> onlineList = new ArrayList<>();
        List<VistorBean> topList = new ArrayList<>();

        for (Map.Entry<String, VistorBean> entry : clistMap.entrySet()) {
            VistorBean value = entry.getValue();
            if (value.isTop) {
                topList.add(0, value);
            } else if (value.chatstatus == 1) {
                onlineList.add(0, value);
            } else {
                otherList.add(0, value);
            }
        }

        vistorList.clear();
        vistorList.addAll(otherList);
        vistorList.addAll(0, onlineList);
        vistorList.addAll(0, topList);
        refreshConversationList(vistorList, 1);

        //存数据库
        saveConversationList(bean);

    }

    public void getSummaryTime(final VistorBean bean) {

        NtThreadPools.getInstance()
                .getThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        bean.summaryTime = SDKCoreManager.getInstance().getSummaryTime(bean.userId);
                        addVistor(bean, 12);
                    }
                });
    }

    public synchronized void clearMsgNum(final VistorBean bean) {
        if (bean == null || vistorList == null) {
            return;
        }
        if (vistorList.size() == 0) {
            refreshConversationList(vistorList, 2);
            return;
        }
        for (VistorBean b : vistorList) {
            if (b.userId.equals(bean.userId)) {
                LorrolorUnreadmsgNum.getInstance().msgNum -= b.unReadMsgNum;
                if (LorrolorUnreadmsgNum.getInstance().msgNumListener != null) {
                    LorrolorUnreadmsgNum.getInstance().msgNumListener.onNotifyMsgNum(LorrolorUnreadmsgNum.getInstance().msgNum);
                }
                if (LorrolorAPI.getInstance().unReadmsgListenerList.size() != 0) {  //另外设置了监听器的话，也调用他；给用户提供两种方式
                    for (LorrolorAPI.LorrolorUnReadmsgListener listen : LorrolorAPI.getInstance().unReadmsgListenerList) {
                        listen.notifyUnReadmsg(LorrolorUnreadmsgNum.getInstance().msgNum);
                    }
                }
                b.unReadMsgNum = 0;
                saveConversationList(b);
            }
        }
        refreshConversationList(vistorList, 2);

    }

    private void refreshConversationList(List<VistorBean> list, int type) {
        for (OnWaiterCoreListener wc : obseverList) {
            NLogger.t("转接中").i("转接刷新，refreshConversationList=" + wc.toString());

            if (wc != null) {
                wc.notifyRefreshUI(new ArrayList<>(list));
            }
        }
        LorrolorUnreadmsgNum.getInstance().msgNum = 0;  //算出未读消息总数
        for (VistorBean mbean : list) {
            LorrolorUnreadmsgNum.getInstance().msgNum += mbean.unReadMsgNum;
        }
        if (LorrolorUnreadmsgNum.getInstance().msgNumListener != null) {
            LorrolorUnreadmsgNum.getInstance().msgNumListener.onNotifyMsgNum(LorrolorUnreadmsgNum.getInstance().msgNum);  //返回一个消息总数
        }
        if (LorrolorAPI.getInstance().unReadmsgListenerList.size() != 0) {  //另外设置了监听器的话，也调用他；给用户提供两种方式
            for (LorrolorAPI.LorrolorUnReadmsgListener listen : LorrolorAPI.getInstance().unReadmsgListenerList) {
                listen.notifyUnReadmsg(LorrolorUnreadmsgNum.getInstance().msgNum);
            }
        }
    }

    private void showNotify(String title, String content, String msgId) {

        //亮屏
        //本地消息通知
        PowerManager power = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (power == null) {
            return;
        }
        if (!isScreenOn) {
            //全局进入后台
            goHome();
            PowerManager.WakeLock wl = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lorrolor:bright");
            wl.acquire(2000); // 点亮屏幕
            wl.release(); // 释放
        }
        NSDKMsgUtils.getInstance().showNotify4APP(title, content, msgId);


    }

    //切换手机为桌面
    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        mContext.startActivity(intent);
    }


    @Override
    public void onLastMsg(JSONObject jsonObject) {
        NLogger.i("最后一条西消息:  " + jsonObject.toString());
        VistorBean bean = new VistorBean();
        bean.userId = jsonObject.optString("userid", "");
        bean.userName = jsonObject.optString("username", "");
        bean.lastMsg = jsonObject.optString("msg", "");
        if (bean.lastMsg.endsWith(".jpg")) {
            bean.lastMsg = "[图片消息]";
        } else if (bean.lastMsg.endsWith(".amr")) {
            bean.lastMsg = "[语音消息]";
        }
        if (bean.lastMsg.endsWith("unknown")) {
            bean.lastMsg = "暂不支持该格式";
        }
        bean.chatstatus = jsonObject.optInt("chatstatus");
        bean.unReadMsgNum = 0;
        bean.msgUseType = jsonObject.optInt("usertype", -1);
        bean.converId = jsonObject.optString("converid", "");
        bean.source = jsonObject.optString("source", "web");
        addVistor(bean, 2);
    }

    private synchronized void addVistors(Map<String, VistorBean> map) {
        if (map.isEmpty()) {
            return;
        }
        clistMap.putAll(map);
        List<VistorBean> topList = new ArrayList<>();
        List<VistorBean> otherList = new ArrayList<>();
        List<VistorBean> onlineList = new ArrayList<>();

        for (Map.Entry<String, VistorBean> entry : clistMap.entrySet()) {
            VistorBean value = entry.getValue();
            if (value.isTop) {
                topList.add(0, value);
            } else if (value.chatstatus == 1) {
                onlineList.add(0, value);
            } else {
                otherList.add(0, value);
            }
            try {
                converId2User.put(value.converId, value.userId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        vistorList.clear();
        vistorList.addAll(otherList);
        vistorList.addAll(0, onlineList);
        vistorList.addAll(0, topList);
        refreshConversationList(vistorList, 3);
    }


    private void onWaiterstatusListener(int status) {
        for (OnWaiterCoreListener observer : obseverList) {
            if (observer != null) {
                observer.remoteNotifyUserInformation(status);
            }
        }
    }

    public void getCoversationList(final int type) {

        NtThreadPools.getInstance()
                .getThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        NLogger.i("登录客服 ntid = " + SDKCoreManager.getInstance().getNtid());
                        SDKCoreManager.getInstance()
                                .getUserConversation(SDKCoreManager.getInstance().getNtid());
                    }
                });

    }

    private void updataList(Map<String, VistorBean> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        List<JSONObject> list = NDbManger.getInstance().getNDBHelper().selectLastMsg();
        if (list == null || list.size() == 0) {
            return;
        }

        for (JSONObject json : list) {
            String templateId = json.optString("templateId");
            if (map.containsKey(templateId)) {
                VistorBean bean = map.get(templateId);
                String lastMsgContent = json.optString("lastMsgContent");
                VistorBean dbbean = parserVistorBeanString(lastMsgContent);
                dbbean.converId = bean.converId;
                map.put(templateId, dbbean);
            }
        }
    }

    private VistorBean parserVistorBeanString(String str) {
        VistorBean bean = new VistorBean();
        try {
            JSONObject object = new JSONObject(str);
            bean.userId = object.optString("userId");
            bean.userName = object.optString("userName");
            bean.chatstatus = object.optInt("chatstatus");
            bean.converId = object.optString("converId");
            bean.lastMsg = object.optString("lastMsg");
            bean.msgid = object.optString("msgid");
            bean.pagetitle = object.optString("pagetitle");
            bean.url = object.optString("url");
            bean.source = object.optString("source");
            bean.unReadMsgNum = object.optInt("unReadMsgNum");
            bean.lastMsgTime = object.optLong("lastMsgTime");
            bean.msgUseType = object.optInt("msgUseType");
            bean.userIcon = object.optInt("userIcon");
            bean.summarized = object.optInt("summarized");
            bean.dv = object.optString("dv");
            bean.tml = object.optString("tml");
            bean.province = object.optString("province");
            bean.templateid = object.optString("templateid");
            bean.city = object.optString("city");
            bean.forbidden = object.optInt("forbidden");
            bean.isvip = object.optInt("isvip");
            bean.starttime = object.optLong("starttime");
            /* 转接字段内容 */
            bean.isTop = object.optBoolean("isTop");
            bean.summaryTime = object.optInt("summaryTime");
            bean.isSendingTransfer = object.optBoolean("isSendingTransfer");
            NLogger.t("转接中").i("isSendingTransfer2=" + bean.isSendingTransfer);
            bean.isReceivingTransfer = object.optBoolean("isReceivingTransfer");
            bean.taskId = object.optString("taskId");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    private void saveConversationList(final VistorBean bean) {
        NtThreadPools.getInstance()
                .getThread()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NDbManger.getInstance().getNDBHelper().saveLastMsg(bean.userId, bean.userName, "", "", bean.toString(), "0", bean.lastMsgTime + "", "0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setKFOnline() {
        SDKCoreManager.getInstance().changeUserStatus(1);
    }

    public synchronized void setTransferBean(NTransferBean bean) {
        if (bean != null) {
            VistorBean transferBean = null;
            for (VistorBean vistorBean : clistMap.values()) {
                if (vistorBean.converId.equals(bean.getConverId())) {
                    transferBean = vistorBean;
                    break;
                }
            }
            if (transferBean != null) {
                transferBean.isSendingTransfer = true;
                transferBean.taskId = bean.getTaskId();
                addVistor(transferBean, 101);
            }
        }
    }

    public synchronized void setTransferBeanCancel(NTransferBean bean) {
        if (bean != null) {
            VistorBean transferBean = null;
            for (VistorBean vistorBean : clistMap.values()) {
                if (vistorBean.converId.equals(bean.getConverId())) {
                    transferBean = vistorBean;
                    break;
                }
            }
            if (transferBean != null) {
                transferBean.isSendingTransfer = false;
                addVistor(transferBean, 101);
            }
        }
    }

    public synchronized void setTransferBeanNotify(NTransferBean bean) {
        if (bean != null) {
            VistorBean transferBean = null;
            for (VistorBean vistorBean : clistMap.values()) {
                if (vistorBean.converId.equals(bean.getConverId())) {
                    transferBean = vistorBean;
                    break;
                }
            }
            if (transferBean != null) {
                NLogger.t("转接中").i("转接刷新，11");
                transferBean.isReceivingTransfer = true;
                transferBean.taskId = bean.getTaskId();
                addVistor(transferBean, 101);
            } else {
                saveBean = bean;
            }
        }
    }

    public void transferOption(VistorBean bean) {
        addVistor(bean, 101);
    }

    private NTransferBean saveBean;

    public synchronized void setTransferNotifyDisappear(NTransferBean bean, int disFinish) {
        if (bean != null) {
            VistorBean transferBean = null;
            for (VistorBean vistorBean : clistMap.values()) {
                if (vistorBean.converId.equals(bean.getConverId())) {
                    transferBean = vistorBean;
                    break;
                }
            }
            if (transferBean != null) {
                // 释放掉之前的数据
                transferBean.isSendingTransfer = false;
                transferBean.isReceivingTransfer = false;
                NLogger.t("转接中").i("转接刷新，08");
                addVistor(transferBean, 101);
            }
        }
    }

    public synchronized void onTransferResult(NTransferBean bean) {
        if (bean != null) {
            VistorBean transferBean = null;
            for (VistorBean vistorBean : clistMap.values()) {
                if (vistorBean.converId.equals(bean.getConverId())) {
                    transferBean = vistorBean;
                    break;
                }
            }
            if (transferBean != null) {
                transferBean.isSendingTransfer = false;
                transferBean.isReceivingTransfer = false;
                NLogger.t("转接中").i("转接刷新，07");
                // 删除掉当前用户的数据
                clistMap.remove(transferBean.userId);
                refreshConverList();
            }
        }
    }

    private synchronized void refreshConverList() {
        List<VistorBean> topList = new ArrayList<>();
        List<VistorBean> otherList = new ArrayList<>();
        List<VistorBean> onlineList = new ArrayList<>();
        for (Map.Entry<String, VistorBean> entry : clistMap.entrySet()) {
            VistorBean value = entry.getValue();
            if (value.isTop) {
                topList.add(0, value);
            } else if (value.chatstatus == 1) {
                onlineList.add(0, value);
            } else {
                otherList.add(0, value);
            }
        }
        vistorList.clear();
        vistorList.addAll(otherList);
        vistorList.addAll(0, onlineList);
        vistorList.addAll(0, topList);
        refreshConversationList(vistorList, 1010);
    }
}
