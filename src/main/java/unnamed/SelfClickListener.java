package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.mitarex.avesha.vcicore.DeleteAccountActivity;
import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.SelfFragment;
import org.mitarex.avesha.vcicore.StatisticActivity;
import org.mitarex.avesha.videocallid.R;

/**
 * The account buttons of SelfFragment: payment information, usage statistics, delete account.
 */
public final class SelfClickListener implements View.OnClickListener {
    private final SelfFragment fragment;

    public SelfClickListener(SelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_payment_information) {
            activity.startActivity(PaymentInfoActivity.createIntent(activity));
        } else if (id == R.id.btn_usage_statistics) {
            activity.startActivity(StatisticActivity.createIntent(activity));
        } else if (id == R.id.btn_delete_account) {
            activity.startActivity(DeleteAccountActivity.createIntent(activity));
        }
    }
}
