/*
 * Sets the upload quota on an upload service instance through its field. The static method does
 * the work, and the constructor only stores a quota provider.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;

public final class UploadVideoInjector {

    private final Provider<UploadQuota> uploadQuotaProvider;

    public UploadVideoInjector(Provider<UploadQuota> uploadQuotaProvider) {
        this.uploadQuotaProvider = uploadQuotaProvider;
    }

    /**
     * Assigns the given quota to the service's uploadQuota field.
     */
    public static void injectUploadQuota(ServiceUploadVideo service, UploadQuota uploadQuota) {
        service.uploadQuota = uploadQuota;
    }

}
