package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;

import com.norvonix.clientOffline.NClientOfflineActivity;
import com.norvonix.conversation.NConversationFragment;

import org.json.JSONObject;
import org.junit.Test;

/** J18: signed in elsewhere, through the offline screen back to login. */
public class OfflineTest extends AppTestBase {

    @Test
    public void signingInElsewhereLeadsThroughTheOfflineScreenToLogin() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        service.signInElsewhere(WAITER);
        Intent offline = awaitNext(main);
        assertEquals(NClientOfflineActivity.class.getName(), target(offline));
        NClientOfflineActivity screen = launch(offline);
        click(screen, R.id.tv_comfirm);
        assertEquals(LoginActivityLorrolor.class.getName(), target(awaitNext(screen)));
        assertTrue(screen.isFinishing());
        assertTrue(main.isFinishing());
        waitFor(() -> service.pushTokenOf(WAITER) == null);
        assertFalse(new JSONObject(app.getSharedPreferences("userinfo", 0).getString("userinfo", ""))
                .getBoolean("hasLogin"));
    }

    @Test
    public void aFragmentNoLongerOnScreenIgnoresGoingOffline() {
        new NConversationFragment().clientOffline();
    }
}
