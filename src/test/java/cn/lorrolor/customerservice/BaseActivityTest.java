/*
 * Checks what every screen gets from the shared base activity: the locale taken from the saved
 * language preference, the network callbacks and the toast helper.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.multilingual.LocaleUtils;

import com.norvonix.LorrolorBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** J22 the saved language, J23 the network listener and toast of LorrolorBaseActivity. */
public class BaseActivityTest extends AppTestBase {

    private Locale localeOf(LorrolorBaseActivity activity) {
        // The first locale of the screen's own configuration is the one its resources use.
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void savedLanguageAppliesToEveryScreenAndNoneKeepsTheSystemOne() {
        Locale system = Locale.getDefault();
        // With nothing saved, screens keep the system default locale.
        assertEquals(system, localeOf(Robolectric.buildActivity(LoginActivityLorrolor.class).setup().get()));
        // commit writes synchronously, unlike apply, so the next screen created sees the value.
        app.getSharedPreferences("xnlanguage", 0).edit().putString("xnlanguage", "en_US").commit();
        assertEquals(Locale.US, localeOf(Robolectric.buildActivity(LoginActivityLorrolor.class).setup().get()));
        assertEquals(Locale.US, LocaleUtils.language);
        app.getSharedPreferences("xnlanguage", 0).edit().putString("xnlanguage", "fr").commit();
        // A bare language code gives a language-only locale, and the base activity itself applies
        // it too.
        assertEquals(new Locale("fr"), localeOf(Robolectric.buildActivity(LorrolorBaseActivity.class).setup().get()));
    }

    @Test
    public void networkListenerHearsWifiMobileAndNoneAndScreenOn() {
        LorrolorBaseActivity activity = Robolectric.buildActivity(LorrolorBaseActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        activity.setOnNetWorkListener(new LorrolorBaseActivity.OnNetWorkListener() {
            public void onWIFI() {
                heard.add("wifi");
            }

            public void onMOBILE() {
                heard.add("mobile");
            }

            public void onERROR() {
                heard.add("none");
            }
        });
        // Each network change is expected to reach the listener once, in order.
        Networks.set(app, "WIFI");
        Networks.set(app, "MOBILE");
        // Screen-on reports the current network again, which is why mobile appears twice in the
        // expected list.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // With no network the listener's error callback fires.
        Networks.set(app, null);
        assertEquals(List.of("wifi", "mobile", "mobile", "none"), heard);
        activity.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
