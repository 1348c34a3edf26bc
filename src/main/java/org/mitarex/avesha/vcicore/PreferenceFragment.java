/*
 * Backs the app's settings screen. onCreatePreferences injects the dependencies, loads the
 * preference XML and runs initPreferences, which wires each section: call-handling toggle,
 * ringtone, about, rooted answer/decline variants, new-contact options and file mode. Choosing the
 * ringtone goes out through onPreferenceTreeClick to the system picker and comes back in
 * onActivityResult, which hands the URI to saveRingtone. A background su check enables the rooted
 * variant lists, and taps on the about text lead to a developer-action dialog whose choice is
 * handled in onDialogResult. Several helpers cast the context to BaseActivity, so the host
 * activity must be one.
 */
package org.mitarex.avesha.vcicore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.chainfire.libsuperuser.Shell;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.mitarex.avesha.ui.widget.AlertDialogFragment;
import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.DBPreferenceFragment;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.vcicore.util.HelpUtils;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.CrashReporter;
import unnamed.AppInfoUtils;
import unnamed.LogUtils;
import unnamed.AppPreferences;
import unnamed.VciUncaughtExceptionHandler;
import unnamed.InCallController;
import unnamed.VContactDao;
import unnamed.UploadQuota;
import unnamed.IntentHelper;

public class PreferenceFragment extends DBPreferenceFragment {
    private static final String TAG = "PreferenceFragment";
    private ListPreference answerPreference;
    private ListPreference declinePreference;
    /**
     * Self contact loaded on the first click of the new-contact options. It stays null if the
     * lookup throws, so the next click tries again.
     */
    protected VContact contact;

    /**
     * The injected fields are null until AppComponentHolder injects them in onCreatePreferences,
     * and every setup step that reads them runs after that call.
     */
    @Inject
    public InCallController inCallController;
    @Inject
    public UploadQuota uploadQuota;
    @Inject
    public AppPreferences appPreferences;

    public static PreferenceFragment newInstance() {
        return new PreferenceFragment();
    }

    private View activityView;

    /**
     * Kept so that onActivityResult can refresh the summary of the same preference that
     * setupRingtonePrefs found.
     */
    private Preference ringtonePreference;

    /**
     * Tap-burst state for devTapListener. setupAboutPrefs resets it whenever the preferences are
     * built.
     */
    private int tapCount;
    private long lastTapTime;

    /**
     * A null ringtone covers both a cleared URI and a URI the controller could not resolve, and
     * either case shows the "none" summary.
     */
    private void setRingtoneSummary(Context context, Preference ringtonePreference, @Nullable Ringtone ringtone) {
        if (ringtone == null) {
            ringtonePreference.setSummary(R.string.pref_def_ringtone_none);
            return;
        }
        ringtonePreference.setSummary(ringtone.getTitle(context));
    }

    private void saveRingtone(Context context, Preference ringtonePreference, @Nullable String uri) {
        // The URI is written to both AppPreferences and the in-call controller before the summary
        // is refreshed.
        appPreferences.setDefaultRingtone(uri);
        inCallController.setRingtone(uri);
        // A null or empty URI skips the lookup, so the summary falls back to "none".
        Ringtone ringtone = TextUtils.isEmpty(uri) ? null : inCallController.getRingtone(uri);
        setRingtoneSummary(context, ringtonePreference, ringtone);
    }

    /**
     * The stored value is the index of a title in the file-mode array. For example, "2" picks the
     * third title. A value that is not a number falls back to index 0.
     */
    private void setFileModeSummary(Preference pref, String val) {
        int mode;
        try {
            mode = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
            mode = 0;
        }
        pref.setSummary(getResources().getStringArray(R.array.pref_select_file_mode_title)[mode]);
    }

    private void setupRingtonePrefs(Context context) {
        // Returning true lets the preference save the new value. Turning the service on also warns
        // when no ringtone is stored, and turning it off shows the phone-settings hint.
        findPreference("is-active-vci").setOnPreferenceChangeListener((preference, newValue) -> {
            boolean val = Boolean.parseBoolean(newValue.toString());
            if (val) {
                PhoneStateService.startService(context);
                warnIfNoRingtone(context);
                AppPreferences.setShowNotificationDescription(context, true);
            } else {
                PhoneStateService.stopService(context);
                showPhoneSettingsHint(context);
            }
            return true;
        });

        // The first summary comes from the controller's current default ringtone, not from the
        // stored URI string.
        Ringtone ringtone = inCallController.getDefaultRingtone();
        ringtonePreference = findPreference("default-ringtone");
        setRingtoneSummary(context, ringtonePreference, ringtone);
        warnIfNoRingtone(context);
    }

