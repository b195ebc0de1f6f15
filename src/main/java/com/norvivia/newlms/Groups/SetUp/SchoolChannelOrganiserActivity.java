/*
 * Lists the channels (groups) that belong to one institution and offers per-channel actions in a
 * bottom sheet. configurePage builds the school from the JSON in the intent's "data" extra and
 * sets the title and subtitle. loadGroups fetches that institution's groups and replaces the
 * inherited list, adapter contents and empty view. showGroupOptions builds menu buttons whose
 * callbacks go through ActionUtil and then call refreshUI. "Update Location" stores the tapped
 * group in currentGroup before starting the category change, and the sticky
 * ChannelRecategorizationEvent handler later applies the posted event to that stored group.
 */
package com.norvivia.newlms.Groups.SetUp;

import android.util.Log;
import android.view.View;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.DashboardCategory;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.YouCampusLevel;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolChannelOrganiserActivity extends AllChannelOrganiser {

    /**
     * School parsed from the intent extra; its id is sent with the group request and used in each
     * recategorization event built here.
     */
    YouCampusSchool youCampusSchool;
    /**
     * Group whose location change is pending; written by "Update Location" and read later by
     * onMessageEvent.
     */
    Group currentGroup;

    @Override
    public void configurePage() {
        try {
            // Expects the "data" extra to hold the school's JSON object.
            youCampusSchool = new YouCampusSchool(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {}
        setTitle("All Channels");
        getSupportActionBar().setSubtitle(youCampusSchool.getName());
    }

    @Override
    public void loadGroups(boolean isNotSwipe) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?loadinstitutiongroups=true");
        internetReader.addParams("institution", youCampusSchool.getId());
        internetReader.setShowProgress(false);
        // The list is cleared before adding, so a refresh replaces the channels rather than
        // appending duplicates; the title carries the count, e.g. 12 parsed groups give "All
        // Channels - 12".
        internetReader.setOnInternetCompleteListener(object -> {
            groupArrayList.clear();
            groupArrayList.addAll(Group.parse(object));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            // This step only hides the empty layout.
            if (groupArrayList.size() > 0)
                findViewById(R.id.empty_Layout).setVisibility(View.GONE);
            setTitle("All Channels - " + groupArrayList.size());
            swipeRefreshLayout.setRefreshing(false);
        });
        // On failure previously loaded groups stay in the list, while the empty layout is shown
        // and the refresh spinner stops.
        internetReader.setOnErrorListener(s->{
            toast("Could not connect");
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    @Override
    public boolean isAdjusted() {
        return true;
    }

    @Override
    public void showGroupOptions(final Group group){
        ArrayList<DynamicMenuButton>options = new ArrayList<>();

        options.add(new DynamicMenuButton("Update Location", new Runnable() {
            @Override
            public void run() {
                // The group must be stored before changeCategory, because the chosen category
                // arrives later as an event, and onMessageEvent applies it to currentGroup rather
                // than to this local parameter.
                currentGroup = group;
                group.changeCategory(SchoolChannelOrganiserActivity.this);
            }
        }));

        options.add(new DynamicMenuButton("Set As General Course", new Runnable() {
            @Override
            public void run() {
                ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
                // One button per default level; choosing a level sends an event with the school
                // id, that level's id and "0" in the other three fields, then refreshes the
                // screen.
                for(final YouCampusLevel level : YouCampusLevel.getDefaultLevels())
                    dynamicMenuButtons.add(new DynamicMenuButton(level.getLevel(), new Runnable() {
                        @Override
                        public void run() {
                            ChannelRecategorizationEvent recategorizationEvent = new ChannelRecategorizationEvent(
                                youCampusSchool.getId(),"0","0",level.getId(),"0"
                            );
                            new ActionUtil(SchoolChannelOrganiserActivity.this).changeChannelCategory(recategorizationEvent, group, new OnActionCompleteListener() {
                                @Override
                                public void onComplete(Object o) {
                                    refreshUI();
                                }
                            });
                        }
                    }));
                showBottomSheet("Select Level", dynamicMenuButtons, R.drawable.def_logo);
            }
        }));

        options.add(new DynamicMenuButton("View Channel", new Runnable() {
            @Override
            public void run() {
                ActionUtil actionUtil = new ActionUtil(SchoolChannelOrganiserActivity.this);
                actionUtil.getGroup(group.getId(), new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        ((Group)o).viewGroup(SchoolChannelOrganiserActivity.this);
                    }
                }, false, true);
            }
        }));

        options.add(new DynamicMenuButton("Add Category", new Runnable() {
            @Override
            public void run() {
                ActionUtil actionUtil = new ActionUtil(SchoolChannelOrganiserActivity.this);
                actionUtil.selectCategory(new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        addCategory(group, (Department) o);
                    }
                });
            }
        }));

        options.add(new DynamicMenuButton("Add to Dashboard", new Runnable() {
            @Override
            public void run() {
                ActionUtil actionUtil = new ActionUtil(SchoolChannelOrganiserActivity.this);
                actionUtil.selectDashboardCategory(new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        addDashboardCategory(group, (DashboardCategory) o);
                    }
                });
            }
        }));

        // The label is fixed when the sheet is built, so it reflects the featured state at that
        // moment.
        options.add(new DynamicMenuButton((!group.isFeatured())?"Feature Channel":"Remove from Featured", new Runnable() {
            @Override
            public void run() {
                ActionUtil actionUtil = new ActionUtil(SchoolChannelOrganiserActivity.this);
                actionUtil.addOrRemoveAsFeatured(group, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        refreshUI();
                    }
                });
            }
        }));

        showBottomSheet("Channel Options", options, R.drawable.def_logo);
    }

    /**
     * Being sticky, an event posted before this activity subscribed is still delivered, on the
     * main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelRecategorizationEvent event) {
        Log.d("lasjdhflask", "about to refresh profile view");
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.changeChannelCategory(event, currentGroup, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object o) {
                refreshUI();
            }
        });

        // The sticky event is removed after handling so that a later registration does not receive
        // it again and reapply the same change.
        ChannelRecategorizationEvent stickyEvent = EventBus.getDefault().getStickyEvent(ChannelRecategorizationEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
}
