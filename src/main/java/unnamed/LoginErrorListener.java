package unnamed;

import android.view.View;

import org.mitarex.avesha.vcicore.StatisticActivity;
import org.mitarex.avesha.vcicore.aws.Login;

/**
 * Hides the statistics of StatisticActivity when the login fails.
 */
public final class LoginErrorListener implements Login.ErrorCallback {
    private final StatisticActivity activity;

    public LoginErrorListener(StatisticActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError() {
        activity.subPanel.setVisibility(View.GONE);
    }
}
