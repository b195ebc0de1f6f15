/*
 * Drives the portal's set-up wizard end to end against the server. A signed-in user goes from the
 * home menu's portal intro to the wizard and fills the first step's school form, including a logo
 * returned through an activity result. After the save, the test checks the stored school row, its
 * uploaded logo and the app's current school. The wizard's ActivityController is kept in a field
 * so that the test can pause and resume the wizard, making it reflect each step saved on another
 * screen. setUp seeds the server's subject and class lists that later steps offer, and tearDown
 * stops the server.
 */
package com.norvivia.newlms.SchoolManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.ManagedActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P2: a user sets up a new school through the portal's set-up wizard. */
@RunWith(RobolectricTestRunner.class)
public class SetUpWizardTest {
    StandInServer server;
    JSONObject tola;
    /**
     * Set by schoolForm and used afterwards by the test to pause and resume the wizard.
     */
    ActivityController<SchoolSetUpWizardActivity> wizard;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        tola = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass123");
        // The server-wide lists that the subject step (Mathematics) and the class step (JSS1) tick
        // from.
        for (String subject : new String[]{"Mathematics", "Biology"}) server.store.insert("subjectlist", new JSONObject().put("subject", subject));
        server.store.insert("classlist", new JSONObject().put("class", "JSS1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the home screen's portal to the wizard ("join" on the portal's intro), and its first step's form. */
    Activity schoolForm() {
        // Signs in with the phone of the user added in setUp.
        Activity home = SchoolSteps.home("08030000001");
        shadowOf(home).clickMenuItem(R.id.school_portal);
        Activity intro = Screens.follow(home);
        intro.findViewById(R.id.joinamen).performClick();
        // The wizard is built from the intent the intro asked for, rather than through
        // Screens.follow, so that its controller is kept.
        wizard = Robolectric.buildActivity(SchoolSetUpWizardActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        Screens.settle();
        wizard.get().findViewById(R.id.step1).performClick();
        return Screens.follow(wizard.get());
    }

    /** Fills the new school's form as a user would, logo included, with the e-mail given. */
    void fill(Activity form, String email) throws Exception {
        type(form, R.id.name, "Green Field Academy");
        type(form, R.id.address, "9 Field Road");
        type(form, R.id.theme, "#336699");
        // select fails the test unless the exact name is among the spinner's items when it runs,
        // and it settles after each choice.
        SchoolSteps.select(form.findViewById(R.id.state), "Abia");
        SchoolSteps.select(form.findViewById(R.id.lga), "Umuahia North");
        type(form, R.id.motto, "Learn and grow");
        type(form, R.id.description, "A day school");
        type(form, R.id.phone, "08050000000");
        type(form, R.id.email, email);
        // Tapping the image asks for an activity for a result; the lines below write a real 40 by
        // 40 PNG into the cache and answer that request with RESULT_OK and the file's URI.
        form.findViewById(R.id.image).performClick();
        File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        Screens.settle();
    }

    static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Waits for the newest dialog to show exactly this message, then presses the positive button
     * of the newest showing AlertDialog. Any dialog passes that test, so it must be the same one.
     */
    static void ok(String message) {
        assertTrue(message, Screens.waitFor(() -> message.equals(Screens.dialogMessage())));
        SchoolSteps.dialog(d -> true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void theNewSchoolIsStoredAndBecomesTheUsersSchool() throws Exception {
        // a school Tola joined before: the new one, not this, becomes the current school
        server.store.insert("school_members", new JSONObject().put("school_id", SchoolSteps.school(server).getString("id"))
                .put("user_id", tola.getString("id")).put("role", "3"));
        // The membership row has no roles, so the admin check below can only pass for the new
        // school.
        Activity form = schoolForm();
        fill(form, "office@greenfield.example");
        shadowOf(form).clickMenuItem(R.id.save);
        // The two confirmations come one after the other, and each must be dismissed before the
        // next can be waited for.
        ok("School created successfully");
        ok("Your newly created school has been loaded. Please set up the classes and arms");
        assertTrue(form.isFinishing());

        JSONObject school = server.store.find("schools", s -> "Green Field Academy".equals(s.optString("name")));
        assertNotNull(school);
        assertEquals("office@greenfield.example", school.getString("email"));
        // The logo's bytes are kept under uploads/images/original/ plus the file name that the
        // school row holds.
        assertNotNull(server.uploads.get("uploads/images/original/" + school.getString("logo")));
        assertEquals(school.getString("id"), ManagedActivity.myCurrentSchool.getId());

        // back on the wizard: the first step is done and the next one open, for the admin of the new school
        wizard.pause().resume();
        // Resuming makes the wizard show the new school's name as its title.
        assertTrue(Screens.waitFor(() -> "Green Field Academy".equals(String.valueOf(wizard.get().getTitle()))));
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.done1).getVisibility());
        assertTrue(ManagedActivity.myCurrentSchool.isAdmin());

        // the next step: the subjects the school offers, ticked from the server's list
        wizard.get().findViewById(R.id.step2).performClick();
        Activity subjects = Screens.follow(wizard.get());
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(subjects).contains("Mathematics")));
        // Tapping the row ticks the subject; the save then writes one subjects row for this
        // school.
        SchoolSteps.row(subjects, R.id.listView, "Mathematics").performClick();
        shadowOf(subjects).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "School subjects updated successfully".equals(Screens.dialogMessage())));
        assertNotNull(server.store.find("subjects", s -> s.optString("school_id").equals(school.optString("id")) && "Mathematics".equals(s.optString("subject"))));
        wizard.pause().resume();
        assertTrue(Screens.waitFor(() -> wizard.get().findViewById(R.id.done2).getVisibility() == View.VISIBLE));

        // step 3: the school's classes, ticked from the server's list on the control panel's class page
        wizard.get().findViewById(R.id.step3).performClick();
        // The class page's add button opens a check list dialog. Ticking its box stores the class
        // right away, which the wait below checks without any save.
        Screens.follow(wizard.get()).findViewById(R.id.add).performClick();
        SchoolSteps.box("JSS1").performClick();
        assertTrue(Screens.waitFor(() -> server.store.find("classes", c -> c.optString("school_id").equals(school.optString("id"))
                && "JSS1".equals(c.optString("class"))) != null));
    }

    @Test
    public void aSchoolWithoutAnEmailIsNotSent() throws Exception {
        Activity form = schoolForm();
        // An empty e-mail; every other field and the logo are filled.
        fill(form, "");
        shadowOf(form).clickMenuItem(R.id.save);
        Screens.settle();
        // The form refuses the save with a toast, and the assertion below shows that nothing
        // reached the server.
        assertEquals("Enter the school email address", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("schools", s -> "Green Field Academy".equals(s.optString("name"))));
    }
}
