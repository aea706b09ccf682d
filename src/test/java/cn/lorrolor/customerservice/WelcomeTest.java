/*
 * Checks where the welcome screen sends the user after its fade, according to two preferences
 * files. The "welcome" file's "first" key marks whether the guide has been seen. The "userinfo"
 * file holds a JSON account whose hasLogin decides between the main screen and login. afterFade
 * builds the welcome screen and returns whatever it started.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.customerservice.activity.WelcomeActivityLorrolor;

import com.norvonix.welcome.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J2: where the welcome screen leads after its fade. */
public class WelcomeTest extends AppTestBase {

    /**
     * Idling the main looper for 300 ms runs the delayed step after the fade; the intent returned
     * is null if nothing was started in that time.
     */
    private Intent afterFade() {
        WelcomeActivityLorrolor welcome = Robolectric.buildActivity(WelcomeActivityLorrolor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return next;
    }

    private void saveUser(boolean hasLogin) {
        // "0" under "first" marks the guide as already seen, so these cases skip it.
        app.getSharedPreferences("welcome", 0).edit().putString("first", "0").commit();
        // The account JSON is built by hand from the base test's site, user and password; only
        // hasLogin differs between callers.
        app.getSharedPreferences("userinfo", 0).edit().putString("userinfo", "{\"siteId\":\"" + SITE
                + "\",\"userId\":\"" + USER + "\",\"pwd\":\"" + PASSWORD + "\",\"hasLogin\":" + hasLogin
                + ",\"remember\":true}").commit();
    }

    @Test
    public void firstLaunchShowsTheGuideAndRemembersIt() {
        assertEquals(GuideActivity.class.getName(), target(afterFade()));
        // Showing the guide also stores "0", so the next launch skips it.
        assertEquals("0", app.getSharedPreferences("welcome", 0).getString("first", ""));
    }

    @Test
    public void laterLaunchWithoutUserShowsLogin() {
        app.getSharedPreferences("welcome", 0).edit().putString("first", "0").commit();
        assertEquals(LoginActivityLorrolor.class.getName(), target(afterFade()));
    }

    @Test
    public void savedSignedInUserGoesToMainScreenAndSignsInInTheBackground() {
        saveUser(true);
        assertEquals(LorrolorActivityLorrolor.class.getName(), target(afterFade()));
        // Besides opening the main screen, the saved account is signed in with no user action,
        // which the service sees as status 1.
        waitFor(() -> Integer.valueOf(1).equals(service.statusOf(WAITER)));
    }

    @Test
    public void savedSignedOutUserShowsLogin() {
        saveUser(false);
        assertEquals(LoginActivityLorrolor.class.getName(), target(afterFade()));
        // A signed-out account is not signed in, so the service has no status for WAITER.
        assertTrue(service.statusOf(WAITER) == null);
    }
}
