/*
 * Exposes the app's SQLite data through one content authority, handing each call to
 * ImDatabaseHelper. URI_MATCHER maps each of the six URIs to a code from 1 to 6. Codes 1 and 4 are
 * the two real tables and accept every operation. Codes 2, 3, 5 and 6 are fixed read-only views
 * that only query serves. After each write the provider calls notifyChange on every URI whose view
 * may now differ. Cursors from query are registered on their own URI, so open lists re-query when
 * related data changes.
 */
package com.zenvator.doctor.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

public class DBProvider extends ContentProvider {
    public static final Uri CONTACT_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/bjxh_contact");
    public static final Uri FRIEND_LIST_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/friend_list");
    public static final Uri NEW_FRIEND_LIST_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/new_friend_list");
    public static final Uri HOME_MESSAGE_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/home_message");
    public static final Uri HOME_MSG_LIST_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/home_msg_list");
    public static final Uri HOME_MSG_UNREAD_URI = Uri.parse("content://com.zenvator.doctor.gyt.provider/home_msg_unread");

    /**
     * No-match value is -1, so any URI outside the six registered paths falls to the default
     * branches below.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "bjxh_contact", 1);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "friend_list", 2);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "new_friend_list", 3);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "home_message", 4);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "home_msg_list", 5);
        URI_MATCHER.addURI("com.zenvator.doctor.gyt.provider", "home_msg_unread", 6);
    }

    /**
     * Called after any contact write, because the friend lists are filtered from bjxh_contact and
     * observers of every listed URI must re-query.
     */
    private void notifyContactsChanged() {
        contentResolver.notifyChange(CONTACT_URI, null);
        contentResolver.notifyChange(HOME_MSG_LIST_URI, null);
        contentResolver.notifyChange(HOME_MSG_UNREAD_URI, null);
        contentResolver.notifyChange(FRIEND_LIST_URI, null);
        contentResolver.notifyChange(NEW_FRIEND_LIST_URI, null);

    }

    /**
     * Called after any home_message write, refreshing the message table and the list and unread
     * views read from it.
     */
    private void notifyHomeMessageChanged() {
        contentResolver.notifyChange(HOME_MESSAGE_URI, null);
        contentResolver.notifyChange(HOME_MSG_LIST_URI, null);
        contentResolver.notifyChange(HOME_MSG_UNREAD_URI, null);

    }

    private ImDatabaseHelper dbHelper;
    private ContentResolver contentResolver;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Lets a client close the database on demand; later provider calls reopen it through the
        // helper's getWritableDatabase or getReadableDatabase.
        if ("close_db".equals(method)) {
            // App close DB
            dbHelper.close();
            return null;
        }

        // Any other method name falls back to ContentProvider's default handling.
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        int count = 0;
        // Only the two tables can be deleted from; the view URIs throw like unknown ones.
        switch (match) {
            case 1:
                count = db.delete("bjxh_contact", selection, selectionArgs);
                notifyContactsChanged();
                break;
            case 4:
                count = db.delete("home_message", selection, selectionArgs);
                notifyHomeMessageChanged();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The requested URI is notified again, after the table-specific notifications.
        contentResolver.notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        // Every known URI reports a directory MIME type; unlike the other methods, an unknown URI
        // gives null instead of throwing.
        switch (match) {
            case 1:
                return "vnd.android.cursor.dir/bjxh_contact";
            case 2:
                return "vnd.android.cursor.dir/friend_list";
            case 3:
                return "vnd.android.cursor.dir/new_friend_list";
            case 4:
                return "vnd.android.cursor.dir/home_message";
            case 5:
                return "vnd.android.cursor.dir/home_msg_list";
            case 6:
                return "vnd.android.cursor.dir/home_msg_unread";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        // Both tables go through the helper's upsert, so inserting may update an existing row
        // instead of adding one.
        switch (match) {
            case 1:
                dbHelper.saveContact(values);
                notifyContactsChanged();
                break;
            case 4:
                dbHelper.saveHomeMessage(values);
                notifyHomeMessageChanged();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        contentResolver.notifyChange(uri, null);
        // The helper methods return no row id, so no row URI is built.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only the helper object is made here; the database file opens on the first get*Database
        // call.
        dbHelper = new ImDatabaseHelper(getContext());
        contentResolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor ret = null;
        // Codes 1 and 4 only set a table and use the caller's projection, selection and sort
        // order; the view codes run fixed SQL and ignore those arguments.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                qb.setTables("bjxh_contact");
                break;
            case 2:
                ret = dbHelper.queryFriendList();
                break;
            case 3:
                ret = dbHelper.queryNewFriendList();
                break;
            case 4:
                qb.setTables("home_message");
                break;
            case 5:
                ret = dbHelper.queryHomeMessages();
                break;
            case 6:
                ret = dbHelper.queryUnreadCount();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A null ret here means a table URI was matched, so the builder runs the caller's query.
        if (ret == null) {
            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        // Ties the cursor to the URI so the notifyChange calls above reach it, e.g. a
        // FRIEND_LIST_URI cursor reloads after a contact insert.
        ret.setNotificationUri(contentResolver, uri);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        final int match = URI_MATCHER.match(uri);
        // Same table and notification rules as delete.
        switch (match) {
            case 1:
                count = db.update("bjxh_contact", values, selection, selectionArgs);
                notifyContactsChanged();
                break;
            case 4:
                count = db.update("home_message", values, selection, selectionArgs);
                notifyHomeMessageChanged();
                break;
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        contentResolver.notifyChange(uri, null);
        return count;
    }

}
