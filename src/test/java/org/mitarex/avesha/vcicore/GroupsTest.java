package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mitarex.avesha.vcicore.ContactsTest.choose;
import static org.mitarex.avesha.vcicore.ContactsTest.chooseInDialog;
import static org.mitarex.avesha.vcicore.ContactsTest.clickRow;
import static org.mitarex.avesha.vcicore.ContactsTest.dao;
import static org.mitarex.avesha.vcicore.TestApp.find;
import static org.mitarex.avesha.vcicore.ContactsTest.media;
import static org.mitarex.avesha.vcicore.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A video recorded with the camera app given to a group, and the group's members shown. */
@RunWith(VciTestRunner.class)
public class GroupsTest {

    /** The phone's own groups have no account: they list without a crash, under one header. */
    @Test
    public void groupsWithoutAnAccountAreListed() throws Exception {
        FakeContacts book = FakeContacts.install();
        long ann = book.addContact("Ann", "555-0101");
        book.addGroup("Club", null, ann);
        book.addGroup("Home", null, ann);
        ContactsTest.start();

        SelectGroupActivity select = Robolectric.buildActivity(SelectGroupActivity.class).setup().get();
        ListView rows = select.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() == 2);
        assertNotNull(find(rows, "Home"));
    }

    @Test
    public void recordedVideoGoesToTheChosenGroup() throws Exception {
        FakeContacts book = FakeContacts.install();
        long ann = book.addContact("Ann", "555-0101");
        long bob = book.addContact("Bob", "555-0102");
        long carl = book.addContact("Carl");
        long family = book.addGroup("Family", "me@example.com", ann, bob, carl);
        book.addGroup("Work", "me@example.com", bob);
        ContactsTest.start();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View groups = find(main.getWindow().getDecorView(), main.getString(R.string.nav_groups));
        while (!groups.hasOnClickListeners()) groups = (View) groups.getParent();
        groups.performClick();
        waitFor(() -> main.getCurrentFragment() instanceof GroupsFragment);
        main.findViewById(R.id.fab_add).performClick();
        chooseInDialog(1); // record a video
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(main.getPackageName() + ".provider", output.getAuthority());
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(media("clip.mp4"));
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        choose(main, SelectGroupActivity.class, "Family");

        List<VContact> rows = dao().queryForEq("contactType", ContactType.Group);
        assertEquals(1, rows.size());
        assertEquals("Family", rows.get(0).getTitle());
        assertEquals(family, rows.get(0).getGroupId());
        assertEquals(media("clip.mp4").length, new File(rows.get(0).getLocalUrl()).length());
        assertEquals(rows, dao().queryForEq("modified", true)); // flagged for the next backup
        ListView list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertNotNull(find(list, "Family"));

        clickRow(list, 0);
        chooseInDialog(5); // show members
        Intent members = shadowOf(main).getNextStartedActivity();
        GroupMembersActivity grid = Robolectric.buildActivity(GroupMembersActivity.class, members).setup().get();
        assertEquals("Family", grid.getTitle().toString());
        GridView cells = grid.findViewById(R.id.content);
        waitFor(() -> cells.getChildCount() == 2);
        assertNotNull(find(cells, "Ann"));
        assertNotNull(find(cells, "Bob"));
        assertNull(find(cells, "Carl")); // no phone number, so no calls to show a video for
        // Three columns share the width with two gaps between them.
        int gap = grid.getResources().getDimensionPixelSize(R.dimen.contact_large_grid_hspacing);
        int width = grid.getResources().getDisplayMetrics().widthPixels;
        assertEquals((width - 2 * gap) / 3, cells.getChildAt(0).findViewById(R.id.contact_badge).getLayoutParams().width);
    }
}
