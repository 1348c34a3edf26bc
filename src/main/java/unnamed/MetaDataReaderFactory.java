/*
 * Dagger factory that builds a new MetaDataReader on every get, taking a Context from the provider
 * each time; the static create only wraps the provider.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MetaDataReaderFactory implements Factory<MetaDataReader> {
    private final Provider<Context> contextProvider;

    public MetaDataReaderFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static MetaDataReaderFactory create(Provider<Context> provider) {
        return new MetaDataReaderFactory(provider);
    }

    @Override
    public MetaDataReader get() {
        return provideInstance();
    }

    public MetaDataReader provideInstance() {
        return new MetaDataReader(contextProvider.get());
    }
}
