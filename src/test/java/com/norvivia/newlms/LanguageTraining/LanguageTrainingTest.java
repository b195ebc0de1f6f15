package com.norvivia.newlms.LanguageTraining;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
        RecyclerView list = activity.findViewById(R.id.listView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** From the home screen's language tab to the topic's lessons. */
    TopicViewerActivity openTopic() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_language);
        Screens.settle();
        row(home, 0).performClick();
        Activity topic = Screens.follow(home);
        assertTrue(topic instanceof TopicViewerActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(topic).contains("Good morning")));
        assertTrue(Screens.text(topic).contains("Greetings"));
        return (TopicViewerActivity) topic;
    }

    @Test
    public void myRecordingOfALessonIsUploadedAndComesBackAsMine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopicViewerActivity topic = openTopic();
        assertEquals(View.GONE, row(topic, 0).findViewById(R.id.play_btn).getVisibility());

        row(topic, 0).findViewById(R.id.record_btn).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // the microphone: the recorder runs as a service, and what it hears lands in its file
        ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        byte[] voice = "e kaaro, my voice".getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "SoundRecorder/My Recording_1.mp4").toPath(), voice);

        row(topic, 0).findViewById(R.id.record_btn).performClick();
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        recorder.destroy();

        assertTrue(Screens.waitFor(() -> server.store.find("languagerecordings", v -> true) != null));
        JSONObject recording = server.store.find("languagerecordings", v -> true);
        assertEquals(user.getString("id"), recording.getString("myid"));
        assertArrayEquals(voice, server.uploads.get("uploads/images/original/" + recording.getString("file")));
        assertTrue(Screens.waitFor(() -> row(topic, 0).findViewById(R.id.play_btn).getVisibility() == View.VISIBLE));
    }
}
