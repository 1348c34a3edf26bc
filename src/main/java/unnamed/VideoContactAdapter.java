/*
 * Binds a cursor of video contacts to list rows that show a title, a subtitle, a video thumbnail
 * and an error marker for unavailable contacts. Each row's _ID keys a cache of ContactInfo2
 * entries. getContactInfo() builds each entry once: it converts the row to a VContact, derives the
 * title and subtitle from the contact type, checks availability with resolveAvailability() and
 * records the local thumbnail uri. swapCursor() clears that cache and, when fast scrolling is on,
 * rebuilds an AlphabetIndexer that the SectionIndexer methods delegate to. Thumbnails load offline
 * through one Picasso instance and memory cache shared by all adapters, with fallbacks in
 * loadThumb().
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;

public class VideoContactAdapter extends CursorAdapter implements SectionIndexer {
    /**
     * Keyed by the cursor's _ID string. A new empty map replaces it on construction and on every
     * swapCursor(), so entries never outlive their cursor.
     */
    private HashMap<String, ContactInfo2> contactCache;

    private final VContactDao contactFactory;

    private final Context context;

    private final LayoutInflater layoutInflater;

    private final LruCache thumbCache;

    private final Picasso picasso;

    /**
     * Static and created once, so every adapter shares one Picasso and one memory cache. They are
     * built from the application context, so they hold no activity.
     */
    private static LruCache sharedThumbCache;

    private static Picasso sharedPicasso;

    /**
     * Four density-independent pixels converted to device pixels, truncated by the int cast: at
     * density 2.0 this is 8 px, and at 1.5 it is 6 px.
     */
    private final int cornerRadius;

    private final int thumbWidth, thumbHeight;

    /**
     * When false, swapCursor() builds no indexer and sectionIndexer stays null.
     */
    private final boolean fastScroll;

    private AlphabetIndexer sectionIndexer;

    /**
     * Logs the checked SQLException, then rethrows it as a RuntimeException that carries only the
     * message, so callers such as getContactInfo() need no throws clause.
     */
    private VContact toVContact(Cursor cursor) {
        try {
            return VContact.fromCursor(contactFactory, cursor);
        } catch (SQLException e) {
            LogUtils.logError(e);
            throw new RuntimeException(e.getMessage());
        }
    }

    private void resetCache() {
        this.contactCache = new HashMap<>();
    }

    public VideoContactAdapter(Context context, Cursor cursor, VContactDao contactFactory, boolean fastScroll) {
        super(context, cursor, 0);
        this.context = context;
        this.contactFactory = contactFactory;

        final Resources res = this.context.getResources();
        layoutInflater = LayoutInflater.from(this.context);
        // The null check and the creation run under the class lock, so two adapters built at the
        // same time cannot each create a Picasso.
        synchronized (VideoContactAdapter.class) {
            if (sharedPicasso == null) {
                sharedThumbCache = new LruCache(this.context.getApplicationContext());
                sharedPicasso = new Picasso.Builder(this.context.getApplicationContext())
                    .memoryCache(sharedThumbCache).build();
            }
        }
        thumbCache = sharedThumbCache;
        picasso = sharedPicasso;

        cornerRadius = (int) (4 * res.getDisplayMetrics().density);
        thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.video_thumb_height);
        thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.video_thumb_width);
        this.fastScroll = fastScroll;
        resetCache();
    }

    /**
     * A failure in mode 0 retries in mode 1 with the file path resolved from the uri. A failure in
     * mode 1 decodes the thumbnail directly. A mode of 2 or more gets no callback, so the chain
     * ends there.
     */
    private void loadThumb(final ImageView imageView, final ContactInfo2 contactInfo, final Object imageSource, final int mode) {
        RequestCreator requestCreator;
        // 0: load from the thumbnail uri
        // 1: load from a file path, creating the thumbnail directly if that fails
        // otherwise no fallback
        if (mode == 0) {
            requestCreator = picasso.load((Uri) imageSource);
        } else {
            requestCreator = picasso.load(imageSource.toString());
        }
        // OFFLINE makes Picasso use only its caches and local sources, never the network.
        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        requestCreator.placeholder(R.mipmap.video_thumb).resize(thumbWidth, thumbHeight);

        // onSuccess needs no work, because Picasso has already placed the image.
        Callback callback = mode < 2 ? new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                if (mode == 0) {
                    // When no file path can be resolved from the uri, the placeholder stays.
                    String path = MediaUtils.getPathFromUri(context, (Uri) imageSource);
                    if (path == null)
                        return;

                    loadThumb(imageView, contactInfo, path, 1);
                } else if (mode == 1) {
                    try {
                        Bitmap bitmap = VideoThumbnails.createThumbnailFromPath(context, imageSource.toString());
                        if (bitmap != null) {
                            // The key puts thumbUri, the resize size and centerCrop on separate
                            // lines, the layout Picasso uses for such a request. With 160x90
                            // thumbs the key is the uri, then resize:160x90, then centerCrop. A
                            // later mode 0 load of that uri can then find this bitmap in the
                            // shared cache.
                            StringBuilder sb = new StringBuilder(contactInfo.thumbUri.toString());
                            sb.append("\nresize:").append(thumbWidth).append('x').append(thumbHeight).append("\ncenterCrop\n");

                            thumbCache.set(sb.toString(), bitmap);
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (IOException e) {
                        LogUtils.logError(e);
                    }
                }
            }
        } : null;

        // centerCrop needs the target size set by resize() above; without it Picasso rejects the
        // request.
        requestCreator.centerCrop().into(imageView, callback);
    }

    private Context getContext() {
        return context;
    }

    private LayoutInflater getInflater() {
        return layoutInflater;
    }

    static final class ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView subtitleView;
        View errorView;

        ViewHolder(View v) {
            thumbView = (ImageView) v.findViewById(R.id.image);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            errorView = v.findViewById(R.id.image_error);
        }
    }

    /**
     * Per-row display data cached in contactCache. title is read only for types other than
     * Addressbook and Group, which take their title from the VContact.
     */
    static class ContactInfo2 {
        private String title;
        private String subtitle;
        private transient Uri thumbUri;
        private VContact contact;
        /**
         * Set when the local video file is gone, when the address book lookup uri is null, or when
         * the group has no member with a phone number. It controls errorView.
         */
        private transient boolean missing;

        public ContactInfo2(VContact contact) {
            this.contact = contact;
            this.missing = false;
        }
    }

    /**
     * Checks the cache by _ID first. On a miss the entry is built once and stored, so later binds
     * of the same row skip the content resolver queries.
     */
    private ContactInfo2 getContactInfo(Cursor cursor) {
        String vcontactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
        if (contactCache.containsKey(vcontactId)) {
            return contactCache.get(vcontactId);
        } else {
            ContactInfo2 contactInfo = new ContactInfo2(this.toVContact(cursor));
            switch (contactInfo.contact.getContactType()) {
                case Addressbook: {
                    long contactId = contactInfo.contact.getContactId();
                    // A zero contact id counts as unset and is resolved from the lookup key. A
                    // result of -1 means no match and leaves the subtitle null.
                    if (contactId == 0) {
                        ContentResolver cr = this.getContext().getContentResolver();
                        contactId = ContactUtils.getContactIdByLookupKey(
                                cr, contactInfo.contact.getContactLookup());
                    }
                    if (contactId != -1) {
                        contactInfo.subtitle = ContactUtils.joinWithComma(ContactUtils.getPhoneNumbers(this.getContext(), contactId));
                    }
                    break;
                }
                case Self:
                    throw new IllegalArgumentException("'Self' type of video contact not supported in version 2.1");
                case Group: {
                    contactInfo.subtitle = contactInfo.contact.getGroupAccountName();
                    break;
                }
                case Unknown:
                    contactInfo.title = this.context.getString(R.string.vcontact_unknown_title);
                    contactInfo.subtitle = this.context.getString(R.string.vcontact_unknown_subtitle);
                    break;
                case Default:
                    contactInfo.title = this.context.getString(R.string.vcontact_default_title);
                    contactInfo.subtitle = this.context.getString(R.string.vcontact_default_subtitle);
                    break;
                case HiddenNumber:
                    contactInfo.title = this.context.getString(R.string.vcontact_hidden_title);
                    contactInfo.subtitle = this.context.getString(R.string.vcontact_hidden_subtitle);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown contact type");
            }
            resolveAvailability(contactInfo);
            // thumbUri is set only for a non-empty local thumb path; otherwise it stays null.
            if (!TextUtils.isEmpty(contactInfo.contact.getLocalThumb())) {
                contactInfo.thumbUri = Uri.fromFile(new File(contactInfo.contact.getLocalThumb()));
            }
            contactCache.put(vcontactId, contactInfo);
            return contactInfo;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the ViewHolder set in newView(), which CursorAdapter calls to create a row
        // before binding it.
        ViewHolder holder = (ViewHolder) view.getTag();

        ContactInfo2 current = getContactInfo(cursor);
        // Address book and group rows take their title from the VContact; the other types use the
        // fixed strings set in getContactInfo().
        holder.titleView.setText(current.contact.getContactType() == ContactType.Addressbook || current.contact.getContactType() == ContactType.Group ?
                current.contact.getTitle() :
                current.title);
        holder.subtitleView.setText(current.subtitle);
        // Starts at mode 0, so the uri, the file path and the direct decode are tried in turn.
        loadThumb(holder.thumbView, current, current.thumbUri, 0);
        holder.errorView.setVisibility(current.missing ? View.VISIBLE : View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = getInflater().inflate(R.layout.row_video_contact, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        return v;
    }

    /**
     * Moves the shared cursor to the requested row, then restores its original position, so other
     * readers of the cursor do not find it moved.
     */
    public VContact getContact(int position) {
        Cursor cursor = getCursor();
        int origPos = cursor.getPosition();
        cursor.moveToPosition(position);
        ContactInfo2 contactInfo = this.getContactInfo(cursor);
        cursor.moveToPosition(origPos);
        return contactInfo.contact;
    }

    /**
     * Rounds the corners by cornerRadius. When rounding returns null, the input bitmap is returned
     * unchanged. Otherwise the input is recycled, because Picasso requires a transformation to
     * recycle its input when it returns a new bitmap.
     */
    private Transformation roundCounterTransform = new Transformation() {
        @Override
        public Bitmap transform(Bitmap bitmap) {
            Bitmap result = MediaUtils.makeRoundedCorners(bitmap, cornerRadius);
            if (result == null)
                return bitmap;

            bitmap.recycle();
            return result;
        }

        @Override
        public String key() {
            return "round-counters-transformation";
        }
    };

    /**
     * A missing local video file ends the check early. The address book or group source is
     * examined only when the file exists or no local url is set. Other types are judged by the
     * file alone.
     */
    protected void resolveAvailability(ContactInfo2 info) {
        ContentResolver cr = context.getContentResolver();
        VContact contact = info.contact;
        ContactType contactType = contact.getContactType();

        final String localUrl = contact.getLocalUrl();
        if (!TextUtils.isEmpty(localUrl)) {
            info.missing = !new File(localUrl).exists();
        }
        if (info.missing)
            return;

        if(contactType == ContactType.Addressbook) {
            // A null lookup uri for the contact id and lookup key marks the contact missing.
            info.missing =  (ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getContactLookup())) == null;
        } else if(contactType == ContactType.Group) {
            // A group with no members that have a phone number counts as missing.
            info.missing = ContactUtils.countGroupMembersWithPhone(cr, contact.getGroupId()) == 0;
        }
    }

    /**
     * Returns the VContact rather than the cursor that CursorAdapter would give.
     */
    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    private void buildIndexer(Cursor cursor) {
        if (cursor == null)
            return;
        String alphabet = this.getContext().getString(R.string.fast_scroll_alphabet);
        // Sections are formed from the phone number column, using the alphabet in the
        // fast_scroll_alphabet string resource.
        sectionIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER), alphabet);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The cache is cleared before the new cursor is installed, because the cached entries
        // belong to the old cursor.
        resetCache();
        if (fastScroll)
            this.buildIndexer(cursor);
        return super.swapCursor(cursor);
    }

    /**
     * Delegates to the AlphabetIndexer that swapCursor() builds when fastScroll is on.
     */
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer.getPositionForSection(sectionIndex);
    }

    public int getSectionForPosition(int position) {
        return sectionIndexer.getSectionForPosition(position);
    }

    /**
     * Returns null while no indexer has been built.
     */
    public Object[] getSections() {
        return sectionIndexer == null ? null : sectionIndexer.getSections();
    }
}
