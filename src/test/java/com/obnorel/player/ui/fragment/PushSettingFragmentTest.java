/*
 * Robolectric tests for the push settings tab. start binds the service and adds the devices, and
 * show then opens MainActivity on that tab. Row 0 of the list holds the switch for background
 * push, which is saved in the PUSH_OPEN_IN_BACKGROUND preference. Each later row holds one
 * device's push switch, in the order the devices were added. Toggling a device switch, or opening
 * the tab, runs a task behind a dialog; waitTask waits until that dialog is gone. checked then
 * reads the device switches as a string of 1s and 0s.
 */
package com.obnorel.player.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.obnorel.player.AppHarness;
import com.obnorel.player.R;
import com.obnorel.player.Util.ExampleUtil;
import com.obnorel.player.Util.Util;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.NativeVideo;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the push settings tab and its register (1), unregister (2) and sync (0) modes. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingFragmentTest {
    /**
     * Key of the background push preference. The tests read it with a default of 1, which is also
     * the state the switch shows when nothing was written.
     */
    private static final String KEY = "PUSH_OPEN_IN_BACKGROUND";
    private final Context app = RuntimeEnvironment.getApplication();
    private IServiceConnectAdapter service;
    private MainActivity main;
    private ListView list;

    @Test
    public void pushSettings() throws Exception {
        start(device("Door", "door.test", 7601));
        show();
        // Row 0 is the background push switch. Clicking it stores 0 under KEY.
        assertTrue(rowSwitch(0).isChecked());
        rowSwitch(0).performClick();
        assertEquals(0, Util.getIntToPreference(app, KEY, 1));

        // Row 1 is the first device. One press registers it and the next unregisters it, and
        // reshow re-reads the states each time.
        press(1);
        reshow();
        assertEquals("1", checked());
        press(1);
        reshow();
        assertEquals("0", checked());
    }

    @Test
    public void syncReadsEachDeviceAndLogsOutOnlyThoseItLoggedIn() throws Exception {
        Device registered = device("R", "sync-r.test", 7701);
        Device unregistered = device("U", "sync-u.test", 7702);
        Device online = device("L", "sync-l.test", 7704);
        start(registered, unregistered, device("X", "", 7703), online);
        // Device R is registered on its recorder directly through the native calls, so the sync
        // has to find that registration on its own.
        int handle = NativeVideo.login("admin", "pw", 1, "sync-r.test", 7701);
        NativeVideo.remotePushRegist(handle, "R", ExampleUtil.getAppKey(app), "pw",
                JPushInterface.getRegistrationID(app), 0, 0);
        NativeVideo.logout(handle);
        // L is logged in before the tab opens. The sync must leave it logged in, with the same
        // handle.
        service.getLiveManager().loginDevice(online);
        int onlineHandle = online.getHandle();
        show();

        // Rows follow the order the devices were added: R, U, X, L. Only R is registered. X has an
        // empty domain and shows 0 without the register failure toast.
        assertEquals("1000", checked());
        assertFalse(registered.isLogin() || unregistered.isLogin());
        assertTrue(online.isLogin());
        assertEquals(onlineHandle, online.getHandle());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.failed_to_regist_push)));
    }

    @Test
    public void failedToggleToastsItsFailureAndSwitchesBack() throws Exception {
        // Both devices have empty domains, so every login, and with it every toggle, fails.
        Device wasRegistered = device("Off", "", 7802);
        start(device("New", "", 7801), wasRegistered);
        wasRegistered.setIsPushRegistered(true); // known from an earlier sync; now unreachable
        show();

        // The failed register shows its toast and switches row 1 back off; the failed unregister
        // switches row 2 back on. In both cases the states stay "01".
        press(1);
        assertEquals(app.getString(R.string.failed_to_regist_push), ShadowToast.getTextOfLatestToast());
        assertEquals("01", checked());
        press(2);
        assertEquals(app.getString(R.string.failed_to_unregist_push), ShadowToast.getTextOfLatestToast());
        assertEquals("01", checked());
    }

    @Test
    public void scrollingKeepsBackgroundPush() throws Exception {
        Device[] devices = new Device[10];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = device("P" + i, "", 7900 + i);
        }
        start(devices);
        show();
        // Scrolling four rows down and back again recycles the row views. Neither the preference
        // nor row 0's switch may change because of that.
        int height = list.getChildAt(0).getHeight() * 4;
        list.scrollListBy(height);
        waitTask();
        list.scrollListBy(-height);
        waitTask();
        assertEquals(1, Util.getIntToPreference(app, KEY, 1));
        assertTrue(rowSwitch(0).isChecked());
    }

    private void start(Device... devices) throws Exception {
        service = IServiceConnectAdapter.Stub.asInterface(AppHarness.startService().onBind(null));
        for (Device device : devices) {
            service.getDeviceManager().addDevice(device);
        }
    }

    private void show() {
        main = AppHarness.startMain(null).get();
        main.findViewById(R.id.tab_push).performClick();
        waitTask();
        list = main.findViewById(R.id.device_listView);
    }

    /** Another tab, then back to push settings. */
    private void reshow() {
        main.findViewById(R.id.tab_live).performClick();
        AppHarness.idle();
        main.findViewById(R.id.tab_push).performClick();
        waitTask();
    }

    private void press(int row) {
        rowSwitch(row).setPressed(true);
        rowSwitch(row).performClick();
        waitTask();
    }

    private static void waitTask() {
        // Waits until the latest dialog, the one the push task shows, is no longer on screen.
        assertTrue(AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    private Switch rowSwitch(int row) {
        return list.getChildAt(row).findViewById(R.id.devicePushSwitch);
    }

    /** The device rows' switches, 1 on, 0 off. */
    private String checked() {
        String states = "";
        // The loop starts at 1 to skip row 0, the background switch. It covers only the rows laid
        // out on screen.
        for (int row = 1; row < list.getChildCount(); row++) {
            states += rowSwitch(row).isChecked() ? "1" : "0";
        }
        return states;
    }

    private static Device device(String name, String domain, int port) {
        return AppHarness.device(name, domain, port, 1);
    }
}
