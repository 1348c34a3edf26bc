/*
 * Compound view for entering a phone number together with its country, with a country label, a
 * country-code field, a number field and an OK button. The mode read from the layout attributes
 * picks the title, button label and button background. When inflation finishes it picks a default
 * country: first by matching the network country ISO, then by the locale's country. The chosen
 * country lives in selectedCountry, which the external listener and watcher classes reach through
 * the static accessors. The views fill selectedCountry in while ignoreTextChanges is raised, and
 * build must be called before getActivity can return an activity.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.videocallid.R;

import unnamed.CountryCodeTextWatcher;
import unnamed.CountryManager;
import unnamed.CountryOkClickListener;
import unnamed.CountrySelectClickListener;
import unnamed.PhoneNumberTextWatcher;

public class CountryInputView extends LinearLayout {	
	/**
	 * Parsed case-insensitively from the first CountryInputView styleable attribute; SingUp is the
	 * default.
	 */
	public static enum Mode {
		SingUp,
		DeleteAccount,
		Login
	}
	
	/**
	 * Held weakly so the view does not keep the activity reachable; it stays null until build is
	 * called.
	 */
	private WeakReference<BaseActivity> activityRef;

	/**
	 * Null when neither detection nor the user has produced a country; writing it through
	 * setSelectedCountry does not refresh the views, unlike onCountrySelected.
	 */
	public Country selectedCountry;
	
	public EditText countryCodeEdit;
	public EditText phoneNumberEdit;
	
	private Button okButton;
	private TextView titleView;
	private TextView countryView;
	
	private Mode mode;

	/**
	 * True only while updateCountryText or updatePhonePrefix is changing text from code; exposed
	 * through isIgnoringTextChanges.
	 */
	private boolean ignoreTextChanges;
	
	private View.OnClickListener okClickListener = new CountryOkClickListener(this);
	
	private View.OnClickListener countryClickListener = new CountrySelectClickListener(this);
	
	/**
	 * Listener for country code edit text.
	 */
	private TextWatcher countryCodeWatcher = new CountryCodeTextWatcher(this);
	
	/**
	 * Listener for phone number edit text.
	 */
	private TextWatcher phoneNumberWatcher = new PhoneNumberTextWatcher(this);

	/**
	 * These static accessors give the listener and watcher classes in another package access to
	 * private state.
	 */
	public static boolean isIgnoringTextChanges(CountryInputView view) {
		return view.ignoreTextChanges;
	}

	public static void refreshCountryText(CountryInputView view) {
		view.updateCountryText();
	}

	public static Country selectedCountryOf(CountryInputView view) {
		return view.selectedCountry;
	}

	public static BaseActivity activityOf(CountryInputView view) {
		return view.getActivity();
	}

	public static Country setSelectedCountry(CountryInputView view, Country country) {
		view.selectedCountry = country;
		return country;
	}

	public static EditText phoneNumberEditOf(CountryInputView view) {
		return view.phoneNumberEdit;
	}

	public static TextView countryViewOf(CountryInputView view) {
		return view.countryView;
	}
	
	public CountryInputView(Context context) {
		this(context, null);
	}
	
	public CountryInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CountryInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attaching to this makes the inflated children reachable through findViewById below.
		LayoutInflater.from(context).inflate(R.layout.country_input_ui, this, true);
		
		// In the layout editor preview every child field stays null, which is why hideSoftKeyboard
		// checks phoneNumberEdit.
		if (!isInEditMode()) {
			
			mode = Mode.SingUp;
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs,
						R.styleable.CountryInputView);
				// A value such as "login" matches Login; an empty or unknown value leaves mode as
				// SingUp.
				String modeName = a.getString(0);
				if (!TextUtils.isEmpty(modeName)) {
					if (Mode.SingUp.name().equalsIgnoreCase(modeName)) {
						mode = Mode.SingUp;
						
					} else if (Mode.DeleteAccount.name().equalsIgnoreCase(
							modeName)) {
						mode = Mode.DeleteAccount;
					} else if (Mode.Login.name().equalsIgnoreCase(modeName)) {
						mode = Mode.Login;
					}
				}
				
				// Recycled only after the string has been read, since the TypedArray must not be
				// used afterwards.
				a.recycle();
			}

			titleView    = (TextView) findViewById(R.id.title);
			countryView  = (TextView) findViewById(R.id.country);
			countryView.setOnClickListener(countryClickListener);

			countryCodeEdit = (EditText) findViewById(R.id.country_code);
			countryCodeEdit.addTextChangedListener(countryCodeWatcher);
			
			phoneNumberEdit = (EditText) findViewById(R.id.phone_number);
			phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);
			
			okButton     = (Button) findViewById(R.id.btn_ok);
			okButton.setOnClickListener(okClickListener);

			if (mode == Mode.SingUp) {
				titleView.setText (R.string.select_country_prompt_signup);
				okButton.setText  (R.string.register);
				okButton.setBackgroundResource (R.drawable.btn_material_green);

			} else if (mode == Mode.DeleteAccount) {
				titleView.setText (R.string.select_country_prompt_delete);
				okButton.setText  (R.string.delete_my_account);
				okButton.setBackgroundResource (R.drawable.btn_material_red);

			} else if (mode == Mode.Login) {
				titleView.setText (R.string.select_country_prompt_signup);
				okButton.setText  (R.string.login);
				okButton.setBackgroundResource (R.drawable.btn_material_blue);
			}
		}
	}
	
	public void build(BaseActivity activity) {
		this.activityRef = new WeakReference<BaseActivity>(activity);
	}
	
	/**
	 * The label is refreshed before the prefix, so the phone watcher re-runs before the code field
	 * changes.
	 */
	public void onCountrySelected(Country country) {
		selectedCountry = country;
		updateCountryText();
		updatePhonePrefix();
	}
	
	public Country getSelectedCountry() {
		return selectedCountry;
	}

	/**
	 * Does nothing in edit mode, where phoneNumberEdit was never assigned.
	 */
	public void hideSoftKeyboard() {
		if (phoneNumberEdit != null) {
			InputMethodManager inputMgr = 
					(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
		}
	}
	
	public BaseActivity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			// detect default country by the network ISO code, then by the current locale
			CountryManager countryManager = CountryManager.getInstance(getContext());
			Country country = null;
			// If the manager's context has been cleared, detection is skipped and the view shows
			// the "select country" text with an empty prefix.
			Context context = countryManager.contextRef.get();
			if (context != null) {
				String networkCountryIso = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
				if (!TextUtils.isEmpty(networkCountryIso)) {
					Iterator<Country> iterator = countryManager.countries.iterator();
					while (iterator.hasNext()) {
						Country candidate = iterator.next();
						// The first entry in countryManager.countries whose isContainsMmc accepts
						// the ISO wins, so list order decides ties.
						if (candidate.isContainsMmc(networkCountryIso)) {
							country = candidate;
							break;
						}
					}
				}
				// Falls back to the default locale's country code, for example "DE", when the
				// network gives no ISO or nothing matched.
				if (country == null) {
					country = countryManager.findByCountryCode(Locale.getDefault().getCountry());
				}
			}
			selectedCountry = country;
			
			updateCountryText();
			updatePhonePrefix();
		}
	}
	
	private void updateCountryText() {
		ignoreTextChanges = true;
		if (selectedCountry != null) {
			countryView.setText(selectedCountry.getName());
			
		} else {
			countryView.setText(R.string.select_country);
		}
		// Runs the phone watcher by hand on the unchanged number text so it re-evaluates against
		// the new country.
		phoneNumberWatcher.afterTextChanged(phoneNumberEdit.getText());
		ignoreTextChanges = false;
	}
	
	private void updatePhonePrefix() {
		ignoreTextChanges = true;
		// setText notifies countryCodeWatcher synchronously while the flag is still true; a null
		// country clears the field.
		countryCodeEdit.setText(selectedCountry != null ? selectedCountry.getPhonePrefix() : "");
		ignoreTextChanges = false;
	}
}
