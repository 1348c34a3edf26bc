/*
 * Dagger factory that builds a CallRingtoneHandler from a context provider and an audio manager
 * provider.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import org.mitarex.avesha.vcicore.callhandler.AudioManager;

public final class CallRingtoneHandlerFactory implements Factory<CallRingtoneHandler> {
    private final Provider<Context> contextProvider;
    private final Provider<AudioManager> audioManagerProvider;

    public CallRingtoneHandlerFactory(
            Provider<Context> contextProvider,
            Provider<AudioManager> audioManagerProvider) {
        this.contextProvider = contextProvider;
        this.audioManagerProvider = audioManagerProvider;
    }

    public static CallRingtoneHandlerFactory create(
            Provider<Context> contextProvider,
            Provider<AudioManager> audioManagerProvider) {
        return new CallRingtoneHandlerFactory(contextProvider, audioManagerProvider);
    }

    @Override
    public CallRingtoneHandler get() {
        return createHandler();
    }

    public CallRingtoneHandler createHandler() {
        // Each call builds a new handler from the providers' current values, and because the
        // handler's constructor registers a broadcast receiver, each call also adds another
        // registration.
        return new CallRingtoneHandler(this.contextProvider.get(), this.audioManagerProvider.get());
    }
}
