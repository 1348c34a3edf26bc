package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.FoundFriend;
import org.mitarex.avesha.vcicore.sync.FoundFriendsActivity;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

/**
 * Finds the address book contacts who use the app and have uploaded their own video: their phone
 * numbers, in international form, are looked up in the "phone" attribute of the user domain. Each
 * one is stored as a FoundFriend row, and a notification opens the list.
 */
public final class FriendFinder {
    /** Values per "in (...)" list of one select. */
    private static final int BATCH = 20;

    private FriendFinder() {
    }

    /**
     * Returns the number of friends found. A server or database error ends the search with the
     * friends found so far.
     */
    public static int findFriends(Context context, DBOpenHelper dbHelper) {
        int found = 0;
        try {
            String ownerId = Login.getInstance(context).accountId;
            Map<String, String> lookupByPhone = readContactPhones(context);
            List<String> phones = new ArrayList<>(lookupByPhone.keySet());
            AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();
            FoundFriendDao dao = dbHelper.getDao(FoundFriend.class);
            PreviewManager previews = PreviewManager.getInstance();
            for (int i = 0; i < phones.size(); i += BATCH) {
                StringBuilder sb = new StringBuilder("select phone from ")
                        .append(SdbHelper.quoteName("vci_v2_users")).append(" where phone in (");
                List<String> batch = phones.subList(i, Math.min(i + BATCH, phones.size()));
                for (int j = 0; j < batch.size(); j++) {
                    sb.append(j == 0 ? "" : ",").append(SdbHelper.quoteValue(batch.get(j)));
                }
                sb.append(')');
                String nextToken = null;
                do {
                    SelectResult result = sdb.select(new SelectRequest(sb.toString()).withNextToken(nextToken));
                    for (Item item : result.getItems()) {
                        String userId = item.getName();
                        if (userId.equals(ownerId) || item.getAttributes().isEmpty()) {
                            continue;
                        }
                        Pair<String, String> video = SdbVContact.getSelfVideo(sdb, userId);
                        if (video == null) {
                            continue;
                        }
                        String lookupKey = lookupByPhone.get(item.getAttributes().get(0).getValue());
                        FoundFriend friend = new FoundFriend();
                        friend.setId(userId + "-" + lookupKey);
                        friend.setCreated(new Date());
                        friend.setUserId(userId);
                        friend.setLookupKey(lookupKey);
                        friend.setServerlUrl(video.first);
                        friend.setServerThumb(video.second);
                        friend.setUrlVideo(previews.getUrl(video.first));
                        friend.setUrlThumb(previews.fetchPreview(video.second));
                        dao.createOrUpdate(friend);
                        found++;
                    }
                    nextToken = result.getNextToken();
                } while (!TextUtils.isEmpty(nextToken));
            }
        } catch (SQLException | AmazonClientException | BaseAwsException | BaseCryptoException e) {
            LogUtils.logError(e);
        }
        if (found > 0) {
            showFoundNotification(context, found);
        }
        return found;
    }

    /**
     * Maps each phone number of the address book, in E.164 form, to its contact's lookup key.
     * Numbers without a country code are read as numbers of the SIM's (else the locale's) country.
     */
    private static Map<String, String> readContactPhones(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = (tm == null) ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        country = country.toUpperCase(Locale.US);
        Map<String, String> lookupByPhone = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.LOOKUP_KEY}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String phone = PhoneNumberUtils.formatNumberToE164(cursor.getString(0), country);
                    if (phone != null) {
                        lookupByPhone.put(phone, cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return lookupByPhone;
    }

    private static void showFoundNotification(Context context, int found) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "VCI_MAIN");
        builder.setAutoCancel(true);
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        builder.setContentTitle(context.getString(R.string.joined_set_as_video_contact));
        builder.setContentText(context.getResources().getQuantityString(R.plurals.friends_found, found, found));
        builder.setContentIntent(PendingIntent.getActivity(context, NotificationIds.SYNC_FRIENDS,
                FoundFriendsActivity.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationHelper.notifyById(context, NotificationIds.SYNC_FRIENDS, builder.build());
    }
}
