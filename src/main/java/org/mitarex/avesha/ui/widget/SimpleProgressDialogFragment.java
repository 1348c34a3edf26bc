/*
 * A non-cancelable, spinner-style progress dialog that is shown and hidden by tag through the
 * BaseDialogFragment helpers. Its message travels in the fragment arguments under "message", so it
 * is rebuilt from the same text when the dialog is recreated.
 */
package org.mitarex.avesha.ui.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.mitarex.avesha.videocallid.R;

public class SimpleProgressDialogFragment extends BaseDialogFragment {
    /**
     * Removes the dialog shown under the same tag; this is the only way the dialog is closed,
     * because cancelling is turned off.
     */
    public static void hide(FragmentActivity parent, String tag) {
        dismissFragment(parent, SimpleProgressDialogFragment.class, tag);
    }

    public static BaseDialogFragment show(FragmentActivity parent,
                                          String tag) {
        // Uses the msg_wait string resource as the message.
        return show(parent, tag,
                parent.getString(R.string.msg_wait));
    }

    public static BaseDialogFragment show(FragmentActivity parent,
                                          String tag,
                                          String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);

        return showFragment(parent, SimpleProgressDialogFragment.class, tag,
                bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Combined with the dialog flags below, this keeps the back key and outside touches from
        // closing the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Relies on the arguments set by show(); without them the bundle is null.
        Bundle bundle = getArguments();
        String message = bundle.getString("message");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
