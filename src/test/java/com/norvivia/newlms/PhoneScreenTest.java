/*
 * A single Robolectric test walks by touch from the splash screen through log-in, its links, the
 * five home tabs, the action bar buttons and the side bar, on a 360 by 740 dp configuration with
 * native graphics. touch checks that a control is shown, has a size and has its centre inside the
 * root, then sends a real down and up at that point and requires the view to report itself
 * pressed, which fails when another view takes the touch. assertLaidOut walks the whole view tree
 * and collects every text or control that has no size or spills past the screen edge, then fails
 * with that list. open joins the two: touch a control, follow the activity it starts and check
 * that screen's layout.
 */
package com.norvivia.newlms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.AccountManager.PasswordResetActivity;
import com.norvivia.newlms.AccountManager.SignUpActivity;
import com.norvivia.newlms.AccountManager.TermsAndConditionsActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SplashActivity;
import com.norvivia.newlms.Groups.UserSelectionActivity;
import com.norvivia.newlms.Utils.DownloadManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way in from the start on a phone of 360 by 740 dp, by touch: sign-in, sign-up, the home tabs and the side bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest {

    @Test
    public void everyControlOnTheWayInHasRoomOnTheScreenAndTakesATouch() throws Exception {
        StandInServer server = Screens.startServer();
        Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123");
        // The splash screen starts a screen that in turn starts log-in, hence the two follows.
        Activity start = Screens.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Activity login = Screens.follow(start);
        assertLaidOut(login);

        assertTrue(open(login, login.findViewById(R.id.register)) instanceof SignUpActivity);
        assertTrue(open(login, login.findViewById(R.id.textView36)) instanceof TermsAndConditionsActivity);
        // The email field must be shown, inside the screen and reachable by a touch.
        touch(login.findViewById(R.id.email));
        assertTrue(open(login, login.findViewById(R.id.textView34)) instanceof PasswordResetActivity);
        assertLaidOut(login);
        ((TextView) login.findViewById(R.id.phone)).setText("08039876543");
        ((TextView) login.findViewById(R.id.password)).setText("pass123");
        touch(login.findViewById(R.id.login));
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Activity home = Screens.follow(login);
        assertTrue(home instanceof HomeActivity);
        Screens.settle();

        String[] titles = {"Home", "Timeline", "My Courses", "Languages", "Profile"};
        int[] tabs = {R.id.navigation_home, R.id.navigation_timeline, R.id.navigation_courses, R.id.navigation_language, R.id.navigation_profile};
        // Tabs are visited from last to first, so the first touch leaves the home tab; each title
        // goes into a local the polling lambda can capture, and is compared with the activity
        // title.
        for (int i = tabs.length - 1; i >= 0; i--) {
            touch(home.findViewById(tabs[i]));
            String title = titles[i];
            assertTrue(title, Screens.waitFor(() -> title.equals(String.valueOf(home.getTitle()))));
            assertLaidOut(home);
        }
        ViewGroup bar = home.findViewById(R.id.action_bar);
        // Every ImageButton on the action bar is touched, including any that slides the side bar
        // in, whose transfer entry is used next.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) touch(bar.getChildAt(i));
        assertLaidOut(home);
        assertTrue(open(home, home.findViewById(R.id.sidebar).findViewById(R.id.transfer)) instanceof UserSelectionActivity);
        touch(home.findViewById(R.id.navigation_profile));
        // The downloads entry is reached from the profile tab touched just before.
        assertTrue(open(home, home.findViewById(R.id.downloads)) instanceof DownloadManagerActivity);
        server.stop();
    }

    /** Touches the view and checks the screen it opens. */
    private static Activity open(Activity from, View view) {
        touch(view);
        Activity next = Screens.follow(from);
        Screens.settle();
        assertLaidOut(next);
        return next;
    }

    /** A finger on the middle of the view: it must be there to be seen, and the press must land on it, not on a cover. */
    private static void touch(View view) {
        int[] place = new int[2];
        // Window coordinates, which are compared below with the root view's size.
        view.getLocationInWindow(place);
        View root = view.getRootView();
        assertTrue(name(view) + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        float x = place[0] + view.getWidth() / 2f, y = place[1] + view.getHeight() / 2f;
        // Only the right and bottom edges are checked here; a view lying partly off the left or
        // top edge is caught by assertLaidOut instead.
        assertTrue(name(view) + " is off the screen", x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout lets a view inside a scrolling container, where the pressed
        // state is delayed, become pressed before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        assertTrue(name(view) + " is covered", view.isPressed());
        // The up event keeps the down time, so it closes the same gesture and lets the view handle
        // it as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // and what it sets moving (the side bar sliding in or out) is drawn frame by frame till it comes to rest
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about 960 ms, each drawn so that animations advanced by drawing move
        // on.
        for (int frame = 0; frame < 60; frame++) {
            root.draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Screens.settle();
    }

    /** Every control and text shown on the screen (not on a page beside it) has a size and lies within the screen. */
    private static void assertLaidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        StringBuilder faults = new StringBuilder();
        check(root, false, root.getWidth(), root.getHeight(), faults);
        // The expected value is an empty list of faults; the message names the activity class and
        // its title.
        assertEquals(activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")", "", faults.toString());
    }

    private static void check(View view, boolean scrolled, int width, int height, StringBuilder faults) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] place = new int[2];
        view.getLocationInWindow(place);
        // A view lying wholly left or right of the screen, such as a neighbouring page, is not
        // checked itself, but its children still are.
        boolean beside = place[0] >= width || place[0] + view.getWidth() <= 0;
        // Controls are TextViews with text (buttons included), ImageButtons, CompoundButtons and
        // EditTexts, even empty ones.
        boolean control = view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageButton || view instanceof CompoundButton || view instanceof EditText;
        // Size and horizontal bounds are always checked, but the bottom edge only outside
        // scrolling containers: a 40 px-high button at y 720 on a 740 px root fails unless a
        // ScrollView holds it.
        if (control && !beside && (view.getWidth() == 0 || view.getHeight() == 0 || place[0] < 0
                || place[0] + view.getWidth() > width || !scrolled && place[1] + view.getHeight() > height))
            faults.append(name(view)).append(" at ").append(place[0]).append(',').append(place[1]).append(" is ")
                    .append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            // Once a scrolling container has been passed, scrolled stays true for everything below
            // it.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof AdapterView || view instanceof RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                check(((ViewGroup) view).getChildAt(i), scrolls, width, height, faults);
        }
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Falls back to the class name when the view has no id, and appends the quoted text for
        // TextViews, so fault lines identify the view.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() + text
                : view.getResources().getResourceEntryName(view.getId()) + text;
    }
}
