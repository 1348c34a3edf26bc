/*
 * Deferred SKU lookup queued by BillingControllerImpl.querySkuDetails until the manager is ready.
 * Its run calls connect, which in PlayBillingManager requests details for the configured SKUs.
 */
package unnamed;

import org.mitarex.avesha.vcicore.billing.BillingManager;

final class SkuDetailsQuery implements Runnable {
    private final BillingManager manager;

    private SkuDetailsQuery(BillingManager manager) {
        this.manager = manager;
    }

    static Runnable create(BillingManager manager) {
        return new SkuDetailsQuery(manager);
    }

    @Override
    public void run() {
        manager.connect();
    }
}
