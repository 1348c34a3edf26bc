package org.mitarex.avesha.vcicore.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import javax.inject.Inject;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.UiLifecycle;
import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.SettingsActivity;
import org.mitarex.avesha.vcicore.wizard.InCallThemeWizardActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.AdHookSource;
import unnamed.AdManager;
import unnamed.LogUtils;
import unnamed.NavigationDrawerController;
import unnamed.Optional;
import unnamed.RemoteConfig;

/**
 * A screen with a toolbar and the navigation drawer. The drawer's list destinations show as the
 * fragment that createFragment makes (Contacts first); Subscription, the in-call theme wizard and
 * Settings open their own screens. The current fragment gets the dialog results and can reach
 * the ad manager while ads are enabled.
 */
public abstract class NavigationDrawerActivity extends BaseActivity
        implements NavigationDrawerController.NavigationActionListener {

    private static final String STATE_ACTION = "navigation_action";

    @Inject
    public AdHookSource adHookSource;
    @Inject
    public RemoteConfig remoteConfig;

    private NavigationDrawerController drawerController;
    private NavigationAction currentAction;
    private Optional<AdManager> adManager = Optional.empty();

    protected abstract BaseFragment createFragment(NavigationAction action);

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public Optional<AdManager> getAdManager() {
        return adManager;
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean onNavigationItemSelected(NavigationAction action) {
        switch (action) {
            case Subscription:
                startActivity(PaymentInfoActivity.createIntent(this));
                break;
            case InCallThemeWizard:
                startActivity(InCallThemeWizardActivity.createIntent(this));
                break;
            case Settings:
                startActivity(SettingsActivity.createIntent(this));
                break;
            default:
                if (action != currentAction) {
                    showAction(action, true);
                }
        }
        // false lets the drawer close after the click.
        return false;
    }

    private void showAction(NavigationAction action, boolean replaceFragment) {
        if (replaceFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, createFragment(action))
                    .commit();
        }
        currentAction = action;
        setTitle(action.getTitleResId());
        if (drawerController != null) {
            drawerController.setItemSelected(action, false);
        }
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialog, Object result) {
        super.onDialogFragmentResult(dialog, result);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onDialogResult(dialog, result);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerController != null && drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The subclass injects adHookSource and remoteConfig before calling this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (hasNavigationDrawer()) {
            drawerController = new NavigationDrawerController(this, remoteConfig, toolbar, this);
        }
        bindLifecycle(UiLifecycle.Activity.OnDestroy, adHookSource.observeAdManager()
                .subscribe(manager -> adManager = manager, LogUtils::logError));
        if (savedInstanceState == null) {
            showAction(NavigationAction.Contacts, true);
        } else {
            showAction((NavigationAction) savedInstanceState.getSerializable(STATE_ACTION), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ACTION, currentAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.ifPresent(manager -> manager.onResume(this));
    }

    @Override
    protected void onPause() {
        adManager.ifPresent(manager -> manager.onPause(this));
        super.onPause();
    }

    @Override
    protected void onStop() {
        adManager.ifPresent(manager -> manager.onStop(this));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adManager.ifPresent(manager -> manager.onDestroy(this));
        super.onDestroy();
    }
}
