package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

/**
 * After the academic profile is set (ProfileManagerActivity, for accounts without the premium
 * plan), lists the channels of the chosen class ("class" extra) so the student can pick the ones
 * to follow: a free channel is joined at once, any other goes through the channel's own access
 * gate (Group.viewGroup: open for subscribers, otherwise its preview and payment). Done closes it.
 */
public class ChannelSelectorActivity extends ManagedActivity {

    final ArrayList<Group> groups = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    String schoolClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_selector);
        setTitle("Select Your " + getChannelName() + "s");
        schoolClass = getIntent().getStringExtra("class");
        if (schoolClass == null) schoolClass = "";
        RecyclerView recyclerView = findViewById(R.id.listView);
        adapter = new DynamicRecyclerAdapter(this, groups) {
            @Override
            public int getLayout() {
                return R.layout.channel_selector_item;
            }

            @Override
            public void getView(int position, Object object, View view) {
                Group group = (Group) object;
                ((TextView) view.findViewById(R.id.title)).setText(group.getName());
                TextView state = view.findViewById(R.id.name);
                state.setText(group.isMember() ? "Joined" : group.isFree() ? "Free - tap to join" : group.getFormattedSubscriptionFee());
                global.loadWebImage((ImageView) view.findViewById(R.id.imageView21), group.getImageUrl(), R.drawable.one_direction_blur, ChannelSelectorActivity.this);
                view.setOnClickListener(v -> select(group));
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                return false;
            }
        };
        recyclerView.setLayoutManager(adapter.getVerticalLayoutManager());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.done).setOnClickListener(v -> finish());
        loadChannels();
    }

    void loadChannels() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getclasschannels=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("class", schoolClass);
        reader.addParams("institution", getMyAccountSingleton().getInstitution());
        reader.addParams("school_id", getCurrentSchoolSingleton().getFixedId(this));
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading " + getChannelName().toLowerCase() + "s");
        reader.setOnInternetCompleteListener(response -> {
            groups.clear();
            groups.addAll(Group.parse(response));
            adapter.notifyDataSetChanged();
            findViewById(R.id.empty).setVisibility(groups.size() > 0 ? View.GONE : View.VISIBLE);
        });
        reader.setOnErrorListener(error -> toast("Could not connect"));
        reader.start();
    }

    void select(Group group) {
        if (!group.isMember() && group.isFree()) {
            new ActionUtil(this).addMemberToGroup(getMyAccountSingleton(), group.getId(), result -> loadChannels(), false, true);
            return;
        }
        group.viewGroup(this);
    }
}
