package com.norvivia.newlms.NoteManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.VoicePresentationActivity;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    StandInServer server;
    /**
     * The teacher is the signed-in user; `note` is the teacher's stored note, whose "id" the tests
     * use.
     */
    JSONObject teacher, note;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        teacher = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        JSONObject other = Screens.addUser(server, "Chidi", "Eze", "08031112222", "pass456");
        note = server.store.insert("notes", note(teacher, "Photosynthesis", "Plants make food from light"));
        // A note owned by someone else, which the teacher's list should leave out.
        server.store.insert("notes", note(other, "Fractions", "Halves and quarters"));
        // A parsed copy, so removing the password does not change the teacher object or the stored
        // row.
        JSONObject saved = new JSONObject(teacher.toString());
        saved.remove("password");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", saved.toString());
        java.lang.reflect.Field account = ManagedActivity.class.getDeclaredField("myAccount");
        account.setAccessible(true);
        // Clearing the static cached account makes the next activity read the saved "login"
        // record.
        account.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static JSONObject note(JSONObject by, String title, String text) throws Exception {
        // Builds a notes row with the body Base64-encoded, subject "Biology", `privacy` "1" and
        // empty group, class and term; `title` stays plain text.
        return new JSONObject().put("userid", by.getString("id")).put("title", title).put("note", MyBase64.encode(text))
                .put("subject", "Biology").put("class", "").put("term", "").put("groupid", "").put("privacy", "1")
                .put("photo", "").put("date", "2026-12-01 10:00:00").put("type", "");
    }

    @Test
    public void theNoteListShowsMyNotesAndDeletesOne() {
        // A null `groupid` extra opens the list for the user's own notes rather than a channel's.
        Activity list = Robolectric.buildActivity(NoteListActivity.class, new Intent().putExtra("groupid", (String) null)).setup().get();
        assertTrue(shows(list, "Photosynthesis"));
        // Only the signed-in user's note is listed.
        assertTrue(!Screens.text(list).contains("Fractions"));

        ListView rows = list.findViewById(R.id.listView);
        // Calls the long-click listener directly on the first row, which opens the options dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Screens.settle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        int delete = -1;
        // Looks the option up by its text so that the click does not depend on where "Delete
        // Lesson" sits in the list.
        for (int i = 0; i < options.getListView().getCount(); i++)
            if ("Delete Lesson".equals(options.getListView().getItemAtPosition(i))) delete = i;
        options.getListView().performItemClick(null, delete, delete);
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The note is gone from the server once the deletion request has completed.
        assertTrue(Screens.waitFor(() -> server.store.byId("notes", note.optString("id")) == null));
    }

    @Test
    public void aNoteMadeFromAChannelsNoteListIsKeptForThatChannel() throws Exception {
        // the channel's lesson editor, as its section starts it, opens the channel's saved lessons
        Intent channel = new Intent().putExtra("groupid", "501").putExtra("tabid", "7001");
        // The channel's group id 501 and tab 7001 go to the lesson editor, which passes them on to
        // the saved-lesson list.
        Activity lesson = Robolectric.buildActivity(VoicePresentationActivity.class, channel).setup().get();
        lesson.findViewById(R.id.saved_lessons).performClick();
        Activity list = Screens.follow(lesson);
        // The list's settings menu item opens a new editor.
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Activity editor = Screens.follow(list);
        assertTrue(editor instanceof VoicePresentationActivity);
        ((TextView) editor.findViewById(R.id.lesson_title)).setText("Osmosis");
        // The `stopsound` button saves the lesson as a note.
        editor.findViewById(R.id.stopsound).performClick();
        assertTrue(Screens.waitFor(() -> server.store.find("notes", n -> "Osmosis".equals(n.optString("title"))) != null));
        // The new note keeps the channel's id, so it belongs to that channel.
        assertEquals("501", server.store.find("notes", n -> "Osmosis".equals(n.optString("title"))).getString("groupid"));

        // the channel's note list, opened again, holds it
        lesson.findViewById(R.id.saved_lessons).performClick();
        // Opening the list again from the same editor lists the new note.
        assertTrue(shows(Screens.follow(lesson), "Osmosis"));
    }

    /** Runs the main looper with the clock moving, so that lists lay out their rows, until the condition holds. */
    static boolean shows(Activity activity, String text) {
        // Each poll moves the main looper's clock 50 ms forward before reading the activity's
        // text.
        return Screens.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return Screens.text(activity).contains(text);
        });
    }

    Activity openNoteByItsTag() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tag has the form "#Note/<subject>/<note id>"; here it is built from the seeded
        // note's id.
        home.onTagClicked(AutoLinkMode.MODE_HASHTAG, "#Note/Biology/" + note.getString("id"));
        Activity viewer = Screens.follow(home);
        assertTrue(viewer instanceof NoteViewerActivity);
        // Waits until the preview shows the decoded body, so the note has loaded before the caller
        // goes on.
        assertTrue(Screens.waitFor(() -> ((TextView) viewer.findViewById(R.id.preview)).getText().toString().contains("Plants make food from light")));
        return viewer;
    }

    @Test
    public void aNoteTagOpensTheNoteAndItsQuiz() throws Exception {
        // The question is tied to the note through `noteid`.
        server.store.insert("questions", new JSONObject().put("noteid", note.getString("id")).put("question", "What do plants need?"));
        Activity viewer = openNoteByItsTag();
        shadowOf(viewer).clickMenuItem(R.id.action_quiz);
        assertTrue(Screens.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null));
        Intent quiz = shadowOf(viewer).getNextStartedActivity();
        assertEquals(QuestionManagerActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz screen gets the note's id under "viewquiz".
        assertEquals(note.getString("id"), quiz.getStringExtra("viewquiz"));
        // The viewer loaded exactly the one seeded question into its static list.
        assertEquals(1, NoteViewerActivity.questions.size());
    }

    @Test
    public void editingTheNoteSavesItOnTheServer() throws Exception {
        Activity editor = Screens.follow(clickEdit(openNoteByItsTag()));
        assertTrue(editor instanceof NewNoteActivity);
        // Waits until the editor holds the note's decoded text before replacing it, so the load
        // cannot overwrite the typed text.
        assertTrue(Screens.waitFor(() -> ((TextView) editor.findViewById(R.id.edit_md)).getText().toString().contains("Plants make food")));
        ((TextView) editor.findViewById(R.id.edit_md)).setText("Plants make food from light and water");
        ((TextView) editor.findViewById(R.id.lesson_title)).setText("Photosynthesis in leaves");
        shadowOf(editor).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "Cloud note updated".equals(Screens.dialogMessage())));
        // The stored body is Base64, so it is decoded before the compare; the title is stored
        // plain.
        assertEquals("Plants make food from light and water", MyBase64.decodeToString(server.store.byId("notes", note.optString("id")).optString("note")));
        assertEquals("Photosynthesis in leaves", server.store.byId("notes", note.optString("id")).optString("title"));
    }

    static Activity clickEdit(Activity viewer) {
        // Returns the same viewer, so the caller can follow the editor that the menu item started.
        shadowOf(viewer).clickMenuItem(R.id.action_settings);
        return viewer;
    }
}
