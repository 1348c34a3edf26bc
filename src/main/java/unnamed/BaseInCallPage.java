/*
 * Base for wizard pages. It keeps weak references to the page view and wizard container, set in
 * onViewCreated, and to the activity, set in onCreate, and gives empty defaults for the other
 * WizardStep callbacks. The getters work only after those callbacks have run and before onDestroy
 * clears all three references; otherwise they fail the Precondition check.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.ui.utils.Precondition;
import org.mitarex.avesha.vcicore.base.BaseActivity;

/* package-private */ abstract class BaseInCallPage implements WizardStep {
    /**
     * These are weak references, so a page does not keep the activity or its views alive. Each
     * get() may return null once the target has been collected.
     */
    private WeakReference<WizardContainer> container;
    private WeakReference<BaseActivity> activity;
    private WeakReference<View> view;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public void onViewCreated(@NonNull View pageRoot, @NonNull WizardContainer container) {
        this.view = new WeakReference<>(pageRoot);
        this.container = new WeakReference<>(container);
    }

    @Override
    public void onCreate(@NonNull BaseActivity activity, @Nullable Bundle savedInstanceState) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The context comes from the view, so it needs onViewCreated to have run, not just onCreate.
     */
    public Context getContext() {
        return getView().getContext();
    }

    public View getView() {
        // There are two checks: the outer one fails when onViewCreated has not run or onDestroy
        // has cleared the field, and the inner one fails when the view has been garbage collected.
        return Precondition.checkNotNull(Precondition.checkNotNull(view).get());
    }

    public WizardContainer getContainer() {
        return Precondition.checkNotNull(Precondition.checkNotNull(container).get());
    }

    public BaseActivity getActivity() {
        return Precondition.checkNotNull(Precondition.checkNotNull(activity).get());
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDestroy() {
        // The null checks let onDestroy run more than once, or before the setup callbacks, without
        // failing.
        if (view != null) {
            view.clear();
            view = null;
        }
        if (container != null) {
            container.clear();
            container = null;
        }
        if (activity != null) {
            activity.clear();
            activity = null;
        }
    }
}
