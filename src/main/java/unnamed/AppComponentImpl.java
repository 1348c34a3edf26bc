/*
 * Implements AppComponent by wiring one object graph per instance. Builder takes the required
 * AppModule, initialize turns each factory into a provider field in dependency order, and the
 * inject overloads fill Android classes through the static injector helpers. Apart from the
 * emulator flag, every provider is wrapped in DoubleCheck.provider, so a type is built on the
 * first get() and that same instance goes to every later caller. Nothing is built in the
 * constructor. Building cascades from the first inject call or getter that reaches a provider.
 */
package unnamed;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.util.List;

import org.mitarex.avesha.util.network.NetConnectivityManager;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.ContactsFragment;
import org.mitarex.avesha.vcicore.DialogActivity;
import org.mitarex.avesha.vcicore.GroupsFragment;
import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.PreferenceFragment;
import org.mitarex.avesha.vcicore.VideoStoreFragment;
import org.mitarex.avesha.vcicore.ads.AdHookAppEvents;
import org.mitarex.avesha.vcicore.ads.AdStarter;
import org.mitarex.avesha.vcicore.aws.task.ServiceDownloadVideo;
import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;
import org.mitarex.avesha.vcicore.aws.ui.UploadVideoActivity;
import org.mitarex.avesha.vcicore.base.NavigationDrawerActivity;
import org.mitarex.avesha.vcicore.di.AppComponent;
import org.mitarex.avesha.vcicore.wizard.perm.PermissionsFragment;

public final class AppComponentImpl implements AppComponent {
  /**
   * Holds the module until build. build throws IllegalStateException if setModule was never
   * called, and setModule rejects null through checkNotNull, so every built component has a
   * module.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public AppComponent build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * Each provider field is assigned once, in initialize. A factory captures a field's value at the
   * moment the factory is created, so the field must be assigned before any later line passes it
   * on. Moving a line above its dependencies would hand that factory a null provider.
   */
  private Provider<Context> contextProvider;

  private Provider<String> processNameProvider;

  private Provider<Boolean> mainProcessFlagProvider;

  /**
   * Used by the ad eligibility checker and, as a Lazy entry, by the initializer list.
   */
  private Provider<FirstRunTracker> firstRunTrackerProvider;

  private Provider<SystemAudioManager> systemAudioManagerProvider;

  /**
   * Typed by the concrete CallRingtoneHandler, yet getInCallController returns it as
   * InCallController. It is passed with a raw cast where factories expect a provider of another
   * type.
   */
  private Provider<CallRingtoneHandler> inCallControllerProvider;

  private Provider<VciUncaughtExceptionHandler> exceptionHandlerProvider;

  private Provider<BillingController> runtimeInfoProvider;

  private Provider<PurchaseCompleteObservable> purchaseCompleteProvider;

  /**
   * One SharedPrefsAdRewardStore shared by four consumers: the eligibility checker, the mandatory
   * ad requester, ad events and the reward granter. Each of them receives it through a raw cast.
   */
  private Provider<SharedPrefsAdRewardStore> adRewardStoreProvider;

  private Provider<Boolean> ringerFlagProvider;

  private Provider<RemoteConfig> configProvider;

  private Provider<AdEligibilityChecker> adEligibilityProvider;

  private Provider<MandatoryAdRequester> mandatoryAdRequesterProvider;

  private Provider<Logger> loggerProvider;

  private Provider<FirebaseAnalyticsTracker> firebaseTrackerProvider;

  private Provider<AdHookAppEvents> adEventsProvider;

  private Provider<AdsInitializer> adsInitializerProvider;

  /**
   * DoubleCheck caches the list, so the main-process flag decides its contents once per component,
   * and every getInitializer caller receives the same list object.
   */
  private Provider<List<Lazy<?>>> initializerProvider;

  private Provider<UrlSafeCipher> cipherProvider;

  private Provider<DefaultPermissionWizard> permissionWizardProvider;

  private Provider<DeviceTokenProvider> deviceTokenProvider;

  /**
   * One AmazonSimpleDB client per component, passed only to the SDB device factory.
   */
  private Provider<AmazonSimpleDB> databaseProvider;

  private Provider<SdbDeviceFactory> deviceFactoryProvider;

  private Provider<NetConnectivityManager> connectivityProvider;

  /**
   * The one CallUsageTracker of this component. It is handed as the upload quota to the App,
   * DialogActivity, MainActivity, PreferenceFragment, VideoStoreFragment, both video services and
   * UploadVideoActivity, and also to the video menu factory. All of them therefore share its
   * session, listeners and retry state.
   */
  private Provider<CallUsageTracker> connectionTrackerProvider;

  private Provider<HackedAppChecker> hackedAppCheckerProvider;

  private Provider<S3Manager> s3ManagerProvider;

