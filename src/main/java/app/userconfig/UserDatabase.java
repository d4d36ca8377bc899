/*
 * An SQLite helper for one database file at schema version 4. It holds key/value tables for user
 * settings and avatar names, plus per-user tables for article columns, article read history and
 * search history. The generic insert, update and single-value query methods serve the key/value
 * tables for UserConfig, while the article and search methods filter every row by user_id. Each
 * method gets the database from getReadableDatabase or getWritableDatabase when it is called, and
 * closes the cursors it opens but not the database.
 */
package app.userconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.model.ArticleColumn;
import app.model.SearchRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Config, avatar, search history and article data save class
 *
 */
public class UserDatabase extends SQLiteOpenHelper {

    public UserDatabase(Context context) {
        // Existing installs with a lower version stored on the device go through onUpgrade when
        // the database is first opened.
        super(context, "zenvator_user.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key/value tables have no primary key or unique index, so one row per key depends on
        // callers checking for an existing row before they insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_data(user_key TEXT NOT NULL,user_value TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS avatar_data(avatar_key TEXT NOT NULL,avatar_value TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_data(upload_key TEXT NOT NULL,upload_value TEXT NOT NULL)");
        // _id grows with each insert and is what saveSearchHistory targets when it reuses the
        // oldest row; search_time holds epoch milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_his_data(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT NOT NULL," +
                "search_type INTEGER NOT NULL DEFAULT(-1)," +
                "search_key TEXT NOT NULL," +
                "search_time LONG NOT NULL DEFAULT(0))");

        db.execSQL("CREATE TABLE IF NOT EXISTS article_column(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT NOT NULL," +
                "column_id TEXT," +
                "column_name TEXT," +
                "column_type TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS article_history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT NOT NULL," +
                "history_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS upload_data(upload_key TEXT NOT NULL,upload_value TEXT NOT NULL)");
        }

        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS search_his_data(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT NOT NULL," +
                    "search_type INTEGER NOT NULL DEFAULT(-1)," +
                    "search_key TEXT NOT NULL," +
                    "search_time LONG NOT NULL DEFAULT(0))");
        }

        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS article_column(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT NOT NULL," +
                    "column_id TEXT," +
                    "column_name TEXT," +
                    "column_type TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS article_history(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT NOT NULL," +
                    "history_id TEXT)");
        }

        // Creates any table still missing; IF NOT EXISTS makes the tables the blocks above already
        // created harmless to repeat.
        onCreate(db);
    }

    // ********************************************************************
    // Functions from user_data table
    // ********************************************************************

    public void insertRow(String tableName, ContentValues values){
        SQLiteDatabase db = getWritableDatabase();
        db.insert(tableName,null,values);
    }

    public void updateRows(String tableName,ContentValues values,String whereClause,String[] whereArgs){
        SQLiteDatabase db = getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Returns column index 1 of the first matching row, which is the value column of user_data and
     * avatar_data because both tables declare the key first. Returns null when no row matches.
     */
    public String querySingleValue(String tableName,String selection,String []selectionArgs){
        String value = null ;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(tableName, null, selection, selectionArgs,null, null, null);
        if(c!=null){
            if(c.moveToFirst()){
                value = c.getString(1) ;
            }
            c.close();
        }
        return value ;
    }

    /**
     * 保存我的栏目,固定栏目
     * @param userId
     * @param articles
     */
    public void replaceColumns(String userId, LinkedHashMap<String, List<ArticleColumn>> articles) {
        SQLiteDatabase db = getWritableDatabase();
        // The user's old rows are deleted before any insert. Each inserted row takes its group's
        // map key as column_type, in the map's iteration order.
        db.delete("article_column", "user_id=?", new String[]{userId});
        for (String o : articles.keySet()) {
            List<ArticleColumn> columns = articles.get(o);
            for (int i = 0; i < columns.size(); i++) {
                ContentValues cv = new ContentValues();
                ArticleColumn column = columns.get(i);
                cv.put("user_id", userId);
                cv.put("column_id", column.getColumnId());
                cv.put("column_name", column.getColumnName());
                cv.put("column_type", o);
                db.insert("article_column", null, cv);
            }
        }
    }

    /**
     * 获取我的栏目或固定栏目
     * @param userId
     * @param columnType 空就是获取所有的，非空获取某一类
     * @return
     */
    public List<ArticleColumn> queryColumns(String userId, String columnType) {
        List<ArticleColumn> columns = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c ;
        // An empty type applies no type filter, so both column groups come back.
        if (TextUtils.isEmpty(columnType)) {
            c = db.query("article_column", null, "user_id=?", new String[]{userId}, null, null, null);
        }else {
            // Without an ORDER BY clause, the rows come back in whatever order SQLite returns
            // them.
            c = db.query("article_column", null, "user_id=? AND column_type=?", new String[]{userId, String.valueOf(columnType)}, null, null, null);
        }
        if (c != null) {
            while (c.moveToNext()) {
                ArticleColumn column = new ArticleColumn();
                column.setColumnId(c.getString(c.getColumnIndex("column_id")));
                column.setColumnName(c.getString(c.getColumnIndex("column_name")));
                columns.add(column);
            }
            c.close();
        }
        return columns;
    }

    /**
     * 获取历史记录
     * @param userId
     * @return
     */
    public List<String> queryHistoryIds(String userId) {
        List<String> ids = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("article_history", null, "user_id=?", new String[]{userId}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("history_id")));
            }
            c.close();
        }
        return ids;
    }

    /**
     * 添加到历史记录
     * @param userId
     * @param historyId
     */
    public void addArticleHistory(String userId, String historyId) {
        // Empty ids and ids already recorded for this user are skipped, so each article appears at
        // most once per user.
        if (TextUtils.isEmpty(historyId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("history_id", historyId);

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("article_history", null, "user_id=? AND history_id=?", new String[]{userId, historyId}, null, null, null);
        if (c == null || c.getCount() == 0) {
            db.insert("article_history", null, cv);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * 获取所有的搜索关键字
     * @param userId
     * @param searchType
     * @return
     */
    public List<SearchRecord> querySearchRecords(String userId, int searchType) {
        List<SearchRecord> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Newest first, because the rows are ordered by search_time descending.
        Cursor c = db.query("search_his_data", null, "user_id=? AND search_type=?", new String[]{userId, String.valueOf(searchType)}, null, null, "search_time desc");
        if (c != null) {
            while (c.moveToNext()) {
                SearchRecord searchRecord = new SearchRecord();
                searchRecord.setUserId(userId);
                searchRecord.setSearchType(searchType);
                searchRecord.setSearchKey(c.getString(c.getColumnIndex("search_key")));
                searchRecord.setSearchTime(c.getLong(c.getColumnIndex("search_time")));
                records.add(searchRecord);
            }
            c.close();
        }
        return records;
    }

    /**
     * 保存一个搜索关键字，如果已存在则更新时间
     * @param userId
     * @param searchType
     * @param searchKey
     */
    public void saveSearchHistory(String userId, int searchType, String searchKey) {
        // An empty key is ignored. The first update refreshes search_time when the key already
        // exists for this user and type.
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("search_type", searchType);
        cv.put("search_key", searchKey);
        cv.put("search_time", System.currentTimeMillis());
        int updateCount = db.update("search_his_data", cv, "user_id=? AND search_type=? AND search_key=? ", new String[]{userId, String.valueOf(searchType), searchKey});
        // With five or more rows, the oldest row, the last one in the newest-first order, is
        // overwritten with the new key and time. With fewer than five rows, a new row is inserted.
        // Saving a to e in order and then f reuses the row of a, so five keys remain.
        if (updateCount <= 0) {
            Cursor c = db.query("search_his_data", null, "user_id=? AND search_type=?", new String[]{userId, String.valueOf(searchType)}, null, null, "search_time desc");
            if (c != null && c.getCount() >= 5) {
                c.moveToLast();// 把最近最久未使用的移除
                db.update("search_his_data", cv, "_id=?", new String[]{c.getString(c.getColumnIndex("_id"))});
            } else {
                db.insert("search_his_data", null, cv);
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 删除一条搜索历史
     * @param userId
     * @param searchType
     * @param searchKey
     */
    public void deleteSearchHistory(String userId, int searchType, String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }
        // Removes only the rows whose user, type and key all match exactly.
        getWritableDatabase().delete("search_his_data", "user_id=? AND search_type=? AND search_key=? ", new String[]{userId, String.valueOf(searchType), searchKey});
    }

    /**
     * 删除所有某一类搜索历史
     * @param userId
     * @param searchType
     */
    public void deleteAllSearchHistory(String userId, int searchType) {
        // Removes every key of one search type for the user; other types are kept.
        getWritableDatabase().delete("search_his_data", "user_id=? AND search_type=?", new String[]{userId, String.valueOf(searchType)});
    }
}
