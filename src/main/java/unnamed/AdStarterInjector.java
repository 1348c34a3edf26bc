package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ads.AdStarter;

public final class AdStarterInjector {

    private final Provider<AdHookSource> starterProvider;

    public AdStarterInjector(Provider<AdHookSource> provider) {
        this.starterProvider = provider;
    }

    /**
     * Static member injection that writes the given source straight into the starter's field.
     */
    public static void injectStarterField(AdStarter adStarter, AdHookSource adHookSource) {
        adStarter.starterInjector = adHookSource;
    }
}
