/*
 * Checks the guide screen's paging under Robolectric: swipes and indicator taps must leave
 * MyScrollLayout's scrollX on a whole multiple of its width, and the start button must open login.
 * Each test opens a new guide in openGuide. swipe sends a touch sequence and then settle lets the
 * scroll finish before scrollX is read.
 */
package com.norvonix.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cn.lorrolor.customerservice.AppTestBase;
import cn.lorrolor.customerservice.activity.LoginActivityLorrolor;

import com.norvonix.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J3: the guide's pages swipe and snap, its indicators jump, its start button opens login. */
public class GuideTest extends AppTestBase {
    private GuideActivity guide;
    private MyScrollLayout pages;

    @Before
    public void openGuide() {
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pages = guide.findViewById(R.id.ScrollLayout);
    }

    /**
     * Idles two seconds so the scroll animation's time runs out, then calls computeScroll so
     * scrollX is updated to the scroll's current position.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pages.computeScroll();
    }

    /**
     * Sends a down, two moves 20 ms apart (halfway, then the end) and an up at the last move's
     * time, so the gesture is fast.
     */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pages.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        settle();
    }

    @Test
    public void swipesSnapToWholePagesAndReportThem() {
        int width = pages.getWidth();
        // A positive width shows the layout has been measured, which page-size assertions depend
        // on.
        assertTrue(width > 0);
        // A fast swipe from right to left over 80% of the width moves one page on: scrollX equals
        // one width.
        swipe(width * 0.9f, width * 0.1f);
        assertEquals(width, pages.getScrollX());
        swipe(width * 0.1f, width * 0.9f);
        assertEquals(0, pages.getScrollX());
        // a slow short drag snaps back to the page it started on
        long t = SystemClock.uptimeMillis();
        // Moving 10 px over 4 seconds is too short and too slow to change page.
        pages.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 190, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 190, 100, 0));
        settle();
        assertEquals(0, pages.getScrollX());
    }

    @Test
    public void tappingAnIndicatorSnapsToItsPage() {
        LinearLayout points = guide.findViewById(R.id.llayout);
        // There is one indicator per page.
        assertEquals(pages.getChildCount(), points.getChildCount());
        // The third indicator (index 2) scrolls to the third page, two widths in.
        points.getChildAt(2).performClick();
        settle();
        assertEquals(2 * pages.getWidth(), pages.getScrollX());
    }

    @Test
    public void startButtonOpensLoginAndClosesTheGuide() {
        // The start button opens login and also finishes the guide.
        click(guide, R.id.start_button);
        assertEquals(LoginActivityLorrolor.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
    }
}
