/*
 * Reads and writes one account's monthly download usage as a SimpleDB item with accountId, month
 * and download attributes. loadForAccount selects the item for the current month, or returns a
 * fresh unsaved instance with a random item name and zero usage. Callers change the byte count
 * with setDownloadSize and persist it with save. In memory the usage is kept in bytes, while the
 * stored download attribute holds megabytes as a zero-padded float string.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;

/** <ul>
 *     <li>vci_v2_users_stat
 *     <ul>
 *         <li>accountId</li>
 *         <li>month</li>
 *         <li>download</li>
 *     </ul>
 * </li> */
public final class QuotaStore {
    private static final String TABLE_NAME =  "vci_v2_users_stat";

    private static final    String TAG           = "cga";
    private                 String itemName      ;
    private                 String accountId     ;
    private                 Date   month         ;
    private                 long   downloadSize  ;

    /**
     * Shared static formatter for the month attribute. Lenient parsing rolls out-of-range fields
     * over instead of failing, and formatting uses the default time zone.
     */
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("yyyy-MM", Locale.US);
    static {MONTH_FORMAT.setLenient(true);}

    private QuotaStore(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Attributes other than the three known names are ignored, and a missing one leaves its field
     * null or zero. The stored megabyte value is scaled back to bytes: a value decoding to 2.5
     * becomes 2.5 × 1,048,576 = 2,621,440 bytes.
     */
    private static QuotaStore fromItem(AmazonSimpleDB client, Item item) throws BaseAwsException {
        List<Attribute> fieldList = item.getAttributes();
        checkAttributes(fieldList);

        QuotaStore store = new QuotaStore(item.getName());

        for (Attribute field : fieldList) {
            String name = field.getName();
            String value = field.getValue();

            if ("accountId".equals(name)) {
                store.accountId = value;
            } else if ("month".equals(name)) {
                store.month = parseMonth(value);
            } else if ("download".equals(name)) {
                final float MEGABYTE = 1024f * 1024f;
                store.downloadSize = (long) (SdbHelper.decodeFloat(value) * MEGABYTE);
            }
        }

        return store;
    }

    @NonNull
    public static QuotaStore loadForAccount(AmazonSimpleDB client, String accountId) throws BaseAwsException {
        long time = System.currentTimeMillis();
        // The current time is reduced to the start of its month, so every call within one month
        // looks up the same item.
        Date month = DateUtils.startOfMonth(new Date(time));
        return loadOrCreate(client, accountId, month);
    }

    @NonNull
    private static QuotaStore loadOrCreate(AmazonSimpleDB client, String accountId, Date month) throws BaseAwsException {
        // The account id and the month text both go through SimpleDB value quoting before being
        // joined into the select expression, and the table name goes through name quoting.
        String valueMonth = SdbHelper.quoteValue(formatMonth(month));

        String sqlExpression = "select * from " + SdbHelper.quoteName(TABLE_NAME) +
                " where accountId = " + SdbHelper.quoteValue(accountId) +
                " and month=" + valueMonth;
        // Consistent read makes the select see writes that have already completed, such as a save
        // made earlier in the same month.
        SelectRequest request = new SelectRequest(sqlExpression).withConsistentRead(true);
        SelectResult result = client.select(request);

        List<Item> items = result.getItems();

        // When several items match, only the first one returned is used.
        if (items.size() > 0) {
            return fromItem(client, items.get(0));
        }

        // Nothing is written here; the new item appears on the server only when save is called,
        // under this random name.
        QuotaStore newStore = new QuotaStore(UUID.randomUUID().toString());
        newStore.accountId      = accountId;
        newStore.month          = month;
        newStore.downloadSize   = 0;
        return newStore;
    }

    private static String formatMonth(Date month) {
        return MONTH_FORMAT.format(month);
    }

    /**
     * Returns null after logging when the text cannot be parsed, which leaves the store's month
     * null.
     */
    private static Date parseMonth(String value) {
        try {
            return MONTH_FORMAT.parse(value);
        } catch (ParseException e) {
            LogUtils.logError(e);
        }

        return null;
    }

    private static void checkAttributes(List<Attribute> attrs) {

    }

    private static void prepareAttributes(List<ReplaceableAttribute> attrs) {

    }

    public static boolean save(AmazonSimpleDB client, QuotaStore quotaStore) throws BaseAwsException {
        return quotaStore.putToServer(client);
    }

    private boolean putToServer(AmazonSimpleDB client) throws BaseAwsException {
        List<ReplaceableAttribute> attrs = new ArrayList<>();
        attrs.add(new ReplaceableAttribute("accountId"  , accountId, Boolean.TRUE));
        attrs.add(new ReplaceableAttribute("month"      , formatMonth(month), Boolean.TRUE));
        // Bytes become megabytes here, so 5,242,880 bytes is stored as 5.0. Each attribute is sent
        // with replace set, so a save overwrites earlier values instead of adding more.
        attrs.add(new ReplaceableAttribute("download"   , SdbHelper.encodeFloat((float)downloadSize / 1024f / 1024f), Boolean.TRUE));

        prepareAttributes(attrs);

        PutAttributesRequest request = new PutAttributesRequest(TABLE_NAME, itemName, attrs);
        // Returns true on success; a client failure is thrown as BaseAwsException rather than
        // returned as false.
        return SdbHelper.putAttributesOrThrow(client, request);
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
