package unnamed;

import org.mitarex.avesha.vcicore.App;

/**
 * Holds the providers and writes values directly into App fields.
 */
public final class AppInjector {

    private final bwe<String> stringProvider;
    private final bwe<Boolean> boolProvider;
    private final bwe<Boolean> boolProvider2;
    private final bwe<UrlSafeCipher> urlSafeCipherProvider;
    private final bwe<NotificationController> notificationControllerProvider;
    private final bwe<BillingController> billingControllerProvider;
    private final bwe<CallTracker> callTrackerProvider;
    private final bwe<AnalyticsLogger> analyticsLoggerProvider;
    private final bwe<HackedAppChecker> hackedAppCheckerProvider;

    public AppInjector(bwe<String> stringProvider, bwe<Boolean> boolProvider, bwe<Boolean> boolProvider2, bwe<UrlSafeCipher> urlSafeCipherProvider, bwe<NotificationController> notificationControllerProvider, bwe<BillingController> billingControllerProvider, bwe<CallTracker> callTrackerProvider, bwe<AnalyticsLogger> analyticsLoggerProvider, bwe<HackedAppChecker> hackedAppCheckerProvider) {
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

    public static void injectCallTracker(App instance, CallTracker CallTracker) {
        instance.sessionManager = CallTracker;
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
