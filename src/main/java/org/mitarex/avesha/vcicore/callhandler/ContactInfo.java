/*
 * Looks up a phone number in the system contacts through the phone lookup provider and packs the
 * first matching row into a serializable value object. read starts from an instance whose id is -1
 * and whose number is the queried one, then overwrites fields from the row; with no cursor or no
 * row those defaults stay. Equality and hashing depend only on the contact id, so two instances
 * returned by read without a match compare equal, since both keep -1.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.Trace;

import java.io.Serializable;

import unnamed.ContactUtils;
import unnamed.FileUtils;
import unnamed.PerformanceTracer;

public final class ContactInfo implements Serializable {
	private static final long	serialVersionUID	= 5627230866620146784L;
	private static final String TAG				 = "ContactInfo";
	public boolean mContactExists;
	public long mContactId;

	public String mLookupKey;

	String mDisplayName;
	String mNumberLabel;
	String mPhoneNumber;

	String mPhoneLabel;
	int mNumberType;

	private ContactInfo() {
		// -1 marks "no contact found"; read keeps it when the lookup yields no usable row.
		mContactId = -1;
	}

    public static ContactInfo read(Context context, String number)
        {
        // The trace is stopped on the normal path and also when the body throws.
        Trace trace = PerformanceTracer.startTrace("ContactInfo_read");


        ContactInfo info = new ContactInfo();
        info.mPhoneNumber = number;

        // The number is URI-encoded so characters such as '#' or '/' stay inside the path segment
        // instead of changing the URI structure.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null)
            {
            try
                {
                if (cursor.moveToFirst())
                    {
                    // The MIME type reported for the lookup URI decides which column holds the
                    // contact id: Phone.CONTACT_ID for phone data rows, Contacts._ID otherwise.
                    String type = resolver.getType(uri);
                    int index;
                    if ("vnd.android.cursor.item/phone_v2".equals(type))
                        {
                        index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        }
                    else
                        {
                        index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        }
                    // Without an id column nothing else is read, so the instance keeps id -1, no
                    // lookup key and mContactExists false.
                    if (index != -1)
                        {
                        info.mContactId = cursor.getLong(index);

                        info.mLookupKey = ContactUtils.getLookupKey(resolver, info.mContactId);
                        // A contact counts as existing only when a non-empty lookup key was found
                        // for its id, not merely because the lookup matched a row.
                        info.mContactExists = !TextUtils.isEmpty(info.mLookupKey);
                        index = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                        if (index != -1)
                            {
                            info.mDisplayName = cursor.getString(index);
                            }
                        index = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
                        if (index != -1)
                            {
                            info.mPhoneNumber = cursor.getString(index);
                            // An empty stored number falls back to the number that was queried.
                            if (TextUtils.isEmpty(info.mPhoneNumber))
                                info.mPhoneNumber = number;
                            }

                        // Type and label are read only when both columns exist; the readable label
                        // is then built from the numeric type and the custom label.
                        int labelIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL);
                        if (labelIndex != -1)
                            {
                            int typeIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
                            if (typeIndex != -1)
                                {
                                info.mNumberType = cursor.getInt(typeIndex);
                                info.mNumberLabel = cursor.getString(labelIndex);
                                info.mPhoneLabel = Contacts.Phones.getDisplayLabel(context, info.mNumberType, info.mNumberLabel).toString();
                                }
                            }
                        }
                    }
                }
            catch (Throwable e)
                {
                // Stops the trace before rethrowing so it ends even on failure; the finally block
                // still closes the cursor.
                trace.stop();
                throw e;
                }
            finally
                {
                FileUtils.closeCursor(cursor);
                }
            }
        trace.stop();
        return info;
        }

	public long getContactId() {
		return mContactId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getLookupKey() {
		return mLookupKey;
	}

	public boolean isContactExists() {
		return mContactExists;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ContactInfo that = (ContactInfo) o;

		// Only the contact id is compared; name, number and labels are ignored.
		return mContactId == that.mContactId;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, matching equals, which uses only the id; for -1 the
		// shift gives 0x00000000FFFFFFFF, the XOR gives 0xFFFFFFFF00000000, and the int cast
		// yields 0.
		return (int) (mContactId ^ (mContactId >>> 32));
	}

	@Override
	public String toString() {
		return "ContactInfo{" +
               "mLookupKey='" + mLookupKey + '\'' +
               ", mDisplayName='" + mDisplayName + '\'' +
               ", mPhoneNumber='" + mPhoneNumber + '\'' +
               ", mPhoneLabel='" + mPhoneLabel + '\'' +
               ", mNumberType=" + mNumberType +
               ", mNumberLabel='" + mNumberLabel + '\'' +
               ", mContactId=" + mContactId +
               ", mContactExists=" + mContactExists +
               '}';
	}
}
