/*
 * Robolectric tests of the smart lesson flow in a channel section. One test records and publishes
 * a lesson as the channel's owner, checking the note and post rows and the uploaded video bytes.
 * The other two store a lesson post directly and open it as a member, once with a video in its
 * album and once with an empty album. setUp clears the offline post database's static handle,
 * grants the recording and storage permissions, saves a login record for the owner and inserts the
 * group with one tab whose id is TAB. Text fields of posts are stored Base64-encoded, so encode
 * and decode wrap them.
 */
package com.norvivia.newlms.SmartLesson;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L12 and L13: a teacher prepares and records a smart lesson for a channel section; a student watches it. */
@RunWith(RobolectricTestRunner.class)
public class SmartLessonTest {
    StandInServer server;
    JSONObject teacher, group;
    /**
     * The section id shared by the group's one tab and the tab_id of the posts.
     */
    static final String TAB = "7001";

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // the posts kept offline belong to an earlier test's device (its database is gone)
        java.lang.reflect.Field kept = com.norvivia.newlms.Timeline.OfflinePostDB.class.getDeclaredField("offlinePostDB");
        kept.setAccessible(true);
        kept.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        teacher = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        ((Global) app).saverec("login", teacher.toString());
        group = server.store.insert("groups", new JSONObject().put("name", "Biology 101").put("userid", teacher.getString("id"))
                .put("lesson_fee", "0").put("grouptype", "NORMAL").put("admins", new JSONArray()).put("short_desc", encode("Plants and animals"))
                .put("tabs", new JSONArray().put(new JSONObject().put("id", TAB).put("tab_name", "Plants").put("level", "1"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String base64) {
        // The MIME decoder also accepts Base64 that has line breaks in it, which the basic decoder
        // rejects.
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Test
    public void aTeacherPreparesSlidesRecordsAndPublishesTheLesson() throws Exception {
        // The owner is made a member of its own group as well.
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", teacher.getString("id")).put("expiration", ""));
        // the channel's owner adds a lesson to its section: a smart lesson
        Activity channel = openChannel();
        channel.findViewById(R.id.fab).performClick();
        com.norvivia.newlms.AssignmentManager.Classroom.pick("Smart Lesson");
        VoicePresentationActivity editor = (VoicePresentationActivity) Screens.follow(channel);
        editor.lesson_title.setText("Photosynthesis");
        editor.content.setText("Light makes sugar\n\nLeaves are green"); // (the whiteboards have views of the same id)
        // This button saves the note to the server and then asks for the recorder; the wait below
        // holds until that request is made.
        editor.findViewById(R.id.stopsound).performClick();

        assertTrue(Screens.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        // The always-true predicate takes the one note in the store.
        JSONObject note = server.store.find("notes", n -> true);
        assertEquals("Photosynthesis", note.getString("title"));
        assertEquals(group.getString("id"), note.getString("groupid"));
        SmartLessonRecorderActivity recorder = (SmartLessonRecorderActivity) Screens.follow(editor);
        // the first slide shows once the note's photos are loaded
        assertTrue(Screens.waitFor(() -> "Light makes sugar".equals(((android.widget.TextView) recorder.findViewById(R.id.lessonnote)).getText().toString())));

        recorder.findViewById(R.id.record_button).performClick();
        // The button's text turns to Stop while recording runs.
        assertEquals("Stop", ((android.widget.Button) recorder.findViewById(R.id.record_button)).getText().toString());
        // Showing slide 1 during the recording adds a manifest entry for it, and the check on the
        // manifest below reads that entry at index 1.
        recorder.showSlide(1);
        // the camera films the teacher: what it hears and sees lands in its file
        byte[] video = "lesson video".getBytes();
        // No camera runs here, so known bytes are written into the recorder's video file; the same
        // bytes are later compared with the upload.
        Files.write(recorder.videoFile.toPath(), video);
        recorder.findViewById(R.id.record_button).performClick();

        Activity preview = Screens.follow(recorder);
        assertTrue(preview instanceof VoicePresentationViewerActivity);
        preview.findViewById(R.id.preview_publish).performClick();

        // Waits until the post exists and its album holds exactly one entry, the uploaded video.
        assertTrue(Screens.waitFor(() -> {
            JSONObject post = server.store.find("posts", p -> true);
            return post != null && post.optJSONArray("album").length() == 1;
        }));
        JSONObject post = server.store.find("posts", p -> true);
        assertEquals("L_PRESENTATION", post.getString("type"));
        assertEquals("Photosynthesis", decode(post.getString("title")));
        assertEquals(group.getString("id"), post.getString("groupid"));
        assertEquals(TAB, post.getString("tab_id"));
        // The manifest is decoded from Base64, then parsed as a JSON array of slide entries.
        assertEquals("1", new JSONArray(decode(post.getString("manifest"))).getJSONObject(1).getString("slide"));
        assertArrayEquals(video, server.uploads.get("uploads/images/original/" + post.getJSONArray("album").getJSONObject(0).getString("image")));
    }

    @Test
    public void aStudentOpensAStoredSmartLessonInTheChannelAndItPlaysFromTheFirstSlide() throws Exception {
        JSONObject student = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", student.toString());
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", student.getString("id")).put("expiration", ""));
        byte[] video = "lesson video".getBytes();
        // The video is stored under the path that the album's image name "lesson.mp4" maps to.
        server.uploads.put("uploads/images/original/lesson.mp4", video);
        JSONObject lesson = server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", TAB).put("type", "L_PRESENTATION")
                .put("title", encode("Photosynthesis")).put("post", encode("Light makes sugar\n\nLeaves are green"))
                .put("instructions", encode("")).put("manifest", encode("[{\"time_in_milli\":0,\"slide\":0}]"))
                .put("album", new JSONArray().put(new JSONObject().put("id", "9001").put("image", "lesson.mp4").put("file_size", "12"))));

        // the student taps the channel in My Courses, then the lesson in its section
        Activity channel = openChannel();
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Photosynthesis")));
        // The click goes to the whole list row that holds the title, not to the title's own
        // TextView.
        row(channel.getWindow().getDecorView(), "Photosynthesis").performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        Activity viewer = Screens.follow(channel);
        assertTrue(viewer instanceof FullPresentationViewerActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(viewer).contains("Light makes sugar")));
        // and its post (which the full-screen player's bar shows) is loaded
        assertTrue(Screens.waitFor(() -> FullPresentationViewerActivity.currentPostLoaded != null && lesson.optString("id").equals(FullPresentationViewerActivity.currentPostLoaded.getId())));

        // This button opens the landscape player, which the next lines follow.
        viewer.findViewById(R.id.player_btnx).performClick();
        Activity landscape = Screens.follow(viewer);
        assertTrue(landscape instanceof LandScapePresentationActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(landscape).contains("Light makes sugar")));
        tcking.github.com.giraffeplayer2.VideoView player = landscape.findViewById(R.id.video_view);
        // getVideoUri is not public, so it is reached by reflection.
        java.lang.reflect.Method uri = player.getClass().getDeclaredMethod("getVideoUri");
        uri.setAccessible(true);
        // the lesson's video from the server is what plays
        assertEquals(server.url() + "/functions/uploads/images/original/lesson.mp4", String.valueOf(uri.invoke(player)));
    }

    @Test
    public void aStoredSmartLessonWithoutAVideoStillShowsItsSlides() throws Exception {
        JSONObject student = Screens.addUser(server, "Bola", "Ade", "08031234568", "secret2");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", student.toString());
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", student.getString("id")).put("expiration", ""));
        // An empty album: the lesson has slides but no video.
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", TAB).put("type", "L_PRESENTATION")
                .put("title", encode("Photosynthesis")).put("post", encode("Light makes sugar\n\nLeaves are green"))
                .put("instructions", encode("")).put("manifest", encode("[{\"time_in_milli\":0,\"slide\":0}]"))
                .put("album", new JSONArray()));

        Activity channel = openChannel();
        assertTrue(Screens.waitFor(() -> Screens.text(channel).contains("Photosynthesis")));
        row(channel.getWindow().getDecorView(), "Photosynthesis").performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        FullPresentationViewerActivity viewer = (FullPresentationViewerActivity) Screens.follow(channel);
        // the slides show, and the "Setting up lesson" dialog goes away
        assertTrue(Screens.waitFor(() -> Screens.text(viewer).contains("Light makes sugar")));
        // The viewer's progress dialog must close even though there is no video to load.
        assertTrue(Screens.waitFor(() -> !viewer.progressDialog.isShowing()));
    }

    /** The channel as a tap on its card in My Courses opens it (Group.viewGroup). */
    Activity openChannel() throws Exception {
        com.norvivia.newlms.ManagedActivity home = Robolectric.buildActivity(com.norvivia.newlms.DashBoard.HomeActivity.class).setup().get();
        // After settling, the loop below takes every start request the home screen made by itself,
        // so that the later peek sees only the one that viewGroup makes.
        Screens.settle();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Fetches the group from the server and opens it through viewGroup, the same call that a
        // tap on its card makes.
        new com.norvivia.newlms.Objects.ActionUtil(home).getGroup(group.getString("id"), g -> ((com.norvivia.newlms.Objects.Group) g).viewGroup(home));
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity channel = Screens.follow(home);
        assertTrue(channel instanceof com.norvivia.newlms.Groups.ChannelViewerActivity);
        return channel;
    }

    /** The list row (a child of a RecyclerView) showing the given text. */
    static android.view.View row(android.view.View view, String text) {
        // contentEquals compares the TextView's whole text with the given text. From a match the
        // loop climbs parents until it reaches the view whose parent is the RecyclerView.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            android.view.View row = view;
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
            return row;
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // The search goes depth-first in child order and returns the first match.
                android.view.View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
