/*
 * Sends app analytics events to Firebase Analytics and routes non-fatal errors to a Logger. Each
 * public method builds a Bundle of Firebase parameters and passes it, with an event name, to one
 * private send method. Names taken from an AnalyticEvent are its enum constant names. The Logger
 * is fetched from its provider on each non-fatal call, so it is only obtained once an error is
 * actually reported.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.billing.BillingManager;

import javax.inject.Provider;

public final class FirebaseAnalyticsTracker implements AnalyticsLogger {

    private final FirebaseAnalytics analytics;

    private final Provider<Logger> loggerProvider;

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public FirebaseAnalyticsTracker(Context context, Provider<Logger> loggerProvider) {
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.loggerProvider = loggerProvider;
    }

    private void logFirebaseEvent(@NonNull String name, @NonNull Bundle params) {
        analytics.logEvent(name, params);
    }

    @Override
    public void setUserClass(@NonNull Class<?> aClass) {
        // Reports a screen view as a SELECT_CONTENT event whose item id is the class's simple
        // name; for example, a class named MainActivity gives item id MainActivity and content
        // type screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, aClass.getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        logFirebaseEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void logNonFatal(@NonNull Throwable throwable, @Nullable String message) {
        Logger logger = loggerProvider.get();
        // Null and empty messages are skipped; a message that is present is logged before the
        // exception, so it comes ahead of it in the crash log.
        if (!TextUtils.isEmpty(message)) {
            logger.logMessage(message);
        }
        logger.logException(throwable);
    }

    @Override
    public void logEvent(@NonNull AnalyticEvent event) {
        // Sent with an empty bundle, so only the event name is recorded.
        logFirebaseEvent(event.name(), new Bundle());
    }

    @Override
    public void logEventWithValue(@NonNull AnalyticEvent event, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);

        logFirebaseEvent(event.name(), bundle);
    }

    @Override
    public void logEventWithParam(@NonNull AnalyticEvent event, @NonNull String param) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, param);

        logFirebaseEvent(event.name(), bundle);
    }

    @Override
    public void logBilling(@NonNull BillingManager.SkuDetails skuDetails) {
        final String sku = skuDetails.getSku();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, skuDetails.getPrice());
        // The value comes from SubscriptionCatalog, looked up by SKU, not from the store's price
        // text; the currency is fixed.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, SubscriptionCatalog.getPrice(sku));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

        logFirebaseEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

}
