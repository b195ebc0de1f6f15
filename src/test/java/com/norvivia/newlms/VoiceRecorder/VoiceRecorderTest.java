/*
 * Follows a voice comment from recording to playback. The post's comment panel opens
 * ActivityVoiceRecorder, and the record button starts RecordingService. The test writes bytes into
 * the recording's file, and stopping leaves a saved entry. Reopening the recorder lists it, and
 * choosing the first option in its dialog returns the path as the activity result;
 * NewFullPostActivity, handed that result, sends an AUDIO comment, shows it with a seek bar and
 * plays it. Setup grants microphone and storage permissions.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Timeline.TimelineScreens;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a tall screen, so that the post and its comments show at once
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").toString());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The recorder as a post's comment panel opens it: its microphone, with nothing typed. */
    static ActivityVoiceRecorder openRecorder(Activity full) {
        while (shadowOf(full).getNextStartedActivity() != null) ;
        ((Toolbar) full.findViewById(R.id.panel)).getMenu().performIdentifierAction(R.id.action_mic, 0);
        // Lets the menu action start the recorder before follow reads the started activity.
        Screens.settle();
        Activity recorder = Screens.follow(full);
        assertTrue(recorder instanceof ActivityVoiceRecorder);
        return (ActivityVoiceRecorder) recorder;
    }

    @Test
    public void aRecordingIsSavedListedAndSentAsAnAudioComment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Read chapter two aloud", false);
        // as News.viewContent opens a post
        Intent open = new Intent(app, NewFullPostActivity.class).putExtra("id", post.getString("id"));
        Activity full = Robolectric.buildActivity(NewFullPostActivity.class, open).setup().get();
        assertTrue(TimelineScreens.shows(full, "Read chapter two aloud"));
        ActivityVoiceRecorder recorder = openRecorder(full);
        TextView button = recorder.findViewById(R.id.record_button);
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        // the microphone: the recording service writes what it hears to its file
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The file name must be the one the app reports, as the status text and the list row below
        // both check "My Recording_1.mp4".
        File file = new File(Environment.getExternalStorageDirectory(), "SoundRecorder/My Recording_1.mp4");
        Files.write(file.toPath(), "a short lecture".getBytes());
        button.performClick();
        // The second click must stop the service; the stopped intent's class name shows which
        // service was stopped.
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service is destroyed by hand, as the system would after stopService, before the
        // status is read.
        service.destroy();
        Screens.settle();
        assertEquals("Saved: My Recording_1.mp4", ((TextView) recorder.findViewById(R.id.record_status)).getText().toString());

        // opened again, the saved recordings list it; "Share this" hands it back to the post as an audio comment
        recorder.finish();
        ActivityVoiceRecorder again = openRecorder(full);
        RecyclerView saved = again.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1));
        // Measured and laid out so the saved row exists as a child view.
        saved.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        saved.layout(0, 0, 1000, 2000);
        assertEquals("My Recording_1.mp4", ((TextView) saved.getChildAt(0).findViewById(R.id.senderName)).getText().toString());
        saved.getChildAt(0).performClick();
        Screens.settle();
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 picks the first option in the dialog's list.
        options.performItemClick(null, 0, 0);
        Screens.settle();
        assertTrue(again.isFinishing());
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(file.getAbsolutePath(), result.getStringExtra("result"));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so it is
        // delivered to the post screen by hand, with the recorder's starting intent standing for
        // the request.
        shadowOf(full).receiveResult(again.getIntent(), Activity.RESULT_OK, result);
        assertTrue(Screens.waitFor(() -> server.store.find("comments", c -> true) != null));
        JSONObject comment = server.store.find("comments", c -> true);
        assertEquals("AUDIO", comment.getString("attachmenttype"));
        // The stored name ends in the file name with its space turned into an underscore: "My
        // Recording_1.mp4" becomes "..._My_Recording_1.mp4".
        assertTrue(comment.getString("attachment").endsWith("_My_Recording_1.mp4"));

        // its row shows the voice note's seek bar, not a file name, and a tap plays it as audio
        assertTrue(Screens.waitFor(() -> full.findViewById(R.id.attachlayout) != null && full.findViewById(R.id.attachlayout).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, full.findViewById(R.id.progressBar12).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.filename).getVisibility());
        full.findViewById(R.id.attachlayout).performClick();
        // The toast is the sign that the tap went to audio playback.
        assertTrue(Screens.waitFor(() -> "Playing audio".equals(ShadowToast.getTextOfLatestToast())));
    }
}
