package com.norvivia.newlms.School;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G11 a school's channels. */
@RunWith(RobolectricTestRunner.class)
public class SchoolChannelsTest {
    StandInServer server;
    /**
     * The student added in setUp; her JSON is saved as the "login" record, so HomeActivity starts
     * signed in as her.
     */
    JSONObject student;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        student = Screens.addUser(server, "Ngozi", "Eze", "08030000002", "pass2");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", student.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSchoolsChannelsStoredByTheServerShowInTheList() throws Exception {
        // Built directly, with no sign-in screen, since setUp already saved the login record.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.settle();
        // The channels are inserted after this call because their school_id must equal the id the
        // home screen reports.
        String school = home.getCurrentSchoolSingleton().getFixedId(home);
        server.store.insert("groups", new JSONObject().put("name", "Organic Chemistry").put("school_id", school).put("lesson_fee", "0"));
        server.store.insert("groups", new JSONObject().put("name", "Poetry").put("school_id", school).put("lesson_fee", "0"));
        // The school id with "9" appended is a different school (e.g. "12" becomes "129"); this
        // channel must not be listed.
        server.store.insert("groups", new JSONObject().put("name", "Elsewhere").put("school_id", school + "9").put("lesson_fee", "0"));

        // a dashboard tile's "view all" opens the school's channels
        home.getCurrentSchoolSingleton().viewChannels(home);
        Activity channels = com.norvivia.newlms.Groups.ChannelTest.opened(home, NewSchoolGroupsActivityViewer.class);
        ListView list = channels.findViewById(R.id.listView);
        // The list fills after loading, so this polls until the adapter has more than two rows.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        String shown = scrolledThrough(list, channels);
        assertTrue(shown, shown.contains("Organic Chemistry") && shown.contains("Poetry"));
        assertFalse(shown.contains("Elsewhere"));
    }

    /** What the screen shows while the list is scrolled from its first row to its last, as a user reads it. */
    static String scrolledThrough(ListView list, Activity screen) {
        // Screen text is appended once per selected row, so the result repeats text; the test only
        // checks what it contains.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Selecting each row in turn scrolls it into view, so rows that never fit on screen at
            // once still get drawn.
            list.setSelection(i);
            // Running the main looper's pending work lets the list lay out the newly selected row
            // before the screen text is read.
            shadowOf(Looper.getMainLooper()).idle();
            seen.append(Screens.text(screen));
        }
        return seen.toString();
    }
}
