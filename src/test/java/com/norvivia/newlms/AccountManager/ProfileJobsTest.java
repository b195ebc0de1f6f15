/*
 * Robolectric tests that drive the profile tab of HomeActivity and the screens it opens, against a
 * local server holding one account, Bola. Each test signs in with the shared helpers from
 * AccountJobsTest, clicks through menus and dialogs with pick, fill and press, and then checks two
 * things: the text on screen, and the server records the app should have changed, either the
 * account's JSONObject or rows in server.store tables. Some tests put fields on the account record
 * or insert rows before signing in, so the app reads them with the account. setUp starts the
 * server and adds the account before each test, and tearDown stops it afterwards.
 */
package com.norvivia.newlms.AccountManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;

import static com.norvivia.newlms.AccountManager.AccountJobsTest.fill;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.pick;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.press;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.profileTab;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.shows;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.signIn;
import static com.norvivia.newlms.AccountManager.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the profile tab (UserProfileFragment, a tab of HomeActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The server belongs to one test; setUp creates it and tearDown stops it.
     */
    StandInServer server;
    /**
     * This is the account record returned by addUser. Tests read fields such as password, photo
     * and referrer from it after an app action to see what the server saved, and some put fields
     * on it before sign-in.
     */
    JSONObject bola;

    @Before
    public void setUp() throws Exception {
        // The server is started first, so the account can be added to it on the next line.
        server = Screens.startServer();
        bola = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, so the next setUp starts its own.
        server.stop();
    }

    /** The profile tab's own view (the side bar has views of the same ids). */
    static View profile(HomeActivity home) {
        // The tab is opened through the shared helper before the search, so its fragment is among
        // those attached.
        profileTab(home);
        // The fragment is found by its type and its own view is returned. A findViewById on the
        // activity could hit the side bar's view with the same id instead.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment instanceof UserProfileFragment) return fragment.getView();
        // The test fails if no UserProfileFragment is attached after the tab is opened.
        throw new AssertionError("no profile tab");
    }

    /**
     * The tree is searched depth first for a Button whose text equals the given string exactly and
     * with case. It returns null if none is found, so a caller's performClick would throw.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        // Children are searched in index order, and the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void theProfileTabShowsTheAccount() throws Exception {
        // The tab view's context is cast to Activity, and all of that screen's text is gathered.
        View tab = profile(signIn("08039876543", "pass123"));
        String shown = Screens.text((Activity) tab.getContext());
        assertTrue(shown.contains("Bola Ade"));
        assertTrue(shown.contains("08039876543"));
        // The header carries the id the server gave the account.
        assertTrue(shown.contains("User Profile - " + bola.getString("id")));
    }

    @Test
    public void editProfileSavesTheNewNameAndTheTabShowsIt() throws Exception {
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.edituser).performClick();
        pick("Edit Profile");
        // A peek leaves the intent queued for Screens.follow. The saved IntentForResult is used
        // later to hand home the form's result.
        ShadowActivity.IntentForResult edit = shadowOf(home).peekNextStartedActivityForResult();
        Activity form = Screens.follow(home);
        assertTrue(form instanceof SignUpActivity);
        type(form, R.id.firstname, "Bolanle");
        form.findViewById(R.id.register).performClick();
        // The app's confirmation dialog and the server record are both checked after a single
        // submit.
        assertTrue(shows("Account update was successful"));
        assertEquals("Bolanle", bola.getString("firstname"));
        // The dialog is dismissed first, and then the test waits for the form to finish.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(form::isFinishing));
        // RESULT_OK is delivered to home as the edit form's result. After that, the screen, the
        // side bar and the tab are expected to show the new name.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Screens.waitFor(() -> Screens.text(home).contains("Bolanle Ade")));
        assertEquals("Bolanle Ade", ((TextView) home.findViewById(R.id.sidebar).findViewById(R.id.textView8)).getText().toString());
        // Polling is used, and profile() opens the tab again on each try, until it shows the new
        // name.
        assertTrue(Screens.waitFor(() -> "Bolanle Ade".equals(((TextView) profile(home).findViewById(R.id.name)).getText().toString())));

        // a second edit, from the side bar while another tab is in view, starts from the edited account
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        // The side bar's own edituser button is clicked, because the timeline tab is now in view.
        home.findViewById(R.id.sidebar).findViewById(R.id.edituser).performClick();
        pick("Edit Profile");
        edit = shadowOf(home).peekNextStartedActivityForResult();
        Activity again = Screens.follow(home);
        // The form opens filled with the first edit's name, not the name used at sign-in.
        assertEquals("Bolanle", ((TextView) again.findViewById(R.id.firstname)).getText().toString());
        type(again, R.id.lastname, "Adeyemi");
        again.findViewById(R.id.register).performClick();
        assertTrue(shows("Account update was successful"));
        press(AlertDialog.BUTTON_POSITIVE);
        // This time only the result is delivered, without waiting for the form to finish.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        // the profile tab, opened again, shows the account as edited
        assertTrue(Screens.waitFor(() -> "Bolanle Adeyemi".equals(((TextView) profile(home).findViewById(R.id.name)).getText().toString())));
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenSavesTheNew() throws Exception {
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.edituser).performClick();
        pick("Change Password");
        // The dialog fields are filled in order: the current password, the new one, and the new
        // one again.
        fill("wrong", "abcde", "abcde");
        assertEquals("The password you have provided is incorrect", ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged after the wrong current one is given.
        assertEquals("pass123", bola.getString("password"));
        fill("pass123", "abcde", "abcde");
        assertTrue(shows("Password updated"));
        assertEquals("abcde", bola.getString("password"));
    }

    @Test
    public void aNewProfilePictureIsKeptAndServedAtItsAddress() throws Exception {
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.profile).performClick();
        pick("Update Profile Picture");
        // The chooser intent is taken, not peeked. Its intent is the key that receiveResult
        // answers below.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 40 PNG is written, so the upload carries non-empty bytes.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI is handed back as the image picked in the chooser.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The test waits until the server record has a photo name, which means the upload
        // finished.
        assertTrue(Screens.waitFor(() -> bola.optString("photo").length() > 0));

        // the account read again carries the picture, at an address the server answers with the upload
        boolean[] in = {false};
        // Logging in again refreshes the account singleton from the server, so getImageUrl
        // reflects the new photo.
        home.Login(new LoginListener() {
            public void onLoggedIn() { in[0] = true; }
            public void onFail(String message) { }
        });
        assertTrue(Screens.waitFor(() -> in[0]));
        String url = home.getMyAccountSingleton().getImageUrl();
        // The expected address is Image.checkHttp applied to the stored photo name.
        assertEquals(Image.checkHttp(bola.getString("photo")), url);
        try (InputStream served = new URL(url).openStream()) {
            // The server keeps the upload under this key. The bytes served at the URL must equal
            // them, and there must be at least one.
            byte[] kept = server.uploads.get("uploads/images/original/" + bola.getString("photo"));
            assertTrue(kept.length > 0 && Arrays.equals(kept, served.readAllBytes()));
        }
    }

    @Test
    public void anotherAccountIsAddedAndTheFirstSwitchedBackTo() throws Exception {
        // The flag goes on the record before sign-in, so the app reads it with the account.
        bola.put("school_owner", "true");
        Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.edituser).performClick();
        pick("Switch Account");
        pick("Add New Account");
        // Chidi's number and password are entered in the add-account dialog.
        fill("08031112222", "chidi1");
        // Adding an account finishes this HomeActivity. The singleton then holds the new account.
        assertTrue(Screens.waitFor(() -> home.isFinishing()));
        assertEquals("Chidi Okafor", home.getMyAccountSingleton().getFullName());

        // This follows the HomeActivity that the finishing one started.
        HomeActivity again = (HomeActivity) Screens.follow(home);
        assertTrue(Screens.text(again).contains("Chidi Okafor"));
        profile(again).findViewById(R.id.edituser).performClick();
        pick("Switch Account");
        // The switch dialog lists the saved account by its full name.
        pick("Bola Ade");
        assertEquals("Bola Ade", again.getMyAccountSingleton().getFullName());
        // the saved account signs in again with its own credentials
        boolean[] in = {false};
        again.Login(new LoginListener() {
            public void onLoggedIn() { in[0] = true; }
            public void onFail(String message) { }
        });
        assertTrue(Screens.waitFor(() -> in[0]));
        // The login after the switch reaches Bola's id, so her credentials were kept with the
        // saved account.
        assertEquals(bola.getString("id"), again.getMyAccountSingleton().getId());
    }

    @Test
    public void referAndEarnLinksAReferredUserAndListsThem() throws Exception {
        JSONObject chidi = Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        // his first purchase, on which the referrer earns
        server.store.insert("purchases", new JSONObject().put("userid", chidi.getString("id")).put("type", "Product").put("amount", "4200"));
        HomeActivity home = signIn("08039876543", "pass123");
        home.findViewById(R.id.refx).performClick();
        Activity refer = Screens.follow(home);
        assertTrue(refer instanceof ReferAndEarnActivity);
        // The count reads zero before anyone is linked.
        assertTrue(Screens.waitFor(() -> Screens.text(refer).contains("You have referred 0 users")));
        shadowOf(refer).clickMenuItem(R.id.action_add);
        // the profile ID Chidi's side bar shows him
        fill(new User(chidi).getMD5userID());
        assertTrue(shows("Chidi Okafor has been linked to your account"));
        // Chidi's server record now names Bola's id as referrer.
        assertEquals(bola.getString("id"), chidi.getString("referrer"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> Screens.text(refer).contains("Chidi Okafor")));
        assertFalse(Screens.text(refer).contains("You have not referred anyone yet"));
        assertTrue(Screens.text(refer).contains("4,200"));
        // signed in again, the profile counts him
        boolean[] in = {false};
        home.Login(new LoginListener() {
            public void onLoggedIn() { in[0] = true; }
            public void onFail(String message) { }
        });
        assertTrue(Screens.waitFor(() -> in[0]));
        // A fresh HomeActivity is built after the login, so its profile tab reads the refreshed
        // account and its referral count.
        HomeActivity again = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("1 referred", ((android.widget.TextView) profile(again).findViewById(R.id.refer)).getText().toString());
    }

    @Test
    public void updateReferralSetsMyReferrer() throws Exception {
        JSONObject chidi = Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        HomeActivity home = signIn("08031112222", "chidi1");
        profile(home).findViewById(R.id.profile).performClick();
        pick("Update Referral");
        // Here the raw server id is entered, unlike refer-and-earn above, which uses the MD5 form.
        fill(bola.getString("id"));
        assertTrue(shows("Referral details updated"));
        assertEquals(bola.getString("id"), chidi.getString("referrer"));
    }

    @Test
    public void becomingATutorNeedsEveryStepThenSubmitsTheBankDetails() throws Exception {
        bola.put("photo", "bola.jpg");
        // The document named agreement supplies the text the MOU screen must show.
        server.store.insert("documents", new JSONObject().put("name", "agreement").put("text", "Tutors are paid monthly."));
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.tutorview).performClick();
        // The test polls until home has started an activity, because the MOU screen is not opened
        // right away.
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity mou = Screens.follow(home);
        assertTrue(mou instanceof MOUActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(mou).contains("Tutors are paid monthly.")));
        mou.findViewById(R.id.accept).performClick();
        // The test lets pending work run so the accept click takes effect before scrolling.
        Screens.settle();
        ((androidx.recyclerview.widget.RecyclerView) mou.findViewById(R.id.recycle)).scrollToPosition(2);
        // After scrolling the list to position 2, the test settles again so the row holding SUBMIT
        // is laid out for the text search.
        Screens.settle();
        button(mou.getWindow().getDecorView(), "SUBMIT").performClick();
        // Submitting with the step fields empty is refused with this toast.
        assertEquals("Please complete all steps", ShadowToast.getTextOfLatestToast());

        // The two arrays pair by index: fields[i] gets values[i], so their lengths must stay
        // equal.
        int[] fields = {R.id.level, R.id.course, R.id.faculty, R.id.institution, R.id.bank_name, R.id.account_name, R.id.account_number};
        String[] values = {"200 Level", "Physics", "Science", "State University", "First Bank", "Bola Ade", "0123456789"};
        for (int i = 0; i < fields.length; i++) type(mou, fields[i], values[i]);
        Screens.settle();
        button(mou.getWindow().getDecorView(), "SUBMIT").performClick();
        assertTrue(shows("Your request has been submitted"));
        // The saved agreement is found by its user matching Bola's id.
        JSONObject agreement = server.store.find("agreements", a -> bola.optString("id").equals(a.optString("user")));
        assertEquals("First Bank", agreement.getString("bank_name"));
        assertEquals("0123456789", agreement.getString("account_number"));
    }

    @Test
    public void aStaffMemberClocksInAndOutFromTheWorkReport() throws Exception {
        // The account gets the ADMIN role on its record before sign-in.
        bola.put("approle", "ADMIN");
        HomeActivity home = signIn("08039876543", "pass123");
        profile(home).findViewById(R.id.profile).performClick();
        pick("View Profile");
        Activity own = Screens.follow(home);
        assertTrue(own instanceof SingleUserProfileActivity);
        own.findViewById(R.id.morebtn).performClick();
        pick("Work Report");
        // The path runs from View Profile to the own profile screen, then from Work Report to
        // MyOfficeActivity.
        Activity office = Screens.follow(own);
        assertTrue(office instanceof MyOfficeActivity);
        office.findViewById(R.id.clockin).performClick();
        assertTrue(shows("Thank you for clocking in"));
        // The workday row for Bola must have a non-empty time in.
        JSONObject day = server.store.find("workdays", w -> bola.optString("id").equals(w.optString("user")));
        assertTrue(day.getString("timein").length() > 0);
        press(AlertDialog.BUTTON_POSITIVE);

        // the day's report, opened again, shows the clocking in
        own.findViewById(R.id.morebtn).performClick();
        pick("Work Report");
        Activity report = Screens.follow(own);
        // A second Work Report screen, opened from the profile again, must show the clocking in.
        assertTrue(Screens.waitFor(() -> Screens.text(report).contains("Clocked in")));

        // a clocking out that the server refuses is shown as refused, and the screen stays
        server.store.table("workdays").remove(day);
        shadowOf(office).clickMenuItem(R.id.action_logout);
        // The logout menu item asks for confirmation, and the positive button sends the clocking
        // out.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("You did not clock in today"));
        // After the refusal, the office screen must still be open.
        assertFalse(office.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        server.store.table("workdays").add(day);

        shadowOf(office).clickMenuItem(R.id.action_logout);
        // With the row restored, the same menu item first shows this warning, and the positive
        // button confirms it.
        assertTrue(shows("Be sure to log out only at the close of work"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Thank you for clocking out"));
        // The time out is written to the same row object that was restored.
        assertTrue(day.getString("timeout").length() > 0);
    }

    @Test
    public void anotherUsersAccountIsReportedWithDetails() throws Exception {
        JSONObject chidi = Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        HomeActivity home = signIn("08039876543", "pass123");
        // User.viewProfile opens another account's profile from home.
        new User(chidi).viewProfile(home);
        Activity other = Screens.follow(home);
        assertEquals("Chidi Okafor", ((android.widget.TextView) other.findViewById(R.id.name)).getText().toString());

        other.findViewById(R.id.morebtn).performClick();
        pick("Report Account");
        fill("");
        // Empty details are refused with this toast, and no report row is stored.
        assertEquals("Please give more details", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("reports").isEmpty());

        other.findViewById(R.id.morebtn).performClick();
        pick("Report Account");
        fill("Sends me spam");
        assertTrue(shows("Thank you. The account has been reported"));
        // The predicate matches any row. The first row is taken, which is the only report sent.
        JSONObject report = server.store.find("reports", r -> true);
        assertEquals(bola.getString("id"), report.getString("reporter"));
        assertEquals(chidi.getString("id"), report.getString("account"));
        assertEquals("Sends me spam", report.getString("message"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the thank-you dialog finishes the reported account's profile screen.
        assertTrue(other.isFinishing());
    }

    @Test
    public void anotherUsersProfileListsThePostsTheyWrote() throws Exception {
        JSONObject chidi = Screens.addUser(server, "Chidi", "Okafor", "08031112222", "chidi1");
        // There are three posts: two by Chidi and one by Bola between them.
        String[][] posts = {{chidi.getString("id"), "Motion", "Speed is distance over time."},
                {bola.getString("id"), "Cells", "The cell is the unit of life."}, {chidi.getString("id"), "Waves", "Light travels as a wave."}};
        for (String[] post : posts)
            server.store.insert("posts", new JSONObject().put("senderid", post[0]).put("title", MyBase64.encode(post[1]))
                    .put("post", MyBase64.encode(post[2])).put("type", "Note").put("time", "2026-12-10 09:00:00").put("draft", "false"));
        HomeActivity home = signIn("08039876543", "pass123");
        new User(chidi).viewProfile(home);
        SingleUserProfileActivity other = (SingleUserProfileActivity) Screens.follow(home);
        // the newest first, and none of another user's
        assertTrue(Screens.waitFor(() -> Screens.text(other).contains("Light travels as a wave.")));
        List<String> titles = new ArrayList<>();
        // Each row's first data item is read as a News, and its title is collected.
        for (Timeline row : other.postArrayList) titles.add(((News) row.getDataArray().get(0)).getTitle());
        // Only Chidi's titles appear, with the last inserted first.
        assertEquals(Arrays.asList("Waves", "Motion"), titles);
        // The empty-state layout is hidden once posts are listed.
        assertEquals(View.GONE, other.findViewById(R.id.empty_Layout).getVisibility());
    }
}
