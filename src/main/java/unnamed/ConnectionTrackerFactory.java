/*
 * Dagger factory for CallUsageTracker, built from a device factory and a connectivity manager that
 * are taken from their providers at call time.
 */
package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

import org.mitarex.avesha.util.network.NetConnectivityManager;
import org.mitarex.avesha.vcicore.device.DeviceFactory;

public final class ConnectionTrackerFactory implements Factory<CallUsageTracker> {
  private final Provider<DeviceFactory> deviceFactoryProvider;

  private final Provider<NetConnectivityManager> connectivityProvider;

  public ConnectionTrackerFactory(Provider<DeviceFactory> deviceFactoryProvider, Provider<NetConnectivityManager> connectivityProvider) {
    this.deviceFactoryProvider = deviceFactoryProvider;
    this.connectivityProvider = connectivityProvider;
  }

  public static ConnectionTrackerFactory create(Provider<DeviceFactory> deviceFactoryProvider, Provider<NetConnectivityManager> connectivityProvider) {
    return new ConnectionTrackerFactory(deviceFactoryProvider, connectivityProvider);
  }

  @Override
  public CallUsageTracker get() {
    return createConnectionTracker();
  }

  /**
   * Each call makes a new tracker. AppComponentImpl wraps this factory in DoubleCheck, so the
   * component creates one tracker and shares it.
   */
  public CallUsageTracker createConnectionTracker() {
    return new CallUsageTracker(deviceFactoryProvider.get(), connectivityProvider.get());
  }
}
