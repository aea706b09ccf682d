package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;

import com.norvonix.api.LorrolorAPI;
import com.norvonix.conversation.bean.VistorBean;

import org.junit.Test;

/** J12 recent visitors, J24 client mode (initKFSDK). */
public class RecentVisitorsTest extends AppTestBase {

    @Test
    public void secondPageListsTheNearestCustomersAndOpensTheirChat() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        String visitor = "r_" + System.nanoTime();
        service.visitorSends(SITE, visitor, "Rita", 11, "hi", "江苏", "", "wap", "google");
        waitFor(() -> ConversationTest.count(main) == 1);
        click(main, R.id.undeal_conversation_text);
        ListView recent = main.findViewById(R.id.pending_consultation_list);
        waitFor(() -> recent.getAdapter().getCount() == 1);
        assertEquals("Rita", ((VistorBean) recent.getAdapter().getItem(0)).userName);
        android.view.View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("江苏", ((TextView) row.findViewById(R.id.tv_user_address)).getText().toString());
        row.findViewById(R.id.ll_conversation_item).performClick();
        Intent chat = awaitNext(main);
        assertEquals("cn.lorrolor.customerservice.chatwindow", chat.getAction());
        assertEquals(visitor, chat.getBundleExtra("waiter").getString("userId"));
    }

    @Test
    public void clientModeHasABackButtonAndTheStatusScreen() {
        LorrolorAPI.getInstance().initKFSDK(app);
        LorrolorActivityLorrolor main = signIn();
        click(main, R.id.user_status);
        assertEquals("com.norvonix.mine.KFStatusActivity", target(awaitNext(main)));
        click(main, R.id.iv_back);
        assertEquals(true, main.isFinishing());
    }
}
