package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RingerFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  private final Provider<String> appIdProvider;

  public RingerFlagFactory(AppModule module, Provider<String> appIdProvider) {
    this.module = module;
    this.appIdProvider = appIdProvider;
  }

  public static RingerFlagFactory create(AppModule module, Provider<String> appIdProvider) {
    return new RingerFlagFactory(module, appIdProvider);
  }

  @Override
  public Boolean get() {
    return createRingerFlag();
  }

  public Boolean createRingerFlag() {
    // True only when the process name equals the package name followed by ":ringer".
    return module.isRingerProcess(appIdProvider.get());
  }
}
