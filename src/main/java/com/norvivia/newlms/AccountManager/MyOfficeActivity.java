/*
 * Shows one user's daily work report and lets the signed-in user clock in for the day and clock
 * out. onCreate reads the user from the "data" extra, fills the year, month and day spinners, and
 * binds a recycler adapter to workUpdateArrayList. loadReport posts the chosen date to the server
 * and replaces that list with parsed WorkUpdate items; any spinner change or swipe calls it again.
 * Clocking in saves today's small date under the "timein" record, and hasClockedIn compares
 * against that record to show either the report or the clock-in button. Clocking out clears the
 * record and closes the screen.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOfficeActivity extends ManagedActivity {
    AppCompatSpinner yearSpinner;
    AppCompatSpinner monthSpinner;
    AppCompatSpinner daySpinner;
    /**
     * The adapter and loadReport share this one instance, so it is final and refilled in place
     * rather than replaced.
     */
    final ArrayList<WorkUpdate> workUpdateArrayList=new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicRecyclerAdapter recyclerAdapter;
    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_office);

        swipeRefreshLayout=findViewById(R.id.activity_main_swipe_refresh_layout);
        setTitle("My Office");
        RecyclerView resultsListView = findViewById(R.id.recycler);
        setUpSpinners();

        // Each row shows title, value, progress with a percent sign, and target, and then the item
        // type overrides part of it. "money" reformats the value as currency, and "time" replaces
        // the progress with a dash. The card colour comes from getRealColor applied to the item's
        // colour.
        recyclerAdapter=new DynamicRecyclerAdapter(this,workUpdateArrayList) {
            @Override
            public void getView(int i, Object o, View v) {
                WorkUpdate w= (WorkUpdate) o;
                TextView value,title,progress,target;

                value=  v.findViewById(R.id.value);
                title=v.findViewById(R.id.title);
                progress=v.findViewById(R.id.progress);
                target=v.findViewById(R.id.target);
                value.setText(w.getValue());
                title.setText(w.getTitle());
                progress.setText(w.getProgress()+"%");
                target.setText(w.getTarget());
                CardView cardView=v.findViewById(R.id.card);

                if(w.getType().equalsIgnoreCase("money")){
                    value.setText(Global.formatCurrency(w.getValue()));
                }
                if(w.getType().equalsIgnoreCase("time")){
                    progress.setText("-");
                }
                cardView.setCardBackgroundColor(getRealColor(w.getColor()));


            }

            @Override
            public int getLayout() {
                return R.layout.work_report_item;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        resultsListView.setAdapter(recyclerAdapter);
        resultsListView.setLayoutManager(recyclerAdapter.getVerticalLayoutManager());


        try {
            // The viewed user arrives as JSON text in the "data" extra. currentUser must be set
            // before hasClockedIn, the refresh listener and the menu read its id.
            currentUser=new User(new JSONObject(getIntent().getStringExtra("data")));
            getSupportActionBar().setSubtitle(currentUser.getFullName());
        } catch (JSONException e) {
        }
        swipeRefreshLayout.setOnRefreshListener(()->{loadReport(currentUser.getId());});
        // hasClockedIn decides both visibilities, so exactly one of the report and the clock-in
        // button is shown.
        swipeRefreshLayout.setVisibility(hasClockedIn()?View.VISIBLE:View.GONE);
        findViewById(R.id.clockin).setVisibility(hasClockedIn()?View.GONE:View.VISIBLE);
        findViewById(R.id.clockin).setOnClickListener(v->{SignIn(currentUser.getId());});

    // Posting waits until the view is attached, so the refresh indicator can show while the first
    // report loads.
    swipeRefreshLayout.post(()->{
            swipeRefreshLayout.setRefreshing(true);
            loadReport(currentUser.getId());
        });


    }

    /**
     * Viewing another user's office always counts as clocked in, so the clock-in button can only
     * appear for one's own account. For one's own account, it counts as clocked in only when the
     * saved "timein" record equals today's small date.
     */
    private boolean hasClockedIn() {


        if (!currentUser.getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {
            return true;
        } else
            return global.readrec("timein").equalsIgnoreCase(Global.getSmallDate());


    }

    private void loadReport(String myid) {
        InternetReader loginReader=new InternetReader(this);
        loginReader.setUrl("functions.php?getworkdetails=true");
        loginReader.addParams("myid",myid);
        loginReader.addParams("uid", global.getSessionToken());
        loginReader.addParams("year",yearSpinner.getSelectedItem().toString());
        // The server takes a one-based month: the selected name's position in getMonths plus one,
        // so "March" at index 2 is sent as "3".
        loginReader.addParams("month",String.valueOf(1+findInArray(getMonths(),monthSpinner.getSelectedItem().toString())));
        loginReader.addParams("day",daySpinner.getSelectedItem().toString());
        Log.d("asdfasfdasdf",loginReader.getParams().get("year")+">>>>"+loginReader.getParams().get("month")+">>>"+loginReader.getParams().get("day"));
        loginReader.setShowProgress(false);
        loginReader.setProgressMessage("Updating device...");
        // On success the list is cleared and refilled from the parsed response before the adapter
        // is notified, so a reload never keeps rows from a previous date.
        loginReader.setOnInternetCompleteListener(response -> {
            swipeRefreshLayout.setRefreshing(false);
            workUpdateArrayList.clear();
            workUpdateArrayList.addAll(WorkUpdate.Parse(response));
            recyclerAdapter.notifyDataSetChanged();
        });
        loginReader.setOnErrorListener((message)->{
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        loginReader.start();
    }
    private void SignIn(String myid) {
        InternetReader loginReader=new InternetReader(this);
        loginReader.setUrl("functions.php?signintoday=true");
        loginReader.addParams("myid",myid);
        // The request sends the app usage time from the UsageTimer singleton along with the user
        // id.
        loginReader.addParams("apptime", UsageTimer.getInstance().getTime());
        loginReader.setShowProgress(true);
        loginReader.setProgressMessage("Clocking in");
        loginReader.setOnInternetCompleteListener(response -> {
            // Any reply other than "OK" (case ignored) becomes the alert text and leaves the
            // clock-in state unchanged.
            if(response.equalsIgnoreCase("OK")){
                showAlert("Thank you for clocking in");
            }else{
                showAlert(response);
                return;
            }
        // The day is marked as clocked in only when the server replies OK.
        global.saverec("timein",Global.getSmallDate());
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.clockin).setVisibility(View.GONE);

        });
        loginReader.setOnErrorListener((message)->{
            toast("Could not connect");

        });
        loginReader.start();
    }

    private void setUpSpinners(){

            yearSpinner = findViewById(R.id.year);
            monthSpinner = findViewById(R.id.month);
            daySpinner = findViewById(R.id.day);

            // Each spinner opens on today: the current year's index in getYears, the zero-based
            // calendar month, and the day-of-month's index in getDays.
            addItemsOnSpinner(yearSpinner,getYears(),Global.getIntegerValue(getCurrentYearIndex()),true);
            addItemsOnSpinner(monthSpinner,getMonths(),Global.getIntegerValue(getCurrentMonthIndex()),true);
            addItemsOnSpinner(daySpinner,getDays(),Global.getIntegerValue(getCurrentDayIndex()),true);

        // Each of the three spinners reloads the report on selection, using whatever all three
        // currently show.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
              refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        }

    /**
     * There are always 31 entries, "1" to "31", whatever the month; index i holds day i+1.
     */
    private  String[] getDays(){
        String[] days=new String[31];
        for(int i=0;i<days.length;i++){
            days[i]=String.valueOf(i+1);
        }
        return days;
    }
    private  String getCurrentYearIndex() {
        return String.valueOf(findInArray(getYears(),String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        }
    private  String getCurrentDayIndex() {
        // On the 15th, findInArray locates "15" in getDays, which is index 14.
        return String.valueOf(findInArray(getDays(),String.valueOf(Calendar.getInstance().get(Calendar.DATE))));
    }
    /**
     * Calendar.MONTH is zero-based, so it lines up directly with getMonths: March gives 2, which
     * is "March".
     */
    private  String getCurrentMonthIndex() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH));
    }
    private void refresh(){

            refreshPage();

        }


    /**
     * Runs the same deferred refresh-and-load sequence as the first load in onCreate.
     */
    private void refreshPage(){
        swipeRefreshLayout.post(()->{
            swipeRefreshLayout.setRefreshing(true);
            loadReport(currentUser.getId());
        });
    }

    /**
     * Lists years from the current one back to 2016, newest first. For a current year Y the array
     * has Y-2016+1 entries, with Y at index 0 and 2016 last.
     */
    public String[] getYears() {
        int creationyear=2016;
        int currentyear= Calendar.getInstance().get(Calendar.YEAR);
        int diff=(currentyear-creationyear)+1;
        String[] myyears=new String[(int) diff];

        for (int re=0;re<myyears.length;re++){
            myyears[re]=String.valueOf((currentyear-re));
        }

        return myyears;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // The office menu, and with it the clock-out action, is added only when the viewed user is
        // the signed-in account.
        if(getMyAccountSingleton().getId().equalsIgnoreCase(currentUser.getId())){
            getMenuInflater().inflate(R.menu.office_menu, menu);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(item.getItemId()==R.id.action_logout){
            // Clocking out needs confirmation first, and only the CLOCK OUT choice sends the
            // request.
            showAlert("Be sure to log out only at the close of work", "CLOCK OUT","CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    clockOut();
                }

                @Override
                public void onCancel() {

                }
            });
            return  true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void clockOut() {
        InternetReader loginReader=new InternetReader(this);
        loginReader.setUrl("functions.php?signouttoday=true");
        loginReader.addParams("myid",currentUser.getId());
        loginReader.addParams("apptime", UsageTimer.getInstance().getTime());
        loginReader.setShowProgress(true);
        loginReader.setProgressMessage("Clocking out");
        loginReader.setOnInternetCompleteListener(response -> {
            // A reply other than "OK" is shown as is, and the "timein" record is left in place.
            if(!response.equalsIgnoreCase("OK")){
                showAlert(response);
                return;
            }
            showAlert("Thank you for clocking out. Your report has been submitted", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Clearing "timein" makes hasClockedIn false for one's own account, so the
                    // clock-in button shows the next time this screen opens.
                    global.saverec("timein","");
                   finish();
                }

                @Override
                public void onCancel() {

                }
            },"CLOSE");

        });
        loginReader.setOnErrorListener((message)->{
            toast("Could not connect");

        });
        loginReader.start();
    }

    public String[]  getMonths() {
        return new String[]{"January","February","March","April","May","June","July","August","September","October","November","December"};
    }
}
