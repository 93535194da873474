/*
 * Creates the SQLite database that holds devices, channels, snapshot images and recordings, with
 * table and column names taken from UserDataMeta. SQLiteOpenHelper calls onCreate only when the
 * database file does not exist yet, and onCreate then runs the four create statements. onUpgrade
 * only logs, so raising the version leaves existing tables as they are.
 */
package com.obnorel.player.service.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.obnorel.player.service.providers.UserDataMeta.ChannelTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceImageTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceRecordTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceTable;

public class SqlHelper extends SQLiteOpenHelper{
	/**
	 * Username defaults to 'admin' only when an insert leaves the column out entirely. A value put
	 * explicitly, even null, is stored as given.
	 */
	public static final String DEVICE_CREATE = "create table "
			+ DeviceTable.TABLE_NAME + " ("
            + BaseColumns._ID+ " integer primary key autoincrement, "
            + DeviceTable.DEVICE_NAME + " text , "
            + DeviceTable.DEVICE_REG_TYPE + " text ,"
            + DeviceTable.DEVICE_DOMAIN + " text, "
            + DeviceTable.DEVICE_PORT + " integer ,"
            + DeviceTable.DEVICE_USERNAME + " text default 'admin',"
            + DeviceTable.DEVICE_PASSWORD + " text ,"
            + DeviceTable.DEVICE_COUNT + " integer);";


    /**
     * Channels point to a device through device_id, which must be non-null, but no foreign key is
     * declared. If no value is supplied, fps is 5, chn is 0 and stream is 1.
     */
    private static final String CHANNEL_CREATE = "create table "
            + ChannelTable.TABLE_NAME + " ("
            + BaseColumns._ID+ " integer primary key autoincrement, "
            + ChannelTable.DEVICE_ID + " integer not null, "
            + ChannelTable.CHANNEL_ALIAS + " text, "
            + ChannelTable.CHANNEL_FPS+ " integer default 5, "
            + ChannelTable.CHN + " integer default 0, "
            + ChannelTable.CHANNEL_STREAM + " integer default 1"
            +");";
    /**
     * Snapshot time defaults to 0 when an insert leaves it out.
     */
    private static final String IMAGE_CREATE = "create table "
            + DeviceImageTable.TABLE_NAME + " ("
            + BaseColumns._ID+ " integer primary key autoincrement, "
            + DeviceImageTable.DEVICE_ID + " integer not null, "
            + DeviceImageTable.DEVICE_NAME + " text, "
            + DeviceImageTable.SNAP_SHOT_TIME+ " integer default 0, "
            + DeviceImageTable.IMAGE_PATH+ " text "
            +");";


    /**
     * Record time (seconds) and timestamp (milliseconds) are bigint, so the milliseconds fit
     * without truncation.
     */
    private static final String RECORD_CREATE = "create table "
            + DeviceRecordTable.TABLE_NAME + " ("
            + DeviceImageTable._ID+ " integer primary key autoincrement, "
            + DeviceRecordTable.DEVICE_ID + " integer not null, "
            + DeviceRecordTable.DEVICE_NAME + " text, "
            + DeviceRecordTable.RECORD_TIME+ " bigint default 0, "
            + DeviceRecordTable.RECORD_TIMESTAMP+ " bigint default 0, "
            + DeviceRecordTable.RECORD_PATH+ " text, "
            + DeviceRecordTable.RECORD_PREVIEW_IMG+ " text "
            +");";
    /**
     * Used only as the log tag in onUpgrade.
     */
    private static final String TAG = SqlHelper.class.getSimpleName();


    public  SqlHelper(Context context, String name, int version) {
		// The null cursor factory makes queries use the default cursor type. The name and version
		// come from the caller.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // The statements run in this order on a new database. A table missing here stays missing,
        // because onUpgrade creates nothing.
        db.execSQL(DEVICE_CREATE);
        db.execSQL(CHANNEL_CREATE);
        db.execSQL(IMAGE_CREATE);
        db.execSQL(RECORD_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Only logs the version change, for example "oldVersion = 1, newVersion = 2". No table is
		 // altered or rebuilt.
		 Log.i(TAG, "onUpgrade. oldVersion = " + oldVersion + ", newVersion = " + newVersion);
	}

	@Override
	public synchronized void close() {
		super.close();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
}
