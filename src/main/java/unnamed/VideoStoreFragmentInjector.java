/*
 * Injects UploadQuota, VideoMenuFactory and AdHookAppEvents into a VideoStoreFragment through
 * static helpers that assign fields. The constructor keeps a Provider of each type. The
 * VideoMenuFactory ends up in the contextMenuHelper field, and the ad events in adHookAppEvents.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.VideoStoreFragment;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

public final class VideoStoreFragmentInjector {
    private final Provider<UploadQuota> uploadQuotaProvider;
    private final Provider<VideoMenuFactory> videoMenuFactoryProvider;
    private final Provider<AdHookAppEvents> adEvents;
    /**
     * The three Providers are only stored; each static helper receives its instance as an
     * argument.
     */
    public VideoStoreFragmentInjector(Provider<UploadQuota> uploadQuotaProvider, Provider<VideoMenuFactory> videoMenuFactoryProvider, Provider<AdHookAppEvents> adEvents) {
        this.uploadQuotaProvider = uploadQuotaProvider;
        this.videoMenuFactoryProvider = videoMenuFactoryProvider;
        this.adEvents = adEvents;
    }
    /**
     * UploadQuota is stored in uploadQuota.
     */
    public static void injectUploadQuota(VideoStoreFragment videoStoreFragment, UploadQuota uploadQuota) {
        videoStoreFragment.uploadQuota = uploadQuota;
    }
    /**
     * The factory is stored under contextMenuHelper, so the fragment reaches it by that name
     * rather than one matching its type.
     */
    public static void injectVideoMenuFactory(VideoStoreFragment videoStoreFragment, VideoMenuFactory videoMenuFactory) {
        videoStoreFragment.contextMenuHelper = videoMenuFactory;
    }
    public static void injectAdEvents(VideoStoreFragment videoStoreFragment, AdHookAppEvents adEvents) {
        videoStoreFragment.adHookAppEvents = adEvents;
    }
}
