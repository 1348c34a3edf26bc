package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.base.NavigationDrawerActivity;

public final class NavigationDrawerMembersInjector {

	private final Provider<AdHookSource> headerConfigProvider;
	private final Provider<RemoteConfig> userStateProvider;

	public NavigationDrawerMembersInjector(
			Provider<AdHookSource> headerConfigProvider,
			Provider<RemoteConfig> userStateProvider
	) {
		this.headerConfigProvider = headerConfigProvider;
		this.userStateProvider = userStateProvider;
	}

	/**
	 * Writes the AdHookSource into the activity's appEvents field.
	 */
	public static void injectHeaderConfig(
			NavigationDrawerActivity instance,
			AdHookSource headerConfig
	) {
		instance.appEvents = headerConfig;
	}

	/**
	 * Writes the RemoteConfig into the activity's preferences field.
	 */
	public static void injectUserState(
			NavigationDrawerActivity instance,
			RemoteConfig userState
	) {
		instance.preferences = userState;
	}
}
