/*
 * Collects the distinct, non-empty phone numbers of calls that aren't outgoing and are dated after
 * a given time. It returns an empty set, never null, when READ_CALL_LOG isn't granted.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 通话记录辅助类
 */
public final class CallLogHelper {

    private CallLogHelper() {
    }

    public static Set<String> getRecentCallNumbers(Context context, long beginTime) {
        Set<String> set = new HashSet<>();

        // permission check
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return set;
        }

        Uri callUri = CallLog.Calls.CONTENT_URI;
        String[] querys = new String[]{CallLog.Calls.NUMBER};
        // 非呼出且晚于 beginTime 的通话
        String where = CallLog.Calls.TYPE + " != ? AND " + CallLog.Calls.DATE + " > ?";
        // The arguments bind the outgoing type and beginTime in the order of the placeholders.
        // DATE is compared strictly, so a call dated exactly at beginTime is excluded.
        String[] args = new String[]{String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(beginTime)};
        Cursor callCursor = null;
        try {
            callCursor = context.getContentResolver().query(callUri, querys, where, args, null);
            if (callCursor != null) {
                while (callCursor.moveToNext()) {
                    // Column 0 is NUMBER, the only projected column; the HashSet drops numbers
                    // that repeat across calls.
                    String callNum = callCursor.getString(0);
                    if (!TextUtils.isEmpty(callNum)) {
                        set.add(callNum);
                    }
                }
            }
        } finally {
            // Closes the cursor even if the query or a read throws.
            FileUtils.closeQuietly(callCursor);
        }
        return set;
    }

}
