/*
 * Builds a country record from one tab-separated line and uses it to check and format phone
 * numbers and to render itself in a list. The constructor rejects a line that does not split into
 * exactly 12 fields or that holds a non-numeric phone length. Formatting strips non-digits, then
 * tries the format patterns in order, filling the template of the first match with its captured
 * groups. newView attaches a ViewHolder as the view's tag and bindView reads it back, so bound
 * views must come from newView.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mitarex.avesha.ui.widget.ISimpleAdapterView;
import org.mitarex.avesha.videocallid.R;

import unnamed.LogUtils;

/**
 * Class represent country.
 */
public final class Country implements Comparable<Country>, ISimpleAdapterView {
	private static final long serialVersionUID = 8489331949332769770L;

	/**
	 * Caches child views. For country_item all three are found; for any other layout only text1 is
	 * found, and the other two stay null for bindView to skip.
	 */
	final static class ViewHolder {
		TextView nameView;
		TextView internationalNameView;
		TextView phonePrefixView;

		ViewHolder(int resource, View view) {
			if (resource == R.layout.country_item) {
				nameView = (TextView)view.findViewById(R.id.name);
				internationalNameView = (TextView)view.findViewById(R.id.international_name);
				phonePrefixView = (TextView)view.findViewById(R.id.phone_prefix);
			} else {
				nameView = (TextView)view.findViewById(android.R.id.text1);
			}
		}
	}
	
	private String mCountryCode;
	private String mName;
	private String mInternationalName;
	private String[] mMmc;
	/**
	 * Valid length phone number.
	 */
	private int[] mPhoneLen;
	private String mPhonePrefix;
	private String mRegExpCheckPhone;
	/**
	 * Format patterns and templates are aligned by index: template j is used when pattern j
	 * matches.
	 */
	private String[] mRegExpFormatPhone;
	private String[] mFormatPhone;
	
	public static Country fromRaw(final String raw) {
		return new Country(raw);
	}

	private Country(final String raw) {
		if (!parseFields(raw))
			throw new IllegalArgumentException("The format of 'countries.tsv' file is corrupt or does not match the expected.");
	}
	
	private boolean parseFields(final String raw) {
		// split drops trailing empty strings, so a line whose last fields are empty yields fewer
		// than 12 parts and is rejected.
		final String[] fields = raw.split("\t");
		
		if (fields.length != 12)
			return false;
		
		boolean success = true;
		this.mCountryCode = fields[0];
		this.mName = fields[1];
		this.mPhonePrefix = fields[2];
		this.mMmc = fields[3].split(",");
		
		// Lengths are comma-separated, so 9,10 gives {9, 10}; a non-number stops parsing and fails
		// the whole line.
		String[] phoneLens = fields[4].split(",");
		this.mPhoneLen = new int[phoneLens.length];
		for (int i = 0; i < phoneLens.length; ++i) {
			try {
				this.mPhoneLen[i] = Integer.parseInt(phoneLens[i]);
			} catch (NumberFormatException e) {
				LogUtils.logError(e);
				
				success = false;
				break;
			}
		}
		this.mRegExpCheckPhone = fields[6];
		this.mRegExpFormatPhone = fields[7].split(";");
		this.mFormatPhone = fields[8].split(";");
		this.mInternationalName = fields[11];
		
		return success;
	}
	
	public final boolean isContainsMmc(final String mmc) {
		return Arrays.asList(this.mMmc).contains(mmc);
	}

	public final int getMaxPhoneLen() {
		// Returns the largest allowed length, e.g. 10 for {9, 10}.
		int res = this.mPhoneLen[0];
		for (int j = 1; j < this.mPhoneLen.length; ++j) {
			if (this.mPhoneLen[j] > res) {
				res = this.mPhoneLen[j];
			}
		}

		return res;
	}

