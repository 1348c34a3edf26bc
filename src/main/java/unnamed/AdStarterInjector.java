/*
 * Injects an AdHookSource into an AdStarter by writing its adHookSource field directly; the static
 * method needs no injector instance.
 */
package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ads.AdStarter;

public final class AdStarterInjector {

    private final Provider<AdHookSource> adHookSourceProvider;

    public AdStarterInjector(Provider<AdHookSource> provider) {
        this.adHookSourceProvider = provider;
    }

    public static void injectAdHookSource(AdStarter adStarter, AdHookSource adHookSource) {
        adStarter.adHookSource = adHookSource;
    }
}
