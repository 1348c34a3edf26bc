package unnamed;

import dagger.internal.Factory;

public final class PhoneFlagFactory implements Factory<Boolean> {
  private final AppModule module;

  public PhoneFlagFactory(AppModule module) {
    this.module = module;
  }

  public static PhoneFlagFactory create(AppModule module) {
    return new PhoneFlagFactory(module);
  }

  @Override
  public Boolean get() {
    return createPhoneFlag();
  }

  public Boolean createPhoneFlag() {
    // The value is PhoneHelper.isEmulator(), evaluated on every get().
    return module.isPhone();
  }
}
