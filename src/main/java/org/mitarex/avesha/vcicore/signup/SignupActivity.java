/*
 * Runs phone-number signup with SMS verification. The user picks a country and enters a number,
 * confirms it in dialog 1, and then waits up to five minutes while SmsVerifier tries to detect the
 * code. Status, the countdown timer and the views are shared with helper classes (click listeners,
 * runnables, the timer) through public fields and the static accessors at the end. SmsVerifier
 * results come back through the listener methods and are posted to the activity's handler. Dialog
 * 2 offers to cancel the wait and is shown by the back button while the status is Waiting.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseAlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.ui.CountryInputView;
import org.mitarex.avesha.videocallid.R;

import unnamed.BaseVerificationActivity;
import unnamed.ManualCodeClickListener;
import unnamed.NetworkUtils;
import unnamed.PhoneNumberClickListener;
import unnamed.ResetWaitRunnable;
import unnamed.SdbUserRunnable;
import unnamed.SmsVerifier;
import unnamed.TimeFormatter;
import unnamed.VerificationCodeRunnable;
import unnamed.VerificationCountDownTimer;

public class SignupActivity extends BaseVerificationActivity implements SmsVerifier.VerificationListener {

    /**
     * Logging
     */
    private static final String TAG = SignupActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, SignupActivity.class);
    }

    /**
     * Invoked when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signup);

        // The activity is both the context and the verification listener, so results arrive
        // through onSdbUserLoaded and onVerificationCodeReceived.
        smsVerifier = SmsVerifier.create(this, this);

        // Country/Phone Number input layout
        phoneNumberLayout = this.findViewById(R.id.layout_input_phone_number);

        countryInputView = (CountryInputView) this.findViewById(R.id.country_input_view);
        // The country input view is built against this activity and later supplies the selected
        // Country, which is used to format the number and to start verification.
        countryInputView.build(this);

        // Wait and detect sms from phone layout
        waitDetectSmsLayout = this.findViewById(R.id.layout_wait_detect_sms);

        phoneNumberLabel = (TextView) this.findViewById(R.id.phone_number_label);

        // Clicking handlers
        View editPhoneNumberView = this.findViewById(R.id.edit_phone_number);
        editPhoneNumberView.setOnClickListener(new PhoneNumberClickListener(this));

        timerText = (TextView) this.findViewById(R.id.timer);

        timeProgress = (ProgressBar) this.findViewById(R.id.progress_time);

        errorLayout = this.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);

        manualVerificationLayout = findViewById(R.id.llManualVerification);
        manualCodeInput = (EditText) findViewById(R.id.etManualCode);
        checkManualCodeButton = (Button) findViewById(R.id.btnCheckManualCode);
        checkManualCodeButton.setOnClickListener(new ManualCodeClickListener(this));
        manualVerificationLayout.setVisibility(View.GONE);

        // Starts on the input layout. setInputVisible always shows exactly one of the input layout
        // and the waiting layout.
        setInputVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 33204 is read, and the country from its
        // "country" extra is passed to the input view.
        if (requestCode == 33204 && resultCode == RESULT_OK) {
            Country selectedCountry = SelectCountryActivity.getCountryExtra(data);
            countryInputView.onCountrySelected(selectedCountry);
        }
    }

    public final void setInputVisible(boolean visible) {
        phoneNumberLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        waitDetectSmsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // If we waiting sms verification from phone, show user a prompt for cancel waiting
        if (status == Status.Waiting) {
            cancelRequested = true;
            AlertDialogFragment.show(this, 2, getString(R.string.app_name),
                    getString(R.string.prompt_cancel_wait_incoming_sms),
                    getString(android.R.string.yes),
                    getString(android.R.string.no),
                    true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onPhoneNumberEntered(String phoneNumber) {
        // The number is kept so it is still available when the confirmation dialog's result
        // arrives later.
        this.phoneNumber = phoneNumber;
        countryInputView.hideSoftKeyboard();
        AlertDialogFragment.show(this, 1, getString(R.string.app_name),
                getString(R.string.prompt_confirm_phone, this.phoneNumber),
                getString(R.string.btn_ok),
                getString(R.string.edit),
                true);
    }

    @Override
    public void onDialogFragmentResult(BaseDialogFragment dialogFragment, Object which) {
        if (dialogFragment instanceof BaseAlertDialogFragment) {
            int id = ((BaseAlertDialogFragment) dialogFragment).getDialogId();
            // A value of -1 matches DialogInterface.BUTTON_POSITIVE, so each branch below acts
            // only on the confirming button. Dialog 1 also requires a stored phone number.
            int buttonId = (int) which;
            if ((id == 1) && (buttonId == -1) && !TextUtils.isEmpty(phoneNumber)) {

                // With no connection, the user gets an error dialog and the waiting state is never
                // entered.
                if (!NetworkUtils.isConnected(this)) {
                    String msg = getString(R.string.msg_err_connection);
                    AlertDialogFragment.show(this, -1, getString(R.string.app_name),
                            msg, getString(R.string.btn_ok), true);
                    return;
                }

                // Start verification
                status = Status.Waiting;
                // Runs for 300000 ms (five minutes) and ticks every 1000 ms. The progress bar
                // maximum below uses the same 300000, so the timer's progress values line up with
                // the bar.
                countDownTimer = new VerificationCountDownTimer(this, 300000L, 1000L).start();
                errorLayout.setVisibility(View.GONE);
                manualVerificationLayout.setVisibility(View.GONE);
                phoneNumberLabel.setText(countryInputView.getSelectedCountry().formatPhoneNumberAndPrefix(phoneNumber));
                timeProgress.setMax(300000);
                timeProgress.setProgress(0);
                timerText.setText(TimeFormatter.format(300000L));
                setInputVisible(false);
                // Verification starts only after the waiting UI is reset and shown, so results
                // delivered later find the layouts already switched.
                smsVerifier.startVerification(phoneNumber, countryInputView.getSelectedCountry());
            } else if ((id == 2) && (buttonId == -1)) {

                // Cancel SMS Auto Verification
                handler.post(new ResetWaitRunnable(this));
                setInputVisible(true);

                // Exit SignupActivity
                if (cancelRequested) {
                    finish();
                }
            }
        }
    }

    @Override
    public final void onSdbUserLoaded(final SdbUser user) {
        // The result is not handled here. It is handed to the activity's handler, and
        // SdbUserRunnable does the work when the handler runs it.
        handler.post(new SdbUserRunnable(this, user));
    }

    @Override
    public final void onVerificationCodeReceived(String verificationCode) {
        handler.post(new VerificationCodeRunnable(this, verificationCode));
    }

    /**
     * Verification state. It is null until the first confirmed number, is set to Waiting when a
     * wait starts, and helpers can change it through setStatus.
     */
    public enum Status {
        Waiting,

        Finished,

        TimeOut;
    }

    public Button checkManualCodeButton;

    public EditText manualCodeInput;

    private CountDownTimer countDownTimer;

    private TextView timerText;

    private ProgressBar timeProgress;

    private View phoneNumberLayout;

    private View waitDetectSmsLayout;

    private View errorLayout;

    private View manualVerificationLayout;

    private TextView phoneNumberLabel;

    public SmsVerifier smsVerifier;

    public Status status;

    private String phoneNumber;

    private boolean cancelRequested;

    /**
     * The static accessors below let the helper classes reach this activity's private views and
     * state.
     */
    public static void resetWaitView(SignupActivity signupActivity) {
        signupActivity.handler.post(new ResetWaitRunnable(signupActivity));
    }

    public static View getErrorLayout(SignupActivity signupActivity) {
        return signupActivity.errorLayout;
    }

    public static Button getCheckManualCodeButton(SignupActivity signupActivity) {
        return signupActivity.checkManualCodeButton;
    }

    public static SmsVerifier getSmsVerifier(SignupActivity signupActivity) {
        return signupActivity.smsVerifier;
    }

    public static TextView getTimerText(SignupActivity signupActivity) {
        return signupActivity.timerText;
    }

    public static ProgressBar getTimeProgress(SignupActivity signupActivity) {
        return signupActivity.timeProgress;
    }

    /**
     * Assigns the status and returns the assigned value.
     */
    public static SignupActivity.Status setStatus(SignupActivity signupActivity, SignupActivity.Status value) {
        return signupActivity.status = value;
    }

    public static SignupActivity.Status getStatus(SignupActivity signupActivity) {
        return signupActivity.status;
    }

    public static CountDownTimer getCountDownTimer(SignupActivity signupActivity) {
        return signupActivity.countDownTimer;
    }

    public static View getManualVerificationLayout(SignupActivity signupActivity) {
        return signupActivity.manualVerificationLayout;
    }
}