  private Provider<VideoMenuFactory> videoMenuFactoryProvider;

  private Provider<MetaDataReader> metaDataReaderProvider;

  private Provider<AdUnitConfigProvider> adUnitConfigsProvider;

  /**
   * Kept as the bare factory rather than wrapped by DoubleCheck.provider, so each get() asks
   * the module again.
   */
  private EmulatorFlagFactory emulatorFlagProvider;

  private Provider<AdUnitIdResolver> adUnitIdResolverProvider;

  private Provider<AdRewardGranter> adRewardGranterProvider;

  private Provider<DefaultAdManager> adManagerProvider;

  private Provider<EligibleAdHookSource> adHookSourceProvider;

  private Provider<AppPreferences> appPreferencesProvider;

  /**
   * Private so that components come only from Builder.build, which has already checked the module.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fills nine App members. Each get() may build a chain on first use; for example, the upload
   * quota builds the SDB device factory and the connectivity manager through
   * ConnectionTrackerFactory.
   */
  private App injectApp(App instance) {
    AppInjector.injectProcessName(instance, processNameProvider.get());
    AppInjector.injectMainProcess(instance, mainProcessFlagProvider.get());
    AppInjector.injectRingerProcess(instance, ringerFlagProvider.get());
    AppInjector.injectUrlSafeCipher(instance, cipherProvider.get());
    AppInjector.injectNotificationController(instance, permissionWizardProvider.get());
    AppInjector.injectBillingController(instance, runtimeInfoProvider.get());
    AppInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    AppInjector.injectAnalyticsLogger(instance, firebaseTrackerProvider.get());
    AppInjector.injectHackedAppChecker(instance, hackedAppCheckerProvider.get());
    return instance;
  }

  /**
   * ContactsFragment, GroupsFragment and VideoStoreFragment all receive the same cached
   * AdHookAppEvents.
   */
  private ContactsFragment injectContactsFragment(ContactsFragment instance) {
    ContactsFragmentInjector.injectAdEvents(instance, adEventsProvider.get());
    return instance;
  }

  /**
   * DialogActivity and VideoStoreFragment share the video menu factory, which was itself built
   * with the upload quota they also receive.
   */
  private DialogActivity injectDialogActivity(DialogActivity instance) {
    DialogActivityInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    DialogActivityInjector.injectVideoMenuFactory(instance, videoMenuFactoryProvider.get());
    return instance;
  }

  private GroupsFragment injectGroupsFragment(GroupsFragment instance) {
    GroupsFragmentInjector.injectAdEvents(instance, adEventsProvider.get());
    return instance;
  }

  /**
   * Receives the same two members through NavigationDrawerMembersInjector that
   * injectNavigationDrawerActivity sets, then its own billing controller and upload quota.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    NavigationDrawerMembersInjector.injectAdHookSource(instance, adHookSourceProvider.get());
    NavigationDrawerMembersInjector.injectRemoteConfig(instance, configProvider.get());
    MainActivityInjector.injectBillingController(instance, runtimeInfoProvider.get());
    MainActivityInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    return instance;
  }

  private PaymentInfoActivity injectPaymentInfoActivity(PaymentInfoActivity instance) {
    PaymentInfoActivityInjector.injectBillingController(instance, runtimeInfoProvider.get());
    return instance;
  }

  /**
   * The in-call controller here is the cached CallRingtoneHandler, the same instance
   * getInCallController returns.
   */
  private PreferenceFragment injectPreferenceFragment(PreferenceFragment instance) {
    PreferenceFragmentInjector.injectInCallController(instance, inCallControllerProvider.get());
    PreferenceFragmentInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    PreferenceFragmentInjector.injectAppPreferences(instance, appPreferencesProvider.get());
    return instance;
  }

  private VideoStoreFragment injectVideoStoreFragment(VideoStoreFragment instance) {
    VideoStoreFragmentInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    VideoStoreFragmentInjector.injectVideoMenuFactory(instance, videoMenuFactoryProvider.get());
    VideoStoreFragmentInjector.injectAdEvents(instance, adEventsProvider.get());
    return instance;
  }

  private AdStarter injectAdStarter(AdStarter instance) {
    AdStarterInjector.injectAdHookSource(instance, adHookSourceProvider.get());
    return instance;
  }

  private ServiceDownloadVideo injectServiceDownloadVideo(ServiceDownloadVideo instance) {
    DownloadVideoInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    return instance;
  }

  private ServiceUploadVideo injectServiceUploadVideo(ServiceUploadVideo instance) {
    UploadVideoInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    return instance;
  }

  private UploadVideoActivity injectUploadVideoActivity(UploadVideoActivity instance) {
    UploadVideoMembersInjector.injectUploadQuota(instance, connectionTrackerProvider.get());
    return instance;
  }

