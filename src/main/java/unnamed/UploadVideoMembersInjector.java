package unnamed;

import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;

public final class UploadVideoMembersInjector {

	private final Provider2<CallTracker> videoManagerProvider;

	public UploadVideoMembersInjector(
			Provider2<CallTracker> videoManagerProvider) {
		this.videoManagerProvider = videoManagerProvider;
	}

	/**
	 * Writes the CallTracker into the activity's accountManager field and needs no injector
	 * instance.
	 */
	public static void injectVideoManager(UploadVideoActivity instance, CallTracker videoManager) {
		instance.accountManager = videoManager;
	}
}
