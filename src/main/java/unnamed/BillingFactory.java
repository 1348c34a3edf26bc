/*
 * Builds the production BillingController: a new, unconnected BillingControllerImpl over a
 * PlayBillingManager configured with the license key from FirstRunTracker and the SKUs from
 * SubscriptionCatalog.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import org.mitarex.avesha.vcicore.billing.BillingManager;

public final class BillingFactory {
    private BillingFactory() {
    }

    public static BillingController create(@NonNull Context context) {
        return new BillingControllerImpl(createBillingManager(context));
    }

    private static BillingManager createBillingManager(@NonNull Context context) {
        String key = FirstRunTracker.getLicenseKey(context);
        return new PlayBillingManager(context, key, SubscriptionCatalog.getSubscriptionSkus());
    }
}
