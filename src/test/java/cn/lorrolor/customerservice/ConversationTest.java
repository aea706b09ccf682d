package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.norvonix.api.LorrolorAPI;
import com.norvonix.conversation.bean.VistorBean;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J6 to J11, J14, J20's push message and J24's list and unread listeners. */
public class ConversationTest extends AppTestBase {
    private final String V1 = "v1_" + System.nanoTime(), V2 = "v2_" + System.nanoTime(),
            V1B = "v1b_" + System.nanoTime(), V9 = "v9_" + System.nanoTime();

    static ListView list(LorrolorActivityLorrolor main) {
        return main.findViewById(R.id.consultation_list);
    }

    static VistorBean row(LorrolorActivityLorrolor main, int position) {
        return (VistorBean) list(main).getAdapter().getItem(position);
    }

    static View rowView(LorrolorActivityLorrolor main, int position) {
        return list(main).getAdapter().getView(position, null, list(main));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int count(LorrolorActivityLorrolor main) {
        return list(main).getAdapter().getCount();
    }

    static String badge(LorrolorActivityLorrolor main) {
        TextView badge = main.findViewById(R.id.tv_msgnum);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void connectionHidesTheSpinnerAndTitleLongPressToastsTheVersion() {
        LorrolorActivityLorrolor main = signIn();
        waitFor(() -> main.findViewById(R.id.pb_im_status).getVisibility() == View.INVISIBLE);
        main.findViewById(R.id.tv_kf_title).performLongClick();
        assertEquals("version: 3.4.0.1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorMessagesMakeRowsWithCountsAndTheBadgeSumsThem() throws Exception {
        List<Integer> totals = new ArrayList<>();
        LorrolorAPI.LorrolorUnReadmsgListener listener = totals::add;
        LorrolorAPI.getInstance().setUnReadmsgListener(listener);
        LorrolorActivityLorrolor main = signIn();
        service.visitorSends(SITE, V1, "Alice", 11, "你好", "广东", "深圳", "web", "baidu");
        service.visitorSends(SITE, V1, "Alice", 12, "a.jpg", "广东", "深圳", "web", "baidu");
        service.visitorSends(SITE, V2, "", 13, "b.amr", "", "杭州", "wechat", "");
        waitFor(() -> badge(main).equals("3"));
        assertEquals(2, count(main));
        View second = rowView(main, 1 - names(main).indexOf("Alice"));
        assertTrue(text(second, R.id.tv_username).startsWith("访客"));
        assertEquals("[语音消息]", text(second, R.id.tv_lastmsg));
        assertEquals("杭州", text(second, R.id.tv_user_address));
        assertEquals(R.drawable.nt_weixin, shadowOf(((ImageView) second.findViewById(R.id.iv_usericon)).getDrawable())
                .getCreatedFromResId());
        View first = rowView(main, names(main).indexOf("Alice"));
        assertEquals("Alice", text(first, R.id.tv_username));
        assertEquals("[图片消息]", text(first, R.id.tv_lastmsg));
        assertEquals("2", text(first, R.id.tv_unreadmsg));
        assertEquals("广东 深圳", text(first, R.id.tv_user_address));
        assertEquals("在线", text(first, R.id.tv_userstatus));
        assertTrue(text(first, R.id.tv_lastmsg_time).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.nt_baidu, shadowOf(((ImageView) first.findViewById(R.id.iv_usericon)).getDrawable())
                .getCreatedFromResId());
        assertEquals(Integer.valueOf(3), totals.get(totals.size() - 1));
        LorrolorAPI.getInstance().removeUnReadmsgListener(listener);
        assertFalse(LorrolorAPI.getInstance().unReadmsgListenerList.contains(listener));
    }

    @Test
    public void everyKindOfMessageHasItsLabel() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        String[][] kinds = {{"14", "[视频消息]"}, {"17", "[文件消息]"}, {"99", "[暂不支持该消息]"}, {"11", "在吗"}};
        for (String[] kind : kinds) {
            service.visitorSends(SITE, V1, "Alice", Integer.parseInt(kind[0]), "在吗", "", "", "ios app", "");
            waitFor(() -> count(main) == 1 && kind[1].equals(row(main, 0).lastMsg));
        }
        assertEquals("未知地域", text(rowView(main, 0), R.id.tv_user_address));
    }

    @Test
    public void rowsOrderPinnedThenOnlineThenOthers() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        String gone = service.visitorSends(SITE, V1, "Gone", 11, "hi", "", "", "web", "");
        service.visitorLeaves(gone);
        service.visitorSends(SITE, V2, "Here", 11, "hi", "", "", "web", "");
        waitFor(() -> count(main) == 2 && row(main, 1).chatstatus == 2);
        service.visitorSends(SITE, V1B, "Later", 11, "hi", "", "", "web", "");
        waitFor(() -> count(main) == 3);
        awaitBackgroundWork();
        assertEquals("Gone", names(main).get(2));
        assertEquals("离开", text(rowView(main, 2), R.id.tv_userstatus));

        TextView top = popAfterLongPress(main, 2);
        assertEquals("置顶", top.getText().toString());
        top.performClick();
        waitFor(() -> names(main).get(0).equals("Gone"));
        assertTrue(row(main, 0).isTop);
        assertEquals(Color.parseColor("#EFEFF4"), ((ColorDrawable) rowView(main, 0).getBackground()).getColor());
        assertEquals("取消置顶", popAfterLongPress(main, 0).getText().toString());
    }

    private static TextView popAfterLongPress(LorrolorActivityLorrolor main, int position) {
        rowView(main, position).findViewById(R.id.ll_conversation_item).performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_top);
    }

