package unnamed;

import java.util.List;

/** Stand-in for Play Billing's purchase update listener (not served). */
public interface PurchasesListener {
    void onPurchasesUpdated(int responseCode, List<PurchaseRecord> purchases);
}
