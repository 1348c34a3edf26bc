package unnamed;

import android.app.Activity;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.signup.LoginActivity;
import org.mitarex.avesha.videocallid.R;

/**
 * LoginActivity's side of LoginTask: a login closes the screen; a wrong number or code, or a
 * failed connection, is told in a dialog.
 */
public final class LoginResultCallback implements ResultCallback<SdbUser> {
    private final LoginActivity activity;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        // A login reports no progress.
    }

    @Override
    public void onSuccess(SdbUser user) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable error) {
        int message = error instanceof LoginTask.WrongCodeException
                ? R.string.msg_wrong_confirmation_code : R.string.msg_err_connection;
        AlertDialogFragment.show(activity, -1, activity.getString(R.string.app_name), activity.getString(message),
                activity.getString(R.string.btn_ok), true);
    }
}
