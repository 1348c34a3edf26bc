/*
 * Tracks call-time quota for one device session. addListener registers an optional listener and
 * asks the device factory for a session, and the factory calls back onSuccess with a TokenStore or
 * calls onError. Success stores the session and tells every waiting listener onReady. A network
 * error schedules a retry on the next connected event, up to ten times; any other outcome tells
 * listeners onUnavailable. Once a session is held, the usage and credit methods add to its
 * counters and commit.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.mitarex.avesha.util.network.NetConnectivityManager;
import org.mitarex.avesha.vcicore.device.DeviceFactory;

public final class CallUsageTracker implements UploadQuota, DeviceFactory.Callback {

    private static final String TAG = "ckq";
    /**
     * A set, so adding the same listener twice still yields one notification per outcome.
     */
    private final Set<Listener> listeners = Collections.synchronizedSet(new HashSet<>());
    private final DeviceFactory deviceFactory;
    private final NetConnectivityManager connectivityManager;
    /**
     * Only ever incremented here, so at most ten network retries are scheduled for the life of
     * this tracker.
     */
    private int retryCount;
    /**
     * Timeout for each retry wait. After each retry it shrinks to two thirds using integer
     * division: 2000, 1333, 888, 592, and so on.
     */
    private long retryTimeoutMs = 2000;
    private Disposable pendingRetry;

    /**
     * Null until onSuccess, and every quota method checks it first. Without a session, the updates
     * return false, the getters return 0 or empty, and isLimitReached returns true.
     */
    @Nullable
    private TokenStore session;


    CallUsageTracker(DeviceFactory deviceFactory, NetConnectivityManager connectivityManager) {
        this.deviceFactory = deviceFactory;
        this.connectivityManager = connectivityManager;
    }

    /**
     * Notifies a copy of the listener list, then clears the list.
     */
    private void notifyListeners(ValueCallback<Listener> callback) {
        Set<Listener> copy = new HashSet<>(listeners);
        for (Listener listener : copy) {
            callback.accept(listener);
        }
        // Clearing means each listener hears one outcome and must call addListener again to hear
        // the next.
        listeners.clear();
    }

    private boolean isConnectedState(Pair<NetConnectivityManager.State, NetConnectivityManager.Type> pair) {
        return pair.first == NetConnectivityManager.State.Connected;
    }

    private void cancelRetry() {
        if (pendingRetry != null) {
            pendingRetry.dispose();
            pendingRetry = null;
        }
    }

    @Override
    public void onSuccess(@NonNull TokenStore session) {
        this.session = session;
        notifyListeners(Listener::onReady);
    }

    @Override
    public void addListener(@Nullable Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        // Every call, even with null, drops any pending retry and requests a device again. The
        // retry subscription relies on this by calling addListener(null).
        cancelRetry();
        deviceFactory.requestDevice(this);
    }

    @Override
    public void onError(@NonNull DeviceFactory.ErrorType errorType) {
        ValueCallback<Listener> callback;
        if (errorType == DeviceFactory.ErrorType.NetworkUnavailable) {
            if (retryCount < 10) {
                // wait until the network is connected again, then request the device once more
                pendingRetry = connectivityManager.observeConnectivity()
                        .flatMap(pair -> Observable.just(isConnectedState(pair))
                                .filter(value -> value)
                                .timeout(retryTimeoutMs, TimeUnit.MILLISECONDS))
                        .subscribeOn(Schedulers.io())
                        .subscribe(result -> addListener(null));
                // When the subscription fires, addListener(null) disposes it through cancelRetry
                // before issuing the new request.
                retryTimeoutMs = retryTimeoutMs * 2 / 3;
                retryCount++;
                // Returns without notifying, so listeners stay registered for the retried request.
                return;
            } else {
                cancelRetry();
                callback = Listener::onUnavailable;
            }
        } else {
            // Errors other than NetworkUnavailable, and a network error after ten retries, both
            // end the wait with onUnavailable.
            cancelRetry();
            callback = Listener::onUnavailable;
        }
        notifyListeners(callback);
    }


    @Override
    public boolean isReady() {
        return session != null;
    }


    @Override
    public boolean addUsage(long missedTime) {
        if (isReady()) {
            QuotaCounterApi storage = session.getStorage();
            storage.setDuration(storage.getDuration() + missedTime);
            return storage.commit();
        }
        return false;
    }

    @Override
    public Optional<String> getCallId() {
        if (isReady()) {
            return Optional.of(session.getToken());
        }
        return Optional.empty();
    }

    @Override
    public boolean addCredit(long time) {
        if (isReady()) {
            QuotaCounterApi api = session.getStorage();
            api.setPlayed(api.getPlayed() + time);
            return api.commit();
        }
        return false;
    }

    @Override
    public boolean isLimitReached() {
        return !isReady() || session.isAvailable();
    }

    @Override
    public long getTotalTime() {
        if (isReady()) {
            return session.getStorage().getDuration();
        }
        return 0;
    }

    @Override
    public long getUsedTime() {
        if (isReady()) {
            return session.getStorage().getPlayed();
        }
        return 0;
    }
}
