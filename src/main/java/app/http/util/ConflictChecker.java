package app.http.util;

import android.content.Context;

import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese medicines that must not be prescribed together, from the pairs of
 * R.array.medicine_conflict_pairs ("name,name").
 */
public class ConflictChecker {

    /**
     * The names of the medicines that conflict with the given one; empty when none does.
     */
    public static String[] checkConflicts(Context context, String medicineName) {
        List<String> conflicts = new ArrayList<>();
        for (String pair : context.getResources().getStringArray(R.array.medicine_conflict_pairs)) {
            String[] names = pair.split(",");
            if (names[0].equals(medicineName)) {
                conflicts.add(names[1]);
            } else if (names[1].equals(medicineName)) {
                conflicts.add(names[0]);
            }
        }
        return conflicts.toArray(new String[0]);
    }
}
