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
    public PreferenceFragmentInjector(Provider<InCallController> inCallControllerProvider2, Provider<UploadQuota> uploadQuotaProvider2, Provider<AppPreferences> permissionGateProvider2) {
        this.inCallControllerProvider = inCallControllerProvider2;
        this.uploadQuotaProvider = uploadQuotaProvider2;
        this.permissionGateProvider = permissionGateProvider2;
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
