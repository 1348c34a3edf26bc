package unnamed;

import android.content.Context;

/**
 * Provider-based factory. Each call creates a new instance.
 */
public final class SystemAudioManagerFactory implements bpt<SystemAudioManager> {
    private final bwe<Context> contextProvider;

    public SystemAudioManagerFactory(
            bwe<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SystemAudioManagerFactory create(
            bwe<Context> contextProvider) {
        return new SystemAudioManagerFactory(contextProvider);
    }

    @Override
    public Object a() {
        return createAudioManager();
    }

    public SystemAudioManager createAudioManager() {
        return new SystemAudioManager(this.contextProvider.a());
    }
}
