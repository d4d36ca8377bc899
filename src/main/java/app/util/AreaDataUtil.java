package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.http.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Places from the area table of yb_02.db, the database LauncherActivity copies from the assets:
 * area(area_id, area_name, parent_id), provinces under the parent id "0", cities under their
 * province.
 */
public class AreaDataUtil {

    /** The areas under parentId, in table order. */
    public static List<AreaInfo> getAreas(Context context, String parentId) {
        List<AreaInfo> areas = new ArrayList<>();
        // Opened read-only: creating an empty file here would stop the asset from being copied.
        String path = context.getDatabasePath("yb_02.db").getPath();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("select area_id, area_name from area where parent_id = ?",
                new String[]{parentId})) {
            while (cursor.moveToNext()) {
                AreaInfo area = new AreaInfo();
                area.setAreaId(cursor.getString(0));
                area.setAreaName(cursor.getString(1));
                areas.add(area);
            }
        } finally {
            database.close();
        }
        return areas;
    }
}
