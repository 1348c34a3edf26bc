/*
 * Lets the user delete their account after retyping the phone number it is registered under. A
 * Handler registered with HandlerBroadcaster in onCreate delivers messages to handleMessage, which
 * compares the typed number with the account name and, on a match, opens confirmation dialog 1. A
 * positive answer reaches onDialogFragmentResult, which checks the network, starts
 * DeleteAccountService with the stored account id, sends an analytics event, removes the local
 * account and closes the screen. The handler must be unregistered in onDestroy, as onCreate
 * registered it.
 */
package org.mitarex.avesha.vcicore;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.analytics.EventAction;
import org.mitarex.avesha.vcicore.analytics.EventCategory;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.signup.DeleteAccountService;
import org.mitarex.avesha.vcicore.signup.SelectCountryActivity;
import org.mitarex.avesha.vcicore.ui.CountryInputView;

import unnamed.AccountHelper;
import unnamed.AccountRemovalCallback;
import unnamed.AnalyticsHelper;
import unnamed.HandlerBroadcaster;
import unnamed.NetworkUtils;

public class DeleteAccountActivity extends DBActivity implements Callback {

    private static final String logTag = DeleteAccountActivity.class.getSimpleName();

    private CountryInputView countryInputView;

    /**
     * Built with this activity as its Callback, so messages posted to it run handleMessage on the
     * thread that created it, which is the main thread because it is created in onCreate.
     */
    private Handler handler;

    public static Intent createIntent(FragmentActivity startingActivity) {
        return new Intent(startingActivity, DeleteAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.mitarex.avesha.videocallid.R.layout.activity_delete_account);

        handler = new Handler(this);
        // Paired with the unregister in onDestroy; without that, the broadcaster could keep a
        // reference to the handler, and through it to this activity, after the activity is
        // destroyed.
        HandlerBroadcaster.getInstance().register(handler);

        countryInputView = (CountryInputView) findViewById(org.mitarex.avesha.videocallid.R.id.country_input_view);
        countryInputView.build(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // handler stays null only if onCreate did not get as far as creating it, so there is
        // nothing to unregister.
        if (handler != null) {
            HandlerBroadcaster.getInstance().unregister(handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 33204: request code of the country picker
        if (requestCode == 33204) {
            // A cancelled picker leaves the earlier country selection unchanged.
            if (resultCode == Activity.RESULT_OK) {
                countryInputView.onCountrySelected(SelectCountryActivity.getCountryExtra(data));
            }
        }
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialog, Object result) {
        if (dialog instanceof BaseAlertDialogFragment) {
            int dialogId = ((BaseAlertDialogFragment) dialog).getDialogId();
            // The cast assumes every alert dialog result is a boxed button code; a null result
            // would throw on unboxing.
            int responseCode = (int) result;
            switch (dialogId) {
                // delete account confirmation dialog
                case 1:
                    if (responseCode == DialogInterface.BUTTON_POSITIVE) {
                        // Connectivity is checked before anything is deleted, so an offline user
                        // sees an error dialog (id -1, which nothing handles) and keeps the
                        // account.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            String error = getString(org.mitarex.avesha.videocallid.R.string.msg_err_connection);
                            AlertDialogFragment.show(this, -1, getString(org.mitarex.avesha.videocallid.R.string.app_name), error,
                                    getString(org.mitarex.avesha.videocallid.R.string.btn_ok), true);
                            return;
                        }
                        AccountHelper accountManagerHelper =
                                AccountHelper.getInstance(this);
                        String accountId = null;
                        Account account = accountManagerHelper.getAccount();
                        if (account != null) {
                            // The id comes from the AccountManager user data under "account-id";
                            // it stays null if there is no account or no value, and the deletion
                            // request and analytics event are then skipped.
                            accountId = accountManagerHelper.accountManager.getUserData(account, "account-id");
                        }

                        if (!TextUtils.isEmpty(accountId)) {
                            DeleteAccountService.startDeletion(this, accountId);
                            // For a selected country with code 44 the label is
                            // "DELETE_ACCOUNT_44"; with no selection it is just "DELETE_ACCOUNT_".
                            String label = countryInputView.getSelectedCountry() != null
                                    ? "DELETE_ACCOUNT_" + countryInputView.getSelectedCountry().getCountryCode()
                                    : "DELETE_ACCOUNT_";
                            AnalyticsHelper analytics = AnalyticsHelper.getInstance();
                            EventCategory category = EventCategory.Account;
                            EventAction action = EventAction.Delete;
                            analytics.tracker.send(new HitBuilders.EventBuilder().setCategory(category.toString())
                                    .setAction(action.toString()).setLabel(label).build());
                        }

                        // The account is fetched again and removed locally whether or not the
                        // deletion request was started. AccountRemovalCallback receives the
                        // outcome, and the activity finishes without waiting for it.
                        account = accountManagerHelper.getAccount();
                        accountManagerHelper.accountManager.removeAccount(account,
                                new AccountRemovalCallback(accountManagerHelper), null);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message as handled; unknown what values return false so the
        // Handler falls back to its own handling.
        boolean result = true;
        switch (msg.what) {
            // phone number entered for confirmation
            case 1:
                // msg.obj must be non-null here, otherwise toString throws.
                String phoneNumber = msg.obj.toString();
                Account account = AccountHelper.getInstance(this).getAccount();
                String accountName = null;
                if (account != null) {
                    accountName = account.name;
                }
                if (!TextUtils.isEmpty(accountName)) {
                    // The typed text must equal the account name exactly, character for character,
                    // so a number typed with different formatting counts as wrong.
                    if (phoneNumber.equals(accountName)) {
                        AlertDialogFragment.show(this, 1,
                                getString(org.mitarex.avesha.videocallid.R.string.app_name),
                                getString(org.mitarex.avesha.videocallid.R.string.prompt_delete_account),
                                getString(android.R.string.yes), getString(android.R.string.no), true);
                    } else {
                        String error = getString(org.mitarex.avesha.videocallid.R.string.msg_err_wrong_phone_number);
                        AlertDialogFragment.show(this, -1, getString(org.mitarex.avesha.videocallid.R.string.app_name), error,
                                getString(org.mitarex.avesha.videocallid.R.string.btn_ok), true);
                    }
                } else {
                    // Without an account there is nothing to delete, so the screen simply closes.
                    finish();
                }
                break;

            default:
                result = false;

        }

        return result;
    }

}
