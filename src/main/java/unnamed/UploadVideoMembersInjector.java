package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;

public final class UploadVideoMembersInjector {

	private final Provider<UploadQuota> videoManagerProvider;

	public UploadVideoMembersInjector(
			Provider<UploadQuota> videoManagerProvider) {
		this.videoManagerProvider = videoManagerProvider;
	}

	/**
	 * Writes the UploadQuota into the activity's accountManager field and needs no injector
	 * instance.
	 */
	public static void injectVideoManager(UploadVideoActivity instance, UploadQuota videoManager) {
		instance.accountManager = videoManager;
	}
}
