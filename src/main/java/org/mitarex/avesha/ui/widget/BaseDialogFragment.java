/*
 * Base for dialog fragments that are added to and found in an activity's support fragment manager
 * under a namespaced tag. The tag combines a fixed prefix, the class's simple name and the
 * caller's tag. showFragment replaces any fragment under that tag with a new, reflectively created
 * instance carrying the given arguments, and dismissFragment closes the fragment under the same
 * tag. Instances are retained across configuration changes. Results go to the hosting activity
 * only when it implements IDialogFragmentResultListener.
 */
package org.mitarex.avesha.ui.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import unnamed.LogUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    private static final String TAG = "BaseDialogFragment";

    private static String tagFor(Class<? extends DialogFragment> clazz, String tag) {
        // Example: class AlertDialogFragment with tag "x" gives
        // "BaseDialogFragment_AlertDialogFragment_x".
        return String.format("%s_%s_%s", TAG, clazz.getSimpleName(), tag);
    }

    protected static BaseDialogFragment showFragment(@NonNull FragmentActivity activity,
                                                     @NonNull Class<? extends DialogFragment> clazz,
                                                     @NonNull String tag, @Nullable Bundle arguments)
    {
        tag = tagFor(clazz, tag);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // The old fragment is removed in its own transaction, committed before the new
            // fragment is added.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        BaseDialogFragment result = null;
        try {
            // Needs a public no-argument constructor. Any failure, including a clazz that is not a
            // BaseDialogFragment, is logged and leaves the result null.
            result = (BaseDialogFragment) clazz.newInstance();
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        if (result != null) {
            result.setArguments(arguments);
            // Allowing state loss lets this run after the activity has saved its state without
            // throwing, though the add may then be lost.
            fragmentManager.beginTransaction().add(result, tag).commitAllowingStateLoss();
        }
        return result;
    }

    protected static void dismissFragment(@NonNull FragmentActivity activity,
                                          @NonNull Class<? extends DialogFragment> clazz,
                                          @NonNull String tag)
    {
        tag = tagFor(clazz, tag);
        DialogFragment result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (result != null) {
            // Dismisses without throwing even after state has been saved; nothing happens if no
            // fragment has that tag.
            result.dismissAllowingStateLoss();
        }
    }

    protected void notifyResult(Object data) {
        // The result is dropped when the activity does not implement the listener or is null,
        // since null fails instanceof.
        if (getActivity() instanceof IDialogFragmentResultListener) {
            ((IDialogFragmentResultListener)getActivity()).onDialogFragmentResult(this, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the fragment instance alive across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // A retained fragment's dialog is destroyed with its view, so clearing the dismiss
        // listener first keeps that teardown from dismissing the retained fragment itself.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
}
