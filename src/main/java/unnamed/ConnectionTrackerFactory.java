package unnamed;

import org.mitarex.avesha.util.network.NetConnectivityManager;
import org.mitarex.avesha.vcicore.device.DeviceFactory;

/**
 * Each get() builds a new CallUsageTracker, reading both dependencies from their providers at that
 * moment.
 */
public final class ConnectionTrackerFactory implements Factory<CallUsageTracker> {
  private final InjectProvider<DeviceFactory> deviceFactoryProvider;

  private final InjectProvider<NetConnectivityManager> connectivityProvider;

  public ConnectionTrackerFactory(InjectProvider<DeviceFactory> deviceFactoryProvider, InjectProvider<NetConnectivityManager> connectivityProvider) {
    this.deviceFactoryProvider = deviceFactoryProvider;
    this.connectivityProvider = connectivityProvider;
  }

  public static ConnectionTrackerFactory create(InjectProvider<DeviceFactory> deviceFactoryProvider, InjectProvider<NetConnectivityManager> connectivityProvider) {
    return new ConnectionTrackerFactory(deviceFactoryProvider, connectivityProvider);
  }

  @Override
  public CallUsageTracker get() {
    return createConnectionTracker();
  }

  public CallUsageTracker createConnectionTracker() {
    // No null check is needed, because a constructor result is never null.
    return new CallUsageTracker(deviceFactoryProvider.get(), connectivityProvider.get());
  }
}
