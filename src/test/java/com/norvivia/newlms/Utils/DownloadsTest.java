package com.norvivia.newlms.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; Ada is added to it and her JSON saved as the app's login.
        server = Screens.startServer();
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").toString());
        // Storage permissions are granted so downloads are not held back by a permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Shares AttachmentTest's reset so no download state reaches the next test.
        AttachmentTest.forgetDownloads();
    }

    @Test
    public void aSavedLessonIsDownloadedAndListedInTheSideBarsDownloads() throws Exception {
        // Starts with a PDF header so the file looks like a PDF by content as well as by name.
        byte[] lesson = "%PDF-1.4 photosynthesis notes".getBytes();
        server.uploads.put("uploads/images/original/photosynthesis.pdf", lesson);
        // The URL ends in the same path the bytes were stored under in server.uploads.
        String url = server.url() + "/functions/uploads/images/original/photosynthesis.pdf";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // a lesson kept for offline study, as a channel's lesson list names and downloads it
        NameMapperDatabase.getInstance().savePost("Photosynthesis", url);
        // The download goes to lessons/ under the app's files directory, which is then read back.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lessons/photosynthesis.pdf");
        // Set by the completion callback, which may run on another thread; AtomicReference makes
        // that write visible to the waiting test thread.
        AtomicReference<Object> done = new AtomicReference<>();
        GeneralFileDownloader.getInstance(home, url, saved, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onProgressCompleted() {
            }
        }, done::set).start("Downloading lesson", true);
        // Only the fact that a value arrived is checked, not what it is.
        assertTrue(Screens.waitFor(() -> done.get() != null));
        // The saved file must hold exactly the server's bytes.
        assertArrayEquals(lesson, Files.readAllBytes(saved.toPath()));

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The side bar's Downloads entry opens the downloads screen checked below.
        home.findViewById(R.id.downloads).performClick();
        Activity downloads = Screens.follow(home);
        assertTrue(downloads instanceof DownloadManagerActivity);
        RecyclerView list = downloads.findViewById(R.id.recycler);
        // One row is expected, the lesson saved through savePost before the download.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // Measures and lays out the list so its first row view exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        // The title is the name given to savePost, not the file name.
        assertEquals("Photosynthesis", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // The finished download must show the status "Done".
        assertEquals("Done", ((TextView) row.findViewById(R.id.status_TextView)).getText().toString());
    }

    /** Starts a lesson download as FileDownloader does; its progress goes into the list, and the returned value is set when it is done. */
    AtomicReference<Object> download(HomeActivity home, String name, List<Integer> progress) {
        // Each file's content includes its own name, so the two downloads fetch different bytes.
        server.uploads.put("uploads/images/original/" + name, ("%PDF-1.4 " + name).getBytes());
        AtomicReference<Object> done = new AtomicReference<>();
        // Each call gets its own listener, so progress from one download lands only in its own
        // list.
        GeneralFileDownloader.getInstance(home, server.url() + "/functions/uploads/images/original/" + name, new File(RuntimeEnvironment.getApplication().getFilesDir(), "lessons/" + name), new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int p) {
                // Called from the download, possibly off the test thread, so the caller passes a
                // thread-safe list.
                progress.add(p);
            }

            @Override
            public void onProgressCompleted() {
            }
        }, done::set).start("Downloading lesson", true);
        // Returned at once; the caller waits on it for the download to finish.
        return done;
    }

    @Test
    public void twoLessonsDownloadingAtOnceEachReportTheirOwnProgress() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // CopyOnWriteArrayList because the listeners add to these lists while the test thread
        // reads them.
        List<Integer> algebra = new CopyOnWriteArrayList<>(), geometry = new CopyOnWriteArrayList<>();
        // Both downloads start before either is awaited, so they run at the same time.
        AtomicReference<Object> first = download(home, "algebra.pdf", algebra), second = download(home, "geometry.pdf", geometry);
        // Waits until both completion callbacks have fired.
        assertTrue(Screens.waitFor(() -> first.get() != null && second.get() != null));
        // each lesson's own listener hears it reach 100%, the first's too (not the second's alone)
        assertTrue(algebra.contains(100));
        // Each list must hold 100; if one download's progress reached the other's listener, one
        // list would miss it.
        assertTrue(geometry.contains(100));
    }
}
