/*
 * Dagger factory that builds a new VideoMenuFactory on each get call from three injected
 * providers.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class VideoMenuFactoryProvider implements Factory<VideoMenuFactory> {

    private final Provider<Context> contextProvider;
    private final Provider<S3Manager> videoManagerProvider;
    private final Provider<UploadQuota> uploadManagerProvider;

    public VideoMenuFactoryProvider(
            Provider<Context> contextProvider,
            Provider<S3Manager> videoManagerProvider,
            Provider<UploadQuota> uploadManagerProvider) {
        this.contextProvider = contextProvider;
        this.videoManagerProvider = videoManagerProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    public static VideoMenuFactoryProvider create(
            Provider<Context> contextProvider,
            Provider<S3Manager> videoManagerProvider,
            Provider<UploadQuota> uploadManagerProvider) {
        return new VideoMenuFactoryProvider(contextProvider, videoManagerProvider, uploadManagerProvider);
    }

    @Override
    public VideoMenuFactory get() {
        // Nothing is scoped here, so each get returns a separate VideoMenuFactory.
        return newInstance();
    }

    /**
     * Context is fetched now; the S3Manager and UploadQuota providers are wrapped with
     * DoubleCheck.provider and queried only when createPresenter runs.
     */
    public VideoMenuFactory newInstance() {
        // DoubleCheck.provider keeps the result of the first get, so every createPresenter call on
        // one VideoMenuFactory receives the same S3Manager and UploadQuota instances.
        return new VideoMenuFactory(
                contextProvider.get(),
                DoubleCheck.provider(videoManagerProvider),
                DoubleCheck.provider(uploadManagerProvider));
    }
}
