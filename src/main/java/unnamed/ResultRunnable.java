package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.videocallid.R;

/**
 * Shows a login outcome on the panel's thread: success hides the panel and shows the screen's
 * content (llSub) again; otherwise the panel tells why (not signed up, app or user blocked,
 * subscription expired, no connection) and the error callback, if any, is told. Only a timeout
 * offers to try again.
 */
public final class ResultRunnable implements Runnable {
    private final Login login;
    private final AwsLoginInfoPanel panel;
    private final Boolean result;
    private final Login.ErrorCallback errorCallback;

    public ResultRunnable(Login login, AwsLoginInfoPanel panel, Boolean result, Login.ErrorCallback errorCallback) {
        this.login = login;
        this.panel = panel;
        this.result = result;
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        if (Boolean.TRUE.equals(result)) {
            panel.hide();
            panel.getRootView().findViewById(R.id.llSub).setVisibility(View.VISIBLE);
            return;
        }
        Login.Status status = Login.getStatus(login);
        int message;
        switch (status) {
            case NotSignup:
                message = R.string.aws_msg_NotSignup;
                break;
            case BlockApp:
                message = R.string.aws_msg_BlockApp;
                break;
            case BlockUser:
                message = R.string.aws_msg_BlockUser;
                break;
            case SubExpired:
                message = R.string.aws_msg_SubExpired;
                break;
            default:
                message = R.string.aws_msg_NotOnline;
                break;
        }
        panel.showError(panel.getContext().getString(message));
        panel.switchVisibleTryAgainButton(status == Login.Status.Timeout || status == Login.Status.NotInit);
        if (errorCallback != null) {
            errorCallback.onError();
        }
    }
}
