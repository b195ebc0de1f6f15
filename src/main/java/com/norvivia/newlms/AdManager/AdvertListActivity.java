/*
 * Lists the current user's adverts. It fetches them from the server for the signed-in account and
 * the current school, replaces the list contents and refreshes the adapter. A load runs once on
 * start with the swipe spinner showing, and again on each swipe down. Both the empty-state layout
 * and the newpromotion button open NewAdvertActivity.
 */
package com.norvivia.newlms.AdManager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

public class AdvertListActivity extends ManagedActivity {
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this same list instance. Each load clears and refills it rather than
     * replacing it, so the adapter keeps seeing the current data.
     */
    final ArrayList<Advert> advertArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_list);
        TextView inner_text = findViewById(R.id.empty_top);
        TextView inner_text2 = findViewById(R.id.empty_bottom);

        setTitle("All Promotions");
        inner_text.setText("You don't have any promotions yet");
        inner_text2.setText("Tap to run your first promotion");


        RecyclerView recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        // The empty-state layout doubles as a button to create the first promotion.
        findViewById(R.id.empty_Layout).setOnClickListener((view -> {
            startActivity(NewAdvertActivity.class);
        }));

        findViewById(R.id.newpromotion).setOnClickListener((view -> {
            startActivity(NewAdvertActivity.class);
        }));


        // Each row shows the advert's business name, headline and status.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, advertArrayList) {
            @Override
            public void getView(int position, Object object, View view) {
                Advert advert = (Advert) object;
                ((TextView) view.findViewById(R.id.username)).setText(advert.getBusinessName());
                ((TextView) view.findViewById(R.id.title)).setText(advert.getTitle());
                ((TextView) view.findViewById(R.id.status)).setText(advert.getStatus());
            }

            @Override
            public int getLayout() {
                return R.layout.advert_list_item;
            }

            @Override
            public boolean isFiltered(Object object, String filterString) {
                return false;
            }
        };

        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        swipeRefreshLayout.setOnRefreshListener(this::loadAdverts);
        // Posting defers the first load until the layout has been laid out, so the spinner set
        // here appears during the initial fetch.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadAdverts();
        });


    }

    private void loadAdverts() {
        InternetReader internetReader = new InternetReader(this);
        // The account id and the school's fixed id scope the server reply to this user's adverts.
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getFixedId(this));
        internetReader.setUrl("functions.php?myadverts=true");
        internetReader.setOnInternetCompleteListener((data) -> {
            // The old rows are cleared before the parsed ones are added, so a reload replaces the
            // list rather than appending to it.
            this.advertArrayList.clear();
            this.advertArrayList.addAll(Advert.parse(data));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setProgressMessage("Loading Channels");
        // With the reader's own progress off, the swipe spinner is the only loading indicator, and
        // both listeners turn it off.
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener((error) -> {
            // On failure the list keeps its previous rows; only a toast is shown.
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.loadFromCache(false);
    }
}
