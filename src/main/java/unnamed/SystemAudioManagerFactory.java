/*
 * Dagger factory that builds a SystemAudioManager from a context provider.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SystemAudioManagerFactory implements Factory<SystemAudioManager> {
    private final Provider<Context> contextProvider;

    public SystemAudioManagerFactory(
            Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SystemAudioManagerFactory create(
            Provider<Context> contextProvider) {
        return new SystemAudioManagerFactory(contextProvider);
    }

    @Override
    public SystemAudioManager get() {
        return createAudioManager();
    }

    public SystemAudioManager createAudioManager() {
        // Each call builds a new instance from the provider's current context; nothing is cached
        // here.
        return new SystemAudioManager(this.contextProvider.get());
    }
}
