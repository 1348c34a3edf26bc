/*
 * Static helpers that read the Android contacts provider through a ContentResolver: contact
 * photos, lookup keys, display names, phone numbers and group membership. A contact is named
 * either by numeric id or by lookup key, and lookupContactUri turns a key into a contact URI for
 * getContactIdByLookupKey, getDisplayName and getGroupIdsByLookupKey. Each query closes its cursor
 * in a finally block, and a missing row or null cursor gives null, -1, 0 or an empty list rather
 * than an exception.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Contacts access utility class.
 */
public final class ContactUtils
{
    public static Bitmap loadContactPhoto(Context context, long id, boolean hiRes) {
        // Appends the id to Contacts.CONTENT_URI (id 42 gives .../contacts/42) and delegates to
        // the Uri overload.
        return loadContactPhoto(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, id), hiRes);
    }

    public static Bitmap loadContactPhoto(Context context, Uri contactUri, boolean hiRes) {
        InputStream inputStream = null;
        try {
            // With hiRes true the provider returns the larger display photo when one exists and
            // otherwise the thumbnail; the stream is null when the contact has no photo.
            inputStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, hiRes);
            // A null stream gives null without decoding, and the finally block closes the stream
            // on both paths.
            return inputStream != null ? BitmapFactory.decodeStream(inputStream) : null;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
    }

    private ContactUtils() {
    }

    // Find the contact URI
    public static Uri lookupContactUri(ContentResolver contactResolver, String lookupUriStr) {
        // The key becomes a path segment of CONTENT_LOOKUP_URI, and lookupContact resolves it to
        // the contact's current content URI, or null when no contact matches.
        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupUriStr);
        return Contacts.lookupContact(contactResolver, uri);
    }

    public static String getLookupKey(ContentResolver cr, long id) {
        // Reads only LOOKUP_KEY from the one contact row whose _ID equals the bound id; no row
        // gives null.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * "a.b.c" gives "b", ".b" gives "b", "abc" gives "abc", and "a." gives "a." because split
     * drops trailing empty strings and leaves one element.
     */
    public static String getPartAfterDot(String stringToSplit) {
        if (stringToSplit == null) {
            return null;
        }
        String[] splitString = stringToSplit.split("\\.");
        return splitString.length > 1 ? splitString[1] : stringToSplit;
    }

    public static String joinWithComma(List<String> stringList) {
        // A separator follows every element and the last two characters are then cut: ["a", "b"]
        // builds "a, b, " and returns "a, b"; an empty list returns "".
        StringBuilder stringBuilder = new StringBuilder();
        int size = stringList.size();
        for (int index = 0; index < size; index++) {
            stringBuilder.append(stringList.get(index)).append(", ");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 2);
        }
        return stringBuilder.toString();
    }

    // Get the phone number(s) for a given contact
    public static ArrayList<String> getPhoneNumbers(Context context, long contactId) {
        ArrayList<String> phoneNumbers = new ArrayList<>();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        // The id is inlined into the selection as a number, so no selection arguments are passed.
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + String.valueOf(contactId);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null) {
                // One entry per phone data row in cursor order, repeated numbers included; a null
                // cursor or no rows leaves the list empty.
                while (cursor.moveToNext()) {
                    phoneNumbers.add(cursor.getString(0));
                }
            }
        } finally {
            FileUtils.closeCursor(cursor);
        }

        return phoneNumbers;
    }

    public static long getContactIdByLookupKey(ContentResolver resolver, String lookupKey) {
        // Find the contact URI
        Uri uri = lookupContactUri(resolver, lookupKey);
        // parseId reads the trailing id segment of the resolved URI; -1 means the key matched no
        // contact.
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1L;
    }

    /**
     * The group's URI, or null when no group has this id.
     */
    public static Uri findGroup(ContentResolver contactResolver, long groupId) {
        // Existence is tested through getGroupTitle, so a group row whose TITLE is null is treated
        // like a missing group.
        return (getGroupTitle(contactResolver, groupId) != null)
                ? ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId) : null;
    }

    public static String getGroupTitle(ContentResolver contactResolver, long groupId) {
        Cursor cursor = contactResolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups.TITLE}, "_id = ?", new String[]{String.valueOf(groupId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static String getDisplayName(ContentResolver contactResolver, String lookupKey) {
        // An unknown key returns null without a second query; otherwise DISPLAY_NAME is read from
        // the single-contact URI.
        Uri contactUri = lookupContactUri(contactResolver, lookupKey);
        if (contactUri != null) {
            Cursor cursor = contactResolver.query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static List<Long> getGroupIds(ContentResolver contactResolver, long contactId) {
        List<Long> groupIds = new ArrayList<>(0);
        // Memberships are Data rows with the GroupMembership MIME type; MIME type and contact id
        // are bound, and GROUP_ROW_ID is read from column 0.
        Cursor cursor = contactResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                String.format("%s = ? AND %s = ?", ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID),
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, Long.toString(contactId)}, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    groupIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }

        return groupIds;
    }

    public static int countGroupMembersWithPhone(ContentResolver resolver, long groupId) {
        int count = 0;

        // The MIME type is inlined as a quoted literal and only the group id is bound; rows
        // qualify only when their contact has a phone number.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "= ?" +
                        " AND " +
                        ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" +
                        " AND " +
                        ContactsContract.CommonDataKinds.GroupMembership.HAS_PHONE_NUMBER + " = '1'",
                new String[]{String.valueOf(groupId)},
                null);

        if (cursor != null) {
            try {
                // The result is the number of matching membership rows, so no column is read; a
                // null cursor leaves 0.
                count = cursor.getCount();

            } finally {
                FileUtils.closeCursor(cursor);
            }
        }

        return count;
    }

    public static List<Long> getGroupIdsByLookupKey(ContentResolver contactResolver, String lookupKey) {
        // An unknown key yields -1 from getContactIdByLookupKey, and that -1 is passed on
        // unchanged as the contact id.
        return getGroupIds(contactResolver, getContactIdByLookupKey(contactResolver, lookupKey));
    }
}
