/*
 * Shows a school's groups (channels) as a list and lets staff or school owners move a channel into
 * the current campus location. setUpActivity reads the school and the campus hierarchy (school,
 * faculty, department, level, semester) from intent extras into fields. setUpParams turns those
 * fields into request parameters for the URL from getUrl. parseData fills the shared
 * groupArrayList and rebinds the list. The menu actions call updateChannelLocation, which posts
 * the new location and reloads the list on success.
 */
package com.norvivia.newlms.School;

import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.FeaturedSchoolsActivity;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolGroupsActivityViewer extends FeaturedSchoolsActivity {

    /**
     * Starts as the singleton school; setUpActivity replaces it when the "data" extra parses.
     */
    School currentSchool = getCurrentSchoolSingleton();
    /**
     * Final and shared: parseData mutates this one list and every adapter it creates wraps the
     * same instance.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    YouCampusFaculty youCampusFaculty;
    YouCampusDepartment youCampusDepartment;
    YouCampusSchool youCampusSchool;
    YouCampusSemester youCampusSemester;
    YouCampusLevel youCampusLevel;
    /**
     * Set from the "viewdepts" extra. When true, requests carry "deptid" and a non-null "title"
     * extra overrides the computed title.
     */
    boolean viewDepartments;

    @Override
    public String getUrl() {
        return "functions.php?schoolgroups=true&minimal=true";
    }

    @Override
    public void setUpActivity() {

        try{
            // A missing "data" extra gives null, which makes the JSONObject constructor throw, so
            // the catch keeps the singleton school.
            currentSchool = new School(new JSONObject(getIntent().getStringExtra("data")));
        }catch(Exception ex){
            currentSchool = getCurrentSchoolSingleton();
        }
        viewDepartments = getIntent().getBooleanExtra("viewdepts", false);
        try{
            setTitle(currentSchool.getFixedAppName(this));
        }catch(Exception exx){}

        getSupportActionBar().setSubtitle("All " + getChannelName() + "s");

        // Level and semester must both parse. If either fails, the rest of this block is skipped
        // and the "All …s" subtitle stays.
        try {
            youCampusLevel = new YouCampusLevel(new JSONObject(getIntent().getStringExtra("level")));
            youCampusSemester = new YouCampusSemester(new JSONObject(getIntent().getStringExtra("semester")));

            try {
                // Faculty, school and department are each optional, so each gets its own catch and
                // leaves its field null on failure.
                youCampusFaculty = new YouCampusFaculty(new JSONObject(getIntent().getStringExtra("faculty")));
            } catch(Exception ex){

            }

            try {
                youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("school")));
            } catch(Exception ex){

            }

            try{
                currentYouCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("school")));
            }catch(Exception ex){

            }

            try {
                youCampusDepartment = new YouCampusDepartment(new JSONObject(getIntent().getStringExtra("dept")));
            } catch(Exception ex){

            }

            // If the department did not parse, this throws into the outer catch, so the
            // level/semester subtitle below is not set either.
            setTitle(youCampusDepartment.getName());

            getSupportActionBar().setSubtitle(youCampusLevel.getName() + " - " + youCampusSemester.getName());
        }catch(Exception ex){

        }

        // Applied last so it wins over any title set above.
        String title = getIntent().getStringExtra("title");
        if (viewDepartments && title != null) {
            setTitle(title);
            getSupportActionBar().setSubtitle("");
        }
    }

    @Override
    public void setUpParams(InternetReader internetReader) {
        internetReader.addParams("schoolid", currentSchool.getFixedId(this));

        if(viewDepartments){
            internetReader.addParams("deptid", getIntent().getStringExtra("department"));
        }

        // Aggregator schools send the full hierarchy. If any field is null, the first failing
        // getId jumps to the catch, which sends the id of the school parsed from the same "school"
        // extra. Parameters added before the failure are not removed here.
        if(getCurrentSchoolSingleton().isAggregator(this)){
            try {
                internetReader.addParams("youcampusid", youCampusSchool.getId());
                internetReader.addParams("school", youCampusSchool.getId());
                internetReader.addParams("faculty", youCampusFaculty.getId());
                internetReader.addParams("dept", youCampusDepartment.getId());
                internetReader.addParams("level", youCampusLevel.getId());
                internetReader.addParams("semester", youCampusSemester.getId());
            } catch(Exception ex){
                internetReader.addParams("youcampusid", currentYouCampusSchool.getId());
            }
        }
    }

    @Override
    public void parseData(String data, boolean swippedToRefresh) {
        // Only a swipe refresh clears the list; otherwise newly parsed groups are appended to
        // those already shown.
        if(swippedToRefresh){
            groupArrayList.clear();
        }

        groupArrayList.addAll(Group.parse(data));
        RecyclerView listView = (RecyclerView) findViewById(R.id.recycler3);
        // A new adapter is built on every parse, but it wraps the same groupArrayList.
        listView.setAdapter(dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public int getLayout() {
                // The row layout depends on the school's new-channel-list setting, checked each
                // time the adapter asks.
                return (getCurrentSchoolSingleton().isNewChannelList(SchoolGroupsActivityViewer.this) ?
                        R.layout.featured_channel_item_new :
                        R.layout.featured_channel_item_horizontal);
            }

            @Override
            public boolean isFiltered(Object custom, String constraint) {
                return false;
            }

            @Override
            public void getView(int position, Object custom, View view) {
                final Group group = (Group) custom;
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView post_date = (TextView) view.findViewById(R.id.name);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView21);
                // Each field is set in its own try, so a failure on one leaves that view unchanged
                // without skipping the others.
                try {
                    title.setText((group.getName()));
                } catch (Exception ex) {

                }
                try {
                    post_date.setText((group.getChannelNumber()));
                } catch (Exception ex) {

                }

                try {
                    final TextView coins = (TextView) view.findViewById(R.id.coins);
                    coins.setText(Global.removeQuots(group.getShort_desc()));
                } catch (Exception e) {

                }

                // Fills price views for the row and receives the adapter so ViewGenerator can use
                // it.
                ViewGenerator.setUpPrices(group, true, view, dynamicRecyclerAdapter);

                global.loadWebImage(imageView, group.getImageUrl(), R.drawable.one_direction_blur, ManagedActivity.getInstance());
                view.setOnClickListener((View v) -> {
                    // A tap fetches the group by id and opens the group object returned by that
                    // request, not the list item.
                    new ActionUtil(SchoolGroupsActivityViewer.this)
                            .getGroup(group.getId(), (Object data) -> {

                                ((Group) data).viewGroup(ManagedActivity.getInstance());

                            }, false, true);
                });
            }
        });
        listView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
    }

    private void setUpAutoAdd(final Group group, boolean setUp) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?" + (setUp ? "autoadd" : "remove_autoadd") + "=true");
        setUpParams(internetReader);
        internetReader.addParams("groupid", group.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage(setUp ? "Setting up AutoAdd" : "Removing AutoAdd");
        internetReader.setOnInternetCompleteListener((String data) -> {
            showAlert(setUp ? "AutoAdd setup successfully" : "AutoAdd removed");
        });
        internetReader.setOnErrorListener((String err) -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the school has a cart, nothing is inflated, so none of this screen's menu items
        // appear.
        if(getCurrentSchoolSingleton().hasCart(this)){
            return true;
        }
        getMenuInflater().inflate(R.menu.school_group, menu);
        menu.findItem(R.id.auto_add).setVisible(false);
        menu.findItem(R.id.addchannel).setVisible(getCurrentSchoolSingleton().isStaff() || getMyAccountSingleton().isSchoolOwner());
        menu.findItem(R.id.addchanneltolevel).setVisible(getCurrentSchoolSingleton().isStaff() || getMyAccountSingleton().isSchoolOwner());
        // Adding to a level needs a faculty, because updateChannelLocation only sends real level
        // and semester ids when youCampusFaculty is set.
        if(youCampusFaculty == null){
            menu.findItem(R.id.addchanneltolevel).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.auto_add) {
            getCurrentSchoolSingleton().viewAutoChannels(this);
            return true;

        }

        if(id == R.id.addchanneltolevel){
            showTextProviderDialog("Enter Channel No.", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener(){

                @Override
                public void onSelection(String data) {
                    // Passes "0" as the department. With faculty F, level L and semester S set,
                    // the request sends faculty=F, dept=0, level=L, semester=S, placing the
                    // channel at the level rather than in a department.
                    updateChannelLocation(data, "0");
                }

                @Override
                public void onCancel() {

                }
            }, "ADD", "CANCEL");
            return true;
        }

        if (id == R.id.addchannel) {
            showTextProviderDialog("Enter Channel No.", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener(){

                @Override
                public void onSelection(String data) {
                    // In department-view mode this add is ignored.
                    if(viewDepartments || youCampusDepartment == null || youCampusSchool == null){
                        return;
                    }
                    // Without a department or school, adding does nothing.
                    updateChannelLocation(data, youCampusDepartment.getId());
                }

                @Override
                public void onCancel() {

                }
            }, "ADD", "CANCEL");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * youCampusSchool must be set, since its id is read unconditionally. Without a faculty, every
     * location field is sent as "0"; otherwise deptid is used as given.
     */
    private void updateChannelLocation(String groupid, String deptid){
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("groupid", groupid);
        internetReader.addParams("school", youCampusSchool.getId());
        if(youCampusFaculty == null){
            internetReader.addParams("faculty", "0");
            internetReader.addParams("dept", "0");
            internetReader.addParams("level", "0");
            internetReader.addParams("semester", "0");
        } else {
            internetReader.addParams("faculty", youCampusFaculty.getId());
            internetReader.addParams("dept", deptid);
            internetReader.addParams("level", youCampusLevel.getId());
            internetReader.addParams("semester", youCampusSemester.getId());
        }

        internetReader.setOnInternetCompleteListener((String data) -> {
            showAlert("Channel moved successfully");
            // Reloads the list as a refresh so the moved channel shows up.
            refresh(true);
        });
        internetReader.setOnErrorListener((String err) -> {
            toast("Could not connect");
        });
        internetReader.setProgressMessage("Updating channel");
        internetReader.setUrl("functions.php?updatechannellocation=true");
        internetReader.setShowProgress(true);
        internetReader.start();

    }
}
