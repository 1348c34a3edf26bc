package unnamed;

import android.content.Context;

public final class VideoMenuFactoryProvider implements Factory<VideoMenuFactory> {

    private final Provider2<Context> contextProvider;
    private final Provider2<S3Manager> videoManagerProvider;
    private final Provider2<CallTracker> uploadManagerProvider;

    public VideoMenuFactoryProvider(
            Provider2<Context> contextProvider,
            Provider2<S3Manager> videoManagerProvider,
            Provider2<CallTracker> uploadManagerProvider) {
        this.contextProvider = contextProvider;
        this.videoManagerProvider = videoManagerProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    public static VideoMenuFactoryProvider create(
            Provider2<Context> contextProvider,
            Provider2<S3Manager> videoManagerProvider,
            Provider2<CallTracker> uploadManagerProvider) {
        return new VideoMenuFactoryProvider(contextProvider, videoManagerProvider, uploadManagerProvider);
    }

    @Override
    public VideoMenuFactory get() {
        return newInstance();
    }

    /**
     * Context is fetched now; the S3Manager and CallTracker providers are wrapped with
     * DaggerHelpers.lazy and queried only when createPresenter runs.
     */
    public VideoMenuFactory newInstance() {
        return new VideoMenuFactory(
                contextProvider.get(),
                DaggerHelpers.lazy(videoManagerProvider),
                DaggerHelpers.lazy(uploadManagerProvider));
    }
}
