/*
 * Checks the aggregator build's home tab against rows put straight into the server's store: which
 * schools and courses appear as featured, and where tapping through "View all" and a school leads.
 * setUp seeds Ada's institution and two schools, one with "featured" set to "true" and one with
 * "false", and each test then signs Ada in through PaymentTest.signIn. tearDown stops the server,
 * so every test starts from freshly seeded rows. The featured flag is the only difference between
 * the two schools, so each check that Quiet Academy is absent tests that filter.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Groups.SchoolIntroActivity;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolSteps;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The aggregator's home tab (run under -Paggregator): featured lists, all featured schools, a school's intro page. */
@RunWith(RobolectricTestRunner.class)
public class HomeAggregatorTest {
    StandInServer server;
    JSONObject ada;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Ada's user row gets the institution id "u1", which matches the youcampusschools row
        // inserted next, so her account resolves to Unilag.
        ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("institution", "u1").put("institution_name", "Unilag");
        server.store.insert("youcampusschools", row("id", "u1", "name", "Unilag"));
        server.store.insert("schools", row("id", "9", "name", "Kings College", "address", "Lagos", "motto", "Learn and serve", "featured", "true"));
        server.store.insert("schools", row("id", "10", "name", "Quiet Academy", "address", "Ibadan", "motto", "Hush", "featured", "false"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeTabShowsTheFeaturedCoursesAndSchools() throws Exception {
        server.store.insert("groups", row("id", "501", "name", "Organic Chemistry", "featured", "true"));
        HomeActivity home = PaymentTest.signIn(ada);
        RecyclerView schools = home.findViewById(R.id.recycler3);
        // Waits until the schools list has an adapter holding exactly one item: two schools are
        // stored, but only Kings College is featured.
        assertTrue(Screens.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getItemCount() == 1));
        // laid out as a phone screen would: the lists get their height
        View screen = home.getWindow().getDecorView();
        // The measure pass uses EXACTLY specs of 1080 by 1920 pixels, and layout places the decor
        // view at those bounds, which gives the schools list a height the next assertion can
        // check.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(schools.getHeight() > 0);
        String shown = Screens.text(home);
        assertTrue(shown.contains("Past Questions\nFeatured Courses\n"));
        // The newlines fix the on-screen order: the course name, its list's "View all", then the
        // schools heading, the school's name and motto, and the second "View all".
        assertTrue(shown.contains("Organic Chemistry\nView all\nFeatured Schools\nKings College\nLearn and serve\nView all"));
        assertFalse(shown.contains("Quiet Academy"));
    }

    @Test
    public void aFeaturedSchoolFromViewAllOpensItsIntroPageWithItsChannels() throws Exception {
        // Algebra belongs to school 9 and Elsewhere to school 10, so the intro page of Kings
        // College must list the first and not the second.
        server.store.insert("groups", row("id", "501", "name", "Algebra", "school_id", "9"));
        server.store.insert("groups", row("id", "502", "name", "Elsewhere", "school_id", "10"));
        HomeActivity home = PaymentTest.signIn(ada);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(home).contains("View all")));
        // The view findViewById returns for viewAll must be the featured schools' link, because
        // the next screen is expected to be FeaturedSchoolsActivity.
        home.findViewById(R.id.viewAll).performClick();
        Activity schools = SchoolSteps.next(home);
        assertTrue(schools instanceof FeaturedSchoolsActivity);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(schools).contains("Kings College")));
        assertFalse(SchoolSteps.text(schools).contains("Quiet Academy"));
        SchoolSteps.row(schools, R.id.recycler3, "Kings College").performClick();
        Activity intro = SchoolSteps.next(schools);
        assertTrue(intro instanceof SchoolIntroActivity);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(intro).contains("Algebra")));
        assertTrue(SchoolSteps.text(intro).contains("Channels\nView all\nAlgebra"));
        assertFalse(SchoolSteps.text(intro).contains("Elsewhere"));
    }
}
