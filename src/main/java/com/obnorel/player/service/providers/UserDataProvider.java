/*
 * Serves four SQLite tables (device_table, channel_table, image_table, record_table) through
 * content URIs, each reachable as a whole table or as one row by numeric id. A static UriMatcher
 * turns each URI into one of eight codes, and every operation switches on that code to pick its
 * table. Item URIs are narrowed to their row by appendWhere in query and by the itemWhere/itemArgs
 * helpers in update and delete, while insert and bulkInsert ignore the id. onCreate must run
 * before any data call, since query and the write methods read the static sqliteHelper it sets.
 * Writes that change rows call notifyChange so that cursors registered in query can refresh.
 */
package com.obnorel.player.service.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDataProvider extends ContentProvider {

    private static final String TAG = "UserDataProvider";
    //uri比对结果值
    private static final int DEVICE = 1;
    private static final int DEVICE_ID = 2;
    private static final int CHANNEL = 3;
    private static final int CHANNEL_ID = 4;
    private static final int IMAGE = 5;
    private static final int IMAGE_ID = 6;
    private static final int CAPTURE = 7;
    private static final int CAPTURE_ID = 8;


    /**
     * Name of the optional URI query parameter that query reads as its SQL LIMIT, e.g.
     * device_table?limit=20.
     */
    public static final String KEY_LIMIT = "limit";

    //The pattern of the limit parameter, e.g., limit=10 or limit=0,10
    private static final Pattern sLimitPattern =
            Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    /**
     * The "#" wildcard only matches a segment of digits, so whenever an *_ID code is returned the
     * segment after the table name is numeric.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Static, so every provider instance shares one helper; it is null until onCreate assigns it.
     */
    public static SqlHelper sqliteHelper;

    static {
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "device_table", DEVICE);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "device_table/#", DEVICE_ID);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "channel_table", CHANNEL);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "channel_table/#", CHANNEL_ID);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "image_table", IMAGE);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "image_table/#", IMAGE_ID);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "record_table", CAPTURE);
        uriMatcher.addURI("com.obnorel.vtlive.providers.userdataprovider", "record_table/#", CAPTURE_ID);

        sqliteHelper = null;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs get a vnd.android.cursor.dir type and "/#" URIs a vnd.android.cursor.item
        // type; a URI that matches none leaves type null and is rejected below with
        // IllegalArgumentException.
        String type = null;
        switch (uriMatcher.match(uri)) {
            case DEVICE:
                type = "vnd.android.cursor.dir/device_table";
                break;
            case DEVICE_ID:
                type = "vnd.android.cursor.item/device_table";
                break;
            case CHANNEL:
                type = "vnd.android.cursor.dir/channel_table";
                break;
            case CHANNEL_ID:
                type = "vnd.android.cursor.item/channel_table";
                break;
            case IMAGE:
                type = "vnd.android.cursor.dir/image_table";
                break;
            case IMAGE_ID:
                type = "vnd.android.cursor.item/image_table";
                break;
            case CAPTURE:
                type = "vnd.android.cursor.dir/record_table";
                break;
            case CAPTURE_ID:
                type = "vnd.android.cursor.item/record_table";
            default:
                break;
        }

        if (type == null) {
            throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // Java's new never yields null, so the check below always returns true.
        sqliteHelper = new SqlHelper(getContext(), UserDataMeta.DB_NAME, UserDataMeta.DATABASE_VERSION);
        return (sqliteHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case DEVICE:
                sqlBuilder.setTables("device_table");
                break;
            case DEVICE_ID:
                sqlBuilder.setTables("device_table");
                // Segment 1 is the id after the table name, e.g. device_table/12 adds _id=12;
                // SQLiteQueryBuilder ANDs this with the caller's selection.
                sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case CHANNEL:
                sqlBuilder.setTables("channel_table");
                break;
            case CHANNEL_ID:
                sqlBuilder.setTables("channel_table");
                sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case IMAGE:
                sqlBuilder.setTables("image_table");
                break;
            case IMAGE_ID:
                sqlBuilder.setTables("image_table");
                sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case CAPTURE:
                sqlBuilder.setTables("record_table");
                break;
            case CAPTURE_ID:
                sqlBuilder.setTables("record_table");
                sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                break;
        }

        // Without a caller order, rows come back highest _id first.
        String orderBy = TextUtils.isEmpty(sortOrder) ?
                "_id desc" : sortOrder;

        // Example: ...?limit=0,10 gives "0,10" (offset 0, ten rows); a missing or empty parameter
        // means no limit.
        String limit = uri.getQueryParameter(KEY_LIMIT);
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        } else {
            // matches() requires the whole string to fit, so " 5 , 20 " passes but "10 OFFSET 5"
            // or "10," fail and the query then runs without any limit.
            Matcher limitMatcher = sLimitPattern.matcher(limit);
            if (!limitMatcher.matches()) {
                Log.w(TAG, "Your limit clause is not match the limit pattern, please check it!");
                limit = null; //Make the limit as null
            }
        }

        // A writable handle is used even for reads.
        SQLiteDatabase database = sqliteHelper.getWritableDatabase();
        Cursor cursor = sqlBuilder.query(database,
                projection, selection, selectionArgs, null, null,
                orderBy, limit);
        // Registers the cursor so a later notifyChange on this URI or one below it reaches its
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = sqliteHelper.getWritableDatabase();
        String tableName = null;
        Uri contentUri = null;
        // Table and item URIs map to the same table; the id in an item URI plays no part in the
        // insert.
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
                tableName = "device_table";
                // The returned row URI is built on this UserDataMeta constant, not on the request
                // URI.
                contentUri = UserDataMeta.DeviceTable.CONTENT_URI;
                break;
            case CHANNEL:
            case CHANNEL_ID:
                tableName = "channel_table";
                contentUri = UserDataMeta.ChannelTable.CONTENT_URI;
                break;
            case IMAGE:
            case IMAGE_ID:
                tableName = "image_table";
                contentUri = UserDataMeta.DeviceImageTable.CONTENT_URI;
                break;
            case CAPTURE:
            case CAPTURE_ID:
                tableName = "record_table";
                contentUri = UserDataMeta.DeviceRecordTable.CONTENT_URI;
                break;
            default:
                break;
        }

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing;
        // auto-assigned row ids start at 1, so e.g. id 7 yields CONTENT_URI/7, which is notified
        // and returned.
        long insertedId = database.insert(tableName, null, values);
        Uri insertUri = null;
        if (insertedId > 0) {
            insertUri = ContentUris.withAppendedId(contentUri, insertedId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        } else if (insertedId == -1) {
            throw new SQLException("duplicated row " + insertUri);
        } else {
            throw new SQLException("failed insert " + insertUri);
        }
    }

    /**
     * Unlike insert, this replaces a table's contents: an unknown URI returns -1 without touching
     * the database, an item URI still replaces the whole table, and an empty array empties the
     * table and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.d(TAG, "bulk insert, uri: " + uri.toString());
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
                tableName = "device_table";
                break;
            case CHANNEL:
            case CHANNEL_ID:
                tableName = "channel_table";
                break;
            case IMAGE:
            case IMAGE_ID:
                tableName = "image_table";
                break;
            case CAPTURE:
            case CAPTURE_ID:
                tableName = "record_table";
                break;
            default:
                break;
        }

        if (tableName == null) {
            return -1;
        }

        // Replaces the whole table content with the given rows
        SQLiteDatabase database = sqliteHelper.getWritableDatabase();
        // The table is emptied inside the transaction, so a failed insert keeps the old rows.
        String sSql = "DELETE FROM " + tableName;

        // The DELETE and all inserts form one transaction, committed only if
        // setTransactionSuccessful is reached.
        database.beginTransaction();
        try {
            database.execSQL(sSql);
            for (ContentValues value : values) {
                // insertOrThrow throws SQLException on failure, skipping setTransactionSuccessful
                // so endTransaction rolls back the DELETE as well; the check below also turns a
                // non-positive returned id into that same rollback.
                long rowID = database.insertOrThrow(tableName, null, value);
                if (rowID > 0) {
                    continue;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            // Notification goes to the request URI once, after every row is in, not per row.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            // Runs on success and on exception alike, so the transaction is always closed; any
            // SQLException still propagates to the caller.
            database.endTransaction();
        }
        // Returns the number of rows inserted.
        return values.length;
    }

    /**
     * Returns the number of rows changed and notifies observers only when that number is above
     * zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
                tableName = "device_table";
                break;
            case CHANNEL:
            case CHANNEL_ID:
                tableName = "channel_table";
                break;
            case IMAGE:
            case IMAGE_ID:
                tableName = "image_table";
                break;
            case CAPTURE:
            case CAPTURE_ID:
                tableName = "record_table";
                break;
        }
        SQLiteDatabase database = sqliteHelper.getWritableDatabase();

        // An item URI narrows the caller's selection to its row.
        int count = database.update(tableName, values, itemWhere(uri, selection),
                itemArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Returns the number of rows removed; observers are notified only when at least one row went,
     * otherwise a warning is logged.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case DEVICE:
            case DEVICE_ID:
                tableName = "device_table";
                break;
            case CHANNEL:
            case CHANNEL_ID:
                tableName = "channel_table";
                break;
            case IMAGE:
            case IMAGE_ID:
                tableName = "image_table";
                break;
            case CAPTURE:
            case CAPTURE_ID:
                tableName = "record_table";
                break;
            default:
                break;
        }
        SQLiteDatabase database = sqliteHelper.getWritableDatabase();

        // selectionArgs is logged as an array reference, not its values.
        Log.i(TAG, "delete: matchedTable = " + tableName + ", selection = "
                + selection + ", selectionArgs = " + selectionArgs);
        // An item URI narrows the caller's selection to its row; a null selection on a table
        // URI deletes every row in the table.
        int count = database.delete(tableName, itemWhere(uri, selection), itemArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Log.w(TAG, "delete 0 row.");
        }
        return count;
    }

    /**
     * True for the "/#" item URIs.
     */
    private static boolean isItemUri(Uri uri) {
        // Re-runs the matcher, so it agrees with the switch in the calling method.
        int match = uriMatcher.match(uri);
        return match == DEVICE_ID || match == CHANNEL_ID || match == IMAGE_ID || match == CAPTURE_ID;
    }

    /**
     * The caller's selection, narrowed to the row of an item URI.
     */
    private static String itemWhere(Uri uri, String selection) {
        // Example: channel_table/7 with selection "name=?" gives "(name=?) AND (_id=?)"; with a
        // null selection it gives "_id=?"; a table URI passes the selection through unchanged.
        return isItemUri(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
    }

    /**
     * The caller's selection arguments, followed by the row id of an item URI.
     */
    private static String[] itemArgs(Uri uri, String[] selectionArgs) {
        // Example: args {"a"} on channel_table/7 become {"a", "7"}, and null becomes {"7"}; the id
        // goes last to match the "_id=?" placeholder that itemWhere appends last.
        return isItemUri(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
                : selectionArgs;
    }
}
