package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A broadcast receiver that hands each matching intent to a listener. The owner registers
 * receiver with filter on context and keeps registered up to date.
 */
public final class ReceiverHelper {

    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    public static final class Builder {
        public final Context context;
        public final IntentFilter filter = new IntentFilter();
        public Listener listener;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public final Context context;
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public boolean registered;

    public ReceiverHelper(Context context, IntentFilter filter, final Listener listener) {
        this.context = context;
        this.filter = filter;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onReceive(context, intent);
            }
        };
    }
}
