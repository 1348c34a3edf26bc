package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProcessNameFactory implements Factory<String> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ProcessNameFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ProcessNameFactory create(AppModule module, Provider<Context> contextProvider) {
    return new ProcessNameFactory(module, contextProvider);
  }

  @Override
  public String get() {
    return createProcessName();
  }

  public String createProcessName() {
    // The value is the current process name from DeviceInfo. The main-process and ringer flags
    // compare against it.
    return Preconditions.checkNotNull(module.getProcessName(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
