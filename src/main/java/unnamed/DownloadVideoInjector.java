/*
 * Sets the upload quota on a download service instance through its field. The static method does
 * the work, and the constructor only stores a quota provider.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;

public final class DownloadVideoInjector {

    private final Provider<UploadQuota> uploadQuotaProvider;

    public DownloadVideoInjector(Provider<UploadQuota> uploadQuotaProvider) {
        this.uploadQuotaProvider = uploadQuotaProvider;
    }

    /**
     * Assigns the given quota to the service's uploadQuota field.
     */
    public static void injectUploadQuota(ServiceDownloadVideo instance, UploadQuota uploadQuota) {
        instance.uploadQuota = uploadQuota;
    }

}
