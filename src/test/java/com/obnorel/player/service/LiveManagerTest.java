/*
 * Robolectric tests that drive the live manager through the binder of a freshly started video
 * service. Each test registers devices with the device manager taken from that same binder, plays
 * their channels into windows, and then checks return codes, channel check flags and login state
 * as windows stop. A device must be added with its channels checked before play can log into it.
 */
package com.obnorel.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obnorel.player.AppHarness;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LiveManager's bookkeeping of windows, channels and logins.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {

    /**
     * Static, so it keeps counting across tests and every device made in this JVM gets its own
     * port, starting at 9000.
     */
    private static int sPort = 9000;

    private LiveManager mLive;
    private IDeviceManager mDevices;

    @Before
    public void setUp() throws Exception {
        VideoService service = AppHarness.startService();
        IServiceConnectAdapter adapter = IServiceConnectAdapter.Stub.asInterface(service.onBind(new Intent()));
        mLive = (LiveManager) adapter.getLiveManager();
        mDevices = adapter.getDeviceManager();
    }

    private Device add(String domain) throws Exception {
        // The name and the domain are the same string, and the device has two channels.
        Device device = AppHarness.device(domain, domain, sPort++, 2);
        mDevices.addDevice(device);
        // Each channel is checked up front so that play can use it.
        for (Channel channel : device.getChannel()) {
            channel.setCheck(true);
        }
        return device;
    }

    @Test
    public void deviceIsLoggedOutWhenItsLastWindowStops() throws Exception {
        Device device = add("10.0.0.5");
        assertEquals(LiveManager.SUCCESS, mLive.play(0, 0, 0));
        assertEquals(LiveManager.SUCCESS, mLive.play(0, 1, 1));
        assertTrue(device.isLogin());

        // Stopping the first window unchecks its channel. The device stays logged in because the
        // second play still holds it, and only the next stop logs it out.
        mLive.stop(0);
        assertFalse(device.getChannel().get(0).isCheck());
        assertTrue(device.isLogin());
        mLive.stop(1);
        assertFalse(device.isLogin());
        // a stopped window is empty: stopping it again changes nothing
        assertEquals(0, mLive.stop(1));
    }

    @Test
    public void stopAllKeepsChoicesAndOnDestroyLogsOut() throws Exception {
        Device device = add("10.0.0.6");
        mLive.play(0, 0, 0);
        mLive.stopAll();
        assertTrue(device.getChannel().get(0).isCheck());
        assertTrue(device.isLogin());

        mLive.play(0, 0, 0);
        device.getChannel().get(1).setCheck(false);
        mLive.onDestroy();
        assertFalse(device.isLogin());
    }

    @Test
    public void failedLoginLeavesTheWindowEmpty() throws Exception {
        Device device = add("");
        assertEquals(LiveManager.LOGIN_FAILED, mLive.play(0, 0, 3));
        assertFalse(device.isLogin());
        // A device that never logged in gives -1 from the playback search and -100 from
        // setResolution.
        assertEquals(-1, mLive.searchPlaybackList(device.getId(), 0, 2026, 1, 1, 0, 0, 2026, 1, 1, 5, 0));
        assertEquals(-100, mLive.setResolution(0, 1));

        Device good = add("10.0.0.7");
        assertEquals(LiveManager.SUCCESS, mLive.play(1, 0, 3));
        assertEquals(0, mLive.setResolution(1, 2));
        // The search fills channel 1's remote time list. Each entry is a start and an end time
        // joined by a comma, as the last assertion shows.
        mLive.searchPlaybackList(good.getId(), 1, 2026, 1, 1, 0, 0, 2026, 1, 1, 4, 10);
        assertEquals(5, good.getChannel().get(1).getRemoteTimeList().size());
        assertEquals("2026-01-01 04:00:00,2026-01-01 04:30:00", good.getChannel().get(1).getRemoteTimeList().get(4));
    }
}
