/*
 * Dagger factory that builds a new PurchaseCompleteObservable on every get, taking the Context
 * from its provider at that moment. The controller provider is wrapped in DoubleCheck.provider, so
 * each observable resolves its controller lazily on first use and reuses that same instance
 * afterwards.
 */
package unnamed;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PurchaseCompleteObservableFactory implements Factory<PurchaseCompleteObservable> {
    private final Provider<Context> contextProvider;
    private final Provider<BillingController> controllerProvider;

    public PurchaseCompleteObservableFactory(Provider<Context> contextProvider,
                                             Provider<BillingController> controllerProvider) {
        this.contextProvider = contextProvider;
        this.controllerProvider = controllerProvider;
    }

    /**
     * Static entry point, equivalent to calling the constructor.
     */
    public static PurchaseCompleteObservableFactory create(Provider<Context> contextProvider,
                                                           Provider<BillingController> controllerProvider) {
        return new PurchaseCompleteObservableFactory(contextProvider, controllerProvider);
    }

    @Override
    public PurchaseCompleteObservable get() {
        return newInstance();
    }

    public PurchaseCompleteObservable newInstance() {
        return new PurchaseCompleteObservable(contextProvider.get(),
                DoubleCheck.provider(controllerProvider));
    }
}
