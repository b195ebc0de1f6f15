package com.norvivia.newlms;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher share: the stand-in server, the app pointed at it, and the screen as text. */
public class Screens {

    /** Starts the stand-in server on a free loopback port and points the app at it through its own setting. */
    public static StandInServer startServer() throws Exception {
        drain();
        // the app keeps its signed-in account and school in static fields; a new test starts signed out
        for (String name : new String[]{"myAccount", "instance"}) {
            java.lang.reflect.Field field = ManagedActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field loaded = ManagedActivity.class.getDeclaredField("currentSchoolLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        ManagedActivity.myCurrentSchool = new com.norvivia.newlms.Objects.School();
        // and the smart-lesson viewer its last loaded lesson, whose id a new test's store may give again
        com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity.lastLoadedPostID = "";
        // the process-wide bus keeps the last test's screens and sticky events: a new test starts with a new bus
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and its request queue is static too: what an earlier test left in it is cancelled, not delivered here
        java.lang.reflect.Field queue = com.norvivia.newlms.Utils.InternetReader.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        com.android.volley.RequestQueue old = (com.android.volley.RequestQueue) queue.get(null);
        if (old != null) {
            old.cancelAll(request -> true);
            old.stop();
            queue.set(null, null);
            // and what the stopped queue still hands over
            drain();
        }
        // and FileProvider its roots, the data dirs of the test that used it first
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        StandInServer server = new StandInServer() {
            // the requests it cuts off would answer with errors after the test, on the next test's start: they are cancelled first
            @Override
            public void stop() {
                try {
                    com.android.volley.RequestQueue current = (com.android.volley.RequestQueue) queue.get(null);
                    if (current != null) current.cancelAll(request -> true);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                super.stop();
            }
        }.start(0);
        Global global = (Global) RuntimeEnvironment.getApplication();
        global.updateConnectionIPAddress(null, server.url());
        return server;
    }

    /** Answers still travelling from the last test are let in now and dropped, so they don't land in this one. */
    static void drain() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(60);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable leftOver) {
                // a callback of the last test's screens
            }
        }
    }

    /** Runs the main looper until the condition holds (requests go to the server meanwhile); false on time-out. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while, so that what the screen asked of the server comes back. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the activity that the given one asked for last, as the host would; null when it asked for none. */
    public static Activity follow(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the dialog shown last, or null when none shows. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A user as the server keeps one: a test's own way to have an account before its job starts. */
    public static org.json.JSONObject addUser(StandInServer server, String first, String last, String phone, String password) throws Exception {
        org.json.JSONObject user = new org.json.JSONObject();
        user.put("firstname", first);
        user.put("lastname", last);
        user.put("email", first.toLowerCase() + "@school.example");
        user.put("phone", phone);
        user.put("password", password);
        user.put("photo", "");
        return server.store.insert("users", user);
    }

    /** The visible texts of a screen, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
