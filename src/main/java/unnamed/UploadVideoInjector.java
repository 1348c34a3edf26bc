package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;

public final class UploadVideoInjector {

    private final Provider<UploadQuota> settingsProvider;

    public UploadVideoInjector(Provider<UploadQuota> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * Assigns the given quota to the service's storageQuota field.
     */
    public static void injectSettings(ServiceUploadVideo service, UploadQuota settings) {
        service.storageQuota = settings;
    }

}
