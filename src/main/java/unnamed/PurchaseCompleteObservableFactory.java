package unnamed;

import android.content.Context;

/**
 * Each get builds a new observable. The context is resolved at construction. The controller is
 * passed as a provider, so PurchaseCompleteObservable looks it up on every emission.
 */
public final class PurchaseCompleteObservableFactory implements Factory<PurchaseCompleteObservable> {
    private final Provider2<Context> contextProvider;
    private final Provider2<BillingController> controllerProvider;

    public PurchaseCompleteObservableFactory(Provider2<Context> contextProvider,
                                             Provider2<BillingController> controllerProvider) {
        this.contextProvider = contextProvider;
        this.controllerProvider = controllerProvider;
    }

    public static PurchaseCompleteObservableFactory create(Provider2<Context> contextProvider,
                                                           Provider2<BillingController> controllerProvider) {
        return new PurchaseCompleteObservableFactory(contextProvider, controllerProvider);
    }

    @Override
    public PurchaseCompleteObservable get() {
        return newInstance();
    }

    public PurchaseCompleteObservable newInstance() {
        return new PurchaseCompleteObservable(contextProvider.get(),
                DaggerHelpers.provider(controllerProvider));
    }
}
