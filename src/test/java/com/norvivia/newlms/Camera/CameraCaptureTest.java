package com.norvivia.newlms.Camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").toString());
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
        AtomicReference<Object> recorded = new AtomicReference<>();
        // as a post's "Record Video" asks for one
        new ActionUtil(home).startVideoRecording("", recorded::set);
        Intent asked = shadowOf(home).peekNextStartedActivity();
        Activity camera = Screens.follow(home);
        assertTrue(camera instanceof CameraCaptureActivity);
        camera.findViewById(R.id.camera_record).performClick();
        Screens.settle();
        camera.findViewById(R.id.camera_record).performClick();
        assertTrue(Screens.waitFor(camera::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertTrue(result.getStringExtra("data").endsWith(".mp4"));

        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("data"), ((Attachment) recorded.get()).getFilePath());
    }
}
