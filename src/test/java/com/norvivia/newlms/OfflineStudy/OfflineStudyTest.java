package com.norvivia.newlms.OfflineStudy;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.InternetReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineStudyTest {
    StandInServer server;
    Global global;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        global = (Global) RuntimeEnvironment.getApplication();
        // Saves the new user as the signed-in account before any screen is built.
        global.saverec("login", Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the dashboard's memory-card tile (empty key and name) to the 32GB library's activation screen. */
    Activate openActivation() {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), OfflineVideoActivity.class);
        tile.putExtra("key", "");
        tile.putExtra("name", "");
        Activity videos = Robolectric.buildActivity(OfflineVideoActivity.class, tile).setup().get();
        // With an empty key the video screen moves on to the list of libraries at once.
        Activity libraries = Screens.follow(videos);
        assertTrue(libraries instanceof ContentProviderActivity);
        RecyclerView list = libraries.findViewById(R.id.recycler);
        // Waits for the four library entries to load.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        list.measure(0, 0);
        // The RecyclerView creates child views only after a measure and layout pass with a real
        // size.
        list.layout(0, 0, 1000, 2000);
        assertTrue(Screens.text(libraries).contains("Senior Secondary School (32GB)"));
        // The third entry (index 2) is the 32GB library.
        list.getChildAt(2).performClick();
        Activity library = Screens.follow(libraries);
        // The library screen finishes right after starting activation, as it has not been
        // activated.
        assertTrue(library.isFinishing());
        Activity activate = Screens.follow(library);
        assertEquals("New Product Activation: Senior Secondary School (32GB)",
                ((TextView) activate.findViewById(R.id.activationtitle)).getText().toString());
        return (Activate) activate;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theOfflineCodeForTheSentSerialIsRefused() {
        Activate activate = openActivation();
        type(activate, R.id.activationcode, "F3A9-7731-KQ20");
        type(activate, R.id.phonenumm, "08031234567");
        // Asking for an offline code sends a text message and saves the serial it sent under
        // "serialcode".
        activate.findViewById(R.id.offlineText).performClick();
        Screens.settle();
        assertEquals("We will send a text message right away. An offline code will be sent back to you shortly.", Screens.dialogMessage());
        String serial = global.readrec("serialcode");
        // The saved serial is `Runner().getLicenseKey` of the entered code; changing one character
        // of the code changes the key.
        assertEquals(new Runner().getLicenseKey("F3A9-7731-KQ20"), serial);
        assertNotEquals(serial, new Runner().getLicenseKey("F3A9-7731-KQ21"));

        // Entering the sent serial itself as the offline code must be refused.
        type(activate, R.id.offlinebtn, serial);
        activate.findViewById(R.id.btnactivate).performClick();
        Screens.settle();
        assertEquals("Invalid Offline Activation Code. Please verify that the 2 codes are correct.", Screens.dialogMessage());
        // A refused activation leaves "key_5" not marked as running.
        assertFalse(global.readrec("key_5").startsWith("running"));
    }

    @Test
    public void theLicenceServerRefusesTheOnlineActivation() throws Exception {
        // the host's part: the licence server's address leads to the stand-in server
        java.lang.reflect.Field queue = InternetReader.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(null, Volley.newRequestQueue(global, new HurlStack(url -> url.replace("https://lms-host.example", server.url()))));
        try {
            Activate activate = openActivation();
            type(activate, R.id.activationcode, "F3A9-7731-KQ20");
            type(activate, R.id.phonenumm, "08031234567");
            activate.findViewById(R.id.btnactivate).performClick();
            assertTrue(Screens.waitFor(() -> "This activation code could not be verified. Please contact customer care.".equals(Screens.dialogMessage())));
            assertFalse(global.readrec("key_5").startsWith("running"));
        } finally {
            // Clearing the queue in `finally` stops the rewriting queue from carrying into later
            // tests, even when an assertion fails.
            queue.set(null, null);
        }
    }

    @Test
    public void aShortCodeOrPhoneIsAskedForAgain() {
        Activate activate = openActivation();
        // A code of only two groups is rejected before the phone number is checked.
        type(activate, R.id.activationcode, "F3A9-7731");
        type(activate, R.id.phonenumm, "08031234567");
        activate.findViewById(R.id.btnactivate).performClick();
        Screens.settle();
        assertEquals("Please enter a valid activation code.", Screens.dialogMessage());
        type(activate, R.id.activationcode, "F3A9-7731-KQ20");
        // A seven-digit phone number is rejected once the code is valid.
        type(activate, R.id.phonenumm, "0803123");
        activate.findViewById(R.id.btnactivate).performClick();
        Screens.settle();
        assertEquals("Please enter a valid phone number.", Screens.dialogMessage());
    }

    /** The e-Learning memory card in the device: its subject list, its lesson database and one encrypted lesson. */
    static void insertMemoryCard(byte[] lesson) throws Exception {
        // The card sits under "Fusion" in external storage, with lessons stored per subject under
        // "Videos".
        File root = new File(android.os.Environment.getExternalStorageDirectory(), "Fusion");
        new File(root, "Videos/Biology").mkdirs();
        Files.write(new File(root, "subject.xml").toPath(), "<subjects><subject>Biology</subject></subjects>".getBytes());
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(root, "Videos/ss.db"), null);
        db.execSQL("CREATE TABLE subjects (id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE videos (id TEXT, title TEXT, file TEXT, subjectid TEXT, categoryid TEXT, blogid TEXT)");
        db.execSQL("CREATE TABLE quiz (id TEXT, videoid TEXT, time TEXT, question TEXT)");
        db.execSQL("INSERT INTO subjects VALUES ('1', 'Biology')");
        // Two lessons in subject "1": the cell video is the first and Osmosis the second.
        db.execSQL("INSERT INTO videos VALUES ('1', 'The cell', 'Biology/cell.mp4', '1', '5', ''), ('2', 'Osmosis', 'Biology/osmosis.mp4', '1', '5', '')");
        db.close();
        // Only the cell lesson is written, encrypted with the player's own cipher; closing the
        // stream through try-with-resources writes the cipher's final block.
        try (java.io.OutputStream out = new javax.crypto.CipherOutputStream(new java.io.FileOutputStream(new File(root, "Videos/Biology/cell.mp4")),
                com.norvivia.streamingplayer.VideoStreamingServer.getEncCipher())) {
            out.write(lesson);
        }
    }

    @Test
    public void inTrialModeTheFirstLessonPlaysDecryptedAndTheNextIsKept() throws Exception {
        byte[] lesson = new byte[300 * 1024];
        // A fixed seed gives the same 300 KiB of data on every run.
        new java.util.Random(7).nextBytes(lesson);
        insertMemoryCard(lesson);
        Activate activate = openActivation();
        activate.findViewById(R.id.tryproduct).performClick();
        Screens.settle();
        assertEquals("Some functions have been disabled", Screens.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The trial choice sets a static flag that the library reads when it plays lessons.
        assertTrue(Application.isProductTrialMode);
        OfflineVideoActivity library = (OfflineVideoActivity) Screens.follow(activate);
        assertFalse(library.isFinishing());
        android.widget.ListView list = library.findViewById(R.id.offline_list);
        assertEquals("Biology", list.getAdapter().getItem(0));
        // Clicking the subject lists its lessons below it, so position 1 becomes the second
        // lesson.
        list.performItemClick(null, 0, 0);
        assertEquals("2. Osmosis", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        Screens.settle();
        // Only the first lesson may be played in trial mode.
        assertEquals("This lesson is not available in trial mode. Activate the product to watch all the lessons.", Screens.dialogMessage());

        list.performItemClick(null, 0, 0);
        Activity player = Screens.follow(library);
        assertTrue(player instanceof com.norvivia.newlms.VideoPlayers.SimpleVideoPlayer);
        // the player's local server serves the lesson decrypted
        java.lang.reflect.Field field = com.norvivia.streamingplayer.StreamingVideoView.class.getDeclaredField("mServer");
        field.setAccessible(true);
        // Reads the player's private local server through reflection to reach the address it
        // serves the lesson from.
        com.norvivia.streamingplayer.VideoStreamingServer local = (com.norvivia.streamingplayer.VideoStreamingServer) field.get(player.findViewById(R.id.video));
        assertTrue(Screens.waitFor(() -> local.isRunning() && local.isDecryptionComplete()));
        try (java.io.InputStream in = new java.net.URL(local.getFileUrl()).openStream()) {
            // The bytes served match the original data, so the file was decrypted in full with the
            // cipher that encrypted it.
            assertArrayEquals(lesson, in.readAllBytes());
        }
    }
}
