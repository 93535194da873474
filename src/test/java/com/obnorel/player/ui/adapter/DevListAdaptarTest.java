/*
 * Robolectric tests that build DevListAdaptar directly over two hand-made device lists and use its
 * row views without any activity. Group and child check boxes change the isCheck flags of the
 * shared Channel objects, and checked counts those flags to test the limit of 16. A tap on a
 * channel name switches that channel's stream type and the colour of the name.
 */
package com.obnorel.player.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnorel.player.R;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel choice: at most 16 channels, and a tap on a name switches main and sub stream.
 */
@RunWith(RobolectricTestRunner.class)
public class DevListAdaptarTest {

    private static Device device(String name) {
        Device device = new Device();
        device.setDeviceName(name);
        // The count is set to 10 along with ten added channels, all starting on stream type 1,
        // which the name tap test switches to 0 and back.
        device.setCount(10);
        for (int i = 0; i < 10; i++) {
            Channel channel = new Channel();
            channel.setAlias("Camera " + (i + 1));
            channel.setStreamType(1);
            device.addChannel(channel);
        }
        return device;
    }

    /**
     * Counts the channels checked across all devices. These flags are the state the adapter
     * writes, whatever its row views show.
     */
    private static int checked(List<Device> devices) {
        int count = 0;
        for (Device device : devices) {
            for (Channel channel : device.getChannel()) {
                count += channel.isCheck() ? 1 : 0;
            }
        }
        return count;
    }

    private static void press(View box) {
        box.setPressed(true);
        box.performClick();
    }

    @Test
    public void atMostSixteenChannelsAreChecked() {
        List<Device> devices = new ArrayList<Device>();
        devices.add(device("A"));
        devices.add(device("B"));
        DevListAdaptar adaptar = new DevListAdaptar(RuntimeEnvironment.getApplication(), devices);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Checking group A selects all 10 of its channels. Checking group B then adds only 6,
        // stops at 16 and shows the limit toast.
        press(adaptar.getGroupView(0, true, null, parent).findViewById(R.id.checkBox));
        assertEquals(10, checked(devices));
        press(adaptar.getGroupView(1, true, null, parent).findViewById(R.id.checkBox));
        assertEquals(16, checked(devices));
        assertEquals("At most 16 channels can be chosen", ShadowToast.getTextOfLatestToast());

        // Channel 9 of device B is one of the channels left out. Pressing it while 16 are checked
        // leaves it unchecked.
        CheckBox last = (CheckBox) adaptar.getChildView(1, 9, true, null, parent).findViewById(R.id.checkBox);
        press(last);
        assertFalse(last.isChecked());
        assertEquals(16, checked(devices));

        // Unchecking device A's first channel brings the count to 15, and now the same press on
        // B's last channel is accepted.
        press(adaptar.getChildView(0, 0, false, null, parent).findViewById(R.id.checkBox));
        assertEquals(15, checked(devices));
        press(last);
        assertTrue(devices.get(1).getChannel().get(9).isCheck());
    }

    @Test
    public void tappingANameSwitchesTheStream() {
        List<Device> devices = new ArrayList<Device>();
        devices.add(device("A"));
        DevListAdaptar adaptar = new DevListAdaptar(RuntimeEnvironment.getApplication(), devices);
        TextView name = (TextView) adaptar.getChildView(0, 2, false, null,
                new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.groupName);
        // The first tap sets the stream type to 0 and the colour to 0xffffff33. The second tap
        // restores type 1 and 0xffd1d1d1.
        name.performClick();
        assertEquals(0, devices.get(0).getChannel().get(2).getStreamType());
        assertEquals(0xffffff33, name.getCurrentTextColor());
        name.performClick();
        assertEquals(1, devices.get(0).getChannel().get(2).getStreamType());
        assertEquals(0xffd1d1d1, name.getCurrentTextColor());
    }
}
