package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.wizard.SplashScreenActivity;
import org.mitarex.avesha.vcicore.wizard.StarterActivity;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A first launch shows the permission wizard; once its steps are done, the main screen opens. */
@RunWith(VciTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for every drawer item
    public void firstLaunchGoesThroughTheWizardToTheMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());

        StarterActivity wizard = Robolectric.buildActivity(StarterActivity.class, next).setup().get();
        // The address-book step can't be skipped: its Continue asks for the permissions.
        wizard.findViewById(R.id.permission_description_btn_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.READ_CONTACTS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertFalse(wizard.isFinishing());

        // Each other step is skipped, as a user may.
        for (int step = 0; step < 5 && !wizard.isFinishing(); step++) {
            View skip = visibleView(wizard.getWindow().getDecorView(), R.id.btn_skip_step);
            assertNotNull("a skippable step shows", skip);
            skip.performClick();
        }
        assertTrue(wizard.isFinishing());
        assertFalse(App.from(wizard).getPermissionWizard().needsSetup());

        next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        for (int title : new int[]{R.string.nav_contacts, R.string.nav_groups, R.string.nav_default,
                R.string.nav_video_store, R.string.nav_subscription, R.string.nav_settings}) {
            assertTrue(main.getString(title), texts.contains(main.getString(title)));
        }
        assertEquals(main.getString(R.string.nav_contacts), main.getSupportActionBar() != null
                ? String.valueOf(main.getSupportActionBar().getTitle()) : String.valueOf(main.getTitle()));
    }

    private static View visibleView(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
