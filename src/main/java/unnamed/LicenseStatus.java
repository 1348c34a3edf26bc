package unnamed;

import android.content.Context;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.billing.BillingManager;
import org.mitarex.avesha.videocallid.R;

/**
 * Licence state of this install: whether it is the Pro package itself, and whether the user has
 * upgraded, that is holds an active subscription purchase.
 */
public final class LicenseStatus {
    private LicenseStatus() {
    }

    public static boolean isProVersion() {
        Context context = App.getAppContext();
        return context.getPackageName().equals(context.getString(R.string.previous_pro_version_packagename));
    }

    public static boolean isUpgraded() {
        BillingController billing = App.from(App.getAppContext()).callConfig;
        BillingManager.SkuDetails purchase = billing != null ? billing.getPurchases() : null;
        return purchase != null && purchase.isSubscription();
    }
}
