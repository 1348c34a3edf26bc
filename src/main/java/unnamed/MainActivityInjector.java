/*
 * Holds Providers for four MainActivity dependencies and offers static helpers that write
 * instances into the activity's fields. Only BillingController and UploadQuota have helpers here.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.MainActivity;

public final class MainActivityInjector {
    private final Provider<AdHookSource> adHookSourceProvider;
    private final Provider<RemoteConfig> remoteConfigProvider;
    private final Provider<BillingController> billingControllerProvider;
    private final Provider<UploadQuota> uploadQuotaProvider;
    /**
     * The four Providers are only stored; the static helpers take instances instead.
     */
    public MainActivityInjector(Provider<AdHookSource> adHookSourceProvider2, Provider<RemoteConfig> remoteConfigProvider2, Provider<BillingController> billingControllerProvider2, Provider<UploadQuota> uploadQuotaProvider2) {
        this.adHookSourceProvider = adHookSourceProvider2;
        this.remoteConfigProvider = remoteConfigProvider2;
        this.billingControllerProvider = billingControllerProvider2;
        this.uploadQuotaProvider = uploadQuotaProvider2;
    }
    /**
     * The BillingController goes into the activity field named syncManager, so code in the
     * activity reaches it under that name.
     */
    public static void injectBillingController(MainActivity mainActivity, BillingController billingController) {
        mainActivity.syncManager = billingController;
    }
    /**
     * UploadQuota goes into uploadQuota.
     */
    public static void injectUploadQuota(MainActivity mainActivity, UploadQuota uploadQuota) {
        mainActivity.uploadQuota = uploadQuota;
    }
}
