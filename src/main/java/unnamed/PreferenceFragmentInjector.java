package unnamed;

import org.mitarex.avesha.vcicore.PreferenceFragment;

/**
 * Each helper writes a public PreferenceFragment field whose name differs from the injected type.
 */
public final class PreferenceFragmentInjector {
    private final InjectProvider<InCallController> inCallControllerProvider;
    private final InjectProvider<UploadQuota> uploadQuotaProvider;
    private final InjectProvider<PermissionGate> permissionGateProvider;
    public PreferenceFragmentInjector(InjectProvider<InCallController> inCallControllerProvider2, InjectProvider<UploadQuota> uploadQuotaProvider2, InjectProvider<PermissionGate> permissionGateProvider2) {
        this.inCallControllerProvider = inCallControllerProvider2;
        this.uploadQuotaProvider = uploadQuotaProvider2;
        this.permissionGateProvider = permissionGateProvider2;
    }
    /**
     * InCallController is stored in ringtoneStore.
     */
    public static void injectInCallController(PreferenceFragment preferenceFragment, InCallController inCallController) {
        preferenceFragment.ringtoneStore = inCallController;
    }
    /**
     * UploadQuota is stored in feedbackSender.
     */
    public static void injectUploadQuota(PreferenceFragment preferenceFragment, UploadQuota uploadQuota) {
        preferenceFragment.feedbackSender = uploadQuota;
    }
    /**
     * PermissionGate is stored in ringtonePrefs.
     */
    public static void injectPermissionGate(PreferenceFragment preferenceFragment, PermissionGate permissionGate) {
        preferenceFragment.ringtonePrefs = permissionGate;
    }
}
