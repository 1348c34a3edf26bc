package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.vcicore.ui.CountryInputView;

/**
 * Writes the phone number in the selected country's format once it matches one, e.g.
 * "9161234567" becomes "(916) 123-45-67"; otherwise the digits alone.
 */
public final class PhoneNumberTextWatcher implements TextWatcher {
    private final CountryInputView view;
    private boolean formatting;

    public PhoneNumberTextWatcher(CountryInputView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Country country = CountryInputView.selectedCountryOf(view);
        if (formatting || country == null || s.length() == 0) {
            return;
        }
        String formatted = country.formatPhoneNumber(s.toString());
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
