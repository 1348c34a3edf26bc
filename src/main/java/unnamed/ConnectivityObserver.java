package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import org.mitarex.avesha.util.network.NetConnectivityManager;

import io.reactivex.Observable;

/**
 * Turns CONNECTIVITY_ACTION broadcasts into (state, type) pairs for subscribers.
 */
public class ConnectivityObserver implements NetConnectivityManager {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "byf";
    private final Context context;
    private final ConnectivityManager connectivityManager;

    private final Observable<Pair<State, Type>> observable;

    public ConnectivityObserver(Context context, ConnectivityManager connectivityManager) {
        this.context = context;
        this.connectivityManager = connectivityManager;
        observable = createConnectivityObservable();
    }

    /**
     * A missing NetworkInfo gives (Disconnected, Unknown). While connectivity is not flagged as
     * lost, the failover network's info replaces the primary info.
     */
    private Pair<State, Type> parseConnectivityIntent(Intent intent) {
        State state = State.Disconnected;
        Type type = Type.Unknown;

        final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            state = toConnectivityState(networkInfo.getState());
            type = toConnectivityType(networkInfo.getType());
        }

        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            if (intent.hasExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO)) {
                final NetworkInfo otherInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                if (otherInfo != null) {
                    state = toConnectivityState(otherInfo.getState());
                    type = toConnectivityType(otherInfo.getType());
                }
            }
        }

        return new Pair<>(state, type);
    }

    /**
     * Anything other than CONNECTED or CONNECTING counts as Disconnected.
     */
    private static State toConnectivityState(NetworkInfo.State state) {
        switch (state) {
            case CONNECTED:
                return State.Connected;
            case CONNECTING:
                return State.Connecting;
            case DISCONNECTED:
            case DISCONNECTING:
            case SUSPENDED:
            case UNKNOWN:
            default:
                return State.Disconnected;
        }
    }

    /**
     * Network types not listed here map to Unknown.
     */
    private static Type toConnectivityType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return Type.Bluetooth;
            case ConnectivityManager.TYPE_MOBILE:
                return Type.Mobile;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return Type.MobileDun;
            case ConnectivityManager.TYPE_VPN:
                return Type.Vpn;
            case ConnectivityManager.TYPE_WIFI:
                return Type.Wifi;
            case ConnectivityManager.TYPE_WIMAX:
                return Type.WiMax;
            case ConnectivityManager.TYPE_ETHERNET:
                return Type.Ethernet;
            default:
                return Type.Unknown;
        }
    }

    /**
     * The receiver is registered only for an emitter that is not yet disposed. Cancelling the
     * emitter unregisters that receiver.
     */
    private Observable<Pair<State, Type>> createConnectivityObservable() {
        final Observable<Pair<State, Type>> observable = Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                final BroadcastRegistrar receiver = new BroadcastRegistrar
                        .Builder(context)
                        .addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                        .setListener((context, intent) -> {
                            final Pair<State, Type> value = parseConnectivityIntent(intent);
                            emitter.onNext(value);
                        })
                        .build();
                receiver.register();
                emitter.setCancellable(ReceiverDisposable.forReceiver(receiver));
            }
        });

        return observable.share();
    }

    @Override
    public Observable<Pair<State, Type>> observeConnectivity() {
        return observable;
    }

}
