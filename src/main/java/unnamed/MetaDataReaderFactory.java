package unnamed;

import android.content.Context;

public final class MetaDataReaderFactory implements Factory<MetaDataReader> {
    private final Provider2<Context> contextProvider;

    public MetaDataReaderFactory(Provider2<Context> provider) {
        this.contextProvider = provider;
    }

    public static MetaDataReaderFactory create(Provider2<Context> provider) {
        return new MetaDataReaderFactory(provider);
    }

    @Override
    public MetaDataReader newInstance() {
        return provideInstance();
    }

    public MetaDataReader provideInstance() {
        // Each call makes a new reader bound to the context the provider returns at that moment.
        return new MetaDataReader(contextProvider.get());
    }
}
