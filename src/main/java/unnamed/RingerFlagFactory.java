/*
 * Dagger factory for the ringer-process flag, computed by AppModule.isRingerProcess from the
 * current process name.
 */
package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RingerFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  private final Provider<String> processNameProvider;

  public RingerFlagFactory(AppModule module, Provider<String> processNameProvider) {
    this.module = module;
    this.processNameProvider = processNameProvider;
  }

  public static RingerFlagFactory create(AppModule module, Provider<String> processNameProvider) {
    return new RingerFlagFactory(module, processNameProvider);
  }

  @Override
  public Boolean get() {
    return createRingerFlag();
  }

  /**
   * No checkNotNull is needed, because the module returns a primitive boolean that is boxed here.
   */
  public Boolean createRingerFlag() {
    return module.isRingerProcess(processNameProvider.get());
  }
}
