package unnamed;

import android.content.Context;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

/**
 * Every call to a() builds a new SdbDeviceFactory, each with its own worker thread.
 */
public final class SdbDeviceFactoryProvider implements bpt<SdbDeviceFactory> {
  private final bwe<Context> contextProvider;

  private final bwe<TokenSource> preferencesProvider;

  private final bwe<AmazonSimpleDB> sdbProvider;

  public SdbDeviceFactoryProvider(bwe<Context> contextProvider,
      bwe<TokenSource> preferencesProvider,
      bwe<AmazonSimpleDB> sdbProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.sdbProvider = sdbProvider;
  }

  @Override
  public SdbDeviceFactory a() {
    return createSdbDeviceFactory();
  }

  public SdbDeviceFactory createSdbDeviceFactory() {
    // The context is resolved here, while the two other providers are passed on through bps.b.
    return new SdbDeviceFactory(contextProvider.a(), bps.b(preferencesProvider), bps.b(sdbProvider));
  }

  public static SdbDeviceFactoryProvider create(bwe<Context> contextProvider,
      bwe<TokenSource> preferencesProvider,
      bwe<AmazonSimpleDB> sdbProvider) {
    return new SdbDeviceFactoryProvider(contextProvider, preferencesProvider, sdbProvider);
  }
}
