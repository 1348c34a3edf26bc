package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppIdFactory implements Factory<String> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppIdFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static AppIdFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppIdFactory(module, contextProvider);
  }

  @Override
  public String get() {
    return createAppId();
  }

  public String createAppId() {
    // The value is the current process name from DeviceInfo. The debug and ringer flags compare
    // against it.
    return Preconditions.checkNotNull(module.getAppVersion(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
