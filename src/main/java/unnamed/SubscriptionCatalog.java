/*
 * Fixed catalog of the two subscription SKUs and their local prices; BillingFactory passes the SKU
 * list to PlayBillingManager.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class SubscriptionCatalog {
    private static final Map<String, Double> PRICES = new HashMap<>(2);

    static {
        PRICES.put("vci.subscription.monthly", 0.69d);
        PRICES.put("vci.subscription.annual", 6.99d);
    }

    private SubscriptionCatalog() {
    }

    public static double getPrice(String sku) {
        // The map result is unboxed, so an unknown SKU throws NullPointerException instead of
        // returning a price.
        return PRICES.get(sku);
    }

    public static String[] getSubscriptionSkus() {
        // Returns a new array on every call, so callers may change it freely.
        return new String[]{
                "vci.subscription.monthly",
                "vci.subscription.annual"
        };
    }
}
