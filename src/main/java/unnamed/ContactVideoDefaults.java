/*
 * Gives contacts default videos from the app's bundled assets. setDefaultVideos copies the assets
 * and puts the first video of each preset type on the default, hidden-number and unknown contact
 * rows. Then, if phone and contacts permissions are granted, it gives videos to recently called
 * address book contacts, either by words in their names or round-robin. Each assignment saves the
 * media file, then the display options derived from the video and the screen, then the contact.
 * The prompt dialog helpers and isDefaultContactsReady let an activity ask the user first and
 * check the contact table.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;

import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.SelectedContact;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.callhandler.ContactInfo;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.wizard.AssetVideoItem;
import org.mitarex.avesha.videocallid.R;

public final class ContactVideoDefaults {
    private static final String TAG = "cnh";
    /**
     * The ID is derived from a fixed string's hashCode, so it is the same on every run and lets
     * handleDialogResult recognise the prompt shown by showPromptDialog.
     */
    private static final int DIALOG_ID = "DIALOG_ID_PROMPT_FILL_CONTACT".hashCode();

    private ContactVideoDefaults() { }

    /**
     * Rounds half up to n decimals through BigDecimal; for example, 1.125f with n = 2 gives 1.13.
     * The BigDecimal holds the float's exact binary value, so 1.005f, stored slightly below 1.005,
     * gives 1.0.
     */
    private static float roundTo(float value, int n) {
        return new BigDecimal(value).setScale(n, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Looks up each recent number and keeps only those that resolve to an existing address book
     * contact, in the set's iteration order. The trace times the whole lookup loop.
     */
    private static List<ContactInfo> readContacts(final @NonNull Context context,
            final @NonNull Set<String> recentNumbers) {
        final Trace trace = PerformanceTracer.startTrace("frw_readContacts");
        final List<ContactInfo> result = new ArrayList<>(recentNumbers.size());
        for (final String number : recentNumbers) {
            final ContactInfo contact = ContactInfo.read(context, number);
            if (contact.isContactExists()) {
                result.add(contact);
            }
        }
        trace.stop();
        return result;
    }

    /**
     * Maps each item to its detection words. Items with an empty word set are not entered, so they
     * stay in the round-robin fallback list.
     */
    private static Map<AssetVideoItem, Set<String>> collectDetectWords(Context context, List<AssetVideoItem> items) {
        Map<AssetVideoItem, Set<String>> result = new HashMap<>();
        for (AssetVideoItem item : items) {
            Set<String> words = item.getDetectWords(context);
            if (!words.isEmpty()) {
                result.put(item, words);
            }
        }
        return result;
    }

    /**
     * The cutoff is now minus daysAgo days, for example 180 days when called from
     * setDefaultVideos; only numbers from calls after that time are returned.
     */
    private static Set<String> recentCallNumbers(final @NonNull Context context, final int daysAgo) {
        final Trace trace = PerformanceTracer.startTrace("frw_getCallLong");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        Set<String> callNumbers = CallLogHelper.getRecentCallNumbers(context, cal.getTimeInMillis());
        trace.stop();
        return callNumbers;
    }

    /**
     * Resolves one of the three preset contact rows. default sits above Addressbook and falls
     * through to its throw, so Addressbook and any unlisted type both raise
     * IllegalArgumentException.
     */
    private static VContact getContactOfType(final @NonNull VContactDao contactsDao,
            final @NonNull ContactType type) throws SQLException {
        switch (type) {
            default:
            case Addressbook:
                throw new IllegalArgumentException("Contact type " + type + " not supported for this operation");
            case Default:
                return contactsDao.getDefaultContact();
            case HiddenNumber:
                return contactsDao.getHiddenContact();
            case Unknown:
                return contactsDao.getUnknownContact();
        }
    }

    @Nullable
    private static AssetVideoItem findMatchingItem(ContactInfo info, Map<AssetVideoItem, Set<String>> words) {
        // Splits the display name on single spaces, lower-cases each part in the default locale,
        // and returns the first item whose word set holds a part; for example, "Home Office"
        // matches an item whose words include "office". Name parts are tried in order, but the
        // HashMap's iteration order decides between items that share a word.
        String[] names = info.getDisplayName().split(" ");
        for (String name : names) {
            String word = name.trim().toLowerCase(Locale.getDefault());
            for (Map.Entry<AssetVideoItem, Set<String>> entry : words.entrySet()) {
                if (entry.getValue().contains(word)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Nullable
    private static AssetVideoItem firstItemOfType(ContactType type) {
        // Takes the first item listed for the type, or null when the type has none; in that case
        // assignTypeContacts skips the row.
        List<AssetVideoItem> items = AssetVideoItem.getItems(type);
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    private static void assignAddressbookContacts(final Context context, final DBOpenHelper dbHelper,
            final VContactDao contactsDao, final VOptionsDao optionsDao,
            final List<ContactInfo> recentContacts, final Map<AssetVideoItem, File> files,
            final List<AssetVideoItem> addressbookVideos) throws IOException, SQLException {
        final Map<AssetVideoItem, Set<String>> detectWords = collectDetectWords(context, addressbookVideos);
        // Items with detect words are removed from the caller's list in place, so they go only to
        // contacts whose names match them.
        addressbookVideos.removeAll(detectWords.keySet());
        // The fallback is round-robin: with three remaining items, unmatched contacts get items 0,
        // 1, 2, 0, and so on. A matched contact does not advance the counter.
        int counter = 0;

        for (ContactInfo info : recentContacts) {
            AssetVideoItem item = findMatchingItem(info, detectWords);
            if (item == null) {
                item = addressbookVideos.get(counter);
                counter++;
                if (counter >= addressbookVideos.size()) {
                    counter = 0;
                }
            }
            // An item whose asset copy failed has no file, so the contact is skipped; a fallback
            // item skipped this way still used up its turn.
            File file = files.get(item);
            if (file != null) {
                applyAddressbookContact(context, dbHelper, contactsDao, optionsDao, info, item, file);
            }
        }
    }

    private static void assignTypeContacts(final Context context, final DBOpenHelper dbHelper,
            final VContactDao contactsDao, final VOptionsDao optionsDao, final Map<AssetVideoItem, File> files,
            final ContactType... types) throws SQLException, IOException {
        for (ContactType type : types) {
            AssetVideoItem item = firstItemOfType(type);
            if (item != null) {
                File file = files.get(item);
                if (file != null) {
                    applyPresetContact(context, dbHelper, contactsDao, optionsDao,
                            getContactOfType(contactsDao, type), item, file);
                }
            }
        }
    }

    /**
     * Creates the address book entry pointing at the video's URI, then reads it back by lookup key
     * and contact id to set its options. Nothing is written when the file yields no URI, and
     * options are left unset when the entry is not found after creation.
     */
    private static void applyAddressbookContact(final Context context, final DBOpenHelper dbHelper,
            final VContactDao contactsDao, final VOptionsDao optionsDao, final ContactInfo contact,
            final AssetVideoItem item, final File file) throws IOException, SQLException {
        final Trace trace = PerformanceTracer.startTrace("frw_handleAddressBookContact");
        final Uri uri = VideoThumbnails.toUri(file);
        if (uri != null) {
            final List<SelectedContact> fromContact = SelectedContact.fromContactInfo(contact);
            contactsDao.createAddressbookContacts(context, fromContact, uri, false);
            final VContact vContact = contactsDao.findAddressbookContact(contact.getLookupKey(), contact.getContactId());
            if (vContact != null) {
                // Makes sure the contact has an options object before applyItemOptions writes to
                // it. The options are saved before the contact that refers to them.
                VContact.setOptionsIfNeed(dbHelper, vContact);
                applyItemOptions(context, vContact.getOptions(), item);
                optionsDao.createOrUpdate(vContact.getOptions());
                contactsDao.createOrUpdate(vContact);
            }
        }
        trace.stop();
    }

    /**
     * Points an existing preset row at the copied file, then runs the same options, save-options,
     * save-contact sequence as address book contacts.
     */
    private static void applyPresetContact(final Context context, final DBOpenHelper dbHelper,
            final VContactDao contactsDao, final VOptionsDao optionsDao, final VContact slot,
            final AssetVideoItem item, final File file) throws IOException, SQLException {
        final Trace trace = PerformanceTracer.startTrace("frw_handlePresetContact");
        contactsDao.updateMediaFile(context, slot, file.getAbsolutePath(), false);
        VContact.setOptionsIfNeed(dbHelper, slot);
        applyItemOptions(context, slot.getOptions(), item);
        optionsDao.createOrUpdate(slot.getOptions());
        contactsDao.createOrUpdate(slot);
        trace.stop();
    }

    /**
     * Mutes the default ringtone when the video has sound, then computes a scale so the video
     * fills the screen width. For example, on a 1080x1920 screen with scaledDensity 3, the height
     * is 1920 - 114 = 1806; a 9:16 video is then 1806 * 9 / 16 = 1015 px wide after integer
     * division, and the scale 1080 / 1015 = 1.064 is stored as 1.06. When the video is already at
     * least as wide as the screen, the stored scale is left unchanged.
     */
    private static void applyItemOptions(Context context, VOptions options, AssetVideoItem item) {
        options.setMuteDefaultRingtone(item.isHasSound());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int statusBarH = (int) (metrics.heightPixels - 38 * metrics.scaledDensity);
        int width = statusBarH * item.getSize().getWidth() / item.getSize().getHeight();
        if (width < metrics.widthPixels) {
            float scaleVideo = (float) metrics.widthPixels / width;
            if (scaleVideo > 1) {
                scaleVideo = roundTo(scaleVideo, 2);
                options.setScaleVideo(scaleVideo);
            }
        }
    }

    /**
     * Shows the prompt with DIALOG_ID and OK and Cancel buttons; the button press comes back
     * through handleDialogResult.
     */
    public static void showPromptDialog(final @NonNull BaseActivity activity) {
        final String title = activity.getString(R.string.app_name);
        final String message = activity.getString(R.string.msg_set_video_for_frequently_used_contacts);
        AlertDialogFragment.show(activity, DIALOG_ID, title, message,
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), false);
    }

    /**
     * Runs setDefaultVideos on a new single-thread executor, so the listener is called on that
     * background thread. Any exception is logged and reported as false. shutdown lets the queued
     * task finish and then ends the thread.
     */
    public static void setDefaultVideoAsync(final @NonNull DBActivity activity, final @NonNull ResultListener listener) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setDefaultVideos(activity, listener);
                } catch (Exception e) {
                    LogUtils.logError(e);
                    listener.onResult(false);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Returns true only when the first-start prompt flag is set, write storage permission is
     * granted and the contact table holds exactly four rows. A database error leaves the count at
     * zero, which gives false.
     */
    public static boolean isDefaultContactsReady(Context context, VContactDao contactsDao) {
        boolean promptStart = AppPreferences.isPromptFillAtFirstStart(context);
        if (promptStart && PermissionHelper.hasWriteStoragePermission(context)) {
            long count = 0;
            try {
                count = contactsDao.countContacts();
            } catch (SQLException e) {
                LogUtils.logError(e);
            }
            return count == 4;
        }
        return false;
    }

    /**
     * Consumes only a positive click on the prompt from showPromptDialog, dismissing it. Other
     * dialogs and buttons return false so the caller can handle them. The result is cast to int,
     * so for alert dialogs it must be an Integer.
     */
    public static synchronized boolean handleDialogResult(final @NonNull DBActivity activity,
            final BaseDialogFragment dialog, final Object result) {
        if (dialog instanceof AlertDialogFragment) {
            final AlertDialogFragment fragment = (AlertDialogFragment) dialog;
            final int dialogId = fragment.getDialogId();
            final int button = (int) result;
            if (DIALOG_ID == dialogId && button == Dialog.BUTTON_POSITIVE) {
                fragment.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * The listener gets true whenever at least one asset file is available, even if no contact was
     * changed, and false when no file could be copied. Preset rows are filled before address book
     * contacts, and the address book step needs both phone and contacts permissions.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void setDefaultVideos(final @NonNull DBActivity activity,
            final @NonNull ResultListener listener) throws Exception {
        final Trace trace = PerformanceTracer.startTrace("frw_handleSetDefaultVideoForContacts");
        boolean didSomething = false;
        final Context context = activity.getApplicationContext();
        final Map<AssetVideoItem, File> files = AssetVideoCopier.copyAssetVideos(context);
        if (files.size() > 0) {
            final DBOpenHelper dbHelper = activity.getHelper();
            final VContactDao contactsDao = dbHelper.getDao(VContact.class);
            final VOptionsDao optionsDao = dbHelper.getDao(VOptions.class);
            assignTypeContacts(context, dbHelper, contactsDao, optionsDao, files,
                    ContactType.Default, ContactType.HiddenNumber, ContactType.Unknown);
            final boolean permissionsReady = PermissionHelper.hasPhonePermission(context)
                    && PermissionHelper.hasContactsPermission(context);
            if (permissionsReady) {
                final List<ContactInfo> recentContacts = readContacts(context, recentCallNumbers(context, 180));
                if (recentContacts.size() > 0) {
                    List<AssetVideoItem> addressbookVideos = AssetVideoItem.getItems(ContactType.Addressbook);
                    assignAddressbookContacts(context, dbHelper, contactsDao, optionsDao, recentContacts, files, addressbookVideos);
                }
            }
            didSomething = true;
        }
        listener.onResult(didSomething);
        trace.stop();
    }
}
