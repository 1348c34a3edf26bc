package unnamed;

import android.content.Context;

public final class SharedPrefsAdRewardStoreFactory implements Factory<SharedPrefsAdRewardStore> {
    private final Provider2<Context> contextProvider;

    public SharedPrefsAdRewardStoreFactory(Provider2<Context> provider) {
        this.contextProvider = provider;
    }

    public static SharedPrefsAdRewardStoreFactory create(Provider2<Context> provider) {
        return new SharedPrefsAdRewardStoreFactory(provider);
    }

    @Override
    public SharedPrefsAdRewardStore newInstance() {
        return provideInstance();
    }

    public SharedPrefsAdRewardStore provideInstance() {
        // Resolves the context at build time. Each call makes a separate store with its own
        // storage opened on first use.
        return new SharedPrefsAdRewardStore(contextProvider.get());
    }
}
