/*
 * Reads and writes saved devices, their channels, snapshot images and recordings through the
 * content resolver, using the URIs and column names in UserDataMeta. Each read runs a query,
 * copies every cursor row into a new model object and closes the cursor before returning the list.
 * Each insert puts the values, then queries the URI that insert returned to learn the generated
 * row id. getDeviceList is the one nested read: it issues a channel query for each device row.
 */
package com.obnorel.player.service.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.obnorel.player.service.Capture;
import com.obnorel.player.service.Channel;
import com.obnorel.player.service.Device;
import com.obnorel.player.service.Image;
import com.obnorel.player.service.providers.UserDataMeta.ChannelTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceImageTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceRecordTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceHelpser {

    private static final String TAG = "SessionHelper";
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    private Context mContext;

    public DeviceHelpser(Context context) {
        mContext = context;
    }

    /**
     * Devices come back in ascending _id order, each already filled with its channels. That costs
     * one device query plus one channel query per device, so 3 devices take 4 queries.
     */
    public List<Device> getDeviceList() {

        List<Device> deviceList = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(DeviceTable.CONTENT_URI, null, null, null,
                BaseColumns._ID + " ASC");
        while (cursor.moveToNext()) {
            Device device = new Device();
            device.setId(cursor.getInt(cursor.getColumnIndex(DeviceTable._ID)));
            device.setDeviceName(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_NAME)));
            device.setRegType(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_REG_TYPE)));
            device.setDomain(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_DOMAIN)));
            device.setPort(cursor.getInt(cursor.getColumnIndex(DeviceTable.DEVICE_PORT)));
            device.setUsername(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_USERNAME)));
            device.setPwd(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_PASSWORD)));
            device.setCount(cursor.getInt(cursor.getColumnIndex(DeviceTable.DEVICE_COUNT)));

            // The device id goes in as a bound selection argument, so the provider receives
            // "device_id=?" with, for example, "7".
            Cursor channelCursor = mContext.getContentResolver().query(ChannelTable.CONTENT_URI, null,
                    ChannelTable.DEVICE_ID + "=?", new String[]{device.getId() + ""}, ChannelTable._ID + " ASC");
            while (channelCursor.moveToNext()) {
                Channel channel = new Channel();
                channel.setDeviceId(device.getId());
                channel.setId(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable._ID)));
                channel.setAlias(channelCursor.getString(channelCursor.getColumnIndex(ChannelTable.CHANNEL_ALIAS)));
                channel.setStreamType(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable.CHANNEL_STREAM)));
                channel.setFps(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable.CHANNEL_FPS)));

                // These two values are not read from channel_table. Every channel loaded here
                // starts unchecked with preview id -1.
                channel.setCheck(false);
                channel.setPreviewID(-1L);
                channel.setChn(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable.CHN)));
                device.addChannel(channel);
            }
            // Each per-device channel cursor is closed before the next device row is read, so at
            // most two cursors are open at once.
            channelCursor.close();
            deviceList.add(device);
        }
        cursor.close();

        return deviceList;
    }


    /**
     * Returns the new row's id, taken from column 0 of the row found at the URI that insert
     * returned. The value stays -1 if that query finds no row. In SqlHelper's schema, _id is the
     * first column of device_table.
     */
    public int addDevice(Device device) {

        int id = -1;
        ContentValues values = new ContentValues();
        values.put(DeviceTable.DEVICE_NAME, device.getDeviceName());
        values.put(DeviceTable.DEVICE_REG_TYPE, device.getRegType());
        values.put(DeviceTable.DEVICE_DOMAIN, device.getDomain());
        values.put(DeviceTable.DEVICE_PORT, device.getPort());
        values.put(DeviceTable.DEVICE_USERNAME, device.getUsername());
        values.put(DeviceTable.DEVICE_PASSWORD, device.getPwd());
        values.put(DeviceTable.DEVICE_COUNT, device.getCount());

        // The channels on the Device are not written here. Callers add them separately with
        // addChannel and the id returned by this method.
        Uri _uri = mContext.getContentResolver().insert(DeviceTable.CONTENT_URI, values);
        Cursor _cursor = mContext.getContentResolver().query(_uri, null, null, null, null);

        if (_cursor.moveToFirst()) {
            id = _cursor.getInt(0);
        }

        _cursor.close();


        return id;
    }

    /**
     * Links the channel to deviceId instead of channel.getDeviceId(). Returns the new channel id,
     * or -1 when the re-query finds no row.
     */
    public int addChannel(Channel channel, int deviceId) {

        int id = -1;
        ContentValues values = new ContentValues();
        values.put(ChannelTable.DEVICE_ID, deviceId);
        values.put(ChannelTable.CHANNEL_ALIAS, channel.getAlias());
        values.put(ChannelTable.CHANNEL_FPS, channel.getFps());
        // The stream column is not put, so a new row gets the schema default of 1 whatever
        // channel.getStreamType() holds.
        values.put(ChannelTable.CHN, channel.getChn());
        Uri _uri = mContext.getContentResolver().insert(ChannelTable.CONTENT_URI, values);
        Cursor _cursor = mContext.getContentResolver().query(_uri, null, null, null, null);

        if (_cursor.moveToFirst()) {
            id = _cursor.getInt(0);

        }

        _cursor.close();


        return id;
    }

    /**
     * Snapshot time is read as a long, since addImageFile stores milliseconds.
     */
    public List<Image> getImageFileList() {
        List<Image> imageList = new ArrayList<>();
        // No sort order is passed, so rows come back in whatever order the provider returns them.
        Cursor _cursor = mContext.getContentResolver().query(DeviceImageTable.CONTENT_URI, null, null, null, null);
        while (_cursor.moveToNext()) {
            Image image = new Image();
            image.setId(_cursor.getInt(_cursor.getColumnIndex(DeviceImageTable._ID)));
            image.setDeviceId(_cursor.getInt(_cursor.getColumnIndex(DeviceImageTable.DEVICE_ID)));
            image.setDeviceName(_cursor.getString(_cursor.getColumnIndex(DeviceImageTable.DEVICE_NAME)));
            image.setTimstamp(_cursor.getLong(_cursor.getColumnIndex(DeviceImageTable.SNAP_SHOT_TIME)));
            image.setPath(_cursor.getString(_cursor.getColumnIndex(DeviceImageTable.IMAGE_PATH)));
            imageList.add(image);
        }

        _cursor.close();


        return imageList;
    }

    /**
     * Builds one Capture per record_table row. Both the timestamp and the record time are read as
     * long values, matching the bigint columns in SqlHelper.
     */
    public List<Capture> getCaptureFileList() {
        List<Capture> captureList = new ArrayList<>();
        // No sort order is passed here either.
        Cursor _cursor = mContext.getContentResolver().query(DeviceRecordTable.CONTENT_URI, null, null, null, null);
        while (_cursor.moveToNext()) {
            Capture capture = new Capture();
            capture.setId(_cursor.getInt(_cursor.getColumnIndex(DeviceRecordTable._ID)));
            capture.setDeviceId(_cursor.getInt(_cursor.getColumnIndex(DeviceRecordTable.DEVICE_ID)));
            capture.setDeviceName(_cursor.getString(_cursor.getColumnIndex(DeviceRecordTable.DEVICE_NAME)));
            capture.setTimstamp(_cursor.getLong(_cursor.getColumnIndex(DeviceRecordTable.RECORD_TIMESTAMP)));
            capture.setPath(_cursor.getString(_cursor.getColumnIndex(DeviceRecordTable.RECORD_PATH)));
            capture.setRecordTime(_cursor.getLong(_cursor.getColumnIndex(DeviceRecordTable.RECORD_TIME)));
            capture.setPreviewImgName(_cursor.getString(_cursor.getColumnIndex(DeviceRecordTable.RECORD_PREVIEW_IMG)));
            captureList.add(capture);
        }
        _cursor.close();

        return captureList;
    }

    /**
     * The generated id is written back into the given Image instead of being returned. That id is
     * set only when the re-query finds the row; otherwise the Image keeps its old id.
     */
    public void addImageFile(Image image) {
        ContentValues values = new ContentValues();
        values.put(DeviceImageTable.DEVICE_ID, image.getDeviceId());
        values.put(DeviceImageTable.DEVICE_NAME, image.getDeviceName());
        // The snapshot time is the wall-clock time at insert, not any timestamp already on the
        // Image.
        values.put(DeviceImageTable.SNAP_SHOT_TIME, System.currentTimeMillis());
        values.put(DeviceImageTable.IMAGE_PATH, image.getPath());

        Uri _uri = mContext.getContentResolver().insert(DeviceImageTable.CONTENT_URI, values);
        Cursor _cursor = mContext.getContentResolver().query(_uri, null, null, null, null);
        if (_cursor.moveToFirst()) {
            image.setId(_cursor.getInt(0));
        }
        _cursor.close();


    }

    /**
     * Unlike addImageFile, this stores the Capture's own timestamp and record time unchanged. On
     * success it writes the new id back into the Capture.
     */
    public void addCaptureFile(Capture capture) {
        ContentValues values = new ContentValues();
        values.put(DeviceRecordTable.DEVICE_ID, capture.getDeviceId());
        values.put(DeviceRecordTable.DEVICE_NAME, capture.getDeviceName());
        values.put(DeviceRecordTable.RECORD_TIMESTAMP, capture.getTimstamp());
        values.put(DeviceRecordTable.RECORD_TIME, capture.getRecordTime());
        values.put(DeviceRecordTable.RECORD_PATH, capture.getPath());
        values.put(DeviceRecordTable.RECORD_PREVIEW_IMG, capture.getPreviewImgName());

        Uri _uri = mContext.getContentResolver().insert(DeviceRecordTable.CONTENT_URI, values);
        Cursor _cursor = mContext.getContentResolver().query(_uri, null, null, null, null);
        if (_cursor.moveToFirst()) {
            capture.setId(_cursor.getInt(0));
        }
        _cursor.close();

    }


    /**
     * Deletes by _id. An id with no matching row deletes nothing and does not throw.
     */
    public void deleteCaptureFile(int id) {
        mContext.getContentResolver().delete(DeviceRecordTable.CONTENT_URI, BaseColumns._ID + "=?", new String[]{id + ""});
    }

    /**
     * Removes only the database row; this method does nothing with the file at the stored path.
     */
    public void deleteImageFile(int id) {
        mContext.getContentResolver().delete(DeviceImageTable.CONTENT_URI, BaseColumns._ID + "=?", new String[]{id + ""});
    }


    /**
     * Overwrites all seven stored columns of the row whose _id equals device.getId(). Channel rows
     * are not touched. If no row has that id, nothing changes.
     */
    public void modifyDevice(Device device) {
        ContentValues values = new ContentValues();
        values.put(DeviceTable.DEVICE_NAME, device.getDeviceName());
        values.put(DeviceTable.DEVICE_REG_TYPE, device.getRegType());
        values.put(DeviceTable.DEVICE_DOMAIN, device.getDomain());
        values.put(DeviceTable.DEVICE_PORT, device.getPort());
        values.put(DeviceTable.DEVICE_USERNAME, device.getUsername());
        values.put(DeviceTable.DEVICE_PASSWORD, device.getPwd());
        values.put(DeviceTable.DEVICE_COUNT, device.getCount());

        mContext.getContentResolver().update(DeviceTable.CONTENT_URI, values, DeviceTable._ID + "=?", new String[]{device.getId() + ""});

    }

    /**
     * Locks on this helper instance and deletes only the device_table row. This method issues no
     * delete against channel_table.
     */
    public synchronized void deleteDevice(int id) {
        mContext.getContentResolver().delete(DeviceTable.CONTENT_URI, DeviceTable._ID + "=?", new String[]{id + ""});
    }

    /**
     * Returns the channels stored for deviceId, in provider order. Unlike getDeviceList, it reads
     * only id, device id, alias and fps; stream type, chn, check state and preview id are not set
     * here.
     */
    public List<Channel> getDeviceChannelList(int deviceId){
        Cursor channelCursor = mContext.getContentResolver().query(ChannelTable.CONTENT_URI, null,
                ChannelTable.DEVICE_ID + "=?", new String[]{deviceId + ""}, null);
        ArrayList<Channel> list = new ArrayList<Channel>();
        while (channelCursor.moveToNext()){
            Channel channel = new Channel();
            channel.setId(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable._ID)));
            channel.setDeviceId(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable.DEVICE_ID)));
            channel.setAlias(channelCursor.getString(channelCursor.getColumnIndex(ChannelTable.CHANNEL_ALIAS)));
            channel.setFps(channelCursor.getInt(channelCursor.getColumnIndex(ChannelTable.CHANNEL_FPS)));
            list.add(channel);
        }

        channelCursor.close();

        return list;
    }
}