  private NavigationDrawerActivity injectNavigationDrawerActivity(NavigationDrawerActivity instance) {
    NavigationDrawerMembersInjector.injectAdHookSource(instance, adHookSourceProvider.get());
    NavigationDrawerMembersInjector.injectRemoteConfig(instance, configProvider.get());
    return instance;
  }

  /**
   * The permission wizard here is the same cached instance that App receives through
   * injectNotificationController.
   */
  private PermissionsFragment injectPermissionsFragment(PermissionsFragment instance) {
    PermissionsFragmentInjector.injectMembers(instance, permissionWizardProvider.get());
    return instance;
  }

  /**
   * Creates the providers in an order where every provider a factory takes is already assigned.
   * Only factories and wrappers are created here; no graph object is built until some get() call
   * runs.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.module));
    // The process name is derived from the context. Both the main-process flag here and the ringer
    // flag further down are derived from that same cached name, so each is computed once.
    this.processNameProvider = DoubleCheck.provider(ProcessNameFactory.create(builder.module, contextProvider));
    this.mainProcessFlagProvider = DoubleCheck.provider(MainProcessFlagFactory.create(builder.module, processNameProvider));
    this.firstRunTrackerProvider = DoubleCheck.provider(FirstRunTrackerFactory.create(contextProvider));
    this.systemAudioManagerProvider = DoubleCheck.provider(SystemAudioManagerFactory.create(contextProvider));
    // The raw Provider cast lets a provider of a concrete type, such as CallRingtoneHandler, be
    // passed where the factory declares a provider of another type. The cast is unchecked, so the
    // types must stay compatible.
    this.inCallControllerProvider = DoubleCheck.provider(CallRingtoneHandlerFactory.create(contextProvider, (Provider) systemAudioManagerProvider));
    this.exceptionHandlerProvider = DoubleCheck.provider(ExceptionHandlerFactory.create(builder.module, contextProvider, (Provider) inCallControllerProvider));
    this.runtimeInfoProvider = DoubleCheck.provider(RuntimeInfoFactory.create(builder.module, contextProvider));
    this.purchaseCompleteProvider = DoubleCheck.provider(PurchaseCompleteObservableFactory.create(contextProvider, runtimeInfoProvider));
    this.adRewardStoreProvider = DoubleCheck.provider(SharedPrefsAdRewardStoreFactory.create(contextProvider));
    this.ringerFlagProvider = DoubleCheck.provider(RingerFlagFactory.create(builder.module, processNameProvider));
    // RemoteConfig receives the main-process flag and the ringer flag. The ringer flag is assigned
    // on the line above, which this line relies on.
    this.configProvider = DoubleCheck.provider(RemoteConfigFactory.create(contextProvider, mainProcessFlagProvider, ringerFlagProvider));
    this.adEligibilityProvider = DoubleCheck.provider(AdEligibilityCheckerFactory.create(contextProvider, purchaseCompleteProvider, firstRunTrackerProvider, (Provider) adRewardStoreProvider, configProvider));
    this.mandatoryAdRequesterProvider = DoubleCheck.provider(RewardHandlerFactory.create((Provider) adRewardStoreProvider));
    this.loggerProvider = DoubleCheck.provider(LoggerProvider.create(builder.module, contextProvider));
    this.firebaseTrackerProvider = DoubleCheck.provider(FirebaseAnalyticsTrackerFactory.create(contextProvider, loggerProvider));
    this.adEventsProvider = DoubleCheck.provider(AdHookAppEventsFactory.create(contextProvider, (Provider) adEligibilityProvider, (Provider) adRewardStoreProvider, configProvider, mandatoryAdRequesterProvider, (Provider) firebaseTrackerProvider));
    // The ads initializer depends only on the remote config.
    this.adsInitializerProvider = DoubleCheck.provider(AdsInitializerFactory.create(configProvider));
    // The initializer list refers to the first-run tracker, exception handler, ad events, logger
    // and ads initializer providers, so every one of them is assigned above.
    this.initializerProvider = DoubleCheck.provider(InitializerFactory.create(builder.module, contextProvider, mainProcessFlagProvider, firstRunTrackerProvider, exceptionHandlerProvider, adEventsProvider, loggerProvider, (Provider) adsInitializerProvider));
    // The URL-safe cipher feeds the device token provider two lines below and is also injected
    // into App.
    this.cipherProvider = DoubleCheck.provider(UrlSafeCipherFactory.create(contextProvider));
    this.permissionWizardProvider = DoubleCheck.provider(DefaultPermissionWizardProvider.create(contextProvider));
    this.deviceTokenProvider = DoubleCheck.provider(DeviceTokenProviderFactory.create(contextProvider, cipherProvider));
    // Because of DoubleCheck, the module's createDatabase runs once per component; the factory
    // alone would call it on every get().
    this.databaseProvider = DoubleCheck.provider(AmazonDbFactory.create(builder.module));
    this.deviceFactoryProvider = DoubleCheck.provider(SdbDeviceFactoryProvider.create(contextProvider, (Provider) deviceTokenProvider, databaseProvider));
    this.connectivityProvider = DoubleCheck.provider(ConnectivityFactory.create(builder.module, contextProvider));
    // Requires the device factory and connectivity providers from the two lines above.
    this.connectionTrackerProvider = DoubleCheck.provider(ConnectionTrackerFactory.create((Provider) deviceFactoryProvider, connectivityProvider));
    this.hackedAppCheckerProvider = DoubleCheck.provider(HackedAppCheckerFactory.create(contextProvider, configProvider, (Provider) firebaseTrackerProvider));
    this.s3ManagerProvider = DoubleCheck.provider(S3ManagerFactory.create(builder.module));
    this.videoMenuFactoryProvider = DoubleCheck.provider(VideoMenuFactoryProvider.create(contextProvider, s3ManagerProvider, (Provider) connectionTrackerProvider));
    this.metaDataReaderProvider = DoubleCheck.provider(MetaDataReaderFactory.create(contextProvider));
    this.adUnitConfigsProvider = DoubleCheck.provider(AdUnitConfigsFactory.create(builder.module));
    this.emulatorFlagProvider = EmulatorFlagFactory.create(builder.module);
    // Receives the bare emulator flag factory directly as its provider.
    this.adUnitIdResolverProvider = DoubleCheck.provider(AdUnitIdResolverFactory.create(contextProvider, metaDataReaderProvider, adUnitConfigsProvider, emulatorFlagProvider));
    this.adRewardGranterProvider = DoubleCheck.provider(AdRewardGranterFactory.create((Provider) adRewardStoreProvider));
    // The ad manager joins the unit id resolver, the eligibility checker and the reward granter.
    // The hook source on the next line combines it with the eligibility checker and ad events.
    this.adManagerProvider = DoubleCheck.provider(DefaultAdManagerFactory.create(contextProvider, adUnitIdResolverProvider, (Provider) adEligibilityProvider, (Provider) adRewardGranterProvider));
    this.adHookSourceProvider = DoubleCheck.provider(EligibleAdHookSourceFactory.create((Provider) adEligibilityProvider, (Provider) adManagerProvider, adEventsProvider));
    // App preferences come from the module and are injected only into PreferenceFragment.
    this.appPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(builder.module));
  }

  /**
   * Returns the cached CallRingtoneHandler, typed as InCallController.
   */
  @Override
  public InCallController getInCallController() {
    return inCallControllerProvider.get();
  }

