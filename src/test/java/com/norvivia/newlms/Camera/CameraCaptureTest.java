package com.norvivia.newlms.Camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.norvivia.newlms.AssignmentManager.Classroom;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.Attachment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started per test and stopped in tearDown, so stored rows never leak
        // between tests.
        server = Screens.startServer();
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").toString());
        // The permissions are granted before any activity starts, so the camera screen opens
        // without a permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecordedVideoGoesBackToTheScreenThatAskedForIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The queue of started activities was emptied just above, so the next one seen is the
        // camera request made below; the callback stores whatever the recording hands back.
        AtomicReference<Object> recorded = new AtomicReference<>();
        // as a post's "Record Video" asks for one
        new ActionUtil(home).startVideoRecording("", recorded::set);
        // peek leaves the intent queued, and the same intent is later passed to receiveResult,
        // which matches the result to this request.
        Intent asked = shadowOf(home).peekNextStartedActivity();
        Activity camera = Screens.follow(home);
        assertTrue(camera instanceof CameraCaptureActivity);
        // The record button is pressed twice, with the looper settled in between, to take the
        // camera screen to finishing.
        camera.findViewById(R.id.camera_record).performClick();
        Screens.settle();
        camera.findViewById(R.id.camera_record).performClick();
        // The result code and intent are read only after the activity reports isFinishing.
        assertTrue(Screens.waitFor(camera::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The recording's file path comes back in the "data" extra as an .mp4 file.
        assertTrue(result.getStringExtra("data").endsWith(".mp4"));

        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, result);
        // The callback got an Attachment whose path equals the returned path, which shows the
        // result reached the screen that asked for it.
        assertEquals(result.getStringExtra("data"), ((Attachment) recorded.get()).getFilePath());
    }

    @Test
    public void aVideoRecordedForAChannelLessonIsUploadedWithIt() throws Exception {
        // This is the first stored user, the one setUp added; it is saved again as the login after
        // the photo is added.
        JSONObject ada = server.store.find("users", u -> true).put("photo", "ada.jpg");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", ada.toString());
        // The channel belongs to that user and has one tab, so the new lesson has a section to go
        // in.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Biology 101").put("userid", ada.getString("id"))
                .put("image", "bio.jpg").put("lesson_fee", "0").put("grouptype", "NORMAL").put("admins", new JSONArray())
                .put("tabs", new JSONArray().put(new JSONObject().put("id", "7001").put("tab_name", "Cells").put("level", "1"))));
        // A membership row links the user to the channel.
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", ada.getString("id")).put("expiration", ""));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The channel opens through a server lookup, so the test waits until an activity has
        // started instead of following at once.
        new ActionUtil(home).getGroup(group.getString("id"), g -> ((Group) g).viewGroup(home));
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity channel = Screens.follow(home);
        // the channel's owner adds a video lesson to its section and records it
        channel.findViewById(R.id.fab).performClick();
        Classroom.pick("See More...");
        Classroom.pick("Video Lesson");
        Activity composer = Screens.follow(channel);
        Classroom.pick("Record Video");
        // The composer's camera request is kept so the recording can be returned to it, as in the
        // first test.
        Intent asked = shadowOf(composer).peekNextStartedActivity();
        Activity camera = Screens.follow(composer);
        camera.findViewById(R.id.camera_record).performClick();
        Screens.settle();
        camera.findViewById(R.id.camera_record).performClick();
        assertTrue(Screens.waitFor(camera::isFinishing));
        Intent result = shadowOf(camera).getResultIntent();
        // Known bytes are written over the recorded file, so the upload can be compared byte for
        // byte.
        byte[] video = "cell division".getBytes();
        Files.write(Paths.get(result.getStringExtra("data")), video);
        // the device's media framework reads the recording's length
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(composer, Uri.parse(result.getStringExtra("data"))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The result is delivered only after the file and its metadata exist, because the composer
        // reads both when it receives it.
        shadowOf(composer).receiveResult(asked, Activity.RESULT_OK, result);
        ((TextView) composer.findViewById(R.id.title_edit)).setText("Mitosis");
        // Saving needs a title, which is set just above.
        shadowOf(composer).clickMenuItem(R.id.save);

        // Saving and uploading run asynchronously, so the test polls until a post exists with
        // exactly one album entry.
        assertTrue(Screens.waitFor(() -> {
            JSONObject post = server.store.find("posts", p -> true);
            return post != null && post.optJSONArray("album") != null && post.optJSONArray("album").length() == 1;
        }));
        JSONObject file = server.store.find("posts", p -> true).getJSONArray("album").getJSONObject(0);
        // The server keeps the upload under the album entry's image name, and its bytes must equal
        // the ones written above.
        assertArrayEquals(video, server.uploads.get("uploads/images/original/" + file.getString("image")));
    }
}
