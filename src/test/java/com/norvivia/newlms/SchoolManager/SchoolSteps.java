/*
 * Builds the fixtures and screen-driving steps that the school tests share. School and member rows
 * are written straight into the server's store, and a phone number is then signed in and walked to
 * the portal through the home menu, the intro and the school list. The dialog helpers search
 * Robolectric's shown dialogs from newest to oldest. The list helpers first lay a list out at a
 * fixed 1000 by 20000 size, so that every row exists as a child before it is searched. Most steps
 * end by running the main looper through Screens.settle or waitFor, so that server answers arrive
 * before the next step runs.
 */
package com.norvivia.newlms.SchoolManager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school tests' own steps: a school in the server's store, and a user's way into its portal. */
public class SchoolSteps {
    /** The portal's intro screen the last portal was opened from. */
    public static Activity intro;

    /** A school with classes JSS1 and JSS2, arms A and B, two terms and two subjects. */
    public static JSONObject school(StandInServer server) throws Exception {
        // insert hands back the stored row with its assigned id, and every row below keys on that
        // id. School must therefore run before member, or member's class and arm lookups find
        // nothing.
        JSONObject school = server.store.insert("schools", new JSONObject().put("name", "Hill Crest College")
                .put("address", "4 Hill Road").put("phone", "0801").put("email", "office@hillcrest.example"));
        String id = school.getString("id");
        // Each row carries school_id so that find can tell this school's classes, arms, terms and
        // subjects apart from those of any other school in the same store.
        for (String c : new String[]{"JSS1", "JSS2"}) server.store.insert("classes", new JSONObject().put("school_id", id).put("class", c));
        for (String a : new String[]{"A", "B"}) server.store.insert("arms", new JSONObject().put("school_id", id).put("subclass", a));
        for (String t : new String[]{"First Term", "Second Term"}) server.store.insert("terms", new JSONObject().put("school_id", id).put("term", t));
        for (String s : new String[]{"Mathematics", "English"}) server.store.insert("subjects", new JSONObject().put("school_id", id).put("subject", s));
        return school;
    }

    /** A user of the school: role "2" staff (with role codes, "6" admin) or "3" student in a class and arm. */
    public static JSONObject member(StandInServer server, JSONObject school, String first, String last, String phone,
                                    String role, JSONArray roles, String schoolClass, String arm) throws Exception {
        // The account gets the password that signIn always types, so a member made here can log in
        // through home or portal.
        JSONObject user = Screens.addUser(server, first, last, phone, "pass123");
        String id = school.getString("id");
        // Class and arm are stored as row ids rather than names, looked up through find.
        // matric_num is built from the user id, so a user whose id is 5 gets "HC/5".
        server.store.insert("school_members", new JSONObject().put("school_id", id).put("user_id", user.getString("id"))
                .put("role", role).put("roles", roles).put("matric_num", "HC/" + user.getString("id"))
                .put("class", find(server, "classes", "class", id, schoolClass)).put("arm", find(server, "arms", "subclass", id, arm)));
        return user;
    }

    /**
     * Returns the id of this school's row whose key column equals name, or "" when no row matches,
     * so a misspelt class or arm is not reported here and reaches the member row as "".
     */
    public static String find(StandInServer server, String table, String key, String schoolId, String name) throws Exception {
        JSONObject row = server.store.find(table, r -> r.optString("school_id").equals(schoolId) && r.optString(key).equals(name));
        return row == null ? "" : row.getString("id");
    }

    /** Logs in, opens the portal from the home screen's menu and picks the school in it, which opens the portal on it. */
    public static Activity portal(String phone) {
        return portal(home(phone));
    }

