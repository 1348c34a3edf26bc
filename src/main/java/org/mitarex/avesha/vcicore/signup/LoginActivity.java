/*
 * Login screen where the user picks a country and enters a confirmation code. The overridden
 * onConfirmCode hook requires a non-empty code and a connected network, and otherwise shows an
 * alert. When both checks pass, LoginTask runs with the given manual code, the typed code, the
 * selected country's code and a LoginResultCallback bound to this activity.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.vcicore.ui.CountryInputView;
import org.mitarex.avesha.videocallid.R;

import unnamed.BaseVerificationActivity;
import unnamed.LoginResultCallback;
import unnamed.LoginTask;
import unnamed.ResultCallback;
import unnamed.NetworkUtils;

public class LoginActivity extends BaseVerificationActivity implements Handler.Callback {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText codeInput;
	
	private ResultCallback callback = new LoginResultCallback(this);
	
	public static Intent createIntent(final FragmentActivity invoker) {
		return new Intent(invoker, LoginActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);

		// countryInputView is a field of the base class; it is built here so getSelectedCountry
		// works when the code is confirmed.
		countryInputView = (CountryInputView)findViewById(R.id.country_input_view);
		countryInputView.build(this);
		codeInput = (EditText)findViewById(R.id.etManualCode);
	}

	@Override
	protected final void onConfirmCode(final String manualCode) {
		
		// The country is read before validation but is used only when LoginTask starts.
		final Country country = countryInputView.getSelectedCountry();
		final String confirmationCode = codeInput.getText().toString();
		
		
		if (TextUtils.isEmpty(confirmationCode)) {
			AlertDialogFragment.show(
				this,
				-1, 
				getString(R.string.app_name), 
				getString(R.string.msg_wrong_confirmation_code), 
				getString(R.string.btn_ok), 
				true);
		} else {
			if (!NetworkUtils.isConnected(this)) {
				AlertDialogFragment.show( 
					this,
					-1,	
					getString(R.string.app_name), 
					getString(R.string.msg_err_connection), 
					getString(R.string.btn_ok), 
					true);
				// Returning here ensures no login task starts offline; the empty-code branch needs
				// no return because nothing follows the if-else.
				return;
			}
			
			LoginTask.execute(
				this,
				manualCode,
				confirmationCode,
				country.getCountryCode(),
				callback);
		}
	}
}
