/*
 * Robolectric tests of the live tab, each driven through MainActivity's views as the user would
 * drive it. start launches MainActivity and adds one device through the activity's own service
 * handle. chooseChannels opens DevListActivity from the right header button and ticks channels
 * there, and the tests then wait for the grid view to report which device plays in each cell. Most
 * waits go through AppHarness.waitFor because login and playback finish asynchronously. Toasts,
 * rows in the image and record tables, files under the app's image, capture and crash paths, and
 * PtzController's private fields read by reflection show what each action did.
 */
package com.obnorel.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.obnorel.player.AppHarness;
import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.R;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.PtzController;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.providers.UserDataMeta;
import com.obnorel.player.ui.fragment.LiveFragment;
import com.obnorel.player.widget.BasicGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The live tab: choosing channels, the grid, snapshots, recordings, PTZ, stop, quality, talk and
 * full screen, each started from MainActivity as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Static, so each device made during the run gets a new port, starting at 7000.
     */
    private static int sPort = 7000;

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private Device mDevice;

    /**
     * Starts the app with one device of the given domain and two channels.
     */
    private void start(String domain) throws Exception {
        // The device is named "Gate" and has two channels.
        start(AppHarness.device("Gate", domain, sPort++, 2));
    }

    private void start(Device device) throws Exception {
        AppHarness.startService();
        mController = AppHarness.startMain(null);
        mActivity = mController.get();
        mDevice = device;
        // The device is added only after MainActivity exists, through the service the activity
        // holds.
        mActivity.getService().getDeviceManager().addDevice(mDevice);
    }

    /**
     * Right button -> DevListActivity: checks the given channels of the first device, then start.
     */
    private void chooseChannels(int... channels) {
        // A single group: the channels all belong to the first device.
        chooseChannels(new int[][] { channels });
    }

    /**
     * The same, checking groups[d] of device d.
     */
    private void chooseChannels(int[]... groups) {
        click(R.id.right_btn);
        // The right button starts DevListActivity for a result. The test only checks the intent
        // and builds that activity itself.
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(DevListActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused while the list is in front and resumed after the list finishes,
        // as happens when the user leaves the screen and comes back.
        mController.pause();
        DevListActivity list = Robolectric.buildActivity(DevListActivity.class, intent).setup().get();
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.dev_list_view);
        for (int group = 0; group < groups.length; group++) {
            for (int channel : groups[group]) {
                View row = view.getExpandableListAdapter().getChildView(group, channel, false, null, view);
                CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
                // The box is pressed before the click, as it is during a real tap.
                box.setPressed(true);
                box.performClick();
            }
        }
        list.findViewById(R.id.dev_start_btn).performClick();
        // The start button must finish the list screen.
        assertTrue(list.isFinishing());
        mController.resume();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        AppHarness.idle();
    }

    private LiveFragment live() {
        // Looks up the LiveFragment among MainActivity's fragments, or returns null when none is
        // attached.
        for (Fragment fragment : mActivity.getFragmentManager().getFragments()) {
            if (fragment instanceof LiveFragment) {
                return (LiveFragment) fragment;
            }
        }
        return null;
    }

    private View liveView(int id) {
        return live().getView().findViewById(id);
    }

    private BasicGLSurfaceView grid() {
        return (BasicGLSurfaceView) liveView(R.id.live_middle_view);
    }

    /**
     * Chooses the first channel and waits until it plays in the first cell.
     */
    private void playFirstChannel() throws Exception {
        start("10.1.2.3");
        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(0) != null));
        // The result is not asserted: the caller continues even if login or talk state never
        // settle within the wait.
        AppHarness.waitFor(() -> false == mDevice.isTalk() && mDevice.isLogin());
    }

    private int rows(android.net.Uri uri) {
        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void chosenChannelsPlayInTheGrid() throws Exception {
        start("10.1.2.3");
        chooseChannels(0, 1);
        // Cell 1 holds the second chosen channel, so once it is filled both channels play.
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(1) != null));
        assertSame(mDevice, grid().getDevice(0));
        assertTrue(mDevice.isLogin());
        // The toast may come after the grid fills, so the test waits before asserting on it.
        AppHarness.waitFor(() -> "Connected to Gate".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Connected to Gate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFailureLeavesTheGridEmptyAndUnchecksTheChannels() throws Exception {
        // register type 0 (Domain/IP) with a blank domain: nothing to connect to
        Device gate = AppHarness.device("Gate", "", sPort++, 2);
        gate.setRegType("0");
        start(gate);
        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> "Login to Gate failed".equals(ShadowToast.getTextOfLatestToast())));
        AppHarness.waitFor(() -> !mDevice.getChannel().get(0).isCheck());
        assertFalse(mDevice.getChannel().get(0).isCheck());
        // The failed channel never takes cell 0.
        assertNull(grid().getDevice(0));
    }

    @Test
    public void modeButtonChangesTheLayoutAndKeepsIt() throws Exception {
        start("10.1.2.3");
        click(R.id.win_mode_btn);
        // The mode button shows the layout chooser.
        assertEquals(View.VISIBLE, liveView(R.id.live_select_layout).getVisibility());
        liveView(R.id.view_mode_type9).performClick();
        assertEquals(9, grid().mMode);
        liveView(R.id.view_mode_type13).performClick();
        // Tapping view_mode_type13 stores 20 under "mode" in the default shared preferences.
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("mode", 0));
        // a new grid, as after a restart, takes the kept mode
        assertEquals(20, new BasicGLSurfaceView(mActivity, null).mMode);
    }

    @Test
    public void snapshotSavesAPngAndARow() throws Exception {
        start("10.1.2.3");
        click(R.id.camera_btn);
        // Before any channel plays there is nothing to capture: the test checks for a toast and no
        // image row.
        assertEquals("No video in this window to snapshot", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(UserDataMeta.DeviceImageTable.CONTENT_URI));

        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(0) != null));
        // No idle follows this click, so the PNG and its row exist by the time the click returns.
        liveView(R.id.camera_btn).performClick();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] images = new File(ObnorelApplication.getImagePath()).listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".png"));
        assertEquals(1, rows(UserDataMeta.DeviceImageTable.CONTENT_URI));
    }

    @Test
    public void captureRecordsUntilTappedAgain() throws Exception {
        start("10.1.2.3");
        click(R.id.capture_btn);
        assertEquals("No video in this window to record", ShadowToast.getTextOfLatestToast());

        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(0) != null));
        liveView(R.id.capture_btn).performClick();
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        File dir = new File(ObnorelApplication.getCapturePath());
        // Starting a recording creates two files: the .h264 stream and a .png with the same base
        // name.
        assertEquals(2, dir.listFiles().length);
        File recording = dir.listFiles((d, name) -> name.endsWith(".h264"))[0];
        long started = recording.length();
        assertTrue(new File(recording.getPath().replace(".h264", ".png")).isFile());
        assertEquals(1, rows(UserDataMeta.DeviceRecordTable.CONTENT_URI));

        liveView(R.id.capture_btn).performClick();
        assertTrue(recording.length() > started);
    }

    @Test
    public void ptzPanelAndFlingSendCommandsToTheSelectedWindow() throws Exception {
        playFirstChannel();
        click(R.id.ptz_btn);
        liveView(R.id.view_ptz_zoom_add).performClick();
        assertTrue(AppHarness.waitFor(() -> ptzType() == -1));
        assertEquals(0, ptzIndex());

        // a fling in full screen sends its direction to the selected window
        PtzController.getInstance().sendSignal(0, 5, null);
        assertTrue(AppHarness.waitFor(() -> ptzType() == -1 && ptzIndex() == 5));
        // initView gives the grid an 800 by 600 size, and full screen is needed before the touches
        // count as a fling. The touches move x from 100 to 500 at a constant y of 300.
        grid().initView(800, 600);
        grid().setFullScreen();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 300, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 500, 300, 0);
        grid().onTouchEvent(down);
        grid().onTouchEvent(move);
        grid().onTouchEvent(up);
        assertTrue(AppHarness.waitFor(() -> ptzType() == -1 && ptzIndex() == 0));

        // a move sent while the previous one is still being made is made after it (one log each)
        PtzController ptz = PtzController.getInstance();
        // Log lines for the PtzController tag counted so far. Two more mean both moves were made.
        int moves = ShadowLog.getLogsForTag("PtzController").size();
        ptz.sendSignal(9, 1, null);
        // Busy-waits up to one second for the controller's thread state to reach TIMED_WAITING, so
        // the second signal arrives while the first move is still in progress.
        for (long end = System.currentTimeMillis() + 1000; ptz.getState() != Thread.State.TIMED_WAITING
                && System.currentTimeMillis() < end; ) {
        }
        ptz.sendSignal(10, 2, null);
        assertTrue(AppHarness.waitFor(() -> ShadowLog.getLogsForTag("PtzController").size() == moves + 2));
    }

    private static Object ptzField(String name) {
        try {
            Field field = PtzController.class.getDeclaredField(name);
            // The fields are private, so access must be allowed first.
            field.setAccessible(true);
            return field.get(PtzController.getInstance());
        } catch (ReflectiveOperationException e) {
            // A reflection failure is reported as a test failure.
            throw new AssertionError(e);
        }
    }

    private static int ptzType() {
        return (Integer) ptzField("mType");
    }

    private static int ptzIndex() {
        return (Integer) ptzField("mIndex");
    }

    @Test
    public void stopButtonStopsTheSelectedWindowAndLogsOut() throws Exception {
        playFirstChannel();
        click(R.id.live_stop_btn);
        assertNull(grid().getDevice(0));
        // Stopping the selected window also unchecks its channel. It was the device's only window,
        // so the device logs out.
        assertFalse(mDevice.getChannel().get(0).isCheck());
        assertFalse(mDevice.isLogin());
    }

    @Test
    public void speedButtonRestartsStreamsOnTheChosenStream() throws Exception {
        start("10.1.2.3");
        // A second device with one channel, added next to Gate.
        Device porch = AppHarness.device("Porch", "10.1.2.4", sPort++, 1);
        mActivity.getService().getDeviceManager().addDevice(porch);
        // Gate's channels 0 and 1 plus Porch's channel 0 fill cells 0, 1 and 2.
        chooseChannels(new int[] { 0, 1 }, new int[] { 0 });
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(2) != null));
        // Stream type 1 before the change. Choosing high sets it to 0 on the channels of both
        // devices.
        assertEquals(1, mDevice.getChannel().get(0).getStreamType());
        click(R.id.live_speed_btn);
        liveView(R.id.view_speed_high).performClick();
        assertTrue(AppHarness.waitFor(
                () -> "Stream quality set to high".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, mDevice.getChannel().get(0).getStreamType());
        assertEquals(0, porch.getChannel().get(0).getStreamType());
        // every channel that played before plays after, in the same cells
        assertSame(mDevice, grid().getDevice(0));
        assertSame(mDevice, grid().getDevice(1));
        assertSame(porch, grid().getDevice(2));
    }

    @Test
    public void leavingWhileTheQualityChangesCrashesNothing() throws Exception {
        AtomicBoolean armed = new AtomicBoolean();
        AtomicReference<Thread> worker = new AtomicReference<>();
        CountDownLatch left = new CountDownLatch(1);
        // The first getCount call made after arming blocks on that call's thread until the
        // activity is gone, or for at most five seconds. It then returns the real count.
        Device gate = new Device() {
            @Override
            public int getCount() {
                // holds the quality change's thread until the user has left
                if (armed.get() && worker.compareAndSet(null, Thread.currentThread())) {
                    try {
                        left.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getCount();
            }
        };
        gate.setDeviceName("Gate");
        // Register type "1" with a domain and a port, set by hand because this device subclass is
        // built directly.
        gate.setRegType("1");
        gate.setDomain("10.1.2.3");
        gate.setPort(sPort++);
        gate.setCount(2);
        start(gate);
        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(0) != null));
        click(R.id.live_speed_btn);
        // Arming only after the channel plays lets the earlier getCount calls pass without
        // blocking.
        armed.set(true);
        liveView(R.id.view_speed_high).performClick();
        // Once the worker is caught, MainActivity is destroyed while the worker still runs.
        assertTrue(AppHarness.waitFor(() -> worker.get() != null));
        mController.pause().stop().destroy();
        left.countDown();
        // Releases the worker, waits up to five seconds for it to finish, then drains the main
        // looper.
        worker.get().join(5000);
        AppHarness.idle();
        // No crash report was written while the worker finished after the activity was gone.
        assertEquals(0, new File(ObnorelApplication.getCrashPath()).list().length);
    }

    @Test
    public void talkButtonTogglesVoiceOfTheSelectedWindow() throws Exception {
        start("10.1.2.3");
        click(R.id.talk_btn);
        // With no channel playing, talk is refused with a toast.
        assertEquals("No device in this window to talk to", ShadowToast.getTextOfLatestToast());

        chooseChannels(0);
        assertTrue(AppHarness.waitFor(() -> grid().getDevice(0) != null && mDevice.isLogin()));
        click(R.id.talk_btn);
        assertTrue(mDevice.isTalk());
        // While talk is open, the button shows as selected.
        assertTrue(mActivity.findViewById(R.id.talk_btn).isSelected());
        click(R.id.talk_btn);
        assertFalse(mDevice.isTalk());
        assertEquals("Talk closed", ShadowToast.getTextOfLatestToast());

        // talk started on cell 0 is closed by the next tap whatever cell is selected then
        click(R.id.talk_btn);
        assertTrue(mDevice.isTalk());
        grid().initView(800, 600);
        // Gives the grid a size and taps a point outside cell 0, so another cell is selected when
        // the talk button is tapped.
        selectCell(250, 50);
        try {
            click(R.id.talk_btn);
            assertFalse(mDevice.isTalk());
            assertEquals("Talk closed", ShadowToast.getTextOfLatestToast());
        } finally {
            selectCell(50, 50); // the selection is kept for the next screens
        }
    }

    private void selectCell(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 10 ms apart select the cell under that point.
        grid().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid().onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void fullScreenHidesHeaderAndTabsUntilDoubleTap() throws Exception {
        start("10.1.2.3");
        click(R.id.full_btn);
        assertEquals(View.GONE, mActivity.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.main_tabs).getVisibility());
        assertEquals(View.GONE, liveView(R.id.tool_menu).getVisibility());

        long now = SystemClock.uptimeMillis();
        // Two taps at (10, 10), 100 ms apart, form the double tap that leaves full screen.
        for (int i = 0; i < 2; i++) {
            grid().onTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            grid().onTouchEvent(MotionEvent.obtain(now, now + i * 100 + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_tabs).getVisibility());
        assertEquals(View.VISIBLE, liveView(R.id.tool_menu).getVisibility());
    }

    @Test
    public void pushNotificationOpensTheChannelChoice() {
        AppHarness.startService();
        // The push flag makes MainActivity start DevListActivity by itself.
        Intent intent = new Intent().putExtra(MainActivity.EXTRA_FROM_PUSH, true);
        MainActivity activity = AppHarness.startMain(intent).get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DevListActivity.class.getName(), next.getComponent().getClassName());
        // The flag is cleared once handled.
        assertFalse(activity.isFromPush());
    }
}
