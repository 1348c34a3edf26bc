package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<AppPreferences> {
  private final AppModule module;

  public EventBusFactory(AppModule module) {
    this.module = module;
  }

  public static EventBusFactory create(AppModule module) {
    return new EventBusFactory(module);
  }

  @Override
  public AppPreferences get() {
    return createEventBus();
  }

  public AppPreferences createEventBus() {
    // A null from the module throws here with the given message.
    return Preconditions.checkNotNull(module.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
