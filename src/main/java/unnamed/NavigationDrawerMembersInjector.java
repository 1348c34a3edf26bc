/*
 * Static helpers assign an AdHookSource and a RemoteConfig directly into a
 * NavigationDrawerActivity's fields and need no instance; the two providers given to the
 * constructor are only stored.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.base.NavigationDrawerActivity;

public final class NavigationDrawerMembersInjector {

	private final Provider<AdHookSource> adHookSourceProvider;
	private final Provider<RemoteConfig> remoteConfigProvider;

	public NavigationDrawerMembersInjector(
			Provider<AdHookSource> adHookSourceProvider,
			Provider<RemoteConfig> remoteConfigProvider
	) {
		this.adHookSourceProvider = adHookSourceProvider;
		this.remoteConfigProvider = remoteConfigProvider;
	}

	/**
	 * Writes the AdHookSource into the activity's adHookSource field.
	 */
	public static void injectAdHookSource(
			NavigationDrawerActivity instance,
			AdHookSource adHookSource
	) {
		// Overwrites whatever the field held, and a null argument is stored as it is.
		instance.adHookSource = adHookSource;
	}

	/**
	 * Writes the RemoteConfig into the activity's remoteConfig field.
	 */
	public static void injectRemoteConfig(
			NavigationDrawerActivity instance,
			RemoteConfig remoteConfig
	) {
		instance.remoteConfig = remoteConfig;
	}
}
