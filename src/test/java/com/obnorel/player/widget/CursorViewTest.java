/*
 * Checks the hour labels CursorView draws along the time bar for a list of recording spans. span
 * builds each RemoteFragment.DateRect, labels draws a 720 by 100 view into a bitmap and reads the
 * strings back from Robolectric's ShadowCanvas, and each test compares them with the expected
 * hours.
 */
package com.obnorel.player.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obnorel.player.ui.fragment.RemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hour labels of the remote playback time bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorViewTest {

    @SuppressWarnings("deprecation")
    private static RemoteFragment.DateRect span(int day, int hour, int min, int endHour, int endMin) {
        // DateRect is an inner class, so it needs an enclosing RemoteFragment. The deprecated Date
        // constructor takes the year less 1900 and a zero-based month, so all spans share one
        // month.
        RemoteFragment.DateRect rect = new RemoteFragment().new DateRect();
        rect.startDate = new Date(126, 0, day, hour, min);
        // An end hour below the start hour moves the end to the next day, so span(1, 22, 0, 1, 0)
        // ends at 01:00 on day 2.
        rect.endDate = new Date(126, 0, endHour < hour ? day + 1 : day, endHour, endMin);
        return rect;
    }

    private static List<String> labels(List<RemoteFragment.DateRect> spans) {
        CursorView view = new CursorView(RuntimeEnvironment.getApplication(), null);
        view.setDateList(spans);
        view.updateDate();
        view.layout(0, 0, 720, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> labels = new ArrayList<String>();
        // the last text drawn is the time over the centre line
        for (int i = 0; i < shadow.getTextHistoryCount() - 1; i++) {
            labels.add(shadow.getDrawnTextEvent(i).text);
        }
        return labels;
    }

    @Test
    public void labelsRunFromMidnightPastTheLastRecording() {
        List<RemoteFragment.DateRect> spans = new ArrayList<RemoteFragment.DateRect>();
        spans.add(span(1, 1, 10, 1, 20));
        spans.add(span(1, 3, 0, 4, 40));
        // The first recording starts at 01:10, yet the labels begin at 00:00, and with the latest
        // end at 04:40 they stop at 04:00.
        assertEquals(List.of("00:00", "01:00", "02:00", "03:00", "04:00"), labels(spans));

        // the last recording ends in the hour of the last label: one more label closes it
        spans.add(span(1, 4, 50, 4, 55));
        assertEquals(List.of("00:00", "01:00", "02:00", "03:00", "04:00", "05:00"), labels(spans));
    }

    @Test
    public void labelsGoOnAfterMidnight() {
        List<RemoteFragment.DateRect> spans = new ArrayList<RemoteFragment.DateRect>();
        spans.add(span(1, 22, 10, 22, 20));
        spans.add(span(2, 2, 0, 2, 30));
        List<String> labels = labels(spans);
        // Labels start at 00:00 of day 1, so index 22 is 22:00 and index 24 is 00:00 of day 2;
        // they run to 03:00, past the 02:30 end.
        assertEquals(List.of("22:00", "23:00", "00:00", "01:00", "02:00", "03:00"), labels.subList(22, 28));
    }
}
