/*
 * Fetches a channel's events from the server and turns each one into a bottom-sheet button.
 * Tapping a button opens a second sheet with view, edit and delete actions for that event. Only
 * static methods are used. The activity passed in supplies the network context, the signed-in user
 * id and both sheets. Nothing is shown until the request completes.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Event;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Channel actions kept apart from the settings screen: the channel's events, each to view, edit or delete.
 */
public class MoreGroupActionFragment {

    public static void showAllEvents(ManagedActivity managedActivity, Group group) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?getevents=true");
        internetReader.addParams("groupid", group.getId());
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setProgressMessage("Loading events");
        internetReader.setOnInternetCompleteListener(response -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            try {
                // Any parse failure, including a reply that is not a JSON array, drops the buttons
                // built so far and shows the raw reply as an alert instead.
                for (Event event : Event.parse(new JSONArray(response))) {
                    buttons.add(new DynamicMenuButton(event.getTitle(), () -> showEventOptions(managedActivity, event)));
                }
            } catch (Exception e) {
                managedActivity.showAlert(response);
                return;
            }
            // An empty array gives a toast rather than an empty sheet.
            if (buttons.isEmpty()) managedActivity.toast("No events yet");
            else managedActivity.showBottomSheet("Events", buttons, R.drawable.def_logo);
        });
        internetReader.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        internetReader.start();
    }

    private static void showEventOptions(ManagedActivity managedActivity, Event event) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("View Event", () -> event.view(managedActivity)));
        buttons.add(new DynamicMenuButton("Edit Event", () -> {
            Intent intent = new Intent(managedActivity, NewEventActivity.class);
            // NewEventActivity parses this extra as a JSON object and builds an Event from it when
            // "edit" is true. If it cannot be parsed there, that screen shows a toast and closes.
            intent.putExtra("data", event.toString());
            intent.putExtra("edit", true);
            managedActivity.startActivity(intent);
        }));
        buttons.add(new DynamicMenuButton("Delete Event", () -> event.delete(managedActivity)));
        managedActivity.showBottomSheet(event.getTitle(), buttons, R.drawable.def_logo);
    }
}
