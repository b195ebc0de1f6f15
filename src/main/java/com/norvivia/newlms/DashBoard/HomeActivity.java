package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.AccountManager.UserProfileFragment;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountUpdateEvent;
import com.norvivia.newlms.Objects.Events.OpenURLEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.SchoolPortalIntroActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.JazzyViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * The app's home, opened by SplashActivity (and again by LoginActivity once the user is logged
 * in): the home, timeline, my-courses, language and profile tabs over a bottom navigation bar,
 * and the side bar (SideBarLoader) in a drawer. A user who is not logged in is sent to
 * LoginActivity instead. A link that SplashActivity posted (sticky OpenURLEvent) is opened here.
 * <p>
 * The screen itself is built in setUpActivity, which a subclass (PostFinderActivity) replaces by
 * its own.
 */
public class HomeActivity extends ManagedActivity {

    /**
     * True once a hosted SingleSchoolHomeFragment has made its first network refresh since the
     * app started; later set-ups of the fragment read their cache.
     */
    public static boolean hasRefreshedSinceBoot = false;

    public JazzyViewPager viewPager;
    public BottomNavigationView navigation;
    public DrawerLayout drawerLayout;
    public SideBarLoader sideBarLoader;
    // Loading indicators of the subclasses' screens.
    public ProgressBar progressBar;
    public SmoothProgressBar mProgressBar;

    private ActionBarDrawerToggle drawerToggle;
    private DynamicTabAdapter tabAdapter;
    // The tab fragments by position, as the pager created or restored them.
    private final HashMap<Integer, Fragment> tabFragments = new HashMap<>();