	/**
	 * True only when length equals one of the listed lengths exactly; no ranges are involved.
	 */
	public final boolean idValidPhoneLen(int length) {
		for (int i = 0; i < this.mPhoneLen.length; ++i) {
			if (this.mPhoneLen[i] == length) {
				return true;
			}
		}

		return false;
	}
	
	public final String getCountryCode() {
		return this.mCountryCode;
	}

	public final String getName() {
		return this.mName;
	}
	
	public final String getInternationalName() {
		return this.mInternationalName;
	}

	public final String getPhonePrefix() {
		return this.mPhonePrefix;
	}

	public final String formatPhonePrefix() {
		return String.format("+%s", this.mPhonePrefix);
	}
	
	public final String getRegExpCheckPhone() {
		return this.mRegExpCheckPhone;
	}
	
	public final String[] getRegExpFormatPhone() {
		return this.mRegExpFormatPhone;
	}

	public final String[] getFormatPhone() {
		return this.mFormatPhone;
	}

	public final String keepNumbersOnly(final CharSequence c) {
		return c.toString().replaceAll("[^0-9]", "");
	}
	
	public final String formatPhoneNumberAndPrefix(String mobilePhone) {
		final String prefabricatedPhonePrefix = formatPhonePrefix();
		// Removes any +prefix already in the input before adding it back once, so input that
		// already starts with the prefix does not get it twice.
		mobilePhone = mobilePhone.replace(prefabricatedPhonePrefix, "");
		return String.format("%s %s", prefabricatedPhonePrefix, formatPhoneNumber(mobilePhone));
	}

	public final String formatPhoneNumber(final String mobilePhone) {
		final String result = keepNumbersOnly(mobilePhone);
		
		// Format phone number.
		Matcher m;
		for (int j = 0; j < this.mRegExpFormatPhone.length; j++) {
			Pattern p = Pattern.compile(this.mRegExpFormatPhone[j]);
			m = p.matcher(result);

			// matches() requires the whole digit string to fit, and the first matching pattern
			// wins. With pattern (\d{3})(\d{4}) and template $1-$2, input 123 4567 becomes 1234567
			// and then 123-4567.
			if (m.matches()) {
				String formatPhone = this.mFormatPhone[j];
				for (int k = 1; k <= m.groupCount(); k++) {
					formatPhone = formatPhone.replace("$" + String.valueOf(k), m.group(k));
				}

				return formatPhone;
			}
		}
		
		// No pattern matched, so the bare digits are returned.
		return result;
	}

	@Override
	public final int compareTo(Country another) {
		// Returns -1 whenever the other country is null or either international name is empty;
		// otherwise it uses case-sensitive String order.
		if (another == null || TextUtils.isEmpty(another.getInternationalName()))
			return -1;
		String thisInternationalName = getInternationalName();
		if (TextUtils.isEmpty(thisInternationalName)) {
			return -1;
		}
		return thisInternationalName.compareTo(another.getInternationalName());
	}

	@Override
	public final long getId() {
		// The id is the country code's String hash widened to long, so equal codes give equal ids.
		return this.mCountryCode.hashCode();
	}

	@Override
	public final View newView(final int resource, final LayoutInflater inflater, final ViewGroup parent) {
		final View view = inflater.inflate(resource, parent, false);
		view.setTag(new ViewHolder(resource, view));
		return view;
	}

	@Override
	public final void bindView(final View view, final Context context) {
		// The tag must be the ViewHolder set by newView.
		final ViewHolder holder = (ViewHolder)view.getTag();
		
		if (holder.nameView != null)
			holder.nameView.setText(this.mName);
		if (holder.internationalNameView != null) {
			holder.internationalNameView.setText(this.mInternationalName);
			// The international name is hidden when it equals the local name.
			holder.internationalNameView.setVisibility(this.mInternationalName.equals(this.mName) ? View.GONE : View.VISIBLE);
		}
		if (holder.phonePrefixView != null)
			holder.phonePrefixView.setText(formatPhonePrefix());
	}
}
