package unnamed;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.signup.SelectCountryActivity;
import org.mitarex.avesha.vcicore.ui.CountryInputView;

/**
 * A screen with a CountryInputView that verifies a phone number. The view's number arrives as
 * message 1 and goes to onPhoneNumberEntered, which by default confirms it (onConfirmCode).
 * Opened by the system's "Add account", it answers that request when it finishes: with the
 * result set by setAccountAuthenticatorResult, else as cancelled.
 */
public abstract class BaseVerificationActivity extends BaseActivity implements Handler.Callback {

    protected CountryInputView countryInputView;

    protected Handler handler;

    private AccountAuthenticatorResponse accountResponse;

    private Bundle accountResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        HandlerBroadcaster.getInstance().register(handler);
        accountResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        accountResult = result;
    }

    @Override
    public void finish() {
        if (accountResponse != null) {
            if (accountResult != null) {
                accountResponse.onResult(accountResult);
            } else {
                accountResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            accountResponse = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        HandlerBroadcaster.getInstance().unregister(handler);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 33204: the country picker
        if (requestCode == 33204 && resultCode == Activity.RESULT_OK && countryInputView != null) {
            countryInputView.onCountrySelected(SelectCountryActivity.getCountryExtra(data));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj != null) {
            onPhoneNumberEntered(msg.obj.toString());
            return true;
        }
        return false;
    }

    protected void onPhoneNumberEntered(String phoneNumber) {
        onConfirmCode(phoneNumber);
    }

    protected void onConfirmCode(String phoneNumber) {
    }
}
