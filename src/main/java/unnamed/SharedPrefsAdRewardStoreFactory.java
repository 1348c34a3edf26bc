/*
 * Dagger factory that creates a new SharedPrefsAdRewardStore on every get, with a Context from its
 * provider, so each store opens its own KeyValueStore lazily.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SharedPrefsAdRewardStoreFactory implements Factory<SharedPrefsAdRewardStore> {
    private final Provider<Context> contextProvider;

    public SharedPrefsAdRewardStoreFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static SharedPrefsAdRewardStoreFactory create(Provider<Context> provider) {
        return new SharedPrefsAdRewardStoreFactory(provider);
    }

    @Override
    public SharedPrefsAdRewardStore get() {
        return provideInstance();
    }

    public SharedPrefsAdRewardStore provideInstance() {
        return new SharedPrefsAdRewardStore(contextProvider.get());
    }
}
