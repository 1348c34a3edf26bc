package unnamed;

import android.content.Context;

import org.mitarex.avesha.vcicore.callhandler.AudioManager;

/**
 * Provider-based factory. Each call creates a new handler and registers its own receiver.
 */
public final class CallRingtoneHandlerFactory implements bpt<CallRingtoneHandler> {
    private final bwe<Context> contextProvider;
    private final bwe<AudioManager> audioManagerProvider;

    public CallRingtoneHandlerFactory(
            bwe<Context> contextProvider,
            bwe<AudioManager> audioManagerProvider) {
        this.contextProvider = contextProvider;
        this.audioManagerProvider = audioManagerProvider;
    }

    public static CallRingtoneHandlerFactory create(
            bwe<Context> contextProvider,
            bwe<AudioManager> audioManagerProvider) {
        return new CallRingtoneHandlerFactory(contextProvider, audioManagerProvider);
    }

    @Override
    public Object a() {
        return createHandler();
    }

    /**
     * Reads both providers on every call.
     */
    public CallRingtoneHandler createHandler() {
        return new CallRingtoneHandler(this.contextProvider.a(), this.audioManagerProvider.a());
    }
}
