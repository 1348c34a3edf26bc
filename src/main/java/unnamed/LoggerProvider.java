package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggerProvider implements Factory<Logger> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public LoggerProvider(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static LoggerProvider create(AppModule module, Provider<Context> contextProvider) {
    return new LoggerProvider(module, contextProvider);
  }

  @Override
  public Logger get() {
    return createLogger();
  }

  public Logger createLogger() {
    // The value is a Logger made by LoggerFactory with the provided context. A null throws here.
    return Preconditions.checkNotNull(module.createLogger(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
