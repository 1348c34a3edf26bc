package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MainProcessFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  private final Provider<String> processNameProvider;

  public MainProcessFlagFactory(AppModule module, Provider<String> processNameProvider) {
    this.module = module;
    this.processNameProvider = processNameProvider;
  }

  public static MainProcessFlagFactory create(AppModule module, Provider<String> processNameProvider) {
    return new MainProcessFlagFactory(module, processNameProvider);
  }

  @Override
  public Boolean get() {
    return createMainProcessFlag();
  }

  public Boolean createMainProcessFlag() {
    // True only when the process name is exactly the main package name. There is no null check
    // because the result is a boxed boolean.
    return module.isMainPackage(processNameProvider.get());
  }
}
