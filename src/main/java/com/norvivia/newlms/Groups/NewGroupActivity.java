/*
 * Collects a channel's settings in a form and sends them to be created or updated. onCreate binds
 * the views and gives them defaults. When a "group" extra is present, the form switches to edit
 * mode and is filled from the parsed Group. Both the button and the save menu item go through
 * saveGroup, which validates the fields in order and hands every value to ChannelFunctions through
 * createGroup; its callback reaches onResponse, which reacts according to isEdit and isPreview.
 * The preview item sets isPreview before saving, so onResponse skips the confirmation alert and
 * the saved channel is fetched and previewed instead.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

public class NewGroupActivity extends ManagedActivity {

    EditText groupName, phone, short_desc, objective, subscribe_message, long_desc, about, address, article, fee, freeperiod;
    Switch allowPreview, summaryview, allow_anon, allowbonus, monitor, showTabs, keepvisible, isSequential,usetabs,allowposting;

    Spinner spinner;
    /**
     * Becomes true only when a "group" extra arrives; it selects update versus create in
     * ChannelFunctions and in onResponse.
     */
    boolean isEdit = false;
    /**
     * Stays empty for a new channel and is passed to ChannelFunctions as the last argument; the
     * preview fetch looks the channel up by it.
     */
    String groupid = "";
    Group group = new Group();
    /**
     * Comes from the "editable" extra (default true) and enables the text inputs, the button and
     * the save menu item.
     */
    boolean editable = true;
    /**
     * Comes from the "mini" extra; when set, several inputs are hidden and the fee, article fee
     * and subscription message checks in saveGroup are skipped.
     */
    boolean freeMode = false;

    /**
     * Holds the school picked through setUpYouCampusSchoolSelection; its id is sent with the
     * channel, and until a pick is made it is a fresh YouCampusSchool.
     */
    public YouCampusSchool currentYouCampusSchool = new YouCampusSchool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        setTitle("Create New Channel");
        // Together with onTouchEvent consuming ACTION_OUTSIDE, this keeps a touch outside the
        // window from closing the form.
        setFinishOnTouchOutside(false);

        setUpYouCampusSchoolSelection(s -> currentYouCampusSchool = (YouCampusSchool) s);
        editable = getIntent().getBooleanExtra("editable", true);
        freeMode = getIntent().getBooleanExtra("mini", false);
        groupName = findViewById(R.id.name);
        spinner = findViewById(R.id.spinner);
        phone = findViewById(R.id.phone);
        short_desc = findViewById(R.id.short_desc);
        objective = findViewById(R.id.objective);
        long_desc = findViewById(R.id.long_desc);
        freeperiod = findViewById(R.id.freeperiod);

        // Runs before any "group" extra is read, so it shows the description of the default Group;
        // edit mode sets long_desc again further down.
        updateLongDescription();


        address = findViewById(R.id.address);
        address.setText(group.getAddress());
        address.setVisibility(View.GONE);
        subscribe_message = findViewById(R.id.subscribe_message);
        allowPreview = findViewById(R.id.preview);

        summaryview = findViewById(R.id.summaryview);

        showTabs = findViewById(R.id.tabs);
        isSequential = findViewById(R.id.sequential);

        keepvisible = findViewById(R.id.keepvisible);
        // New channels start visible and with progress monitoring on; edit mode replaces both with
        // the loaded values.
        keepvisible.setChecked(true);

        usetabs = findViewById(R.id.usetabs);
        allowposting = findViewById(R.id.allowposting);

        allow_anon = findViewById(R.id.allow_anon);
        allowbonus = findViewById(R.id.allowbonus);
        monitor = findViewById(R.id.monitor);
        monitor.setChecked(true);
        about = findViewById(R.id.about);
        article = findViewById(R.id.article);
        // Defaults for a new channel are an article fee of 5 and a subscription fee of 0, and both
        // already pass the non-empty checks in saveGroup.
        article.setText("5");
        fee = findViewById(R.id.fee);
        fee.setText("0");
        if (freeMode) {

            address.setVisibility(View.GONE);
            article.setVisibility(View.GONE);
            fee.setVisibility(View.GONE);
            subscribe_message.setVisibility(View.GONE);
            isSequential.setVisibility(View.GONE);
            allowPreview.setVisibility(View.GONE);
        }
        phone.setText(getMyAccountSingleton().getPhoneNumber());
        Button object = findViewById(R.id.button2);
        findViewById(R.id.managetabs).setOnClickListener(v -> {

            // Tabs and payments can only be managed for a channel that has an id, such as one
            // loaded in edit mode; otherwise the user is asked to save first.
            if (group.getId().equalsIgnoreCase("")) {
                toast("You should save the channel first before adding tabs");
                return;


            }
            Intent in = new Intent(this, ChannelTabManagerActivity.class);
            // The channel travels to the manager as a string serialized with the current account.
            in.putExtra("data", group.toString(getMyAccountSingleton()));
            startActivity(in);

        });
        findViewById(R.id.managepayment).setOnClickListener(v -> {

            if (group.getId().equalsIgnoreCase("")) {
                toast("You should save the channel first before adding tabs");
                return;


            }
            Intent in = new Intent(this, ChannelPaymentManager.class);
            in.putExtra("data", group.toString(getMyAccountSingleton()));
            startActivity(in);

        });
        groupName.setEnabled(editable);
        phone.setEnabled(editable);
        short_desc.setEnabled(editable);
        long_desc.setEnabled(editable);

        address.setEnabled(editable);
        about.setEnabled(editable);
        article.setEnabled(editable);
        objective.setEnabled(editable);
        fee.setEnabled(editable);

        object.setEnabled(editable);
        subscribe_message.setEnabled(editable);


        // An exception while parsing or copying stops the filling at that point and is swallowed,
        // leaving the remaining fields as they were.
        try {
            if (getIntent().getStringExtra("group") != null) {
                isEdit = true;
                object.setText("Edit Channel");
                // group and groupid are replaced here, so the tab and payment buttons and the
                // preview fetch work on the loaded channel.
                group = new Group(getIntent().getStringExtra("group"));
                groupid = group.getId();
                findViewById(R.id.managetabs).setVisibility(View.VISIBLE);
                groupName.setText(group.getName());


                address.setText(group.getAddress());
                phone.setText(group.getPhoneNumber());
                objective.setText(group.getObjectives());
                subscribe_message.setText(group.getSubscriptionMessage());


                // Descriptions are shown decoded, and createGroup later sends the text as edited.
                long_desc.setText(group.getDecodedDescription());
                short_desc.setText(group.getDecodedShort_desc());
                fee.setText(group.getSubscriptionFee());
                article.setText(group.getArticleFee());
                about.setText(group.getAbout());
                allowPreview.setChecked(group.isAllowPreview());
                summaryview.setChecked(group.isSummaryView());
                freeperiod.setText(group.getFreePeriod());
                // Summary view is hidden when editing, though its checked state is still loaded
                // and sent.
                summaryview.setVisibility(View.GONE);
                // The free period field is shown only when isLesson is set, matching the free
                // period check in saveGroup.
                freeperiod.setVisibility(isLesson?View.VISIBLE:View.GONE);
                showTabs.setChecked(group.isShowTabs());
                allow_anon.setChecked(group.isAllowAnonymousComments());
                allowbonus.setChecked(group.isAllowBonus());
                monitor.setChecked(group.isMonitorProgress());

                keepvisible.setChecked(group.isPublic());
                isSequential.setChecked(group.isSequential());
                usetabs.setChecked(group.isUseTabInsteadOfSidebar());
                // This switch mirrors onlyAdminsCanPost, and its state is sent back in the
                // allowposting position of ChannelFunctions.
                allowposting.setChecked(group.onlyAdminsCanPost());


                setTitle(group.getName());

            }
        }
        catch (Exception e)
        {

        }

        long_desc.setOnClickListener(view ->{
            // Opens a formatted text editor seeded with the current text; a selection replaces the
            // field and cancel leaves it unchanged.
            getLargeFormattedText(long_desc.getText().toString(), "Enter long description for channel", new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    long_desc.setText(s);
                }

                @Override
                public void onCancel() {

                }
            });


        });
        // The button saves with an empty completion listener, so after an edit the alert's OK only
        // closes the alert.
        object.setOnClickListener(v -> saveGroup(s -> {


        }));

    }

    /**
     * Builds an array one longer than the list with a prompt at index 0; for two categories it
     * yields the prompt followed by their names, or by their ids when name is false.
     */
    String[] toStringArray(ArrayList<ChannelCategory> list, boolean name) {
        String[] arr = new String[list.size() + 1];
        arr[0] = "Select Channel Category";

        int i = 1;
        for (ChannelCategory el : list) {
            arr[i] = name ? el.getName() : el.getId();
            i++;
        }
        return arr;
    }

    void updateLongDescription()
    {
        long_desc.setText(group.getDecodedDescription());

    }

    /**
     * Checks run in order, and the first failure shows a toast and returns, so only one problem is
     * reported per tap; a phone number needs at least 10 characters, so 9 digits are refused.
     */
    void saveGroup(OnActionCompleteListener onSave) {
        if (groupName.getText().toString().length() < 1) {
            toast("Please enter a name");
            return;
        }
        if (article.getText().toString().length() < 1&&!freeMode) {
            toast("Please enter a valid content access fee");
            return;
        }
        if (fee.getText().toString().length() < 1&&!freeMode) {
            toast("Please enter a valid subscription fee");
            return;
        }

        if (phone.getText().toString().length() < 10) {
            toast("Please enter a valid phone number");
            return;
        }

        if (short_desc.getText().toString().length() < 1) {
            toast("Please enter a short description of the channel");
            return;
        }
        if (subscribe_message.getText().toString().length() < 1&&!freeMode) {
            toast("Please enter a compelling subscription message for the channel");
            return;
        }
        if (freeperiod.getText().toString().length() < 1&&isLesson) {
            toast("Please specify a duration for the free period");
            return;
        }


        if (groupName.getText().toString().length() > 0) {

            // Both the aggregator path and the ordinary school path call createGroup.
            if (getCurrentSchoolSingleton().isAggregator(this)) {

                createGroup(onSave);

            } else {
                createGroup(onSave);
            }

        } else toast("Kindly type the channel name");
        // After the save has been started, a new channel whose fee, as read by
        // Global.getIntegerValue, is above 1 gets a billing notice; a fee of 0 or 1 shows none.
        if (Global.getIntegerValue(fee.getText().toString()) > 1&&!isEdit) {

            showAlert("Billing cannot be activated till you have up to 20 subscribers", new OnAlertButtonClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelect() {

                }
            }, "OK");
        }
    }


    void createGroup(OnActionCompleteListener onSave) {

        // Every switch is sent as the string "true" or "false" through String.valueOf, followed by
        // the subscription message, the fixed values "0", "true" and "", and groupid, which is
        // empty when creating.
        ChannelFunctions channelFunctions = new ChannelFunctions(this, isEdit, groupName.getText().toString(), phone.getText().toString(), currentYouCampusSchool.getId(), long_desc.getText().toString(), short_desc.getText().toString()
                , article.getText().toString(), fee.getText().toString(),freeperiod.getText().toString(),objective.getText().toString(), address.getText().toString(), about.getText().toString(), String.valueOf(showTabs.isChecked()) /*show tabs*/, String.valueOf(keepvisible.isChecked()), String.valueOf(allow_anon.isChecked()), String.valueOf(allowbonus.isChecked()), String.valueOf(monitor.isChecked()),
                String.valueOf(isSequential.isChecked()), String.valueOf(usetabs.isChecked()), String.valueOf(allowPreview.isChecked()), String.valueOf(summaryview.isChecked()),String.valueOf(allowposting.isChecked()), subscribe_message.getText().toString(), "0", "true","",groupid);
        // Only the completion of the ChannelFunctions request leads on to onResponse; its result
        // string is not used.
        channelFunctions.createGroup(s -> {
           onResponse(onSave);
                });
    }

    void onResponse(OnActionCompleteListener onSave)
    {
        // For an edit started by preview, onSave runs at once so the preview fetch follows;
        // otherwise the update alert runs onSave when OK is pressed.
        if(isEdit) {

            if(isPreview)
            {
                onSave.onComplete("");
            }
            else
                showAlert("Channel profile updated", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    if (isEdit)

                            onSave.onComplete("");


                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        } else {
            ActionUtil actionUtil = new ActionUtil(this);
            // A new channel first reloads the groups through ActionUtil, then shows a confirmation
            // whose OK closes the activity.
            actionUtil.loadGroups(dt -> showAlert("Channel Created", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "OK"), true);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming outside touches keeps the dialog-like window open.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set by the menu before saving and read by onResponse; the preview callback resets it.
     */
    boolean isPreview=false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_group_menu, menu);
        // Save is shown only when editable, and preview only when editing an existing channel.
        menu.findItem(R.id.save).setVisible(editable);
        menu.findItem(R.id.preview).setVisible(isEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            isPreview=false;
            saveGroup(onCompleteListener -> {

            });

            return true;
        }
        if (id == R.id.preview) {
            isPreview=true;
            // After saving, the channel is fetched again by groupid and its preview is shown with
            // the fresh data.
            saveGroup(onCompleteListener -> new ActionUtil(getInstance()).getGroup(groupid, result -> {
                        Group group = (Group) result;
                        isPreview=false;
                        group.showPreview(getInstance());
                    }

                    , false, true, true));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
