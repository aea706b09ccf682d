package cn.lorrolor.customerservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.http.NtThreadPools;
import chatservice.ChatService;

import com.norvonix.login.XNLoginManager;
import com.norvonix.utils.GlobalParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against a fresh chat-service stand-in, which chat.server points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String SITE = "kf_1005", USER = "admin", PASSWORD = "service-demo",
            WAITER = "kf_1005_ISME9754_admin";
    protected ChatService service;
    protected Application app;

    private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        CONTROLLERS.clear();
        service = ChatService.fromFile("stubs/server/accounts.json");
        System.setProperty("chat.server", service.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() {
        XNLoginManager.getInstance().logout();
        GlobalParams.IM_OK = false;
        service.stop();
    }

    /** Signs in on the login screen and gives the main screen it opens, connected. */
    public LorrolorActivityLorrolor signIn() {
        LoginActivityLorrolor login = launch(new Intent(app, LoginActivityLorrolor.class));
        type(login, R.id.siteid_text, SITE);
        type(login, R.id.login_userid_text, USER);
        type(login, R.id.login_password_text, PASSWORD);
        int lists = service.listRequestsOf(WAITER);
        click(login, R.id.login_button);
        LorrolorActivityLorrolor main = follow(login);
        waitFor(() -> GlobalParams.IM_OK && Integer.valueOf(1).equals(service.statusOf(WAITER))
                && service.listRequestsOf(WAITER) > lists);
        awaitBackgroundWork();
        return main;
    }

    /** Every screen started here goes to the background, as when the user leaves the app. */
    public static void background() {
        for (ActivityController<?> controller : CONTROLLERS) {
            try {
                controller.pause().stop();
            } catch (RuntimeException ignored) {
                // already stopped
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits until the SDK's background requests are done and what they posted has run. */
    public static void awaitBackgroundWork() {
        waitFor(() -> ((ThreadPoolExecutor) NtThreadPools.getInstance().getThread()).getActiveCount() == 0);
        idle();
    }

    /** The class an intent opens, implicit actions resolved through the manifest. */
    public static String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** Starts the screen the intent opens, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(target(intent));
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen the given one asks for; permission requests are passed over. */
    public static Intent awaitNext(Activity from) {
        Intent[] next = {null};
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The next screen that the given one asks for, started. */
    public static <T extends Activity> T follow(Activity from) {
        return launch(awaitNext(from));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }
}
