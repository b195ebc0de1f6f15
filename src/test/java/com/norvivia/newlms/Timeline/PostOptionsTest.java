/*
 * Checks the options menu of a news card, reached either from the search results or from the
 * timeline. The server holds two published posts that both match "motion": one by another user and
 * one both sent and owned by the signed-in user. search signs in, runs the query and waits until
 * both cards have their options buttons laid out. find then locates a card's button by its title.
 * The tests walk the option sheets through PaymentTest's pick, press and waitForDialog, and then
 * check the reports, the posts and the section rows on the server.
 */
package com.norvivia.newlms.Timeline;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.answer;
import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.press;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.texts;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** C7: a news card's options, from the posts found by a search: report another's post, delete my own. */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {
    StandInServer server;
    PostFinderActivity finder;
    /**
     * Which options a card offers depends on these rows: others is the other user's post, and mine
     * is sent and owned by the signed-in account.
     */
    JSONObject me, others, mine;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        me = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        JSONObject bola = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        others = server.store.insert("posts", row("senderid", bola.getString("id"), "title", MyBase64.encode("Motion"),
                "post", MyBase64.encode("Speed is distance over time."), "type", "Note", "draft", "false"));
        mine = server.store.insert("posts", row("senderid", me.getString("id"), "ownerid", me.getString("id"),
                "title", MyBase64.encode("Forces in motion"), "post", MyBase64.encode("A push or a pull."), "type", "Note", "draft", "false"));
    }

    /** The posts that match "motion", found from the home screen's search. */
    void search() {
        // Signs in only when a test calls search, so a test can change the account or the posts
        // first.
        HomeActivity home = signIn(me);
        home.showSearchView("POST", "Find lessons");
        answer("motion");
        finder = (PostFinderActivity) Screens.follow(home);
        assertTrue(Screens.waitFor(() -> finder.blogFragment != null && finder.blogFragment.postArrayList.size() == 2));
        // Both cards must be laid out with their buttons before any test clicks one, not just be
        // present in the list.
        assertTrue(Screens.waitFor(() -> options("Motion") != null && options("Forces in motion") != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The options button of the result card showing the title, or null. */
    View options(String title) {
        // Searches the whole window, so the button is found wherever the results fragment puts it.
        return find(finder.getWindow().getDecorView(), title);
    }

    /**
     * Searches depth first; at each view whose id is more, it climbs to the item directly inside
     * the nearest RecyclerView or AbsListView (or the root if there is none) and returns the
     * button if one line of that item's text equals the title exactly.
     */
    static View find(View view, String title) {
        if (view.getId() == R.id.more) {
            // the card is the item of the list the button sits in
            View card = view;
            while (card.getParent() instanceof View && !(card.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                    && !(card.getParent() instanceof android.widget.AbsListView)) card = (View) card.getParent();
            // Lines are compared whole, so "Motion" does not match the card titled "Forces in
            // motion".
            if (Arrays.asList(texts(card).split("\n")).contains(title)) return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }

    static List<String> titles(PostFinderActivity finder) {
        List<String> titles = new ArrayList<>();
        for (Timeline row : finder.blogFragment.postArrayList) titles.add(((News) row.getDataArray().get(0)).getTitle());
        return titles;
    }

    @Test
    public void aReportedPostIsKeptForReviewAndLeavesTheList() throws Exception {
        search();
        options("Motion").performClick();
        pick("Report Post");
        assertTrue(waitForDialog("This post has been reported"));
        press(AlertDialog.BUTTON_POSITIVE);

        // Takes any row in reports; only one report is ever made in this test.
        JSONObject report = server.store.find("reports", r -> true);
        assertNotNull(report);
        assertEquals(others.getString("id"), report.getString("postid"));
        // The reported post leaves the results, leaving only the user's own post.
        assertTrue(Screens.waitFor(() -> titles(finder).equals(Arrays.asList("Forces in motion"))));
    }

    @Test
    public void aPostReportedFromItsTimelineCardIsKeptForReview() throws Exception {
        // Saves the login with a photo on the device; the server's user row is the same one the
        // setUp created.
        TimelineScreens.signIn(me.put("photo", "me.jpg"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Speed is distance over time."));
        ListView cards = home.findViewById(R.id.recycler);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (texts(cards.getChildAt(i)).contains("Speed is distance")) cards.getChildAt(i).findViewById(R.id.imageView2).performClick();
        TimelineScreens.pick("Show Post Options");
        TimelineScreens.pick("Report Post");
        // The reason for the report is typed into the input dialog, which is then confirmed with
        // OK.
        TimelineScreens.answer("It is copied from my notes");

        assertTrue(waitForDialog("This post has been reported"));
        assertEquals(others.getString("id"), server.store.find("reports", r -> true).getString("postid"));
    }

    @Test
    public void theAuthorDeletesTheirPostFromMoreOptions() throws Exception {
        search();
        options("Forces in motion").performClick();
        pick("See More...");
        Screens.settle();
        pick("Delete Post");
        assertTrue(waitForDialog("This action cannot be undone"));
        // In this dialog the negative button is the one that confirms the deletion, as the checks
        // below show.
        press(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(Screens.waitFor(() -> server.store.byId("posts", mine.optString("id")) == null));
        // Only the user's own post is removed; the other post is still there.
        assertNotNull(server.store.byId("posts", others.getString("id")));
        assertTrue(Screens.waitFor(() -> titles(finder).equals(Arrays.asList("Motion"))));
    }

    @Test
    public void theSchoolOwnerMovesALessonToAnotherSection() throws Exception {
        // Set before search signs in, so the saved login carries the school_owner flag.
        me.put("school_owner", "true");
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Physics").put("userid", me.getString("id"))
                .put("admins", new org.json.JSONArray()).put("tabs", new org.json.JSONArray()
                        .put(row("id", "7001", "tab_name", "Week 1", "level", "1")).put(row("id", "7002", "tab_name", "Week 2", "level", "2"))));
        // The other user's post starts in the 7001 section of this channel; this is set before the
        // search so the card loads with it.
        others.put("groupid", group.getString("id")).put("tab_id", "7001");
        search();
        options("Motion").performClick();
        pick("See More...");
        Screens.settle();
        pick("Update Section");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView4) != null));
        android.widget.ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.listView4);
        for (int i = 0; i < sections.getAdapter().getCount(); i++)
            if (texts(sections.getAdapter().getView(i, null, sections)).contains("Week 2")) sections.performItemClick(null, i, i);

        assertTrue(Screens.waitFor(() -> "7002".equals(others.optString("tab_id"))));
        assertTrue(Screens.waitFor(() -> "Section updated. Refresh to see changes".equals(ShadowToast.getTextOfLatestToast())));
    }
}
