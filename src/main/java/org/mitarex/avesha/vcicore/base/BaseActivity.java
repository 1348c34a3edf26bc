package org.mitarex.avesha.vcicore.base;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.IDialogFragmentResultListener;
import org.mitarex.avesha.ui.widget.UiLifecycle;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

import unnamed.KeyedEventHub;
import unnamed.MainActivityNavigator;
import unnamed.NotificationController;

/**
 * Base of the app's screens: navigation, activity results handed on to the navigator's
 * listeners, subscriptions bound to a lifecycle stage, and messages to the user.
 */
public abstract class BaseActivity extends AppCompatActivity implements IDialogFragmentResultListener {

    private final MainActivityNavigator navigator = MainActivityNavigator.create(this);
    private final KeyedEventHub<UiLifecycle.Activity> lifecycleEvents = new KeyedEventHub<>();

    public MainActivityNavigator getNavigator() {
        return navigator;
    }

    /**
     * Listeners added here get every onActivityResult of this activity.
     */
    public MainActivityNavigator getActivityResultDispatcher() {
        return navigator;
    }

    /**
     * The permission wizard, which tells whether setup is still needed.
     */
    public NotificationController getSetupChecker() {
        return App.from(this).getPermissionWizard();
    }

    /**
     * NavigationDrawerActivity builds its drawer only when this holds; the wizard screens say no.
     */
    protected boolean hasNavigationDrawer() {
        return true;
    }

    /**
     * The subscription is disposed when the activity reaches the given stage.
     */
    public void bindLifecycle(UiLifecycle.Activity stage, Disposable disposable) {
        lifecycleEvents.register(stage, disposable);
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    /**
     * May be called from any thread. The toast outlives the activity, so it also shows when the
     * caller finishes right after.
     */
    public void showMessage(@StringRes int textResId) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), textResId, Toast.LENGTH_LONG).show());
    }

    public void showError(String text) {
        AlertDialogFragment.show(this, AlertDialogFragment.DIALOG_ID_NOT_SPECIFIED,
                getString(R.string.app_name), text, getString(R.string.btn_ok), true);
    }

    public void showWarning(String text) {
        Snackbar.make(getRootView(), text, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbar(@StringRes int textResId, int duration) {
        Snackbar.make(getRootView(), textResId, duration).show();
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialog, Object result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        navigator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        lifecycleEvents.dispatch(UiLifecycle.Activity.OnPause);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleEvents.dispatch(UiLifecycle.Activity.OnStop);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleEvents.dispatch(UiLifecycle.Activity.OnDestroy);
        super.onDestroy();
    }
}
