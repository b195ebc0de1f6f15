package com.norvivia.newlms.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L20: a post's attachment is downloaded from the server and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    /**
     * Started anew in setUp and stopped in tearDown.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Both storage permissions are granted up front so the download is not held back by a
        // permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone has room for downloads (the app wants 100 MB free)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after the server stops so neither download-manager object outlives this test.
        forgetDownloads();
    }

    /** The download list is the app's one for the process: the next test's device starts without this test's files. */
    static void forgetDownloads() throws Exception {
        // Both fields are set through a null target, which works only on static fields; if either
        // name no longer exists getDeclaredField throws and tearDown fails.
        for (String name : new String[]{"instance", "fetch"}) {
            java.lang.reflect.Field field = com.norvivia.newlms.Objects.FetchDownloadManager.class.getDeclaredField(name);
            // Lets reflection write the field whatever its access modifier.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void aPostsDocumentIsDownloadedAndOpenedInAViewer() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "This term's timetable", false);
        // 26 ASCII bytes, so file_size below is sent as the text "26".
        byte[] document = "timetable: maths on monday".getBytes();
        // Stored under the same path prefix the download tests use for files the app fetches.
        server.uploads.put("uploads/images/original/timetable.docx", document);
        // The album entry gets a fresh store id and names the file in both image and file_name.
        post.getJSONArray("album").put(new JSONObject().put("id", server.store.nextId()).put("image", "timetable.docx")
                .put("file_name", "timetable.docx").put("file_size", String.valueOf(document.length)));

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        // Waits until the post's text is on screen before its row is read.
        assertTrue(TimelineScreens.shows(home, "This term's timetable"));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The first timeline row holds its own RecyclerView of attachments, reusing the id
        // recycler.
        View row = ((ListView) home.findViewById(R.id.recycler)).getChildAt(0);
        RecyclerView attachments = row.findViewById(R.id.recycler);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two steps getChildAt(0) would be null.
        attachments.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        attachments.layout(0, 0, 1000, 1000);
        attachments.getChildAt(0).findViewById(R.id.play_download).performClick();

        // A one-element array, because the lambda below can only write through a variable that
        // stays effectively final.
        Intent[] viewer = new Intent[1];
        assertTrue(Screens.waitFor(() -> {
            // Each poll takes the next started activity; anything that is not ACTION_VIEW is
            // skipped, and the first view intent is kept.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            return viewer[0] != null;
        }));
        // The .docx MIME type, which the viewer intent is expected to carry.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", viewer[0].getType());
        // handed over as a content URI the viewer is allowed to read, not as a raw file path
        assertEquals("content", viewer[0].getData().getScheme());
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // what the viewer is handed is the server's file (kept encrypted offline, opened decrypted)
        assertArrayEquals(document, home.getContentResolver().openInputStream(viewer[0].getData()).readAllBytes());
    }
}
