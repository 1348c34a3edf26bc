/*
 * Refreshes the cached purchase and announces a completed subscription by broadcast.
 * refreshPurchases attaches a one-shot CompletionListener and starts a purchase query. When
 * purchases arrive, the listener sends the broadcast that PurchaseCompleteObservable listens for
 * and then unregisters itself.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import org.mitarex.avesha.vcicore.billing.BillingManager;

public final class BillingUtils {
    private static final String TAG = "cix";

    private BillingUtils() {
    }

    public static void sendPurchaseBroadcast(Context context) {
        context.sendBroadcast(AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.SUBSCRIBTION_COMPLETE"));
    }

    public static void refreshPurchases(@NonNull Context context, BillingController controller, boolean forceRefresh) {
        final BillingManager.SkuDetails purchase = controller.getPurchases();
        final boolean freshdata = purchase != null;

        // Nothing is requested when a purchase is already cached and no refresh is forced.
        if (forceRefresh || !freshdata) {
            controller.addListener(new CompletionListener(context, controller));
            controller.connect();
        }
    }

    /**
     * Stays registered until purchases arrive or a failure is reported, and ignores SKU results.
     * Removing it when it is the last listener makes the controller reset.
     */
    static final class CompletionListener implements BillingController.BillingListener {
        private final Context context;
        private final BillingController controller;

        CompletionListener(Context context, BillingController controller) {
            this.context = context;
            this.controller = controller;
        }

        private void unregister() {
            controller.removeListener(this);
        }

        @Override
        public void onSkuDetails(@NonNull List<BillingManager.Purchase> data) {
        }

        @Override
        public void onFailure(BillingManager.ErrorType cause) {
            unregister();
        }

        @Override
        public void onPurchases(@NonNull List<BillingManager.SkuDetails> purchases) {
            sendPurchaseBroadcast(context);
            unregister();
        }
    }
}
