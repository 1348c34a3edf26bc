/*
 * Sets InCallController, UploadQuota and AppPreferences on a PreferenceFragment through static
 * helpers. The constructor stores a Provider for each of the same three types. The helpers take
 * instances directly, so they can be used without an injector object.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.PreferenceFragment;

/**
 * Each helper writes one public PreferenceFragment field.
 */
public final class PreferenceFragmentInjector {
    private final Provider<InCallController> inCallControllerProvider;
    private final Provider<UploadQuota> uploadQuotaProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    /**
     * The arguments are kept in the same order as the fields: in-call controller, upload quota,
     * then preferences.
     */
    public PreferenceFragmentInjector(Provider<InCallController> inCallControllerProvider, Provider<UploadQuota> uploadQuotaProvider, Provider<AppPreferences> appPreferencesProvider) {
        this.inCallControllerProvider = inCallControllerProvider;
        this.uploadQuotaProvider = uploadQuotaProvider;
        this.appPreferencesProvider = appPreferencesProvider;
    }
    /**
     * InCallController is stored in inCallController.
     */
    public static void injectInCallController(PreferenceFragment preferenceFragment, InCallController inCallController) {
        preferenceFragment.inCallController = inCallController;
    }
    /**
     * UploadQuota is stored in uploadQuota.
     */
    public static void injectUploadQuota(PreferenceFragment preferenceFragment, UploadQuota uploadQuota) {
        preferenceFragment.uploadQuota = uploadQuota;
    }
    /**
     * AppPreferences is stored in appPreferences.
     */
    public static void injectAppPreferences(PreferenceFragment preferenceFragment, AppPreferences appPreferences) {
        preferenceFragment.appPreferences = appPreferences;
    }
}
