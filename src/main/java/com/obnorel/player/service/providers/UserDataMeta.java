/*
 * Holds the constants that the resolver calls and the schema share: the provider authority, the
 * database name and version, and for each of four tables its name, content URI, MIME types and
 * column names. Every nested table class also implements BaseColumns and declares its own _ID with
 * the same "_id" value.
 */
package com.obnorel.player.service.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserDataMeta {

    /**
     * Every CONTENT_URI below is built from this authority, so resolver calls reach the provider
     * only if it is registered under this exact string.
     */
    public static final String AUTHORITY = "com.obnorel.vtlive.providers.userdataprovider";
    //数据库名
    public static final String DB_NAME = "userdata";
    /**
     * Raising this number causes SqlHelper.onUpgrade to run, and that method only logs.
     */
    public static final int DATABASE_VERSION = 1;



    public static class DeviceTable implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DeviceTable.TABLE_NAME);
        /**
         * This is the MIME type for the whole table, "vnd.android.cursor.dir/device_table". The
         * item type below covers a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+DeviceTable.TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"+DeviceTable.TABLE_NAME;


        public static final String TABLE_NAME = "device_table";

        /**
         * It has the same value as BaseColumns._ID, which is why DeviceHelpser can use either in
         * selections.
         */
        public static final String _ID = "_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_REG_TYPE = "register_type";
        public static final String DEVICE_DOMAIN = "domain";
        public static final String DEVICE_PORT = "port";
        public static final String DEVICE_USERNAME = "username";
        public static final String DEVICE_PASSWORD = "password";
        /**
         * The stored count is read into Device.setCount and written back unchanged by add and
         * modify.
         */
        public static final String DEVICE_COUNT = "count";

    };


    public static class ChannelTable implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ChannelTable.TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+ChannelTable.TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"+ChannelTable.TABLE_NAME;


        public static final String TABLE_NAME = "channel_table";

        public static final String _ID = "_id";
        /**
         * This holds the _id of the owning device_table row. DeviceHelpser filters channels with
         * it.
         */
        public static final String DEVICE_ID = "device_id";
        public static final String CHANNEL_ALIAS = "alias";
        public static final String CHANNEL_FPS = "fps";
        /**
         * This column is read into Channel.setChn and written by addChannel; its schema default is
         * 0.
         */
        public static final String CHN = "chn";
        /**
         * addChannel never writes this column, so stored channels keep the default of 1.
         */
        public static final String CHANNEL_STREAM = "stream";
    }

    public static class DeviceImageTable implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DeviceImageTable.TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+DeviceImageTable.TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"+DeviceImageTable.TABLE_NAME;


        public static final String TABLE_NAME = "image_table";

        public static final String _ID = "_id";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        /**
         * addImageFile fills this with System.currentTimeMillis() at insert time.
         */
        public static final String SNAP_SHOT_TIME = "snapshot_time";
        public static final String IMAGE_PATH = "image_abs_path";

    }

    public static class DeviceRecordTable implements BaseColumns{
        /**
         * Resolves to the authority followed by "/record_table".
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DeviceRecordTable.TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+DeviceRecordTable.TABLE_NAME;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"+DeviceRecordTable.TABLE_NAME;

        public static final String TABLE_NAME = "record_table";

        public static final String _ID = "_id";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        /**
         * This takes the Capture's own timestamp, unlike the snapshot time, which is set at insert
         * time.
         */
        public static final String RECORD_TIMESTAMP = "record_timestamp";
        public static final String RECORD_TIME = "record_time";
        public static final String RECORD_PATH = "record_abs_path";
        public static final String RECORD_PREVIEW_IMG = "record_preview_img";
    }
}
