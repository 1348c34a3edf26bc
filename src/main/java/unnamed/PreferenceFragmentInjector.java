package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.PreferenceFragment;

/**
 * Each helper writes one public PreferenceFragment field.
 */
public final class PreferenceFragmentInjector {
    private final Provider<InCallController> inCallControllerProvider;
    private final Provider<UploadQuota> uploadQuotaProvider;
    private final Provider<AppPreferences> permissionGateProvider;
    public PreferenceFragmentInjector(Provider<InCallController> inCallControllerProvider, Provider<UploadQuota> uploadQuotaProvider, Provider<AppPreferences> permissionGateProvider) {
        this.inCallControllerProvider = inCallControllerProvider;
        this.uploadQuotaProvider = uploadQuotaProvider;
        this.permissionGateProvider = permissionGateProvider;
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
     * AppPreferences is stored in permissionGate.
     */
    public static void injectPermissionGate(PreferenceFragment preferenceFragment, AppPreferences permissionGate) {
        preferenceFragment.permissionGate = permissionGate;
    }
}
