/*
 * Builds SimpleDB select strings for the video, and for the payment domains, with attribute names
 * taken from DbItemVideos. String values are wrapped in single quotes after escapeValue doubles
 * any quote inside them. The SelectVideosSort enum maps each UI sort option to the attribute and
 * direction used by the listing query. Only the text is produced here; running it is left to the
 * caller.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import java.util.Calendar;

import org.mitarex.avesha.vcicore.aws.ui.SortVideoOption;

import unnamed.ConvertUtils;

public final class QueryHelper {
    private static final String TAG = QueryHelper.class.getSimpleName();

    private QueryHelper() {
    }

    // Doubles single quotes so a value cannot break out of its quoted literal.
    private static String escapeValue(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns " between 'a' and 'b'", running from the 1st of this month at 00:00:00.000 to the
     * last day at 23:59:59.999.
     */
    private static String currentMonthRange(){
        Calendar start = Calendar.getInstance();
        Calendar finish = Calendar.getInstance();

        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Year and month come from start, while the day count comes from finish, which still holds
        // the current date; for example, a 30-day month ends on day 30.
        finish.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), finish.getActualMaximum(Calendar.DATE), 23, 59, 59);
        finish.set(Calendar.MILLISECOND, 999);

        StringBuilder builder = new StringBuilder();
        builder.append(" between '");
        builder.append(ConvertUtils.formatDateTime(start.getTimeInMillis()));
        builder.append("' and '");
        builder.append(ConvertUtils.formatDateTime(finish.getTimeInMillis()));
        builder.append("'");

        return builder.toString();
    }

    /**
     * Payment records of a device: the names of at most maxItems items of "vci_v2_payments" whose
     * deviceId is the given one.
     */
    public static String buildQuery(int maxItems, String deviceId) {
        StringBuilder builder = new StringBuilder();

        builder.append("select itemName() from ").append("vci_v2_payments");
        builder.append(" where ").append(DbItemVideos.FIELD_NAME_DEVICEID).append(" = '");
        builder.append(escapeValue(deviceId)).append("'");
        builder.append(" LIMIT ").append(maxItems);

        return builder.toString();
    }

    /**
     * Finds at most one video item whose stored checksum equals this one, formatted by
     * ConvertUtils.formatCheckSum so that the text matches what was written.
     */
    public static String buildCheckSumQuery(long checkSum){
        StringBuilder builder = new StringBuilder();

        builder.append("select itemName() from ");
        builder.append("vciVideos");
        builder.append(" where ");
        builder.append(DbItemVideos.FIELD_NAME_CHECK_SUM);
        builder.append(" is not null ");
        builder.append(" AND ");
        builder.append(DbItemVideos.FIELD_NAME_CHECK_SUM).append(" ='");
        builder.append(ConvertUtils.formatCheckSum(checkSum));
        builder.append("' LIMIT 1");

        return builder.toString();
    }

    /**
     * Returns full video items whose liked attribute equals the given id, up to countItems.
     */
    public static String buildLikedQuery(String selectedItemId, int countItems){
        StringBuilder builder = new StringBuilder();

        builder.append("select * from ").append("vciVideos");
        builder.append(" where ");
        builder.append(DbItemVideos.FIELD_NAME_LIKED).append(" = ").append("'").append(escapeValue(selectedItemId)).append("'");
        builder.append(" LIMIT ").append(countItems);

        return builder.toString();
    }

    /**
     * Counts the device's videos posted in the current month under the given app version. SimpleDB
     * compares strings, so the range test works only if formatDateTime output sorts in time order.
     */
    public static String buildCountQuery(String appVersion, String selectedDeviceId) {
        StringBuilder builder = new StringBuilder();

        builder.append("select count(*)");
        builder.append(" from ").append("vciVideos");
        builder.append(" where ").append(DbItemVideos.FIELD_NAME_DEVICEID).append(" ='");
        builder.append(escapeValue(selectedDeviceId)).append("'");
        builder.append(" and ").append("(").append(DbItemVideos.FIELD_NAME_POSTED).append(currentMonthRange()).append(")");
        builder.append(" AND ").append(DbItemVideos.FIELD_NAME_APP_VERSION).append(" ='");
        builder.append(escapeValue(appVersion)).append("'");

        return builder.toString();
    }

    /**
     * Each constant carries the attribute to sort on and the sort direction; CustomFilter and
     * Check reuse the posted ordering.
     */
    public enum SelectVideosSort{
        Posted(DbItemVideos.FIELD_NAME_POSTED, "desc"),
        Downloaded(DbItemVideos.FIELD_NAME_DOWNLOADED, "desc"),
        Score(DbItemVideos.FIELD_NAME_SCORE_SUM, "desc"),
        Size(DbItemVideos.FIELD_NAME_SIZE, "asc"),
        CustomFilter(DbItemVideos.FIELD_NAME_POSTED, "desc"),
        Check(DbItemVideos.FIELD_NAME_POSTED, "desc");

        public final String mSortField;
        public final String mSortDirect;
        SelectVideosSort(String sortField, String sortDirect){
            mSortField = sortField;
            mSortDirect = sortDirect;
        }

        /**
         * Options not listed here throw IllegalArgumentException, and a null option throws
         * NullPointerException from the switch. Check has no matching option.
         */
        public static SelectVideosSort fromSortVideoOption(SortVideoOption option){
            switch (option){
                case CustomFiler:
                    return CustomFilter;
                case Downloaded:
                    return Downloaded;
                case Posted:
                    return Posted;
                case Score:
                    return Score;
                case Size:
                    return Size;
                default:
                    throw new IllegalArgumentException("SortVideoOption type not supported");
            }
        }
    }

    /**
     * SimpleDB sorts only on an attribute that appears in a where predicate, and the is not null
     * test supplies it; only items with checked equal to true are listed. Example: Size with 50
     * gives where size is not null AND checked = 'true' order by size asc LIMIT 50.
     */
    public static String buildSelectQuery(SelectVideosSort selectVideoSort, int maxItem){
        StringBuilder builder = new StringBuilder();

        builder.append("select * from ").append("vciVideos").append(" where ");
        builder.append(selectVideoSort.mSortField);
        builder.append(" is not null ");
        builder.append(" AND ");
        builder.append(DbItemVideos.FIELD_NAME_CHECKED);
        builder.append(" = 'true' ");
        builder.append(" order by ");
        builder.append(selectVideoSort.mSortField).append(" ").append(selectVideoSort.mSortDirect);
        builder.append(" LIMIT ").append(maxItem);

        return builder.toString();
    }
}
