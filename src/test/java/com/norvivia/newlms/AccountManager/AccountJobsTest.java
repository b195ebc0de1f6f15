/*
 * Drives the log-in screen in Robolectric against a StandInServer that is started before each test
 * and stopped after it, then checks both the screens and the records in server.store. The static
 * helpers wrap common moves: typing into fields, finding the latest showing AlertDialog, choosing
 * a list entry, filling an input dialog, pressing a button, and waiting for a dialog message. Each
 * action is followed by Screens.settle or a Screens.waitFor, so asynchronous replies have arrived
 * before the next step.
 */
package com.norvivia.newlms.AccountManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.phonenumberui.PhoneNumberActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs that start on the log-in screen: Google sign-in and the phone, password reset, terms of use. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or is no longer showing, so the waits
        // below keep polling until a new one is up.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Picks the entry of the bottom sheet (a list dialog) shown last. */
    static void pick(String title) {
        assertTrue(title, Screens.waitFor(() -> dialog() != null && dialog().getListView() != null));
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks by position. Entries are compared by their String.valueOf text, and a
                // title not in the list fails the test.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** Types the texts into the fields of the input dialog shown last and presses its OK button. */
    static void fill(String... texts) {
        // Waits until the dialog's view tree holds at least one EditText, since the dialog may
        // appear after an asynchronous step.
        assertTrue(Screens.waitFor(() -> dialog() != null && !edits(dialog().getWindow().getDecorView()).isEmpty()));
        List<EditText> edits = edits(dialog().getWindow().getDecorView());
        // Texts fill the fields in tree order; more texts than fields throws, and fewer texts
        // leave the remaining fields as they were.
        for (int i = 0; i < texts.length; i++) edits.get(i).setText(texts[i]);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        Screens.settle();
    }

    /**
     * Depth-first, parents before children, so fields come back in the order they sit in the
     * layout.
     */
    static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(edits(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static boolean shows(String message) {
        // Prefix match, so a message with extra wording after it still counts; a missing message
        // becomes "null" and keeps the wait going.
        return Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).startsWith(message));
    }

    /** Logs in through the log-in screen and opens the home it leads to. */
    static HomeActivity signIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // The home is started only after the server replies, so the wait runs until some activity
        // has been started.
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return (HomeActivity) Screens.follow(login);
    }

    static void profileTab(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        Screens.settle();
    }

    @Test
    public void googleSignInThatSignsNobodyInLeavesTheLogInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.gmail).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shows("Could not connect to gmail"));
    }

    /** The Google account is registered (password "1234", no phone), and the app's own phone confirmation runs. */
    @Test
    public void aGoogleAccountWithoutAPhoneConfirmsItsNumber() throws Exception {
        // A second account holding 08039876543, used later to check that a number already taken is
        // refused.
        Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        GoogleSignInApi.signInNextAs("Uche", "Eze", "uche@gmail.example");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.gmail).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Running the hub activity with the sign-in intent produces the result code and data that
        // login then receives.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(login).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // After sign-in the log-in screen asks for a phone number, which shows up as a new
        // activity started for a result.
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null));
        // By this point the Google account has been stored with the names the sign-in returned.
        JSONObject user = server.store.find("users", u -> "uche@gmail.example".equals(u.optString("email")));
        assertEquals("Uche", user.getString("firstname"));
        ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PhoneNumberActivity.class.getName(), ask.intent.getComponent().getClassName());

        // a number another account has is refused, and the number is asked for again
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("data", "08039876543"));
        assertTrue(shows("This phone number is already used by another account"));
        // Closing the refusal starts PhoneNumberActivity again to ask for a new number.
        press(AlertDialog.BUTTON_POSITIVE);
        ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(PhoneNumberActivity.class.getName(), ask.intent.getComponent().getClassName());

        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("data", "08035550000"));
        assertTrue(Screens.waitFor(() -> "08035550000".equals(login.getMyAccountSingleton().getPhoneNumber())));
        // Both the account held by the app and the stored record now carry the new number.
        assertEquals("08035550000", user.getString("phone"));

        // the same Google account signs in again: it logs in to its account, and the home opens
        GoogleSignInApi.signInNextAs("Uche", "Eze", "uche@gmail.example");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.gmail).performClick();
        signIn = shadowOf(again).getNextStartedActivityForResult();
        hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(again).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // the log-in screen made this device a new session: the user continues here
        assertTrue(shows("This account is signed in on another device"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(again::isFinishing));
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // Signing in a second time must reuse the account, so exactly one record has this email.
        assertEquals(1, server.store.all("users", u -> "uche@gmail.example".equals(u.optString("email"))).length());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSent() throws Exception {
        JSONObject user = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // textView34 opens the reset screen; Screens.follow returns the activity that login
        // started.
        login.findViewById(R.id.textView34).performClick();
        Activity reset = Screens.follow(login);
        assertTrue(reset instanceof PasswordResetActivity);

        reset.findViewById(R.id.resend).performClick();
        Screens.settle();
        // An empty email field is refused with a toast.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.email, "bola@school.example");
        reset.findViewById(R.id.resend).performClick();
        assertTrue(shows("Password reset code has been sent"));
        // Reads the code back from the record the server stored, so the test can type it.
        String code = server.store.find("passwordresets", r -> true).getString("code");

        // Picks a code certain to differ from the real one: if the stored code is "000000" it
        // types "111111", otherwise it types "000000".
        type(reset, R.id.code, "000000".equals(code) ? "111111" : "000000");
        type(reset, R.id.pass1, "newpass");
        type(reset, R.id.pass2, "newpass");
        reset.findViewById(R.id.update).performClick();
        assertTrue(shows("The code you entered is not correct"));
        // A wrong code must leave the stored password unchanged.
        assertEquals("pass123", user.getString("password"));

        type(reset, R.id.code, code);
        reset.findViewById(R.id.update).performClick();
        assertTrue(shows("Your password has been reset"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("newpass", user.getString("password"));
        // Once the success dialog is closed, the reset screen goes on to the home.
        assertTrue(Screens.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTermsLinkShowsTheTermsOfUse() throws Exception {
        // The terms screen shows whatever text the server holds for the document named "terms".
        server.store.insert("documents", new JSONObject().put("name", "terms").put("text", "Be kind to other learners."));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textView36).performClick();
        Activity terms = Screens.follow(login);
        assertTrue(terms instanceof TermsAndConditionsActivity);
        assertTrue(Screens.waitFor(() -> Screens.text(terms).contains("Be kind to other learners.")));
    }
}
