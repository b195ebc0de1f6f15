/*
 * Collects one or more user accounts, students or staff as chosen by the "type" extra, in a tabbed
 * pager and uploads them to the school server; when the "edit" extra is set it updates a single
 * existing account instead. The shared users list drives the tabs, and it can grow through the
 * multiple-accounts menu item or be replaced by rows from an imported CSV file. Saving runs
 * saveData, then upload, then parseResponse, which writes each server status back onto the
 * matching user and rebuilds the pager. loadTabPager must run after users is replaced so that the
 * adapter count and tab strip match the list.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.com.bytecode.opencsv.CSVReader;

import com.astuetz.PagerSlidingTabStrip;
import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserActivity extends ManagedActivity {
    /**
     * Accounts being entered, one per tab. A user's index in this list is its pager position, and
     * parseResponse assumes the server reply array follows the same order.
     */
    final ArrayList<User> users = new ArrayList<>();
    public JazzyViewPager viewPager;
    /**
     * Set from the "edit" extra in onCreate. It switches upload to the edit endpoint with
     * single-user form fields and hides the bulk menu items.
     */
    public boolean isEdit = false;
    /**
     * Original copy of the edited user, parsed separately from the copy placed in users, so upload
     * can tell whether the image was changed.
     */
    User currentUserBeingEdited;
    /**
     * Fragments keyed by page position, filled as the adapter creates them. A rebuilt adapter
     * overwrites the entries at the same positions.
     */
    Map<Integer, NewAccountFragment> newAccountFragmentMap = new ArrayMap<>();

    private DynamicTabAdapter mAdapter;
    private PagerSlidingTabStrip myTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);

        isEdit = getIntent().getBooleanExtra("edit", false);

        // onCreate does not return here, so the rest of setup still runs while the alert is
        // showing; only the OK button finishes the activity.
        if (getCurrentSchoolSingleton().getSchoolClassArrayList().size() < 1) {

            showAlert("This school has not been completely set up. Please contact the admin", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        }

        if (isEdit)
        {
            // The same JSON extra is parsed twice, so the copy edited in the form and this
            // original are separate objects.
            currentUserBeingEdited = new User().fromJSONObject(getIntent().getStringExtra("user"));
            User u2 = new User().fromJSONObject(getIntent().getStringExtra("user"));
            users.add(u2);
        }
        else
        {
            // A new account starts with one blank user, so the pager has at least one tab.
            users.add(new User());
        }

        // Stored in a static field, so the loaded state list is shared beyond this activity
        // instance.
        ActionUtil.states = new ActionUtil(this).getStates(true);


        // This title is replaced by "Edit User Account" further down when isEdit is set.
        this.setTitle("Add New " + Application.toSentenceCase(getIntent().getStringExtra("type")));

        loadTabPager();


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabbuttonplay);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fab.setColorNormal(Color.parseColor(getCurrentSchoolSingleton().getDarkerTheme()));

        if (isEdit)
        {
            this.setTitle("Edit User Account");
            getSupportActionBar().setSubtitle("");
        }

    }

    /**
     * Asks for confirmation only when more than one account is pending; a single account uploads
     * straight away.
     */
    void saveData() {

        if (users.size() > 1) {
            showAlert("Do you want to save all data now?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    upload();
                }

                @Override
                public void onCancel() {

                }
            }, "Save", "Cancel");
        } else {
            upload();
        }
    }

    /**
     * In edit mode the first user is sent as separate form fields. Otherwise every user is
     * serialized into a JSON array, which is base64-encoded into "data". Validation runs only when
     * exactly one user is pending; in bulk mode rows go unchecked, and the server's per-row status
     * reports problems.
     */
    private void upload() {
        InternetReader reader = new InternetReader(this);

        if (users.size() == 1) {//IF USER DATA IS ONE, VALIDATE IT BEFORE SUBMITTING

            User aUser = users.get(0);

            if (aUser.getFirstname().length() < 1) {
                toast("Please add a first name");
                return;
            }
            if (aUser.getLastname().length() < 1) {
                toast("Please add a surname");
                return;
            }
            if (isStudent()) {

                if (aUser.getState().length() < 1) {
                    toast("Please select a state of origin");
                    return;
                }

                // The stored current class is an index string into the name list from
                // getSchoolClassList(true). For example, "2" picks the third name, and findClassId
                // maps that name to its id; an empty id is treated as no class chosen.
                String classId = getCurrentSchoolSingleton().findClassId(getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(aUser.getCurrentSchoolSettings().getCurrentClass())]);
                if (classId.length() < 1) {
                    toast("Please select a class");
                    return;
                }

            }

        }


        JSONArray jsonArray = new JSONArray();


        // In edit mode jsonArray stays empty, so "data" below carries an empty array alongside
        // these form fields.
        if (isEdit)
        {
            User aUser = users.get(0);
            reader.addParams("id", aUser.getId());
            reader.addParams("firstname", aUser.getFirstname());
            reader.addParams("lastname", aUser.getLastname());
            reader.addParams("email", aUser.getEmail());
            reader.addParams("dob", aUser.getDateOfBirth());
            reader.addParams("address", aUser.getAddress());
            reader.addParams("phone", aUser.getPhone());
            reader.addParams("parent_name", aUser.getParentName());
            reader.addParams("parent_phone", aUser.getParentPhone());
            reader.addParams("parent_email", aUser.getParentEmail());
            reader.addParams("religion", aUser.getReligion());
            reader.addParams("state", aUser.getState());
            reader.addParams("sex", aUser.getSex());
            // Class and arm are sent as ids, looked up from the list indexes held in the user's
            // school settings.
            reader.addParams("class", getCurrentSchoolSingleton().findClassId(getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(aUser.getCurrentSchoolSettings().getCurrentClass())]));
            reader.addParams("arm", getCurrentSchoolSingleton().findArmId(getCurrentSchoolSingleton().getSchoolArmsList(true)[Application.getIntegerValue(aUser.getCurrentSchoolSettings().getArm())]));
            reader.addParams("matric_num", aUser.getCurrentSchoolSettings().getMatricNumber());
            reader.addParams("role", aUser.getCurrentSchoolSettings().getRole());
            reader.addParams("school_id", getCurrentSchoolSingleton().getId());
            // An unchanged image is sent as an empty string, so image data is only uploaded when
            // it differs from the original.
            if (aUser.getImage().equalsIgnoreCase(currentUserBeingEdited.getImage()))
            {
                reader.addParams("photo", "");
            }
            else
            {
                reader.addParams("photo", aUser.getImage());
            }
        }
        else
        {

            try {
                User aTeacher;
                for (int c = 0; c < users.size(); c++) {
                    aTeacher = users.get(c);

                    // Role "3" is used for students and "2" for any other type. This comparison
                    // ignores case, unlike isStudent.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase("STUDENT"))
                    {
                        aTeacher.getCurrentSchoolSettings().setRole("3");
                    }
                    else
                    {
                        aTeacher.getCurrentSchoolSettings().setRole("2");
                    }

                    // Each row gets its list position as id, tying it back to its place in users.
                    aTeacher.setId(c + "");//SET AN ID TO THEM FOR CSV UPLOAD
                    // Arm and class are kept in the settings as list indexes. They are swapped for
                    // the names at those indexes only while the JSON is built, then restored after
                    // it. For example, arm "0" appears in the JSON as the first arm name and then
                    // goes back to "0", so the form still sees indexes.
                    String arm = getCurrentSchoolSingleton().getSchoolArmsList(true)[Application.getIntegerValue(aTeacher.getCurrentSchoolSettings().getArm())];
                    String armId = aTeacher.getCurrentSchoolSettings().getArm();
                    String classId = getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(aTeacher.getCurrentSchoolSettings().getCurrentClass())];
                    String sclass = aTeacher.getCurrentSchoolSettings().getCurrentClass();
                    aTeacher.getCurrentSchoolSettings().setArm(arm);
                    aTeacher.getCurrentSchoolSettings().setCurrentClass(classId);
                    JSONObject jsonObject = new JSONObject(aTeacher.toString());
                    // Any status from an earlier upload is sent back along with the row.
                    jsonObject.put("Status", aTeacher.getAccountCreationStatus());
                    jsonObject.put("school_id", getCurrentSchoolSingleton().getId());
                    jsonObject.put("password", "1234");
                    jsonObject.put("myid", getMyAccountSingleton().getId());
                    jsonArray.put(jsonObject);
                    aTeacher.getCurrentSchoolSettings().setArm(armId);
                    aTeacher.getCurrentSchoolSettings().setCurrentClass(sclass);
                }
            } catch (Exception e) {
                toast(e.toString());
            }

        }




        // The edit URL below overwrites this one when isEdit is set.
        reader.setUrl("schoolfunctions.php?newstudents=true");
        if (isEdit)
        {
            reader.setUrl("schoolfunctions.php?editstudent=true");
        }

        MyBase64 myBase64 = new MyBase64();
        // The JSON text is converted to bytes with the platform default charset before encoding,
        // and the "encoded" flag is sent with it.
        reader.addParams("data", MyBase64.encode(jsonArray.toString().getBytes()));
        reader.addParams("encoded", "true");
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading Data");

        // The server reply goes to parseResponse, and transport errors are shown as an alert.
        reader.setOnInternetCompleteListener(response -> parseResponse(response));
        reader.setOnErrorListener(message -> showalert(message));
        reader.uploadAllData();


    }

    /**
     * Requires an exact, case-sensitive match on "STUDENT".
     */
    private boolean isStudent() {
        return getIntent().getStringExtra("type").equals("STUDENT");
    }


    /**
     * In edit mode any reply counts as success; OK logs in again with the stored login phone and
     * password. For new accounts the reply must be a JSON array with one object per uploaded user,
     * in the same order. A "status" of "1" counts as created, and any other value is kept on the
     * user as its status text.
     */
    void parseResponse(String response) {

        Log.d("ghghghghghg", response);

        if (isEdit)
        {
            showAlert("Account updated successfully", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    Login(global.getLoginPhone(), global.getLoginPassword(), new LoginListener() {
                        @Override
                        public void onLoggedIn() {

                        }

                        @Override
                        public void onFail(String message) {

                        }
                    }, true);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
            return;
        }


        try {

            // Every "[]" is stripped before parsing. For example, the reply "[][{...}]" becomes
            // "[{...}]".
            response = response.replace("[]", "");
            response = response.trim();
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject;
            int successCount = 0, failureCount = 0;
            for (int a = 0; a < jsonArray.length(); a++) {
                jsonObject = jsonArray.getJSONObject(a);

                // Entry a is applied to users.get(a). A parse failure, or more entries than users,
                // ends in the catch below with no message shown.
                users.get(a).setAccountCreationStatus(jsonObject.getString("status"));
                if (!jsonObject.getString("status").equalsIgnoreCase("1"))//if error
                {
                    failureCount++;
                } else {
                    successCount++;
                }


            }

            // Rebuilding the pager lets the tabs reflect the statuses just stored.
            loadTabPager();


            if (users.size() == 1)
            {

                if (successCount > 0) {
                    showAlert("Account created successfully", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "CLOSE");
                } else {
                    showalert("Could not create account. " + users.get(0).getAccountCreationStatus());
                }

            } else {
                // For example, with three users and statuses "1", "1" and anything else, this
                // reports 2 created and 1 failed.
                showalert(successCount + " accounts created successfully with default password '1234'. " + failureCount + " accounts could not be created. View the tabs to see why");
            }


        } catch (Exception e) {

        }


    }


    /**
     * Builds a fresh adapter sized to users each time it is called. The tab strip is hidden for a
     * single account, and the subtitle shows the account count.
     */
    private void loadTabPager() {

        // initialize the tabsadapter
        // get the viewpager and set it's pagerAdapter so that it can display items


        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, users.size()) {

            @Override
            public Fragment getItem(int position) {
                // Each fragment receives only its position, under "pos"; no user data is put in
                // the bundle.
                Fragment fragment = new NewAccountFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("pos", position);
                fragment.setArguments(arguments);

                newAccountFragmentMap.put(position, (NewAccountFragment) fragment);

                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // An unnamed user gets a title from the type and a one-based number. For example,
                // position 1 with type "STUDENT" gives "STUDENT 2".
                if (users.get(position).getFullName().length() < 1) {
                    return getIntent().getStringExtra("type") + " " + (position + 1);
                } else {
                    return users.get(position).getFullName();
                }
            }
        };

        viewPager.setAdapter(mAdapter);

        // A 4dp margin is converted to pixels for the current screen density.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);


        mAdapter.notifyDataSetChanged(users.size());


        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        myTabs.setViewPager(viewPager);
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));
        myTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                    }
                });
                thread.run();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With one account the tab strip is hidden; it is shown from two accounts upward.
        myTabs.setVisibility(users.size() < 2 ? View.GONE : View.VISIBLE);
        getSupportActionBar().setSubtitle(Post.formatText(users.size(), " account"));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_student_registration, menu);

        // The comparison ignores case, so any spelling of "teacher" relabels the view item.
        if (getIntent().getStringExtra("type").equalsIgnoreCase("TEACHER")) {
            menu.findItem(R.id.action_view).setTitle("View Staff");
        }
        // Edit mode works on one existing user, so the multiple, view and CSV upload actions are
        // hidden.
        if (isEdit)
        {
            menu.findItem(R.id.action_multiple).setVisible(false);
            menu.findItem(R.id.action_view).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            saveData();
            return true;
        } else if (id == R.id.action_multiple) {

            // The entered count is added to the existing users, not set as the total. For example,
            // 1 existing user plus an entry of 3 gives 4 tabs. Empty input is ignored.
            showTextProviderDialog("Number of students", "1", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String value) {
                    if (value.length() < 1) {
                        return;
                    }

                    int num = Integer.parseInt(value);
                    for (int pos = 0; pos < num; pos++) {
                        users.add(new User());
                    }

                    if (users.size() > 1) {
                        myTabs.setVisibility(View.VISIBLE);
                    }
                    toast(value + " new tabs added");
                    // The existing adapter is resized in place rather than rebuilt, and the tab
                    // strip is refreshed to match.
                    mAdapter.notifyDataSetChanged(users.size());
                    myTabs.notifyDataSetChanged();

                }

                @Override
                public void onCancel() {

                }
            });


            return true;
        } else if (id == R.id.action_view) {
            Intent intent = new Intent(this, ActivityViewUsersMy.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_upload) {

            // onSelect downloads the CSV template. onCancel, not onSelect, goes on to pick a file
            // from the phone and pass it to parseAttachment.
            showAlert("Do you have the template for the CSV file? If NO, click download to download it", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    ActionUtil actionUtil = new ActionUtil(NewUserActivity.this);
                    actionUtil.downloadFile("https://school-portal.example/newaccount/StudentBulkUploadTemplate.csv", "StudentBulkUploadTemplate.csv", "CSV Bulk Upload Template", "StudentBulkUploadTemplate.csv", new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object result) {

                        }
                    });
                }

                @Override
                public void onCancel() {
                    selectFileFromPhone(attachment -> NewUserActivity.this.parseAttachment(attachment), false);
                }
            }, "Download", "Continue");


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A row counts as valid only with more than 10 columns, that is at least 11; shorter rows are
     * skipped.
     */
    boolean isValidLine(String[] words) {
        try {
            if (words.length > 10) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * Rejects any attachment whose type is not CSV (in any case). Each valid row is turned into a
     * User using the current school, and the pager is rebuilt from the imported list.
     */
    private void parseAttachment(Attachment attachment) {

        if (!attachment.getType().equalsIgnoreCase("CSV")) {
            showalert("Only CSV files allowed");
            return;
        }
        try {

            CSVReader reader = new CSVReader(new InputStreamReader(attachment.getInputStream(this)), ',');
            // skip the header row
            reader.readNext();
            // The rows are read into a separate list. The current users are replaced only when
            // the file contains at least one valid row.
            ArrayList<User> importedUsers = new ArrayList<>();
            List<String[]> allRows = reader.readAll();
            for (String[] s : allRows) {


                if (s != null && isValidLine(s)) {
                    User user = new User(s, getCurrentSchoolSingleton());
                    importedUsers.add(user);


                }
            }

            if (importedUsers.size() < 1) {
                showalert("The file seems not to contain any user data");
                return;
            }

            users.clear();
            users.addAll(importedUsers);

            // The pager is rebuilt so that the tab count matches the imported rows.
            loadTabPager();

        } catch (Exception e) {
            toast(e + "");
            showalert("The file seems not to be a valid csv file");
        }


    }

    @Override
    public void onBackPressed() {
        // Back is routed through double_press_back instead of closing the screen directly.
        double_press_back();
    }
}
