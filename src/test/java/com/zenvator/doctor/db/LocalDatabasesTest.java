/*
 * Checks the app's local SQLite data through DBProvider's content URIs and AreaDataUtil, without a
 * server. Contacts inserted through the contact URI feed the friend-list and new-friend-list
 * queries, home message rows feed the unread count, and the shipped area database is read after it
 * is copied into place. Each test starts from a fresh Robolectric application, so files created
 * here, such as the older im.db, exist only for that test.
 */
package com.zenvator.doctor.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.http.model.AreaInfo;
import app.util.AreaDataUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Closes the cursor after reading its count, so the many queries in a test leave no cursor
     * open.
     */
    private int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Every contact saved here has type 1; only the apply type and apply state vary between calls.
     */
    private void saveContact(String imId, int applyType, int applyState) {
        ContentValues values = new ContentValues();
        values.put("im_id", imId);
        values.put("type", 1);
        values.put("apply_type", applyType);
        values.put("apply_state", applyState);
        resolver.insert(DBProvider.CONTACT_URI, values);
    }

    @Test
    public void friendListShowsAcceptedDoctorsOnly() {
        // A contact with apply type 0 and state 1 lists as a friend, and one with 1 and 0 does
        // not. Both appear in the new-friend list, which is why it counts 2 where the friend list
        // counts 1.
        saveContact("imd1002", 0, 1);
        saveContact("imd1003", 1, 0);
        assertEquals(1, count(resolver.query(DBProvider.FRIEND_LIST_URI, null, null, null, null)));
        assertEquals(2, count(resolver.query(DBProvider.NEW_FRIEND_LIST_URI, null, null, null, null)));

        // Saving the contact again with the application accepted moves it into the friend list.
        saveContact("imd1003", 0, 1);
        assertEquals(2, count(resolver.query(DBProvider.FRIEND_LIST_URI, null, null, null, null)));
    }

    @Test
    public void anOlderContactsFileGainsTheApplyColumnsAndListsFriends() {
        // A contacts file from before apply_time and apply_message, at schema version 3.
        File file = context.getDatabasePath("im.db");
        // The databases folder may not exist yet in a fresh app, so it is created before SQLite
        // opens the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE bjxh_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, type INTEGER NOT NULL DEFAULT 0,"
                + " name TEXT, img TEXT, customer_id TEXT, im_id TEXT, apply_state INTEGER NOT NULL DEFAULT -1,"
                + " apply_type INTEGER NOT NULL DEFAULT -1)");
        // When the provider first opens the file, it sees version 3 and upgrades it. If the
        // upgrade failed to add the columns its queries need, the insert or the friend query below
        // would throw.
        old.setVersion(3);
        old.close();

        saveContact("imd1002", 0, 1);
        assertEquals(1, count(resolver.query(DBProvider.FRIEND_LIST_URI, null, null, null, null)));
    }

    @Test
    public void unreadCountCountsMessageTypesWithUnreadMessages() {
        // Type 3 is inserted already read, and type 2 is marked read by the update below, which
        // leaves only type 7 unread. The unread query therefore counts 1 type, not 1 message.
        for (String type : new String[]{"2", "3", "7"}) {
            ContentValues values = new ContentValues();
            values.put("msg_biz_type", type);
            values.put("readcount", "3".equals(type) ? 0 : 1);
            resolver.insert(DBProvider.HOME_MESSAGE_URI, values);
        }
        ContentValues read = new ContentValues();
        read.put("readcount", 0);
        resolver.update(DBProvider.HOME_MESSAGE_URI, read, "msg_biz_type=?", new String[]{"2"});

        Cursor unread = resolver.query(DBProvider.HOME_MSG_UNREAD_URI, null, null, null, null);
        unread.moveToFirst();
        // The unread query returns one row whose "cnt" column holds the number of types with
        // unread messages.
        assertEquals(1, unread.getInt(unread.getColumnIndex("cnt")));
        unread.close();
    }

    @Test
    public void areasAreReadFromTheShippedDatabase() throws Exception {
        // What LauncherActivity does at the first start: copy the asset into the databases folder.
        File file = context.getDatabasePath("yb_02.db");
        file.getParentFile().mkdirs();
        // try-with-resources closes the asset stream. Files.copy fails if the target exists, which
        // cannot happen in a fresh app.
        try (InputStream asset = context.getAssets().open("yb_02.db")) {
            Files.copy(asset, file.toPath());
        }
        // Parent id "0" returns the top-level areas, first 北京市. Passing that area's id returns its
        // districts, first 东城区.
        List<AreaInfo> provinces = AreaDataUtil.getAreas(context, "0");
        assertEquals("北京市", provinces.get(0).getAreaName());
        List<AreaInfo> districts = AreaDataUtil.getAreas(context, provinces.get(0).getAreaId());
        assertEquals("东城区", districts.get(0).getAreaName());
    }
}
