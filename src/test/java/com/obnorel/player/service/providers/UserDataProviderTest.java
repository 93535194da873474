/*
 * Robolectric tests of the user data content provider through the application's ContentResolver.
 * They cover MIME types for each table, single-row and limited queries, all-or-nothing bulk
 * insert, and update or delete by item URI or by selection. Every test works on the device table
 * with name-only rows. The names read back are concatenated in the provider's default order,
 * newest first, so an expected string such as "CB" encodes both which rows came back and their
 * order.
 */
package com.obnorel.player.service.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obnorel.player.service.providers.UserDataMeta.ChannelTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceImageTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceRecordTable;
import com.obnorel.player.service.providers.UserDataMeta.DeviceTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private static final Uri DEVICES = DeviceTable.CONTENT_URI;

    @Test
    public void collectionAndItemUrisHaveTheirTypes() {
        Uri[] uris = { DEVICES, ChannelTable.CONTENT_URI, DeviceImageTable.CONTENT_URI, DeviceRecordTable.CONTENT_URI };
        for (Uri uri : uris) {
            // The table name is the URI's last segment, so each expected MIME type is built from
            // the URI itself.
            String table = uri.getLastPathSegment();
            assertEquals("vnd.android.cursor.dir/" + table, resolver.getType(uri));
            // No row with id 3 exists, so getType answers from the URI's shape alone.
            assertEquals("vnd.android.cursor.item/" + table, resolver.getType(ContentUris.withAppendedId(uri, 3)));
        }
    }

    @Test
    public void queryByItemUriAndLimit() {
        insertDevice("A");
        Uri b = insertDevice("B");
        insertDevice("C");
        assertEquals("B", names(b));
        // With three rows A, B and C, a limit of "2" keeps the two newest, C and B.
        assertEquals("CB", names(limit("2")));
        // "1,2" is an offset and a count: skip C, then take B and A.
        assertEquals("BA", names(limit("1,2")));
        // A limit that is not a number is ignored, and all rows come back.
        assertEquals("CBA", names(limit("two")));
    }

    @Test
    public void bulkInsertReplacesTheWholeTableOrNothing() {
        insertDevice("Old");
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        try {
            // The valid "New" row comes first. The bad row's unknown column must make the whole
            // batch fail.
            resolver.bulkInsert(DEVICES, new ContentValues[] { device("New"), bad });
        } catch (RuntimeException refused) {
            // a refused batch may be reported either way
        }
        // "Old" is still there and "New" is absent, so a failed batch neither clears the table nor
        // keeps its valid rows.
        assertEquals("Old", names(DEVICES));
        ContentValues[] rows = { device("X"), device("Y"), device("Z") };
        resolver.bulkInsert(DEVICES, rows);
        // Only the three new rows remain, so a successful bulk insert replaces the rows already
        // there.
        assertEquals("ZYX", names(DEVICES));
        // A path that names no table gives -1 instead of an exception.
        assertEquals(-1, resolver.bulkInsert(Uri.parse("content://" + UserDataMeta.AUTHORITY + "/nothing"), rows));
    }

    @Test
    public void updateAndDeleteByItemUriTouchOnlyThatRow() {
        Uri a = insertDevice("A");
        insertDevice("B");
        // An item URI limits the update to its own row, even with no selection.
        assertEquals(1, resolver.update(a, device("A2"), null, null));
        assertEquals("BA2", names(DEVICES));
        assertEquals(1, resolver.update(DEVICES, device("B2"), DeviceTable.DEVICE_NAME + "=?", new String[] { "B" }));
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals("B2", names(DEVICES));
        assertEquals(1, resolver.delete(DEVICES, DeviceTable.DEVICE_NAME + "=?", new String[] { "B2" }));
        // No rows give the empty string.
        assertEquals("", names(DEVICES));
    }

    private static ContentValues device(String name) {
        ContentValues values = new ContentValues();
        values.put(DeviceTable.DEVICE_NAME, name);
        return values;
    }

    private Uri insertDevice(String name) {
        return resolver.insert(DEVICES, device(name));
    }

    private static Uri limit(String limit) {
        // The limit travels as a query parameter under the provider's KEY_LIMIT name.
        return DEVICES.buildUpon().appendQueryParameter(UserDataProvider.KEY_LIMIT, limit).build();
    }

    /** Device names of a query, newest first (the provider's default order). */
    private String names(Uri uri) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(cursor.getColumnIndex(DeviceTable.DEVICE_NAME)));
            }
        }
        return names.toString();
    }
}
