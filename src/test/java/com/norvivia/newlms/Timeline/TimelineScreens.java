/*
 * Shared set-up and screen steps for the timeline tests. signIn(server, ...) makes an account with
 * a photo, resets the static offline post store, and saves the login the way the app's own log-in
 * does. addPost inserts a server row with a fresh id for a new author. shows, pick and answer
 * drive the main looper and the latest dialog so that each test can wait for text, choose a sheet
 * entry or fill in an input dialog.
 */
package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.os.Looper;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The timeline tests' set-up: a signed-in account on this device and posts on the server. */
public class TimelineScreens {

    /**
     * Runs the main looper, with its clock going on, so that frames are drawn, delayed steps run and
     * what was asked of the server comes back, until the screen shows the text; false on time-out.
     */
    public static boolean shows(Activity activity, String text) {
        // Each poll moves the main looper's clock forward 100 ms, so delayed posts and animations
        // run between checks; the overall time-out belongs to Screens.waitFor.
        return Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Screens.text(activity).contains(text);
        });
    }

    /** Picks the entry of that name in the options sheet shown last (ManagedActivity.showBottomSheet). */
    public static void pick(String entry) {
        Screens.settle();
        // Expects the latest dialog to be an androidx AlertDialog with a list; any other dialog
        // fails the cast.
        androidx.appcompat.app.AlertDialog sheet = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = sheet.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by the string form of each adapter item, and the match is exact
            // and case-sensitive.
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
        // Fails with the missing entry's name rather than clicking nothing.
        throw new AssertionError("no entry " + entry);
    }

    /** Types the text into the input dialog shown last and presses its OK button. */
    public static void answer(String text) {
        Screens.settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first EditText found depth first; a dialog with none gives null, so setText
        // throws a NullPointerException.
        android.widget.EditText input = findInput(dialog.getWindow().getDecorView());
        input.setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static android.widget.EditText findInput(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findInput(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An account with a profile picture, signed in on this device as the log-in leaves it. */
    public static JSONObject signIn(StandInServer server, String first, String last) throws Exception {
        // the posts kept offline belong to an earlier test's device (its database is gone)
        java.lang.reflect.Field kept = OfflinePostDB.class.getDeclaredField("offlinePostDB");
        // The field is private and static, so reflection is used to null it out; no instance from
        // an earlier test is reused after this.
        kept.setAccessible(true);
        kept.set(null, null);
        // The phone number is built from nextId, so each account's number differs as long as the
        // ids do.
        JSONObject user = Screens.addUser(server, first, last, "0803" + server.store.nextId() + "000", "secret1");
        user.put("photo", "me.jpg");
        signIn(user);
        return user;
    }

    /** The account, as the server keeps it, signed in on this device. */
    public static void signIn(JSONObject user) throws Exception {
        // Works on a copy, so removing the password changes neither the caller's object nor the
        // server's row.
        JSONObject saved = new JSONObject(user.toString());
        saved.remove("password");
        ((Global) RuntimeEnvironment.getApplication()).saverec("login", saved.toString());
    }

    /** A post as the server keeps one, by a new user of the given first name. */
    public static JSONObject addPost(StandInServer server, String author, String text, boolean draft) throws Exception {
        // Each post gets a new author with the surname Eze and a phone number built from nextId.
        JSONObject user = Screens.addUser(server, author, "Eze", "0805" + server.store.nextId() + "000", "secret1");
        // One id is used for id, realid and albumid, so the post can be looked up by any of them.
        String id = server.store.nextId();
        JSONObject post = new JSONObject();
        post.put("id", id).put("realid", id).put("albumid", id).put("album", new JSONArray());
        post.put("ownerid", user.getString("id")).put("senderid", user.getString("id"));
        post.put("sendername", author + " Eze").put("senderimage", "");
        // Standard Base64 of the UTF-8 bytes; an empty text gives an empty string.
        post.put("post", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        post.put("title", "").put("type", "Gallery").put("time", "2026-01-05 10:00:00");
        // draft is stored as the string "true" or "false", not as a JSON boolean.
        post.put("draft", String.valueOf(draft));
        return server.store.insert("posts", post);
    }
}
