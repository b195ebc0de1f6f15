/*
 * Lists star levels, each with a title, an image and a description fetched from the server. Level
 * entries come from ProgressImageView.getLevelsAsArray. Descriptions are matched to a level by id
 * during row binding. Both lists are filled only inside the fetch response, so the list stays
 * empty until the first successful response. A swipe refresh repeats the whole load.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.StarLevel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarLevelsActivity extends ManagedActivity {

    DynamicListAdapter dynamicListAdapter;
    /**
     * Backs the adapter and is refilled in place on each response.
     */
    final ArrayList<StarLevel> starLevels = new ArrayList<>();
    /**
     * Read during row binding by getDescription, so descriptions must be loaded before
     * notifyDataSetChanged for them to show.
     */
    final ArrayList<StarDescription> starDescriptions = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_levels);
        setTitle("Star Levels");

        ListView listView = findViewById(R.id.ListView10);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(starLevels,this) {
            @Override
            public View setUpView(View view, Object currentItem, int position) {
                StarLevel starLevel = (StarLevel) currentItem;
                ImageView imageView = view.findViewById(R.id.star);
                TextView level_number = view.findViewById(R.id.level);
                TextView name = view.findViewById(R.id.title);
                TextView desc = view.findViewById(R.id.desc);

                imageView.setImageResource(starLevel.getImage());
                // The number comes from the row position, not the level id: the first row reads
                // "Level 1", the fourth "Level 4".
                level_number.setText("Level "+(position+1));
                name.setText(starLevel.getName());
                desc.setText(getDescription(starLevel,starDescriptions));

                return view;
            }

            // Linear search where the first description with an equal id wins. It returns an empty
            // string when none matches, for example after a failed parse.
            private String getDescription(StarLevel starLevel, ArrayList<StarDescription> starDescriptions){
                for (StarDescription starDescription : starDescriptions){
                    if (starDescription.getId().equals(starLevel.getId())){
                        return starDescription.getDesc();
                    }
                }
                return "";
            }

            @Override
            public int getView(int position, Object currentItem) {
                // Every row uses the same star_level_item layout regardless of position.
                return R.layout.star_level_item;
            }

            @Override
            public boolean isFiltered(Object object, String keyword) {
                return false;
            }
        });

        // Posted so the spinner is shown once the view is attached and the first load starts right
        // away.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadDescriptions();
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadDescriptions();
        });
    }

    private void loadDescriptions(){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?getstardesc=true");
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Uploading profile picture");
        internetReader.setOnInternetCompleteListener(response -> {

            // Cleared first so that a refresh never duplicates descriptions.
            starDescriptions.clear();

            // A parse error stops the loop but keeps the entries already added. If the third
            // object lacks "desc", the first two descriptions still show.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StarDescription starDescription = new StarDescription(jsonObject.getString("id"),jsonObject.getString("desc"));
                    starDescriptions.add(starDescription);
                }
            }catch (Exception r){

            }

            // Levels are reloaded from the local source on every response, even when the
            // descriptions failed to parse.
            starLevels.clear();
            starLevels.addAll(ProgressImageView.getLevelsAsArray());
            dynamicListAdapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
        });
        // On failure only a toast is shown and the spinner stops, so the lists keep their previous
        // contents.
        internetReader.setOnErrorListener(message->{
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    /**
     * Holds one server description and the id that links it to a star level.
     */
    class StarDescription{
        String desc;
        String id;

        public StarDescription(String id,String desc){
            setDesc(desc);
            setId(id);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
