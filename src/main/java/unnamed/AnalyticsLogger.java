/*
 * Analytics sink that sets the user class, records non-fatal throwables with optional extra info,
 * logs events alone or with a numeric value or a string parameter, and logs billing SKU details.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.billing.BillingManager;

public interface AnalyticsLogger {
    void setUserClass(@NonNull Class<?> userClass);

    void logNonFatal(@NonNull Throwable exception, @Nullable String extraInfo);

    void logEvent(@NonNull AnalyticEvent event);

    void logEventWithValue(@NonNull AnalyticEvent event, long value);

    void logEventWithParam(@NonNull AnalyticEvent event, @NonNull String value);

    void logBilling(@NonNull BillingManager.SkuDetails details);
}
