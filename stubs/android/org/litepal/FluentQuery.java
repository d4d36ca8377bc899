/* Stand-in for LitePal (not served by any registry): a where/order/limit/offset query over one
 * model table. */
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports only where, order, limit and offset ahead of find or findFirst, whereas LitePal's own
 * query also offers select, count and the aggregate functions.
 */
public class FluentQuery {

    private final String[] conditions;
    private String order;
    private int limit;
    private int offset;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        // SQLite reads "LIMIT offset,count"; a count of -1 means no limit.
        String range = offset > 0 ? offset + "," + (limit > 0 ? limit : -1) : limit > 0 ? String.valueOf(limit) : null;
        List<T> list = new ArrayList<>();
        try (Cursor c = LitePal.db(modelClass).query(modelClass.getSimpleName(), null, LitePal.clause(conditions),
                LitePal.args(conditions), null, null, order, range)) {
            while (c.moveToNext()) {
                list.add(LitePal.read(modelClass, c));
            }
        }
        return list;
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
