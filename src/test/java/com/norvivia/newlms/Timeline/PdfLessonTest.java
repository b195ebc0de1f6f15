/*
 * Tests a channel's PDF lesson from the tap through the download to the viewer, with shadows that
 * stand in for the platform's PDF renderer. tapPdfLesson seeds a channel with Ada as a member and
 * a PDF post whose file the server serves. It then opens the channel as a course card would and
 * taps the lesson until the viewer is requested. The tests check three outcomes. First, the
 * download is kept encrypted, the viewer shows two pages, and the timeline card counts Ada once.
 * Second, a viewer closed before decryption finishes leaves no decrypted file. Third, sharing
 * hands over a content URI with read permission.
 */
package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.norvivia.streamingplayer.VideoStreamingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C14: a member taps a channel's PDF lesson; it is downloaded from the server and opens in the viewer.
 * The host has no PDF engine (PdfRenderer is native): the shadow below reads the page count from the
 * file's own page objects and renders blank pages.
 */
@Config(shadows = {PdfLessonTest.ShadowPdfRenderer.class, PdfLessonTest.ShadowPage.class})
@RunWith(RobolectricTestRunner.class)
public class PdfLessonTest {
    // A new server for each test; tearDown stops it.
    StandInServer server;

    // Replaces PdfRenderer for every test in this class through @Config; each instance keeps its
    // own page count.
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Reads the whole file as ISO-8859-1, which maps each byte to exactly one character,
            // so the page markers can be matched as text.
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // Rejects any file that does not start with the PDF header, with an IOException,
            // before any pages are counted.
            if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
            // The negative lookahead counts "/Type /Page" but not "/Type /Pages" or any longer
            // name. In twoPagePdf the page tree object is skipped and the two page objects match,
            // which gives 2.
            Matcher page = Pattern.compile("/Type\\s*/Page(?![s\\w])").matcher(text);
            while (page.find()) pages++;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds a Page without running its constructor; ShadowPage answers every call on it.
            return Shadow.newInstanceOf(PdfRenderer.Page.class);
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        @Implementation
        protected int getWidth() {
            // Together with the height below, this matches the MediaBox of twoPagePdf's pages.
            return 612;
        }

