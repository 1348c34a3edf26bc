package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import org.mitarex.avesha.vcicore.signup.Country;
import org.mitarex.avesha.vcicore.signup.SelectCountryActivity;

/**
 * A tapped country is the picker's result.
 */
public final class CountryClickListener implements AdapterView.OnItemClickListener {
    private final SelectCountryActivity activity;

    public CountryClickListener(SelectCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Country country = (Country) parent.getAdapter().getItem(position);
        activity.setResult(Activity.RESULT_OK, SelectCountryActivity.createIntent(country));
        activity.finish();
    }
}
