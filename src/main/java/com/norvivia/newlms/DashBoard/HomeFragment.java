/*
 * Builds the home dashboard from one cached server response. setUpView starts a load once the
 * refresh layout is posted, wires swipe refresh and the view-all and play buttons, and starts the
 * memory-card setup. loadPage reads the apphome endpoint through the cache key "posts". parseData
 * turns each array element into FeaturedData in featuredArrayList, and setUpNewView then fills the
 * matching recycler for QUESTION, COURSE and SCHOOL sections and ignores other types. parseData
 * and setUpNewView share featuredArrayList, which is cleared on each response.
 */
package com.norvivia.newlms.DashBoard;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.FeaturedData;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {


    SwipeRefreshLayout swipeRefreshLayout;
    final ArrayList<FeaturedData> featuredArrayList = new ArrayList<>();

    @Override
    public void setUpView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();

        });
        swipeRefreshLayout.setOnRefreshListener(this::loadPage);


        // Turns off nested scrolling on the two horizontal recyclers so they scroll with the
        // enclosing layout.
        ViewCompat.setNestedScrollingEnabled(root.findViewById(R.id.recycler2), false);
        ViewCompat.setNestedScrollingEnabled(root.findViewById(R.id.recycler3), false);

        root.findViewById(R.id.viewAll).setOnClickListener(v -> managedActivity.startActivity(FeaturedSchoolsActivity.class));
        root.findViewById(R.id.viewAll2).setOnClickListener(v -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity));

        root.findViewById(R.id.fabbuttonplay).setOnClickListener(v -> managedActivity.goToChannel());



        setUpMemoryCard();
    }

    private void setUpMemoryCard() {
        SDCardSetUp setUp = new SDCardSetUp(managedActivity, root);
        setUp.start();
    }

    void loadPage() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?apphome=true");

        // Sends the current user's id, so the home sections come back for that user.
        reader.addParams("myid", managedActivity.getCurrentUser().getId());

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(string -> {

            // Parsing must finish before setUpNewView, which reads the featuredArrayList that
            // parseData has just refilled.
            parseData(string);
            swipeRefreshLayout.setRefreshing(false);


            setUpNewView();
        });
        reader.setOnErrorListener(string -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.loadFromCache("posts", false, true);
    }

    private void parseData(String string) {
        // Clearing first lets a refresh replace the sections instead of adding to them; an element
        // that fails to parse ends the loop, and the earlier sections are kept.
        featuredArrayList.clear();
        try {
            JSONArray jsonObject = new JSONArray(string);
            for (int r = 0; r < jsonObject.length(); r = r + 1) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(r);
                featuredArrayList.add(new FeaturedData(jsonObject1));
            }
        } catch (Exception ignored) {
        }

    }

    private void setUpNewView() {
        for (FeaturedData data : featuredArrayList) {
            // A String switch matches exactly and is case-sensitive, so a data type that differs
            // only in case falls through and is skipped.
            switch (data.getDataType()) {
                case Featured.QUESTION:
                    // The title is set inside its own try so a failure still lets the recycler
                    // fill; the SCHOOL case sets its title without such a guard.
                    try {
                        ((TextView) root.findViewById(R.id.title1)).setText(data.getTitle());
                    } catch (Exception ignored) {
                    }
                    ViewGenerator generator = new ViewGenerator(managedActivity);
                    generator.setUpQuizCategories(QuizCategory.parse(data.getDataArray()), (RecyclerView) root.findViewById(R.id.recycler1));

                    break;
                case Featured.COURSE:
                    try {
                        ((TextView) root.findViewById(R.id.title2)).setText(data.getTitle());
                    } catch (Exception ignored) {
                    }


                    ArrayList<Group> channels = Group.parse(data.getDataArray());
                    // viewAll2 is only ever made visible here, never hidden, so it stays shown
                    // after a later response with no channels.
                    if (channels.size() > 0) {
                        root.findViewById(R.id.viewAll2).setVisibility(View.VISIBLE);
                    }
                    ViewGenerator generator2 = new ViewGenerator(managedActivity);
                    generator2.setUpChannels(channels, (RecyclerView) root.findViewById(R.id.recycler2), true);


                    break;
                case Featured.SCHOOL:
                    TextView textView = ((TextView) root.findViewById(R.id.title3));
                    textView.setText(data.getTitle());
                    ViewGenerator generator3 = new ViewGenerator(managedActivity);
                    generator3.setUpSchools(School.parse(data.getDataArray()), (RecyclerView) root.findViewById(R.id.recycler3));
                    // Both the view-all link and the section title depend on the array being
                    // non-empty; the title is also hidden when it is empty, while viewAll is only
                    // ever shown.
                    if (data.getDataArray().length() > 0) {
                        root.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                    }
                    textView.setVisibility(data.getDataArray().length() > 0 ? View.VISIBLE : View.GONE);

                    break;
            }

        }
    }


    @Override
    public void refreshFragment() {
        try {
            SDCardSetUp setUp = new SDCardSetUp(managedActivity, root);
            setUp.setUpSDCardColors();
        } catch (Exception ignored) {

        }
    }


    @Override
    public int getLayout() {
        return R.layout.homefragment;
    }
}
