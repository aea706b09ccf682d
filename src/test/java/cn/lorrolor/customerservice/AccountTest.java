/*
 * Tests the signed-in account screens and the SDK's host-app API end to end. Most tests sign in
 * through the login screen, click views, and check both the texts shown and what the chat service
 * recorded, such as status and push token. Screens a click opens are checked as the intents it
 * starts, not launched. cacheSizeIsGivenAsText needs no sign-in.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.manager.inf.outer.LorrolorLoginCallback;
import cn.lorrolor.utils.common.XNExplorerActivity;

import com.norvonix.api.LorrolorAPI;
import com.norvonix.mine.KFStatusActivity;
import com.norvonix.mine.NMineFragment;
import com.norvonix.mine.PersonDataActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** J17 the Mine tab, J19 person data, J24 the API's login and logout, J20's token removal. */
public class AccountTest extends AppTestBase {

    /**
     * Reads a view's current text by id; an id that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheWaiterAndItsRowsOpenTheirScreens() {
        LorrolorActivityLorrolor main = signIn();
        click(main, R.id.mine);
        // Profile texts fill in after a server round trip, so the test waits on the nickname
        // before reading the others.
        waitFor(() -> text(main, R.id.username_inner).equals("小罗客服"));
        assertEquals("有问必答", text(main, R.id.username_outer));
        assertEquals("3.4.0.1", text(main, R.id.tv_version));
        ImageView portrait = main.findViewById(R.id.kf_icon);
        waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);

        click(main, R.id.tv_user_status);
        Intent status = awaitNext(main);
        assertEquals(KFStatusActivity.class.getName(), target(status));
        // Status 1 matches the online status the service recorded during sign-in.
        assertEquals(1, status.getIntExtra("userstatus", 0));
        click(main, R.id.rl_secret);
        Intent privacy = awaitNext(main);
        assertEquals(XNExplorerActivity.class.getName(), target(privacy));
        assertEquals("https://www.vendor.example/readtemplate.html", privacy.getStringExtra("urlintextmsg"));
        click(main, R.id.update_version);
        // The row starts two settings screens. A set makes their order irrelevant, and Set.of also
        // rejects equal elements, so the two actions must differ.
        assertEquals(Set.of(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS),
                Set.of(awaitNext(main).getAction(), awaitNext(main).getAction()));
    }

    @Test
    public void quitAsksThenGoesOfflineUnbindsPushAndSignsOut() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        assertNotNull(service.pushTokenOf(WAITER));
        click(main, R.id.mine);
        click(main, R.id.m_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", firstText(dialog.getWindow().getDecorView()));
        // firstText skips buttons, so it reads the dialog's message rather than a button label.
        buttonOf(dialog, "确定").performClick();
        idle();
        assertEquals(LoginActivityLorrolor.class.getName(), target(awaitNext(main)));
        assertTrue(main.isFinishing());
        // Going offline and unbinding push are server-side effects that land after the screen
        // change, so they are polled.
        waitFor(() -> Integer.valueOf(0).equals(service.statusOf(WAITER)) && service.pushTokenOf(WAITER) == null);
        // The saved userinfo entry must still exist: if it were gone, the empty default would make
        // the JSONObject constructor throw.
        assertFalse(new JSONObject(app.getSharedPreferences("userinfo", 0).getString("userinfo", ""))
                .getBoolean("hasLogin"));
        assertNull(SDKCoreManager.getInstance().getNtid());
    }

    @Test
    public void cacheSizeIsGivenAsText() throws Exception {
        NMineFragment mine = new NMineFragment();
        // Relies on the test app's cache directory starting empty.
        assertEquals("0K", mine.getTotalCacheSize(app));
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "c.bin"))) {
            out.write(new byte[2048]);
        }
        // 2048 bytes / 1024 = 2 KB, shown with two decimals.
        assertEquals("2.00KB", mine.getTotalCacheSize(app));
    }

    @Test
    public void personDataShowsRoleNicknameTagsMaximumAndPortrait() {
        signIn();
        PersonDataActivity person = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        waitFor(() -> text(person, R.id.kf_max).equals("8"));
        assertEquals("admin", text(person, R.id.kf_identity));
        assertEquals("小罗客服", text(person, R.id.kf_name));
        // Each tag is bracketed and followed by a space, so the text ends in a space.
        assertEquals("[售前] [售后] ", text(person, R.id.kf_tag));
        ImageView head = person.findViewById(R.id.iv_headpic);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        click(person, R.id.rl_back);
        assertTrue(person.isFinishing());
    }

    @Test
    public void apiLoginAndLogoutForAHostApp() {
        LorrolorAPI.getInstance().initKFSDK(app);
        List<String> results = new ArrayList<>();
        LorrolorLoginCallback callback = new LorrolorLoginCallback() {
            public void successed() {
                results.add("ok");
            }

            public void failed(int error) {
                results.add("failed " + error);
            }
        };
        LorrolorAPI.getInstance().login(app, SITE, USER, "nope", callback);
        // Waiting for the wrong-password callback before the second login keeps the result order
        // fixed.
        waitFor(() -> results.size() == 1);
        LorrolorAPI.getInstance().login(app, SITE, USER, PASSWORD, callback);
        waitFor(() -> results.size() == 2 && Integer.valueOf(1).equals(service.statusOf(WAITER)));
        assertEquals(List.of("failed 10000", "ok"), results);
        assertEquals(WAITER, SDKCoreManager.getInstance().getNtid());
        LorrolorAPI.getInstance().logout();
        assertNull(SDKCoreManager.getInstance().getNtid());
    }

    /**
     * Depth-first search for the first TextView that is not a Button, needed because Button
     * extends TextView; returns null when none is found.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && !(view instanceof Button)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * findViewsWithText matches views whose text contains the label, ignoring case, so non-button
     * matches are filtered out; a missing button throws NoSuchElementException.
     */
    static Button buttonOf(Dialog dialog, String label) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) views.stream().filter(v -> v instanceof Button).findFirst().get();
    }
}
