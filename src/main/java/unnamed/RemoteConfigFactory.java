/*
 * Dagger factory that builds a RemoteConfig from a context and two boolean flags, reading all
 * three providers each time it is called.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoteConfigFactory implements Factory<RemoteConfig> {

    private final Provider<Context> contextProvider;
    private final Provider<Boolean> firstFlagProvider;
    private final Provider<Boolean> secondFlagProvider;

    public RemoteConfigFactory(Provider<Context> contextProvider, Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider) {
        this.contextProvider = contextProvider;
        this.firstFlagProvider = firstFlagProvider;
        this.secondFlagProvider = secondFlagProvider;
    }

    public static RemoteConfigFactory create(Provider<Context> contextProvider, Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider) {
        return new RemoteConfigFactory(contextProvider, firstFlagProvider, secondFlagProvider);
    }

    @Override
    public RemoteConfig get() {
        return createRemoteConfig();
    }

    /**
     * Creates a new RemoteConfig on every call. In AppComponentImpl the first flag is the
     * main-process flag and the second is the ringer flag, and the result is cached by
     * DoubleCheck.
     */
    public RemoteConfig createRemoteConfig() {
        return new RemoteConfig(
                contextProvider.get(), firstFlagProvider.get(), secondFlagProvider.get()
        );
    }
}
