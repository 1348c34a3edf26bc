/*
 * Static entry points that show an alert dialog fragment configured only through an arguments
 * bundle: message dialogs with one, two or three buttons, a cancelable action menu, and a
 * non-cancelable single-choice list. Each call fills ArgumentsBuilder with the activity, dialogId
 * and content, then hands the bundle to showFragment. A fresh random UUID tag is used each time,
 * so repeated calls add separate dialogs rather than replacing an existing one.
 */
package org.mitarex.avesha.ui.widget;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.UUID;

public class AlertDialogFragment extends BaseAlertDialogFragment {

    /**
     * Sentinel dialogId of -1.
     */
    public static final int DIALOG_ID_NOT_SPECIFIED = -1;

    public static void show(FragmentActivity activity, int dialogId, CharSequence title, CharSequence message,
                            String positiveButtonText, String negativeButtonText, String neutralButtonText, boolean cancelable) {
        // A new random tag means showFragment never finds an earlier fragment to remove.
        final String tag = UUID.randomUUID().toString();
        ArgumentsBuilder builder = new ArgumentsBuilder(activity, dialogId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText)
                .setNegativeButton(negativeButtonText)
                .setNeutralButton(neutralButtonText)
                .setCancelable(cancelable);
        // showFragment creates the fragment reflectively; the instance it returns is not used
        // here.
        showFragment(activity, AlertDialogFragment.class, tag, builder.create());
    }

    public static void show(FragmentActivity activity, int dialogId, CharSequence title, CharSequence message,
                            String positiveButtonText, String negativeButtonText, boolean cancelable) {
        // Same flow as the three-button overload, but no neutral button is set.
        final String tag = UUID.randomUUID().toString();
        ArgumentsBuilder builder = new ArgumentsBuilder(activity, dialogId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText)
                .setNegativeButton(negativeButtonText)
                .setCancelable(cancelable);
        showFragment(activity, AlertDialogFragment.class, tag, builder.create());
    }

    public static void show(FragmentActivity activity, int dialogId, CharSequence title, CharSequence message,
                            String positiveButtonText, boolean cancelable) {
        // Only a positive button is set.
        final String tag = UUID.randomUUID().toString();
        ArgumentsBuilder builder = new ArgumentsBuilder(activity, dialogId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText)
                .setCancelable(cancelable);
        showFragment(activity, AlertDialogFragment.class, tag, builder.create());
    }

    public static void showContextMenu(FragmentActivity activity, int dialogId, CharSequence title,
                                       List<? extends IActionItem> actions, int hiddenPosition) {
        final String tag = UUID.randomUUID().toString();
        // hiddenPosition is passed to the builder together with the actions.
        ArgumentsBuilder builder = new ArgumentsBuilder(activity, dialogId)
                .setTitle(title)
                .setCustomActionItems(actions, hiddenPosition)
                .setCancelable(true);
        showFragment(activity, AlertDialogFragment.class, tag, builder.create());
    }

    public static void showsSingleChoiceItems(FragmentActivity activity, int dialogId, CharSequence title,
                                              List<? extends IDescription> descriptions, int checkedItem) {
        final String tag = UUID.randomUUID().toString();
        // checkedItem marks the preselected entry among the descriptions.
        ArgumentsBuilder builder = new ArgumentsBuilder(activity, dialogId)
                .setTitle(title)
                .setSingleChoiceItems(descriptions, checkedItem)
                .setCancelable(false);
        showFragment(activity, AlertDialogFragment.class, tag, builder.create());
    }

    /**
     * Adds nothing to the builder beyond what the arguments configure.
     */
    @Override
    protected void configureDialog(AlertDialog.Builder dialogBuilder) {
    }

}
