package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TaskRunnerFactory implements Factory<AdUnitConfigProvider> {
  private final AppModule module;

  public TaskRunnerFactory(AppModule module) {
    this.module = module;
  }

  public static TaskRunnerFactory create(AppModule module) {
    return new TaskRunnerFactory(module);
  }

  @Override
  public AdUnitConfigProvider get() {
    return createTaskRunner();
  }

  public AdUnitConfigProvider createTaskRunner() {
    // Each call gets a new DefaultAdUnitConfigs from the module.
    return Preconditions.checkNotNull(module.createTaskRunner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
