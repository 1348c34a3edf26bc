/*
 * Dagger factory behind the component's cached initializer list. It forwards to
 * AppModule.createInitializers, which picks the entries by the main-process flag, and checkNotNull
 * rejects a null list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

/**
 * Provides the startup list from AppModule.createInitializers. The context and the main-process flag
 * are read at once. The other five dependencies are passed as Lazy through DoubleCheck.lazy, so
 * they are built only when their list entry is used.
 */
public final class InitializerFactory implements Factory<List<Lazy<?>>> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  /**
   * Read once per createInitializers call. Because the component caches the flag, the list always
   * reflects the flag's first value.
   */
  private final Provider<Boolean> mainProcessFlagProvider;

  private final Provider<FirstRunTracker> firstRunTrackerProvider;

  private final Provider<VciUncaughtExceptionHandler> exceptionHandlerProvider;

  private final Provider<AdHookAppEvents> adEventsProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * Typed Object, so AppComponentImpl passes its AdsInitializer provider through a raw cast.
   */
  private final Provider<Object> adsInitializerProvider;

  public InitializerFactory(AppModule module, Provider<Context> contextProvider, Provider<Boolean> mainProcessFlagProvider, Provider<FirstRunTracker> firstRunTrackerProvider, Provider<VciUncaughtExceptionHandler> exceptionHandlerProvider, Provider<AdHookAppEvents> adEventsProvider, Provider<Logger> loggerProvider, Provider<Object> adsInitializerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.mainProcessFlagProvider = mainProcessFlagProvider;
    this.firstRunTrackerProvider = firstRunTrackerProvider;
    this.exceptionHandlerProvider = exceptionHandlerProvider;
    this.adEventsProvider = adEventsProvider;
    this.loggerProvider = loggerProvider;
    this.adsInitializerProvider = adsInitializerProvider;
  }

  public static InitializerFactory create(AppModule module, Provider<Context> contextProvider, Provider<Boolean> mainProcessFlagProvider, Provider<FirstRunTracker> firstRunTrackerProvider, Provider<VciUncaughtExceptionHandler> exceptionHandlerProvider, Provider<AdHookAppEvents> adEventsProvider, Provider<Logger> loggerProvider, Provider<Object> adsInitializerProvider) {
    return new InitializerFactory(module, contextProvider, mainProcessFlagProvider, firstRunTrackerProvider, exceptionHandlerProvider, adEventsProvider, loggerProvider, adsInitializerProvider);
  }

  @Override
  public List<Lazy<?>> get() {
    return createInitializers();
  }

  /**
   * Each call builds a new list with new Lazy wrappers; only the component's DoubleCheck keeps
   * this to one list.
   */
  public List<Lazy<?>> createInitializers() {
    // The flag is unboxed to boolean here. Each DoubleCheck.lazy wrapper caches on its first
    // get(). Because the component's providers are themselves DoubleCheck-wrapped, the Lazy
    // entries return the same instances other classes receive; for example, the ad events entry is
    // the object ContactsFragment gets.
    return Preconditions.checkNotNull(module.createInitializers(contextProvider.get(), mainProcessFlagProvider.get(), DoubleCheck.lazy(firstRunTrackerProvider), DoubleCheck.lazy(exceptionHandlerProvider), DoubleCheck.lazy(adEventsProvider), DoubleCheck.lazy(loggerProvider), DoubleCheck.lazy(adsInitializerProvider)), "Cannot return null from a non-@Nullable @Provides method");
  }
}
