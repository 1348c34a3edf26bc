package org.mitarex.avesha.vcicore.callhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.FakeContacts;
import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.SettingsActivity;
import org.mitarex.avesha.vcicore.TestApp;
import org.mitarex.avesha.vcicore.VciTestRunner;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.vcicore.ui.InCallButtonUi;
import org.mitarex.avesha.vcicore.ui.InCallGlowPad;
import org.mitarex.avesha.vcicore.ui.InCallPhotoView;
import org.mitarex.avesha.vcicore.ui.InCallRotatedVideoView;
import org.mitarex.avesha.vcicore.ui.InCallRoundButtonUi;
import org.mitarex.avesha.vcicore.ui.InCallRoundRectButtonUi;
import org.mitarex.avesha.vcicore.ui.InCallTouchUi;
import org.mitarex.avesha.vcicore.ui.InCallTouchView;
import org.mitarex.avesha.vcicore.ui.InCallVideoView;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.ui.RotateVideo;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import unnamed.ContactUtils;
import unnamed.DatabaseHelperHolder;
import unnamed.VContactDao;
import unnamed.VOptionsDao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The incoming-call jobs, run from the phone's call states as the system delivers them. */
@RunWith(VciTestRunner.class)
public class CallsTest {
    private static final String ANNA = "5551234";
    private App app;
    private long annaId; // in the address book
    private TelephonyManager phone;
    private AudioManager audio;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        annaId = FakeContacts.install().addContact("Anna Lee", ANNA);
        app = TestApp.completeSetup();
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        for (ServiceController<?> c : services) c.destroy();
        for (ActivityController<?> c : screens) c.destroy();
    }

    /** Runs the next service of this type that the app asked for, as the system would. */
    private <T extends Service> T startNext(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        ServiceController<T> c = Robolectric.buildService(type, intent).create();
        services.add(c);
        // An IntentService hands the intent to its worker; here the test thread is that worker.
        if (c.get() instanceof RingerStarterService) ((RingerStarterService) c.get()).onHandleIntent(intent);
        else c.startCommand(0, 1);
        return c.get();
    }

    /** Whether the app asked for a service of this type since the last look. */
    private boolean started(Class<? extends Service> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    private void callState(int state, String number) {
        shadowOf(phone).setCallState(state, number);
        ShadowLooper.idleMainLooper();
    }

    /** The phone rings: the watcher hands the number to the ringer, which looks up the caller. */
    private void ring(String number) {
        callState(TelephonyManager.CALL_STATE_RINGING, number);
        startNext(RingerStarterService.class);
    }

    private InCallActivity screen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no call screen", intent);
        assertEquals(InCallActivity.class.getName(), intent.getComponent().getClassName());
        return launch(InCallActivity.class, intent);
    }

    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static File file(String name) throws Exception {
        File f = new File(Files.createTempDirectory("calls").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".png")) Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(1);
        }
        return f;
    }

    /** Saves a contact (a built-in row when type isn't Addressbook) with its media and options. */
    private VContact contact(ContactType type, File media, Consumer<VOptions> options) throws Exception {
        DatabaseHelperHolder db = new DatabaseHelperHolder(app);
        db.onCreate();
        try {
            VContactDao dao = db.getHelper().getDao(VContact.class);
            VOptionsDao optionsDao = db.getHelper().getDao(VOptions.class);
            VContact vc = type == ContactType.Addressbook ? dao.newAddressbookContact("Anna Lee",
                    ContactUtils.getLookupKey(app.getContentResolver(), annaId), annaId, null, null)
                    : type == ContactType.Unknown ? dao.getUnknownContact() : dao.getHiddenContact();
            vc.setLocalUrl(media == null ? null : media.getAbsolutePath());
            vc.setAsPhotoContact(media != null && media.getName().endsWith(".png"));
            VOptions o = optionsDao.copyOptions(optionsDao.getDefaultOptions());
            options.accept(o);
            optionsDao.create(o);
            vc.setOptions(o);
            dao.createOrUpdate(vc);
            return vc;
        } finally {
            db.onDestroy();
        }
    }

    /** The app's ringtone, chosen in the settings; the phone can play it. */
    private void appRingtone() throws Exception {
        Uri uri = Uri.fromFile(file("tone.ogg"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default-ringtone", uri.toString()).commit();
    }

    private boolean ringtonePlaying() {
        for (MediaPlayer p : players) if (p.isPlaying()) return true;
        return false;
    }

    private void setting(String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    /** Drags the slider's answer tab (its left end) across to the right end. */
    private static void slideToAnswer(View bar) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Waits up to the given time for what the app does on its own threads; null if nothing came. */
    private static <T> T await(Supplier<T> result, int millis) throws InterruptedException {
        for (int n = millis / 10; n > 0; n--, Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            T value = result.get();
            if (value != null) return value;
        }
        return null;
    }

    /** The first of FakeActivity's launches, made on their own thread: the phone's call screen comes back. */
    private String fakeActivity(int millis) throws InterruptedException {
        Intent intent = await(shadowOf(app)::getNextStartedActivity, millis);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void watcherStartsWithTheAppAndListensToTheCallState() {
        PhoneStateService watcher = startNext(PhoneStateService.class);
        assertEquals(3259, shadowOf(watcher).getLastForegroundNotificationId());
        assertNotNull(shadowOf(phone).getListener());
        assertNotNull(app.getContactCache());
        assertNotNull(app.getContactDao());

        services.remove(0).destroy();
        assertNull(app.getContactCache());

        SettingsActivity settings = launch(SettingsActivity.class, null);
        View activeSwitch = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
                .getListView().getChildAt(0);
        activeSwitch.performClick();
        assertEquals(PhoneStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        activeSwitch.performClick();
        startNext(PhoneStateService.class);
    }

    @Test
    public void videoCallerRingsThenAnswerShowsTheTalkScreenUntilTheCallEnds() throws Exception {
        File video = file("anna.mp4");
        contact(ContactType.Addressbook, video, o -> { });
        setting("show-talk-screen", true);
        setting("show-talk-screen-notif", true);
        startNext(PhoneStateService.class);

        ring(ANNA);
        InCallActivity screen = screen();
        View root = screen.getWindow().getDecorView();
        InCallVideoView videoView = root.findViewById(R.id.incall_video);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertEquals("Anna Lee", text(root, R.id.contact_name));
        assertEquals("Mobile 5551234", text(root, R.id.contact_phone));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // the video plays at full volume

        slideToAnswer(root.findViewById(R.id.incall_sliding_tab));
        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA);
        assertFalse(root.findViewById(R.id.incall_layout).isShown());
        assertEquals("Anna Lee", text(root, R.id.talk_contact_name));
        assertEquals("Mobile", text(root, R.id.talk_phone_label));
        assertEquals(ANNA, text(root, R.id.talk_phone_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the timer ticks
        assertEquals("0:00", text(root, R.id.talk_elapsed_time));
        Notification ongoing = notification(3256);
        assertEquals("Anna Lee", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.end_call), ongoing.actions[0].title.toString());
        assertTrue(shadowOf(ongoing.contentIntent).isBroadcastIntent()); // a tap closes the system dialogs

        root.findViewById(R.id.btn_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        root.findViewById(R.id.btn_microphone).performClick();
        assertTrue(audio.isMicrophoneMute());

        ongoing.actions[0].actionIntent.send(); // "End call": the phone's own call screen comes back
        ShadowLooper.idleMainLooper();
        assertEquals(FakeActivity.class.getName(), fakeActivity(2000));
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(screen.isFinishing());
        assertNull(notification(3256));
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(PhoneStateManager.Status.Idle, PhoneStateManager.getInstance().getStatus());
    }

    @Test
    public void photoCallerRingsAndSpeaksTheNameThenDeclineEndsTheCall() throws Exception {
        contact(ContactType.Addressbook, file("anna.png"), o -> {
            o.setSpeak(true);
            o.setAnswerControl(AnswerControl.Standart);
        });
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
        startNext(PhoneStateService.class);

        ring(ANNA);
        InCallActivity screen = screen();
        View root = screen.getWindow().getDecorView();
        InCallPhotoView photo = root.findViewById(R.id.incall_photo);
        assertNotNull(photo.getDrawable());
        assertNull(root.findViewById(R.id.incall_video));
        assertEquals("Anna Lee", text(root, R.id.contact_name));
        TextToSpeech tts = await(ShadowTextToSpeech::getLastTextToSpeechInstance, 2000);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Anna Lee", shadowOf(tts).getLastSpokenText());

        root.findViewById(R.id.btn_decline).performClick();
        assertEquals(FakeActivity.class.getName(), fakeActivity(2000));
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNotNull(await(() -> screen.isFinishing() ? screen : null, 2000));
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void unknownAndHiddenNumbersUseTheirOwnRows() throws Exception {
        File unknownVideo = file("unknown.mp4"), hiddenVideo = file("hidden.mp4");
        contact(ContactType.Unknown, unknownVideo, o -> { });
        contact(ContactType.HiddenNumber, hiddenVideo, o -> { });
        startNext(PhoneStateService.class);

        ring("5559876");
        View root = screen().getWindow().getDecorView();
        assertEquals(unknownVideo.getAbsolutePath(), shadowOf((InCallVideoView) root.findViewById(R.id.incall_video)).getVideoURIString());
        assertEquals(app.getString(R.string.unknown_contact), text(root, R.id.contact_name));
        assertEquals("5559876", text(root, R.id.contact_phone).trim());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        ring("");
        root = screen().getWindow().getDecorView();
        assertEquals(hiddenVideo.getAbsolutePath(), shadowOf((InCallVideoView) root.findViewById(R.id.incall_video)).getVideoURIString());
        assertEquals(app.getString(R.string.private_number), text(root, R.id.contact_phone).trim());
    }

    @Test
    public void popupStyleRingsInAnOverlayAndAnswerOpensTheTalkScreen() throws Exception {
        contact(ContactType.Addressbook, file("anna.mp4"), o -> o.setInCallStyle(InCallWindowStyle.Popup));
        setting("show-talk-screen", true);
        startNext(PhoneStateService.class);

        ring(ANNA);
        assertNull(shadowOf(app).getNextStartedActivity());
        RingerOverlayService overlay = startNext(RingerOverlayService.class);
        assertEquals(3257, shadowOf(overlay).getLastForegroundNotificationId());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(overlay.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View window = windows.get(windows.size() - 1);
        assertEquals("Anna Lee", text(window, R.id.contact_name));

        slideToAnswer(window.findViewById(R.id.incall_sliding_tab));
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        InCallActivity talk = screen();
        View root = talk.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.incall_talk_layout).isShown());
        assertEquals("Anna Lee", text(root, R.id.talk_contact_name));
        root.findViewById(R.id.fab_end_call).performClick();
        assertTrue(talk.isFinishing());
        assertEquals(FakeActivity.class.getName(), fakeActivity(2000));
    }

    @Test
    public void previewFromTheOptionsShowsTheScreenWithoutTouchingTheCall() throws Exception {
        VContact anna = contact(ContactType.Addressbook, file("anna.mp4"), o -> o.setAnswerControl(AnswerControl.Standart));
        setting("show-talk-screen", true);
        setting("show-talk-screen-notif", true);
        OptionsActivity options = launch(OptionsActivity.class, OptionsActivity.createIntent(app, anna));
        options.findViewById(R.id.fab_preview).performClick();
        startNext(RingerStarterService.class);

        InCallActivity screen = screen();
        View root = screen.getWindow().getDecorView();
        assertEquals("Anna Lee", text(root, R.id.contact_name));
        assertNull(root.findViewById(R.id.stub_preview_hint)); // the hint is shown
        root.findViewById(R.id.btn_answer).performClick();
        assertTrue(screen.isFinishing());
        assertNull(notification(3256));

        options.findViewById(R.id.fab_preview).performClick();
        startNext(RingerStarterService.class);
        screen = screen();
        screen.findViewById(R.id.btn_decline).performClick();
        assertTrue(screen.isFinishing());
        assertNull(fakeActivity(100));
        assertEquals(PhoneStateManager.Status.Idle, PhoneStateManager.getInstance().getStatus());
    }

    @Test
    public void mainActivityStopsTheAppRingtoneWhenThePhoneNoLongerRings() throws Exception {
        contact(ContactType.Addressbook, file("anna.mp4"), o -> o.setMuteDefaultRingtone(false));
        appRingtone();
        startNext(PhoneStateService.class);
        ring(ANNA);
        screen();
        assertTrue(ringtonePlaying());

        launch(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        assertTrue(ringtonePlaying());

        services.remove(0).destroy(); // the watcher is gone, so the end of the call is missed
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        launch(MainActivity.class, null);
        ShadowLooper.idleMainLooper();
        assertFalse(ringtonePlaying());
    }

    @Test
    public void speakTextInTheSoundOptionsIsSpoken() throws Exception {
        VContact anna = contact(ContactType.Addressbook, file("anna.mp4"), o -> { });
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.getDefault());
        OptionsActivity options = launch(OptionsActivity.class, OptionsActivity.createIntent(app, anna));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View root = options.getWindow().getDecorView();
        TextView speakText = root.findViewById(R.id.speak_text);
        speakText.setText("Anna is calling");
        View play = root.findViewById(R.id.play);
        play.performClick();
        ShadowLooper.idleMainLooper(); // the engine speaks, then reports it done
        assertEquals("Anna is calling", shadowOf(tts).getLastSpokenText());
        assertTrue(play.isEnabled());
    }

    @Test
    public void callStatesDriveTheRingerOnlyOnTheirOwnTransitions() throws Exception {
        contact(ContactType.Addressbook, file("anna.mp4"), o -> { });
        startNext(PhoneStateService.class);
        PhoneStateManager states = PhoneStateManager.getInstance();

        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA); // an outgoing call
        assertFalse(started(RingerStarterService.class));
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(broadcasts().contains("org.mitarex.avesha.vcicore.ACTION_END_INCALL"));

        callState(TelephonyManager.CALL_STATE_RINGING, ANNA);
        states.onCallStateChanged(app, TelephonyManager.EXTRA_STATE_RINGING, ANNA);
        states.onCallStateChanged(app, "unknown", ANNA);
        assertEquals(PhoneStateManager.Status.Prepare, states.getStatus());
        callState(TelephonyManager.CALL_STATE_IDLE, null); // ended before the ringer looked the caller up
        startNext(RingerStarterService.class);
        assertFalse(started(RingerStarterService.class));
        assertNull(shadowOf(app).getNextStartedActivity());

        ring(ANNA);
        InCallActivity screen = screen();
        callState(TelephonyManager.CALL_STATE_IDLE, null); // a missed call
        assertTrue(screen.isFinishing());
        ring(ANNA);
        screen = screen();
        callState(TelephonyManager.CALL_STATE_OFFHOOK, ANNA); // answered on the phone's own screen
        assertTrue(screen.isFinishing());
        callState(TelephonyManager.CALL_STATE_IDLE, null);

        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CONTACTS); // setup no longer complete
        callState(TelephonyManager.CALL_STATE_RINGING, ANNA);
        assertFalse(started(RingerStarterService.class));
        assertEquals(app.getString(R.string.msg_no_have_runtime_permission),
                notification(3258).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void callerWithoutVideoFallsBackToThePhoneRinger() throws Exception {
        contact(ContactType.Addressbook, null, o -> o.setMuteDefaultRingtone(false));
        appRingtone();
        startNext(PhoneStateService.class);
        ring(ANNA);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PhoneStateManager.Status.Idle, PhoneStateManager.getInstance().getStatus());
        assertTrue(ringtonePlaying());
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(ringtonePlaying());
    }

    @Test
    public void volumeKeysAndFlippingMuteTheRinger() throws Exception {
        contact(ContactType.Addressbook, file("anna.mp4"), o -> { });
        setting("rotate-sernsor-mute", true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        startNext(PhoneStateService.class);
        ring(ANNA);
        InCallActivity screen = screen();

        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        DoubleConsumer lie = z -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, (float) z}).build());
        lie.accept(-9.8); // already face down when the call came
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        lie.accept(9.8);
        lie.accept(-9.8); // turned face down
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        lie.accept(9.8);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void windowStyleChoosesScreenOrPopupAndAnswerControlChoosesTheControl() throws Exception {
        Class<?>[] controls = {InCallButtonUi.class, InCallRoundButtonUi.class, InCallRoundRectButtonUi.class,
                InCallTouchUi.class, InCallGlowPad.class, InCallTouchView.class};
        InCallWindowStyle[] styles = InCallWindowStyle.values();
        for (int i = 0; i < styles.length; i++) {
            InCallWindowStyle style = styles[i];
            AnswerControl control = AnswerControl.values()[i % controls.length];
            VContact anna = contact(ContactType.Addressbook, file("anna.mp4"), o -> {
                o.setInCallStyle(style);
                o.setAnswerControl(control);
            });
            RingerStarterService.startPreview(app, anna.getId());
            startNext(RingerStarterService.class);
            if (style == InCallWindowStyle.Popup || style == InCallWindowStyle.PopupLollipop) {
                assertNull(style.name(), shadowOf(app).getNextStartedActivity());
                startNext(RingerOverlayService.class);
                continue;
            }
            View view = screen().getWindow().getDecorView().findViewById(R.id.answer_call_control);
            assertEquals(style + "/" + control, controls[control.ordinal()], view.getClass());
        }

        File video = file("turned.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VContact turned = contact(ContactType.Addressbook, video, o -> o.setRotateVideo(RotateVideo.Clockwise_90));
        RingerStarterService.startPreview(app, turned.getId());
        startNext(RingerStarterService.class);
        InCallRotatedVideoView rotated = screen().findViewById(R.id.incall_video);
        assertEquals(90f, rotated.getRotation(), 0);
        rotated.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        ShadowLooper.idleMainLooper();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