    static List<String> names(LorrolorActivityLorrolor main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(main); i++) {
            names.add(row(main, i).userName);
        }
        return names;
    }

    @Test
    public void duplicateMessagesAndOwnIdCountNothing() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        service.visitorSends(SITE, V1, "Alice", 11, "one", "", "", "web", "");
        waitFor(() -> badge(main).equals("1"));
        JSONObject copy = new JSONObject().put("m", 101).put("body", new JSONObject().put("converid", row(main, 0).converId)
                .put("messageid", row(main, 0).msgid).put("msgtype", 11).put("message", "one").put("fromuser",
                        new JSONObject().put("userid", V1).put("type", 2).put("username", "Alice")));
        cn.lorrolor.chatuicore.NSDKMsgUtils.getInstance().onReceivePushMessage(new JSONObject().put("notice", copy.toString()).toString());
        service.visitorSends(SITE, WAITER, "me", 11, "self", "", "", "web", "");
        service.visitorSends(SITE, V1, "Alice", 11, "two", "", "", "web", "");
        waitFor(() -> "two".equals(row(main, 0).lastMsg) && !badge(main).equals("1"));
        assertEquals(1, count(main));
        assertEquals("2", badge(main));
    }

    @Test
    public void tappingARowOpensTheChatWindowAndClearsItsCount() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        service.visitorSends(SITE, V1, "Alice", 11, "hi", "广东", "深圳", "web", "");
        service.visitorSends(SITE, V2, "Bob", 11, "hi", "", "", "web", "");
        waitFor(() -> badge(main).equals("2"));
        awaitBackgroundWork();
        rowView(main, names(main).indexOf("Alice")).findViewById(R.id.ll_conversation_item).performClick();
        Intent chat = awaitNext(main);
        assertEquals("cn.lorrolor.customerservice.chatwindow", chat.getAction());
        Bundle waiter = chat.getBundleExtra("waiter");
        assertEquals("Alice", waiter.getString("userName"));
        assertEquals("广东 深圳", waiter.getString("address"));
        waitFor(() -> badge(main).equals("1"));
        android.app.Activity window = launch(chat);
        ArrayList<View> shown = new ArrayList<>();
        window.getWindow().getDecorView().findViewsWithText(shown, "Alice", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }

    @Test
    public void messageWithNoScreenInFrontPostsANotificationAndWakesTheScreen() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        background();
        service.visitorSends(SITE, V1, "Alice", 11, "are you there", "", "", "web", "");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("are you there", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock != null && !lock.isHeld());
        assertTrue(awaitNext(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void ownMessageFromElsewhereSetsTheLastMessageAndClearsTheCount() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        String converId = service.visitorSends(SITE, V1, "Alice", 11, "hi", "", "", "web", "");
        waitFor(() -> badge(main).equals("1"));
        service.waiterMessageElsewhere(converId, "您好，请问");
        waitFor(() -> badge(main).isEmpty() && "您好，请问".equals(row(main, 0).lastMsg));
    }

    @Test
    public void listAfterSignInBringsCountsAndLastMessagesBack() throws Exception {
        service.visitorSends(SITE, V1, "Alice", 11, "while away", "", "", "web", "");
        service.visitorSends(SITE, V1, "Alice", 12, "x.jpg", "", "", "web", "");
        LorrolorActivityLorrolor main = signIn();
        waitFor(() -> count(main) == 1 && "[图片消息]".equals(row(main, 0).lastMsg) && badge(main).equals("2"));
        service.visitorSends("wo_2", V2, "Bob", 11, "on another site", "", "", "web", "");
        service.visitorSends(SITE, V2, "Bob", 11, "new", "浙江", "杭州", "web", "");
        // the visit count of a conversation that opened is fetched for its row
        waitFor(() -> count(main) == 2 && badge(main).equals("3")
                && text(rowView(main, names(main).indexOf("Bob")), R.id.tv_enter_times).equals("2"));
        // a new sign-in: the list again, with the last messages saved on this device
        awaitBackgroundWork();
        background();
        com.norvonix.login.XNLoginManager.getInstance().logout();
        LorrolorActivityLorrolor again = signIn();
        waitFor(() -> count(again) == 2 && badge(again).equals("3"));
        assertEquals(java.util.Set.of("new", "[图片消息]"), java.util.Set.of(row(again, 0).lastMsg, row(again, 1).lastMsg));
        // the list carries no address: Bob's comes from this device's database
        assertEquals("浙江 杭州", text(rowView(again, names(again).indexOf("Bob")), R.id.tv_user_address));
        int lists = service.listRequestsOf(WAITER);
        LorrolorAPI.getInstance().getConversationList();
        waitFor(() -> service.listRequestsOf(WAITER) > lists);
        awaitBackgroundWork();
        assertEquals(2, count(again));
    }

    @Test
    public void networkLossShowsTheTipAndItsReturnReconnectsOnce() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        View tip = main.findViewById(R.id.ll_conversation_tip);
        int before = service.connectionsOf(WAITER);
        Networks.set(app, null);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        Networks.set(app, "WIFI");
        waitFor(() -> tip.getVisibility() == View.GONE && service.connectionsOf(WAITER) == before + 1);
        Networks.set(app, "MOBILE");
        Thread.sleep(300);
        assertEquals(before + 1, service.connectionsOf(WAITER));
    }

    @Test
    public void pushMessageGoesToTheSdkOnlyOnItsChannel() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        JSONObject message = new JSONObject().put("m", 101).put("body", new JSONObject().put("converid", "kf_1005_template_77")
                .put("messageid", "p1").put("msgtype", 11).put("message", "from push").put("fromuser",
                        new JSONObject().put("userid", V9).put("type", 2).put("username", "Pia")));
        UMessage push = new UMessage(new JSONObject().put("notice", message.toString()));
        GlobalUtilFactory.PUSH_CHANNEL = 0;
        PushAgent.getInstance(app).deliver(push);
        idle();
        assertEquals(0, count(main));
        GlobalUtilFactory.PUSH_CHANNEL = 2;
        PushAgent.getInstance(app).deliver(push);
        waitFor(() -> count(main) == 1 && "from push".equals(row(main, 0).lastMsg));
    }
}
