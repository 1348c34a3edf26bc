/*
 * Hosts the navigation-drawer screens, building one fragment per NavigationAction and relaying
 * media picks to whichever fragment is current. onCreate creates mediaFileHelper with
 * mediaHelperCallback. On every callback, mediaHelperCallback looks up the current fragment
 * through initDaos and forwards the event only if that fragment implements MediaSelectionCallback.
 * On a fresh start the activity may show a one-time notification description dialog, then
 * refreshes purchases, the upload quota and remote config. Back presses, configuration changes and
 * pausing also re-show the ringer overlay from RingerStarterService when it applies.
 */
package org.mitarex.avesha.vcicore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashSet;

import javax.inject.Inject;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.vcicore.base.BaseFragment;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.base.NavigationAction;
import org.mitarex.avesha.vcicore.base.NavigationDrawerActivity;
import org.mitarex.avesha.vcicore.callhandler.CallNotificationManager;
import org.mitarex.avesha.vcicore.callhandler.RingerStarterService;
import org.mitarex.avesha.vcicore.util.SelectMediaFileHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.PerformanceTracer;
import unnamed.AppPreferences;
import unnamed.AppConfig;
import unnamed.MainActivityNavigator;
import unnamed.BillingUtils;
import unnamed.BillingController;
import unnamed.UploadQuota;
import unnamed.AppComponentHolder;
import unnamed.NotificationDescriptionDialog;

public class MainActivity extends NavigationDrawerActivity {
    @Inject
    public BillingController syncManager;
    @Inject
    public UploadQuota uploadQuota;

    private SelectMediaFileHelper mediaFileHelper;
    /**
     * Each method resolves the fragment at the moment the result arrives, so a pick started on one
     * screen goes to whatever screen is current by then; with no matching fragment the result is
     * dropped.
     */
    private SelectMediaFileHelper.MediaSelectionCallback mediaHelperCallback = new SelectMediaFileHelper.MediaSelectionCallback() {
        @Override
        public void onVideoFileChosen(String callbackToken, String filePath) {
            SelectMediaFileHelper.MediaSelectionCallback callback = initDaos();
            if (callback != null) {
                callback.onVideoFileChosen(callbackToken, filePath);
            }
        }

        @Override
        public void onVideoItemsChosen(String callbackToken, HashSet<BaseSelectActivity.SelectedItem> selectedSet) {
            SelectMediaFileHelper.MediaSelectionCallback callback = initDaos();
            if (callback != null) {
                callback.onVideoItemsChosen(callbackToken, selectedSet);
            }
        }

        @Override
        public void onPhotoFileChosen(String callbackToken, String filePath) {
            SelectMediaFileHelper.MediaSelectionCallback callback = initDaos();
            if (callback != null) {
                callback.onPhotoFileChosen(callbackToken, filePath);
            }
        }

        @Override
        public void onPhotoItemsChosen(String callbackToken, HashSet<BaseSelectActivity.SelectedItem> selectedSet) {
            SelectMediaFileHelper.MediaSelectionCallback callback = initDaos();
            if (callback != null) {
                callback.onPhotoItemsChosen(callbackToken, selectedSet);
            }
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = MainActivityNavigator.createMainIntent(context);

        // NEW_TASK lets a non-activity context, such as a service or receiver, start this intent.
        // The extra asks onCreate to consider the notification description dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_notification_description_dlg", true);
        return intent;
    }

    private static void sendRingtoneModeBroadcast(Context context) {
        Intent intent = AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_CHECK_PHONE_STATE_RINGTONE_MODE");

        context.sendBroadcast(intent);
    }

    private BaseFragment showFragment(NavigationAction action) {
        return buildFragmentForAction(action);
    }

    /**
     * Throws IllegalArgumentException for any action without a case; a null action throws
     * NullPointerException from the enum switch.
     */
    private BaseFragment buildFragmentForAction(NavigationAction action) {
        switch (action) {
            case Contacts:
                return ContactsFragment.newInstance(this);
            case Groups:
                return GroupsFragment.newInstance(this);
            case Default:
                return DefaultVideoFragment.newInstance(this);
            case VideoStore:
                return VideoStoreFragment.newInstance(this);
            default:
                throw new IllegalArgumentException("Wrong type of 'NavigationAction'.");
        }
    }

    private void loadContactsIfNeeded() {
        // Runs on every onResume, but the dialog appears only on SDK P and later while the
        // preference flag is set, and the flag is cleared right after, so it shows at most once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppPreferences.isShowNotSupportOs()) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.msg_not_supported_os);
            String positiveButton = getString(R.string.btn_ok);
            AlertDialogFragment.show(this, 28, title, message, positiveButton, false);
            AppPreferences.setShowNotSupportOs(false);
        }
    }

    private void fillContacts() {
        BillingUtils.refreshPurchases(this, syncManager, false);

        // When the quota is not ready yet, a null listener is added, so no result is handled here.
        if (!uploadQuota.isReady()) {
            uploadQuota.addListener(null);
        }

        getRemoteConfig().fetchConfig(null);
    }

    private SelectMediaFileHelper.MediaSelectionCallback initDaos() {
        // Returns null when there is no current fragment or it does not implement the callback;
        // every caller then drops the event.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SelectMediaFileHelper.MediaSelectionCallback) {
            return (SelectMediaFileHelper.MediaSelectionCallback) fragment;
        }
        return null;
    }

    @Override
    protected BaseFragment createFragment(NavigationAction action) {
        return showFragment(action);
    }

    public SelectMediaFileHelper getSelectMediaFileHelper() {
        return mediaFileHelper;
    }

    @Override
    public void onBackPressed() {
        Context context = getApplicationContext();
        // While the overlay is shown, back re-shows it instead of leaving the activity.
        if (RingerStarterService.isOverlayShown(context)) {
            RingerStarterService.showOverlayIfActive(context);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Context context = getApplicationContext();
        if (RingerStarterService.isOverlayShown(context)) {
            RingerStarterService.showOverlayIfActive(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace trace = PerformanceTracer.startTrace("onCreateMainActivity");
        // Injection and creation of mediaFileHelper happen before super.onCreate, so syncManager,
        // uploadQuota and getSelectMediaFileHelper are already set for anything super.onCreate
        // triggers, such as restoring fragments.
        AppComponentHolder.get().inject(this);
        CallNotificationManager.cancelIfIdle(getApplicationContext());
        sendRingtoneModeBroadcast(this);
        mediaFileHelper = new SelectMediaFileHelper(this, mediaHelperCallback);
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start, not on recreation from saved state. The dialog also needs
        // the extra set by createIntent and the preference flag, which is cleared once the dialog
        // is shown.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("show_notification_description_dlg", false)) {
                if (AppPreferences.isShowNotificationDescription()) {
                    NotificationDescriptionDialog.show(this);
                    AppPreferences.setShowNotificationDescription(this, false);
                }
            }

            fillContacts();
        }
        // The trace covers the whole of onCreate, including super.onCreate and the first-start
        // work.
        trace.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper was created in onCreate, so it is non-null here.
        mediaFileHelper.detach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-shows the ringer overlay when the activity is paused, if one is active.
        RingerStarterService.showOverlayIfActive(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContactsIfNeeded();
    }
}
