package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;

public final class UploadVideoMembersInjector {

	private final Provider<UploadQuota> uploadQuotaProvider;

	public UploadVideoMembersInjector(
			Provider<UploadQuota> uploadQuotaProvider) {
		this.uploadQuotaProvider = uploadQuotaProvider;
	}

	/**
	 * Writes the UploadQuota into the activity's uploadQuota field and needs no injector
	 * instance.
	 */
	public static void injectUploadQuota(UploadVideoActivity instance, UploadQuota uploadQuota) {
		instance.uploadQuota = uploadQuota;
	}
}
