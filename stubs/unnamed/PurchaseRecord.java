package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for a Play Billing purchase (not served): the store's signed purchase JSON
 * (productId, price, autoRenewing) and its signature.
 */
public final class PurchaseRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    PurchaseRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PurchaseRecord && originalJson.equals(((PurchaseRecord) o).originalJson)
                && String.valueOf(signature).equals(String.valueOf(((PurchaseRecord) o).signature));
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseRecord:" + originalJson;
    }

    /** The answer to BillingClient.queryPurchases. */
    public static final class PurchasesResult {
        private final int responseCode;
        private final List<PurchaseRecord> purchases;

        PurchasesResult(int responseCode, List<PurchaseRecord> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<PurchaseRecord> getPurchasesList() {
            return purchases;
        }
    }
}
