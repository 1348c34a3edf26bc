/*
 * Runs first-time setup before the main screen. When the setup checker reports work to do, it
 * shows the permissions fragment; once onFinished is called it starts the app, dismisses the
 * permission notice and moves to main. Otherwise it goes straight to the main screen.
 */
package org.mitarex.avesha.vcicore.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.vcicore.wizard.perm.PermissionsFragment;
import org.mitarex.avesha.videocallid.R;

import unnamed.NotificationController;

/**
 * Экран начальной настройки приложения до перехода на главный экран
 */
public class StarterActivity extends BaseActivity
        implements NotificationController.Callback {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, StarterActivity.class);
        // NEW_TASK lets callers outside an activity start it, and EXCLUDE_FROM_RECENTS keeps it
        // off the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Переход к главному экрану
     */
    private void goToMainAndFinish() {
        getNavigator().openMain();
        finish();
    }

    @Override
    public void onFinished() {
        App.from(this).startApp();
        NotificationHelper.dismissPermissionNotice(this);
        goToMainAndFinish();
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSetupChecker().needsSetup()) {
            setContentView(R.layout.activity_starter);
            // On recreation the fragment manager restores the fragment. Adding it only when there
            // is no saved state avoids a duplicate.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, PermissionsFragment.newInstance())
                        .commit();
            }
        } else {
            goToMainAndFinish();
        }
    }
}
