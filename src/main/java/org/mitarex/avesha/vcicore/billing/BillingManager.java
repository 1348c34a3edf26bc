/*
 * Abstracts a store billing connection and the SKU and purchase types it reports. A caller passes
 * a BillingListener to startConnection, can check isReady, and then queries purchases or launches
 * a purchase flow for a SKU, with or without a payload. Readiness, errors, disconnects and loaded
 * data all come back as listener callbacks.
 */
package org.mitarex.avesha.vcicore.billing;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Billing connection abstraction. Results and errors arrive asynchronously through the listener
 * given to startConnection, not as return values.
 */
public interface BillingManager {
  void connect();
  void disconnect();
  void queryPurchases();
  
  interface SkuDetails {
    String getSku();
    String getPrice();
    boolean isSubscription();
  }
  
  interface Purchase {
    String getSku();
    String getToken();
  }
  
  /**
   * The reason passed to BillingListener.onError.
   */
  enum ErrorType {
    ServiceDisconnected,
    BillingUnavailable,
    NetworkUnavailable
  }
  
  interface BillingListener {
    void onReady();
    void onError(ErrorType errorType);
    void onDisconnected();
    void onSkuDetailsLoaded(@NonNull List<SkuDetails> skuDetailsList);
    /**
     * Despite its name, this callback receives Purchase objects, not SkuDetails.
     */
    void onSkuDetails(@NonNull List<Purchase> purchasesList);
  }
  
  void startConnection(@NonNull BillingListener billingListener);
  
  boolean isReady();
  
  void launchPurchase(@NonNull Activity activity, @NonNull String sku);
  void launchPurchaseWithPayload(@NonNull Activity activity, @NonNull String sku, @NonNull String payload);
}
