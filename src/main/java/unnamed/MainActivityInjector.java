package unnamed;

import org.mitarex.avesha.vcicore.MainActivity;

public final class MainActivityInjector {
    private final InjectProvider<AdHookSource> adHookSourceProvider;
    private final InjectProvider<RemoteConfig> remoteConfigProvider;
    private final InjectProvider<BillingController> billingControllerProvider;
    private final InjectProvider<UploadQuota> uploadQuotaProvider;
    public MainActivityInjector(InjectProvider<AdHookSource> adHookSourceProvider2, InjectProvider<RemoteConfig> remoteConfigProvider2, InjectProvider<BillingController> billingControllerProvider2, InjectProvider<UploadQuota> uploadQuotaProvider2) {
        this.adHookSourceProvider = adHookSourceProvider2;
        this.remoteConfigProvider = remoteConfigProvider2;
        this.billingControllerProvider = billingControllerProvider2;
        this.uploadQuotaProvider = uploadQuotaProvider2;
    }
    /**
     * BillingController goes into the activity's public syncManager field. The field name does not
     * match the type.
     */
    public static void injectBillingController(MainActivity mainActivity, BillingController billingController) {
        mainActivity.syncManager = billingController;
    }
    /**
     * UploadQuota goes into featureManager, which is also named unlike its type.
     */
    public static void injectUploadQuota(MainActivity mainActivity, UploadQuota uploadQuota) {
        mainActivity.featureManager = uploadQuota;
    }
}
