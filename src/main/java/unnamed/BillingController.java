/*
 * Declares the billing operations the app uses: start a purchase or a subscription change,
 * register listeners for results, trigger connection and queries, and read the cached current
 * purchase.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import org.mitarex.avesha.vcicore.billing.BillingManager;

public interface BillingController {
    void launchPurchase(@NonNull Activity activity, @NonNull String sku);

    void launchUpdate(@NonNull Activity activity, @NonNull String oldSku, @NonNull String newSku);

    void addListener(@NonNull BillingListener listener);

    void removeListener(@NonNull BillingListener listener);

    void connect();

    @Nullable
    BillingManager.SkuDetails getPurchases();

    void querySkuDetails();

    /**
     * In BillingControllerImpl, onSkuDetails carries SKU query results, onPurchases carries
     * verified purchase records, and onFailure fires only for BillingUnavailable.
     */
    interface BillingListener {
        void onSkuDetails(@NonNull List<BillingManager.Purchase> purchases);

        void onFailure(BillingManager.ErrorType cause);

        void onPurchases(@NonNull List<BillingManager.SkuDetails> purchases);
    }
}
