package org.mitarex.avesha.vcicore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.aws.task.MakePrivateS3ObjectService;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.FoundFriend;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.options.BaseSoundOptionsFragment;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.vcicore.signup.SignupActivity;
import org.mitarex.avesha.vcicore.sync.FindFriendsService;
import org.mitarex.avesha.vcicore.sync.FoundFriendsActivity;
import org.mitarex.avesha.vcicore.sync.SetAsVContactService;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import unnamed.AccountHelper;
import unnamed.AppConfig;
import unnamed.DatabaseHelperHolder;
import unnamed.NotificationIds;
import unnamed.S3Manager;
import unnamed.SdbClientHolder;
import unnamed.VContactDao;
import unnamed.VideoThumbnails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;

/** The account type, the contact backup sync the system runs, friends and their videos. */
@RunWith(VciTestRunner.class)
public class SyncTest {
    private App app;

    @Before
    public void freshProcess() throws Exception {
        app = TestApp.completeSetup();
        TestApp.localAws();
    }

    /** The sync adapter and account helper of this test's application don't reach the next test. */
    @After
    public void endProcess() {
        TestApp.newProcess();
    }

    @Test
    public void systemFindsTheAccountTypeAndTheSyncAdapter() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the system holds it
        XmlResourceParser xml = declaredXml("android.accounts.AccountAuthenticator");
        String type = attribute(xml, android.R.attr.accountType);
        assertEquals(AccountHelper.getInstance(app).accountType, type);
        xml = declaredXml("android.content.SyncAdapter");
        assertEquals(type, attribute(xml, android.R.attr.accountType));
        String authority = attribute(xml, android.R.attr.contentAuthority);
        assertNotNull(app.getPackageManager().resolveContentProvider(authority, 0));

