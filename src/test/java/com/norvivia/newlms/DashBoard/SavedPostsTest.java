/*
 * Walks one bookmark through its life. It is saved from the timeline's post menu, listed in
 * SavedPostsActivity opened from the home options menu, and then removed again. The post itself
 * comes from the server, while the saved copy lives in the device's DatabaseHelper. The last
 * assertions read that database directly to check nothing is left.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: a post saved for later is kept on the device and listed under "Saved Posts" in the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostSavedFromTheTimelineIsListedUntilItsBookmarkIsDeleted() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Bring your lab coats on Monday", false);
        // The title is set Base64-encoded through MyBase64 on the returned post row, while the
        // saved list must show it decoded as "Ada's lab day".
        post.put("title", MyBase64.encode("Ada's lab day"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The Saved Posts entry has to exist in the options menu for the later clickMenuItem to
        // open the list.
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.saved_posts));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Bring your lab coats on Monday"));
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.imageView2).performClick();
        // imageView2 on the first timeline row opens the post's menu; Save Post sits one level
        // further down, under Show Post Options.
        TimelineScreens.pick("Show Post Options");
        TimelineScreens.pick("Save Post");
        assertTrue(Screens.waitFor(() -> "Post saved for later".equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(home).clickMenuItem(R.id.saved_posts);
        Activity saved = Screens.follow(home);
        assertTrue(saved instanceof SavedPostsActivity);
        assertTrue(TimelineScreens.shows(saved, "Ada's lab day"));
        ((RecyclerView) saved.findViewById(R.id.listView)).getChildAt(0).performClick();
        // Clicking the first saved row opens its own menu, where Delete Bookmark asks for
        // confirmation before the positive button removes it.
        TimelineScreens.pick("Delete Bookmark");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Screens.waitFor(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Screens.waitFor(() -> !Screens.text(saved).contains("lab day")));
        // Both the note list and the bookmark lookup by the post's id are checked, so neither
        // record may survive the deletion.
        assertTrue(new DatabaseHelper(saved).getAllNotes().isEmpty());
        assertFalse(new DatabaseHelper(saved).bookmarkExists(post.getString("id")));
    }
}
