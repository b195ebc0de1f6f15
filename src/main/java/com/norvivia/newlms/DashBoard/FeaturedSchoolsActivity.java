/*
 * Shows a swipe-to-refresh list of featured schools fetched from the server. onCreate sets the
 * layout and hides the bottom button. For aggregator schools it waits for a campus selection
 * before refreshing; otherwise it refreshes at once. refresh posts to the refresh layout so the
 * spinner starts once the view is ready, loadPage requests the list, and parseData passes the
 * parsed schools to ViewGenerator for recycler3. Both the success and error listeners stop the
 * spinner.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import org.json.JSONArray;
import org.json.JSONException;

public  class FeaturedSchoolsActivity extends ManagedActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by the campus-selection callback; setUpParams does not send it with the request.
     */
    public YouCampusSchool currentYouCampusSchool = new YouCampusSchool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_featured_schools);

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        setUpActivity();
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(true));


        View myExamButton = findViewById(R.id.bottomer);

        getCurrentSchoolSingleton().hasSpecialExams(this);

        myExamButton.setVisibility(View.GONE);
        if(getCurrentSchoolSingleton().isAggregator(this)){

            // This branch does not call refresh itself; the list loads when the selection callback
            // stores the choice and forces a refresh.
            setUpYouCampusSchoolSelection(o -> {
                currentYouCampusSchool = (YouCampusSchool) o;

                refresh(true);
            });

        }else{
            findViewById(R.id.bottomer).setVisibility(View.GONE);

            refresh();

        }
    }

    void refresh() {

        refresh(false);
    }

    public void refresh(boolean forceRefresh) {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage(forceRefresh);

        });

    }

    public void setUpActivity() {

        setTitle("Featured Schools");
    }

    private void loadPage(boolean forceRefresh) {

        InternetReader reader = new InternetReader(this);
        reader.setUrl(getUrl());
        setUpParams(reader);

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(string -> {
            parseData(string, forceRefresh);
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.setOnErrorListener(string -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.start();
    }

    public void setUpParams(InternetReader reader) {
        // Asks for entries from position 0 with a minimum of 50, sent as the strings "0" and "50".
        reader.addParams("position", "0");
        reader.addParams("minimum", "50");
    }

    /**
     * A new ViewGenerator fills recycler3 on each response; if the JSON does not parse, the
     * recycler keeps whatever it showed before.
     */
    public void parseData(String string, boolean forceRefresh) {
        try {
            ViewGenerator generator = new ViewGenerator(this);
            generator.setUpSchools(School.parse(new JSONArray(string)), (RecyclerView) findViewById(R.id.recycler3));
        } catch (JSONException ignored) {
        }
    }

    public String getUrl() {
        return "functions.php?featuredschools=true";
    }


}
