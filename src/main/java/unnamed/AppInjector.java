package unnamed;

import javax.inject.Provider;

import org.mitarex.avesha.vcicore.App;

/**
 * Holds the providers and writes values directly into App fields.
 */
public final class AppInjector {

    private final Provider<String> processNameProvider;
    private final Provider<Boolean> mainProcessProvider;
    private final Provider<Boolean> ringerProcessProvider;
    private final Provider<UrlSafeCipher> urlSafeCipherProvider;
    private final Provider<NotificationController> notificationControllerProvider;
    private final Provider<BillingController> billingControllerProvider;
    private final Provider<UploadQuota> uploadQuotaProvider;
    private final Provider<AnalyticsLogger> analyticsLoggerProvider;
    private final Provider<HackedAppChecker> hackedAppCheckerProvider;

    public AppInjector(Provider<String> processNameProvider, Provider<Boolean> mainProcessProvider, Provider<Boolean> ringerProcessProvider, Provider<UrlSafeCipher> urlSafeCipherProvider, Provider<NotificationController> notificationControllerProvider, Provider<BillingController> billingControllerProvider, Provider<UploadQuota> uploadQuotaProvider, Provider<AnalyticsLogger> analyticsLoggerProvider, Provider<HackedAppChecker> hackedAppCheckerProvider) {
        this.processNameProvider = processNameProvider;
        this.mainProcessProvider = mainProcessProvider;
        this.ringerProcessProvider = ringerProcessProvider;
        this.urlSafeCipherProvider = urlSafeCipherProvider;
        this.notificationControllerProvider = notificationControllerProvider;
        this.billingControllerProvider = billingControllerProvider;
        this.uploadQuotaProvider = uploadQuotaProvider;
        this.analyticsLoggerProvider = analyticsLoggerProvider;
        this.hackedAppCheckerProvider = hackedAppCheckerProvider;
    }

    /**
     * Each injector writes into the App field named here, which does not always follow the injected
     * type's name. For example, the billing controller goes into callConfig.
     */
    public static void injectAnalyticsLogger(App instance, AnalyticsLogger AnalyticsLogger) {
        instance.analyticsLogger = AnalyticsLogger;
    }

    public static void injectBillingController(App instance, BillingController BillingController) {
        instance.callConfig = BillingController;
    }

    public static void injectUrlSafeCipher(App instance, UrlSafeCipher UrlSafeCipher) {
        instance.urlSafeCipher = UrlSafeCipher;
    }

    public static void injectUploadQuota(App instance, UploadQuota UploadQuota) {
        instance.uploadQuota = UploadQuota;
    }

    public static void injectHackedAppChecker(App instance, HackedAppChecker HackedAppChecker) {
        instance.analyticsTracker = HackedAppChecker;
    }

    public static void injectNotificationController(App instance, NotificationController NotificationController) {
        instance.permissionWizard = NotificationController;
    }

    public static void injectProcessName(App instance, String string) {
        instance.processName = string;
    }

    /**
     * The two boolean injectors write different fields: isMainProcess here and isRingerProcess below.
     */
    public static void injectMainProcess(App instance, boolean value) {
        instance.isMainProcess = value;
    }

    public static void injectRingerProcess(App instance, boolean value) {
        instance.isRingerProcess = value;
    }
}