    /**
     * Works the same way as setFileModeSummary, but uses the array of rooted ring-action titles.
     */
    private void setRootedActionSummary(Preference pref, String val) {
        int action;
        try {
            action = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
            action = 0;
        }
        pref.setSummary(getResources().getStringArray(R.array.pref_rooted_ring_action_variants_title)[action]);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals("default-ringtone")) {
            // The picker lists ringtones with a silent entry and without a "default" entry. It
            // preselects the stored URI, or the default notification URI when nothing is stored.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            String existingValue = AppPreferences.getDefaultRingtone(getActivity());
            if(!TextUtils.isEmpty(existingValue)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            // onActivityResult checks for this request code to tell the picker's result apart from
            // other results.
            startActivityForResult(intent, 33205);
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is left unchecked; a picker result with no intent data goes to the
        // superclass. Picking "silent" gives a null URI, which is saved as null and shown as
        // "none".
        if (requestCode == 33205 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String uriAsString = uri != null ? uri.toString() : null;
            saveRingtone(getActivity(), ringtonePreference, uriAsString);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initPreferences() {
        FragmentActivity context = getActivity();
        // The host activity must be a BaseActivity. The snackbar helpers below make the same
        // cast on the context.
        activityView = ((BaseActivity) context).getRootView();

        // The ringtone setup must run before any picker result arrives, because it assigns
        // ringtonePreference, which onActivityResult passes on.
        setupRingtonePrefs(context);
        setupAboutPrefs(context);
        setupVariantPrefs(context);
        setupNewContactOptions(context);
        setupFileMode();
    }

    /**
     * Static so that the change listener can call it with only a context, which has to be a
     * BaseActivity.
     */
    private static void warnIfNoRingtone(Context context) {
        String existingValue = AppPreferences.getDefaultRingtone(context);
        if(TextUtils.isEmpty(existingValue)) {
            ((BaseActivity)context).showSnackbar(R.string.msg_note_set_default_ringtone, 0);
        }
    }

    private void setupFileMode() {
        ListPreference fileModePref = (ListPreference) findPreference("select_file_mode");
        fileModePref.setOnPreferenceChangeListener((preference1, newValue) -> {
            String val = newValue.toString();
            setFileModeSummary(preference1, val);
            return true;
        });
        // The summary is filled from the stored value when the screen opens, and after that only
        // by the change listener.
        setFileModeSummary(fileModePref, AppPreferences.getSelectFileMode());
    }

    private static void showPhoneSettingsHint(Context context) {
        ((BaseActivity)context).showSnackbar(R.string.msg_note_set_default_ringtone_in_phone_settings, 0);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Injection comes first because initPreferences reads inCallController, and the about
        // dialog later reads uploadQuota.
        AppComponentHolder.get().inject(this);

        setPreferencesFromResource(R.xml.preferences, rootKey);
        initPreferences();
    }

    private void raiseTestException() {
        CrashReporter.getInstance().throwTestException();
    }

    private void setupNewContactOptions(Context context) {
        findPreference("new_contact_default_options").setOnPreferenceClickListener(preference -> {
            // The self contact is queried only once it is needed, and only while no earlier query
            // has found it.
            if(contact == null) {
                try {
                    VContactDao contactDao = getDbHelper().getDao(VContact.class);
                    contact = contactDao.getSelfContact();
                } catch (SQLException e) {
                    LogUtils.logError(e);
                }
            }

            if(contact != null) {
                startActivity(OptionsActivity.createIntent(context, contact));
            }
            // Returning false leaves the click unconsumed, even though the options activity has
            // been started.
            return false;
        });
    }

    private void setupAboutPrefs(Context context) {
        findPreference("open-source-license-info").setOnPreferenceClickListener(preference -> {
            HelpUtils.showOpenSourceLicenses((FragmentActivity) context);
            return false;
        });

        Preference aboutPref = findPreference("app-build-version");
        // The build-version preference shows the version name and opens the about dialog when
        // clicked.
        aboutPref.setSummary(getString(R.string.pref_build_version_frm, AppInfoUtils.getVersionName(context)));
        aboutPref.setOnPreferenceClickListener(preference -> {
            showAboutDialog(context);
            return false;
        });

        tapCount = 0;
        lastTapTime = 0;
    }

    @SuppressLint("InflateParams")
    private void showAboutDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.about, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setTitle(R.string.app_name);
        String comments = context.getResources().getString(R.string.ab_info);
        TextView version = view.findViewById(R.id.tvVersionName);
        // If the package info cannot be read, the version line shows just "v ".
        String versionName = "";
        try {
            versionName = AppInfoUtils.getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
        version.setText("v " + versionName);
        TextView aboutInfo = view.findViewById(R.id.tvAboutInfo);
        aboutInfo.setText(Html.fromHtml(comments));
        // Only the about text counts taps, not the rest of the dialog.
        aboutInfo.setOnClickListener(devTapListener);

        // The feedback report carries the call id from uploadQuota.
        dialog.setPositiveButton(R.string.feedback, (dialog1, which) -> IntentHelper.sendProblemReport(context, uploadQuota.getCallId()));
        dialog.setNegativeButton(R.string.rate, (dialog1, which) -> IntentHelper.openStorePage(context));

        AlertDialog about = dialog.create();
        about.setCanceledOnTouchOutside(true);
        about.show();
    }

    // More than ten quick taps on the about text open the developer actions
    private View.OnClickListener devTapListener = v -> {
        // Worked example: taps at 0, 400 and 900 ms give counts 1, 2 and 3; a tap at 2100 ms is
        // more than 1000 ms after the previous one and sets the count back to 1.
        long now = System.currentTimeMillis();
        // A tap counts only if it is the first one or comes within 1000 ms of the previous tap. A
        // slower tap starts a new count and still moves lastTapTime.
        if(lastTapTime == 0 || (now - lastTapTime) < 1000) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        lastTapTime = now;
        // The dialog opens on the eleventh counted tap, and the count drops to 0 so that another
        // burst is needed to open it again.
        if(tapCount > 10) {
            tapCount = 0;
            showDevActionDialog(getActivity());
        }
    };

    private void setupVariantPrefs(Context context) {
        answerPreference = (ListPreference) findPreference("variant-answer");
        // Both lists stay disabled until the su check below reports root. Their summaries are
        // filled from the stored values straight away.
        answerPreference.setEnabled(false);
        answerPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            setRootedActionSummary(preference, newValue.toString());
            return true;
        });
        declinePreference = (ListPreference) findPreference("variant-decline");
        declinePreference.setEnabled(false);
        declinePreference.setOnPreferenceChangeListener((preference1, newValue) -> {
            setRootedActionSummary(preference1, newValue.toString());
            return true;
        });
        setRootedActionSummary(answerPreference, AppPreferences.getVariantAnswer());
        setRootedActionSummary(declinePreference, AppPreferences.getVariantDecline());

        // The su probe runs on a one-off background thread. Calling shutdown right after execute
        // still lets the queued probe finish, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(() -> {
            boolean isRooted = Shell.SU.available();
            Activity activity = (Activity)context;
            // The UI update is posted only while the activity is still alive and both preferences
            // are set.
            if(activity != null && !activity.isFinishing() && answerPreference != null && declinePreference != null) {
                activity.runOnUiThread(() -> {
                    answerPreference.setEnabled(isRooted);
                    declinePreference.setEnabled(isRooted);
                });
            }
        });
        executor.shutdown();
    }

    /**
     * onDialogResult maps the chosen index through DevAction.values(), and the dialog list is
     * built from the same array, so the order of the constants is the menu order.
     */
    enum DevAction implements IDescription {
        SendBugReport("Send bug report"),
        RaiseException("Raise exception"),
        BackupDatabase("Backup database");

        private String mDesc;

        DevAction(String mDesc) {
            this.mDesc = mDesc;
        }

        @Override
        public String getDescription() {
            return mDesc;
        }
    }

    /**
     * This id tells onDialogResult that a result comes from the developer-action dialog.
     */
    private static final int DEV_ACTION_DIALOG_ID = 408;
    protected void showDevActionDialog(FragmentActivity context) {
        AlertDialogFragment.showsSingleChoiceItems(context, DEV_ACTION_DIALOG_ID, getString(R.string.dev_debug_action), Arrays.asList(DevAction.values()), 0);
    }

    private void sendBugReport(Context context) {
        // An empty trace log produces a snackbar instead of an email.
        String traceLog = VciUncaughtExceptionHandler.readTraceLog(context);
        if(!(TextUtils.isEmpty(traceLog))) {
            IntentHelper.sendEmail(context, getString(R.string.dev_trace_log), traceLog);
        } else {
            ((BaseActivity)context).showSnackbar(R.string.dev_empty_trace_log, 0);
        }
    }

    private void backupDatabase(Context context) {
        boolean backedUp = DBHelper.backupDatabase(context);
        ((BaseActivity)context).showSnackbar(backedUp ? R.string.dev_backup_success : R.string.dev_backup_error, 0);
    }

    @Override
    public boolean onDialogResult(BaseDialogFragment dialog, Object result) {
        // Results from any other dialog return false and are left for other handlers.
        if(dialog instanceof AlertDialogFragment && DEV_ACTION_DIALOG_ID == ((AlertDialogFragment)dialog).getDialogId()) {
            // The result is the index of the chosen row. For example, 2 selects BackupDatabase.
            DevAction action = DevAction.values()[(Integer)result];
            FragmentActivity context = getActivity();
            switch (action) {
                case SendBugReport:
                    sendBugReport(context);
                    break;
                case RaiseException:
                    raiseTestException();
                    break;
                case BackupDatabase:
                    backupDatabase(context);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown dev action");
            }
            // The dialog is dismissed only after the chosen action has run.
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
