package org.mitarex.avesha.vcicore;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(VciTestRunner.class)
public class SubscriptionTest {
    @Test
    public void explore() throws Exception {
        TestApp.completeSetup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View item = find(main.getWindow().getDecorView(), main.getString(R.string.nav_subscription));
        System.out.println("ITEM " + item);
        View p = item;
        while (p != null && !p.isClickable()) p = (View) p.getParent();
        System.out.println("CLICKABLE " + p);
        p.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next);
        PaymentInfoActivity pay = Robolectric.buildActivity(PaymentInfoActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        OptionsTest.dump(pay.getWindow().getDecorView(), "");
        pay.findViewById(R.id.btn_subscribe).performClick();
        ShadowLooper.idleMainLooper();
        OptionsTest.dump(pay.getWindow().getDecorView(), "");
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
