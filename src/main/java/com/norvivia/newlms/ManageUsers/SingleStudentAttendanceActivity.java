/*
 * Shows one person's attendance for a chosen month and year as a calendar. onCreate reads "id" and
 * "name" from the intent, takes the month and year from saved records or the current date, wires
 * two bottom-sheet pickers and a Go button, then calls loadView. loadView fetches the records for
 * that year-month, parseData turns the JSON array into AttendanceData, and loadCalendar builds a
 * new Caldroid fragment that colours each record's date green or red. Picking a month or year
 * saves it, but the calendar reloads only when Go is pressed, and tapping a day lists that day's
 * class-attendance records.
 */
package com.norvivia.newlms.ManageUsers;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleStudentAttendanceActivity extends ManagedActivity {

    String studentId = "";
    String name = "";
    /**
     * Two-digit month and four-digit year sent to the server; onCreate overwrites both, so these
     * initial values hold only until then.
     */
    String selMonth = "01";
    String selYear = "2018";
    ArrayList<AttendanceData> attendanceData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_student_attendance);
        studentId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        setTitle("Attendance Register");
        // The hint is visible only when the "staff" extra is true; a missing extra hides it.
        findViewById(R.id.hint).setVisibility(getIntent().getBooleanExtra("staff",false) ? View.VISIBLE : View.GONE);
        // The position returned by findInArray plus one is zero-padded, so a position of 2 becomes
        // 3 and then "03".
        selMonth = formatDayOrMonth(findInArray(getMonths(),
                 getDefaultStartMonth()) + 1);
        selYear = getDefaultYear();
        getSupportActionBar().setSubtitle(name);
        setUpSpinners();
        loadView();
    }

    void setUpSpinners(){
        // The month picker saves the chosen name under "startperiod", which getDefaultStartMonth
        // reads back on the next opening.
        setUpCustomSpinner(findViewById(R.id.c_start), getDefaultStartMonth(), "Select month", (x) -> {
            String month = (String) x;
            global.saverec("startperiod", String.valueOf(month));
            ((TextView) findViewById(R.id.c_start).findViewById(R.id.topic)).setText(month);
            selMonth = formatDayOrMonth(findInArray(getMonths(), month) + 1);
        }, false);

        // The year picker saves under "endperiod", which getDefaultYear reads back.
        setUpCustomSpinner(findViewById(R.id.c_end), getDefaultYear(), "Select year", (x) -> {
            String term = (String) x;
            ((TextView) findViewById(R.id.c_end).findViewById(R.id.topic)).setText(term);
            global.saverec("endperiod", String.valueOf(term));
            selYear = term;
        }, true);

        // Picking a value only updates selMonth or selYear; the new data is fetched here.
        findViewById(R.id.gobtn).setOnClickListener((v) -> {
            loadView();
        });

    }

    /**
     * Pads one-digit numbers with a leading zero: 7 gives "07", 12 stays "12".
     */
    private String formatDayOrMonth(int day) {
        String dayString = String.valueOf(day);
        return dayString.length() == 1 ? "0"+dayString : dayString;
    }

    /**
     * Calendar.MONTH counts from 0, so it indexes getMonths directly: 0 gives "January". That name
     * is the default passed to readrec.
     */
    public String getDefaultStartMonth()
    {
        final Calendar c = Calendar.getInstance();
        int mMonth = c.get(Calendar.MONTH);
        return global.readrec("startperiod", getMonths()[mMonth]);
    }

    /**
     * Lists years from the current one down to 2017, newest first; in 2020 range is 2020 - 2017 +
     * 1 = 4, giving 2020, 2019, 2018, 2017.
     */
    public String[] getYears(){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int range = mYear - 2017 + 1;
        String[] arrayYear = new String[range];
        for (int x = 0; x < range; x++) {
            arrayYear[x] = String.valueOf((mYear - x));
        }
        return arrayYear;
    }

    public String getDefaultYear(){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        return global.readrec("endperiod", String.valueOf(mYear));
    }

    /**
     * The list is rebuilt on each tap, so the year choices follow the current date. Each button
     * passes its own string to the listener, which the callers cast back to String.
     */
    void setUpCustomSpinner(View v, String defValue, String title, OnActionCompleteListener onActionCompleteListener, boolean isYear){
        TextView topic = ((TextView) v.findViewById(R.id.topic));
        TextView subtitle = ((TextView) v.findViewById(R.id.subtopic));
        subtitle.setText(title);
        topic.setText(defValue);
        v.setOnClickListener((xs) -> {
            ArrayList<DynamicMenuButton> dynamicMenuButtonArrayList = new ArrayList<>();
            String[] arr = isYear ? getYears() : getMonths();
            for (String each : arr) {
                dynamicMenuButtonArrayList.add(new DynamicMenuButton(each, () -> {
                    onActionCompleteListener.onComplete(each);
                }));
            }
            showBottomSheet(isYear ? "Select Year" : "Select Month", dynamicMenuButtonArrayList, R.drawable.def_logo);
        });

    }

    /**
     * The date parameter is a year-month prefix such as "2019-03-". On failure the alert's
     * selection closes the activity, while cancelling leaves it open.
     */
    void loadView(){
        InternetReader ir = new InternetReader(this);
        ir.setUrl("schoolfunctions.php?getstudentattendancebydate=true");
        ir.addParams("school_id", getCurrentSchool().getId());
        ir.addParams("student_id", studentId);
        ir.addParams("date", selYear+"-"+selMonth+"-");
        ir.setShowProgress(true);
        ir.setProgressMessage("Loading attendance register");
        ir.setOnInternetCompleteListener((result) -> {
            parseData(result);
        });
        ir.setOnErrorListener((error) -> {
            final ActionUtil au = new ActionUtil(this);
            au.showExitAlert(error, new StringSelectionListener() {
                @Override
                public void onSelection(String information) {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        });
        ir.start();
    }

    /**
     * attendanceData is replaced before parsing. On a JSONException loadCalendar is skipped, so
     * any calendar already shown stays, while day taps read only the records parsed before the
     * failure.
     */
    private void parseData(String result) {
        attendanceData = new ArrayList<>();
        try{
            JSONArray jsonArray = new JSONArray(result);
            for(int x = 0; x < jsonArray.length(); x++){
                JSONObject result1 = jsonArray.getJSONObject(x);
               AttendanceData dt = new AttendanceData(result1);
               attendanceData.add(dt);
            }
            loadCalendar();
        }catch (JSONException jk){

        }
    }

    void loadCalendar(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        CaldroidFragment caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal1 = Calendar.getInstance();
        try {
            cal1.setTime(formatter.parse(attendanceData.get(0).getDateTaken()));
        }catch (Exception skdn){

        }
        // Month and year come from the pickers, not from the records. Swipe and arrows are off, so
        // the view stays on the month that was fetched.
        args.putInt(CaldroidFragment.MONTH, Application.getIntegerValue(selMonth));
        args.putInt(CaldroidFragment.YEAR, Application.getIntegerValue(selYear));
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, false);
        args.putBoolean(CaldroidFragment.SHOW_NAVIGATION_ARROWS, false);
        caldroidFragment.setArguments(args);
        // Each record's date must be yyyy-MM-dd; present marks it green, absent red, and a later
        // record for the same date sets it again. A date that fails to parse is shown in a toast
        // and skipped.
        for(AttendanceData attData : attendanceData){
            String dateLocalized = attData.getDateTaken();
            Date dt = null;
            try {
                dt = formatter.parse(dateLocalized);
               if(attData.isPresent()){
                   caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.normalgreen)), dt);
               }else{
                   caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.red)), dt);
               }
            }catch (ParseException jj){
                toast(jj.toString()+">>"+dateLocalized);
            }

        }

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                ArrayList<DynamicMenuButton> content = new ArrayList<>();
                String dt = new SimpleDateFormat("dd-MMM-yyyy").format(date);
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                for(AttendanceData att : attendanceData){
                    if(formattedDate.equals(att.getDateTaken())){
                        if(att.isClassAttendance()){
                            String dx = getCurrentSchoolSingleton().findClassById(att.getCurrentClass()) + "("+getCurrentSchoolSingleton().findArmById(att.getArm())+
                                    ") - "+getCurrentSchoolSingleton().findSubjectById(att.getSubject())+" @"+Global.formatDate(att.getTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                            content.add(new DynamicMenuButton(dx, ()->{

                            }));
                        }
                    }
                }
                showBottomSheet("Class Attendance for "+dt, content, R.drawable.def_logo);
            }

        };
        caldroidFragment.setCaldroidListener(listener);
        // replace swaps out the previous calendar on each reload, so fragments don't stack.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // action_settings is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matches Calendar.MONTH, which getDefaultStartMonth and the month-number conversion
     * both rely on.
     */
    public String[] getMonths(){
        String []months = {"January","February","March", "April",
                "May", "June", "July", "August", "September", "October", "November","December"};
        return months;
    }
}
