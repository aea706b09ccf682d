package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.multilingual.LocaleUtils;

import com.norvonix.LorrolorBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** J22 the saved language, J23 the network listener and toast of LorrolorBaseActivity. */
public class BaseActivityTest extends AppTestBase {

    private static NetworkInfo network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    private Locale localeOf(LorrolorBaseActivity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void savedLanguageAppliesToEveryScreenAndNoneKeepsTheSystemOne() {
        Locale system = Locale.getDefault();
        assertEquals(system, localeOf(Robolectric.buildActivity(LoginActivityLorrolor.class).setup().get()));
        app.getSharedPreferences("xnlanguage", 0).edit().putString("xnlanguage", "en_US").commit();
        assertEquals(Locale.US, localeOf(Robolectric.buildActivity(LoginActivityLorrolor.class).setup().get()));
        assertEquals(Locale.US, LocaleUtils.language);
        app.getSharedPreferences("xnlanguage", 0).edit().putString("xnlanguage", "fr").commit();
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
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(List.of("wifi", "mobile", "none"), heard);
        activity.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