        // Adding an account of this type in the system settings opens the sign-up.
        BlockingQueue<Bundle> results = new ArrayBlockingQueue<>(1);
        IAccountAuthenticator.Stub.asInterface(bind("android.accounts.AccountAuthenticator")).addAccount(
                new IAccountAuthenticatorResponse.Stub() {
                    public void onResult(Bundle result) { results.add(result); }
                    public void onRequestContinued() { }
                    public void onError(int code, String message) { }
                }, type, null, null, new Bundle());
        Intent signup = results.poll(5, TimeUnit.SECONDS).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
    }

    @Test
    public void syncBacksUpChangedContactsAndRestoresThemOnANewDevice() throws Exception {
        String owner = signUp();
        File video = file("ann-" + owner + ".mp4", 11);
        byte[] clip = Files.readAllBytes(video.toPath());
        VContactDao dao = dao();
        SelectedContact ann = new SelectedContact();
        ann.id = 1;
        ann.lookupKey = "key1";
        ann.displayName = "Ann";
        dao.createAddressbookContacts(app, Collections.singletonList(ann), VideoThumbnails.toUri(video), false);
        VContact contact = dao.queryForEq("contactType", ContactType.Addressbook).get(0);
        sync();
        String key = owner + "/vr-name_" + video.getName();
        byte[] stored = IOUtils.toByteArray(S3Manager.getInstance().getClient().getObject("vci-v2-owner-video", key).getObjectContent());
        assertFalse(Arrays.equals(clip, stored));
        assertArrayEquals(clip, App.getCrypto().decryptBytes(stored));
        Map<String, String> row = item("vci_v2_vcontact", owner + "-" + contact.getId());
        assertEquals(owner, row.get("userId"));
        assertEquals("Addressbook", row.get("contactType"));
        assertNotEquals(video.getPath(), row.get("localUrl"));
        // The user turns on "speak the name" in the contact's options and leaves them.
        ActivityController<OptionsActivity> options = Robolectric.buildActivity(OptionsActivity.class,
                OptionsActivity.createIntent(app, contact)).setup();
        for (Fragment page : options.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof BaseSoundOptionsFragment) {
                PreferenceFragment sound = (PreferenceFragment) page;
                sound.findPreference("speak-name").performClick(sound.getPreferenceScreen());
            }
        }
        options.pause().stop().destroy();

        sync();
        contact = dao.queryForId(contact.getId());
        assertEquals(owner, item("vci_v2_voptions", owner + "-" + contact.getOptions().getId()).get("userId"));
        assertEquals(0, dao.queryBuilder().where().eq("modified", true).countOf());
        assertTrue(sent("ACTION_SYNC_COMPLETE"));
        assertTrue(sent("ACTION_UPDATE_CONTACT")); // every contact, from PhoneStateService.updateContacts

        // A new device: neither the contact nor its file is there; the sync brings both back.
        dao.deleteVContact(contact);
        assertTrue(video.delete());
        sync();
        VContact restored = dao.queryForId(contact.getId());
        assertEquals(video.getPath(), restored.getLocalUrl());
        assertArrayEquals(clip, Files.readAllBytes(video.toPath()));
        assertTrue(restored.getOptions().isSpeak());
    }

    @Test
    public void syncRunsOnlyForAnActiveUserAndWithinTheQuota() throws Exception {
        String owner = signUp();
        VContactDao dao = dao();
        VContact self = dao.getSelfContact();
        self.setLocalUrl(file("me-" + owner + ".mp4", 3).getPath());
        self.setLocalThumb(file("me-" + owner + ".png", 2).getPath());
        self.setModified(true);
        dao.update(self);
        SelectedContact ann = new SelectedContact();
        ann.lookupKey = "key1";
        ann.displayName = "Ann";
        File big = file("ann-" + owner + ".mp4", 20 << 20); // the most a file may have is just under 20 MiB
        dao.createAddressbookContacts(app, Collections.singletonList(ann), VideoThumbnails.toUri(big), false);
        AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();

        // A subscription that has run out, then a user locked on the server: nothing goes up.
        SdbUser.setGiftDays(sdb, owner, 0);
        assertEquals(1, sync().stats.numAuthExceptions);
        SdbUser.setGiftDays(sdb, owner, 90);
        sdb.putAttributes(new PutAttributesRequest("vci_v2_users", owner,
                Collections.singletonList(new ReplaceableAttribute("lock", "true", true))));
        assertEquals(1, sync().stats.numAuthExceptions);
        assertTrue(S3Manager.getInstance().getClient().listObjects("vci-v2-owner-video", owner + "/").getObjectSummaries().isEmpty());
        assertEquals(2, dao.queryBuilder().where().eq("modified", true).countOf());
        assertFalse(sent("ACTION_SYNC_COMPLETE"));

        // Unlocked: the user's own video and thumbnail go up unencrypted; the big file stays.
        sdb.putAttributes(new PutAttributesRequest("vci_v2_users", owner,
                Collections.singletonList(new ReplaceableAttribute("lock", "false", true))));
        SyncResult result = sync();
        assertEquals(1, result.stats.numUpdates);
        assertEquals(1, result.stats.numSkippedEntries);
        List<String> stored = new ArrayList<>();
        for (S3ObjectSummary object : S3Manager.getInstance().getClient().listObjects("vci-v2-owner-video", owner + "/").getObjectSummaries()) {
            stored.add(object.getKey().substring(owner.length() + 1) + ":" + object.getSize());
        }
        assertEquals(Arrays.asList("vr-name_me-" + owner + ".mp4:3", "vr-name_me-" + owner + ".png:2"), stored);
        assertEquals(self.getLocalUrl(), item("vci_v2_vcontact", owner + "-" + self.getId()).get("localUrl"));
        assertEquals(1, dao.queryBuilder().where().eq("modified", true).countOf());
    }

    @Test
    public void findFriendsListsTheContactsWhoUseTheApp() throws Exception {
        FakeContacts book = FakeContacts.install();
        String phone = newPhone();
        long bob = book.addContact("Bob", phone.substring(2));
        book.addContact("Carol", newPhone());
        signUp();
        String friend = friendWithVideo(phone, "Bob's video");

        ActivityController<FoundFriendsActivity> screen = foundFriends(1);
        List<FoundFriend> rows = dao(FoundFriend.class).queryForAll();
        assertEquals(1, rows.size());
        assertEquals(friend, rows.get(0).getUserId());
        assertEquals("key" + bob, rows.get(0).getLookupKey());
        ListView list = screen.get().findViewById(android.R.id.list);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        // A long click offers the preview of the friend's video, which opens in a player.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent player = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertTrue(player.getDataString().endsWith("/vci-v2-owner-video/" + rows.get(0).getServerlUrl()));
        // A rotation keeps them.
        screen.recreate();
        assertEquals(1, dao(FoundFriend.class).countOf());
        // Leaving the screen forgets the found friends and makes their previews private again.
        screen.pause().stop().destroy();
        assertEquals(0, dao(FoundFriend.class).countOf());
        Intent makePrivate = started(MakePrivateS3ObjectService.class);
        assertEquals(Arrays.asList(rows.get(0).getServerlUrl(), rows.get(0).getServerThumb()),
                makePrivate.getStringArrayListExtra("object-names"));
    }

    @Test
    public void aChosenFriendGetsTheFriendsOwnVideo() throws Exception {
        FakeContacts book = FakeContacts.install();
        String phone = newPhone();
        long bob = book.addContact("Bob", phone.substring(2));
        signUp();
        friendWithVideo(phone, "Bob's video");
        FoundFriendsActivity screen = foundFriends(1).get();
        chooseAll(screen);

        Robolectric.buildIntentService(SetAsVContactService.class, started(SetAsVContactService.class)).create().handleIntent();
        assertEquals(app.getString(R.string.sync_count_updated, 1), notificationText());
        VContact saved = dao().queryForEq("contactType", ContactType.Addressbook).get(0);
        assertEquals("key" + bob, saved.getContactLookup());
        assertEquals("Bob's video", new String(Files.readAllBytes(new File(saved.getLocalUrl()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelInTheNotificationStopsTheFriendSync() throws Exception {
        SlowBook book = Robolectric.setupContentProvider(SlowBook.class, ContactsContract.AUTHORITY);
        String[] phones = {newPhone(), newPhone()};
        book.addContact("Bob", phones[0]);
        book.addContact("Dan", phones[1]);
        signUp();
        friendWithVideo(phones[0], "Bob's video");
        friendWithVideo(phones[1], "Dan's video");
        chooseAll(foundFriends(2).get());

        SlowBook.photos = 0;
        Robolectric.buildService(SetAsVContactService.class, started(SetAsVContactService.class)).create().startCommand(0, 1);
        assertTrue(SlowBook.secondFriend.await(30, TimeUnit.SECONDS));
        Notification progress = shadowOf(notifications()).getNotification(NotificationIds.SYNC_FRIENDS);
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        progress.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        SlowBook.go.countDown();
        String summary = app.getString(R.string.sync_count_updated, 1);
        waitFor(() -> summary.equals(notificationText()));
        assertEquals(1, dao().queryForEq("contactType", ContactType.Addressbook).size());
    }

    @Test
    public void friendsAreSoughtOnlyForAnAuthorizedAccount() throws Exception {
        // Without an account the friends screen closes at once.
        assertTrue(Robolectric.buildActivity(FoundFriendsActivity.class).setup().get().isFinishing());

        FakeContacts book = FakeContacts.install();
        String phone = newPhone();
        book.addContact("Bob", phone.substring(2));
        SdbUser.setGiftDays(SdbClientHolder.getInstance().getClient(), signUp(), 0);
        friendWithVideo(phone, "Bob's video");
        Robolectric.buildIntentService(FindFriendsService.class, new Intent(app, FindFriendsService.class)).create().handleIntent();
        assertEquals(Login.Status.SubExpired, Login.getInstance(app).status);
        assertEquals(0, dao(FoundFriend.class).countOf());
        assertNull(notificationText());
    }

    /** An address book whose second photo lookup, once counting, waits until the test lets it go. */
    public static class SlowBook extends FakeContacts {
        static volatile int photos = Integer.MIN_VALUE;
        static final CountDownLatch secondFriend = new CountDownLatch(1);
        static final CountDownLatch go = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().endsWith("/photo") && ++photos == 2) {
                secondFriend.countDown();
                try {
                    go.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** The user finds friends (FindFriendsService) and opens the notification that tells of them. */
    private ActivityController<FoundFriendsActivity> foundFriends(int count) throws Exception {
        Robolectric.buildIntentService(FindFriendsService.class, new Intent(app, FindFriendsService.class)).create().handleIntent();
        assertEquals(app.getResources().getQuantityString(R.plurals.friends_found, count, count), notificationText());
        Notification found = shadowOf(notifications()).getNotification(NotificationIds.SYNC_FRIENDS);
        ActivityController<FoundFriendsActivity> screen = Robolectric.buildActivity(FoundFriendsActivity.class,
                shadowOf(found.contentIntent).getSavedIntent()).setup();
        ListView list = screen.get().findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == count);
        return screen;
    }

    /** Ticks every friend of the list and confirms with Done. */
    private static void chooseAll(FoundFriendsActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertTrue(screen.isFinishing());
    }

    /** A file of the given size (the bigger ones take no room on disk) where the app keeps its videos. */
    private static File file(String name, long size) throws Exception {
        File file = new File(AppConfig.videoCallDir, name);
        file.getParentFile().mkdirs();
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** A fresh US number in international form. */
    private static String newPhone() {
        return "+1212" + (2000000 + new Random().nextInt(7999999));
    }

    /** Another user of the app whose own (Self) video their device has synced. */
    private String friendWithVideo(String phone, String clip) throws Exception {
        AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();
        SdbUser user = SdbUser.create(phone);
        SdbUser.saveToServer(sdb, user);
        VContact self = dao().newSelfContact("Me", null, null);
        self.setServerlUrl(user.getId() + "/vr-name_self.mp4");
        self.setServerThumb(user.getId() + "/vr-name_self.png");
        S3Manager.getInstance().getClient().putObject("vci-v2-owner-video", self.getServerlUrl(), clip);
        S3Manager.getInstance().getClient().putObject("vci-v2-owner-video", self.getServerThumb(), "thumb");
        SdbVContact.uploadToServer(sdb, self, user.getId());
        return user.getId();
    }

    private Intent started(Class<? extends Service> type) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type + " not started");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The text of the friends notification, or null when none shows. */
    private String notificationText() {
        Notification shown = shadowOf(notifications()).getNotification(NotificationIds.SYNC_FRIENDS);
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TEXT);
    }

    private String signUp() throws Exception {
        String phone = newPhone();
        AmazonSimpleDB sdb = SdbClientHolder.getInstance().getClient();
        SdbUser user = SdbUser.create(phone);
        SdbUser.saveToServer(sdb, user);
        SdbUser.setGiftDays(sdb, user.getId(), 90);
        AccountHelper.getInstance(app).addAccount(phone, user.getId());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("personal-crypto-key", "k-" + phone).commit();
        return user.getId();
    }

    private static Map<String, String> item(String domain, String name) {
        Map<String, String> values = new HashMap<>();
        for (Attribute a : SdbClientHolder.getInstance().getClient().getAttributes(new GetAttributesRequest(domain, name)).getAttributes()) {
            values.put(a.getName(), a.getValue());
        }
        return values;
    }

    private VContactDao dao() throws Exception {
        return dao(VContact.class);
    }

    private <D extends com.j256.ormlite.dao.Dao<T, ?>, T> D dao(Class<T> type) throws Exception {
        DatabaseHelperHolder holder = new DatabaseHelperHolder(app);
        holder.onCreate();
        return holder.getHelper().getDao(type);
    }

    /** Runs the app's sync adapter for its account as the system's sync manager does. */
    private SyncResult sync() throws Exception {
        BlockingQueue<SyncResult> results = new ArrayBlockingQueue<>(1);
        shadowOf(app).clearBroadcastIntents();
        Account account = AccountHelper.getInstance(app).getAccount();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes syncs from the system alone
        ISyncAdapter.Stub.asInterface(bind("android.content.SyncAdapter")).startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() { }
            public void onFinished(SyncResult result) { results.add(result); }
        }, app.getString(R.string.sync_authority), account, new Bundle());
        SyncResult result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("sync finished", result);
        return result;
    }

    /** Whether the app broadcast the action with no extras (since the last sync began). */
    private boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> intent.getExtras() == null
                && intent.getAction().equals("org.mitarex.avesha.vcicore." + action));
    }

    private ServiceInfo declared(String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        return found.get(0).serviceInfo;
    }

    private XmlResourceParser declaredXml(String action) throws Exception {
        XmlResourceParser xml = declared(action).loadXmlMetaData(app.getPackageManager(), action);
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        return xml;
    }

    private String attribute(XmlResourceParser xml, int attr) {
        TypedArray values = app.getResources().obtainAttributes(xml, new int[]{attr});
        return values.getString(0);
    }

    @SuppressWarnings("unchecked")
    private IBinder bind(String action) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(declared(action).name);
        return Robolectric.buildService(type, intent).create().get().onBind(intent);
    }
}
