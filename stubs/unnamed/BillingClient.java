package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Play Billing client (not served). The billing service is not rebuilt: it answers
 * unpaid. The store owns no purchases, lists the subscriptions at the prices of SubscriptionCatalog,
 * and a launched purchase buys nothing (the flow ends as cancelled). Response codes: 0 ok, 1 user
 * cancelled, -1 service disconnected. Results arrive at once, on the caller's thread.
 */
public final class BillingClient {
    /**
     * The purchases the store reports as owned: always empty for the app. Package-visible so that
     * only tests can set the stand-in to paid.
     */
    static final List<PurchaseRecord> ownedPurchases = new ArrayList<>();

    private final PurchasesListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(0);
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    /** Subscriptions are the only feature asked about, and they are supported. */
    public int isFeatureSupported(String feature) {
        return connected ? 0 : -1;
    }

    public PurchaseRecord.PurchasesResult queryPurchases(String skuType) {
        if (!connected)
            return new PurchaseRecord.PurchasesResult(-1, null);
        synchronized (ownedPurchases) {
            return new PurchaseRecord.PurchasesResult(0, new ArrayList<>(ownedPurchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsRecord.ResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(-1, null);
            return;
        }
        final List<String> catalogue = Arrays.asList(SubscriptionCatalog.getSubscriptionSkus());
        final List<SkuDetailsRecord> details = new ArrayList<>();
        for (String sku : params.getSkusList())
            if ("subs".equals(params.getType()) && catalogue.contains(sku))
                details.add(new SkuDetailsRecord(sku,
                        String.format(Locale.US, "$%.2f", SubscriptionCatalog.getPrice(sku))));
        listener.onSkuDetailsResponse(0, details);
    }

    /** Nothing is sold: the flow ends as cancelled by the user. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesListener.onPurchasesUpdated(1, null);
        return 1;
    }

    public static final class Builder {
        private PurchasesListener listener;

        public Builder setListener(PurchasesListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
