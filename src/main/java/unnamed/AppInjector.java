package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.App;

/**
 * Holds the providers and writes values directly into App fields.
 */
public final class AppInjector {

    private final Provider<String> stringProvider;
    private final Provider<Boolean> boolProvider;
    private final Provider<Boolean> boolProvider2;
    private final Provider<UrlSafeCipher> urlSafeCipherProvider;
    private final Provider<NotificationController> notificationControllerProvider;
    private final Provider<BillingController> billingControllerProvider;
    private final Provider<UploadQuota> callTrackerProvider;
    private final Provider<AnalyticsLogger> analyticsLoggerProvider;
    private final Provider<HackedAppChecker> hackedAppCheckerProvider;

    public AppInjector(Provider<String> stringProvider, Provider<Boolean> boolProvider, Provider<Boolean> boolProvider2, Provider<UrlSafeCipher> urlSafeCipherProvider, Provider<NotificationController> notificationControllerProvider, Provider<BillingController> billingControllerProvider, Provider<UploadQuota> callTrackerProvider, Provider<AnalyticsLogger> analyticsLoggerProvider, Provider<HackedAppChecker> hackedAppCheckerProvider) {
        this.stringProvider = stringProvider;
        this.boolProvider = boolProvider;
        this.boolProvider2 = boolProvider2;
        this.urlSafeCipherProvider = urlSafeCipherProvider;
        this.notificationControllerProvider = notificationControllerProvider;
        this.billingControllerProvider = billingControllerProvider;
        this.callTrackerProvider = callTrackerProvider;
        this.analyticsLoggerProvider = analyticsLoggerProvider;
        this.hackedAppCheckerProvider = hackedAppCheckerProvider;
    }

    /**
     * Each injector writes into the App field named here, which does not follow the injected
     * type's name. For example, the logger goes into serviceLocator.
     */
    public static void injectAnalyticsLogger(App instance, AnalyticsLogger AnalyticsLogger) {
        instance.serviceLocator = AnalyticsLogger;
    }

    public static void injectBillingController(App instance, BillingController BillingController) {
        instance.callConfig = BillingController;
    }

    public static void injectUrlSafeCipher(App instance, UrlSafeCipher UrlSafeCipher) {
        instance.settingsStore = UrlSafeCipher;
    }

    public static void injectCallTracker(App instance, UploadQuota UploadQuota) {
        instance.sessionManager = UploadQuota;
    }

    public static void injectHackedAppChecker(App instance, HackedAppChecker HackedAppChecker) {
        instance.analyticsTracker = HackedAppChecker;
    }

    public static void injectNotificationController(App instance, NotificationController NotificationController) {
        instance.accountState = NotificationController;
    }

    public static void injectString(App instance, String string) {
        instance.selectedName = string;
    }

    /**
     * The two boolean injectors write different fields: isLoggedIn here and isDebugMode below.
     */
    public static void injectBoolean(App instance, boolean value) {
        instance.isLoggedIn = value;
    }

    public static void injectBoolean2(App instance, boolean value) {
        instance.isDebugMode = value;
    }
}
