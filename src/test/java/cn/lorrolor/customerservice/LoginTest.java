package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.ntalkerchatpush.PushManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

/** J4 sign-in on the login screen, with J20's token report. */
public class LoginTest extends AppTestBase {
    private LoginActivityLorrolor login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivityLorrolor.class).setup().get();
    }

    private String text(int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    private void submit(String site, String user, String password) {
        type(login, R.id.siteid_text, site);
        type(login, R.id.login_userid_text, user);
        type(login, R.id.login_password_text, password);
        click(login, R.id.login_button);
    }

    private String failureToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInOpensMainScreenSavesTheLoginAndReportsThePushToken() throws Exception {
        submit(SITE, USER, PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LorrolorActivityLorrolor.class.getName(), target(awaitNext(login)));
        assertTrue(login.isFinishing());
        JSONObject saved = new JSONObject(app.getSharedPreferences("userinfo", 0).getString("userinfo", ""));
        assertTrue(saved.getBoolean("hasLogin"));
        assertTrue(saved.getBoolean("remember"));
        JSONObject history = new JSONObject(app.getSharedPreferences("useracount", 0).getString("userinfo", ""));
        assertEquals(PASSWORD, history.getJSONObject(SITE).getJSONObject(USER).getString("pwd"));
        assertEquals(PushManager.getInstance().getToken(), service.pushTokenOf(WAITER));
    }

    @Test
    public void withoutRememberingThePasswordIsNotStoredAndTheNextStartAsksAgain() throws Exception {
        ((CheckBox) login.findViewById(R.id.remember_password_button)).setChecked(false);
        submit(SITE, USER, PASSWORD);
        awaitNext(login);
        JSONObject saved = new JSONObject(app.getSharedPreferences("userinfo", 0).getString("userinfo", ""));
        assertEquals("", saved.getString("pwd"));
        assertFalse(saved.getBoolean("hasLogin"));
        JSONObject history = new JSONObject(app.getSharedPreferences("useracount", 0).getString("userinfo", ""));
        assertEquals("", history.getJSONObject(SITE).getJSONObject(USER).getString("pwd"));
    }

    @Test
    public void freshInstallHasDebugDefaultsAndInvalidInputSendsNothing() {
        assertEquals("kf_1005", text(R.id.siteid_text));
        assertEquals("admin", text(R.id.login_userid_text));
        assertTrue(((CheckBox) login.findViewById(R.id.remember_password_button)).isChecked());
        String[][] invalid = {{"", USER, PASSWORD}, {"kf1005", USER, PASSWORD}, {SITE, "", PASSWORD},
                {SITE, "null", PASSWORD}, {SITE, USER, ""}};
        for (String[] input : invalid) {
            submit(input[0], input[1], input[2]);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordFailsWith10000() {
        submit(SITE, USER, "wrong");
        click(login, R.id.login_button);
        assertEquals("登录失败，错误码：10000", failureToast());
        assertFalse(login.isFinishing());
        awaitBackgroundWork();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()));
    }

    @Test
    public void serviceWithoutKeyFailsWith10002() {
        service.stop();
        submit(SITE, USER, PASSWORD);
        assertEquals("登录失败，错误码：10002", failureToast());
    }

    @Test
    public void serviceThatDoesNotAnswerFailsWith10001() throws Exception {
        HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/login/code")
                    ? "{\"code\":200,\"data\":{\"key\":\"k\",\"code\":\"c\"}}" : "").getBytes();
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 503, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        silent.start();
        System.setProperty("chat.server", "http://127.0.0.1:" + silent.getAddress().getPort());
        try {
            submit(SITE, USER, PASSWORD);
            assertEquals("登录失败，错误码：10001", failureToast());
        } finally {
            silent.stop(0);
        }
    }

    @Test
    public void withoutNetworkItOnlyToasts() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(SITE, USER, PASSWORD);
        assertEquals("当前网络不可用!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eyeTogglesPasswordAndClearingFieldsClearsTheNextOnes() {
        EditText password = login.findViewById(R.id.login_password_text);
        ImageView eye = login.findViewById(R.id.password_visible_img);
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        assertEquals(R.drawable.nt_background_eye_black, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        type(login, R.id.login_userid_text, "");
        assertEquals("", text(R.id.login_password_text));
        assertEquals("kf_1005", text(R.id.siteid_text));
        type(login, R.id.login_userid_text, USER);
        type(login, R.id.login_password_text, PASSWORD);
        type(login, R.id.siteid_text, "");
        assertEquals("", text(R.id.login_userid_text));
        assertEquals("", text(R.id.login_password_text));
    }

    @Test
    public void historyDropdownsFillTheFieldsAndDeleteEntries() {
        app.getSharedPreferences("useracount", 0).edit().putString("userinfo", "{\"kf_1005\":{\"admin\":{\"pwd\":\"p1\","
                + "\"isRem\":false},\"sam\":{\"pwd\":\"p2\",\"isRem\":true}},\"wo_2\":{\"amy\":{\"pwd\":\"p3\",\"isRem\":true}}}").commit();
        ListView sites = login.findViewById(R.id.lv_appkey);
        ListView users = login.findViewById(R.id.lv_user_acount);
        click(login, R.id.siteid_down);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, sites.getVisibility());
        assertEquals(2, sites.getAdapter().getCount());
        rowOf(sites, 1).findViewById(R.id.tv_user_item).performClick();
        assertEquals("wo_2", text(R.id.siteid_text));
        assertEquals(View.GONE, sites.getVisibility());
        type(login, R.id.siteid_text, SITE);
        click(login, R.id.userid_down);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, users.getAdapter().getCount());
        rowOf(users, 1).findViewById(R.id.tv_user_item).performClick();
        assertEquals("sam", text(R.id.login_userid_text));
        assertEquals("p2", text(R.id.login_password_text));
        assertTrue(((CheckBox) login.findViewById(R.id.remember_password_button)).isChecked());
        click(login, R.id.userid_down);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        rowOf(users, 0).findViewById(R.id.img_right).performClick();
        assertEquals(1, users.getAdapter().getCount());
        assertFalse(app.getSharedPreferences("useracount", 0).getString("userinfo", "").contains("admin"));
        assertEquals("", text(R.id.login_userid_text));
    }

    private static View rowOf(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
