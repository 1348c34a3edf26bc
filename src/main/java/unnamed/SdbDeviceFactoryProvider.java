package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

/**
 * Every call to get() builds a new SdbDeviceFactory, each with its own worker thread.
 */
public final class SdbDeviceFactoryProvider implements Factory<SdbDeviceFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<TokenSource> preferencesProvider;

  private final Provider<AmazonSimpleDB> sdbProvider;

  public SdbDeviceFactoryProvider(Provider<Context> contextProvider,
      Provider<TokenSource> preferencesProvider,
      Provider<AmazonSimpleDB> sdbProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.sdbProvider = sdbProvider;
  }

  @Override
  public SdbDeviceFactory get() {
    return createSdbDeviceFactory();
  }

  public SdbDeviceFactory createSdbDeviceFactory() {
    // The context is resolved here, while the two other providers are passed on through
    // DoubleCheck.lazy.
    return new SdbDeviceFactory(contextProvider.get(), DoubleCheck.lazy(preferencesProvider), DoubleCheck.lazy(sdbProvider));
  }

  public static SdbDeviceFactoryProvider create(Provider<Context> contextProvider,
      Provider<TokenSource> preferencesProvider,
      Provider<AmazonSimpleDB> sdbProvider) {
    return new SdbDeviceFactoryProvider(contextProvider, preferencesProvider, sdbProvider);
  }
}
