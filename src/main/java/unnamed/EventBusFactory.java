package unnamed;

public final class EventBusFactory implements Factory<PermissionGate> {
  private final AppModule module;

  public EventBusFactory(AppModule module) {
    this.module = module;
  }

  public static EventBusFactory create(AppModule module) {
    return new EventBusFactory(module);
  }

  @Override
  public PermissionGate get() {
    return createEventBus();
  }

  public PermissionGate createEventBus() {
    // A null from the module throws here with the given message.
    return Preconditions.checkNotNull(module.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
