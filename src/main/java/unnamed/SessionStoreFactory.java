package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionStoreFactory implements Factory<Logger> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SessionStoreFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static SessionStoreFactory create(AppModule module, Provider<Context> contextProvider) {
    return new SessionStoreFactory(module, contextProvider);
  }

  @Override
  public Logger get() {
    return createSessionStore();
  }

  public Logger createSessionStore() {
    // The value is a Logger made by LoggerFactory with the provided context. A null throws here.
    return Preconditions.checkNotNull(module.createSessionStore(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
