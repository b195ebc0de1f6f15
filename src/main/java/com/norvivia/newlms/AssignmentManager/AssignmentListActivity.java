/*
 * Lists the assignments for the signed-in account at the current school and lets staff manage
 * them. A non-notification launch shows the list stored in the global record at once. Staff then
 * need a class and subject, either saved in settings or picked in a chooser, before fetching.
 * Students fetch straight away. connect() draws the per-class cached copy, posts to the server
 * and, on success, stores and parses the reply into the list. The row adapter and the options menu
 * give students and staff different actions.
 */
package com.norvivia.newlms.AssignmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentListActivity extends ManagedActivity {
    /**
     * Class, subject and arm hold ids resolved through the school singleton, not display names.
     * Class and arm are joined into the per-class cache key, and an empty string means nothing has
     * been chosen yet.
     */
    String currentClass = "", currentArm = "", data = "", currentSubject = "";
    ArrayList<Assignment> assignments = new ArrayList<>();
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Taken from the "post" intent extra. When true, class, subject and arm come from the intent,
     * and non-student requests send post=true.
     */
    boolean isNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_list);
        setTitle("My Assignments");
        listView = findViewById(R.id.ListView10);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            playsound(R.raw.pull_to_refresh_fast);
            AssignmentListActivity.this.connect();
        });
        isNotification = getIntent().getBooleanExtra("post", false);
        if(!isNotification) {
            // Draws the last saved list before any network call; the key joins account id and
            // school id, e.g. "assignments_5_9".
            parseData(global.readrec("assignments_" + getMyAccountSingleton().getId() + "_" + getCurrentSchoolSingleton().getId()));
            currentClass = getSettings("class");
            currentSubject = getSettings("subject");

            if (getCurrentSchoolSingleton().isStaff()) {

                // Staff missing either saved value must choose one. finishOnClose is true, so
                // cancelling the chooser closes the activity.
                if(currentSubject.equals("") || currentClass.equals("")) showClassDialog(true);
                else mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    connect();
                });
            } else {
                loadAssignments();

            }
        }else{
            loadAssignments();
        }
    }
    public void loadAssignments(){
        if(isNotification){
            // Notification launches supply their own class, subject and arm, overriding any saved
            // settings.
            currentClass = getIntent().getStringExtra("class");
            currentSubject = getIntent().getStringExtra("subject");
            currentArm = getIntent().getStringExtra("arm");
        }
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            connect();
        });
    }

    protected void showClassDialog(final boolean finishOnClose) {
        new FunctionCaller(this).showSubjectOrClassChooserDialog(true, false, false, true, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String subjectId, String classs, String arm, String classId, String armId) {
                // The chosen names are turned into ids through the school singleton.
                currentArm = getCurrentSchoolSingleton().findArmId(arm);
                currentClass = getCurrentSchoolSingleton().findClassId(classs);
                currentSubject = getCurrentSchoolSingleton().findSubjectId(subject);
                // Only class and subject are persisted; the arm lives in memory only, so a later
                // launch starts with an empty arm.
                saveSettings("class", currentClass);
                saveSettings("subject", currentSubject);
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    connect();
                });
            }

            @Override
            public void onNothingSelected() {
                if (finishOnClose) AssignmentListActivity.this.finish();
            }
        });

    }

    public void connect() {
        InternetReader reader = new InternetReader(this);
        reader.setShowProgress(false);
        try{
            // Draws any list cached for this class and arm while the request runs, e.g. class "12"
            // and arm "3" read "data_123". A missing or unparsable value is ignored.
            parseData(getSettings("data_"+currentClass+currentArm));

        }catch (Exception e){

        }
        reader.setProgressMessage("Loading assessments");
        reader.setUrl("schoolfunctions.php?getmyassignments=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", getMyAccountSingleton().getId());
        params.put("school_id", getCurrentSchoolSingleton().getId());
        // Students not on fusion mobile send student=true with the school's current term. Everyone
        // else sends the class id, with the arm id passed in the "term" parameter.
        if (getCurrentSchoolSingleton().isStudent() && !getCurrentSchoolSingleton().isFusionMobile()) {
            params.put("student", "true");
            params.put("term", getCurrentSchoolSingleton().getCurrentTerm());
        } else {
            params.put("class", currentClass);
            params.put("term", currentArm);
            if(isNotification)
            params.put("post", "true");
        }
        reader.setParams(params);
        // The reply is saved under both the per-class key and the global key before parsing, so
        // both startup paths see the newest data.
        reader.setOnInternetCompleteListener(result -> {
            saveSettings("data_"+currentClass+currentArm, result);
            mSwipeRefreshLayout.setRefreshing(false);
            global.saverec("assignments_" + getMyAccountSingleton().getId() + "_" + getCurrentSchoolSingleton().getId(), result);
            AssignmentListActivity.this.parseData(result);
            // An empty reply makes students see an alert that finishes the activity on selection.
            // Staff see a prompt to add one; an account that is both gets both.
            if (assignments.size() < 1) {
                if(getCurrentSchoolSingleton().isStudent()){
                    new ActionUtil(this).showExitAlert("No assignments yet", new StringSelectionListener() {
                        @Override
                        public void onSelection(String string) {
                            AssignmentListActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                if (getCurrentSchoolSingleton().isStaff())
                    AssignmentListActivity.this.showalert("You haven't posted any assignment yet. Click the + button above to start");
            }
        });
        // On failure only the spinner and a toast change; whatever list was drawn from cache
        // stays.
        reader.setOnErrorListener(result -> {
            mSwipeRefreshLayout.setRefreshing(false);
            toast("Could not connect.");
        });
        reader.start();
    }

    /**
     * Rebuilds the assignment list from a JSON array and installs a new adapter. Invalid JSON,
     * including an empty string, throws before clear() and leaves the current list untouched.
     */
    protected void parseData(String s) {
        try {
            JSONArray array = new JSONArray(s);
            assignments.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Assignment message = new Assignment(this, object);
                assignments.add(message);
            }

            listView.setAdapter(new MyListAdapter(assignments, this));
            // Non-students see the subject and class names, looked up from the stored ids, as the
            // action bar subtitle.
            if (!getCurrentSchoolSingleton().isStudent())
                getSupportActionBar().setSubtitle(getCurrentSchoolSingleton().findSubjectById (currentSubject)+" "+ getCurrentSchoolSingleton().findClassById (currentClass));
            listView.setOnItemClickListener((parent, view, position, id) -> {

            });
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Students get no menu; staff get the assignment actions.
        if (getCurrentSchoolSingleton().isStudent())
            return true;
        getMenuInflater().inflate(R.menu.menu_assignment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_others) {
            // finishOnClose is false here, so cancelling keeps the activity and the current list.
            showClassDialog(false);
            return true;
        }
        if (id == R.id.action_objective) {
            // The typed title becomes the topic of a new shareable assignment in the question
            // manager.
            showTextProviderDialog("What is the title of this assignment?", "", 1, new StringSelectionListener() {
                @Override
                public void onSelection(String string) {
                    Intent intent = new Intent(AssignmentListActivity.this, QuestionManagerActivity.class);
                    intent.putExtra("topic", string);
                    intent.putExtra("shareable", true);
                    intent.putExtra("assignment", true);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });

            return true;
        }
        if (id == R.id.action_subjective) {

            new ActionUtil(this).addNewSubjectiveAssignment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadPage() {

    }


    /**
     * Binds each Assignment to a messenger_item row and attaches the role-specific tap menu.
     */
    class MyListAdapter extends MyBaseAdapter {

        public MyListAdapter(ArrayList<?> arrayList, ManagedActivity activty) {
            super(arrayList, activty);
        }

        @Override
        public int getLayout(int position) {
            return R.layout.messenger_item;
        }

        @Override
        public View getView(final View view, int position) {
            TextView subject = view.findViewById(R.id.comment);
            TextView sender_name = view.findViewById(R.id.senderName);
            TextView time_seen = view.findViewById(R.id.sender_time);
            CircularImageView senderImage = view.findViewById(R.id.senderImage);
            ImageView sendersImage = view.findViewById(R.id.imageView);
            // Taps on the image are forwarded to the row so both open the same bottom sheet.
            sendersImage.setOnClickListener(v -> {
                view.performClick();
            });
            final Assignment message = (Assignment) getArrayList().get(position);
            view.setOnClickListener(v -> {
                final ArrayList<Object> buttons = new ArrayList<>();
                if (getCurrentSchoolSingleton().isStudent()) {
                    buttons.add(new DynamicMenuButton("View Assignment", () -> {
                        // Fetches the full assignment by id first, then opens it with its response
                        // id and the row's type.
                        new FunctionCaller(AssignmentListActivity.this).getAssignment(message.getId(), result -> {
                            final Assignment assignments = (Assignment) result;
                            new ActionUtil(AssignmentListActivity.this).getAssignmentAndResponse(assignments, assignments.getResponseId(), false, message.getType(), result1 -> {
                            }, false, getMyAccountSingleton().getId());
                        });
                    }));
                }
                if (getCurrentSchoolSingleton().isStaff()) {
                    DynamicMenuButton subm = new DynamicMenuButton("View Submissions", () -> {
                        // Forwards the activity's own "post" launch flag so the submissions screen
                        // knows whether it came from a notification.
                        Intent intent = new Intent(AssignmentListActivity.this, AssignmentSubmissionActivity.class);
                        intent.putExtra("id", message.getId());
                        intent.putExtra("topic", message.getTopic());
                        intent.putExtra("type", message.getType());
                        intent.putExtra("post",getIntent().getBooleanExtra("post", false));
                        startActivity(intent);
                    });
                    DynamicMenuButton shareItems = new DynamicMenuButton("Share to to other students", () -> {

                    });
                    DynamicMenuButton viewuser = new DynamicMenuButton("View/Edit Assignment", () -> {
                        // The edit target is picked by case-insensitive type: SUBJECTIVE opens the
                        // subjective editor and OBJECTIVE the question manager. Any other type
                        // starts nothing.
                        if(message.getType().equalsIgnoreCase("SUBJECTIVE")) {
                            Intent intent = new Intent(AssignmentListActivity.this, NewSubjectiveAssignmentActivity.class);
                            intent.putExtra("edit", true);
                            intent.putExtra("topic", message.getTopic());
                            intent.putExtra("id", message.getId());
                            startActivity(intent);
                        }
                        if(message.getType().equalsIgnoreCase("OBJECTIVE")) {
                            Intent intent = new Intent(AssignmentListActivity.this, QuestionManagerActivity.class);
                            intent.putExtra("edit", true);
                            intent.putExtra("assignment", true);
                            intent.putExtra("shareable", true);
                            intent.putExtra("id", message.getId());
                            startActivity(intent);
                        }
                    });
                buttons.add(subm);

                buttons.add(shareItems);
                    buttons.add(viewuser);
                }
                showBottomSheet("", buttons, null);
            });
            sender_name.setText(message.getTopic());
            time_seen.setText(Application.formatDate(message.getDate()));
            // Shows the type, or the subject when the type is empty; the student branch below
            // overwrites this with the subject.
            subject.setText(TextUtils.isEmpty(message.getType()) ? message.getSubject() : message.getType());
            if (getCurrentSchoolSingleton().isStudent()) {
                sender_name.setText(message.getTopic());
                time_seen.setText(Application.formatDate(message.getDate()));
                subject.setText(message.getSubject());
                final TextView scoretext = view.findViewById(R.id.scoretext);
                ImageView endicon = view.findViewById(R.id.score);
                scoretext.setVisibility(View.VISIBLE);
                // A submitted row reads "Submitted" in green. A score other than exactly "0" then
                // replaces that text and shows the score icon, e.g. "7" shows "7", while "0" stays
                // "Submitted".
                if (message.hasBeenSubmitted()) {
                    scoretext.setText("Submitted");
                    scoretext.setTextColor(ActivityCompat.getColor(AssignmentListActivity.this, R.color.darkgreen));
                    if (!message.getScore().equalsIgnoreCase("0")) {
                        endicon.setVisibility(View.VISIBLE);
                        scoretext.setText(message.getScore());
                    }

                } else {
                    scoretext.setText("Pending");
                    scoretext.setTextColor(ActivityCompat.getColor(AssignmentListActivity.this, R.color.red));
                }

            }
            // The avatar is a bitmap drawn from the topic text.
            senderImage.setImageBitmap(Application.getFirstTextDrawable(message.getTopic()));
            return view;
        }
    }

}
