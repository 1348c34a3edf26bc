package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.options.OptionsActivity;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import unnamed.ContactCache;
import unnamed.DatabaseHelperHolder;
import unnamed.VContactDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;

/** Videos and photos given to address-book contacts from the Contacts screen. */
@RunWith(VciTestRunner.class)
public class ContactsTest {

    @Test
    public void pickedVideoGoesToTheChosenContacts() throws Exception {
        FakeContacts book = FakeContacts.install();
        long ann = book.addContact("Ann", "555-0101");
        book.addContact("Bob", "555-0102");
        start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        // The call watcher's contact cache: Ann's number has no video of her own yet.
        Robolectric.buildService(PhoneStateService.class).create();
        assertEquals(ContactType.Default, contactOf("555-0101").getContactType());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_add).performClick();
        chooseInDialog(1); // record a video, then back out of the camera
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.fab_add).performClick();
        chooseInDialog(0); // pick a video
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        choose(main, SelectContactActivity.class, "Ann");

        List<VContact> rows = dao().queryForAll();
        assertEquals(5, rows.size()); // the four built-in rows and Ann's
        VContact row = dao().queryForEq("contactType", ContactType.Addressbook).get(0);
        assertEquals("Ann", row.getTitle());
        assertEquals(ann, row.getContactId());
        assertEquals(path(video), row.getLocalUrl());
        assertTrue(new File(row.getLocalThumb()).length() > 0);
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // ACTION_UPDATE_CONTACT reached the cache: Ann's calls now show her video.
        waitFor(() -> row.getId().equals(contactOf("555-0101").getId()));
    }

    /** Contacts first from the empty list, then a video; a photo given later replaces it on the same row. */
    @Test
    public void contactsFirstThenVideoAndAPhotoReplacesIt() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        Uri photo = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "face.png");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_choose_contacts).performClick();
        choose(main, SelectContactActivity.class, "Ann");
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        VContact row = dao().queryForEq("contactType", ContactType.Addressbook).get(0);
        assertEquals(path(video), row.getLocalUrl());

        main.findViewById(R.id.fab_add).performClick();
        chooseInDialog(2); // pick a photo
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        choose(main, SelectContactActivity.class, "Ann");

        List<VContact> rows = dao().queryForEq("contactType", ContactType.Addressbook);
        assertEquals(1, rows.size());
        assertEquals(row.getId(), rows.get(0).getId());
        assertTrue(rows.get(0).isPhotoContact());
        assertEquals(path(photo), rows.get(0).getLocalUrl());
        assertTrue(new File(rows.get(0).getLocalThumb()).length() > 0);
    }

    /** The harmless mistake: the user backs out of the contact choice after picking a video. */
    @Test
    public void cancellingTheContactChoiceLeavesNoRow() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_add).performClick();
        chooseInDialog(0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
        BaseSelectActivity select = Robolectric.buildActivity(SelectContactActivity.class, choice.intent).setup().get();
        select.onBackPressed();
        shadowOf(main).receiveResult(choice.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertTrue(dao().queryForEq("contactType", ContactType.Addressbook).isEmpty());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** The gallery is in front long enough for the system to destroy the main screen: the flow goes on. */
    @Test
    public void choiceGoesOnAfterTheMainScreenIsRecreated() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.fab_add).performClick();
        chooseInDialog(0);
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();

        MainActivity main = controller.recreate().get();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        choose(main, SelectContactActivity.class, "Ann");
        assertEquals(path(video), dao().queryForEq("contactType", ContactType.Addressbook).get(0).getLocalUrl());
    }

    /** A row's menu: additional options, the contact card, and removing the row (for each of its numbers). */
    @Test
    public void contactMenuOpensOptionsAndCardAndRemoves() throws Exception {
        long ann = FakeContacts.install().addContact("Ann", "555-0101", "555-0111");
        start();
        Robolectric.buildService(PhoneStateService.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_choose_contacts).performClick();
        choose(main, SelectContactActivity.class, "Ann");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4")));
        VContact row = dao().queryForEq("contactType", ContactType.Addressbook).get(0);
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        waitFor(() -> row.getId().equals(contactOf("555-0101").getId()) && row.getId().equals(contactOf("555-0111").getId()));

        clickRow(list, 0);
        chooseInDialog(4); // additional options
        Intent options = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(row.getId(), options.getStringExtra("contact_id"));

        clickRow(list, 0);
        chooseInDialog(5); // contact card
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, card.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(ann, "key" + ann), card.getData());

        clickRow(list, 0);
        chooseInDialog(6); // remove
        assertTrue(dao().queryForEq("contactType", ContactType.Addressbook).isEmpty());
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(ContactType.Default, contactOf("555-0101").getContactType());
        assertEquals(ContactType.Default, contactOf("555-0111").getContactType());
    }

    /** A contact renamed in the address book shows under the new name when the list is shown. */
    @Test
    public void renamedContactShowsUnderTheNewName() throws Exception {
        FakeContacts book = FakeContacts.install();
        SelectedContact ann = new SelectedContact();
        ann.id = book.addContact("Ann", "555-0101");
        ann.lookupKey = "key" + ann.id;
        ann.displayName = "Ann";
        start();
        Uri video = Uri.parse(path(addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4")));
        dao().createAddressbookContacts(RuntimeEnvironment.getApplication(), Collections.singletonList(ann), video, false);
        book.rename(ann.id, "Ann Lee");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> find(list, "Ann Lee") != null);
        assertEquals("Ann Lee", dao().queryForEq("contactType", ContactType.Addressbook).get(0).getTitle());
    }

    // ---- helpers shared by these tests ----

    /** A device with storage, whose user finished the permission wizard; the database is this test's own. */
    static void start() {
        TestApp.completeSetup();
    }

    /** A tiny video or photo in the media store, as a gallery app offers it; the host's decoder gives a video frame. */
    static Uri addMedia(Uri collection, String name) throws Exception {
        if (RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY) == null) {
            Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(media(name));
        }
        ShadowMediaMetadataRetriever.addFrame(path(uri), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return uri;
    }

    /** A PNG for ".png", else the start of an MP4 file. */
    static byte[] media(String name) {
        if (!name.endsWith(".png")) return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static String path(Uri media) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(media, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static DBOpenHelper helper() {
        DatabaseHelperHolder holder = new DatabaseHelperHolder(RuntimeEnvironment.getApplication());
        holder.onCreate();
        return holder.getHelper();
    }

    static VContactDao dao() throws SQLException {
        return helper().getDao(VContact.class);
    }

    /** The row the call watcher's cache gives for a caller's number. */
    static VContact contactOf(String number) {
        try {
            return ContactCache.getContact(helper(), number).first;
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the contact or group choice that the caller started: ticks the rows with these titles, then Done. */
    static void choose(Activity caller, Class<? extends BaseSelectActivity> type, String... titles) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        BaseSelectActivity select = Robolectric.buildActivity(type, request.intent).setup().get();
        ListView rows = select.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        for (String title : titles) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (find(rows.getChildAt(i), title) != null) clickRow(rows, i);
            }
        }
        shadowOf(select).clickMenuItem(R.id.action_done);
        shadowOf(caller).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Clicks an entry of the menu dialog that is showing. */
    static void chooseInDialog(int position) {
        ShadowLooper.idleMainLooper();
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), position);
        ShadowLooper.idleMainLooper();
    }
}