    private static final int[] TAB_ITEMS = {R.id.navigation_home, R.id.navigation_timeline,
            R.id.navigation_courses, R.id.navigation_language, R.id.navigation_profile};
    private static final int[] TAB_TITLES = {R.string.home_tab_home, R.string.home_tab_timeline,
            R.string.home_tab_courses, R.string.home_tab_language, R.string.home_tab_profile};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isUserLoggedIn()) {
            // LoginActivity opens this screen again once the user has logged in.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        setUpActivity();
    }

    /**
     * A user is logged in once the account saved by the login carries its id.
     */
    boolean isUserLoggedIn() {
        return getMyAccountSingleton().getId().length() > 0;
    }

    /**
     * Builds the screen: the side bar and the tabs.
     */
    public void setUpActivity() {
        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.pager);
        navigation = findViewById(R.id.navigation);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.home_drawer_open, R.string.home_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sideBarLoader = new SideBarLoader(this, drawerLayout);
        sideBarLoader.setUpHeader(findViewById(R.id.sidebar));

        setUpTabs();
    }

    private void setUpTabs() {
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // Tabs change through the navigation bar only, so that swiping stays with the lists and
        // sliders inside the tabs.
        viewPager.setPagingEnabled(false);

        tabAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, TAB_ITEMS.length) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }

            @Override
            public Fragment getItem(int position) {
                return createTab(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                tabFragments.put(position, (Fragment) fragment);
                return fragment;
            }
        };
        // A tab keeps its fragment (and what it loaded) when another tab is shown.
        tabAdapter.setDontDestroy(true);
        viewPager.setAdapter(tabAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(tabAdapter.getPageTitle(position));
                global.saveTab(position);
                if (navigation.getSelectedItemId() != TAB_ITEMS[position]) {
                    navigation.setSelectedItemId(TAB_ITEMS[position]);
                }
            }
        });
        navigation.setOnNavigationItemSelectedListener(item -> {
            for (int position = 0; position < TAB_ITEMS.length; position++) {
                if (TAB_ITEMS[position] == item.getItemId()) {
                    viewPager.setCurrentItem(position, false);
                    return true;
                }
            }
            return false;
        });
        // The app opens on the tab that was last shown.
        int lastTab = global.getTabPosition();
        if (lastTab > 0 && lastTab < TAB_ITEMS.length) {
            navigation.setSelectedItemId(TAB_ITEMS[lastTab]);
        }
        setTitle(tabAdapter.getPageTitle(viewPager.getCurrentItem()));
    }

    Fragment createTab(int position) {
        switch (position) {
            case 0:
                return createHomeFragment();
            case 1:
                return new TimelineFragment();
            case 2:
                return new MyCoursesFragment();
            case 3:
                return new LanguageTrainingFragment();
            default:
                return new UserProfileFragment();
        }
    }

    /**
     * An aggregator app (many schools) shows the featured schools, courses and quizzes; an app
     * whose home is its channel home page shows that feed; a single school shows its own
     * departments, courses and questions.
     */
    Fragment createHomeFragment() {
        School school = getCurrentSchoolSingleton();
        if (school.isAggregator(this)) {
            return new HomeFragment();
        }
        if (school.isChannelHomePage(this)) {
            return new SingleSchoolHomeFragment();
        }
        return new SingleHomeFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Apps whose settings show the school portal offer it here; the posts saved for later are
     * always offered.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        if (getCurrentSchoolSingleton().shouldShowPortal(this)) {
            menu.add(0, R.id.school_portal, 0, "School Portal");
        }
        menu.add(0, R.id.saved_posts, 0, "Saved Posts");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.school_portal) {
            startActivity(SchoolPortalIntroActivity.class);
            return true;
        }
        if (item.getItemId() == R.id.saved_posts) {
            startActivity(SavedPostsActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sideBarLoader != null) {
            sideBarLoader.refreshMsgCounter();
        }
    }

    /**
     * A link the app was opened with (posted by SplashActivity): a shared channel opens the
     * channel, a shared post opens the post.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenURLEvent event) {
        // A home that is closing (it sent the user to log in) leaves the link to the next one.
        if (isFinishing()) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        if (event.isNewBase64Format()) {
            try {
                event.processRequest();
            } catch (Exception notAShareLink) {
                // Not a share link of the app: nothing to open.
                return;
            }
        }
        String groupId = event.getGroupID();
        if (groupId != null && groupId.length() > 0) {
            new ActionUtil(this).getGroup(groupId, group -> ((Group) group).viewGroup(this));
            return;
        }
        String postId = event.getPostId();
        if (postId != null && postId.length() > 0) {
            new ActionUtil(this).loadNotificationFromId(postId);
        }
    }

    /**
     * Asks which channels are live now and marks them (and unmarks the others) in the my-courses
     * tab.
     */
    public void refreshLiveChannels() {
        SocketConnection.getInstance().sendMessage(
                new SocketParamsCreator()
                        .add("type", LiveMessage.ALL_LIVE)
                        .add("myid", getMyAccountSingleton().getId()).getParams(),
                reply -> runOnUiThread(() -> {
                    try {
                        HashSet<String> liveIds = new HashSet<>();
                        JSONArray jsonArray = new JSONArray(((LiveMessage) reply).getExtraData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            liveIds.add(jsonArray.getJSONObject(i).getString("gid"));
                        }
                        Fragment courses = tabFragments.get(2);
                        if (courses instanceof MyCoursesFragment) {
                            MyCoursesFragment myCoursesFragment = (MyCoursesFragment) courses;
                            for (Group group : myCoursesFragment.groupArrayList) {
                                group.setLive(liveIds.contains(group.getId()));
                            }
                            if (myCoursesFragment.dynamicRecyclerAdapter != null) {
                                myCoursesFragment.dynamicRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        // A reply without a list of live channels changes nothing.
                    }
                }));
    }

    /**
     * After the account changed (profile edited, account switched): the side bar, the profile tab
     * and the tab in view show it again.
     */
    @Override
    public void refreshUI() {
        if (sideBarLoader != null) {
            sideBarLoader.setUpHeader(findViewById(R.id.sidebar));
        }
        EventBus.getDefault().postSticky(new AccountUpdateEvent());
        if (viewPager != null) {
            Fragment current = tabFragments.get(viewPager.getCurrentItem());
            if (current instanceof BaseFragment && current.getView() != null) {
                ((BaseFragment) current).refreshFragment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Back from another tab returns to the home tab before it leaves the app.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            navigation.setSelectedItemId(TAB_ITEMS[0]);
            return;
        }
        super.onBackPressed();
    }
}
