package unnamed;

import android.content.Context;

import java.util.List;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Provides the startup list from AppModule.createInitializers. The context and the debug flag are
 * read at once. The other five dependencies are passed as Lazy through ProviderUtils.resolve, so
 * they are built only when their list entry is used.
 */
public final class InitializerFactory implements Factory<List<Lazy<?>>> {
  private final AppModule module;

  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<Boolean> debugFlagProvider;

  private final InjectProvider<AppSettings> appSettingsProvider;

  private final InjectProvider<VciUncaughtExceptionHandler> exceptionHandlerProvider;

  private final InjectProvider<AdHookAppEvents> adEventsProvider;

  private final InjectProvider<Logger> loggerProvider;

  private final InjectProvider<Object> adsInitializerProvider;

  public InitializerFactory(AppModule module, InjectProvider<Context> contextProvider, InjectProvider<Boolean> debugFlagProvider, InjectProvider<AppSettings> appSettingsProvider, InjectProvider<VciUncaughtExceptionHandler> exceptionHandlerProvider, InjectProvider<AdHookAppEvents> adEventsProvider, InjectProvider<Logger> loggerProvider, InjectProvider<Object> adsInitializerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.debugFlagProvider = debugFlagProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.exceptionHandlerProvider = exceptionHandlerProvider;
    this.adEventsProvider = adEventsProvider;
    this.loggerProvider = loggerProvider;
    this.adsInitializerProvider = adsInitializerProvider;
  }

  public static InitializerFactory create(AppModule module, InjectProvider<Context> contextProvider, InjectProvider<Boolean> debugFlagProvider, InjectProvider<AppSettings> appSettingsProvider, InjectProvider<VciUncaughtExceptionHandler> exceptionHandlerProvider, InjectProvider<AdHookAppEvents> adEventsProvider, InjectProvider<Logger> loggerProvider, InjectProvider<Object> adsInitializerProvider) {
    return new InitializerFactory(module, contextProvider, debugFlagProvider, appSettingsProvider, exceptionHandlerProvider, adEventsProvider, loggerProvider, adsInitializerProvider);
  }

  @Override
  public List<Lazy<?>> get() {
    return createInitializers();
  }

  public List<Lazy<?>> createInitializers() {
    // checkNotNull turns a null list from the module into an exception carrying this message,
    // instead of returning null.
    return Preconditions.checkNotNull(module.createInitializers(contextProvider.get(), debugFlagProvider.get(), ProviderUtils.resolve(appSettingsProvider), ProviderUtils.resolve(exceptionHandlerProvider), ProviderUtils.resolve(adEventsProvider), ProviderUtils.resolve(loggerProvider), ProviderUtils.resolve(adsInitializerProvider)), "Cannot return null from a non-@Nullable @Provides method");
  }
}
