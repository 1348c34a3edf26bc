package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.vcicore.signup.Country;

/**
 * The countries of assets/countries.tsv, one per line in Country's format, loaded once.
 */
public final class CountryManager {
    private static CountryManager instance;

    public final WeakReference<Context> contextRef;
    public final List<Country> countries = new ArrayList<>();

    private CountryManager(Context context) {
        contextRef = new WeakReference<>(context);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("countries.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    countries.add(Country.fromRaw(line));
                }
            }
        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    public static synchronized CountryManager getInstance(Context context) {
        if (instance == null) {
            instance = new CountryManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * By ISO code, e.g. "DE"; null when unknown.
     */
    public Country findByCountryCode(String countryCode) {
        for (Country country : countries) {
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The first country with this dialling prefix, e.g. "49"; null when none has it.
     */
    public Country findByPhonePrefix(String phonePrefix) {
        for (Country country : countries) {
            if (country.getPhonePrefix().equals(phonePrefix)) {
                return country;
            }
        }
        return null;
    }
}
