/*
 * Shows the groups that belong to one department as a grid of cards. It fills in hooks from
 * FeaturedSchoolsActivity. setUpActivity reads the department from the JSON "data" extra and sets
 * the title. getUrl and setUpParams name the endpoint and send the department's id. parseData
 * turns the reply into Group objects and builds the grid. Tapping a card fetches that group by id
 * and then opens it.
 */
package com.norvivia.newlms.Groups;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.FeaturedSchoolsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentViewActivity extends FeaturedSchoolsActivity {
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    Department department;
    /**
     * Sends the id of the department that setUpActivity stored, under the key "id".
     */
    @Override
    public void setUpParams(final InternetReader internetReader) {
        // department ID
        internetReader.addParams("id", department.getId());
    }

    @Override
    public void setUpActivity() {
            Log.d("xxxxxxxxx",getIntent().getStringExtra("data"));
            try {
                // The extra is wrapped in a JSONObject first, because Department is built from a
                // JSONObject rather than from a raw string.
                department = new Department(new JSONObject(getIntent().getStringExtra("data")));
            } catch (JSONException e) {
                Log.d("xxxxxxxxxxxxx",e.toString());
            }
            this.setTitle(department.getName());
    }

    public void parseData(String response, boolean forceRefresh) {
        // parse the response or results string
        groupArrayList.addAll(Group.parse(response));

        RecyclerView recyclerView = findViewById(R.id.recycler3);
        // Each call builds a new adapter over the same groupArrayList that parsed groups were just
        // added to.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public void getView(int position, Object item, View itemView) {
                final Group group = (Group) item;
                TextView title = itemView.findViewById(R.id.title);
                TextView name = itemView.findViewById(R.id.name);
                ImageView imageView = itemView.findViewById(R.id.imageView21);
                title.setText(group.getName());
                name.setText(group.getChannelNumber());
                // The blurred drawable is the placeholder shown while the image loads.
                DepartmentViewActivity.this.global.loadWebImage(imageView, group.getImageUrl(), R.drawable.one_direction_blur, ManagedActivity.getInstance());
                dynamicRecyclerAdapter.resizeImage(itemView.findViewById(R.id.parent));
                dynamicRecyclerAdapter.resizeImage(imageView);
                itemView.setOnClickListener(v -> {
                    // Tapping a card fetches the group again by id, and only the fetched copy is
                    // opened.
                    new ActionUtil(DepartmentViewActivity.this).getGroup(group.getId(), serializableObject -> {
                        Group g = (Group) serializableObject;
                        g.viewGroup(ManagedActivity.getInstance());
                    }, false, true);
                });
            }

            @Override
            public int getLayout() {
                return R.layout.featured_channel_item;
            }

            @Override
            public boolean isFiltered(Object item, String filterKey) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        // The grid layout is picked from how many groups were parsed.
        RecyclerView.LayoutManager gridLayoutManager = dynamicRecyclerAdapter.getSmartGridLayoutManager(groupArrayList.size());
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public String getUrl() {
        return "functions.php?getdepartment=true";
    }


}
