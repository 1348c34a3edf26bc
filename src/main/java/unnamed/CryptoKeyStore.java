package unnamed;

import android.preference.PreferenceManager;

import org.mitarex.avesha.vcicore.App;

/**
 * The personal crypto key that the user sets in the settings. Contacts are encrypted with it
 * before they go to the server, so only the user's devices can read them.
 */
public final class CryptoKeyStore {
    /** Key of the setting in the default shared preferences. */
    public static final String PREF_PERSONAL_CRYPTO_KEY = "personal-crypto-key";

    private CryptoKeyStore() {
    }

    /**
     * Null when the user has not set a key.
     */
    public static String getPersonalCryptoKey() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getString(PREF_PERSONAL_CRYPTO_KEY, null);
    }
}
