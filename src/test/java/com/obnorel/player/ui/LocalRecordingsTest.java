/*
 * Robolectric tests for the local recordings tab of MainActivity and for LocalPlayerActivity, run
 * against a service that is actually started. setUp binds that service, takes its device manager
 * and registers one device. Each test then writes capture files through record, which also hands
 * them to the manager, and only after that calls openTab, so the list is built with those
 * recordings. The row helpers build views through the list adapter. play clicks a row, takes the
 * intent MainActivity tried to start and builds the player from it by hand. tearDown stops native
 * local playback after every test.
 */
package com.obnorel.player.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.obnorel.player.*;
import com.obnorel.player.service.*;
import com.obnorel.player.service.aidl.*;
import com.obnorel.player.service.providers.UserDataMeta.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 19 and 20: the local recordings tab, LocalPlayerActivity and deleting recordings. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordingsTest {

    /**
     * Device manager of the bound service; record registers every capture file through it.
     */
    private IDeviceManager mManager;
    /**
     * The single device that owns every recording a test creates; setUp names it and adds it to
     * the manager.
     */
    private final Device mDevice = new Device();
    /**
     * Set only by openTab, so row, name, check and click need openTab to run first.
     */
    private MainActivity mMain;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // Stub.asInterface wraps the IBinder that onBind returns. The test then calls the service
        // through its AIDL interface, as a client would.
        mManager = IServiceConnectAdapter.Stub.asInterface(AppHarness.startService().onBind(new Intent()))
                .getDeviceManager();
        mDevice.setDeviceName("Gate");
        mManager.addDevice(mDevice);
    }

    @After
    public void tearDown() {
        // Stops native local playback after each test, so playback a test leaves running does not
        // carry into the next one.
        NativeVideo.localPlayerStop();
    }

    /** Adds a recording that the player plays for size / 1024 seconds. */
    private String record(String name, int size) throws Exception {
        // The file is filled with size zero bytes, and its length alone sets the play time. For
        // example, 10 * 1024 bytes plays for 10 seconds, which is why job19 expects a seek bar
        // maximum of 10. The thumbnail path is passed to the manager, but no file is written
        // there.
        File file = new File(ObnorelApplication.getCapturePath(), name);
        Files.write(file.toPath(), new byte[size]);
        mManager.addCaptureFile(mDevice, file.getPath(), file.getPath() + ".png");
        return file.getPath();
    }

    private void openTab() {
        // startMain(null) returns a controller, and get() takes the running MainActivity from it.
        mMain = AppHarness.startMain(null).get();
        // click idles the harness after the tap, so the tab's list exists before it is looked up.
        click(R.id.tab_local);
        mList = mMain.findViewById(R.id.local_list_view);
    }

    private void click(int id) {
        mMain.findViewById(id).performClick();
        AppHarness.idle();
    }

    private View row(int pos) {
        // Passing null as the recycled view makes the adapter build a fresh row on every call. The
        // helpers can therefore read any position, even one that is not laid out, but the view
        // they get back is never a child of the list.
        return mList.getAdapter().getView(pos, null, mList);
    }

    private String name(int pos) {
        return ((TextView) row(pos).findViewById(R.id.imageText)).getText().toString();
    }

    private void check(int pos) {
        CheckBox box = row(pos).findViewById(R.id.check);
        // The box is put in the pressed state, as a real touch leaves it, before the click is
        // delivered.
        box.setPressed(true);
        box.performClick();
    }

    private static int rows(Uri uri) {
        // A null projection returns all columns; only the count matters. Try-with-resources closes
        // the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private LocalPlayerActivity play(int pos) {
        // Robolectric records the activity start instead of performing it. getNextStartedActivity
        // takes that intent, and setup() then runs the player's create, start and resume with it.
        shadowOf(mList).performItemClick(pos);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup().get();
        AppHarness.idle();
        // Advances the main looper's clock by 200 ms, so delayed posts from the player, such as
        // its first progress update, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return player;
    }

    @Test
    public void job19_listPlaySeekPauseStopRestartAndDropMissingFile() throws Exception {
        // The file is registered and then deleted from disk, which leaves a list entry whose file
        // is missing.
        new File(record("gone.h264", 2048)).delete();
        record("clip.h264", 10 * 1024);
        openTab();
        assertEquals(2, mList.getAdapter().getCount());
        // The deleted file is shown at position 0 and the playable clip at position 1.
        assertEquals("clip.h264", name(1));

        // Tapping the missing file plays nothing. It shows a toast and removes the entry from both
        // the list and DeviceRecordTable, leaving 1 row.
        shadowOf(mList).performItemClick(0);
        AppHarness.idle();
        assertEquals("The file no longer exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals(1, rows(DeviceRecordTable.CONTENT_URI));

        // After the removal the clip has moved up to position 0.
        LocalPlayerActivity player = play(0);
        assertEquals("clip.h264", ((TextView) player.findViewById(R.id.title)).getText().toString());
        SeekBar seek = (SeekBar) player.findViewById(R.id.local_seekbar);
        assertEquals(10, seek.getMax());
        assertTrue(AppHarness.waitFor(() -> seek.getProgress() >= 1));

        View pause = player.findViewById(R.id.pause_resume_btn);
        pause.performClick();
        assertTrue(pause.isSelected());
        int paused = seek.getProgress();
        // Pause is checked over 1.5 s of real time, with the looper idled afterwards, so any
        // progress update that was due has had its chance to run.
        Thread.sleep(1500);
        AppHarness.idle();
        assertEquals(paused, seek.getProgress());
        pause.performClick();
        assertFalse(pause.isSelected());
        assertTrue(AppHarness.waitFor(() -> seek.getProgress() > paused));

        // setProgress does not seek by itself; the seek happens only when the stop-tracking
        // callback fires. Playback then continues from second 5, so progress reaching 6 shows that
        // the seek took effect.
        seek.setProgress(5);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(AppHarness.waitFor(() -> seek.getProgress() == 6));
        player.findViewById(R.id.stop_btn).performClick();
        // Stop is pressed twice, and playback then shows progress 1 again, which means it is
        // running from the start once more.
        player.findViewById(R.id.stop_btn).performClick();
        assertTrue(AppHarness.waitFor(() -> seek.getProgress() == 1));
    }

    @Test
    public void job19_snapshotOfPlaybackSavesPngAndImageRow() throws Exception {
        record("clip.h264", 10 * 1024);
        openTab();
        // The camera button of a playing local clip saves exactly one non-empty PNG in the image
        // folder and adds one DeviceImageTable row.
        play(0).findViewById(R.id.camera_btn).performClick();
        AppHarness.idle();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] images = new File(ObnorelApplication.getImagePath()).listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".png") && images[0].length() > 0);
        assertEquals(1, rows(DeviceImageTable.CONTENT_URI));
    }

    @Test
    public void job20_longPressDeletesAndEditModeDeletesChecked() throws Exception {
        // The four files are 10 bytes each, enough to make list entries; none of these tests plays
        // them.
        String a = record("a.h264", 10);
        String b = record("b.h264", 10);
        String c = record("c.h264", 10);
        record("d.h264", 10);
        openTab();
        // The long-click listener is called directly for row 0, which is "a"; the positive button
        // of the dialog it opens confirms the delete.
        mList.getOnItemLongClickListener().onItemLongClick(mList, row(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals(3, mList.getAdapter().getCount());
        assertEquals("b.h264", name(0));
        assertFalse(new File(a).exists());

        Button right = mMain.findViewById(R.id.right_btn);
        // The right button toggles edit mode. In edit mode it reads "Delete" and shows a check box
        // on each row.
        click(R.id.right_btn);
        assertEquals("Delete", right.getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.check).getVisibility());
        // Rows 0 and 1 are now "b" and "c". The second press of the right button deletes both and
        // leaves edit mode, so only "d" remains, both on disk and in DeviceRecordTable.
        check(0);
        check(1);
        click(R.id.right_btn);
        assertEquals("Edit", right.getText().toString());
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("d.h264", name(0));
        assertFalse(new File(b).exists() || new File(c).exists());
        assertEquals(1, rows(DeviceRecordTable.CONTENT_URI));
    }

    @Test
    public void job20_backButtonLeavesEditModeWithoutDeletingAndClearsChecks() throws Exception {
        record("a.h264", 10);
        record("b.h264", 10);
        openTab();
        click(R.id.right_btn);
        check(0);
        // Back leaves edit mode without deleting. Re-entering edit mode shows row 0 unchecked, and
        // pressing Delete with nothing checked keeps both recordings.
        click(R.id.back_btn);
        assertEquals("Edit", ((Button) mMain.findViewById(R.id.right_btn)).getText().toString());

        click(R.id.right_btn);
        assertFalse(((CheckBox) row(0).findViewById(R.id.check)).isChecked());
        click(R.id.right_btn);
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals(2, rows(DeviceRecordTable.CONTENT_URI));
    }

    @Test
    public void job20_tapOnARowInEditModeChecksItInsteadOfPlaying() throws Exception {
        record("a.h264", 10);
        record("b.h264", 10);
        openTab();
        click(R.id.right_btn);
        // In edit mode a row tap starts no activity. It checks the row instead, so the following
        // Delete removes "a".
        shadowOf(mList).performItemClick(0);
        AppHarness.idle();
        assertNull(shadowOf(mMain).getNextStartedActivity());
        click(R.id.right_btn);
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("b.h264", name(0));
    }

    @Test
    public void job19_leavingThePlayerAtOnceLeavesNoPlayback() throws Exception {
        record("clip.h264", 10 * 1024);
        openTab();
        shadowOf(mList).performItemClick(0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // The player is created and then paused, stopped and destroyed straight away. Even after
        // the looper runs the 200 ms of delayed work, the local player time stays 0.
        Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, NativeVideo.getLocalPlayerTime());
    }
}
