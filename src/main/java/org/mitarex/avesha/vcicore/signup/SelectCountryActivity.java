/*
 * Lets the user pick a country from a sorted, searchable list with letter-based fast scrolling,
 * and marks the country passed in as already selected. All three intent helpers use the same
 * "country" extra. One builds the launch intent, one builds a bare result intent, and
 * getCountryExtra reads it back. On each call, filterCountries rebuilds the whole CountryAdapter
 * from CountryManager's list and installs it on the list view, so the section index always matches
 * what is shown. Item clicks are handled by CountryClickListener, which receives this activity.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.mitarex.avesha.ui.widget.SimpleBuildAdapter;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.BaseSearchActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.CountryClickListener;
import unnamed.CountryManager;

public class SelectCountryActivity extends BaseSearchActivity {

    public static Intent createIntent(BaseActivity activity, Country selectedCountry) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra("country", selectedCountry);
        return intent;
    }

    /**
     * Builds an intent with no target component that carries only the country, for handing back as
     * a result rather than for launching.
     */
    public static Intent createIntent(Country selectedCountry) {

        Intent intent = new Intent();
        intent.putExtra("country", selectedCountry);
        return intent;
    }

    public static Country getCountryExtra(Intent intent) {
        return (Country) intent.getSerializableExtra("country");
    }

    /**
     * Invoked when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_country);

        // The layout must contain a ListView with the android.R.id.list id, or the setup calls
        // below fail.
        listView = (android.widget.ListView) this.findViewById(android.R.id.list);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new CountryClickListener(this));
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(true);
        // Installs the unfiltered adapter, which must be in place before the preselection below
        // reads it back from the list view.
        filterCountries(null);

        Country selectedCountry = (Country) this.getIntent().getSerializableExtra("country");
        if (selectedCountry != null) {
            int pos = ((CountryAdapter) listView.getAdapter()).getItemPos(selectedCountry);
            // A result of -1 means the passed country is not in the list, and nothing is checked
            // or scrolled to.
            if (pos != -1) {
                listView.setItemChecked(pos, true);
                listView.setSelection(pos);
            }
        }
    }

    @Override
    public final void onSearchQueryChanged(String query) {
        filterCountries(query);
    }

    private void filterCountries(String query) {
        // Copies the manager's list so that sorting and filtering never change the shared list.
        List<Country> countries = new ArrayList<>(CountryManager.getInstance(this).countries);
        Collections.sort(countries);

        // Query Filter
        if (!TextUtils.isEmpty(query)) {
            final Locale locale = Locale.getDefault();
            // Quoting makes regex metacharacters in the typed text match literally, and the
            // surrounding ".*" turns matches() into a substring test. For example, typing "Un"
            // gives ".*\Qun\E.*", which matches a lowercased "united states".
            query = ".*" + Pattern.quote(query.toLowerCase(locale)) + ".*";
            List<Country> matchedCountries = new ArrayList<>();
            for (Country country : countries) {
                // A country is kept if the query occurs in either its international name or its
                // name, both lowercased with the same locale as the query.
                if (country.getInternationalName().toLowerCase(locale).matches(query)
                        || country.getName().toLowerCase(locale).matches(query)) {
                    matchedCountries.add(country);
                }
            }
            countries = new ArrayList<>(matchedCountries);
        }

        // A new adapter is built on every query, so the sections and positions below are
        // recomputed for the filtered list.
        final CountryAdapter adapter = new CountryAdapter(this, countries);
        listView.setAdapter(adapter);
    }

    /**
     * Provides SectionIndexer data for the fast scroller. Each section is the uppercased first
     * letter of a country's international name, and it maps to the adapter position of the first
     * country with that letter.
     */
    public static final class CountryAdapter extends SimpleBuildAdapter implements SectionIndexer {

        private final String[] countrySections;
        private final Map<String, Integer> sectionIndexMap = new LinkedHashMap<>();
        private final Locale locale = Locale.getDefault();

        public CountryAdapter(Context context, List<Country> countries) {
            super(context, countries, R.layout.country_item);

            // The containsKey check keeps only the first index for each letter. For the list
            // [Albania, Algeria, Belgium], the map becomes A→0 and B→2.
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                String sectionName = country.getInternationalName().substring(0, 1).toUpperCase(locale);
                if (!sectionIndexMap.containsKey(sectionName)) {
                    sectionIndexMap.put(sectionName, i);
                }
            }
            ArrayList<String> sectionList = new ArrayList<>(sectionIndexMap.keySet());
            // The section labels are sorted alphabetically, so the section number passed to the
            // scroller's callbacks is an index into this sorted array, not into the map's
            // insertion order.
            Collections.sort(sectionList);
            countrySections = new String[sectionList.size()];
            sectionList.toArray(countrySections);
        }

        @Override
        public final int getPositionForSection(int sec) {
            // Looks up the letter for the section number, then that letter's first position. In
            // the example above, section 1 gives "B" and then position 2.
            return sectionIndexMap.get(countrySections[sec]);
        }

        @Override
        public final int getSectionForPosition(int pos) {
            return 0;
        }

        @Override
        public final Object[] getSections() {
            return countrySections;
        }
    }

    private ListView listView;
}
