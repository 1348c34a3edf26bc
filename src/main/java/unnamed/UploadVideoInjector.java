package unnamed;

import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;

public final class UploadVideoInjector {

    private final bwe<UploadQuota> settingsProvider;

    public UploadVideoInjector(bwe<UploadQuota> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * Assigns the given quota to the service's storageQuota field.
     */
    public static void injectSettings(ServiceUploadVideo service, UploadQuota settings) {
        service.storageQuota = settings;
    }

}
