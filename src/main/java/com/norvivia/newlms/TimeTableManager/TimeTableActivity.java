/*
 * Shows a school timetable as five swipeable weekday pages for one class and arm, fetched from the
 * server and cached on the device. onCreate restores the saved class and arm. Staff with nothing
 * saved must pick them in a chooser dialog first; everyone else goes straight to loadView under
 * the refresh spinner. loadView shows any cached copy at once, then downloads, stores the response
 * under getFileName and rebuilds the pager so each day fragment rereads that file. Admins can
 * upload the file's current contents, which the fragments rewrite on every edit, with the save
 * menu item.
 */
package com.norvivia.newlms.TimeTableManager;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;

public class TimeTableActivity extends ManagedActivity {
    /**
     * Class and arm ids, replaced in onCreate by saved settings; they key both the cache setting
     * and the file name the fragments read and write, so changing them switches which timetable
     * every page edits.
     */
    public String currentClass = "JS 1", currentSubclass = "A";
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPager;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh reruns the full cache-then-download cycle.
        swipeRefreshLayout.setOnRefreshListener(this::loadView);
        setTitle("School Time Table");

        currentClass = getSettings("class");
        currentSubclass = getSettings("subclass");


        if (getCurrentSchoolSingleton().isStaff()) {
            // An empty saved value means no class or arm has been chosen yet.
            if (currentSubclass.equals("") || currentClass.equals("")) {
                // Passing true makes cancelling the dialog close the activity, because a staff
                // member has no timetable to show without a class.
                showClassDialog(true);
            } else {
                // Posting defers the work until the layout is attached, so the refresh spinner is
                // actually shown before loading starts.
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    loadView();
                });
                // The stored values are ids, so they are mapped back to display names for the
                // subtitle.
                getSupportActionBar().setSubtitle(getCurrentSchoolSingleton().findClassById(currentClass) + " " + getCurrentSchoolSingleton().findArmById(currentSubclass));
            }
        } else {
            // Non-staff send their own account's class and arm to the server in loadView, but the
            // cache and file keys still come from the saved settings.
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);

                loadView();
            });
        }

    }


    /**
     * Builds a fresh adapter each time, so new fragments are created and each reads the timetable
     * file as it stands now.
     */
    void loadActivity() {
        viewPager = findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        DynamicTabAdapter adapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, 5) {

            @Override
            public Fragment getItem(int position) {
                TimeTableFragment fragment = new TimeTableFragment();
                Bundle bundle = new Bundle();
                // The page position travels as a string; the fragment parses it and uses it as the
                // day id to filter entries.
                bundle.putString("position", String.valueOf(position));
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 1:
                        return "Tuesday";
                    case 2:
                        return "Wednesday";
                    case 3:
                        return "Thursday";
                    case 4:
                        return "Friday";
                }

                // Position 0, and any position outside 1 to 4, is titled Monday.
                return "Monday";
            }

        };
        viewPager.setAdapter(adapter);
        // Converts 4dp to pixels for the current screen, e.g. 8px at a density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // Keep pull-to-refresh from stealing horizontal swipes while the pager is touched
        viewPager.setOnTouchListener((v, event) -> {
            swipeRefreshLayout.setEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeRefreshLayout.setEnabled(true);
            }
            // Returning false leaves the event unconsumed, so the pager still handles the swipe.
            return false;
        });


        tabs = findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        tabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getDarkerTheme()));
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_time_table, menu);
        // Only admins can upload, so the save item is hidden for everyone else.
        if (!getCurrentSchoolSingleton().isAdmin()) {
            menu.findItem(R.id.action_save).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            saveTimeTable();
            return true;
        } else if (id == R.id.action_settings) {
            // Passing false keeps the activity open if the user cancels, leaving the current class
            // in place.
            showClassDialog(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void showClassDialog(boolean finishOnCancel) {
        new FunctionCaller(this).showSubjectOrClassChooserDialog(true, true, false, false, false, false, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject_name, String subject, String cclass, String subclass, String timetable, String result) {

                // The dialog reports names; they are converted to ids before being stored, while
                // the subtitle uses the names directly.
                currentClass = getCurrentSchoolSingleton().findClassId(cclass);
                saveSettings("class", currentClass);
                currentSubclass = getCurrentSchoolSingleton().findArmId(subclass);
                saveSettings("subclass", currentSubclass);
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    loadView();
                });
                getSupportActionBar().setSubtitle(cclass + " " + subclass);

            }

            @Override
            public void onNothingSelected() {
                if (finishOnCancel) {
                    finish();
                }
            }
        }, false, true);
    }

    void loadView() {
        try {

            // A non-empty cache entry means a timetable was downloaded before, so pages are shown
            // before the network call; any exception here is swallowed so loading still proceeds.
            if (getSettings("data_" + currentClass + currentSubclass).length() > 0) {
                loadActivity();
            }
        } catch (Exception e) {
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?gettimetable=true");
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        if (getCurrentSchoolSingleton().isStaff()) {
            internetReader.addParams("class", currentClass);
            internetReader.addParams("subclass", currentSubclass);
        } else {
            internetReader.addParams("class", getMyAccountSingleton().getCurrentSchoolSettings().getCurrentClass());
            internetReader.addParams("subclass", getMyAccountSingleton().getCurrentSchoolSettings().getArm());
        }
        internetReader.setProgressMessage("Loading timetable");
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(data -> {
            swipeRefreshLayout.setRefreshing(false);
            // The response is kept twice: the setting only marks that a cache exists, while the
            // file is what the fragments parse.
            saveSettings("data_" + (currentClass + currentSubclass), data);
            global.saverec(getFileName(), data);
            // Rebuilding after saving the file makes the new fragments load the fresh data.
            loadActivity();
        });
        internetReader.setOnErrorListener(error -> {
            // The spinner is stopped on failure too, otherwise it would keep spinning.
            swipeRefreshLayout.setRefreshing(false);
            showalert(error);
        });
        internetReader.start();
    }

    public String getFileName() {
        // Spaces are removed, e.g. class "JS 1" and arm "A" give "timetable_JS1A".
        return ("timetable_" + currentClass + currentSubclass).replace(" ", "");
    }

    void saveTimeTable() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?savetimetable=true");
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        internetReader.addParams("class", currentClass);
        internetReader.addParams("subclass", currentSubclass);
        // Uploads whatever the fragments last wrote to the file, not the last downloaded copy.
        internetReader.addParams("timetable", global.readrec(getFileName()));
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Uploading Timetable");
        internetReader.setOnInternetCompleteListener(data -> showalert("Timetable uploaded"));
        internetReader.setOnErrorListener(error -> showalert(error));
        internetReader.start();

    }

    @Override
    public void onBackPressed() {
        double_press_back();
    }

}
