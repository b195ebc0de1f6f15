/*
 * Exercises the score sheet and report cards against StandInServer. setUp seeds a school with an
 * owner, Tola, and two students in JSS1 arm A. It then looks up the ids of the seeded subjects,
 * class, arm and term by name, so tests can compare stored rows against ids. The sheet tests go
 * through scoreSheet(), which opens Mathematics for JSS1 A in First Term as Tola. The report-card
 * test writes score rows straight into the store with score(), then opens the cards as Ada.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.app.Activity;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.SchoolManager.SchoolSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P6 record class scores and P8 the report cards made from them. */
@RunWith(RobolectricTestRunner.class)
public class GradingTest {
    StandInServer server;
    JSONObject school, ada, ben;
    /**
     * Ids read from the seeded tables in setUp. Saved score rows are expected to hold these ids,
     * not the names.
     */
    String id, maths, english, jss1, armA, first;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        school = SchoolSteps.school(server);
        id = school.getString("id");
        SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6").put("2"), "", "").put("school_owner", "true");
        ada = SchoolSteps.member(server, school, "Ada", "Obi", "08030000002", "3", new JSONArray(), "JSS1", "A");
        ben = SchoolSteps.member(server, school, "Ben", "Eze", "08030000003", "3", new JSONArray(), "JSS1", "A");
        // find is given a table, its name column, the school id and a name, and the result is
        // compared with stored id fields.
        maths = SchoolSteps.find(server, "subjects", "subject", id, "Mathematics");
        english = SchoolSteps.find(server, "subjects", "subject", id, "English");
        jss1 = SchoolSteps.find(server, "classes", "class", id, "JSS1");
        armA = SchoolSteps.find(server, "arms", "subclass", id, "A");
        first = SchoolSteps.find(server, "terms", "term", id, "First Term");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the grading tile as Tola and chooses subject, class, arm and term. It then waits until
     * Ben's row shows, and a failed wait reports the sheet's full text.
     */
    Activity scoreSheet() {
        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Grade Students").performClick();
        Activity sheet = SchoolSteps.next(portal);
        SchoolSteps.choose("Mathematics", "JSS1", "A", "First Term");
        assertTrue(SchoolSteps.text(sheet), Screens.waitFor(() -> SchoolSteps.text(sheet).contains("Ben Eze")));
        return sheet;
    }

    @Test
    public void scoresTypedIntoTheSheetAreSavedForTheSubjectAndTerm() {
        Activity sheet = scoreSheet();
        // The view with id date edits the first score column and date4 the fourth, as the saved
        // score1 and score4 show. 18 + 45 gives the row total of 63.
        SchoolSteps.row(sheet, R.id.listView, "Ada Obi").findViewById(R.id.date).performClick();
        SchoolSteps.type("18");
        SchoolSteps.row(sheet, R.id.listView, "Ada Obi").findViewById(R.id.date4).performClick();
        SchoolSteps.type("45");
        assertEquals("63", ((TextView) SchoolSteps.row(sheet, R.id.listView, "Ada Obi").findViewById(R.id.total)).getText().toString());
        shadowOf(sheet).clickMenuItem(R.id.action_save);

        assertTrue(Screens.waitFor(() -> "Scores saved".equals(Screens.dialogMessage())));
        JSONObject saved = server.store.find("scores", s -> s.optString("student_id").equals(ada.optString("id")));
        assertEquals(maths, saved.optString("subject"));
        assertEquals(first, saved.optString("term"));
        // The values are compared as floats with zero tolerance, so both "18" and "18.0" in the
        // store pass.
        assertEquals(18f, Float.parseFloat(saved.optString("score1")), 0);
        assertEquals(45f, Float.parseFloat(saved.optString("score4")), 0);
    }

    @Test
    public void aScoreAboveTheColumnsHighestIsRefused() {
        Activity sheet = scoreSheet();
        SchoolSteps.row(sheet, R.id.listView, "Ada Obi").findViewById(R.id.date).performClick();
        // 25 exceeds the first column's highest score of 20, so a toast refuses it. The total
        // stays "0", which shows the value was never added.
        SchoolSteps.type("25");
        assertEquals("The score should be between 0 and 20", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) SchoolSteps.row(sheet, R.id.listView, "Ada Obi").findViewById(R.id.total)).getText().toString());
    }

    /**
     * Inserts one score row for First Term, JSS1, arm A, numbering the scores in argument order.
     * For example, 15, 12, 8, 40 becomes score1=15 through score4=40.
     */
    void score(JSONObject student, String subject, int... scores) throws Exception {
        JSONObject row = new JSONObject().put("school_id", id).put("student_id", student.getString("id")).put("subject", subject)
                .put("term", first).put("class", jss1).put("subclass", armA);
        for (int n = 0; n < scores.length; n++) row.put("score" + (n + 1), String.valueOf(scores[n]));
        server.store.insert("scores", row);
    }

    @Test
    public void aStudentsReportCardRanksTheAverageOfTheirSubjects() throws Exception {
        // Ada scores 75 in Mathematics (15+12+8+40) and 55 in English, an average of 65.0. Ben
        // scores 60 in both, an average of 60. So Ada ranks 1st out of 2, and 75 is her
        // Mathematics total.
        score(ada, maths, 15, 12, 8, 40);
        score(ada, english, 10, 10, 5, 30);
        score(ben, maths, 10, 10, 5, 35);
        score(ben, english, 12, 12, 6, 30);
        // Signs in with Ada's phone, so the report cards are opened by the student herself.
        Activity portal = SchoolSteps.portal("08030000002");
        SchoolSteps.row(portal, R.id.recycler, "Report Cards").performClick();
        Activity cards = SchoolSteps.next(portal);

        assertTrue(Screens.waitFor(() -> Screens.text(cards).contains("ADA OBI")));
        String text = SchoolSteps.text(cards);
        assertTrue(text, text.contains("1st out of 2"));
        assertTrue(text, text.contains("65.0"));
        assertTrue(text, text.contains("Mathematics"));
        assertTrue(text, text.contains("75"));
    }
}
