/*
 * Shows the app's open source licenses in a dialog. The static entry point passes the fragment
 * class and a tag to BaseDialogFragment.showFragment, and the fragment builds an AlertDialog
 * around a WebView that loads a bundled HTML asset.
 */
package org.mitarex.avesha.vcicore.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.videocallid.R;

public final class HelpUtils {
    private HelpUtils() { }

    public static void showOpenSourceLicenses(FragmentActivity activity) {
        OpenSourceLicensesDialog.showLicensesDialog(activity);
    }

    public static class OpenSourceLicensesDialog extends BaseDialogFragment {
        /**
         * Joins the outer and inner class names, e.g. "HelpUtils$OpenSourceLicensesDialog", into
         * the tag this fragment is shown under.
         */
        private static final String TAG4 = HelpUtils.class.getSimpleName() + "$" +
            OpenSourceLicensesDialog.class.getSimpleName();

        public static void showLicensesDialog(FragmentActivity parent) {
            showFragment(parent, OpenSourceLicensesDialog.class, TAG4, null);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A new WebView is built from the host activity each time the dialog is created, and
            // the OK button only dismisses it.
            WebView webView = new WebView(getActivity());
            webView.loadUrl("file:///android_asset/licenses.html");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pref_open_source_licenses_title)
                    .setView(webView)
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> dialog.dismiss())
                    .create();
        }
    }
}
