package unnamed;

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
 */
public abstract class BaseVerificationActivity extends BaseActivity implements Handler.Callback {

    protected CountryInputView countryInputView;

    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        HandlerBroadcaster.getInstance().register(handler);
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
