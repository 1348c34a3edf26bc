/*
 * Deferred purchase query: BillingControllerImpl.connect queues it until the manager is ready. Its
 * run calls disconnect, which in PlayBillingManager queries owned subscriptions.
 */
package unnamed;

import org.mitarex.avesha.vcicore.billing.BillingManager;

final class PurchaseQuery implements Runnable {
    private final BillingManager billingManager;

    private PurchaseQuery(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    static Runnable create(BillingManager billingManager) {
        return new PurchaseQuery(billingManager);
    }

    @Override
    public void run() {
        billingManager.disconnect();
    }
}
