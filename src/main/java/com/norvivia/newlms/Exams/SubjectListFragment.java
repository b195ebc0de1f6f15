/*
 * Shows a swipe-to-refresh list of exam subjects, each with its years and progress, for the
 * account's current institution. When the view is set up it builds a PastQuestionFunctions helper,
 * shows JSON cached under "examdata_" plus the category id, then fetches fresh data from the
 * server, caches it under the same key and parses it again. parseExamData refills the shared exams
 * list, and the adapter renders it through the helper's setUpView. refreshList then decides
 * whether the disabled cover and the empty layout are shown, based on the account's premium or
 * app-manager status and on the list size. Editors get a menu action that creates a subject on the
 * server and then reloads.
 */
package com.norvivia.newlms.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectListFragment extends BaseFragment {
    /**
     * The same list instance is given to the adapter and the helper, so it is cleared and refilled
     * in place rather than replaced.
     */
    public final ArrayList<Exam> exams = new ArrayList<>();
    /**
     * Overlay made visible by refreshList for accounts that are neither premium nor app manager.
     */
    View disabledcover;
    PastQuestionFunctions pastQuestionFunctions;
    /**
     * These two empty values are passed unchanged to the PastQuestionFunctions constructor in
     * setUpView.
     */
    String currentSubject = "";
    String currentSubjectId = "";
    /**
     * Set from the account's institution in setUpView. It is both the cache-key suffix and the
     * categoryid request parameter.
     */
    String currentCategoryId;
    /**
     * Read only when setUpView builds the helper, so a change takes effect on the next setup.
     */
    public String mode = "study";
    ListView listView;
    DynamicListAdapter dynamicListAdapter;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUpView(View view) {
        listView = root.findViewById(R.id.listView3);
        disabledcover = root.findViewById(R.id.disabled);
        disabledcover.setVisibility(View.GONE);

        TextView marqueeText = root.findViewById(R.id.message);
        marqueeText.setSelected(true);

        // Must be read before the helper is built and before completePageLoad, because the cache
        // key and the request both use it.
        currentCategoryId = managedActivity.getMyAccountSingleton().getInstitution();

        pastQuestionFunctions = new PastQuestionFunctions(managedActivity, currentSubject, currentSubjectId, currentCategoryId, mode);
        TextView top = root.findViewById(R.id.empty_top);
        TextView bottom = root.findViewById(R.id.empty_bottom);
        // Default empty-state text, later replaced by checkInstitutionSetUp or setUpEmptyLayout.
        top.setText("Oops! Update in progress");

        bottom.setText("We are currently updating. Please check back later");
        completePageLoad();
        // The callback is empty, so this request is made only for what the helper does with it.
        pastQuestionFunctions.getPastQuestionSettings(objects -> {

        }, root);
        // Runs right away, before the posted refresh. It runs again later through setUp and
        // refreshList once data is parsed.
        checkInstitutionSetUp();



    }

    /**
     * Acts only when profiling is required and the activity has not been profiled. It swaps the
     * empty-state text for a profile prompt, shows the empty layout and hides the list.
     */
    private void checkInstitutionSetUp() {
        if (managedActivity.getMyAccountSingleton().getShouldProfile()&&!managedActivity.hasBeenProfiled()) {
            TextView top=root.findViewById(R.id.empty_top);
            TextView bottom=root.findViewById(R.id.empty_bottom);

            top.setText("You haven't updated your current institution yet");
            bottom.setText("Tap to update your profile");

            root.findViewById(R.id.signupx).setOnClickListener(view -> {
                new ActionUtil(managedActivity).selectInstitution(o -> {
                    // Rerunning setUpView reads the newly chosen institution into
                    // currentCategoryId and rebuilds the helper, so the cache key and the next
                    // request use the new value.
                    setUpView(root);
                    managedActivity.refreshActivity();

                });
            });
            root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }
    }

    /**
     * Needs root to be inflated, because swipeRefreshLayout is looked up here before refresh uses
     * it.
     */
    void completePageLoad() {
        swipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        refresh();
        // A pull gesture goes straight to the network and skips the cached-data step that refresh
        // performs.
        swipeRefreshLayout.setOnRefreshListener(this::loadCategories);

    }

    public void refresh() {
        // Posted to the view's queue, so the body runs on the UI thread after setUpView has
        // returned.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);

            // Show cached data first, then reload from the server
            String s = managedActivity.global.readrec("examdata_" + currentCategoryId);
            parseExamData(s);
            loadCategories();
        });
    }

    public void loadCategories() {
        InternetReader r = new InternetReader(managedActivity);
        r.setUrl("functions.php?getquizcategories=true");

        r.addParams("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        r.addParams("myid", managedActivity.getMyAccountSingleton().getId());

        // youcampusid is sent only for aggregator or YouCampus-app schools.
        if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity) || managedActivity.getCurrentSchoolSingleton().isYouCampusApp(managedActivity))
            r.addParams("youcampusid", managedActivity.getMyAccountSingleton().getInstitution());
        r.addParams("categoryid", currentCategoryId);

        // Marks the request as admin only for school owners.
        if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
            r.addParams("isadmin", "true");
        }

        Log.d("aslkjlaskfj", "oading>>>" + currentCategoryId + ">>>" + managedActivity.getCurrentSchoolSingleton().getId() + ">>>>" + managedActivity.getMyAccountSingleton().getId() + ">>>>" + managedActivity.getMyAccountSingleton().isSchoolOwner() + ">>>>" + managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity));

        if (managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity))
            r.addParams("custom", "true");


        r.setShowProgress(false);
        // The raw response is saved before parsing, so the next refresh shows it even if parsing
        // this copy fails.
        r.setOnInternetCompleteListener(s -> {
            swipeRefreshLayout.setRefreshing(false);
            managedActivity.global.saverec("examdata_" + currentCategoryId, s);
            parseExamData(s);
        });

        // Asks to retry only when nothing is cached; otherwise the list already shown from the
        // cache stays. Try Again calls refresh, which rereads the cache and loads again.
        // Exceptions are swallowed.
        r.setOnErrorListener(s -> {
            swipeRefreshLayout.setRefreshing(false);
            try {
                String s2 = managedActivity.global.readrec("examdata_" + currentCategoryId);
                if (s2.length() < 1) {
                    managedActivity.showAlert("We couldn't connect to the internet. Would you like to try again?", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            refresh();

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Try Again", "Cancel");
                }
            } catch (Exception e) {

            }
        });
        r.start();
    }

    /**
     * Expects an array of objects with id, subject and a category array of year/progress pairs.
     * For example, [{"id":"3","subject":"Physics","category":[{"year":"2019","progress":"40"}]}]
     * gives one Exam with one ExamYear. A missing key throws, and exams then keeps only the
     * entries added before the bad one, with setUp skipped.
     */
    void parseExamData(String s) {
        try {
            // Cleared first so that a repeat parse replaces entries instead of appending them.
            exams.clear();
            JSONArray jsonArray = new JSONArray(s);
            for (int k = 0; k < jsonArray.length(); k++) {
                Exam e = new Exam();
                JSONObject obj = jsonArray.getJSONObject(k);
                e.setId(obj.getString("id"));
                e.setSubject(obj.getString("subject"));
                JSONArray years = obj.getJSONArray("category");

                for (int k1 = 0; k1 < years.length(); k1++) {
                    e.addYear(new ExamYear(years.getJSONObject(k1).getString("year"), years.getJSONObject(k1).getString("progress")));
                }
                exams.add(e);
            }

            setUpEmptyLayout();
            setUp();
        } catch (Exception e) {
            Log.d("asdlfasdlfajsdfas", e.toString());
        }
    }

    /**
     * Shows the "no revision questions" text only when exams is empty; otherwise it hides the
     * empty layout.
     */
    private void setUpEmptyLayout() {
        if (exams.size() > 0){
            root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        }else {
            root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
            TextView top=root.findViewById(R.id.empty_top);
            TextView bottom=root.findViewById(R.id.empty_bottom);

            top.setText("Oops! No revision questions here yet");
            bottom.setText("We are currently updating. Please check back later");

        }
    }

    /**
     * The adapter is created once and bound to the exams list. Later calls only notify it, which
     * works because exams is mutated in place. Each row is filled by the helper with its position
     * in exams.
     */
    void setUp() {
        if (dynamicListAdapter == null) {
            dynamicListAdapter = new DynamicListAdapter(exams, managedActivity) {
                @Override
                public View setUpView(View view, Object obj, int pos) {

                    pastQuestionFunctions.setUpView(view, obj, root, exams, pos);
                    return view;

                }

                @Override
                public int getView(int p, Object obj) {
                    return R.layout.subject_list_item;
                }

                @Override
                public boolean isFiltered(Object object, String condition) {
                    // Filtering is disabled, so every exam is listed.
                    return false;
                }
            };
            listView.setAdapter(dynamicListAdapter);
        } else {
            dynamicListAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
        root.findViewById(R.id.empty_Layout).setVisibility(exams.size() > 0 ? View.GONE : View.VISIBLE);

        refreshList();
    }

    /**
     * Order matters here. checkInstitutionSetUp may hide the list, and for non-premium accounts
     * the else branch shows it again behind the cover. setUpEmptyLayout runs last, so the empty
     * layout's visibility ends up following the size of exams.
     */
    public void refreshList() {
        checkInstitutionSetUp();
        if (managedActivity.getMyAccountSingleton().isPremium() || managedActivity.getMyAccountSingleton().isAppManager()) {
            disabledcover.setVisibility(View.GONE);
        } else {
            disabledcover.setVisibility(View.VISIBLE);
            root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        setUpEmptyLayout();
        // The cover view is handed to RevisionQuestionFragment.formatPastQuestionPayment on every
        // refresh, whether or not it is visible.
        RevisionQuestionFragment.formatPastQuestionPayment(managedActivity, disabledcover);
    }


    @Override
    public void refreshFragment() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_subject_list;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        inflater.inflate(R.menu.menu_subject_list, menu);
        // The new-subject item is shown only to editors and is titled with the school's channel
        // name.
        menu.findItem(R.id.newcourse).setVisible(managedActivity.getMyAccountSingleton().getAppRole().isEditor());
        menu.findItem(R.id.newcourse).setTitle("New " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity));
        // The question and bank items are hidden here, even though onOptionsItemSelected handles
        // them.
        menu.findItem(R.id.newquestion).setVisible(false);
        menu.findItem(R.id.bank).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.newcourse) {
            // The name is requested with capitalised words; an empty entry is rejected with a
            // toast before any request is made.
            managedActivity.showTextProviderDialog("New " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity) + " Name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if (selection.isEmpty()) {
                        managedActivity.toast("Please enter the subject name");
                        return;
                    }
                    addNewSubject(selection);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // The user picks a subject and then a year, and QuestionManagerActivity opens in edit and
        // revision mode with an empty question array "[]", starting at index 0.
        if (id == R.id.newquestion) {
            new ActionUtil(managedActivity).showObjectListDialog(exams, "Select Subject", obj -> {
                Exam exam = (Exam) obj;
                managedActivity.showTextProviderDialog("Enter Year", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                    @Override
                    public void onSelection(String selection) {
                        Intent r = new Intent(managedActivity, QuestionManagerActivity.class);
                        r.putExtra("data", "[]");
                        r.putExtra("edit", true);
                        r.putExtra("revision", true);
                        r.putExtra("shareable", true);
                        r.putExtra("index", 0);
                        r.putExtra("subjectid", exam.getId());
                        r.putExtra("categoryid", currentCategoryId);
                        r.putExtra("year", selection);
                        startActivity(r);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }, "getSubject", "", "");
        }
        if (id == R.id.bank) {
            new FunctionCaller(managedActivity).loadQuizzes();
        }
        // Every item, including the ones handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The server signals success by replying "OK" in any letter case; any other reply is shown
     * as-is in an alert. Unlike loadCategories, youcampusid is always sent.
     */
    private void addNewSubject(String selection) {
        InternetReader r = new InternetReader(managedActivity);
        r.setUrl("functions.php?addexamsubject=true");

        r.addParams("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        r.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        r.addParams("catid", currentCategoryId);
        r.addParams("youcampusid", managedActivity.getMyAccountSingleton().getInstitution());
        r.addParams("name", selection);
        r.setShowProgress(true);
        r.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                managedActivity.showAlert("New Subject created successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        // Reloads so that the new subject appears, first from the cache and then
                        // from the server.
                        refresh();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            } else {
                managedActivity.showAlert(s);
            }
        });
        // A failed connection only shows a toast, and the name is not kept for a retry.
        r.setOnErrorListener(s -> managedActivity.toast("Could not connect"));
        r.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the network directly, without showing the cache first.
        refreshPage();
    }

    public void refreshPage() {
        // If swipeRefreshLayout is still null, the NullPointerException is caught and ignored, and
        // no reload happens.
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadCategories();
            });
        } catch (Exception e) {

        }
    }
}
