package unnamed;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.TestApp;
import org.mitarex.avesha.vcicore.VciTestRunner;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A purchase the store reports is taken only with the maker's signature (SignatureVerifier). */
@RunWith(VciTestRunner.class)
public class SubscriptionCheckTest {

    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void purchaseWithoutTheMakersSignatureLeavesTheUserUnpaid() throws Exception {
        // The store stand-in, set to paid: it owns an annual subscription signed with another key.
        BillingClient.ownedPurchases.add(new PurchaseRecord(
                "{\"productId\":\"vci.subscription.annual\",\"price\":\"$6.99\",\"autoRenewing\":true}", "c2lnbmVk"));
        App app = TestApp.completeSetup();
        PaymentInfoActivity screen = Robolectric.buildActivity(PaymentInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(app.callConfig.getPurchases());
        assertEquals(screen.getString(R.string.sub_none),
                ((TextView) screen.findViewById(R.id.tvActiveSub)).getText().toString());
    }
}
