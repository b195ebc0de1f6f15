/*
 * Fills the single-school home screen with featured sections fetched from the server. The first
 * load goes through InternetReader's cache, and pull-to-refresh goes to the network. Both paths
 * end in the same callback: parseData rebuilds featuredArrayList, the spinner stops, and
 * setUpNewView maps each entry by type onto one of three titled recycler sections.
 */
package com.norvivia.newlms.DashBoard;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.FeaturedData;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleHomeFragment extends BaseFragment {
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setUpView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Posted so the spinner is switched on once the layout is attached; it stays on until the
        // first load completes or fails.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage(false);
        });
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(true));
        ViewCompat.setNestedScrollingEnabled(root.findViewById(R.id.recycler2), false);


        // The departments and past-questions sections are shown only when the current school's
        // settings allow them.
        view.findViewById(R.id.departments).setVisibility(managedActivity.getCurrentSchoolSingleton().hasDepartments(managedActivity) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pqs).setVisibility(managedActivity.getCurrentSchoolSingleton().showPastQuestions(managedActivity) ? View.VISIBLE : View.GONE);


    }

    /**
     * With refresh false the data is requested through loadFromCache under its cache key; with
     * true a fresh network request starts.
     */
    void loadPage(boolean refresh) {
        InternetReader r = new InternetReader(managedActivity);
        r.setUrl("functions.php?singleapphome=true");
        r.addParams("myid", managedActivity.getCurrentUser().getId());
        r.addParams("school_id", managedActivity.getCurrentSchool().getFixedId(managedActivity));
        r.setShowProgress(false);
        r.setProgressMessage("Loading account details");
        r.setOnInternetCompleteListener(result -> {

            parseData(result);
            swipeRefreshLayout.setRefreshing(false);
            setUpNewView();
        });

        // On failure a toast is shown and the spinner stops, while the sections keep whatever they
        // last displayed.
        r.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        if (!refresh)
            r.loadFromCache("postszz", false, true);
        else
            r.start();
    }


    final ArrayList<FeaturedData> featuredArrayList = new ArrayList<>();

    /**
     * Clears the list first so sections from an earlier response are not kept. A parse error stops
     * at the failing element, keeping the entries parsed before it; input that is not a JSON array
     * leaves the list empty.
     */
    private void parseData(String data) {
        featuredArrayList.clear();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int a = 0; a < jsonArray.length(); a++) {
                featuredArrayList.add(new FeaturedData(jsonArray.getJSONObject(a)));
            }

        } catch (Exception e) {

        }

    }

    /**
     * Each known data type fills its own title and recycler, and unknown types are skipped. The
     * title is set inside a try so a missing title view does not stop the recycler setup. If two
     * entries share a type, the later one fills the same recycler again.
     */
    private void setUpNewView() {
        for (FeaturedData data : featuredArrayList) {
            switch (data.getDataType()) {

                case "departments":
                    try {
                        ((TextView) root.findViewById(R.id.title1)).setText(data.getTitle());
                    } catch (Exception e) {

                    }
                    new ViewGenerator(managedActivity).setUpDepartments(Department.parse(data.getDataArray()), root.findViewById(R.id.recycler1));
                    break;
                case "course":
                    try {
                        ((TextView) root.findViewById(R.id.title2)).setText(data.getTitle());
                    } catch (Exception e) {

                    }
                    new ViewGenerator(managedActivity).setUpChannels(Group.parse(data.getDataArray()), root.findViewById(R.id.recycler2), false);
                    break;

                case "question":
                    try {
                        ((TextView) root.findViewById(R.id.title4)).setText(data.getTitle());
                    } catch (Exception e) {

                    }

                    new ViewGenerator(managedActivity).setUpQuizCategories(QuizCategory.parse(data.getDataArray()), root.findViewById(R.id.recycler4));
                    break;

            }
        }

    }

    @Override
    public int getLayout() {
        return R.layout.singlehomefragment;
    }

    @Override
    public void refreshFragment() {

    }
}