        @Implementation
        protected int getHeight() {
            return 792;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

    /** A two-page PDF: catalog, page tree and two empty pages. */
    static byte[] twoPagePdf() {
        // Objects are numbered 1 to 4 in array order, and the references inside them (2 0 R, 3 0
        // R, 4 0 R) depend on that order.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table lists object 0 as free, followed by one entry for each of the four objects: 5
        // entries in all, the same count as /Size.
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry is the object's offset, which is the text length before the object is
            // appended, padded to ten digits. The header "%PDF-1.4\n" has 9 characters, so the
            // first entry is 0000000009.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The text length at this point is where the xref table begins, and startxref must point
        // there.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        // The text is all ASCII, so character offsets equal byte offsets in the result.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Ada, a member of a channel with a PDF lesson, taps it; the channel once it has asked for the viewer. */
    Activity tapPdfLesson() throws Exception {
        // Ada is signed in and is the member who taps the lesson.
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject owner = Screens.addUser(server, "Tola", "Ade", "08030000001", "pass1");
        // The free channel "Optics" belongs to Tola and has one tab, 7001, which the lesson post
        // is filed under.
        JSONObject group = server.store.insert("groups", new JSONObject().put("name", "Optics").put("userid", owner.getString("id"))
                .put("lesson_fee", "0").put("grouptype", "NORMAL").put("admins", new JSONArray()).put("short_desc", MyBase64.encode("Light"))
                .put("tabs", new JSONArray().put(new JSONObject().put("id", "7001").put("tab_name", "Week 1").put("level", "1"))));
        server.store.insert("group_members", new JSONObject().put("groupid", group.getString("id")).put("userid", me.getString("id")).put("expiration", ""));
        // The post's album names lenses.pdf; its path under uploads below is where the server
        // serves that file from.
        server.store.insert("posts", new JSONObject().put("groupid", group.getString("id")).put("tab_id", "7001").put("type", "PDF")
                .put("title", MyBase64.encode("Light and lenses")).put("post", MyBase64.encode(""))
                .put("album", new JSONArray().put(new JSONObject().put("id", "9").put("image", "lenses.pdf"))));
        // the server keeps the plain file; the app encrypts its download and decrypts it to read
        server.uploads.put("uploads/images/original/lenses.pdf", twoPagePdf());

        // the channel, as a card of My Courses opens it
        ManagedActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the home screen finish loading, and then takes the activity it started at launch
        // off the queue, so that follow() below gets the channel.
        Screens.settle();
        shadowOf(home).getNextStartedActivity();
        // Fetches the group from the server and opens it as a course card would.
        new ActionUtil(home).getGroup(group.getString("id"), g -> ((Group) g).viewGroup(home));
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity channel = Screens.follow(home);
        assertTrue(channel instanceof ChannelViewerActivity);
        // The lesson row appears only once the channel's posts have loaded.
        assertTrue(Screens.waitFor(() -> lessonRow(channel.getWindow().getDecorView(), "Light and lenses") != null));

        // the device has room for the download
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        lessonRow(channel.getWindow().getDecorView(), "Light and lenses").performClick();
        // If the viewer is never asked for, the failure message shows the latest dialog and toast,
        // which explain why.
        assertTrue(Screens.dialogMessage() + " " + ShadowToast.getTextOfLatestToast(),
                Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null));
        return channel;
    }

    @Test
    public void aPdfLessonIsDownloadedAndOpensAtItsFirstPage() throws Exception {
        Activity channel = tapPdfLesson();
        // The path of the downloaded file travels to the viewer as the "file" extra.
        String file = shadowOf(channel).peekNextStartedActivity().getStringExtra("file");
        // the download is kept encrypted with the media key
        assertArrayEquals(VideoStreamingServer.getEncCipher().doFinal(twoPagePdf()), Files.readAllBytes(new File(file).toPath()));

        PdfViewerActivity viewer = (PdfViewerActivity) Screens.follow(channel);
        assertEquals("Light and lenses", viewer.getTitle().toString());
        ViewPager pages = viewer.findViewById(R.id.pdfviewfpager);
        // The pager gets its adapter only after decryption has finished, so it is waited for.
        assertTrue(Screens.waitFor(() -> pages.getAdapter() != null));
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(Screens.waitFor(() -> pages.getChildCount() > 0));
        // A blank page still gets a drawable, which shows that the render path ran.
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());
        // the decrypted copy it reads lies in the app's private cache, not in shared storage
        assertTrue(viewer.decryptedFile.getPath().startsWith(viewer.getCacheDir().getPath()));

        // the lesson's card on the timeline counts Ada once, however often the opening asked for the lesson
        Activity timeline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new home screen is switched to its timeline tab, where the lesson's card shows its
        // view count.
        timeline.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_timeline);
        android.widget.ListView cards = timeline.findViewById(R.id.recycler);
        assertTrue(Screens.waitFor(() -> cards.getChildCount() > 0 && cards.getChildAt(0).findViewById(R.id.views) != null));
        // "1" means Ada is counted once, however many times the lesson was asked for while
        // opening.
        assertEquals("1", ((TextView) cards.getChildAt(0).findViewById(R.id.views)).getText().toString());
    }

    @Test
    public void aPdfLessonClosedBeforeItsDecryptionEndsLeavesNoDecryptedCopy() throws Exception {
        Activity channel = tapPdfLesson();
        // the decryption runs only once the viewer is closed
        PausedExecutorService decryption = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, so the viewer can be closed
        // first.
        ShadowPausedAsyncTask.overrideExecutor(decryption);
        ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class, shadowOf(channel).getNextStartedActivity()).setup();
        // The viewer is taken all the way to destroyed before any decryption runs.
        viewer.pause().stop().destroy();
        // Proves that a decryption task was actually queued and has now run.
        assertTrue(decryption.runAll() > 0);
        // Runs the main-thread callbacks that the finished task posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The late result is not applied to the closed viewer's pager.
        assertNull(viewer.get().<ViewPager>findViewById(R.id.pdfviewfpager).getAdapter());
        // The decrypted copy under the cache name VideoDownloader.fName must not be left behind.
        assertFalse(new File(viewer.get().getCacheDir(), VideoDownloader.fName).exists());
    }

    @Test
    public void aDownloadedLessonSentThroughXenderIsHandedOverAsAReadableContentUri() throws Exception {
        Activity channel = tapPdfLesson();
        // Taking the viewer's intent off the queue here makes the next started intent the share
        // intent.
        File file = new File(shadowOf(channel).getNextStartedActivity().getStringExtra("file"));
        // what the lesson's "Share via Xender" entry calls (the share button is hidden where the cart is on)
        ((ManagedActivity) channel).shareThroughXender(file, false);
        // The intent that the share call started.
        android.content.Intent xender = shadowOf(channel).getNextStartedActivity();
        android.net.Uri lesson = xender.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content", lesson.getScheme());
        assertTrue((xender.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI can be read through the content resolver and yields the same bytes as the
        // downloaded file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), channel.getContentResolver().openInputStream(lesson).readAllBytes());
    }

    /** The list row that shows the lesson's title. */
    static View lessonRow(View view, String title) {
        // Matches the whole title text, then climbs up from the text view until the next parent is
        // a RecyclerView or an AbsListView.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                    && !(row.getParent() instanceof android.widget.AbsListView)) row = (View) row.getParent();
            // If the climb runs out of View parents, the title is not inside a list, and null is
            // returned.
            return row.getParent() instanceof View ? row : null;
        }
        // Searches depth-first, and the first matching row wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = lessonRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }
}
