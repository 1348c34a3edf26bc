package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.signup.SelectCountryActivity;
import org.mitarex.avesha.vcicore.ui.CountryInputView;

/**
 * Opens the country picker (request 33204); its activity hands the result back to the view.
 */
public final class CountrySelectClickListener implements View.OnClickListener {
    private final CountryInputView view;

    public CountrySelectClickListener(CountryInputView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        BaseActivity activity = CountryInputView.activityOf(view);
        if (activity != null) {
            activity.startActivityForResult(
                    SelectCountryActivity.createIntent(activity, CountryInputView.selectedCountryOf(view)), 33204);
        }
    }
}
