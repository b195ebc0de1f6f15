/*
 * Tests the language-training screens under Robolectric: a topic's lessons, a student's voice
 * recording and its upload, a recording the server refuses, and an owner reviewing submissions,
 * adding tabs and lessons, and replacing a lesson's audio. setUp signs the user in by saving the
 * user under the "login" record. It then seeds one topic with one tab and one lesson, chained by
 * ids: the tab's topicid is the topic, and the lesson's section_id is the tab. openTopic walks
 * from the home screen's language tab to TopicViewerActivity. record drives RecordingService by
 * hand and writes the given bytes where the recording is expected. row lays a list out at a fixed
 * size, so its rows exist as child views.
 */
package com.norvivia.newlms.LanguageTraining;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.VoiceRecorder.RecordingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTrainingTest {
    StandInServer server;
    JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        user = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        JSONObject topic = server.store.insert("languagetopics", new JSONObject().put("title", "Yoruba").put("image", ""));
        JSONObject tab = server.store.insert("languagetabs", new JSONObject().put("topicid", topic.getString("id")).put("name", "Greetings").put("level", "1"));
        server.store.insert("languagelessons", new JSONObject().put("section_id", tab.getString("id")).put("title", "Good morning").put("file", "ekaaro.mp3"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lays the list out and gives its row at the position. */
    static View row(Activity activity, int position) {
        return row(activity.getWindow().getDecorView(), position);
    }

    /**
     * Waits until the adapter holds more than the position, then measures and lays the list out at
     * 1000×2000 so the RecyclerView creates its rows. getChildAt takes a child index, so it
     * matches the adapter position only while the list is unscrolled and the rows fit in 2000
     * pixels.
     */
    static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** From the home screen's language tab to the topic's lessons. */
    TopicViewerActivity openTopic() {
        TopicViewerActivity topic = openTopic(0);
        // The single seeded lesson is row 0, and the tab's name "Greetings" is on screen.
        assertEquals("Good morning", ((android.widget.TextView) row(topic, 0).findViewById(R.id.name)).getText().toString());
        assertTrue(Screens.text(topic).contains("Greetings"));
        return topic;
    }

    /** From the home screen's language tab to the topic at the position. */
    TopicViewerActivity openTopic(int position) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_language);
        // Settling lets the language tab's fragment attach and load before its view is searched.
        Screens.settle();
        while (shadowOf(home).getNextStartedActivity() != null) ; // what home opened on its own (an owner's set-up)
        View languageTab = null;
        // The language tab is found among the fragments by type, and its view is the root for the
        // row lookup.
        for (androidx.fragment.app.Fragment tab : ((HomeActivity) home).getSupportFragmentManager().getFragments())
            if (tab instanceof com.norvivia.newlms.DashBoard.LanguageTrainingFragment) languageTab = tab.getView();
        row(languageTab, position).performClick();
        Activity topic = Screens.follow(home);
        assertTrue(topic instanceof TopicViewerActivity);
        return (TopicViewerActivity) topic;
    }

    /** Records the voice on the first lesson with its Record button, started and stopped; gives the file. */
    static File record(TopicViewerActivity topic, byte[] voice) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the Record tap, so recording starts without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(topic, 0).findViewById(R.id.record_btn).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // the microphone: the recorder runs as a service, and what it hears lands in its file
        ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        File file = new File(Environment.getExternalStorageDirectory(), "SoundRecorder/My Recording_1.mp4");
        // With no real microphone, the test writes the voice bytes itself into the file the
        // recorder uses.
        Files.write(file.toPath(), voice);

        // A second tap on the same button stops the recording, which the next assertion confirms
        // through the stopped service.
        row(topic, 0).findViewById(R.id.record_btn).performClick();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        recorder.destroy();
        return file;
    }

    @Test
    public void myRecordingOfALessonIsUploadedAndComesBackAsMine() throws Exception {
        TopicViewerActivity topic = openTopic();
        // Before any recording, the lesson's play button is gone.
        assertEquals(View.GONE, row(topic, 0).findViewById(R.id.play_btn).getVisibility());
        byte[] voice = "e kaaro, my voice".getBytes();
        record(topic, voice);

        assertTrue(Screens.waitFor(() -> server.store.find("languagerecordings", v -> true) != null));
        JSONObject recording = server.store.find("languagerecordings", v -> true);
        assertEquals(user.getString("id"), recording.getString("myid"));
        // The uploaded bytes, stored under the recording's file name, must match what was written
        // to the recorder's file.
        assertArrayEquals(voice, server.uploads.get("uploads/images/original/" + recording.getString("file")));
        assertTrue(Screens.waitFor(() -> row(topic, 0).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aRecordingTheServerRefusesStaysOnThePhone() throws Exception {
        TopicViewerActivity topic = openTopic();
        // Clearing the lessons after the screen loaded keeps the row on screen, but the server no
        // longer knows the lesson.
        server.store.table("languagelessons").clear();
        File file = record(topic, "e kaaro, my voice".getBytes());

        assertTrue(Screens.waitFor(() -> "Lesson not found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // After the "Lesson not found" refusal, the local recording file is kept.
        assertTrue(file.exists());
    }

    @Test
    public void theOwnerReviewsAStudentsRecordingsFromTheTabsSubmissions() throws Exception {
        user.put("school_owner", "true");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        JSONObject student = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        JSONObject lesson = server.store.find("languagelessons", l -> true);
        // The seeded recording belongs to the other student, so the owner's own play button stays
        // gone while the submissions list has one entry.
        server.store.insert("languagerecordings", new JSONObject().put("sid", lesson.getString("id")).put("sectionid", lesson.getString("section_id"))
                .put("myid", student.getString("id")).put("file", "bola.mp4").put("date", "2026-12-01 10:00:00"));
        TopicViewerActivity topic = openTopic();
        assertEquals(View.GONE, row(topic, 0).findViewById(R.id.play_btn).getVisibility()); // the owner recorded nothing

        topic.findViewById(R.id.submitv).performClick();
        Activity submissions = Screens.follow(topic);
        android.widget.ListView list = submissions.findViewById(R.id.ListView10);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The row is built straight from the adapter rather than from a laid-out list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bola Ade", ((android.widget.TextView) first.findViewById(R.id.name)).getText().toString());
        first.performClick();
        Screens.settle();
        // Tapping the student's row opens a choice dialog, and this entry opens the student's
        // recordings.
        com.norvivia.newlms.AssignmentManager.Classroom.pick("Review Recordings");
        Activity review = Screens.follow(submissions);
        assertTrue(review instanceof LanguageSubtopicViewerActivity);
        assertEquals("Bola Ade", ((LanguageSubtopicViewerActivity) review).getSupportActionBar().getSubtitle().toString());
        assertTrue(Screens.waitFor(() -> row(review, 0).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE));
    }

    /** Types into the dialog shown last (when it asks for text) and presses its positive button. */
    static void answerDialog(String text) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // With null text the dialog is only confirmed. Otherwise the first EditText in its view
        // tree gets the text.
        if (text != null) findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /**
     * Searches the view tree depth first and returns the first EditText it meets, or null if there
     * is none.
     */
    static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theOwnerAddsATabAndIsAskedForANewLessonsTitle() throws Exception {
        user.put("school_owner", "true");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        TopicViewerActivity topic = openTopic();

        shadowOf(topic).clickMenuItem(R.id.action_new);
        Screens.settle();
        // The first dialog asks to confirm adding a voice note to the current tab, "Greetings".
        assertEquals("Add voice note to \"Greetings\"?", Screens.dialogMessage());
        answerDialog(null);
        // The second dialog asks for the lesson's title, and an empty answer must give the toast
        // below instead of a new lesson.
        answerDialog("");
        assertEquals("Please enter a title", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        shadowOf(topic).clickMenuItem(R.id.action_tabs);
        Activity tabs = Screens.follow(topic);
        assertTrue(tabs instanceof LanguageTabManagerActivity);
        shadowOf(tabs).clickMenuItem(R.id.add);
        Screens.settle();
        answerDialog("Numbers");
        assertTrue(Screens.waitFor(() -> server.store.find("languagetabs", t -> "Numbers".equals(t.optString("name"))) != null));
        // The only existing tab has level "1", and the new tab is expected at level "2".
        assertEquals("2", server.store.find("languagetabs", t -> "Numbers".equals(t.optString("name"))).getString("level"));
        assertTrue(Screens.waitFor(() -> Screens.text(tabs).contains("Numbers")));
    }

    @Test
    public void theOwnerOfATopicWithoutTabsIsAskedForASectionBeforeANewLesson() throws Exception {
        user.put("school_owner", "true");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        // A second topic with no tabs, which openTopic(1) reaches as the list's second row.
        server.store.insert("languagetopics", new JSONObject().put("title", "Igbo").put("image", ""));
        TopicViewerActivity topic = openTopic(1);
        assertEquals("Igbo", topic.getTitle().toString());

        shadowOf(topic).clickMenuItem(R.id.action_new);
        Screens.settle();
        assertEquals("Please add a section first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No dialog is shown; only the toast asking for a section.
        assertEquals(null, Screens.dialogMessage());
    }

    @Test
    public void theOwnersNewAudioGoesToTheLessonHeLongPressed() throws Exception {
        user.put("school_owner", "true");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", user.toString());
        JSONObject tab = server.store.find("languagetabs", t -> true);
        // A second lesson in the same tab, so a wrong lesson picked for the update would show in
        // the last two checks.
        JSONObject evening = server.store.insert("languagelessons", new JSONObject().put("section_id", tab.getString("id")).put("title", "Good evening").put("file", "ekaale.mp3"));
        TopicViewerActivity topic = openTopic();

        // Tapping row 0 first means a lesson other than the pressed one is selected. The audio
        // must still go to the long-pressed row 1.
        row(topic, 0).performClick();
        row(topic, 1).performLongClick();
        Screens.settle();
        com.norvivia.newlms.AssignmentManager.Classroom.pick("Update Audio");
        com.norvivia.newlms.AssignmentManager.Classroom.pick("Select From Files");
        // The file picker's intent is captured, so a result can be delivered to it.
        Intent picker = shadowOf(topic).getNextStartedActivityForResult().intent;
        File audio = new File(topic.getCacheDir(), "ekaale_new.mp3");
        Files.write(audio.toPath(), "e kaale, new voice".getBytes());
        // The picker's result carries a file URI to bytes written in the cache directory.
        shadowOf(topic).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));

        assertTrue(Screens.waitFor(() -> "File uploaded".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The evening lesson's file field now names the uploaded file, whose bytes must be the new
        // audio.
        String file = server.store.byId("languagelessons", evening.getString("id")).getString("file");
        assertArrayEquals("e kaale, new voice".getBytes(), server.uploads.get("uploads/images/original/" + file));
        // The morning lesson keeps its original file.
        assertEquals("ekaaro.mp3", server.store.find("languagelessons", l -> "Good morning".equals(l.optString("title"))).getString("file"));
    }
}
