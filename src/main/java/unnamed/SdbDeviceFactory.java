/*
 * Loads the signed-in account on a background thread and reports it to a callback on the main
 * thread. requestDevice queues a LoadTask on a single-thread executor, so requests run one at a
 * time in order. The task checks the network and reads the account name from TokenSource. It then
 * reads the user, the current month's quota and the video count from SimpleDB and wraps them in an
 * SdbUserAccount. Each path through run ends with one posted callback: the account, or
 * SecurityError, ServerError or NetworkUnavailable.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import dagger.Lazy;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.device.DeviceFactory;

public class SdbDeviceFactory implements DeviceFactory {
    private static final String TAG = "cfw";

    @NonNull private final Context context;
    @NonNull private final Executor executor;
    @NonNull private final Lazy<TokenSource> preferencesProvider;
    @NonNull private final Lazy<AmazonSimpleDB> sdbProvider;

    SdbDeviceFactory(@NonNull Context context,
                     @NonNull Lazy<TokenSource> preferencesProvider,
                     @NonNull Lazy<AmazonSimpleDB> sdbProvider) {
        // Each factory gets its own single worker thread, created here.
        this.executor = Executors.newSingleThreadExecutor();
        this.context = context;
        this.preferencesProvider = preferencesProvider;
        this.sdbProvider = sdbProvider;
    }

    @Override public void requestDevice(@NonNull Callback callback) {
        executor.execute(new LoadTask(context, sdbProvider, preferencesProvider, callback));
    }

    static class LoadTask implements Runnable {
        /**
         * Bound to the main looper, so both deliver methods post their callbacks to the main
         * thread whatever thread runs the task.
         */
        private final Handler            handler  = new Handler(Looper.getMainLooper());
        @NonNull private final Context    context;
        @NonNull private final Callback   callback;
        private final Lazy<AmazonSimpleDB> sdbProvider;
        private final Lazy<TokenSource> preferencesProvider;

        LoadTask(@NonNull Context context,
                 Lazy<AmazonSimpleDB> sdbProvider,
                 Lazy<TokenSource> preferencesProvider,
                 @NonNull Callback callback) {
            this.context = context;
            this.sdbProvider = sdbProvider;
            this.preferencesProvider = preferencesProvider;
            this.callback = callback;
        }

        /**
         * Runs on the worker thread, which is where both lazy providers are first resolved. An
         * empty or null name reports SecurityError itself and returns null. The quota is loaded
         * even for a user that does not exist, whose video count is then 0.
         */
        @Nullable private TokenStore loadDevice() throws Exception {
            String name = preferencesProvider.get().getName();

            if (TextUtils.isEmpty(name)) {
                deliverError(ErrorType.SecurityError);
                return null;
            }

            AmazonSimpleDB sdb = sdbProvider.get();
            SdbUser userAccount = SdbUser.readFromServer(sdb, name);

            QuotaStore store = QuotaStore.loadForAccount(sdb, userAccount.getId());
            long videoCount = userAccount.isExists() ? VideoStore.countVideos(userAccount.getId()) : 0;
            // The client is passed as a method reference, so the account gets it from the lazy
            // provider each time it calls it.
            return new SdbUserAccount(userAccount, store, videoCount, sdbProvider::get);
        }

        private void deliverDevice(@NonNull final TokenStore account) {
            handler.post(new Runnable() {
                @Override public void run() {
                    callback.onSuccess(account);
                }
            });
        }

        private void deliverError(final ErrorType errorType) {
            handler.post(new Runnable() {
                @Override public void run() {
                    callback.onError(errorType);
                }
            });
        }

        @Override public void run() {
            ErrorType errorType;

            if (NetworkUtils.isConnected(context)) {
                try {
                    TokenStore quotaAccount = loadDevice();
                    if (quotaAccount != null) {
                        deliverDevice(quotaAccount);
                        return;
                    }
                    // a missing account name was already reported by loadDevice()
                    return;
                } catch (Exception e) {
                    // Any exception from loading, including BaseAwsException from the store
                    // classes, is reported as ServerError.
                    LogUtils.logError(e);
                    errorType = ErrorType.ServerError;
                }
            } else {
                errorType = ErrorType.NetworkUnavailable;
            }

            deliverError(errorType);
        }
    }

}
