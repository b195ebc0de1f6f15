/*
 * Drives the memory-card tile of the home side bar against folders the test creates under external
 * storage. card builds the folder layout the app looks for, and browseToCard taps the tile and
 * walks InstallationGuide's folder browser into that folder with open. The tests then read what
 * the app stored in Global. The first two tests differ only in whether the Videos folder exists,
 * which decides whether the folder is accepted. The third calls SDCardScanner directly on the same
 * storage.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.OfflineStudy.InstallationGuide;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B8: the memory-card tile of the side bar, shown by the app's settings ("showmemorycard").
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryCardTest {
    StandInServer server;
    HomeActivity home;
    View tile;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        TimelineScreens.signIn(server, "Ada", "Obi");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tile = home.findViewById(R.id.sdcardparent);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A card folder as it is sold: the root-name folder holding Videos and subject.xml, inside "Card". */
    static File card(boolean withVideos) throws Exception {
        // The path is Card/ followed by Global.getRootName(), the same two names browseToCard
        // later opens one after the other in the guide.
        File root = new File(Environment.getExternalStorageDirectory(), "Card/" + Global.getRootName());
        // mkdirs returns false when the folder already exists, so this assertion also requires
        // each test to start without the card folder.
        assertTrue(root.mkdirs());
        // Videos is the lesson folder whose absence makes the app refuse the folder in
        // aFolderMissingTheLessonFolderIsRefused.
        if (withVideos) assertTrue(new File(root, "Videos").mkdir());
        assertTrue(new File(root, "subject.xml").createNewFile());
        return root;
    }

    /** Taps the tile, picks "Select SDCard Location" and walks the guide's folder browser to the card folder. */
    Activity browseToCard() {
        assertEquals(View.VISIBLE, tile.getVisibility());
        // DashboardTest.shown reads the tile's label; before any folder is chosen it must report
        // that no card was found.
        assertEquals("e-Learning Memory Card Not Detected in Device", DashboardTest.shown(home, R.id.sdcard));
        tile.performClick();
        TimelineScreens.pick("Select SDCard Location");
        Activity guide = Screens.follow(home);
        assertTrue(guide instanceof InstallationGuide);
        // The browser is entered one level at a time, first Card and then the root-name folder,
        // and only then is the current folder selected.
        open(guide, "Card");
        open(guide, Global.getRootName());
        guide.findViewById(R.id.select_folder).performClick();
        Screens.settle();
        return guide;
    }

    static void open(Activity guide, String folder) {
        ListView list = guide.findViewById(R.id.folder_list);
        // Has Robolectric fill the ListView with its rows before they are searched and clicked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with the folder name using equals, so the match is exact and
            // case-sensitive; the first matching position is clicked and the method returns.
            if (folder.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row matches, failing with the name of the folder it looked for.
        throw new AssertionError("no folder " + folder);
    }

    @Test
    public void theCardFolderPickedInTheGuideIsSetUpAndTheTileOpensOfflineStudy() throws Exception {
        File root = card(true);
        Activity guide = browseToCard();
        assertEquals("Folder location saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(guide.isFinishing());
        Global global = (Global) RuntimeEnvironment.getApplication();
        // The app records the path of subject.xml inside the chosen folder, not the folder itself,
        // under the key "xmlfileloc".
        assertEquals(root.getAbsolutePath() + "/subject.xml", global.readrec("xmlfileloc"));
        assertTrue(global.rootispresent());

        // With the card now set up, the same tile goes straight to OfflineVideoActivity instead of
        // the location menu.
        tile.performClick();
        Activity study = Screens.follow(home);
        assertTrue(study instanceof OfflineVideoActivity);
    }

    @Test
    public void aFolderMissingTheLessonFolderIsRefused() throws Exception {
        card(false);
        Activity guide = browseToCard();
        assertEquals("Database was not found in selected folder", Screens.dialogMessage());
        // A refused folder leaves the guide open and nothing marked present, unlike the success
        // path, where the guide finishes.
        assertFalse(guide.isFinishing());
        assertFalse(((Global) RuntimeEnvironment.getApplication()).rootispresent());
    }

    /** "Scan Device" searches from the device's root; the search itself, over the storage the test made. */
    @Test
    public void theScanPassesOverAnIncompleteFolderAndFindsTheCard() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Backup/ plus the root name holds subject.xml but no Videos folder, so it carries the
        // card folder's name while lacking the lesson folder.
        File incomplete = new File(storage, "Backup/" + Global.getRootName());
        assertTrue(incomplete.mkdirs());
        assertTrue(new File(incomplete, "subject.xml").createNewFile());
        File root = card(true);
        // The scan starts at the storage root; it must pass over the incomplete Backup copy and
        // return the subject.xml path inside Card.
        String found = new com.norvivia.newlms.Utils.SDCardScanner(home).scanDirectory(storage, -1);
        assertEquals(root.getAbsolutePath() + "/subject.xml", found);
    }
}
