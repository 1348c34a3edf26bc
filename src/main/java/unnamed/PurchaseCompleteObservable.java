/*
 * Observable source that emits the controller's current purchase once on subscription and again on
 * each subscription-complete broadcast, which BillingUtils sends after purchases load. create
 * shares it through replay(1).refCount(): observers share one upstream subscription, late
 * observers get the last purchase, and the upstream is cancelled when the last observer disposes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.mitarex.avesha.vcicore.billing.BillingManager;

import javax.inject.Provider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class PurchaseCompleteObservable implements ObservableOnSubscribe<BillingManager.SkuDetails>, BroadcastRegistrar.Listener {
    private static final String TAG = "cit";
    private final Provider<BillingController> controllerProvider;
    private final BroadcastRegistrar receiver;
    /**
     * Holds one emitter at a time; a new subscription overwrites it and cancellation clears it.
     */
    private ObservableEmitter<BillingManager.SkuDetails> emitter;

    PurchaseCompleteObservable(Context context, Provider<BillingController> controllerProvider) {
        this.controllerProvider = controllerProvider;
        this.receiver = new BroadcastRegistrar.Builder(context)
                .addAction("org.mitarex.avesha.vcicore.SUBSCRIBTION_COMPLETE").setListener(this).build();
    }

    public static Observable<BillingManager.SkuDetails> create(PurchaseCompleteObservable observable) {
        return Observable.create(observable).replay(1).refCount();
    }

    private void emitCurrentPurchase() {
        // Nothing is emitted while the controller has no cached purchase.
        final BillingManager.SkuDetails purchase = controllerProvider.get().getPurchases();

        if (purchase != null) {
            emitter.onNext(purchase);
        }
    }

    @Override
    public void subscribe(ObservableEmitter<BillingManager.SkuDetails> emitter) throws Exception {
        if (!emitter.isDisposed()) {
            this.emitter = emitter;
            emitCurrentPurchase();
            receiver.register();
        }

        // Cancelling unregisters the receiver and detaches the emitter, so onReceive ignores any
        // later broadcast.
        emitter.setCancellable(() -> {
            receiver.unregister();
            this.emitter = null;
        });
    }

    @Override
    public void onReceive(String what, Intent how) {
        if (emitter != null)
            emitCurrentPurchase();
    }
}
