/*
 * Shows a group's study plans in a pull-to-refresh list and lets the user view, rename, delete,
 * join or create plans through server calls. Each load first asks the server for the user's
 * current plan id, and only then fetches the plan list, so the adapter can bold the current plan
 * when rows are drawn. Every action is an InternetReader request. Its success callback either
 * patches the shared list in place and notifies the adapter, or shows an alert whose OK button
 * runs a full reload through refreshPage.
 */
package com.norvivia.newlms.Groups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.StudyPlan;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StudyPlannerActivity extends ManagedActivity {

    /**
     * Id of the plan the user currently follows, set by getCurrentPlan; rows whose id matches it,
     * ignoring case, are drawn in bold. A server reply of "0" leaves the previous value in place.
     */
    String currentPlanId ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_planner);

        try {
            // The group arrives as a JSON string in the "data" extra; its id is sent with the
            // list, join and create requests.
            currentGroup = new Group(getIntent().getStringExtra("data"));
        } catch (JSONException ignored) {}
        getSupportActionBar().setSubtitle(currentGroup.getName());

        setTitle("Study Planner");
        listView = findViewById(R.id.listView);

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pulling down reloads directly; the spinner is already showing because the gesture
        // started it.
        swipeRefreshLayout.setOnRefreshListener(
            this::loadStudyPlans
        );

        // The adapter reads studyPlanArrayList itself, so loads and deletes change that list in
        // place and then call notifyDataSetChanged.
        adapter = new DynamicListAdapter(studyPlanArrayList,this) {
            @Override
            public View setUpView(View view, Object obj, int position) {
                StudyPlan plan = (StudyPlan) obj;
                TextView textView = view.findViewById(R.id.text1);
                TextView amount = view.findViewById(R.id.amount);
                TextView description = view.findViewById(R.id.description);

                textView.setText(plan.getName());
                description.setText(plan.getMessage());
                // The amount view shows the plan description, with " (By Admin)" appended when
                // isMine reports the plan is not the user's.
                amount.setText(plan.getDescription()+(plan.isMine(StudyPlannerActivity.this)?"":" (By Admin)"));

                // For example, with currentPlanId "ab1" a plan whose id is "AB1" is shown bold and
                // every other row uses the normal face.
                textView.setTypeface(plan.getId().equalsIgnoreCase(currentPlanId)?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);

                // Tapping a row opens a bottom sheet: the user's own plans get view, rename,
                // delete and join entries, other plans only get join.
                view.setOnClickListener(v-> {
                    ArrayList<DynamicMenuButton> list = new ArrayList<>();

                    if(plan.isMine(StudyPlannerActivity.this)){
                        list.add(new DynamicMenuButton("View Plan", ()-> plan.view(StudyPlannerActivity.this)));
                        list.add(new DynamicMenuButton("Rename Plan", ()-> renameStudyPlans(plan)));
                        // Deletion is confirmed through an alert, and it is the onCancel callback,
                        // not onSelect, that runs deleteStudyPlans.
                        list.add(new DynamicMenuButton("Delete Plan", ()-> showAlert("Click OK to delete study plan", "Cancel", "OK", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {}

                            @Override
                            public void onCancel() {
                                deleteStudyPlans(plan);
                            }
                        })));
                        list.add(new DynamicMenuButton("Join Study Plan", ()-> joinStudyPlans(plan)));
                    }else {
                        list.add(new DynamicMenuButton("Join Study Plan", ()-> joinStudyPlans(plan)));
                    }
                    showBottomSheet(plan.getName(), list, R.drawable.def_logo);

                });

                return view;
            }

            @Override
            public boolean isFiltered(Object obj, String keyword) {
                return false;
            }

            @Override
            public int getView(int position,Object obj) {
                // Every row uses the same layout whatever its position or item.
                return R.layout.study_plan_create_item;
            }

        };

        listView.setAdapter(adapter);

        // The first load runs on creation, with the spinner shown through refreshPage.
        refreshPage();
    }

    /**
     * Final because the adapter holds this same instance; replacing it would leave the adapter
     * showing a stale list.
     */
    final ArrayList<StudyPlan> studyPlanArrayList = new ArrayList<>();
    DynamicListAdapter adapter;
    Group group, currentGroup;
    public ListView listView;

    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Asks for a new name prefilled with the current one and sends it with the plan id. On success
     * only the local object is renamed and redrawn, without reloading from the server. A failed
     * request keeps the old name and shows a toast.
     */
    final void renameStudyPlans(StudyPlan plan){
        showTextProviderDialog("Type name here", plan.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                InternetReader reader = new InternetReader(StudyPlannerActivity.this);
                reader.addParams("planid", plan.getId());
                reader.addParams("name", name);
                reader.setUrl("schoolfunctions.php?renamestudyplan=true");
                reader.setOnInternetCompleteListener(response-> {
                    plan.setName(name);
                    adapter.notifyDataSetChanged();
                });
                reader.setShowProgress(true);
                reader.setProgressMessage("Renaming study plan");
                reader.setOnErrorListener(message-> toast("Could not connect"));
                reader.start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the plan, user and group ids. On success an alert appears whose OK reloads the page,
     * so the newly joined plan can show as current.
     */
    final void joinStudyPlans(StudyPlan plan){
        InternetReader reader = new InternetReader(this);
        reader.addParams("planid", plan.getId());
        reader.addParams("myid", getMyAccount().getId());
        reader.addParams("groupid", currentGroup.getId());
        reader.setUrl("schoolfunctions.php?joinstudyplan=true");
        reader.setOnInternetCompleteListener(response-> {
            showAlert("You were successfully added to study plan", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    refreshPage();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        });
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding you to study plan");
        reader.setOnErrorListener(message-> {
            toast("Could not connect");
            // Also stops the list spinner in case a refresh is still showing.
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }

    /**
     * Posts to the layout's queue so setRefreshing(true) takes effect once the view is attached,
     * which matters when called from onCreate, then runs the two-step load.
     */
    final void refreshPage(){
        swipeRefreshLayout.post(
            ()-> {
                swipeRefreshLayout.setRefreshing(true);
                loadStudyPlans();
            }
        );
    }

    /**
     * First step of every load: asks whether the user has a plan in this group. The listener
     * always receives an empty string, because it only signals that the step finished. On a
     * network error the listener is never called, so the plan list is not fetched and only the
     * spinner is stopped.
     */
    private void getCurrentPlan(OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(this);
        reader.addParams("id", currentGroup.getId());
        reader.addParams("myid", getMyAccount().getId());
        reader.setUrl("schoolfunctions.php?hasstudyplan=true");
        reader.setOnInternetCompleteListener(response-> {
            // "0" means the user has no current plan
            if(!response.equalsIgnoreCase("0")) {
                currentPlanId = response;
            }

            onActionCompleteListener.onComplete("");

        });
        reader.setProgressMessage("Loading post...");
        reader.setShowProgress(false);
        reader.setOnErrorListener(message-> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }


    /**
     * Chains getCurrentPlan before the list request so that currentPlanId is ready when rows bind.
     */
    void loadStudyPlans(){

        getCurrentPlan(result-> {

            InternetReader reader = new InternetReader(this);
            reader.addParams("id", currentGroup.getId());
            reader.addParams("myid", getMyAccount().getId());
            reader.setUrl("schoolfunctions.php?getstudyplans=true");
            reader.setOnInternetCompleteListener(response-> {
                // The list is cleared before parsing, so a reply that is not a JSON array leaves
                // the list empty rather than showing old plans.
                studyPlanArrayList.clear();
                try {
                    studyPlanArrayList.addAll(StudyPlan.parse(new JSONArray(response)));
                } catch (JSONException ignored) {
                }
                adapter.notifyDataSetChanged();
                // Stops the spinner started by refreshPage or by the pull gesture.
                swipeRefreshLayout.setRefreshing(false);

            });
            reader.setShowProgress(false);
            reader.setOnErrorListener(message-> {
                toast("Could not connect");
                swipeRefreshLayout.setRefreshing(false);
            });
            reader.start();
        });

    }


    /**
     * On success the plan object is dropped from the shared list and the list is redrawn without a
     * reload; on failure the list is untouched.
     */
    void deleteStudyPlans(StudyPlan plan){
        InternetReader reader = new InternetReader(this);
        reader.addParams("planid", plan.getId());
        reader.addParams("myid", getMyAccount().getId());
        reader.setUrl("schoolfunctions.php?deletestudyplan=true");
        reader.setOnInternetCompleteListener(response-> {
            showAlert("Study plan deleted");
            studyPlanArrayList.remove(plan);
            adapter.notifyDataSetChanged();
        });
        reader.setShowProgress(true);
        reader.setProgressMessage("Deleting study plan");
        reader.setOnErrorListener(message-> toast("Could not connect"));
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.study_planner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the newplan item is handled here; any other item goes to the superclass.
        if (id == R.id.newplan) {
            createNewPlan();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Group admins must acknowledge a warning first, and the creator opens only from that alert's
     * OK callback; other users go straight to the creator.
     */
    private void createNewPlan(){
        if(currentGroup.isAdmin(this)) {
            showAlert("Study Plan should be created when the contents of the channel are fully uploaded and ready. Else topics added after creation of this plan will not be included in the study plan", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    showPlanCreator();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        }else {
            showPlanCreator();
        }
    }

    private void showPlanCreator() {
        // Two fields: a title and a number of months prefilled with "3". The second string the
        // listener receives is sent as the "months" parameter.
        showDoubleTextProviderDialog("Title", "How many months will this plan run?", "", "3", InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_CLASS_NUMBER, new DoubleStringSelectionListener() {
            @Override
            public void onSelection(String title, String topic, String term) {
                // An empty title sends nothing, while the months value is sent as typed.
                if (title.length() > 0) {
                    InternetReader reader = new InternetReader(StudyPlannerActivity.this);
                    reader.addParams("groupid", currentGroup.getId());
                    reader.addParams("myid", getMyAccount().getId());
                    reader.addParams("months", topic);
                    reader.addParams("name", title);
                    reader.setUrl("schoolfunctions.php?newstudyplan=true");
                    reader.setOnInternetCompleteListener(
                            response -> showAlert("New Study plan created", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    refreshPage();
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, "OK")
                            );
                    reader.setShowProgress(true);
                    reader.setProgressMessage("Creating new study plan");
                    reader.setOnErrorListener(message -> toast("Could not connect"));
                    reader.start();
                }

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
