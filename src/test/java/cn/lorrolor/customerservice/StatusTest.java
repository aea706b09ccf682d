/*
 * Checks that the waiter's status moves together through the service's record, the Mine tab's text
 * and icon, and the main screen's status icon. A status can be set three ways: from the status
 * screen opened from the Mine tab, from a notice pushed through SDKCoreManager, or from the popup
 * on the main screen's status icon. The assertions pin down which number each choice sends: busy
 * 3, leave 4, online 1. They also pin down which drawable each status shows. The helpers read
 * those views back so every test can compare both tabs after each change.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;
import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.manager.SDKCoreManager;

import com.norvonix.mine.KFStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J16: the status screen, the service's status notices and the waiter app's status popup. */
public class StatusTest extends AppTestBase {

    /**
     * Returns the drawable resource id that the main screen's status icon background was built
     * from, through Robolectric's drawable shadow.
     */
    private static int backgroundOf(LorrolorActivityLorrolor main) {
        return shadowOf(((ImageView) main.findViewById(R.id.user_status)).getBackground()).getCreatedFromResId();
    }

    /**
     * The status text shown on the Mine tab.
     */
    private static String mineStatus(LorrolorActivityLorrolor main) {
        return ((TextView) main.findViewById(R.id.tv_user_status)).getText().toString();
    }

    /**
     * Each call goes through the Mine tab and its arrow again and launches a fresh status screen
     * from the intent it started.
     */
    private KFStatusActivity statusScreen(LorrolorActivityLorrolor main) {
        click(main, R.id.mine);
        click(main, R.id.iv_arraw);
        Intent intent = awaitNext(main);
        assertEquals(KFStatusActivity.class.getName(), target(intent));
        return launch(intent);
    }

    @Test
    public void statusScreenSendsTheChoiceAndBothTabsFollow() {
        LorrolorActivityLorrolor main = signIn();
        KFStatusActivity status = statusScreen(main);
        // Picking busy only selects it; nothing is sent until the confirm tap on the next line.
        click(status, R.id.tv_baze);
        click(status, R.id.tv_confim);
        assertTrue(status.isFinishing());
        // The request is asynchronous, so the test waits for the service to record 3 before
        // reading either tab.
        waitFor(() -> Integer.valueOf(3).equals(service.statusOf(WAITER)));
        assertEquals("忙碌", mineStatus(main));
        assertEquals(R.drawable.lorrolor_user_status_bazy_text,
                shadowOf(((ImageView) main.findViewById(R.id.iv_user_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nt_userstatus_busy, backgroundOf(main));

        status = statusScreen(main);
        click(status, R.id.tv_leave);
        // Tapping the blank space after picking leave still sends the choice, as the wait for 4
        // shows.
        click(status, R.id.ll_space);
        waitFor(() -> Integer.valueOf(4).equals(service.statusOf(WAITER)) && mineStatus(main).equals("离开"));
        status = statusScreen(main);
        click(status, R.id.tv_online);
        // Cancel closes the screen without sending, so the status stays leave (4) rather than
        // becoming online.
        click(status, R.id.tv_cancel);
        assertTrue(status.isFinishing());
        waitFor(() -> backgroundOf(main) == R.drawable.nt_userstatus_leave);
        // Confirming with nothing picked must send nothing; awaitBackgroundWork lets any request
        // land before the status is checked.
        click(statusScreen(main), R.id.tv_confim);
        awaitBackgroundWork();
        assertEquals(Integer.valueOf(4), service.statusOf(WAITER));
        assertEquals("离开", mineStatus(main));
        assertEquals(R.drawable.nt_userstatus_leave, backgroundOf(main));
    }

    @Test
    public void statusNoticesFromTheServiceUpdateBothTabs() {
        LorrolorActivityLorrolor main = signIn();
        // A notice of 4 shows leave; the notice of 2 below also shows busy, the same text and icon
        // that status 3 gives.
        SDKCoreManager.getInstance().changeUserStatus(4);
        waitFor(() -> mineStatus(main).equals("离开") && backgroundOf(main) == R.drawable.nt_userstatus_leave);
        SDKCoreManager.getInstance().changeUserStatus(2);
        waitFor(() -> mineStatus(main).equals("忙碌") && backgroundOf(main) == R.drawable.nt_userstatus_busy);
    }

    /**
     * Each tap on the main screen's status icon opens a new popup, and this returns the latest one
     * the app shadow saw.
     */
    private PopupWindow popup(LorrolorActivityLorrolor main) {
        click(main, R.id.user_status);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void waiterAppStatusIconOpensThePopup() {
        LorrolorActivityLorrolor main = signIn();
        // Busy and leave each ask for confirmation in a dialog; online is applied straight away,
        // with no dialog.
        popup(main).getContentView().findViewById(R.id.ll_busy).performClick();
        AccountTest.buttonOf(ShadowDialog.getLatestDialog(), "确定").performClick();
        waitFor(() -> Integer.valueOf(3).equals(service.statusOf(WAITER)));
        popup(main).getContentView().findViewById(R.id.ll_leave).performClick();
        AccountTest.buttonOf(ShadowDialog.getLatestDialog(), "确定").performClick();
        waitFor(() -> Integer.valueOf(4).equals(service.statusOf(WAITER)));
        PopupWindow online = popup(main);
        online.getContentView().findViewById(R.id.ll_online).performClick();
        waitFor(() -> Integer.valueOf(1).equals(service.statusOf(WAITER)));
        assertEquals(R.drawable.nt_userstatus_online, backgroundOf(main));
        // The exit entry, once confirmed, opens login and finishes the main screen.
        popup(main).getContentView().findViewById(R.id.ll_exit).performClick();
        AccountTest.buttonOf(ShadowDialog.getLatestDialog(), "确定").performClick();
        assertEquals(LoginActivityLorrolor.class.getName(), target(awaitNext(main)));
        assertTrue(main.isFinishing());
    }
}
