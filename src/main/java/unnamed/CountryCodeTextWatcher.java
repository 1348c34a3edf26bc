package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import org.mitarex.avesha.vcicore.ui.CountryInputView;

/**
 * A typed dialling code selects the country that has it (or none).
 */
public final class CountryCodeTextWatcher implements TextWatcher {
    private final CountryInputView view;

    public CountryCodeTextWatcher(CountryInputView view) {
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
        if (CountryInputView.isIgnoringTextChanges(view)) {
            return;
        }
        CountryInputView.setSelectedCountry(view,
                CountryManager.getInstance(view.getContext()).findByPhonePrefix(s.toString().trim()));
        CountryInputView.refreshCountryText(view);
    }
}
