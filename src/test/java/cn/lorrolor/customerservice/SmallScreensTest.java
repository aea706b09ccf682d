/*
 * Runs the feedback and function-introduction screens, the update dialog and the app download
 * under Robolectric, and checks what each one shows, starts and closes. The feedback test fills
 * the text field to its limit and then goes one character past it. The dialog test shows two
 * dialogs in turn with one listener, which records each button press so the order can be checked
 * at the end. The download tests hand GlobalParams.updateAPP a URL and a ProgressBar, then wait
 * for the bar to hide or for an installer intent to appear.
 */
package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvonix.mine.FunctionIntroductionsActivity;
import com.norvonix.mine.NFeedbackActivity;
import com.norvonix.utils.GlobalParams;
import com.norvonix.utils.XNUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** J21 feedback and function introductions, J25 the update dialog and download. */
public class SmallScreensTest extends AppTestBase {

    @Test
    public void feedbackCutsPast140CharactersAndBackCloses() {
        // The field starts empty, so the text set next is the whole content.
        NFeedbackActivity feedback = Robolectric.buildActivity(NFeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        // A 140-char array holds only '\0' chars; replacing them gives 140 'a's, exactly the
        // limit.
        text.setText(new String(new char[140]).replace('\0', 'a'));
        assertEquals(140, text.length());
        // No toast at exactly 140 characters, so the limit itself is allowed and only text past it
        // is refused.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        text.append("b");
        assertEquals("不能超过140字", ShadowToast.getTextOfLatestToast());
        // The extra "b" is cut off rather than kept, so the length stays at 140 after the warning
        // toast.
        assertEquals(140, text.length());
        click(feedback, R.id.rl_back_feedback);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void functionIntroductionsBackCloses() {
        FunctionIntroductionsActivity intro = Robolectric.buildActivity(FunctionIntroductionsActivity.class).setup().get();
        click(intro, R.id.rl_back_function);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void updateDialogShowsVersionsAndCallsItsListener() {
        // A bare platform Activity is enough to host the dialog; no screen of the app is needed.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        XNUpdateDialog.OnCustomDialogListener listener = new XNUpdateDialog.OnCustomDialogListener() {
            public void back(String str) {
                calls.add("back");
            }

            public void confirm(String str) {
                calls.add("confirm");
            }
        };
        // An empty old version must hide the old-version row; the second dialog below passes
        // "3.4.0" and expects that row to show.
        XNUpdateDialog dialog = XNUpdateDialog.getInstance(activity, R.style.XNDialog, "3.5.0", "", listener);
        dialog.show();
        TextView newVersion = dialog.findViewById(R.id.version_new);
        assertEquals("3.5.0", newVersion.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.version_old).getVisibility());
        // Confirm must dismiss the dialog as well as call the listener, which isShowing checks
        // next.
        dialog.findViewById(R.id.tv_toconfirm).performClick();
        assertFalse(dialog.isShowing());
        XNUpdateDialog second = XNUpdateDialog.getInstance(activity, R.style.XNDialog, "3.5.0", "3.4.0", listener);
        second.show();
        assertEquals(View.VISIBLE, second.findViewById(R.id.version_old).getVisibility());
        second.findViewById(R.id.tv_tocancel).performClick();
        assertFalse(second.isShowing());
        // Each button calls only its own listener method, once, so the record is exactly confirm,
        // then back.
        assertEquals(List.of("confirm", "back"), calls);
    }

    @Test
    public void updateDownloadsTheFileAndOpensTheInstaller() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The download target is app.apk inside files/update; the assertions below read that same
        // path.
        File folder = new File(app.getFilesDir(), "update");
        ProgressBar progress = new ProgressBar(activity);
        // The download runs in the background, so nothing can be asserted until the installer
        // intent shows up.
        GlobalParams.updateAPP(activity, service.url() + "/portrait/app.apk", folder.getPath(), "app.apk", progress);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is opened with the APK MIME type on a view intent; a non-empty file shows
        // the bytes were written before it was started.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(folder, "app.apk").length() > 0);
        // The progress bar is hidden once the download ends.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aRefusedOrBrokenDownloadOpensNoInstallerAndIsTriedAgain() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        File folder = new File(app.getFilesDir(), "update");
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // A response length of 0 makes this HttpServer send a chunked body; 4096 bytes go out
            // and are flushed, then the handler throws, so the body ends before it is complete.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        broken.start();
        String brokenUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/app.apk";
        try {
            // First a path the service has no file for, then the cut-off download twice; the
            // repeat checks that an attempt after a failed one, which may have left part of
            // app.apk behind, runs and ends the same way.
            for (String url : new String[] {service.url() + "/missing.apk", brokenUrl, brokenUrl}) {
                ProgressBar progress = new ProgressBar(activity);
                GlobalParams.updateAPP(activity, url, folder.getPath(), "app.apk", progress);
                // A hidden progress bar marks the end of each attempt, whether it worked or
                // failed.
                waitFor(() -> progress.getVisibility() == View.GONE);
                // getNextStartedActivity removes what it returns, so each pass checks only that no
                // installer was started at all.
                assertEquals(null, shadowOf(activity).getNextStartedActivity());
            }
        } finally {
            // Stopping the server in finally frees its port even when an assertion above fails.
            broken.stop(0);
        }
    }
}
