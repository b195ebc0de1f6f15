/*
 * Hosts the school settings screen: a side drawer of settings entries and a single-page pager that
 * shows the chosen fragment. onCreate builds the drawer, then the pager, and closes the screen
 * through an alert for users who are not admins of the current school. Drawer rows run their
 * entry's onSideClick, and loadFragment swaps the shown page by storing the fragment and
 * rebuilding the pager. Back is guarded: with no classes set up, a warning offers to exit.
 * Otherwise the first back opens the drawer, and only a back with the drawer open finishes.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.nikola.despotoski.drawerlayouttoggles.DrawerToggle;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

public class SchoolManagerActivityMy extends ManagedActivity {
    private JazzyViewPager viewPager;
    private DynamicTabAdapter mAdapter;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private DrawerToggle mDrawerToggle;
    SchoolManagerSettingsAdapter schoolManagerSettingsAdapter;
    public ActionBarDrawerToggle actionDrawerToggle;
    FragmentManager fragmentManager;
    /**
     * Title put back whenever the drawer closes; loadFragment sets the bar title but does not
     * change this field.
     */
    String currentTitle="Manage Classes";
    /**
     * Set by the drawer listener and read by onBackPressed to choose between opening the drawer
     * and finishing.
     */
    boolean isDrawerOpen=false;
    /**
     * The page to show; while it is null, the pager falls back to a new SchoolClassFragment.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_manager);
        loadActivity();
    }
    public void loadActivity(){
        loadSideBar();
        loadTabPager();
        // The alert's Close button finishes the activity; the drawer and pager are already built
        // underneath it.
        if (!getCurrentSchoolSingleton().isAdmin()){
            showAlert("You do not have access to this page", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "Close");
        }

    }

    void loadTabPager(){
        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        fragmentManager=getSupportFragmentManager();
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mAdapter=new DynamicTabAdapter(this,fragmentManager,viewPager,1){
            @Override
            public CharSequence getPageTitle(int position) {
                return "Settings";
            }

            @Override
            public Fragment getItem(int position) {
                // Until loadFragment sets a fragment, each call builds a fresh SchoolClassFragment
                // and passes its position as the pos argument, for example "0" for the only page.
                if (fragment==null){
                    SchoolClassFragment schoolClassFragment=new SchoolClassFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pos", String.valueOf(position));
                    schoolClassFragment.setArguments(bundle);
                    return schoolClassFragment;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Only the fragment swap and the pager rebuild are posted to the UI thread; setTitle runs
     * right away on the calling thread.
     */
    public void loadFragment(String title, Fragment fragment) {
        runOnUiThread(() -> {
            this.fragment = fragment;
            // A new adapter for the new page: the old one would hand it the last page's saved
            // state (another fragment's views), and the failed commit would add it again.
            loadTabPager();
        });
        setTitle(title);
    }
    // Side Bar
    public void loadSideBar(){
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        schoolManagerSettingsAdapter =new SchoolManagerSettingsAdapter(this);
        mDrawerList.setAdapter(schoolManagerSettingsAdapter);
        mDrawerList.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            // The tapped row's entry handles the click. The close is wrapped in try, so an
            // exception while closing does not escape the click handler.
            schoolManagerSettingsAdapter.entries.get(position).onSideClick();
            try {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } catch (Exception e) {
            }
        });
        try {
            // Opening the drawer at start makes the settings list the first thing shown.
            mDrawerLayout.openDrawer(Gravity.START);
            actionDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.string.app_name, R.string.app_name){
                @Override
                public void onDrawerOpened(View drawerView){
                    setTitle("Menu");
                    isDrawerOpen=true;
                    invalidateOptionsMenu();
                }
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    setTitle(currentTitle);
                    isDrawerOpen=false;
                    invalidateOptionsMenu();
                }
            };
            actionDrawerToggle.setDrawerIndicatorEnabled(true);
            // With the toggle as the drawer listener, opening and closing swap the title between
            // Menu and currentTitle and rebuild the options menu.
            mDrawerLayout.setDrawerListener(actionDrawerToggle);
        }catch (Exception e){ }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
    public void reloadActivity(){
        // Re-runs the first drawer entry's click, then tells the pager its data changed.
        schoolManagerSettingsAdapter.entries.get(0).onSideClick();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Matches the toggle's indicator to the drawer state once the restored layout is in
            // place.
            actionDrawerToggle.syncState();
            if (this.mDrawerToggle != null) {
                this.mDrawerToggle.syncState();
            }
        }catch (Exception e){ }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            actionDrawerToggle.onConfigurationChanged(newConfig);
            if (this.mDrawerToggle != null) {
                this.mDrawerToggle.onConfigurationChanged(newConfig);
            }
        }catch (Exception e){ }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (actionDrawerToggle != null && actionDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }catch (Exception e){ }
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }
    @Override
    public void onBackPressed() {
        // An empty class list means setup is incomplete. The alert's select callback leaves the
        // user here and its cancel callback finishes; either way the return skips the rest of this
        // method.
        if (getCurrentSchoolSingleton().getSchoolClassArrayList().size()<1){
            showAlert("The school "+getCurrentSchoolSingleton().getClassName().toLowerCase()+"'s have not been set up completely. You may not be able to register new students unless you complete this step", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {

                }

                @Override
                public void onCancel() {
                    finish();
                }
            },"Continue SetUp","Exit");
            return;
        }
        // A back press with the drawer closed opens the drawer instead of leaving; a back press
        // with it open reaches finish.
        if (!isDrawerOpen){
            try {
                mDrawerLayout.openDrawer(Gravity.LEFT, true);
            }catch (Exception e){ }
            return;
        }
        finish();
    }
}
