package unnamed;

import android.text.TextUtils;
import android.view.View;

import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.vcicore.ui.CountryInputView;
import org.mitarex.avesha.videocallid.R;

/**
 * Checks the number against the selected country (length and pattern) and sends it, as "+prefix"
 * and digits, to the screens as message 1; a wrong number is marked on its field.
 */
public final class CountryOkClickListener implements View.OnClickListener {
    private final CountryInputView view;

    public CountryOkClickListener(CountryInputView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        Country country = CountryInputView.selectedCountryOf(view);
        if (country == null) {
            CountryInputView.countryViewOf(view).setError(view.getContext().getString(R.string.select_country));
            return;
        }
        String digits = country.keepNumbersOnly(CountryInputView.phoneNumberEditOf(view).getText());
        String pattern = country.getRegExpCheckPhone();
        if (!country.idValidPhoneLen(digits.length()) || (!TextUtils.isEmpty(pattern) && !digits.matches(pattern))) {
            CountryInputView.phoneNumberEditOf(view).setError(view.getContext().getString(R.string.msg_err_invalid_phone_number));
            return;
        }
        view.hideSoftKeyboard();
        HandlerBroadcaster.getInstance().broadcast(1, country.formatPhonePrefix() + digits, null);
    }
}
