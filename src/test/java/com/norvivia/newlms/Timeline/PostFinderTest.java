/*
 * Checks the home feed's post search against a server seeded with four posts by one writer and one
 * revision question. The search is typed into the dialog that showSearchView opens, which starts
 * PostFinderActivity. The test then waits for the results to load in its blogFragment and reads
 * the revision-question box. The answer, row and signIn helpers are shared from PaymentTest.
 */
package com.norvivia.newlms.Timeline;

import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.answer;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C12: finding lessons from the home feed's search; the revision questions found stay behind the premium plan. */
@RunWith(RobolectricTestRunner.class)
public class PostFinderTest {
    StandInServer server;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        JSONObject writer = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        // Three of these posts mention "motion" in the title or the body, but "Motion notes" is a
        // draft, so only two published posts should match; "Cells" matches nothing.
        for (String[] post : new String[][]{{"Motion", "Speed is distance over time.", "false"},
                {"Waves", "Light travels in motion as a wave.", "false"}, {"Motion notes", "Not yet ready.", "true"},
                {"Cells", "The cell is the unit of life.", "false"}})
            server.store.insert("posts", row("senderid", writer.getString("id"), "title", MyBase64.encode(post[0]),
                    "post", MyBase64.encode(post[1]), "type", "Note", "draft", post[2]));
        // A single question that mentions motion, which gives the singular "1 revision question"
        // message.
        server.store.insert("questions", row("question", "A body in uniform motion has...", "optiona", "no force",
                "optionb", "a net force", "answer", "A"));
        // Signing in comes last, so all seeded rows already exist when the home screen loads.
        home = signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void publishedPostsThatMatchAreFoundAndTheQuestionsFoundAskForThePlan() throws Exception {
        home.showSearchView("POST", "Find lessons");
        answer("motion");
        PostFinderActivity finder = (PostFinderActivity) Screens.follow(home);
        assertEquals("Search Results - motion", finder.getTitle().toString());
        // Results arrive asynchronously, so the test waits until the fragment exists and holds
        // exactly two posts.
        assertTrue(Screens.waitFor(() -> finder.blogFragment != null && finder.blogFragment.postArrayList.size() == 2));
        // The later-seeded post, Waves, is expected before Motion.
        assertEquals("[Waves, Motion]", titles(finder.blogFragment.postArrayList).toString());

        View box = finder.findViewById(R.id.pastquestionbox);
        assertTrue(Screens.waitFor(() -> box.getVisibility() == View.VISIBLE));
        assertEquals("1 revision question found for the search term \"motion\"",
                ((TextView) finder.findViewById(R.id.message)).getText().toString());
        box.performClick();
        Screens.settle();
        // No subscription is seeded for this user, so opening the box shows the premium-plan
        // prompt instead of the questions.
        assertTrue(((TextView) finder.findViewById(R.id.pqpayment)).getText().toString().startsWith("Subscribe to the premium plan"));
    }

    /**
     * Each result row's first data item is cast to News; a row that holds anything else throws a
     * ClassCastException.
     */
    static List<String> titles(List<Timeline> rows) {
        List<String> titles = new ArrayList<>();
        for (Timeline row : rows) titles.add(((News) row.getDataArray().get(0)).getTitle());
        return titles;
    }

    @Test
    public void anEmptySearchOpensNothing() {
        home.showSearchView("POST", "Find lessons");
        // A query of only spaces counts as empty, so no activity may start.
        answer("   ");
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
