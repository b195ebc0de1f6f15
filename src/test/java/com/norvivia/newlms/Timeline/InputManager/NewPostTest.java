package com.norvivia.newlms.Timeline.InputManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Switches the home screen to the timeline and waits for its empty-state text so the menu is
     * ready, without asserting that text; the started activity must be the new post screen.
     */
    private Activity openNewPost(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        TimelineScreens.shows(home, "No discussions yet");
        shadowOf(home).clickMenuItem(R.id.status_update);
        Activity newPost = Screens.follow(home);
        assertTrue(newPost instanceof NewStatusUpdateActivity);
        return newPost;
    }

    @Test
    public void aPostWithAFileIsUploadedAndComesBackInTheTimeline() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity newPost = openNewPost(home);
        ((TextView) newPost.findViewById(R.id.edit_md)).setText("Notes for week one #physics");

        // the attachment tile opens the attachment sheet; "New Document" asks the system picker
        TimelineScreens.shows(newPost, "New Post");
        ((RecyclerView) newPost.findViewById(R.id.recycler)).getChildAt(0).performClick();
        TimelineScreens.pick("New Document");
        // The picker request is taken from the shadow and answered with a file written to the
        // cache, the way the system picker returns a chosen document.
        Intent picker = shadowOf(newPost).getNextStartedActivityForResult().intent;
        File file = new File(newPost.getCacheDir(), "week1.pdf");
        Files.write(file.toPath(), "%PDF-1.4 week one".getBytes());
        shadowOf(newPost).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        shadowOf(newPost).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "Post published successfully".equals(ShadowToast.getTextOfLatestToast())));
        // The always-true predicate takes the stored post; the server holds only this one.
        JSONObject post = server.store.find("posts", p -> true);
        assertEquals("false", post.getString("draft"));
        String stored = post.getJSONArray("album").getJSONObject(0).getString("image");
        // The album entry names the stored file, and the bytes under uploads/images/original/ must
        // equal those written, so the upload is checked byte for byte.
        assertArrayEquals("%PDF-1.4 week one".getBytes(), server.uploads.get("uploads/images/original/" + stored));

        // the timeline, loaded again, shows the new post
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) again.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(again, "Notes for week one"));
    }

    @Test
    public void textSharedFromAnotherAppOpensANewPostAndIsPublished() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        // another app's share sheet: the system finds who takes text from the manifest's filters
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Exam timetable is out");
        // Resolving through the package manager proves that the manifest's filter for plain-text
        // sends points at NewStatusUpdateActivity, instead of the test naming the class.
        android.content.pm.ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(NewStatusUpdateActivity.class.getName(), taker.activityInfo.name);
        // The class is set from the resolved info, so the activity receives the same action, type
        // and extra that a real share would deliver.
        Activity newPost = Robolectric.buildActivity(NewStatusUpdateActivity.class, share.setClassName(taker.activityInfo.packageName, taker.activityInfo.name)).setup().get();
        assertEquals("Exam timetable is out", ((TextView) newPost.findViewById(R.id.edit_md)).getText().toString());

        shadowOf(newPost).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "Post published successfully".equals(ShadowToast.getTextOfLatestToast())));
        // The stored body is checked to be plain Base64 of the shared text by decoding it with the
        // JDK decoder.
        assertEquals("Exam timetable is out", new String(java.util.Base64.getDecoder().decode(server.store.find("posts", p -> true).getString("post"))));
    }

    /** A small picture, as the gallery holds one, in the cache folder. */
    static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 40 bitmap compressed as PNG gives a small but real image file that code
            // decoding pictures can read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void severalImagesSharedFromAnotherAppArePublishedWithThePost() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        ArrayList<Uri> images = new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png"), picture("c.png")));
        publishShared(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images), "Our science fair", 3);
    }

    /** Shares into the app as another app would, publishes the post with the text, and checks its album holds the images. */
    void publishShared(Intent share, String text, int images) throws Exception {
        // Resolving also proves that a manifest filter accepts this action and MIME type; a null
        // result fails on the next line.
        android.content.pm.ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        Activity newPost = Robolectric.buildActivity(NewStatusUpdateActivity.class, share.setClassName(taker.activityInfo.packageName, taker.activityInfo.name)).setup().get();
        ((TextView) newPost.findViewById(R.id.edit_md)).setText(text);

        shadowOf(newPost).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "Post published successfully".equals(ShadowToast.getTextOfLatestToast())));
        JSONArray album = server.store.find("posts", p -> true).getJSONArray("album");
        // images is the expected album length; each entry's upload must exist and be non-empty,
        // though its bytes are not compared.
        assertEquals(images, album.length());
        for (int i = 0; i < album.length(); i++)
            assertTrue(server.uploads.get("uploads/images/original/" + album.getJSONObject(i).getString("image")).length > 0);
    }

    /** Another app's files, shared as a FileProvider shares them: a content Uri whose rows have a name but no file column. */
    public static class SharingApp extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query yields one row whose only column is the display name, the Uri's last
         * segment, so code looking for a data column finds none.
         */
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The shared name maps back to the file picture() wrote in the cache, opened read-only
            // as another app's provider would hand it over.
            return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void oneImageSharedFromAnotherAppsFileProviderIsPublishedWithThePost() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        // The provider is registered under the authority used in the Uri below, so that content
        // Uri resolves to SharingApp.
        Robolectric.setupContentProvider(SharingApp.class, "com.example.gallery.files");
        Uri image = Uri.parse("content://com.example.gallery.files/" + picture("d.png").getLastPathSegment());
        publishShared(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image), "Our class photo", 1);
    }

    @Test
    public void theProfilePictureAskedForWhileWritingGoesToTheProfileOnly() throws Exception {
        JSONObject user = TimelineScreens.signIn(server, "Ada", "Obi");
        // Clearing the photo and signing in again with the changed user makes the app treat this
        // account as having no profile picture.
        user.put("photo", "");
        TimelineScreens.signIn(user);
        Activity newPost = openNewPost(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ((TextView) newPost.findViewById(R.id.edit_md)).setText("My first post");
        shadowOf(newPost).clickMenuItem(R.id.save);
        assertTrue(Screens.waitFor(() -> "You should add a profile picture before you continue".equals(Screens.dialogMessage())));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent chooser = shadowOf(newPost).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(newPost).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture("me.png")));

        assertTrue(Screens.waitFor(() -> "Post published successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(user.getString("photo").length() > 0);
        // The chosen picture becomes the user's photo but must not be attached to the post, so the
        // album stays empty.
        assertEquals(0, server.store.find("posts", p -> true).getJSONArray("album").length());
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        Activity newPost = openNewPost(Robolectric.buildActivity(HomeActivity.class).setup().get());
        shadowOf(newPost).clickMenuItem(R.id.save);
        Screens.settle();
        // Checked right after settling with no wait, so the empty text is refused before any
        // request and no post row appears.
        assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.table("posts").size());
    }
}
