/*
 * Shows usage statistics for a school: total users and channels, today's online and registration
 * counts, and two line charts built from comma-separated series for the chosen month. The year,
 * month and day spinners store their selected positions as settings, and refreshPage reads those
 * settings back to build the stats request, so the spinners reach the query only through saved
 * settings. Aggregator accounts can pick another school from a bottom sheet. The list is fetched
 * once and cached in dynamicMenuButtons, and picking a school swaps currentSchool and refreshes
 * the page. Two buttons open the registration activity for the current school in new-students or
 * online mode.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norvivia.newlms.AccountManager.NewStudentRegistrationActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyAxisValueFormatter;
import com.norvivia.newlms.Utils.SchoolSummaryTextLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberCounterActivity extends ManagedActivity {

    TextView counter;
    LineChart charta;
    LineChart chartb;
    School currentSchool;
    SwipeRefreshLayout swipeRefreshLayout;
    final ArrayList<School> schoolArrayList = new ArrayList<>();
    ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
    TextView currentSchoolTv;
    AppCompatSpinner yearSpinner;
    AppCompatSpinner monthSpinner;
    AppCompatSpinner daySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_counter);
        counter = findViewById(R.id.count);
        charta = findViewById(R.id.chart);
        chartb = findViewById(R.id.chartb);
        currentSchoolTv = findViewById(R.id.currentSchool);

        currentSchool = getCurrentSchoolSingleton();
        // The id is replaced with getFixedId before any request, because refreshPage sends
        // currentSchool.getId() as appid.
        currentSchool.setId(getCurrentSchoolSingleton().getFixedId(this));

        setTitle(getCurrentSchoolSingleton().getFixedAppName(this) + " Stats");

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        setUpSelection();

        swipeRefreshLayout.setOnRefreshListener(() -> refreshPage());
        setUpSpinners();
        // The first load runs after the spinners are set up; refreshPage reads the saved settings,
        // not the spinners themselves.
        refreshPage();

        // Only aggregators see the school picker; for anyone else currentSchool stays the fixed
        // school.
        findViewById(R.id.postselection).setVisibility(getCurrentSchoolSingleton().isAggregator(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.registrations).setOnClickListener(v -> viewNewRegistrations());
        findViewById(R.id.online).setOnClickListener(v -> viewRecentlyOnline());
    }

    private void viewRecentlyOnline() {
        Intent intent = new Intent(this, NewStudentRegistrationActivity.class);
        intent.putExtra("online", true);
        // The school travels to the next activity as its toString form under the "data" extra.
        intent.putExtra("data", currentSchool.toString());
        startActivity(intent);
    }

    private void viewNewRegistrations() {
        Intent intent = new Intent(this, NewStudentRegistrationActivity.class);
        intent.putExtra("newstudents", true);
        intent.putExtra("data", currentSchool.toString());
        startActivity(intent);
    }

    private void setUpSelection() {
        View selection = findViewById(R.id.postselection);
        currentSchoolTv.setText(getCurrentSchoolSingleton().getFixedAppName(this));
        selection.setOnClickListener(v -> loadSchools());
    }

    private void loadSchools() {
        // Once schools have loaded, the cached buttons are reused, so the list is fetched once per
        // activity instance. A connection error adds nothing, so the next tap fetches again. A
        // parse error keeps whatever buttons were added before the failing entry.
        if (dynamicMenuButtons.size() > 0) {
            showBottomSheet("Schools", dynamicMenuButtons, R.drawable.def_logo);
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?getallapps=true");
        internetReader.setOnInternetCompleteListener(s -> {
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    School school = new School();
                    school.setName(jsonObject.getString("name"));
                    school.setId(jsonObject.getString("id"));
                    schoolArrayList.add(school);
                    // Each button captures its own school; choosing it points currentSchool at
                    // that school, updates the label and reloads stats for that school's id.
                    dynamicMenuButtons.add(new DynamicMenuButton(school.getName(), () -> {
                        currentSchool = school;
                        currentSchoolTv.setText(school.getName());
                        refreshPage();
                    }));
                }

                showBottomSheet("Schools", dynamicMenuButtons, R.drawable.def_logo);
            } catch (JSONException e) {
            }
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(s -> toast("Could not connect"));
        internetReader.start();
    }

    private void setUpSpinners() {
        yearSpinner = findViewById(R.id.year);
        monthSpinner = findViewById(R.id.month);
        daySpinner = findViewById(R.id.day);


        // addItemsOnSpinner receives each saved position as the starting selection. Year defaults
        // to position 0, which is the current year because getYears lists the newest year first.
        // Month defaults to Calendar.MONTH, which is zero-based and so matches the index into
        // getMonths.
        this.addItemsOnSpinner(yearSpinner, this.getYears(), Global.getIntegerValue(getCurrentYear()));
        this.addItemsOnSpinner(monthSpinner, this.getMonths(), Global.getIntegerValue(getCurrentMonth()));
        this.addItemsOnSpinner(daySpinner, this.getDays(), Global.getIntegerValue(getCurrentDay()));


        // All three listeners call refresh, which saves every position at once rather than only
        // the spinner that changed.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Always returns "1" through "31" whatever the month. The day position is saved, but
     * refreshPage sends only month and year.
     */
    private String[] getDays() {
        String[] arr = new String[31];
        for (int i = 0; i < 31; i++) {
            int k = i + 1;
            arr[i] = k + "";
        }
        return arr;
    }

    private String getCurrentYear() {
        return getSettings("year", "0");
    }

    private String getCurrentDay() {
        return getSettings("day", "1");
    }

    private String getCurrentMonth() {
        // The default is the zero-based current month, for example "2" for March, and is used
        // directly as a spinner position.
        return getSettings("month", Calendar.getInstance().get(Calendar.MONTH) + "");
    }

    /**
     * Positions, not labels, are saved; refreshPage turns them back into a month number and a
     * year.
     */
    private void refresh() {
        saveSettings("year", String.valueOf(yearSpinner.getSelectedItemPosition()));
        saveSettings("month", String.valueOf(monthSpinner.getSelectedItemPosition()));
        saveSettings("day", String.valueOf(daySpinner.getSelectedItemPosition()));
        refreshPage();
    }

    /**
     * Lists years from the current one down to 2016, newest first, giving currentYear - 2016 + 1
     * entries, so position 0 is always the current year.
     */
    public String[] getYears() {
        int firstyear = 2016;

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int noofYears = currentYear - firstyear + 1;
        String[] years = new String[noofYears];
        for (int i = 0; i < noofYears; i++) {
            int year = currentYear - i;
            years[i] = String.valueOf(year);
        }
        return years;
    }


    private void refreshPage() {
        // The content is hidden and the refresh indicator is shown until the response arrives.
        // Only a response that parses fades the content back in; on null or unparsable data it
        // stays hidden.
        swipeRefreshLayout.post(() -> {
            findViewById(R.id.parent).setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(true);
            // The month is sent one-based, so saved position 2 becomes month=3. The year position
            // indexes getYears, so position 0 sends the current year.
            getStringFromNet("functions.php?getstats=true&month=" + (Global.getIntegerValue(getCurrentMonth()) + 1) + "&year=" + getYears()[Global.getIntegerValue(getCurrentYear())] + "&appid=" + currentSchool.getId(),
                    false, "", object -> {
                        swipeRefreshLayout.setRefreshing(false);
                        if (object != null) {
                            String data = (String) object;
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                counter.setText(jsonObject.getString("users"));
                                TextView channels = findViewById(R.id.count2);
                                TextView usersToday = findViewById(R.id.count_online_today);
                                TextView regToday = findViewById(R.id.regcount2);
                                channels.setText(jsonObject.getString("channels"));
                                usersToday.setText(jsonObject.getString("online_today"));
                                regToday.setText(jsonObject.getString("reg_today"));
                                new FadeInAnimation(findViewById(R.id.parent)).setDuration(2000).animate();
                                // The charts are built only after all four counters are set; a
                                // missing key throws JSONException and skips everything after it.
                                setUpCharts(jsonObject.getString("online_monthly"), jsonObject.getString("join_monthly"));
                            } catch (JSONException e) {
                            }
                        }
                    });
        });
    }


    /**
     * Each comma-separated value becomes the point (i+1, value), so the x axis starts at 1. Both
     * charts get twice the largest value and largest+5 as bounds. For example, "3,7,4" gives
     * points (1,3), (2,7) and (3,4), with bounds 14 and 12.
     */
    private void setUpCharts(String monthlyactive, String monthlynew) {
        ArrayList<Entry> entries = new ArrayList<>();

        String[] monthlyActiveEntries = Global.split(monthlyactive, ",");
        for (int i = 0; i < monthlyActiveEntries.length; i++) {
            entries.add(new Entry(i + 1, Global.getIntegerValue(monthlyActiveEntries[i])));
            Log.d("slaksjdfhlaskdas", "adding " + monthlyActiveEntries[i]);
        }

        int upperBound = getHighestNum(monthlyActiveEntries);
        Log.d("slaksjdfhlaskdas", "adding upper " + upperBound);


        SchoolSummaryTextLoader.getInstance().setUpLineChart(this, charta,
                entries,
                "Students Online this month",
                upperBound * 2, 0f, new MyAxisValueFormatter(), upperBound + 5);


        ArrayList<Entry> entries2 = new ArrayList<>();
        String[] monthlyjoinedEntries = Global.split(monthlynew, ",");
        for (int i = 0; i < monthlyjoinedEntries.length; i++) {
            entries2.add(new Entry(i + 1, Global.getIntegerValue(monthlyjoinedEntries[i])));
        }

        upperBound = getHighestNum(monthlyjoinedEntries);
        SchoolSummaryTextLoader.getInstance().setUpLineChart(this, chartb,
                entries2,
                "New students this month",
                upperBound * 2, 0f, new MyAxisValueFormatter(), upperBound + 5);
    }

    /**
     * Returns the largest parsed value but starts from 0, so an empty or all-negative series gives
     * 0.
     */
    public static int getHighestNum(String[] arr) {
        int currentBiggest = 0;
        for (int i = 0; i < arr.length; i++) {
            int val = Global.getIntegerValue(arr[i]);
            if (currentBiggest < val) {
                currentBiggest = val;
            }
        }
        return currentBiggest;
    }

    /**
     * Month names indexed 0 to 11, matching the zero-based Calendar.MONTH default used in
     * getCurrentMonth.
     */
    public String[] getMonths() {
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    }


}
