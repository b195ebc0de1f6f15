/*
 * Checks sign-up, log-in and log-in errors against a fresh StandInServer for each test. The tests
 * act on real activity views in Robolectric and read results from server.store, the started
 * activities, dialogs and toasts.
 */
package com.norvivia.newlms.AccountManager;

import android.app.Activity;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpCreatesTheAccountOnTheServer() {
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.firstname, "Ada");
        type(signUp, R.id.lastname, "Obi");
        type(signUp, R.id.email, "ada@school.example");
        type(signUp, R.id.phone, "08031234567");
        type(signUp, R.id.pass1, "secret1");
        type(signUp, R.id.pass2, "secret1");
        signUp.findViewById(R.id.register).performClick();

        // Registration reaches the server asynchronously, so the test waits for the record before
        // reading it.
        assertTrue(Screens.waitFor(() -> server.store.find("users", u -> "08031234567".equals(u.optString("phone"))) != null));
        JSONObject user = server.store.find("users", u -> "08031234567".equals(u.optString("phone")));
        assertEquals("Ada", user.optString("firstname"));
        // The password is stored as typed, so it can be compared directly.
        assertEquals("secret1", user.optString("password"));
        // The success dialog may come after the record is stored, so it is waited for separately.
        assertTrue(Screens.waitFor(() -> String.valueOf(Screens.dialogMessage()).startsWith("Registration complete")));
    }

    @Test
    public void logInReachesHomeWithTheAccountNameInTheSideBar() throws Exception {
        Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "08039876543");
        type(login, R.id.password, "pass123");
        login.findViewById(R.id.login).performClick();

        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // Screens.follow opens the activity the log-in screen started; the wait above makes sure
        // there is one.
        Activity home = Screens.follow(login);
        assertTrue(home instanceof HomeActivity);
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        Screens.settle();
        assertTrue(Screens.text(home).contains("Bola Ade"));
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "08039876543");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();

        // The server's refusal is shown as the dialog message and matched exactly, not by prefix.
        assertTrue(Screens.waitFor(() -> "Incorrect phone number or password".equals(Screens.dialogMessage())));
    }

    @Test
    public void anEmptyFieldAsksForTheLogInDetails() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "08039876543");
        // Only the phone is typed; the empty password alone is enough to stop the log-in with a
        // toast.
        login.findViewById(R.id.login).performClick();
        Screens.settle();
        assertEquals("Enter your login details", ShadowToast.getTextOfLatestToast());
    }
}
