/*
 * Implements BillingManager for subscriptions on top of BillingClient. startConnection builds a
 * fresh client and reports setup to the single setupListener as either onReady or onError. After
 * that, connect fetches SKU details and disconnect fetches owned subscriptions. Purchase records,
 * whether from a query or from a purchase flow through onPurchasesUpdated, are kept only when
 * their signature verifies against publicKey, and the accumulated list goes to onSkuDetailsLoaded.
 * queryPurchases ends the connection and detaches the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.mitarex.avesha.vcicore.billing.BillingManager;

final class PlayBillingManager implements PurchasesListener, BillingManager {
    private static final String TAG = "cih";
    /**
     * Verified records wrapped as PurchaseImpl. The list is emptied only by a successful purchase
     * query, so records from purchase flows accumulate until then.
     */
    private final List<SkuDetails> purchases = new ArrayList<>();
    private final String[] skus;
    private final String publicKey;
    private final Context context;
    /**
     * The only callback target; while it is null, notifyListener drops every report.
     */
    private BillingManager.BillingListener setupListener;
    private BillingClient billingClient;

    PlayBillingManager(@NonNull Context context, @NonNull String publicKey, @NonNull String[] skus) {
        this.context = context;
        this.publicKey = publicKey;
        this.skus = skus;
    }

    @NonNull
    private ErrorType toErrorType(int error) {
        switch (error) {
            case -1:
                return ErrorType.ServiceDisconnected;
            case 2:
                return ErrorType.NetworkUnavailable;
            case -2:
            case 3:
            case 4:
            case 5:
            case 6:
                return ErrorType.BillingUnavailable;
            default:
                return ErrorType.BillingUnavailable;
        }
    }

    private void addPurchase(@NonNull PurchaseRecord purchase) {
        try {
            // A record that fails verification, or whose JSON PurchaseImpl cannot parse, is
            // dropped; a parse error is only logged.
            if (verifySignature(purchase.getOriginalJson(), purchase.getSignature()))
                purchases.add(new PurchaseImpl(purchase));
        } catch (JSONException error) {
            LogUtils.logError(error);
        }
    }

    private void notifyListener(ValueCallback<BillingListener> callback) {
        if (setupListener != null)
            callback.accept(setupListener);
    }

    private void handleQueryResult(int responseCode, List<PurchaseRecord> result) {
        // A result that arrives after queryPurchases released the client is ignored.
        if (billingClient == null)
            return;

        switch (responseCode) {
            // A successful query replaces the list: it clears the list, then reuses
            // onPurchasesUpdated to verify, store and notify. Any other code is ignored without a
            // report.
            case 0:
                purchases.clear();

                onPurchasesUpdated(0, result);
                break;
        }
    }

    private boolean verifySignature(String receiptData, String signature) {
        try {
            return SignatureVerifier.verifySignature(publicKey, receiptData, signature);
        } catch (IOException error) {
            // A key that cannot be parsed makes every record fail verification.
            LogUtils.logError(error);

            return false;
        }
    }

    private void withClient(ValueCallback<BillingClient> callback) {
        // Calls made without a client are skipped silently, purchase launches included.
        if (billingClient != null)
            callback.accept(billingClient);
    }

    private void queryPurchases2() {
        withClient(client -> {
            System.currentTimeMillis();

            // Queries owned "subs" purchases and receives the result directly from the call rather
            // than through a callback.
            final PurchaseRecord.PurchasesResult purchasesResult
                    = billingClient.queryPurchases("subs");

            handleQueryResult(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
        });
    }

    private boolean isSubscriptionSupported() {
        // Without a client the answer is false; only response code 0 counts as supported.
        int responseCode = billingClient != null
                ? billingClient.isFeatureSupported("subscriptions")
                : 6;
        return responseCode == 0;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<PurchaseRecord> purchases) {
        // A non-zero code, or a null list with code 0, produces no callback at all.
        if (responseCode == 0) {
            if (purchases == null)
                return;

            for (PurchaseRecord purchase : purchases)
                addPurchase(purchase);

            // The listener receives the field itself, not a copy, so later clears and additions
            // show through any reference it keeps.
            notifyListener(listener -> listener.onSkuDetailsLoaded(this.purchases));
        }
    }

    @Override
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void connect() {
        // skuList is captured by the callback below to filter the response down to the requested
        // SKUs.
        final ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");

        // The whole response is handled inside notifyListener, so with no listener set the details
        // are discarded.
        withClient(client ->
                client.querySkuDetailsAsync(params.build(), (responseCode, skuDetails) ->
                        notifyListener(listener -> {
                            ErrorType errorType = null;

                            switch (responseCode) {
                                case 0:
                                    if (skuDetails != null) {
                                        final List<Purchase> details = new ArrayList<>(skuDetails.size());

                                        for (SkuDetailsRecord skuDetailsResponse : skuDetails) {
                                            final String sku = skuDetailsResponse.getSku();
                                            if (skuList.contains(sku))
                                                details.add(new SkuItemImpl(sku, skuDetailsResponse.getPrice()));
                                        }

                                        listener.onSkuDetails(details);
                                    } else
                                        errorType = ErrorType.BillingUnavailable;
                                    break;
                                default:
                                    errorType = toErrorType(responseCode);
                                    break;
                            }

                            if (errorType != null)
                                listener.onError(errorType);
                        })));
    }

    @Override
    public void startConnection(@NonNull BillingListener listener) {
        // Each call replaces the listener and builds a new client without ending any previous one.
        // This object is registered as the client's listener, so it also receives purchase updates
        // from the flows that client launches.
        setupListener = listener;

        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final int responseCode) {
                notifyListener(listener -> {
                    ErrorType errorType = null;
                    boolean ready = false;

                    // Exactly one of onError and onReady is called. Code 0 with subscription
                    // support gives onReady, code 0 without support gives BillingUnavailable, and
                    // any other code is mapped by toErrorType.
                    switch (responseCode) {
                        case 0:
                            ready = isSubscriptionSupported();

                            if (!ready)
                                errorType = ErrorType.BillingUnavailable;
                            break;
                        default:
                            errorType = toErrorType(responseCode);
                            break;
                    }

                    if (errorType != null)
                        listener.onError(errorType);

                    if (ready)
                        listener.onReady();
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                notifyListener(BillingListener::onDisconnected);
            }
        });
    }

    @Override
    public void disconnect() {
        // Queries owned subscriptions when subscriptions are supported; otherwise reports
        // BillingUnavailable, which stops BillingControllerImpl from retrying.
        if (isSubscriptionSupported())
            queryPurchases2();
        else
            notifyListener(listener -> listener.onError(ErrorType.BillingUnavailable));
    }

    @Override
    public void queryPurchases() {
        // A client that exists but is not ready is left in place. The listener is cleared either
        // way, so late callbacks from the old client go nowhere.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }

        if (setupListener != null)
            setupListener = null;
    }

    @Override
    public void launchPurchase(@NonNull Activity activity, @NonNull String sku) {
        withClient(client -> {
            // Launches a subscription purchase flow for one SKU; its outcome arrives later through
            // onPurchasesUpdated.
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSku(sku).setType("subs").build();

            billingClient.launchBillingFlow(activity, purchaseParams);
        });
    }

    @Override
    public void launchPurchaseWithPayload(@NonNull Activity activity,
                                          @NonNull String oldSku,
                                          @NonNull String newSku) {
        withClient(client -> {
            // Launches the same kind of flow, with setOldSku naming the subscription that newSku
            // replaces.
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setOldSku(oldSku).setSku(newSku).setType("subs").build();

            billingClient.launchBillingFlow(activity, purchaseParams);
        });
    }

    /**
     * Wraps a verified record. The constructor parses the original JSON, so malformed JSON throws
     * and addPurchase skips the record. Equality and hash delegate to the record.
     */
    static final class PurchaseImpl implements SkuDetails {
        private final PurchaseRecord purchase;
        private final JSONObject json;

        PurchaseImpl(PurchaseRecord purchase) throws JSONException {
            this.purchase = purchase;
            this.json = new JSONObject(purchase.getOriginalJson());
        }

        @Override
        public String getSku() {
            return purchase.getSku();
        }

        @Override
        public String getPrice() {
            return purchase.getPrice();
        }

        @Override
        public boolean isSubscription() {
            // Reports the record's auto-renewing flag.
            return purchase.isAutoRenewing();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (!(o instanceof PurchaseImpl))
                return false;

            PurchaseImpl that = (PurchaseImpl) o;
            return purchase.equals(that.purchase);
        }

        @Override
        public int hashCode() {
            return purchase.hashCode();
        }

        @Override
        public String toString() {
            return purchase.toString();
        }
    }

    /**
     * SKU detail entry built by connect. Equality and hash use only the SKU, so two entries with
     * different prices compare equal.
     */
    final static class SkuItemImpl implements Purchase {
        private final String sku;
        private final String price;

        SkuItemImpl(String sku, String price) {
            this.sku = sku;
            this.price = price;
        }

        @Override
        public String getSku() {
            return sku;
        }

        @Override
        public String getToken() {
            return price;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SkuItemImpl skuDetails = (SkuItemImpl) o;
            return sku.equals(skuDetails.sku);
        }

        @Override
        public int hashCode() {
            return sku.hashCode();
        }

        @Override
        public String toString() {
            return "SkuItemImpl{"
                    + "mSku='" + sku + '\''
                    + ", mPrice='" + price + '\''
                    + '}';
        }
    }
}
