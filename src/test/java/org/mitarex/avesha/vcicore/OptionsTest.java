package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;
import org.mitarex.avesha.vcicore.callhandler.RingerStarterService;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.vcicore.ui.InCallRotatedVideoView;
import org.mitarex.avesha.vcicore.ui.InCallThemeSelectView;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.ui.RotateVideo;
import org.mitarex.avesha.vcicore.wizard.InCallTheme;
import org.mitarex.avesha.vcicore.wizard.InCallThemeWizardActivity;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppPreferences;
import unnamed.DatabaseHelperHolder;
import unnamed.VContactDao;
import unnamed.VOptionsDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;

/** A contact's options, the new-contact defaults, the settings and the in-call theme wizard. */
@RunWith(VciTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for every drawer item
public class OptionsTest {
    private static final String DEFAULT_CONTACT = "11111111-1111-1111-1111-111111111111";
    private static final String DEFAULT_OPTIONS = "00000000-0000-0000-0000-000000000000";

    @Test
    public void savedOptionsOfAContactAreWrittenAndPreviewed() throws Exception {
        App app = start();
        // As an older version left it: the Default contact holds the new-contact defaults.
        VContact contact = contactDao(app).getDefaultContact();
        contact.setOptions(optionsDao(app).getDefaultOptions());
        contactDao(app).updateVContact(contact);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(main, R.string.nav_default);
        ListView rows = main.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() == 3);
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        chooseInDialog(4); // Additional options
        Intent intent = shadowOf(main).getNextStartedActivity();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        assertEquals(DEFAULT_CONTACT, options.getContact().getId());

        clickRow(tab(options, 1), "speak-name");
        clickRow(tab(options, 1), "ringtone-video-volume");
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(35);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        options.findViewById(R.id.fab_preview).performClick();

        VContact saved = contactDao(options).queryForId(DEFAULT_CONTACT);
        String optionsId = saved.getOptions().getId();
        assertFalse(DEFAULT_OPTIONS.equals(optionsId));
        VOptions written = optionsDao(options).queryForId(optionsId);
        assertTrue(written.isSpeak());
        assertEquals(0.35f, written.getVideoSoundVolume(), 1e-6);
        assertFalse("the defaults stay", optionsDao(options).getDefaultOptions().isSpeak());
        Intent preview = lastStarted(RingerStarterService.class);
        assertEquals(DEFAULT_CONTACT, preview.getStringExtra("preview_contact_id"));
    }

    @Test
    public void newContactDefaultsAreTheSelfContactsOptions() throws Exception {
        SettingsActivity settings = openSettings();
        clickPreference(settings, "new_contact_default_options");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class, intent).setup();
        OptionsActivity options = controller.get();
        assertTrue(options.isSelfContact());
        assertEquals(View.GONE, options.findViewById(R.id.fab_preview).getVisibility());
        assertNull(((PreferenceFragment) tab(options, 1)).findPreference("speak-text"));
        clickRow(tab(options, 2), "incall-full-brightness");
        controller.pause().stop().destroy();

        assertTrue(optionsDao(options).getDefaultOptions().isFullBrightness());
    }

    @Test
    public void settingsSwitchVciRingtoneAndRootChoices() throws Exception {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getCurrentFragment();
        ShadowLooper.idleMainLooper();
        // The stand-in shell has no root: the root-only choices stay disabled.
        assertFalse(screen.findPreference("variant-answer").isEnabled());
        assertFalse(screen.findPreference("variant-decline").isEnabled());

        shadowOf(settings.getApplication()).clearStartedServices();
        clickPreference(settings, "is-active-vci"); // on by default: off
        Intent stopped = shadowOf(settings.getApplication()).getNextStoppedService();
        assertEquals(PhoneStateService.class.getName(), stopped.getComponent().getClassName());
        clickPreference(settings, "is-active-vci");
        lastStarted(PhoneStateService.class);

        clickPreference(settings, "default-ringtone");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), AppPreferences.getDefaultRingtone(settings));

        clickPreference(settings, "select_file_mode");
        chooseInDialog(1);
        assertEquals("1", AppPreferences.getSelectFileMode());
        assertEquals(settings.getResources().getStringArray(R.array.pref_select_file_mode_title)[1],
                screen.findPreference("select_file_mode").getSummary());

        // About: Rate opens the store page, Feedback a mail to the developer.
        shadowOf(settings).clearNextStartedActivities();
        clickPreference(settings, "app-build-version");
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        clickPreference(settings, "app-build-version");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** Sending a recorded trace and raising the test exception: CrashReportTest, through this dialog. */
    @Test
    public void developerDialogAfterQuickTaps() throws Exception {
        Intent intent = openSettings().getIntent();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        openDeveloperDialog(settings);
        chooseInDialog(0); // send bug report, with no trace recorded
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Without a memory card the backup fails; with one, the database is copied there.
        File backups = new File(Environment.getExternalStorageDirectory(), "backup/" + settings.getPackageName());
        for (String state : new String[]{Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED}) {
            ShadowEnvironment.setExternalStorageState(state);
            settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            openDeveloperDialog(settings);
            chooseInDialog(2); // back up the database
            assertEquals(state.equals(Environment.MEDIA_MOUNTED), backups.exists());
        }
        assertEquals(1, backups.listFiles().length);
        assertEquals(settings.getDatabasePath("vci.db").length(), backups.listFiles()[0].length());
    }

    @Test
    public void optionsOfAContactNoLongerThereCloseAtOnce() throws Exception {
        App app = start();
        VContact gone = contactDao(app).newAddressbookContact("Gone", "gone-key", 99, null, null); // never saved
        ActivityController<OptionsActivity> controller =
                Robolectric.buildActivity(OptionsActivity.class, OptionsActivity.createIntent(app, gone)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertNull(contactDao(app).queryForId(gone.getId()));
    }

    @Test
    public void photoTabRotatesAndScalesWithinItsLimits() throws Exception {
        App app = start();
        VContact contact = contactDao(app).getDefaultContact();
        contact.setAsPhotoContact(true);
        contactDao(app).updateVContact(contact);
        ActivityController<OptionsActivity> controller =
                Robolectric.buildActivity(OptionsActivity.class, OptionsActivity.createIntent(app, contact)).setup();
        OptionsActivity options = controller.get();
        assertEquals(app.getString(R.string.enum_option_tab_photo), ((TabLayout) options.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertNull("a photo has no video volume", ((PreferenceFragment) tab(options, 1)).findPreference("ringtone-video-volume"));

        PreferenceFragment photo = (PreferenceFragment) tab(options, 0);
        clickRow(photo, "incall-rotate-video");
        chooseInDialog(RotateVideo.Clockwise_90.ordinal());
        assertEquals(RotateVideo.Clockwise_90.getDescription(), photo.findPreference("incall-rotate-video").getSummary());
        // The bar's hundredths give the scale, at least 0.1 and snapped to 1 close by.
        for (int[] progressAndTenths : new int[][]{{5, 1}, {250, 25}, {98, 10}}) {
            clickRow(photo, "incall-scale-video");
            ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(progressAndTenths[0]);
            clickButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("x " + progressAndTenths[1] / 10f, photo.findPreference("incall-scale-video").getSummary());
        }
        controller.pause().stop().destroy();

        VOptions saved = optionsDao(app).queryForId(contactDao(app).getDefaultContact().getOptions().getId());
        assertEquals(RotateVideo.Clockwise_90, saved.getRotateVideo());
        assertEquals(1f, saved.getScaleVideo(), 0);
    }

    @Test
    public void videoTabStartsThePreviewWhereTheBarIsSet() throws Exception {
        App app = start();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileWriter out = new FileWriter(clip)) {
            out.write("ftypmp42");
        }
        VContact contact = contactDao(app).getDefaultContact();
        contact.setLocalUrl(clip.getPath());
        contactDao(app).updateVContact(contact);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip.getPath())), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ActivityController<OptionsActivity> controller =
                Robolectric.buildActivity(OptionsActivity.class, OptionsActivity.createIntent(app, contact)).setup();
        OptionsActivity options = controller.get();
        View video = tab(options, 0).getView();
        // The system hands the preview its surface.
        InCallRotatedVideoView preview = video.findViewById(R.id.video_view);
        preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        ShadowLooper.idleMainLooper();
        SeekBar bar = video.findViewById(R.id.seek_bar);
        assertEquals(8000, bar.getMax());
        bar.setProgress(3000);
        assertEquals("0:03", ((TextView) video.findViewById(R.id.start_pos)).getText().toString());
        ShadowLooper.idleMainLooper(); // the seek ends
        video.findViewById(R.id.stop_start_play).performClick();
        assertTrue(preview.isPlaying());
        controller.pause().stop().destroy();
        assertEquals(3000, optionsDao(app).queryForId(contactDao(app).getDefaultContact().getOptions().getId()).getVideoStartPos());
    }

    @Test
    public void aChosenStyleBringsItsHeightColourAndUsableOptions() throws Exception {
        App app = start();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                OptionsActivity.createIntent(app, contactDao(app).getDefaultContact())).setup().get();
        PreferenceFragment style = (PreferenceFragment) tab(options, 2);
        VOptions edited = options.getContact().getOptions();
        Resources res = app.getResources();

        clickRow(style, "incall-style");
        chooseInDialog(InCallWindowStyle.PopupLollipop.ordinal());
        int popupHeight = res.getDimensionPixelSize(R.dimen.incall_window_height_def)
                + res.getDimensionPixelSize(R.dimen.incall_lolliop_contact_card_height)
                + res.getDimensionPixelSize(R.dimen.incall_base_contact_phone_text_size)
                + 2 * res.getDimensionPixelSize(R.dimen.incall_base_contact_phone_padding);
        assertEquals(popupHeight, edited.getWindowsHeight());
        assertEquals(Color.BLACK, edited.getBgrColor());
        assertTrue(style.findPreference("incall-window-height").isEnabled());
        assertFalse(style.findPreference("incall-show-contact-photo").isEnabled());
        assertFalse(style.findPreference("incall-hide-navigation-bar").isEnabled());

        clickRow(style, "incall-style");
        chooseInDialog(InCallWindowStyle.FullscreenRoundPhoto.ordinal());
        assertEquals(popupHeight, edited.getWindowsHeight());
        assertEquals(res.getColor(R.color.incall_round_photo_phone_holder_bgr), edited.getBgrColor());
        assertFalse(style.findPreference("incall-window-height").isEnabled());
        assertTrue(style.findPreference("incall-show-contact-photo").isEnabled());

        // Scrolling the list on hides the preview button, scrolling back shows it.
        View fab = options.findViewById(R.id.fab_preview);
        ListView list = style.getListView();
        for (float[] drag : new float[][]{{600, 300, View.GONE}, {300, 600, View.VISIBLE}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, drag[0], 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, drag[1], 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, drag[1], 0));
            assertEquals((int) drag[2], fab.getVisibility());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the animation ends
        }
    }

    @Test
    public void themeWizardWritesTheChosenThemeIntoTheDefaultOptions() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(main, R.string.nav_incall_theme_wizard);
        Intent intent = shadowOf(main).getNextStartedActivity();
        InCallThemeWizardActivity wizard = Robolectric.buildActivity(InCallThemeWizardActivity.class, intent).setup().get();
        InCallThemeSelectView select = wizard.findViewById(R.id.theme_select);
        ((android.support.v4.view.ViewPager) select.findViewById(R.id.pager)).setCurrentItem(InCallTheme.PopupNoContactCard.ordinal());
        wizard.findViewById(R.id.btn_apply_theme).performClick();
        waitFor(wizard::isFinishing);

        VOptions defaults = optionsDao(wizard).getDefaultOptions();
        assertEquals(InCallWindowStyle.Popup, defaults.getInCallStyle());
        assertEquals(AnswerControl.None, defaults.getAnswerControl());
        assertFalse(defaults.isShowPhoto());
        assertFalse(defaults.isShowContact());
        assertFalse(defaults.isShowNumber());
        assertTrue(defaults.isHideSystemBar());
        assertFalse(defaults.isHideNavigationBar());
    }

    static SettingsActivity openSettings() {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(main, R.string.nav_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The about dialog's text, tapped more than ten times in quick succession. */
    static void openDeveloperDialog(SettingsActivity settings) {
        clickPreference(settings, "app-build-version");
        View text = ShadowDialog.getLatestDialog().findViewById(R.id.tvAboutInfo);
        for (int i = 0; i < 10; i++) text.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
        text.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the settings list to the preference and taps its row. */
    static void clickPreference(SettingsActivity settings, String key) {
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getCurrentFragment();
        screen.scrollToPreference(key);
        ShadowLooper.idleMainLooper();
        View row = find(screen.getListView(), String.valueOf(screen.findPreference(key).getTitle()));
        while (row.getParent() != screen.getListView()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A user who finished the permission wizard; the database is this test's own. */
    static App start() {
        return TestApp.completeSetup();
    }

    static void clickButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent lastStarted(Class<?> service) {
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) last = intent;
        }
        assertNotNull(service.getSimpleName() + " started", last);
        return last;
    }

    static Fragment tab(OptionsActivity activity, int position) {
        return activity.getSupportFragmentManager().getFragments().get(position);
    }

    /** Clicks the row of the preference with this key in a tab's list, as a tap on it does. */
    static void clickRow(Fragment tab, String key) {
        ListView list = tab.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    static void clickDrawerItem(Activity activity, int title) {
        View item = find(activity.getWindow().getDecorView(), activity.getString(title));
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    static VContactDao contactDao(Context context) throws Exception {
        return helper(context).getDao(VContact.class);
    }

    static VOptionsDao optionsDao(Context context) throws Exception {
        return helper(context).getDao(VOptions.class);
    }

    private static DBOpenHelper helper(Context context) {
        DatabaseHelperHolder holder = new DatabaseHelperHolder(context);
        holder.onCreate();
        return holder.getHelper();
    }

    /** Picks a row of the dialog shown last. */
    static void chooseInDialog(int position) {
        ShadowLooper.idleMainLooper();
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }
}
