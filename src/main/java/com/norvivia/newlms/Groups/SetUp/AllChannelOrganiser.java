/*
 * Lists the school's channels for the organiser and gives each one a sheet of actions. onCreate
 * builds the adapter over groupArrayList, picks a list or a grid from isAdjusted, and starts the
 * first load through the swipe layout. Every later change, whether from pulling down or from a
 * completed action, reloads the whole list through loadGroups. The overridable hooks are called
 * from onCreate. configurePage runs before the adapter and the swipe layout exist, so an override
 * must not touch them.
 */
package com.norvivia.newlms.Groups.SetUp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.DashboardCategory;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

/**
 * "Channel Organiser": every channel of the school (functions.php?loadallgroups), each with the
 * owner's options: view it, put it in a category, add it to a dashboard category, feature it.
 * SchoolChannelOrganiserActivity works on one institution's channels instead, by overriding
 * configurePage, loadGroups, isAdjusted and showGroupOptions.
 */
public class AllChannelOrganiser extends ManagedActivity {

    /**
     * The adapter's list; cleared and refilled, never replaced.
     */
    public final ArrayList<Group> groupArrayList = new ArrayList<>();
    /**
     * Created in onCreate after configurePage has run.
     */
    public DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Null until onCreate assigns it, which refreshUI checks before use.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_channel_organiser);
        ((TextView) findViewById(R.id.empty_top)).setText("No " + getChannelName().toLowerCase() + "s yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Pull down to refresh");
        // Runs before the list is set up, so an override can only work on the title bar and views
        // already in the layout.
        configurePage();
        RecyclerView recyclerView = findViewById(R.id.listView);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public int getLayout() {
                return R.layout.channel_organiser_item;
            }

            @Override
            public void getView(int position, Object object, View view) {
                // The adapter hands items over as Object. Every item comes from groupArrayList, so
                // the cast holds.
                Group group = (Group) object;
                ((TextView) view.findViewById(R.id.title)).setText(group.getName());
                ((TextView) view.findViewById(R.id.name)).setText(group.isFeatured() ? "Featured - " + group.getShort_desc() : group.getShort_desc());
                global.loadWebImage((ImageView) view.findViewById(R.id.imageView21), group.getImageUrl(), R.drawable.one_direction_blur, AllChannelOrganiser.this);
                // The listener is reset each time a row is bound, so a recycled row opens the
                // options of the channel it currently shows.
                view.setOnClickListener(v -> showGroupOptions(group));
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                // Never filters, so any search constraint keeps every channel.
                return false;
            }
        };
        // The layout manager is chosen once; changing isAdjusted later has no effect on an open
        // screen.
        recyclerView.setLayoutManager(isAdjusted() ? dynamicRecyclerAdapter.getDynamicGridLayoutManager() : dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> loadGroups(false));
        // Posted to the view's queue, so the refresh indicator and the first load start once the
        // layout is attached.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups(true);
        });
    }

    /**
     * Title and subtitle of the page.
     */
    public void configurePage() {
        setTitle("Channel Organiser");
        getSupportActionBar().setSubtitle(getCurrentSchoolSingleton().getName());
    }

    /**
     * isNotSwipe is false when the user pulled the list down.
     */
    public void loadGroups(boolean isNotSwipe) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?loadallgroups=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getFixedId(this));
        // No progress dialog is shown. The swipe indicator is the only sign of loading, and both
        // listeners below turn it off.
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(response -> {
            // The list is cleared and refilled in place because the adapter was built over this
            // same list object. Assigning a new list would leave the adapter showing the old one.
            groupArrayList.clear();
            groupArrayList.addAll(Group.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            findViewById(R.id.empty_Layout).setVisibility(groupArrayList.size() > 0 ? View.GONE : View.VISIBLE);
            // The title shows the parsed count and replaces the one configurePage set: 12 channels
            // give "Channel Organiser - 12".
            setTitle("Channel Organiser - " + groupArrayList.size());
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
            // On failure the old rows stay, so the empty view appears only if nothing was loaded
            // before.
            findViewById(R.id.empty_Layout).setVisibility(groupArrayList.size() > 0 ? View.GONE : View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    /**
     * Whether the channels are shown as a grid fitted to the screen rather than as a list.
     */
    public boolean isAdjusted() {
        return false;
    }

    public void showGroupOptions(final Group group) {
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        // The channel is fetched again by its id before it is opened, rather than opened from the
        // listed copy.
        options.add(new DynamicMenuButton("View Channel", () -> new ActionUtil(this).getGroup(group.getId(),
                o -> ((Group) o).viewGroup(this), false, true)));
        options.add(new DynamicMenuButton("Add Category", () -> new ActionUtil(this).selectCategory(o -> addCategory(group, (Department) o))));
        options.add(new DynamicMenuButton("Add to Dashboard", () -> new ActionUtil(this).selectDashboardCategory(o -> addDashboardCategory(group, (DashboardCategory) o))));
        // The label follows the featured state of the listed copy, which dates from the last load.
        // The refreshUI after the change reloads it.
        options.add(new DynamicMenuButton(!group.isFeatured() ? "Feature Channel" : "Remove from Featured",
                () -> new ActionUtil(this).addOrRemoveAsFeatured(group, o -> refreshUI())));
        showBottomSheet("Channel Options", options, R.drawable.def_logo);
    }

    /**
     * Puts the channel in a category (department) of the school: functions.php?addchanneltocategory.
     */
    public void addCategory(Group group, Department department) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addchanneltocategory=true");
        internetReader.addParams("groupid", group.getId());
        internetReader.addParams("categoryid", department.getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Adding to " + department.getName());
        internetReader.setOnInternetCompleteListener(response -> {
            // Only an OK reply, in any letter case, counts as success and triggers a reload; any
            // other reply is shown to the user as it came.
            if (response.equalsIgnoreCase("OK")) {
                toast(group.getName() + " added to " + department.getName());
                refreshUI();
                return;
            }
            showalert(response);
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Shows the channel in a category of the dashboard: functions.php?addchanneltodashboard (the
     * counterpart of ViewGenerator's removechannelfromcategory).
     */
    public void addDashboardCategory(Group group, DashboardCategory dashboardCategory) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addchanneltodashboard=true");
        // This endpoint names its parameters gid and cid, unlike groupid and categoryid in
        // addCategory.
        internetReader.addParams("gid", group.getId());
        internetReader.addParams("cid", dashboardCategory.getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Adding to dashboard");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                toast(group.getName() + " added to " + dashboardCategory.getName());
                refreshUI();
                return;
            }
            showalert(response);
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    @Override
    public void refreshUI() {
        // Does nothing until onCreate has assigned the swipe layout.
        if (swipeRefreshLayout == null) return;
        swipeRefreshLayout.setRefreshing(true);
        // Passes true, the same value as the first load, because this reload is not started by a
        // pull.
        loadGroups(true);
    }
}
