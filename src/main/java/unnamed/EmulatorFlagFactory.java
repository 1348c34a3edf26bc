package unnamed;

import dagger.internal.Factory;

public final class EmulatorFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  public EmulatorFlagFactory(AppModule module) {
    this.module = module;
  }

  public static EmulatorFlagFactory create(AppModule module) {
    return new EmulatorFlagFactory(module);
  }

  @Override
  public Boolean get() {
    return createEmulatorFlag();
  }

  public Boolean createEmulatorFlag() {
    // The value is PhoneHelper.isEmulator(), evaluated on every get().
    return module.isEmulator();
  }
}
