/*
 * Dagger factory that obtains the BillingController from AppModule.createRuntimeInfo with the
 * current context. checkNotNull turns a null result into a NullPointerException.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RuntimeInfoFactory implements Factory<BillingController> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public RuntimeInfoFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static RuntimeInfoFactory create(AppModule module, Provider<Context> contextProvider) {
    return new RuntimeInfoFactory(module, contextProvider);
  }

  @Override
  public BillingController get() {
    return createRuntimeInfo();
  }

  /**
   * DoubleCheck limits this to one call per component. The same controller goes to App,
   * MainActivity, PaymentInfoActivity and the purchase-complete observable.
   */
  public BillingController createRuntimeInfo() {
    return Preconditions.checkNotNull(module.createRuntimeInfo(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
