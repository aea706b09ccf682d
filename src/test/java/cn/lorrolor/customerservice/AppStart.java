package cn.lorrolor.customerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.WelcomeActivityLorrolor;
import chatservice.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (README): the app in Robolectric, as Android runs it, against the chat-service
 * stand-in. It launches the welcome screen, starts each screen the app asks for in turn, and
 * prints each screen's class and the texts it shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ChatService service = ChatService.fromFile("stubs/server/accounts.json");
        System.setProperty("chat.server", service.url());
        System.out.println("chat service stand-in at " + service.url());
        Activity screen = Robolectric.buildActivity(WelcomeActivityLorrolor.class).setup().get();
        for (int i = 0; i < 10 && screen != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : AppTestBase.launch(next);
        }
        service.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
