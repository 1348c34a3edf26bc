/*
 * Dagger factory that has AppModule build and install the default uncaught exception handler from
 * the context and an in-call controller, rejecting a null result.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExceptionHandlerFactory implements Factory<VciUncaughtExceptionHandler> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<InCallController> inCallControllerProvider;

  public ExceptionHandlerFactory(AppModule module, Provider<Context> contextProvider, Provider<InCallController> inCallControllerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.inCallControllerProvider = inCallControllerProvider;
  }

  public static ExceptionHandlerFactory create(AppModule module, Provider<Context> contextProvider, Provider<InCallController> inCallControllerProvider) {
    return new ExceptionHandlerFactory(module, contextProvider, inCallControllerProvider);
  }

  @Override
  public VciUncaughtExceptionHandler get() {
    return createExceptionHandler();
  }

  /**
   * Each call installs one more default handler. In the component, the only consumer is the
   * initializer list's Lazy entry, so the handler is installed when that entry's get() first runs.
   */
  public VciUncaughtExceptionHandler createExceptionHandler() {
    return Preconditions.checkNotNull(module.createExceptionHandler(contextProvider.get(), inCallControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
