package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppPreferencesFactory implements Factory<AppPreferences> {
  private final AppModule module;

  public AppPreferencesFactory(AppModule module) {
    this.module = module;
  }

  public static AppPreferencesFactory create(AppModule module) {
    return new AppPreferencesFactory(module);
  }

  @Override
  public AppPreferences get() {
    return createAppPreferences();
  }

  public AppPreferences createAppPreferences() {
    // A null from the module throws here with the given message.
    return Preconditions.checkNotNull(module.createAppPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
