/*
 * Robolectric tests for the devices tab of MainActivity: adding, editing and deleting devices, and
 * the talk button of each row. open binds the service and adds the devices before it starts
 * MainActivity and selects the tab. form and save drive DeviceInfoActivity: form pauses and stops
 * MainActivity while the form is open, and save brings it back. Results are read from the list's
 * laid-out children and from the device and channel tables through the content resolver. The
 * native login and push calls check, on the recorder side, that deleting a device also removes its
 * push registration.
 */
package com.obnorel.player.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.player.AppHarness;
import com.obnorel.player.R;
import com.obnorel.player.Util.ExampleUtil;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.service.providers.UserDataMeta.ChannelTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceTable;
import com.obnorel.player.ui.DeviceInfoActivity;
import com.obnorel.player.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-6: the devices tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    /**
     * The controller is kept, and not only the activity, because form and save pause, stop,
     * restart and resume MainActivity.
     */
    private ActivityController<MainActivity> main;
    private ListView list;

    @Test
    public void addDevice() throws Exception {
        open();
        main.get().findViewById(R.id.right_btn).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The default value 0 differs from the expected -1, so the assertion passes only if the
        // intent really carries -1 for a new device.
        assertEquals(-1, intent.getIntExtra("device_pos", 0));
        DeviceInfoActivity info = form(intent);
        ((Spinner) info.findViewById(R.id.device_reg_type)).setSelection(1);
        int[] fields = { R.id.device_name, R.id.device_domain, R.id.device_port, R.id.device_username,
                R.id.device_password, R.id.device_count };
        // The port "80x" is not a number. The form rejects it with a toast and stays open; it is
        // then corrected to 8000.
        String[] values = { "Gate", "gate.test", "80x", "admin", "pw", "2" };
        for (int i = 0; i < fields.length; i++) {
            ((EditText) info.findViewById(fields[i])).setText(values[i]);
        }
        info.findViewById(R.id.right_btn).performClick();
        assertEquals("Port must be a number", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        ((EditText) info.findViewById(R.id.device_port)).setText("8000");
        save(info);

        assertEquals("Gate gate.test", row(0));
        // The projection concatenates the columns with SQLite's || operator, so one string checks
        // a whole row.
        assertEquals("Gate|1|gate.test|8000|admin|pw|2;", column(DeviceTable.CONTENT_URI,
                "device_name||'|'||register_type||'|'||domain||'|'||port||'|'||username||'|'||password||'|'||count"));
        // Saving a count of 2 creates two channel rows, named "Camera 1" and "Camera 2".
        assertEquals("Camera 1;Camera 2;", column(ChannelTable.CONTENT_URI, ChannelTable.CHANNEL_ALIAS));
    }

    @Test
    public void editDevice() throws Exception {
        open(device("Porch", "porch.test", 7201));
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The default -1 differs from the expected 0, so the intent must carry position 0 for the
        // tapped row.
        assertEquals(0, intent.getIntExtra("device_pos", -1));
        DeviceInfoActivity info = form(intent);
        EditText name = info.findViewById(R.id.device_name);
        assertEquals("Porch", name.getText().toString());
        name.setText("Back door");
        ((EditText) info.findViewById(R.id.device_domain)).setText("back.test");
        save(info);

        assertEquals("Back door back.test", row(0));
        // Count 1 comes from device(), which builds one-channel devices.
        assertEquals("Back door|back.test|1;", column(DeviceTable.CONTENT_URI, "device_name||'|'||domain||'|'||count"));
    }

    @Test
    public void deleteDevice() throws Exception {
        open(device("Old", "old.test", 7301));
        MainActivity app = main.get();
        String pushId = JPushInterface.getRegistrationID(app);
        String key = ExampleUtil.getAppKey(app);
        // The recorder is logged in directly, push is registered for this app's key and
        // registration id, and then it is logged out again. Deleting the device must remove that
        // registration.
        int handle = NativeVideo.login("admin", "pw", 1, "old.test", 7301);
        assertTrue(NativeVideo.remotePushRegist(handle, "Old", key, "pw", pushId, 0, 0)); // recorder pushes to us
        NativeVideo.logout(handle);

        // The list's long-click listener is called directly; the confirm dialog it opens is
        // accepted below.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHarness.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String deleted = app.getString(R.string.succeed_to_delete_device);
        // The delete finishes asynchronously, so the test waits for its success toast.
        assertTrue(AppHarness.waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(0, list.getChildCount());
        // No rows are left in the table, so column returns an empty string.
        assertEquals("", column(DeviceTable.CONTENT_URI, "_id"));
        handle = NativeVideo.login("admin", "pw", 1, "old.test", 7301);
        // A new login shows that the recorder no longer holds the registration made above.
        assertFalse(NativeVideo.remotePushIsRegisted(handle, key, "pw", pushId, 0, 0));
        NativeVideo.logout(handle);
    }

    @Test
    public void talkPerDevice() throws Exception {
        Device hall = device("Hall", "hall.test", 7401);
        // Port 0 makes this device's login fail, as the note says.
        Device shed = device("Shed", "shed.test", 0); // its login fails
        open(hall, shed);
        TextView audio = list.getChildAt(0).findViewById(R.id.deviceAudio);
        // The first tap logs Hall in and turns the label red; the second tap turns it blue again.
        audio.performClick();
        assertTrue(hall.isLogin());
        assertEquals(color(R.color.red), audio.getCurrentTextColor());
        audio.performClick();
        assertEquals(color(R.color.blue), audio.getCurrentTextColor());

        TextView failed = list.getChildAt(1).findViewById(R.id.deviceAudio);
        // When the login fails, a toast names the device, talk stays off and the label stays blue.
        failed.performClick();
        AppHarness.idle();
        assertEquals("Login to Shed failed", ShadowToast.getTextOfLatestToast());
        assertFalse(shed.isTalk());
        assertEquals(color(R.color.blue), failed.getCurrentTextColor());
    }

    @Test
    public void scrolledRowsTalkForTheirOwnDevice() throws Exception {
        Device[] devices = new Device[12];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = device("D" + i, "scroll.test", 7410 + i);
        }
        open(devices);
        // Talk is started on the device in the first row before the list is scrolled by four row
        // heights.
        list.getChildAt(0).findViewById(R.id.deviceAudio).performClick();
        list.scrollListBy(list.getChildAt(0).getHeight() * 4);
        AppHarness.idle();
        // Every row in view after the scroll must be blue. A recycled row must not keep the red
        // colour of D0's talk.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView audio = list.getChildAt(i).findViewById(R.id.deviceAudio);
            assertEquals("colour of " + row(i), color(R.color.blue), audio.getCurrentTextColor());
        }
        int last = list.getChildCount() - 1;
        // getLastVisiblePosition maps the last child back to its device, and the row text confirms
        // that mapping.
        Device shown = devices[list.getLastVisiblePosition()];
        assertEquals(shown.getDeviceName() + " scroll.test", row(last));
        View audio = list.getChildAt(last).findViewById(R.id.deviceAudio);
        audio.performClick();
        // The tap starts talk for the device of the scrolled row, and D0 keeps talking.
        assertTrue(shown.isTalk() && devices[0].isTalk());
    }

    private void open(Device... devices) throws Exception {
        // The devices are added before MainActivity starts, so the tab lists them as soon as it
        // opens.
        IServiceConnectAdapter service = IServiceConnectAdapter.Stub.asInterface(AppHarness.startService().onBind(null));
        for (Device device : devices) {
            service.getDeviceManager().addDevice(device);
        }
        main = AppHarness.startMain(null);
        main.get().findViewById(R.id.tab_device).performClick();
        AppHarness.idle();
        list = main.get().findViewById(R.id.device_listView);
    }

    private static Device device(String name, String domain, int port) {
        return AppHarness.device(name, domain, port, 1);
    }

    private DeviceInfoActivity form(Intent intent) {
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped while the form is open, as a real launch would leave
        // it. save resumes it.
        main.pause().stop();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        AppHarness.idle();
        return info;
    }

    private void save(DeviceInfoActivity info) {
        info.findViewById(R.id.right_btn).performClick();
        AppHarness.idle();
        // A form that passes validation finishes itself. Restarting and resuming MainActivity then
        // makes the tab show the saved data.
        assertTrue(info.isFinishing());
        main.restart().resume();
        AppHarness.idle();
    }

    private String row(int child) {
        // getChildAt reads only the rows laid out on screen, so child indexes count from the first
        // visible row.
        View row = list.getChildAt(child);
        return ((TextView) row.findViewById(R.id.deviceNameText)).getText() + " "
                + ((TextView) row.findViewById(R.id.deviceInfoText)).getText();
    }

    private int color(int id) {
        return main.get().getResources().getColor(id);
    }

    /** One expression over a table's rows, each followed by ";". */
    private String column(Uri uri, String expression) {
        StringBuilder values = new StringBuilder();
        // The expression is the only projection column and rows come in _id order. With no rows
        // the result is an empty string.
        try (Cursor cursor = main.get().getContentResolver().query(uri, new String[] { expression }, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                values.append(cursor.getString(0)).append(';');
            }
        }
        return values.toString();
    }
}