    /** Opens the portal from the home screen's menu; the school is picked in a second opening of the list (the first closed with Back). */
    public static Activity portal(Activity home) {
        Activity first = opened(home);
        // The list button is clicked only after the screen's recycler has an adapter, which is
        // when the screen has loaded.
        assertTrue(Screens.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) first.findViewById(R.id.recycler)).getAdapter() != null));
        first.findViewById(R.id.schoollist).performClick();
        assertTrue(Screens.waitFor(() -> hasItem("Hill Crest College")));
        // dialog returns the newest list dialog still showing, so Back closes the one just opened,
        // after waiting until it lists the school.
        dialog(d -> d.getListView() != null).onBackPressed();
        first.findViewById(R.id.schoollist).performClick();
        pick("Hill Crest College");
        // next waits until the pick has asked for a new screen and then builds that screen.
        Activity portal = next(first);
        // the grid comes once the school's settings are loaded
        assertTrue(Screens.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) portal.findViewById(R.id.recycler)).getAdapter() != null));
        return portal;
    }

    /** The portal the home screen's menu opens, past its intro. */
    public static Activity opened(Activity home) {
        // Fails the test here, with a plain assertion, when the home screen's options menu has no
        // portal item.
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.school_portal));
        shadowOf(home).clickMenuItem(R.id.school_portal);
        // Kept in the static field, so a test can reach the intro screen again after this call
        // returns.
        intro = Screens.follow(home);
        intro.findViewById(R.id.getstarted).performClick();
        return Screens.follow(intro);
    }

    /** Logs in through the log-in screen; the home screen it opens. */
    public static Activity home(String phone) {
        return next(signIn(phone));
    }

    /** Sends the log-in screen, filled in; the log-in screen. */
    static Activity signIn(String phone) {
        // setup runs the activity through create, start and resume, so its views exist before they
        // are filled.
        Activity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.password)).setText("pass123");
        // The log-in screen itself is returned, because the server answers the log-in later; home
        // waits for the next screen through next.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The screen the activity starts next, once it has asked for it. */
    public static Activity next(Activity from) {
        // peekNextStartedActivity leaves the intent in place, so follow can still take it and
        // build the screen.
        assertTrue(Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Screens.follow(from);
    }

    /** The last shown dialog (still showing) that passes the test. */
    public static AlertDialog dialog(java.util.function.Predicate<AlertDialog> test) {
        // Robolectric records every dialog ever shown, so the list is walked from its end to find
        // the newest. Dismissed dialogs are skipped, and null comes back when none passes the
        // test.
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && d.isShowing() && test.test((AlertDialog) d)) return (AlertDialog) d;
        }
        return null;
    }

    static boolean hasItem(String text) {
        AlertDialog dialog = dialog(d -> d.getListView() != null);
        if (dialog == null) return false;
        ListView list = dialog.getListView();
        // An entry counts only when String.valueOf of the adapter item equals the text exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return true;
        return false;
    }

    /** Picks an entry of the options sheet (or list dialog) shown last. */
    public static void pick(String text) {
        // Waits up to waitFor's 30 seconds for the entry, and the failure message names the
        // missing text.
        assertTrue("no entry " + text, Screens.waitFor(() -> hasItem(text)));
        ListView list = dialog(d -> d.getListView() != null).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click goes through the list with no row view and with both position and id
                // set to the index, so the dialog's item listener receives that position.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
    }

    /** Picks the row showing the text in the object list dialog shown last (ActionUtil.showObjectListDialog). */
    public static void pickObject(String text) {
        assertTrue(Screens.waitFor(() -> dialog(d -> d.findViewById(R.id.listView4) != null) != null));
        ListView list = dialog(d -> d.findViewById(R.id.listView4) != null).findViewById(R.id.listView4);
        // An exact 20000-pixel height makes the list create a child for every row of a long list,
        // so getChildCount covers the whole adapter and not only what a small screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        // Rows here are matched by their shown text through contains, not by adapter items. After
        // layout from the top, the child index equals the row's position.
        for (int i = 0; i < list.getChildCount(); i++)
            if (contains(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                Screens.settle();
                return;
            }
        throw new AssertionError("no entry " + text);
    }

    /** Chooses in the class/arm/term/subject chooser shown last (null leaves a spinner alone) and presses OK. */
    public static void choose(String subject, String schoolClass, String arm, String term) {
        assertTrue(Screens.waitFor(() -> dialog(d -> d.findViewById(R.id.classes) != null) != null));
        AlertDialog dialog = dialog(d -> d.findViewById(R.id.classes) != null);
        // The spinners are set in the order subject, class, arm, term. Each select settles for 1.5
        // seconds, so the listeners fired by one choice run before the next spinner is set.
        select(dialog.findViewById(R.id.subject), subject);
        select(dialog.findViewById(R.id.classes), schoolClass);
        select(dialog.findViewById(R.id.arm), arm);
        select(dialog.findViewById(R.id.term), term);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /**
     * A null text leaves the spinner as it is. Otherwise the first item whose String.valueOf
     * equals the text is selected, and a text missing from the items fails the test.
     */
    static void select(Spinner spinner, String text) {
        if (text == null) return;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no " + text + " to choose");
    }

    /** Types into the input dialog shown last (its fields in order) and presses its OK. */
    public static void type(String... texts) {
        // The input dialog is taken to be the newest showing AlertDialog that has no list view.
        AlertDialog dialog = dialog(d -> d.getListView() == null);
        // A breadth-first walk from the window's root fills the EditTexts in the order the walk
        // meets them, level by level. It stops once every text is used, so extra fields stay as
        // they were and surplus texts are ignored.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(dialog.getWindow().getDecorView()));
        int next = 0;
        while (!views.isEmpty() && next < texts.length) {
            View view = views.pollFirst();
            if (view instanceof android.widget.EditText) ((TextView) view).setText(texts[next++]);
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addLast(((ViewGroup) view).getChildAt(i));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The row of a list (laid out in full) that shows the text. */
    public static View row(Activity activity, int listId, String text) {
        // The same full-height layout as in pickObject, so that every row exists before the
        // search; a list without a matching row fails the test.
        ViewGroup list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The box of the entry that shows the text in the check list dialog shown last, once the list has it. */
    public static android.widget.CheckBox box(String text) {
        // A one-element array lets the lambda hand back the box it finds, since a captured local
        // can't be reassigned.
        android.widget.CheckBox[] box = {null};
        assertTrue("no entry " + text, Screens.waitFor(() -> {
            AlertDialog shown = dialog(d -> d.findViewById(R.id.listView4) != null);
            if (shown == null) return false;
            ViewGroup list = shown.findViewById(R.id.listView4);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 20000);
            // The first row that shows the text wins. If that row has no R.id.checkbox view, the
            // search goes on to the later rows and the wait repeats.
            for (int i = 0; i < list.getChildCount() && box[0] == null; i++) {
                if (contains(list.getChildAt(i), text)) box[0] = list.getChildAt(i).findViewById(R.id.checkbox);
            }
            return box[0] != null;
        }));
        return box[0];
    }

    /** The screen's text with its lists laid out in full. */
    public static String text(Activity activity) {
        // The walk uses a stack, and a list's children are pushed only after it is laid out, so
        // lists nested inside the rows of other lists are laid out as well before the text is
        // read.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(activity.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof android.widget.AbsListView || view instanceof androidx.recyclerview.widget.RecyclerView) {
                view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1000, 20000);
            }
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.push(((ViewGroup) view).getChildAt(i));
        }
        return Screens.text(activity);
    }

    /**
     * Matches only a TextView whose whole text equals the given text, searched depth-first through
     * the view and all its descendants; a partial match does not count.
     */
    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
