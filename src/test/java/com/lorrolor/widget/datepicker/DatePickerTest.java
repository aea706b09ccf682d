/*
 * Checks DatePicker's five NumberPickers under Robolectric by sending them touch drags and reading
 * back the listener calls and the current day. picker sets a start date and records every listener
 * call in heard. drag turns a count of rows into a touch distance. The tests cover step-by-step
 * change, day clamping when the month or year changes, the shared sound effect, and the month
 * labels drawn for an en-US locale.
 */
package com.lorrolor.widget.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** J26: DatePicker's five NumberPickers. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener call as "year-month-day hour:minute"; the month arrives 1-based, for example 6
     * for June.
     */
    private final List<String> heard = new ArrayList<>();

    private DatePicker picker(int year, int month, int day, int hour, int minute) {
        DatePicker picker = new DatePicker(context);
        // GregorianCalendar months count from 0, hence month - 1.
        picker.setDate(new GregorianCalendar(year, month - 1, day, hour, minute).getTime());
        // The listener is set after setDate, so setting the start date adds nothing to heard.
        picker.setOnDateChangedListener((view, y, mo, d, h, mi) -> heard.add(y + "-" + mo + "-" + d + " " + h + ":" + mi));
        return picker;
    }

    /** Drags a picker up by rows (down when negative), as a finger does. */
    private static void drag(DatePicker picker, int id, int rows) {
        NumberPicker numbers = picker.findViewById(id);
        // One row is taken as (16 + 12) dp, converted to pixels by the density; at density 1 one
        // row is 28 px, so rows = 1 moves from y 500 to 472.
        float row = (16 + 12) * numbers.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        numbers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        numbers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - rows * row, 0));
        numbers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
    }

    @Test
    public void picksStartAtTheDateAndEveryChangeIsHeard() {
        DatePicker picker = picker(2023, 6, 15, 10, 30);
        // Dragging up one row steps a value up by one: 30 becomes 31.
        drag(picker, R.id.minute_picker, 1);
        // Two rows down gives two separate calls, 9 then 8, not one jump from 10 to 8.
        drag(picker, R.id.hour_picker, -2);
        drag(picker, R.id.day_picker, 1);
        drag(picker, R.id.month_picker, 1);
        drag(picker, R.id.year_picker, 1);
        assertEquals(List.of("2023-6-15 10:31", "2023-6-15 9:31", "2023-6-15 8:31", "2023-6-16 8:31",
                "2023-7-16 8:31", "2024-7-16 8:31"), heard);
    }

    @Test
    public void yearOrMonthChangeClampsTheDay() {
        DatePicker picker = picker(2024, 2, 29, 8, 0);
        // 2024 is a leap year; one year up gives 2025, whose February has 28 days, so day 29 is
        // clamped to 28.
        drag(picker, R.id.year_picker, 1);
        assertEquals(28, picker.getDayOfMonth());
        picker = picker(2024, 1, 31, 8, 0);
        // January 31 plus one month lands in February 2024, and the listener reports the clamped
        // day 29.
        drag(picker, R.id.month_picker, 1);
        assertEquals("2024-2-29 8:0", heard.get(heard.size() - 1));
        // the day picker now ends at 29: another drag up stays there
        drag(picker, R.id.day_picker, 1);
        assertEquals(29, picker.getDayOfMonth());
    }

    @Test
    public void soundSetterReachesAllFivePickers() {
        DatePicker picker = picker(2023, 6, 15, 10, 30);
        int[] clicks = {0};
        // Sound is subclassed so each played effect is counted instead of heard.
        picker.setSoundEffect(new Sound(context) {
            @Override
            public void playSoundEffect() {
                clicks[0]++;
            }
        });
        for (int id : new int[]{R.id.year_picker, R.id.month_picker, R.id.day_picker, R.id.hour_picker, R.id.minute_picker}) {
            drag(picker, id, 1);
        }
        // One drag of one row on each picker plays exactly one sound: five in all.
        assertEquals(5, clicks[0]);
        // Turning sound effects off on the DatePicker silences the next picker drag.
        picker.setSoundEffectsEnabled(false);
        drag(picker, R.id.minute_picker, 1);
        assertEquals(5, clicks[0]);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void monthNamesOutsideChina() {
        // The month picker starts on February, so January and March are its neighbours when drawn.
        NumberPicker months = picker(2023, 2, 1, 0, 0).findViewById(R.id.month_picker);
        // Laying out at 100 by 300 gives the picker bounds to draw in, with no window attached.
        months.layout(0, 0, 100, 300);
        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records each string passed to drawText, so the test can see the
        // labels without reading pixels.
        months.draw(new Canvas(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // Under en-US the months are drawn as short English names, and the "月" label is still
        // drawn; the failure message lists what was drawn.
        assertTrue(drawn.toString(), drawn.containsAll(List.of("Jan", "Feb", "Mar", "月")));
    }
}
