package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;

public final class DownloadVideoInjector {

    private final Provider<UploadQuota> settingsProvider;

    public DownloadVideoInjector(Provider<UploadQuota> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * Assigns the given quota to the service's storageQuota field.
     */
    public static void injectSettings(ServiceDownloadVideo instance, UploadQuota settings) {
        instance.storageQuota = settings;
    }

}
