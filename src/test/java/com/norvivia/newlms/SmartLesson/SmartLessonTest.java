package com.norvivia.newlms.SmartLesson;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
    JSONObject teacher, group, tab;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        teacher = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        ((Global) app).saverec("login", teacher.toString());
        group = server.store.insert("groups", new JSONObject().put("name", "Biology 101").put("admin", teacher.getString("id")));
        tab = server.store.insert("tabs", new JSONObject().put("groupid", group.getString("id")).put("name", "Plants"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Test
    public void aTeacherPreparesSlidesRecordsAndPublishesTheLesson() throws Exception {
        // as a channel section's "add presentation" opens the lesson editor (GroupTab.addPresentation)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoicePresentationActivity.class)
                .putExtra("groupid", group.getString("id")).putExtra("tabid", tab.getString("id"));
        VoicePresentationActivity editor = Robolectric.buildActivity(VoicePresentationActivity.class, open).setup().get();
        editor.lesson_title.setText("Photosynthesis");
        editor.content.setText("Light makes sugar\n\nLeaves are green"); // (the whiteboards have views of the same id)
        editor.findViewById(R.id.stopsound).performClick();

        assertTrue(Screens.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        JSONObject note = server.store.find("notes", n -> true);
        assertEquals("Photosynthesis", note.getString("title"));
        SmartLessonRecorderActivity recorder = (SmartLessonRecorderActivity) Screens.follow(editor);
        assertEquals("Light makes sugar", ((android.widget.TextView) recorder.findViewById(R.id.lessonnote)).getText().toString());

        recorder.findViewById(R.id.record_button).performClick();
        assertEquals("Stop", ((android.widget.Button) recorder.findViewById(R.id.record_button)).getText().toString());
        recorder.showSlide(1);
        // the camera films the teacher: what it hears and sees lands in its file
        byte[] video = "lesson video".getBytes();
        Files.write(recorder.videoFile.toPath(), video);
        recorder.findViewById(R.id.record_button).performClick();

        Activity preview = Screens.follow(recorder);
        assertTrue(preview instanceof VoicePresentationViewerActivity);
        preview.findViewById(R.id.preview_publish).performClick();

        assertTrue(Screens.waitFor(() -> {
            JSONObject post = server.store.find("posts", p -> true);
            return post != null && post.optJSONArray("album").length() == 1;
        }));
        JSONObject post = server.store.find("posts", p -> true);
        assertEquals("L_PRESENTATION", post.getString("type"));
        assertEquals("Photosynthesis", decode(post.getString("title")));
        assertEquals(group.getString("id"), post.getString("groupid"));
        assertEquals(tab.getString("id"), post.getString("tab_id"));
        assertEquals("1", new JSONArray(decode(post.getString("manifest"))).getJSONObject(1).getString("slide"));
        assertArrayEquals(video, server.uploads.get("uploads/images/original/" + post.getJSONArray("album").getJSONObject(0).getString("image")));
    }
}
