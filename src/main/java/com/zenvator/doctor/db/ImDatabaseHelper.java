/*
 * Owns the im.db schema and the read and write queries behind DBProvider. Two tables are kept:
 * bjxh_contact for contacts and friend requests, and home_message for home-screen entries. Writes
 * are upserts: a row is looked up by a key and then inserted or updated. The four view queries
 * return raw cursors over fixed SQL, or null if the SQL throws. onCreate and onUpgrade both build
 * the schema, and onUpgrade ends by calling onCreate to add any table still missing.
 */
package com.zenvator.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.Logger;

public class ImDatabaseHelper extends SQLiteOpenHelper {
    ImDatabaseHelper(Context context) {
        // Schema version 6; raising it runs onUpgrade on existing installs.
        super(context, "im.db", null, 6);
    }

    public void saveContact(ContentValues values) {
        String phone = (String) values.get("phone");
        // Null or empty keys become "" because SQLite bind arguments may not be null.
        phone = TextUtils.isEmpty(phone) ? "" : phone;
        String userId = (String) values.get("im_id");
        userId = TextUtils.isEmpty(userId) ? "" : userId;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // A row counts as the same contact if either phone or im_id matches.
            c = db.rawQuery("select * from bjxh_contact where phone=? OR im_id=?",
                new String[] {phone, userId});
        } catch (Exception e) {
            Logger.e(e);
        }

        // If the lookup threw, c stays null and the values are inserted as a new row.
        if ((c == null) || (c.getCount() == 0)) {
            db.insert("bjxh_contact", null, values);
        } else {
            // 修改所有字段
            db.update("bjxh_contact", values, "phone=? OR im_id=?", new String[] {phone, userId});
        }
        if (c != null) {
            c.close();
        }
    }

    public void saveHomeMessage(ContentValues values) {
        String msgType = (String) values.get("msg_biz_type");
        // Messages without a business type are dropped without any write.
        if (TextUtils.isEmpty(msgType)) {
            return;
        }
        String userId = (String) values.get("im_id");
        userId = TextUtils.isEmpty(userId) ? "" : userId;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from home_message where msg_biz_type=? OR im_id=?",
                new String[] {msgType, userId});
        } catch (Exception e) {
            Logger.e(e);
        }

        if ((c == null) || (c.getCount() == 0)) {
            db.insert("home_message", null, values);
        } else {
            // 修改所有字段
            c.moveToFirst();
            // Unlike saveContact, only the first matching row, by its _id, is updated.
            db.update("home_message", values, "_id=?", new String[] {c.getString(c.getColumnIndex("_id"))});
        }
        if (c != null) {
            c.close();
        }
    }

    public Cursor queryFriendList() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // Friends are contacts of type 1 whose apply_type is 0.
            String sql = "select _id, phone, type, name, img, customer_id, im_id, apply_time, apply_message, apply_state, apply_type"
                + " from bjxh_contact where type = 1 and apply_type=0";
            c = db.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.e(e);
        }
        return c;
    }

    public Cursor queryHomeMessages() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // Rows flagged for home or carrying a date, newest first; SQLite orders NULL dates
            // lowest, so they come last.
            String sql = "select * from home_message where is_show_home = 1 or date is not NULL order by date desc";
            c = db.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.e(e);
        }
        return c;
    }

    public Cursor queryUnreadCount() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // Returns a single row with one column, cnt: messages that have a type and a positive
            // readcount.
            String sql = "select count(*) as cnt from home_message where msg_biz_type is not null and readcount > 0";
            c = db.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.e(e);
        }
        return c;
    }

    public Cursor queryNewFriendList() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            String sql = "select _id, phone, type, name, img, customer_id, im_id, apply_time, apply_message, apply_state, apply_type"
                + " from bjxh_contact "
                + " where type = 1 and ((apply_type >0 and apply_state =0) or (apply_type >=0 and apply_state =1) or (apply_type =-1 and apply_state =2))"
                + " order by apply_time desc ";
            c = db.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.e(e);
        }
        return c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        db.execSQL("CREATE TABLE IF NOT EXISTS bjxh_contact (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "phone TEXT," + "type INTEGER NOT NULL DEFAULT 0," + "name TEXT," + "rel INTEGER NOT NULL DEFAULT 0,"
            + "img TEXT," + "remark TEXT," + "address TEXT," + "status TEXT," + "isReferral BLOB,"
            + "isConsultation BLOB," + "isConsult BLOB," + "isJJJZ BLOB," + "isDYFZ BLOB," + "status_referral TEXT,"
            + "status_consultation TEXT," + "status_consult TEXT," + "status_jjjz TEXT," + "status_dyfz TEXT,"
            + "customer_id TEXT," + "im_id TEXT," + "channel_from TEXT," + "apply_time TEXT,"
            + "apply_message TEXT," + "apply_state INTEGER NOT NULL DEFAULT -1,"
            + "apply_type INTEGER NOT NULL DEFAULT -1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS home_message (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "date INTEGER," + "msg_id TEXT," + "msg_desc TEXT," + "msg_biz_type TEXT," + "msg_title TEXT,"
            + "is_show_home BLOB," + "readcount INTEGER NOT NULL DEFAULT 0," + "im_id TEXT," + "customer_id TEXT,"
            + "img TEXT," + "sender TEXT," + "mime_type TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("DBHelper", "dev Upgrading database from version " + oldVersion + " to " + newVersion);
        // These two column checks run on every upgrade, whatever oldVersion is, and each column is
        // added only when missing.
        if (lacksColumn(db, "bjxh_contact", "apply_time")) {
            // 此時 bjxh_contact 沒有 apply_time
            db.execSQL("ALTER TABLE bjxh_contact ADD apply_time TEXT");
        }
        if (lacksColumn(db, "bjxh_contact", "apply_message")) {
            // 此時 bjxh_contact 沒有 apply_message
            db.execSQL("ALTER TABLE bjxh_contact ADD apply_message TEXT");
        }
        if (oldVersion < 4) {
            // 添加表 home_message
            db.execSQL("CREATE TABLE IF NOT EXISTS home_message (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date INTEGER," + "msg_id TEXT," + "msg_desc TEXT," + "msg_biz_type TEXT," + "msg_title TEXT,"
                + "is_show_home BLOB," + "readcount INTEGER NOT NULL DEFAULT 0," + "im_id TEXT,"
                + "customer_id TEXT," + "img TEXT," + "sender TEXT," + "mime_type TEXT" + ");");
        }
        if (oldVersion < 5) {
            // bjxh_contact 添加 channel_from
            db.execSQL("ALTER TABLE bjxh_contact ADD channel_from TEXT");
        }
        // No table is dropped, so stored rows survive; CREATE IF NOT EXISTS only adds a table that
        // still does not exist.
        onCreate(db);
    }

    /** True when the table exists and has no column with the given name. */
    private static boolean lacksColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIdx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIdx))) {
                    return false;
                }
            }
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }
}
