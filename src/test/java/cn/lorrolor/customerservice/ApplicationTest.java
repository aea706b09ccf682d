/*
 * Checks what app start-up leaves behind without any sign-in: SDK flags, a push token copied from
 * preferences into the push manager, and the push-click screen that forwards to the welcome
 * screen.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.lorrolor.customerservice.activity.LorrolorPushActivity;
import cn.lorrolor.customerservice.activity.WelcomeActivityLorrolor;
import cn.lorrolor.customerservice.application.CustomerServiceApplication;
import cn.lorrolor.ntalkerchatpush.PushManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** J1 app start and J20's push click screen. */
public class ApplicationTest extends AppTestBase {

    @Test
    public void startInitialisesSdkAndHandsThePushTokenOn() {
        assertTrue(app instanceof CustomerServiceApplication);
        assertTrue(GlobalUtilFactory.isDebug);
        assertEquals(1, GlobalUtilFactory.clientType);
        assertNotNull(GlobalUtilFactory.getGlobalUtil());
        String token = app.getSharedPreferences("umeng_push", 0).getString("device_token", null);
        assertNotNull(token);
        // The token stored in preferences must be the one the push manager hands on.
        assertEquals(token, PushManager.getInstance().getToken());
        assertEquals(2, GlobalUtilFactory.PUSH_CHANNEL);
    }

    @Test
    public void pushClickOpensWelcomeAndKeepsTheMessageBody() {
        LorrolorPushActivity activity = Robolectric.buildActivity(LorrolorPushActivity.class).setup().get();
        // Creating the screen alone starts the welcome screen, before any message arrives.
        assertEquals(WelcomeActivityLorrolor.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onMessage(new Intent().putExtra("body", "{\"title\":\"hello\"}"));
        // The body is checked only through the log, as raw JSON text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("{\"title\":\"hello\"}")));
    }
}
