/* Stand-in for LitePal (not served by any registry): base class of the stored models; writes the
 * model's fields to its table. */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.util.HashSet;
import java.util.Set;

public class LitePalSupport {

    /** Fields written by the next update even though they hold their default value. */
    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    /**
     * Updates the rows matching the conditions (conditions[0] the where clause, the rest its
     * arguments); fields holding their default value are left as stored unless setToDefault named
     * them. Returns the number of rows updated.
     */
    public int updateAll(String... conditions) {
        ContentValues values = LitePal.values(this, fieldsToSetToDefault, false);
        fieldsToSetToDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.db(getClass()).update(getClass().getSimpleName(), values, LitePal.clause(conditions),
                LitePal.args(conditions));
    }

    /** Updates the rows matching the conditions, or inserts this model when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions.length > 0 && LitePal.where(conditions).findFirst(getClass()) != null) {
            updateAll(conditions);
            return true;
        }
        fieldsToSetToDefault.clear();
        return LitePal.db(getClass()).insert(getClass().getSimpleName(), null,
                LitePal.values(this, fieldsToSetToDefault, true)) != -1;
    }
}
