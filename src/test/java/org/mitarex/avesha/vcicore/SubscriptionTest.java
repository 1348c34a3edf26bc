package org.mitarex.avesha.vcicore;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen, with the Play Billing stand-in, which sells nothing. */
@RunWith(VciTestRunner.class)
public class SubscriptionTest {

    @Test
    public void drawerOpensPricesAndTheChosenPlanGoesToTheStore() throws Exception {
        App app = TestApp.completeSetup();
        ShadowLooper.idleMainLooper();
        // Purchases are refreshed at start; their answer goes out as the subscription broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "org.mitarex.avesha.vcicore.SUBSCRIBTION_COMPLETE".equals(intent.getAction())));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionsTest.clickDrawerItem(main, R.string.nav_subscription);
        Intent next = shadowOf(main).getNextStartedActivity();
        PaymentInfoActivity screen = Robolectric.buildActivity(PaymentInfoActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("$0.69", text(screen, R.id.tvSubMonthPrice));
        assertEquals("$6.99", text(screen, R.id.tvSubYearPrice));
        assertEquals(screen.getString(R.string.sub_none), text(screen, R.id.tvActiveSub));
        assertTrue(screen.findViewById(R.id.btn_subscribe).isEnabled());

        screen.findViewById(R.id.llSunYear).performClick();
        assertTrue(((RadioButton) screen.findViewById(R.id.rbSubYear)).isChecked());
        screen.findViewById(R.id.btn_subscribe).performClick();
        ShadowLooper.idleMainLooper();
        // The store's purchase flow ends with the user's cancel: nothing bought, no success message.
        assertNull(TestApp.find(screen.getWindow().getDecorView(), screen.getString(R.string.billing_sub_success)));
        assertEquals(screen.getString(R.string.sub_none), text(screen, R.id.tvActiveSub));
    }

    private static String text(PaymentInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
