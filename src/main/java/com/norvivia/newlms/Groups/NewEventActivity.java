/*
 * Edits or creates a channel event. onCreate decides the mode from the "edit" extra and parses the
 * "data" extra as either an Event or a Group, so only one of event and group is set for the life
 * of the screen. The date picker stores the chosen day in selectedDate. saveEvent checks the title
 * and that day, then posts them with the id parameters of the current mode.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Event;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Creates an event for a channel (Group.createEvent: "data" is the channel) or, with "edit",
 * changes an existing one ("data" is the event). An event has a title, a description and a day;
 * it is saved with functions.php?newevent / editevent, and a reply of "OK" refreshes the timeline
 * (where the school home lists events) and closes the screen.
 */
public class NewEventActivity extends ManagedActivity {

    Group group;
    Event event;
    /**
     * Set once in onCreate. Every later branch chooses between event and group by this flag, so it
     * must agree with the kind of JSON in "data".
     */
    boolean isEdit;
    EditText title, description;
    TextView date;
    /**
     * The day that is sent to the server. It stays empty until setDate is called, and saveEvent
     * refuses to send while it is empty.
     */
    String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event);
        isEdit = getIntent().getBooleanExtra("edit", false);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        date = findViewById(R.id.date);
        try {
            // Any exception while parsing lands in the catch, which closes the screen before any
            // field is filled. Later code therefore relies on event or group being set.
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            if (isEdit) {
                event = new Event(data);
            } else {
                group = new Group(data);
            }
        } catch (Exception e) {
            toast("Could not read the event");
            finish();
            return;
        }
        if (isEdit) {
            setTitle("Edit Event");
            getSupportActionBar().setSubtitle(event.getGroupName());
            title.setText(event.getTitle());
            description.setText(event.getDescription());
            // Keeps only the first ten characters, the yyyy-MM-dd part of a longer stamp; a
            // shorter value is used whole.
            setDate(event.getDate().length() >= 10 ? event.getDate().substring(0, 10) : event.getDate());
        } else {
            setTitle("New Event");
            getSupportActionBar().setSubtitle(group.getName());
        }
        // The picker's month is zero-based, so one is added: month index 0 is written as 01. Every
        // part is zero-padded to the yyyy-MM-dd width.
        date.setOnClickListener(v -> selectDate((view, year, month, dayOfMonth) ->
                setDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth))));
    }

    void setDate(String day) {
        selectedDate = day;
        // An empty day shows the pick-a-date prompt instead of a formatted date.
        date.setText(day.length() > 0 ? Global.formatDateWithDay(day) : getString(R.string.event_pick_date));
    }

    void saveEvent() {
        String titleText = title.getText().toString().trim();
        if (titleText.isEmpty()) {
            toast("Please enter the title of the event");
            return;
        }
        if (selectedDate.isEmpty()) {
            toast("Please select the date of the event");
            return;
        }
        InternetReader reader = new InternetReader(this);
        if (isEdit) {
            reader.setUrl("functions.php?editevent=true");
            // Editing identifies the event by its own id and its channel id; creating needs only
            // the channel.
            reader.addParams("id", event.getId());
            reader.addParams("groupid", event.getGroupId());
        } else {
            reader.setUrl("functions.php?newevent=true");
            reader.addParams("groupid", group.getId());
        }
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("title", titleText);
        reader.addParams("description", description.getText().toString().trim());
        reader.addParams("date", selectedDate);
        reader.setShowProgress(true);
        reader.setProgressMessage(isEdit ? "Updating event" : "Creating event");
        reader.setOnInternetCompleteListener(response -> {
            // Any reply other than OK, in any letter case, is shown as an alert and the screen
            // stays open, so the typed input is kept.
            if (response.equalsIgnoreCase("OK")) {
                toast(isEdit ? "Event updated" : "Event created");
                // The event is posted as sticky, so a timeline that subscribes after this screen
                // closes still receives the refresh.
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                finish();
                return;
            }
            showalert(response);
        });
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            saveEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