  @Override
  public List<Lazy<?>> getInitializer() {
    // The list content depends on the main-process flag. Without it, only the ads initializer,
    // the logger and the crash handler are present.
    return initializerProvider.get();
  }

  /**
   * Each inject overload forwards to its private helper and discards the returned instance.
   * Calling it again sets the same cached objects once more.
   */
  @Override
  public void inject(App quotaCheckingApp) {
    injectApp(quotaCheckingApp);
  }

  @Override
  public void inject(ContactsFragment contactsFragment) {
    injectContactsFragment(contactsFragment);
  }

  @Override
  public void inject(DialogActivity dialogActivity) {
    injectDialogActivity(dialogActivity);
  }

  @Override
  public void inject(GroupsFragment groupsFragment) {
    injectGroupsFragment(groupsFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(PaymentInfoActivity paymentInfoActivity) {
    injectPaymentInfoActivity(paymentInfoActivity);
  }

  @Override
  public void inject(PreferenceFragment preferenceFragment) {
    injectPreferenceFragment(preferenceFragment);
  }

  @Override
  public void inject(VideoStoreFragment videoStoreFragment) {
    injectVideoStoreFragment(videoStoreFragment);
  }

  @Override
  public void inject(AdStarter adStarter) {
    injectAdStarter(adStarter);
  }

  @Override
  public void inject(ServiceDownloadVideo serviceDownloadVideo) {
    injectServiceDownloadVideo(serviceDownloadVideo);
  }

  @Override
  public void inject(ServiceUploadVideo serviceUploadServiceVideo) {
    injectServiceUploadVideo(serviceUploadServiceVideo);
  }

  @Override
  public void inject(UploadVideoActivity uploadVideoActivity) {
    injectUploadVideoActivity(uploadVideoActivity);
  }

  @Override
  public void inject(NavigationDrawerActivity navigationDrawerActivity) {
    injectNavigationDrawerActivity(navigationDrawerActivity);
  }

  @Override
  public void inject(PermissionsFragment permissionsFragment) {
    injectPermissionsFragment(permissionsFragment);
  }
}
