/*
 * Helpers for SQLite work. upsert inserts or updates depending on how many rows match. The other
 * helpers join selection clauses and their argument arrays in the same order, so placeholders and
 * values stay aligned.
 */
package unnamed;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlUtils {
    /**
     * Update or insert row.
     *
     * @param ignoredColumns    columns to ignored on update.
     * @return 1: if row inserted; 0: if row updated; -1: error
     */
    public static int upsert(@Nullable SQLiteDatabase db, String table, @Nullable String where,
                             String[] selectionArgs, @NonNull ContentValues values, @Nullable String[] ignoredColumns) {
        if (db == null) {
            return -1;
        }

        // Counts the matching rows; a count of 0 leads to an insert with all values, ignored
        // columns included.
        long count = DatabaseUtils.queryNumEntries(db, table, where, selectionArgs);
        if (count == 0) {
            long id = db.insert(table, null, values);
            // insert returns the new row id or -1, which this maps to 1 or -1.
            return id == -1 ? -1 : 1;
        }

        if (ignoredColumns != null) {
            for (String key : ignoredColumns) {
                // Removes keys from the caller's own ContentValues, so the caller's object changes
                // after an update.
                values.remove(key);
            }
        }

        // Updates every row matching where; the update count isn't checked, so 0 only means that
        // matching rows existed when they were counted.
        db.update(table, values, where, selectionArgs);
        return 0;
    }

    public static String andSelection(@Nullable String selA, @Nullable String selB) {
        if (TextUtils.isEmpty(selA)) {
            return selB;
        } else if (TextUtils.isEmpty(selB)) {
            return selA;
        } else {
            // Each side is wrapped in parentheses so an OR inside keeps its grouping; for example
            // "a=? OR b=?" and "c=?" give "(a=? OR b=?) AND (c=?)".
            return "(" + selA + ") AND (" + selB + ")";
        }
    }

    public static String[] concatArgs(@Nullable String[] args1, @Nullable List<String> conditionArgs) {
        // Null extra arguments return args1 unchanged, which may itself be null.
        if (conditionArgs == null) return args1;

        String[] allArgs;
        if (args1 != null) {
            // args1 comes first, matching the order andSelection puts the clauses in; for example
            // ["1"] plus ["2","3"] gives ["1","2","3"].
            List<String> listConcat = new ArrayList<>(Arrays.asList(args1));
            listConcat.addAll(conditionArgs);
            allArgs = listConcat.toArray(new String[listConcat.size()]);
        } else {
            allArgs = conditionArgs.toArray(new String[conditionArgs.size()]);
        }
        return allArgs;
    }

    public static String[] concatArgs(@Nullable String[] args1, @Nullable String[] args2) {
        if (args2 == null) return args1;
        return concatArgs(args1, Arrays.asList(args2));
    }
}
