package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DebugFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  private final Provider<String> appIdProvider;

  public DebugFlagFactory(AppModule module, Provider<String> appIdProvider) {
    this.module = module;
    this.appIdProvider = appIdProvider;
  }

  public static DebugFlagFactory create(AppModule module, Provider<String> appIdProvider) {
    return new DebugFlagFactory(module, appIdProvider);
  }

  @Override
  public Boolean get() {
    return createDebugFlag();
  }

  public Boolean createDebugFlag() {
    // True only when the process name is exactly the main package name. There is no null check
    // because the result is a boxed boolean.
    return module.isMainPackage(appIdProvider.get());
  }
}
