/*
 * Reads channel events from JSON key by key, keeping the whole object as rawData for toString.
 * view builds a plain-text summary, with the date formatted by Global.formatDateWithDay, and shows
 * it in an alert. delete sends the event id and the signed-in account's id to the server and, on
 * an "OK" reply, posts a sticky TimelineRefreshEvent so timeline screens reload. Both methods need
 * a live ManagedActivity, which receives the alert, the toast and the progress display.
 */
package com.norvivia.newlms.Objects;

import androidx.annotation.NonNull;

import com.norvivia.newlms.DashBoard.TimelineObject;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel event listed on the school home ("events" section): id, title, description, date,
 * groupid, groupname. rawData keeps the JSON so NewEventActivity can edit it ("data" extra).
 */
public class Event implements TimelineObject {
    String id = "";
    String title = "";
    String description = "";
    String date = "";
    String groupId = "";
    String groupName = "";
    String rawData = "{}";

    /**
     * Each key is read on its own, so a missing one leaves only that field empty.
     */
    public Event(JSONObject jsonObject) {
        // Outside the try blocks, so a null object throws here rather than producing an empty
        // event.
        rawData = jsonObject.toString();
        try {
            setId(jsonObject.getString("id"));
        } catch (Exception ignored) {
        }
        try {
            setTitle(jsonObject.getString("title"));
        } catch (Exception ignored) {
        }
        try {
            setDescription(jsonObject.getString("description"));
        } catch (Exception ignored) {
        }
        try {
            setDate(jsonObject.getString("date"));
        } catch (Exception ignored) {
        }
        try {
            setGroupId(jsonObject.getString("groupid"));
        } catch (Exception ignored) {
        }
        try {
            setGroupName(jsonObject.getString("groupname"));
        } catch (Exception ignored) {
        }
    }

    /**
     * A null array, or an entry that is not an object, stops the loop; events read before it are
     * kept.
     */
    public static ArrayList<Event> parse(JSONArray jsonArray) {
        ArrayList<Event> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Event(jsonArray.getJSONObject(i)));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Shows the event's details: title, channel, day and description.
     */
    public void view(ManagedActivity managedActivity) {
        // Example: title "Exam" and channel "Math" give three lines (title, channel, formatted
        // day) before any description.
        String text = getTitle() + "\n" + getGroupName() + "\n" + Global.formatDateWithDay(getDate());
        // An empty description adds nothing, so no blank lines trail the summary.
        if (getDescription().length() > 0) {
            text += "\n\n" + getDescription();
        }
        managedActivity.showAlert(text);
    }

    /**
     * Asks the server to delete the event; a reply of "OK" refreshes the timeline, any other
     * reply is shown as it is.
     */
    public void delete(ManagedActivity managedActivity) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?deleteevent=true");
        internetReader.addParams("id", getId());
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        // The progress message is shown while the request runs and belongs to the activity passed
        // in.
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting event");
        internetReader.setOnInternetCompleteListener(response -> {
            // The reply is compared without regard to case, so "ok" also counts as success. Any
            // other text, such as an error message, is shown to the user as it is.
            if (response.equalsIgnoreCase("OK")) {
                managedActivity.toast("Event deleted");
                // Sticky, so a timeline subscriber that registers after the delete still receives
                // the refresh.
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            } else {
                managedActivity.showAlert(response);
            }
        });
        // On a connection failure only a toast appears. No refresh is posted, so the timeline is
        // unchanged.
        internetReader.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        internetReader.start();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @NonNull
    @Override
    public String toString() {
        return rawData;
    }
}
