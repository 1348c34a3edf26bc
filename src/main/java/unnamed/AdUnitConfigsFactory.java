package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdUnitConfigsFactory implements Factory<AdUnitConfigProvider> {
  private final AppModule module;

  public AdUnitConfigsFactory(AppModule module) {
    this.module = module;
  }

  public static AdUnitConfigsFactory create(AppModule module) {
    return new AdUnitConfigsFactory(module);
  }

  @Override
  public AdUnitConfigProvider get() {
    return createAdUnitConfigs();
  }

  public AdUnitConfigProvider createAdUnitConfigs() {
    // Each call gets a new DefaultAdUnitConfigs from the module.
    return Preconditions.checkNotNull(module.createAdUnitConfigs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
