/*
 * Dagger factory that gets the NetConnectivityManager from AppModule, passing the current context.
 * A null result throws NullPointerException from checkNotNull.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import org.mitarex.avesha.util.network.NetConnectivityManager;

public final class ConnectivityFactory implements Factory<NetConnectivityManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ConnectivityFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ConnectivityFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ConnectivityFactory(module, contextProvider);
  }

  @Override
  public NetConnectivityManager get() {
    return createConnectivityManager();
  }

  /**
   * Runs the module method on each call; the component's DoubleCheck keeps it to one observer.
   */
  public NetConnectivityManager createConnectivityManager() {
    return Preconditions.checkNotNull(module.createConnectivityManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
