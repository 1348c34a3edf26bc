package unnamed;

import java.util.List;

/** Stand-in for Play Billing's SKU details (not served): a product and its price text. */
public final class SkuDetailsRecord {
    private final String sku;
    private final String price;

    SkuDetailsRecord(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /** The answer to BillingClient.querySkuDetailsAsync. */
    public interface ResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetailsRecord> skuDetails);
    }
}
