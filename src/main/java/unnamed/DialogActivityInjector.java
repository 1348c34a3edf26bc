package unnamed;

import org.mitarex.avesha.vcicore.DialogActivity;

public final class DialogActivityInjector {
    private final InjectProvider<UploadQuota> uploadQuotaProvider;
    private final InjectProvider<VideoMenuFactory> videoMenuFactoryProvider;
    public DialogActivityInjector(InjectProvider<UploadQuota> uploadQuotaProvider2, InjectProvider<VideoMenuFactory> videoMenuFactoryProvider2) {
        this.uploadQuotaProvider = uploadQuotaProvider2;
        this.videoMenuFactoryProvider = videoMenuFactoryProvider2;
    }
    /**
     * UploadQuota is stored in the activity's userSession field. Field names differ from the
     * injected types, so match by type.
     */
    public static void injectUploadQuota(DialogActivity dialogActivity, UploadQuota uploadQuota) {
        dialogActivity.userSession = uploadQuota;
    }
    /**
     * VideoMenuFactory is stored in videoService.
     */
    public static void injectVideoMenuFactory(DialogActivity dialogActivity, VideoMenuFactory videoMenuFactory) {
        dialogActivity.videoService = videoMenuFactory;
    }
}
