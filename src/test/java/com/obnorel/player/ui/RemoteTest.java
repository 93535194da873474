/*
 * Robolectric tests for the remote playback tab. Each test goes through search, which starts the
 * service and MainActivity and adds a device. It then opens RemotePlayListActivity from the remote
 * tab, sets the start date one day back and checks the device's second channel. Finally it feeds
 * that activity's result back to MainActivity, which starts the search in RemoteFragment. The
 * tests then look at the channel's remote time list, the login state and the remote controls. The
 * current time of the time bar is read by drawing CursorView onto a canvas and taking the last
 * text it drew.
 */
package com.obnorel.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorel.player.AppHarness;
import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.R;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.ui.fragment.RemoteFragment;
import com.obnorel.player.widget.CursorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * The remote playback tab: the search window chosen in RemotePlayListActivity, the search, the
 * time bar and the playback controls.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * Like mDevice and mRemote, it is set by search; remoteView and the tests depend on it.
     */
    private MainActivity mActivity;
    private Device mDevice;
    private RemoteFragment mRemote;

    /**
     * Remote tab -> right button -> the list: start time moved back one day, the device's second
     * channel checked -> start; returns the result given back to MainActivity.
     */
    private Intent search(String domain) throws Exception {
        // The last argument of AppHarness.device is 2, so the device has a second channel, which
        // search checks at index 1. An empty domain makes the login fail.
        AppHarness.startService();
        mActivity = AppHarness.startMain(null).get();
        mDevice = AppHarness.device("Yard", domain, 8100, 2);
        mActivity.getService().getDeviceManager().addDevice(mDevice);

        mActivity.findViewById(R.id.tab_remote).performClick();
        AppHarness.idle();
        // The fragment manager is scanned because RemoteFragment is located by type, not by id; if
        // more than one matches, the last one is used.
        for (Fragment fragment : mActivity.getFragmentManager().getFragments()) {
            if (fragment instanceof RemoteFragment) {
                mRemote = (RemoteFragment) fragment;
            }
        }
        mActivity.findViewById(R.id.right_btn).performClick();
        // The right button starts the list for a result. Robolectric only records that start, so
        // the request intent is replayed into a list activity built by hand.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        RemotePlayListActivity list = Robolectric.buildActivity(RemotePlayListActivity.class, request).setup().get();
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.dev_list_view);

        View group = view.getExpandableListAdapter().getGroupView(0, true, null, view);
        // Child 0 of group 0 is the date picker row. Its first child is the DatePicker that
        // updateDate sets.
        LinearLayout picker = (LinearLayout) view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((android.widget.DatePicker) picker.getChildAt(0)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        AppHarness.idle();
        // the start time row shows the chosen date
        String shown = ((TextView) group.findViewById(R.id.signed_text)).getText().toString();
        // %tF formats the calendar as year-month-day, so the start row must show yesterday's date
        // at midnight.
        assertTrue(shown, shown.startsWith(String.format("%tF 00:00", yesterday)));

        // Child 1 of group 2 is the row of the device's second channel.
        View row = view.getExpandableListAdapter().getChildView(2, 1, false, null, view);
        CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
        box.setPressed(true);
        box.performClick();
        list.findViewById(R.id.dev_start_btn).performClick();
        Intent result = shadowOf(list).getResultIntent();
        // The list returns result code 3 together with the search window. receiveResult hands
        // both, with the original request, to MainActivity.
        assertEquals(3, shadowOf(list).getResultCode());

        shadowOf(mActivity).receiveResult(request, 3, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Waits until RemoteFragment no longer holds a child fragment tagged DoingDialog. The
        // return value is not asserted; each test checks the outcome itself.
        AppHarness.waitFor(() -> mRemote.getChildFragmentManager().findFragmentByTag("DoingDialog") == null);
        return result;
    }

    /**
     * Looks inside RemoteFragment's view, so it needs search to have set mRemote.
     */
    private View remoteView(int id) {
        return mRemote.getView().findViewById(id);
    }

    @Test
    public void searchFindsTheRecordingsOfTheWindowAndPlays() throws Exception {
        Intent result = search("10.9.8.7");
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(result.getLongExtra("start_date", 0));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        // The window starts at midnight yesterday, so it always lies more than 24 hours in the
        // past.
        assertTrue(System.currentTimeMillis() - start.getTimeInMillis() > 24 * 3600 * 1000L);

        Channel channel = mDevice.getChannel().get(1);
        // A successful search fills the second channel's remote time list with at least 24
        // entries.
        assertTrue(channel.getRemoteTimeList().size() >= 24);
        assertTrue(mDevice.isLogin());
        // playback is open: its picture can be saved
        remoteView(R.id.camera_btn).performClick();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(ObnorelApplication.getImagePath()).listFiles().length);
    }

    @Test
    public void loginFailureGivesAToast() throws Exception {
        // With an empty domain the login fails, a toast appears and the channel's time list stays
        // empty.
        search("");
        assertTrue(AppHarness.waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(mDevice.getChannel().get(1).getRemoteTimeList().isEmpty());
    }

    @Test
    public void pauseSeekAndStopControlThePlayback() throws Exception {
        search("10.9.8.6");
        CursorView bar = (CursorView) remoteView(R.id.remote_cursor_view);
        // Giving the bar a 720 x 100 layout matches the canvas headerTime draws on, and its touch
        // coordinates rely on that size.
        bar.layout(0, 0, 720, 100);
        // played from the window's start, 00:00 yesterday: the bar follows the playback time
        assertTrue(AppHarness.waitFor(() -> headerTime(bar).matches("00:00:0[1-9]")));

        View pause = remoteView(R.id.pause_resume_btn);
        pause.performClick();
        assertTrue(pause.isSelected());
        // The time is read twice with 200 ms and 1.5 s of real time between reads. Equal values
        // show that pause stops the bar.
        String held = timeAfter(bar, 200);
        assertEquals(held, timeAfter(bar, 1500));

        // a drag to 01:30 seeks there; once resumed, playback goes on from it
        long now = SystemClock.uptimeMillis();
        // The pointer goes down at x 600 and is released at x 330, a drag of 270 px to the left.
        // It moves the shown time from about 00:00 to 01:30.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 330, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 330, 50, 0));
        String dragged = headerTime(bar);
        assertTrue(dragged, dragged.startsWith("01:30:"));
        pause.performClick();
        assertFalse(pause.isSelected());
        // Once resumed, the time changes but stays within minute 01:30, so playback went on from
        // the dragged point.
        assertTrue(AppHarness.waitFor(() -> !headerTime(bar).equals(dragged)));
        assertTrue(headerTime(bar).startsWith("01:30:"));

        remoteView(R.id.stop_btn).performClick();
        // Stop logs the device out, and after that the camera button saves no image.
        assertFalse(mDevice.isLogin());
        remoteView(R.id.camera_btn).performClick();
        assertEquals(0, new File(ObnorelApplication.getImagePath()).listFiles().length);
        Thread.sleep(1500);
        // mCurOffX is private, so it is read by reflection. It still equals 0 after 1.5 s, which
        // means no later playback report moved the cleared bar.
        Field offset = CursorView.class.getDeclaredField("mCurOffX");
        offset.setAccessible(true);
        assertEquals(0f, offset.getFloat(bar), 0f); // no more reports move the cleared bar
    }

    /**
     * The bar's time after ms of real time, the main looper kept running.
     */
    private static String timeAfter(CursorView bar, long ms) throws InterruptedException {
        Thread.sleep(ms);
        AppHarness.idle();
        return headerTime(bar);
    }

    /**
     * The time the bar shows over its centre line, as drawn.
     */
    private static String headerTime(CursorView bar) {
        // The ShadowCanvas keeps a history of the text drawn on it. The last entry is the header
        // drawn over the centre line.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        String last = shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
        // Everything up to and including the first space is dropped, which keeps only the time
        // part of the header, such as "00:00:03".
        return last.substring(last.indexOf(' ') + 1);
    }
}
