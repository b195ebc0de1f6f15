package com.norvivia.newlms.AssignmentManager;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** A school with one class, arm and subject, its members signed in on the device, and the dialogs they answer. */
public class Classroom {

    /** The school of the tests: class "JSS 1" (id c1), arm "A" (a1), subject "Biology" (s1). */
    public static JSONObject school(StandInServer server) throws Exception {
        // The settings hold one class, arm, term and subject, a single role entry, and one
        // subject_access entry that gives subject s1 to class c1.
        JSONObject settings = new JSONObject()
                .put("classes", new JSONArray().put(new JSONObject().put("id", "c1").put("class", "JSS 1")))
                .put("arms", new JSONArray().put(new JSONObject().put("id", "a1").put("subclass", "A")))
                .put("terms", new JSONArray().put(new JSONObject().put("id", "t1").put("term", "First Term")))
                .put("subjects", new JSONArray().put(new JSONObject().put("id", "s1").put("subject", "Biology")))
                .put("role", new JSONArray().put(new JSONObject().put("role", "2")))
                .put("subject_access", new JSONArray().put(new JSONObject().put("id", "1").put("subject_id", "s1")
                        .put("classes", new JSONArray().put("c1"))));
        // signIn reads "id" and "settings" from this returned object, so tests should pass it on
        // as returned.
        return server.store.insert("schools", new JSONObject().put("name", "Hill School").put("address", "Hill Road")
                .put("settings", settings));
    }

    /** The user as signed in on the device (what logging in saves), in the school with the role ("2" staff, "3" student). */
    public static void signIn(JSONObject user, JSONObject school, String role) throws Exception {
        Global global = (Global) RuntimeEnvironment.getApplication();
        // Copying through toString makes a separate object, so removing the password leaves the
        // caller's user untouched.
        JSONObject me = new JSONObject(user.toString());
        me.remove("password");
        global.saverec("login", me.toString());
        // The school record carries the role, and always class c1 and arm a1, to match the single
        // class and arm that school() creates.
        JSONObject mine = new JSONObject(school.toString()).put("role", role).put("class", "c1").put("arm", "a1");
        global.saverec(user.getString("id") + "_cschool", mine.toString());
        // The settings are saved under a key built from the school's id, so they are found for
        // this school only.
        global.saverec("myschoolsettings_" + school.getString("id"), school.getJSONObject("settings").toString());
    }

    /** Picks the entry of the list dialog (bottom sheet) shown last. */
    public static void pick(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Each entry is compared as String.valueOf(item), so entries built from other types still
        // match on their text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click passes a null view with the position as both index and id.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
        // If no entry matches, the test fails with the missing title rather than clicking the
        // wrong row.
        throw new AssertionError("no entry " + title);
    }

    /** Types into the text dialog shown last and presses its OK button. */
    public static void answer(String text) {
        // The dialog is searched from its window's decor view, so a field inside a custom layout
        // is still found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling after OK lets whatever the app does with the answer finish before the test
        // checks it.
        Screens.settle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static android.view.View findEditText(android.view.View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findEditText(group.getChildAt(i));
                // The first match in an earlier child wins over any later sibling subtree.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses the subject, class and arm in the class chooser shown last, then OK. */
    public static void chooseClass() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The spinners are set in the order subject, class, arm, and the looper settles after each
        // one before the next is touched.
        for (int id : new int[]{R.id.subject, R.id.classes, R.id.arm}) {
            Spinner spinner = dialog.findViewById(id);
            // Index 1 is chosen only when the spinner holds more than one entry; a spinner with a
            // single entry keeps its current selection.
            if (spinner.getAdapter().getCount() > 1) spinner.setSelection(1);
            Screens.settle();
        }
        // OK is pressed only after all three spinners are set, so the dialog reads the final
        // selections.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The questions of an assignment as the server keeps them (Base64 JSON). */
    public static String encode(String text) {
        // Standard Base64 of the UTF-8 bytes; for example, encode("{}") gives "e30=".
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
