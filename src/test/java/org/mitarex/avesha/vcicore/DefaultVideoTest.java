package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.VideoContactAdapter;
import unnamed.VideoThumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mitarex.avesha.vcicore.ContactsTest.addMedia;
import static org.mitarex.avesha.vcicore.ContactsTest.chooseInDialog;
import static org.mitarex.avesha.vcicore.ContactsTest.clickRow;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.ContactsTest.helper;
import static org.mitarex.avesha.vcicore.ContactsTest.media;
import static org.mitarex.avesha.vcicore.ContactsTest.path;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The video for unknown callers, hidden numbers and everyone else without one. */
@RunWith(VciTestRunner.class)
public class DefaultVideoTest {

    @Test
    public void unknownCallersGetTheVideoPickedForThem() throws Exception {
        FakeContacts.install();
        ContactsTest.start();
        Uri video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        MainActivity main = openDefault();
        ListView list = main.getCurrentFragment().getView().findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 3);
        VideoContactAdapter rows = (VideoContactAdapter) list.getAdapter();
        int unknown = 0;
        while (rows.getContact(unknown).getContactType() != ContactType.Unknown) unknown++;

        clickRow(list, unknown);
        chooseInDialog(0); // pick a video
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));

        assertEquals(path(video), ContactsTest.dao().getUnknownContact().getLocalUrl());
        assertEquals(Collections.singletonList(ContactsTest.dao().getUnknownContact()), ContactsTest.dao().queryForEq("modified", true)); // for the next backup
        assertEquals(Uri.parse(path(video)), CallerInfo.createOnIncomingCall(helper(), "555-7777").getVideoUri());
        assertNull(CallerInfo.createOnIncomingCall(helper(), "").getVideoUri()); // a hidden number has none yet
    }

    @Test
    public void randomVideoComesFromTheChosenFolder() throws Exception {
        FakeContacts.install();
        ContactsTest.start();
        File folder = new File(VideoThumbnails.getVideoDir().getParentFile(), "ringers");
        assertTrue(folder.mkdirs());
        File clip = new File(folder, "clip.mp4");
        Files.write(clip.toPath(), media("clip.mp4"));
        MainActivity main = openDefault();
        View page = main.getCurrentFragment().getView();

        page.findViewById(android.R.id.toggle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_random_video).getVisibility());
        page.findViewById(android.R.id.text1).performClick();
        ShadowLooper.idleMainLooper();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(android.R.id.icon).performClick(); // up, to the app's folder
        ListView folders = chooser.findViewById(android.R.id.list);
        ShadowLooper.idleMainLooper();
        View ringers = find(folders, "ringers");
        clickRow(folders, folders.getPositionForView(ringers));
        chooser.findViewById(android.R.id.button2).performClick(); // OK
        ShadowLooper.idleMainLooper();

        assertEquals(folder.getAbsolutePath(), ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(Uri.parse(clip.getAbsolutePath()), CallerInfo.createOnIncomingCall(helper(), "555-7777").getVideoUri());
    }

    private static MainActivity openDefault() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View item = find(main.getWindow().getDecorView(), main.getString(R.string.nav_default));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        waitFor(() -> main.getCurrentFragment() instanceof DefaultVideoFragment);
        return main;
    }
}
