package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

/**
 * The device owner's own contact card (the profile): name, photo and contact id.
 */
public final class OwnerProfiles {
    private OwnerProfiles() {
    }

    public static final class Avatar {
        public final long id;
        public final String name;
        public final Bitmap photo;

        Avatar(long id, String name, Bitmap photo) {
            this.id = id;
            this.name = name;
            this.photo = photo;
        }
    }

    /**
     * Null when there is no profile or it cannot be read.
     */
    public static Avatar load(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[]{ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Bitmap photo = ContactUtils.loadContactPhoto(context, ContactsContract.Profile.CONTENT_URI, false);
            return new Avatar(cursor.getLong(0), cursor.getString(1), photo);
        } catch (RuntimeException e) {
            LogUtils.logError(e);
            return null;
        } finally {
            FileUtils.closeCursor(cursor);
        }
    }
}
