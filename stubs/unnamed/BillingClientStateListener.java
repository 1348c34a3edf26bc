package unnamed;

/** Stand-in for Play Billing's connection listener (not served). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
