/*
 * Writes UploadQuota and VideoMenuFactory into a DialogActivity's fields through two static
 * helpers. The constructor stores Providers for the same two types. The helpers take ready
 * instances and need no injector object.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.DialogActivity;

public final class DialogActivityInjector {
    private final Provider<UploadQuota> uploadQuotaProvider;
    private final Provider<VideoMenuFactory> videoMenuFactoryProvider;
    /**
     * The Providers are kept in fields and are not called here.
     */
    public DialogActivityInjector(Provider<UploadQuota> uploadQuotaProvider2, Provider<VideoMenuFactory> videoMenuFactoryProvider2) {
        this.uploadQuotaProvider = uploadQuotaProvider2;
        this.videoMenuFactoryProvider = videoMenuFactoryProvider2;
    }
    /**
     * UploadQuota is stored in the activity's uploadQuota field.
     */
    public static void injectUploadQuota(DialogActivity dialogActivity, UploadQuota uploadQuota) {
        dialogActivity.uploadQuota = uploadQuota;
    }
    /**
     * VideoMenuFactory is stored in videoMenuFactory.
     */
    public static void injectVideoMenuFactory(DialogActivity dialogActivity, VideoMenuFactory videoMenuFactory) {
        dialogActivity.videoMenuFactory = videoMenuFactory;
    }
}
