/*
 * Drives the home screen's timeline tab under Robolectric against a server that is started for
 * each test and stopped after it. Each test seeds users, posts, likes and channels straight into
 * the server's store, then opens HomeActivity on the timeline tab through the timeline helper. It
 * then taps views inside the first card of the list and checks both the screen and the rows the
 * store holds afterwards. Several tests edit the post object that addPost returned before the
 * screen opens, and they rely on those edits being what the app loads.
 */
package com.norvivia.newlms.DashBoard;

import android.app.Activity;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.TimelineScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no seeded rows carry over from one test
     * to the next.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTimelineTabShowsThePublishedPostsButNotDrafts() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        TimelineScreens.addPost(server, "Chika", "Welcome to the new term", false);
        TimelineScreens.addPost(server, "Chika", "Half-written notes", true);
        Activity home = timeline("Welcome to the new term");
        // The timeline helper has already waited for the published post's text, so the list is
        // loaded when this checks that the draft is absent.
        assertFalse(Screens.text(home).contains("Half-written notes"));
        // the card shows no advert button and no live line for a post that was never live
        assertFalse(Screens.text(home).contains("Btnaction") || Screens.text(home).contains("LIVE BROADCAST"));
    }

    /**
     * Builds and sets up HomeActivity, switches the bottom navigation to the timeline tab and
     * asserts that the given text appears. Callers pass text from the card they are about to tap,
     * so the card is on screen when the helper returns.
     */
    private static Activity timeline(String shown) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, shown));
        return home;
    }

    @Test
    public void aMemberJoinsTheLiveBroadcastOfAChannelsPost() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Waves, live now", false);
        // The channel is marked live, and its live_post points back at the seeded post, tying the
        // channel's broadcast to that card.
        JSONObject channel = server.store.insert("groups", new JSONObject().put("name", "Physics 101").put("image", "").put("lesson_fee", "0")
                .put("grouptype", "NORMAL").put("userid", post.getString("ownerid")).put("admins", new org.json.JSONArray())
                .put("is_live", "true").put("live_title", "Waves").put("live_post", post.getString("id")));
        // The signed-in user is made a member, so the card offers joining rather than the
        // channel's preview.
        server.store.insert("group_members", new JSONObject().put("groupid", channel.getString("id")).put("userid", me.getString("id")));
        // the post as the server keeps one written in a channel (putGroup), and live
        post.put("groupid", channel.getString("id")).put("groupname", "Physics 101").put("groupimage", "").put("groupadmin", "")
                .put("admins", new org.json.JSONArray()).put("live", "true");
        // The audio and storage permissions are granted up front, so the join path runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The empty loop that follows drains every activity HomeActivity started on its own, so
        // the later peek sees only the one the tap starts.
        Activity home = timeline("JOIN LIVE BROADCAST");
        while (shadowOf(home).getNextStartedActivity() != null) ;
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.startlive).performClick();

        // the member listens: the live player opens on the channel's broadcast, not the channel's sales preview
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        // Peeking leaves the started intent in place, so the follow on the next line can still
        // open it.
        assertEquals(com.norvivia.newlms.OnlineRadio.LiveVideoPlayerActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        // The opened player's title is expected to be the channel's live_title, "Waves".
        assertEquals("Waves", Screens.follow(home).getTitle().toString());

        // the same from the post's menu
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.imageView2).performClick();
        // The second route opens the card's menu (imageView2) and picks the join entry, and it
        // must open the same live player.
        TimelineScreens.pick("Join Live Broadcast");
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(com.norvivia.newlms.OnlineRadio.LiveVideoPlayerActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLikeIsCountedOnTheServerAndOnTheRow() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Welcome to the new term", false);
        // others' thumbs-down (degree 1) and awesome (degree 2) are not likes; another's thumbs-up (0) is
        for (String degree : new String[]{"1", "2", "0"})
            server.store.insert("likes", new JSONObject().put("postid", post.getString("id")).put("userid", Screens.addUser(server, "Uche" + degree, "Obi", "0803000000" + degree, "pass1").getString("id")).put("degree", degree));
        // my own awesome does not light the card's Like, so a tap likes
        server.store.insert("likes", new JSONObject().put("postid", post.getString("id")).put("userid", me.getString("id")).put("degree", "2"));
        // The trailing space keeps this from matching "1 Likes". With a single counted like, the
        // text is "1 Like " plus whatever follows.
        Activity home = timeline("1 Like ");
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.likelayout).performClick();

        // One like from another user plus the tap gives "2 Likes".
        assertTrue(TimelineScreens.shows(home, "2 Likes"));
        // The user's own like row has its degree changed to "0" instead of a second row being
        // added. find returns the only row carrying this user's id.
        assertTrue(Screens.waitFor(() -> "0".equals(server.store.find("likes", l -> me.optString("id").equals(l.optString("userid"))).optString("degree"))));
        JSONObject like = server.store.find("likes", l -> me.optString("id").equals(l.optString("userid")));
        assertEquals(post.getString("id"), like.getString("postid"));
    }

    @Test
    public void theAuthorDeletesAPostThroughItsOptions() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Old notice", false);
        // The seeded post is handed to the signed-in user, so its options offer "Delete Post".
        post.put("ownerid", me.getString("id")).put("senderid", me.getString("id")).put("sendername", "Ada Obi");
        Activity home = timeline("Old notice");
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.imageView2).performClick();
        TimelineScreens.pick("Show Post Options");
        TimelineScreens.pick("Delete Post");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The table empties only if its single post was removed on the server.
        assertTrue(Screens.waitFor(() -> server.store.table("posts").isEmpty()));
        assertTrue(Screens.waitFor(() -> !Screens.text(home).contains("Old notice")));
    }

    @Test
    public void aPostSharedToTheTimelineIsStoredWithWhatTheSharerSaid() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Scholarship forms are out", false);
        Activity home = timeline("Scholarship forms are out");
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.sharelayout).performClick();
        TimelineScreens.pick("Share to Timeline");
        TimelineScreens.answer("Apply before Friday");

        assertTrue(Screens.waitFor(() -> "Post shared".equals(ShadowToast.getTextOfLatestToast())));
        // The shared flag "1" tells the new share row apart from the original post, which was
        // seeded without it.
        JSONObject share = server.store.find("posts", p -> "1".equals(p.optString("shared")));
        assertEquals(me.getString("id"), share.getString("ownerid"));
        // The sharer's text is stored Base64-encoded, so it is decoded before it is compared.
        assertEquals("Apply before Friday", new String(java.util.Base64.getDecoder().decode(share.getString("sharetext"))));
        // The original post's share count goes to "1". The check waits because this update may
        // land after the toast.
        assertTrue(Screens.waitFor(() -> "1".equals(post.optString("sharecount"))));
    }

    @Test
    public void aPostSharedToAChannelOffersEachOfMyChannelsAndLandsInThePickedOne() throws Exception {
        JSONObject me = TimelineScreens.signIn(server, "Ada", "Obi");
        TimelineScreens.addPost(server, "Chika", "Lab safety rules", false);
        // Two channels, each with the signed-in user as a member, should both be offered in the
        // picker.
        JSONObject[] channels = new JSONObject[2];
        String[] names = {"Physics 101", "Chemistry 201"};
        for (int i = 0; i < 2; i++) {
            channels[i] = server.store.insert("groups", new JSONObject().put("name", names[i]).put("image", "").put("admins", new org.json.JSONArray()));
            server.store.insert("group_members", new JSONObject().put("groupid", channels[i].getString("id")).put("userid", me.getString("id")));
        }
        Activity home = timeline("Lab safety rules");
        ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.sharelayout).performClick();
        TimelineScreens.pick("Share to Channel");
        // The wait is for a showing dialog that holds listView4, because the share menu's dialog
        // can still be the latest one for a while.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView4) != null));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // Settling lets the picker's list bind its rows before they are counted.
        Screens.settle();
        ListView list = picker.findViewById(R.id.listView4);
        // both channels are on screen as rows, and the empty notice is not
        assertEquals(2, list.getChildCount());
        assertFalse(picker.findViewById(R.id.empty_title).isShown());
        // This taps the second row (position 1), which is expected to be "Chemistry 201", so the
        // share must land in channels[1].
        list.performItemClick(list.getChildAt(1), 1, 1);
        TimelineScreens.answer("For the lab group");
        assertTrue(Screens.waitFor(() -> server.store.find("posts", p -> "1".equals(p.optString("shared"))) != null));
        assertEquals(channels[1].getString("id"), server.store.find("posts", p -> "1".equals(p.optString("shared"))).getString("groupid"));
    }

    @Test
    public void aPhotoOfAPostOpensItsGallery() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Sports day photos", false);
        // The post's album gets two photos, race.jpg and prize.jpg, which the gallery must receive
        // together.
        post.getJSONArray("album").put(new JSONObject().put("id", "7").put("image", "race.jpg"))
                .put(new JSONObject().put("id", "8").put("image", "prize.jpg"));
        Activity home = timeline("Sports day photos");
        // The card holds its own view with id recycler, the photo strip. It is looked up from the
        // card, because a lookup from the activity would give the outer list.
        android.view.ViewGroup strip = ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.recycler);
        strip.getChildAt(0).findViewById(R.id.imageView21).performClick();

        Activity gallery = Screens.follow(home);
        assertTrue(gallery instanceof com.norvivia.newlms.Timeline.NewGalleryActivity);
        // The gallery gets the whole album as its "data" extra, not just the tapped photo.
        String items = gallery.getIntent().getStringExtra("data");
        assertTrue(items.contains("race.jpg") && items.contains("prize.jpg"));
    }

    @Test
    public void aPhotoSharedFromItsGalleryIsHandedOverAsAReadableContentUri() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        JSONObject post = TimelineScreens.addPost(server, "Chika", "Sports day photos", false);
        post.getJSONArray("album").put(new JSONObject().put("id", "7").put("image", "race.jpg"));
        // A real 4×4 PNG is served at the photo's upload path, so the gallery has readable image
        // bytes to hand on.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.uploads.put("uploads/images/original/race.jpg", png.toByteArray());
        Activity home = timeline("Sports day photos");
        android.view.ViewGroup strip = ((ListView) home.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.recycler);
        strip.getChildAt(0).findViewById(R.id.imageView21).performClick();
        Activity gallery = Screens.follow(home);

        gallery.findViewById(R.id.morebutton).performClick();
        TimelineScreens.pick("Share Photo");
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes each intent it returns, so the first non-null one is kept.
        android.content.Intent[] share = new android.content.Intent[1];
        assertTrue(Screens.waitFor(() -> (share[0] = shadowOf(gallery).getNextStartedActivity()) != null));
        android.net.Uri photo = share[0].getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // a content URI the receiving app is allowed to read, not a raw file path
        assertEquals("content", photo.getScheme());
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue((share[0].getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver proves it resolves to the downloaded
        // bytes.
        assertTrue(gallery.getContentResolver().openInputStream(photo).readAllBytes().length > 0);
    }
}
