/*
 * Tests the service's device manager through its binder interface and checks the rows it leaves in
 * the content provider. Each manager() call creates a new service, so data read from a second call
 * must come from storage rather than memory. column queries the provider directly and joins one
 * SQL expression per row in _id order. That lets one string check stored columns, insert order and
 * deletions together.
 */
package com.obnorel.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.obnorel.player.AppHarness;
import com.obnorel.player.ObnorelApplication;
import com.obnorel.player.service.aidl.IDeviceManager;
import com.obnorel.player.service.aidl.IServiceConnectAdapter;
import com.obnorel.player.service.providers.UserDataMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void addedDeviceComesBackWithItsChannelsFromANewService() throws Exception {
        // A count of 3 must store three channel rows, named Camera 1 to Camera 3.
        manager().addDevice(device("Yard", 3));
        assertEquals("Camera 1;Camera 2;Camera 3;", column(UserDataMeta.ChannelTable.CONTENT_URI, "alias"));

        Device stored = manager().getDeviceList().get(0);
        String channels = stored.getDeviceName();
        for (Channel channel : stored.getChannel()) {
            // Builds name, then alias:chn per channel, so channel numbers start at 0.
            channels += ";" + channel.getAlias() + ":" + channel.getChn();
        }
        assertEquals("Yard;Camera 1:0;Camera 2:1;Camera 3:2", channels);
    }

    @Test
    public void deleteDeviceLeavesTheRecordUntilDeletedLocally() throws Exception {
        IDeviceManager manager = manager();
        Device first = device("First", 1);
        manager.addDevice(first);
        manager.addDevice(device("Second", 1));
        // Deleting by list position drops the device from the list but must keep its stored row.
        manager.deleteDevice(0);
        assertEquals(1, manager.getDeviceList().size());
        assertEquals("Second", manager.getDeviceList().get(0).getDeviceName());
        assertEquals("First;Second;", column(UserDataMeta.DeviceTable.CONTENT_URI, "device_name"));
        // Uses the id that addDevice set on first; this call removes the stored row.
        manager.deleteDeviceLoacal(first.getId());
        assertEquals("Second;", column(UserDataMeta.DeviceTable.CONTENT_URI, "device_name"));
    }

    @Test
    public void imageAndCaptureFilesAreStoredAndRemovedWithTheirFiles() throws Exception {
        IDeviceManager manager = manager();
        Device device = device("Cam", 1);
        manager.addDevice(device);
        File image = file(ObnorelApplication.getImagePath(), "a.png");
        File video = file(ObnorelApplication.getCapturePath(), "a.h264");
        File preview = file(ObnorelApplication.getCapturePath(), "a.png");
        long before = System.currentTimeMillis();
        manager.addImageFile(device, image.getPath());
        manager.addCaptureFile(device, video.getPath(), preview.getPath());
        Parcel parcel = Parcel.obtain();
        manager().getImageList().get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The image's parcel holds two ints and a string before the long that is read next.
        parcel.readInt();
        parcel.readInt();
        parcel.readString();
        assertTrue(parcel.readLong() >= before); // the snapshot time read back from a new service
        // Each expected row starts with the device id and name, joined by the same bar as the SQL
        // expressions below.
        String owner = device.getId() + "|Cam|";
        assertEquals(owner + image + ";", column(UserDataMeta.DeviceImageTable.CONTENT_URI,
                "device_id||'|'||device_name||'|'||image_abs_path"));
        assertEquals(owner + video + "|" + preview + ";", column(UserDataMeta.DeviceRecordTable.CONTENT_URI,
                "device_id||'|'||device_name||'|'||record_abs_path||'|'||record_preview_img"));

        // Deleting by id must remove the row and the files on disk, image and preview alike.
        manager.deleteImageFile(manager.getImageList().get(0).getId());
        manager.deleteCaptureFile(manager.getCaptureList().get(0).getId());
        assertTrue(manager.getImageList().isEmpty() && manager.getCaptureList().isEmpty());
        // Both tables must be empty, so the two empty results join to an empty string.
        assertEquals("", column(UserDataMeta.DeviceImageTable.CONTENT_URI, "_id")
                + column(UserDataMeta.DeviceRecordTable.CONTENT_URI, "_id"));
        assertFalse(image.exists() || video.exists() || preview.exists());
    }

    /** The device manager of a newly created service. */
    private static IDeviceManager manager() throws Exception {
        // The intent passed to onBind is null here, and a working binder must still come back.
        return IServiceConnectAdapter.Stub.asInterface(AppHarness.startService().onBind(null)).getDeviceManager();
    }

    private static Device device(String name, int count) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setRegType("1");
        device.setDomain("manager.test");
        device.setPort(7001);
        device.setCount(count);
        return device;
    }

    private static File file(String dir, String name) throws Exception {
        File file = new File(dir, name);
        // createNewFile returns true only if the file did not exist yet, so every test starts from
        // a new file.
        assertTrue(file.createNewFile());
        return file;
    }

    /** One expression over a table's rows, each followed by ";". */
    private static String column(Uri uri, String expression) {
        StringBuilder values = new StringBuilder();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] { expression }, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                values.append(cursor.getString(0)).append(';');
            }
        }
        return values.toString();
    }
}
