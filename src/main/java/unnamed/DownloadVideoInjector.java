package unnamed;

import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;

public final class DownloadVideoInjector {

    private final bwe<UploadQuota> settingsProvider;

    public DownloadVideoInjector(bwe<UploadQuota> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * Assigns the given quota to the service's storageQuota field.
     */
    public static void injectSettings(ServiceDownloadVideo instance, UploadQuota settings) {
        instance.storageQuota = settings;
    }

}
