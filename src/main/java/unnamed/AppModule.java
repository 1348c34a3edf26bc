/*
 * Holds the application context and supplies the raw values and objects the component's factories
 * request: the process name and the flags tested against it, clients for billing, SimpleDB and S3,
 * the connectivity observer, the logger, ad unit configs and preferences. Methods mostly delegate
 * to one helper or constructor and keep no state besides the context. createExceptionHandler is
 * the only one whose shown body changes global state, by replacing the thread default handler.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import dagger.Lazy;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.util.ArrayList;
import java.util.List;

import org.mitarex.avesha.util.PhoneHelper;
import org.mitarex.avesha.util.network.NetConnectivityManager;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;

class AppModule {

    /**
     * Set once by the constructor; returned by getContext and used to look up the system
     * connectivity service.
     */
    private Context appContext;

    AppModule(@NonNull Context context) {
        this.appContext = context;
    }

    Context getContext() {
        return appContext;
    }

    /**
     * Reads the current default handler before installing the new one and passes it in, so the new
     * handler can chain to it. Each call installs another handler wrapping whatever was default at
     * that time; the component's DoubleCheck keeps this to one call per component.
     */
    VciUncaughtExceptionHandler createExceptionHandler(Context context,
                                                       InCallController controller) {
        Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new VciUncaughtExceptionHandler(context,
                defaultHandler, controller);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // The cast cannot fail, because handler was just constructed as a
        // VciUncaughtExceptionHandler.
        return (VciUncaughtExceptionHandler) handler;
    }

    String getProcessName(Context context) {
        return AppInfoUtils.getCurrentProcessName(context);
    }

    List<Lazy<?>> createInitializers(Context context, boolean isMainProcess,
                                     Lazy<FirstRunTracker> firstRunTracker,
                                     Lazy<VciUncaughtExceptionHandler> handler,
                                     Lazy<AdHookAppEvents> adEvents,
                                     Lazy<Logger> logger,
                                     Lazy<Object> adsInitializer) {
        // The ads initializer, the logger and the crash handler are always first, in that order;
        // the handler's ringer branch needs it in the ringer process too. The rest are added
        // only when isMainProcess is true. The entries are Lazy, so nothing is built here.
        List<Lazy<?>> initializers = new ArrayList<>();
        initializers.add(adsInitializer);
        initializers.add(logger);
        initializers.add(handler);
        if (isMainProcess) {
            initializers.add(firstRunTracker);
            initializers.add(adEvents);
        }
        return initializers;
    }

    /**
     * Exact equality with the package name. A name with a suffix such as ":ringer" returns false,
     * and so does null.
     */
    boolean isMainPackage(String packageName) {
        return "org.mitarex.avesha.videocallid".equals(packageName);
    }

    BillingController createRuntimeInfo(Context context) {
        return BillingFactory.create(context);
    }

    AmazonSimpleDB createDatabase() {
        return SdbHelper.createClient();
    }

    /**
     * Exact match on the ringer process name; null or any other name returns false.
     */
    boolean isRingerProcess(String packageName) {
        return "org.mitarex.avesha.videocallid:ringer".equals(packageName);
    }

    S3Manager createS3Manager() {
        return S3Manager.getInstance();
    }

    /**
     * The system service is looked up on the stored appContext, while the context argument goes to
     * the observer itself.
     */
    NetConnectivityManager createConnectivityManager(Context context) {
        return new ConnectivityObserver(context, (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    Logger createLogger(Context context) {
        return LoggerFactory.create(context);
    }

    /**
     * Called on every read of the emulator flag, because the component does not cache that
     * factory.
     */
    boolean isEmulator() {
        return PhoneHelper.isEmulator();
    }

    AdUnitConfigProvider createAdUnitConfigs() {
        return new DefaultAdUnitConfigs();
    }

    AppPreferences createAppPreferences() {
        return AppPreferences.createInstance();
    }

}
