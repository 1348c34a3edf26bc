package org.mitarex.avesha.vcicore.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.UiLifecycle;

import unnamed.AdManager;
import unnamed.KeyedEventHub;
import unnamed.Optional;

/**
 * Base of the main screen's pages: dialog results from the host, work handed to the UI thread,
 * the host's ad manager and subscriptions bound to a lifecycle stage.
 */
public abstract class BaseFragment extends Fragment {

    private final KeyedEventHub<UiLifecycle.Fragment> lifecycleEvents = new KeyedEventHub<>();

    /**
     * Returns true when the result was handled here.
     */
    public boolean onDialogResult(BaseDialogFragment dialog, Object result) {
        return false;
    }

    /**
     * Dropped when the fragment is no longer attached.
     */
    public void runOnUi(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Empty unless the host is a NavigationDrawerActivity with ads enabled.
     */
    public Optional<AdManager> getAdManager() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationDrawerActivity) {
            return ((NavigationDrawerActivity) activity).getAdManager();
        }
        return Optional.empty();
    }

    /**
     * The subscription is disposed when the fragment reaches the given stage.
     */
    public void bindLifecycle(UiLifecycle.Fragment stage, Disposable disposable) {
        lifecycleEvents.register(stage, disposable);
    }

    @Override
    public void onPause() {
        lifecycleEvents.dispatch(UiLifecycle.Fragment.OnPause);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleEvents.dispatch(UiLifecycle.Fragment.OnStop);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleEvents.dispatch(UiLifecycle.Fragment.OnDestroyView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleEvents.dispatch(UiLifecycle.Fragment.OnDestroy);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleEvents.dispatch(UiLifecycle.Fragment.OnDetach);
        super.onDetach();
    }
}
