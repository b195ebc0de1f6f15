/*
 * Lists the subjects for one student, each with a checkbox for its subscription state. The student
 * is built from the "data" intent extra by User.fromJSONObject. getSubscriptions runs once after
 * onCreate and again on each pull-to-refresh; parseData rebuilds the list and sets a new
 * SubjectRegistrationAdapter on it. The public isReloading flag is shared with that adapter, which
 * sends no subscription change while it is true.
 */
package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.Subject;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectRegistrationActivity extends ManagedActivity {


    ListView lv;
    ArrayList<Subject> subjects = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    User currentStudent;
    /**
     * Starts true so checkbox taps before the first load finishes are ignored; it is cleared after
     * parsing or on a failed request.
     */
    public boolean isReloading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_registration);
        lv = (ListView)findViewById(R.id.listView);
        currentStudent = new User().fromJSONObject(getIntent().getStringExtra("data"));
        //Set Swipe-Down-to-refresh listener
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        // Posting queues the first fetch on the view, so it runs after onCreate returns rather
        // than inside it.
        mSwipeRefreshLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         getSubscriptions();
                                     }
                                 }
        );
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getSubscriptions();
                    }
                }
        );
    }

    /**
     * The swipe indicator shows progress, so the reader's own progress dialog is off. On success
     * parseData clears isReloading; on error the alert is shown and the flag is cleared here.
     */
    void getSubscriptions(){
        isReloading = true;
        mSwipeRefreshLayout.setRefreshing(true);
        InternetReader ir = new InternetReader(this);
        ir.setUrl("schoolfunctions.php?getsubscriptions=true");
        ir.addParams("school_id", getCurrentSchool().getId());
        ir.addParams("student_id", currentStudent.getId());
        ir.setShowProgress(false);
        ir.setOnInternetCompleteListener((result) -> {
            parseData(result);
            mSwipeRefreshLayout.setRefreshing(false);
        });
        ir.setOnErrorListener((result) -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(result);
            isReloading = false;
        });
        ir.start();
    }

    /**
     * Each element needs "id" and "subject". The first entry of its "subscription" array supplies
     * the status and the subscription id; if that array is missing or empty, the Subject keeps
     * whatever its constructor set.
     */
    void parseData(String result){
        try{
            subjects = new ArrayList<>();
            JSONArray classesArray = new JSONArray(result);
            for(int x = 0; x < classesArray.length(); x++){
                JSONObject obj1 = classesArray.getJSONObject(x);
                final String id = obj1.getString("id");
                final String name = obj1.getString("subject");
                Subject subject = new Subject(id, name);
                try{
                    subject.setIsSubscribed(Global.toBoolean(obj1.getJSONArray("subscription").getJSONObject(0).getString("status")));
                }catch (Exception ss){

                }

                try{
                    subject.setSubscriptionId(obj1.getJSONArray("subscription").getJSONObject(0).getString("id"));
                }catch (Exception ss){

                }
                subjects.add(subject);
            }
        }catch (Exception j){

        }
        // The adapter is set and isReloading cleared even after a parse failure, so the list is
        // always refreshed.
        lv.setAdapter(new SubjectRegistrationAdapter(this, subjects));
        isReloading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
