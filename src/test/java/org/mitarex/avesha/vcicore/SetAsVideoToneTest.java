package org.mitarex.avesha.vcicore;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.NotificationIds;
import unnamed.VideoThumbnails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mitarex.avesha.vcicore.ContactsTest.addMedia;
import static org.mitarex.avesha.vcicore.ContactsTest.choose;
import static org.mitarex.avesha.vcicore.ContactsTest.dao;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.ContactsTest.media;
import static org.mitarex.avesha.vcicore.ContactsTest.path;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A video another app shares ("Send to" this app) given to contacts, downloaded first when it has no file. */
@RunWith(VciTestRunner.class)
public class SetAsVideoToneTest {

    @Test
    public void sharedVideoGoesToTheChosenContacts() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        ContactsTest.start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        SetAsVideoToneActivity setAs = share(video);
        choose(setAs, SelectContactActivity.class, "Ann");

        assertTrue(setAs.isFinishing());
        List<VContact> rows = dao().queryForEq("contactType", ContactType.Addressbook);
        assertEquals(1, rows.size());
        assertEquals(path(video), rows.get(0).getLocalUrl());
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1); // the open contact list took the new row
        assertNotNull(find(list, "Ann"));
    }

    @Test
    public void sharedContentWithoutFileIsDownloadedFirst() throws Exception {
        FakeContacts.install().addContact("Ann", "555-0101");
        ContactsTest.start();
        Uri shared = Uri.parse("content://" + CloudClips.AUTHORITY + "/clip/1");
        Robolectric.setupContentProvider(CloudClips.class, CloudClips.AUTHORITY);

        SetAsVideoToneActivity setAs = share(shared);
        assertTrue(setAs.isFinishing());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().filter(started ->
                started.getComponent().getClassName().equals(GooglePlusDownloadVideoService.class.getName())).findFirst().get();
        Robolectric.buildService(GooglePlusDownloadVideoService.class, download).create().get().onHandleIntent(download);

        File[] copies = VideoThumbnails.getVideoDir().listFiles((dir, name) -> name.endsWith("-clip.mp4"));
        assertEquals(1, copies.length);
        assertArrayEquals(media("clip.mp4"), Files.readAllBytes(copies[0].toPath()));
        ShadowNotificationManager notes = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notes.getNotification(NotificationIds.GOOGLE_PLUS_DOWNLOAD)); // the progress is gone
        Intent open = shadowOf(notes.getNotification(3255).contentIntent).getSavedIntent();
        setAs = Robolectric.buildActivity(SetAsVideoToneActivity.class, open).setup().get();
        choose(setAs, SelectContactActivity.class, "Ann");
        assertEquals(copies[0].getAbsolutePath(), dao().queryForEq("contactType", ContactType.Addressbook).get(0).getLocalUrl());
    }

    /** The system hands the share to the activity whose filter takes it. */
    private static SetAsVideoToneActivity share(Uri stream) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, stream);
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name;
        assertEquals(SetAsVideoToneActivity.class.getName(), target);
        return Robolectric.buildActivity(SetAsVideoToneActivity.class, send).setup().get();
    }

    /** Another app's content with no file behind it, as an online photo app shares. */
    public static class CloudClips extends ContentProvider {
        static final String AUTHORITY = "com.example.cloud.clips";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> columns = Arrays.asList(projection);
            Object[] row = new Object[projection.length];
            if (columns.contains(OpenableColumns.DISPLAY_NAME)) row[columns.indexOf(OpenableColumns.DISPLAY_NAME)] = "clip.mp4";
            if (columns.contains(OpenableColumns.SIZE)) row[columns.indexOf(OpenableColumns.SIZE)] = media("clip.mp4").length;
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                File file = File.createTempFile("cloud", ".mp4");
                Files.write(file.toPath(), media("clip.mp4"));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
