/*
 * Checks that a student's timetable screen shows one day's classes for the student's class and
 * arm. The setup stores one timetable whose entries carry a day id. monday() signs in, starts the
 * timetable activity as the home screen would, and waits for page 0's fragment to get its list.
 * The test then reads the texts in that list's rows.
 */
package com.norvivia.newlms.TimeTableManager;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The school timetable of a class and arm: a day's classes. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    StandInServer server;
    /**
     * Entries with id "0" are the two that page 0 should list, and Biology (id "1") must stay off
     * it. Times are written without zero padding, for example "9:5".
     */
    static final String WEEK = "[{\"id\":\"0\",\"name\":\"Mathematics\",\"start\":\"8:0\",\"end\":\"9:0\"},"
            + "{\"id\":\"0\",\"name\":\"English\",\"start\":\"9:5\",\"end\":\"10:0\"},"
            + "{\"id\":\"1\",\"name\":\"Biology\",\"start\":\"8:0\",\"end\":\"9:0\"}]";

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Class "1" and subclass "2" match the class and arm given to the student in student().
        server.store.insert("timetables", row("school_id", "", "class", "1", "subclass", "2", "timetable", WEEK));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in and opens the timetable as the portal's Time Table entry does. */
    TimeTableFragment monday(JSONObject me) {
        HomeActivity home = PaymentTest.signIn(me);
        home.startActivity(TimeTableActivity.class);
        TimeTableActivity screen = (TimeTableActivity) Screens.follow(home);
        // Waits until page 0's fragment is attached and its list has rows, since the timetable
        // arrives from the server after the screen opens.
        assertTrue(Screens.waitFor(() -> day(screen, 0) != null && day(screen, 0).lv.getAdapter().getCount() > 0));
        return day(screen, 0);
    }

    /**
     * Looks for the day fragment by its index field; returns null until the pager has created it.
     */
    static TimeTableFragment day(TimeTableActivity screen, int index) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof TimeTableFragment && ((TimeTableFragment) f).index == index) return (TimeTableFragment) f;
        return null;
    }

    static JSONObject student(StandInServer server) throws Exception {
        return Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("class", "1").put("arm", "2");
    }

    @Test
    public void aStudentSeesTheClassesOfEachDayOfTheirClass() throws Exception {
        TimeTableFragment monday = monday(student(server));
        ListView list = monday.lv;
        // Two rows: Mathematics and English. Biology, from the other day, is left out.
        assertEquals(2, list.getAdapter().getCount());
        String first = PaymentTest.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first.contains("Mathematics"));
        // A single zero in the minutes is shown as it is stored, "8:0", unlike the padded start
        // time checked below.
        assertTrue(first.contains("Starts: 8:0"));
        assertTrue(first.contains("Ends: 9:0"));
        // five past nine reads 9:05
        assertTrue(PaymentTest.texts(list.getAdapter().getView(1, null, list)).contains("Starts: 9:05"));
    }
}
