/*
 * Collects the fields of a new channel, checks them in order and hands them to ChannelFunctions,
 * which sends the create request. onCreate fills the form and a faculty spinner from the optional
 * "data" extra. The create menu item calls create(), which stops with a toast at the first check
 * that fails. The spinner's first entry is a placeholder, so each spinner position is one ahead of
 * its index in faculties. create() relies on that offset when it picks the faculty id.
 */
package com.norvivia.newlms.Groups.NewChannelCreator;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.ChannelFunctions;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.YouCampusFaculty;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Creates a channel (ActionUtil.createNewChannel): its name, phone, short description, what a
 * subscriber gets, and the subscription fee (empty or 0 for a free channel). For an aggregator
 * school the "data" extra carries the faculties of the user's institution, and the channel is put
 * under the chosen one. The channel is created with ChannelFunctions (functions.php?newgroup),
 * which offers to open it when the server answers with its id.
 */
public class NewChannelCreator extends ManagedActivity {

    EditText name, phone, shortDescription, subscribeMessage, fee;
    Spinner faculty;
    /**
     * Filled once in onCreate. An empty list hides the faculty spinner, and create() then skips
     * the faculty step.
     */
    final ArrayList<YouCampusFaculty> faculties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel_creator);
        setTitle("New " + getChannelName());
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        shortDescription = findViewById(R.id.short_desc);
        subscribeMessage = findViewById(R.id.subscribe_message);
        fee = findViewById(R.id.fee);
        faculty = findViewById(R.id.faculty);
        // Prefilled from the signed-in account; the user can still change it before create()
        // checks it.
        phone.setText(getMyAccountSingleton().getPhone());

        String data = getIntent().getStringExtra("data");
        if (data != null) {
            try {
                // A missing or unreadable extra leaves the list empty, which hides the spinner
                // below instead of failing the screen.
                faculties.addAll(YouCampusFaculty.parse(new JSONArray(data), false));
            } catch (Exception ignored) {

            }
        }
        ArrayList<String> names = new ArrayList<>();
        // Placeholder at position 0; create() treats position 0 as no choice.
        names.add("Select Faculty");
        for (YouCampusFaculty youCampusFaculty : faculties) names.add(youCampusFaculty.getName());
        addItemsOnSpinner(faculty, names);
        faculty.setVisibility(faculties.size() > 0 ? View.VISIBLE : View.GONE);
    }

    void create() {
        String channelName = name.getText().toString().trim();
        if (channelName.isEmpty()) {
            toast("Please enter a name");
            return;
        }
        // Only the trimmed length is checked, so any ten or more characters pass: "0801234567"
        // passes and "080123" does not.
        if (phone.getText().toString().trim().length() < 10) {
            toast("Please enter a valid phone number");
            return;
        }
        if (shortDescription.getText().toString().trim().isEmpty()) {
            toast("Please enter a short description of the channel");
            return;
        }
        String subscriptionFee = fee.getText().toString().trim();
        // Whatever Global.getIntegerValue returns below 1 counts as free. The fee sent below is
        // that same value, not the typed text.
        boolean isFree = Global.getIntegerValue(subscriptionFee) < 1;
        if (!isFree && subscribeMessage.getText().toString().trim().isEmpty()) {
            toast("Please enter a compelling subscription message for the channel");
            return;
        }
        // Position 0 is the placeholder, so a school with faculties must have a real one picked.
        if (faculties.size() > 0 && faculty.getSelectedItemPosition() < 1) {
            toast("Please select a faculty");
            return;
        }
        // The channel is filed under the signed-in user's institution.
        String youCampusId = getMyAccountSingleton().getInstitution();
        ChannelFunctions channelFunctions = new ChannelFunctions(this, false, channelName, phone.getText().toString().trim(), youCampusId,
                subscribeMessage.getText().toString().trim(), shortDescription.getText().toString().trim(),
                "0", isFree ? "0" : String.valueOf(Global.getIntegerValue(subscriptionFee)), "0", "", "", "",
                "true", "true", "false", "false", "false", "false", "true", "true", "false", "true",
                subscribeMessage.getText().toString().trim(), "0", "false", "", "");
        if (faculties.size() > 0) {
            // Subtracting one undoes the placeholder offset: spinner position 2 maps to
            // faculties.get(1).
            channelFunctions.setFaculty(faculties.get(faculty.getSelectedItemPosition() - 1).getId());
            channelFunctions.setDepartment("0");
            channelFunctions.setLevel("0");
            channelFunctions.setSemester("0");
        }
        // The success alert appears only when ChannelFunctions reports a result. Choosing OK
        // closes this screen; cancelling keeps the form open.
        channelFunctions.createGroup(result -> showAlert(getChannelName() + " created successfully", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        }, "OK"));
        // Paid channels are told when billing starts; this does not wait for the reply.
        if (!isFree) {
            showAlert("Billing cannot be activated till you have up to 20 subscribers");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_channel_creator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            create();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
