/*
 * Collects the advert's daily budget and run dates and keeps the derived figures on the host
 * NewAdvertSetUpActivity: potential reach, total cost, and error strings for the budget, the dates
 * and the total. Every input change, whether typing, the plus and minus buttons, the schedule
 * radio button or either date picker, ends in calculateTotal. That method counts whole days from
 * today, or from the start date when scheduling is on, to the end date, and multiplies by the
 * daily budget. Reach is the budget divided by the activity's advertRate using integer division.
 * Errors are shown in the layout and also stored as strings, where an empty string means no error.
 */
package com.norvivia.newlms.AdManager;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class AdBudgetFragment extends BaseFragment {
    EditText dailyBudgetTxt;
    /**
     * Set at setup and recomputed in calculateReach from the current budget.
     */
    AtomicInteger reach;
    RadioButton scheduleButton;
    NewAdvertSetUpActivity advertSetUpActivity;
    TextView add_info;
    @Override
    public int getLayout() {
        return R.layout.ad_budget_fragment;
    }

    @Override
    public void refreshFragment() {

    }

    @Override
    public void setUpView(final View root) {
        View subtractBtn = root.findViewById(R.id.img_subtract);
        View addBtn = root.findViewById(R.id.img_add);
        dailyBudgetTxt = root.findViewById(R.id.editTextNumber);
        add_info = root.findViewById(R.id.add_info);
        // Set before the watcher is attached, so the watcher, which reads advertSetUpActivity,
        // does not run while that field is still null.
        dailyBudgetTxt.setText("1000");

        dailyBudgetTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                TextView budgetError = AdBudgetFragment.this.root.findViewById(R.id.budget_error);
                Log.d("asdfasdfasdfasd","minum val is "+advertSetUpActivity.minimumDailyBudget);
                String minuMessage = "Daily budget cannot be less than "+Global.formatCurrency(String.valueOf(advertSetUpActivity.minimumDailyBudget));
                budgetError.setText(minuMessage);
                // A budget below the minimum shows the message and stores it as actionBudgetError;
                // otherwise the message is hidden and the stored error cleared.
                budgetError.setVisibility(Global.getIntegerValue(charSequence.toString())<advertSetUpActivity.minimumDailyBudget?View.VISIBLE:View.GONE);
                advertSetUpActivity.actionBudgetError = Global.getIntegerValue(charSequence.toString())<advertSetUpActivity.minimumDailyBudget?minuMessage:"";
                calculateTotal();
                calculateReach();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        advertSetUpActivity = (NewAdvertSetUpActivity)managedActivity;
        // Initial reach uses the default budget of 1000 with integer division; for example, an
        // advertRate of 30 gives 33 students.
        reach = new AtomicInteger((1000/advertSetUpActivity.advertRate));
        add_info.setText("Potential reach: "+ Post.formatTextWithCommas(reach.get(),"student")+" daily");
        scheduleButton = this.root.findViewById(R.id.radioButton2);
        scheduleButton.setOnCheckedChangeListener((compoundButton, b) -> {
            root.findViewById(R.id.start_date).setVisibility(b?View.VISIBLE:View.GONE);
            calculateTotal();
        });
        subtractBtn.setOnClickListener(view -> {
            // Steps down by 100 but never below minimumDailyBudget, so 1050 with a minimum of 1000
            // becomes 1000. setText fires the watcher, which already re-checks the minimum and
            // totals.
            int value = Global.getIntegerValue(dailyBudgetTxt.getText().toString())-100;
            if(value<advertSetUpActivity.minimumDailyBudget)
                value = advertSetUpActivity.minimumDailyBudget;
            dailyBudgetTxt.setText((""+value));
            advertSetUpActivity.actionBudgetError = "";
            calculateReach();
        });
        addBtn.setOnClickListener(view -> {
            int value = Global.getIntegerValue(dailyBudgetTxt.getText().toString())+100;
            dailyBudgetTxt.setText((""+value));
            // Keeps the current budget error only if the raised value is still under the minimum.
            advertSetUpActivity.actionBudgetError = value<advertSetUpActivity.minimumDailyBudget?advertSetUpActivity.actionBudgetError:"";
            calculateReach();
        });
        TextView endSetter = this.root.findViewById(R.id.end_setter);
        TextView startSetter = this.root.findViewById(R.id.start_setter);
        endSetter.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            // Opens the end-date picker at the start date when one is set; if that date fails to
            // parse, the picker starts at today.
            if(advertSetUpActivity.startDate.length()>0)
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date startDate = simpleDateFormat.parse(advertSetUpActivity.startDate);
                    cal.setTime(startDate);
                } catch (ParseException e) {

                }

            }
            managedActivity.selectDate(cal,false,(dialog, year, monthOfYear, dayOfMonth) -> {
                // DatePicker months are 0-based, so 1 is added and padded to two digits; the day
                // is appended unpadded.
                String selectedDate = year+"-"+(String.valueOf(monthOfYear+1).length()==1?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+dayOfMonth;
                endSetter.setText(Global.formatDate(selectedDate));
                advertSetUpActivity.endDate = selectedDate;
                calculateTotal();
            });
        });
        startSetter.setOnClickListener(view -> {
            managedActivity.selectDate(Calendar.getInstance(),true,(dialog, year, monthOfYear, dayOfMonth) -> {
                String selectedDate = year+"-"+(String.valueOf(monthOfYear+1).length()==1?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+dayOfMonth;
                startSetter.setText(Global.formatDate(selectedDate));
                advertSetUpActivity.startDate = selectedDate;
                calculateTotal();
            });
        });


    }
    private void calculateReach()
    {
        int value = Global.getIntegerValue(dailyBudgetTxt.getText().toString());
        reach.set((value/advertSetUpActivity.advertRate));
        add_info.setText("Potential reach: "+ Post.formatTextWithCommas(reach.get(),"student")+" daily");
        calculateTotal();
    }
    /**
     * Whole days from the reference day to the end date, both taken at local midnight; the
     * reference is today, or the start date when scheduling is checked. Rounding the millisecond
     * difference absorbs 23- or 25-hour days at clock changes, so 71 hours rounds to 3 days. Any
     * parse failure, including an empty end date, returns 0.
     */
    int getDayDiff()
    {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            Date endDate = simpleDateFormat2.parse(advertSetUpActivity.endDate + " 00:00:00");
            String calc2 = simpleDateFormat2.format(endDate.getTime());
            calendar.setTime(endDate);
            Calendar calendar2 = Calendar.getInstance();
            String calc = simpleDateFormat.format(calendar2.getTime()) + " 00:00:00";

            Log.d("asdfasdfasdfasd", "calc is >>> " + calc + ">>>" + calc2);
            endDate = simpleDateFormat2.parse(calc);
            calendar2.setTime(endDate);
            if (scheduleButton.isChecked()) {
                Date startDate = simpleDateFormat.parse(advertSetUpActivity.startDate);
                calendar2.setTime(startDate);
            }
            int diff = Math.round((calendar.getTimeInMillis() - calendar2.getTimeInMillis()) / (1000f * 60 * 60 * 24));
            Log.d("asdfasdfasdfasd", "diff is validity>>> " + (float) diff);
            return diff;
        }catch (Exception er)
        {
            Log.d("asdfasdfasdfasd","error in getdaydiff >>"+er);
            return 0;
        }
    }
    void calculateTotal()
    {

        // A zero or negative day count marks the end date as invalid.
        int dayDiff = getDayDiff();
        View warning = root.findViewById(R.id.warning);
        Log.d("asdfasdfasdfasd","diff is validity "+dayDiff);
        warning.setVisibility(dayDiff<=0?View.VISIBLE:View.GONE);
        advertSetUpActivity.actionDateError = dayDiff<=0?"Invalid end date":"";
        advertSetUpActivity.dailyBudget = Global.getIntegerValue(dailyBudgetTxt.getText().toString());
        // For example, 5 days at a daily budget of 1000 gives 5000. A result of zero or less is
        // clamped to 0 before setTotal and the minimum-payment check, so an invalid range fails
        // that check whenever minimumPayment is positive.
        int totalCost  = dayDiff*advertSetUpActivity.dailyBudget;
        TextView totalCostTxt = root.findViewById(R.id.total_cost);
        if(totalCost<=0) {
            totalCostTxt.setText("-");
            totalCost = 0;
        }
        advertSetUpActivity.setTotal(totalCost);
        TextView totalBudgetError = root.findViewById(R.id.total_budget_error);
        String totalBudgetErrorMess = "Total budget cannot be less than "+Global.formatCurrency(String.valueOf(advertSetUpActivity.minimumPayment));
        totalBudgetError.setText(totalBudgetErrorMess);
        advertSetUpActivity.actionTotalBudgetError = totalCost<advertSetUpActivity.minimumPayment?totalBudgetErrorMess:"";
        totalBudgetError.setVisibility(totalCost<advertSetUpActivity.minimumPayment?View.VISIBLE:View.GONE);
        totalCostTxt.setText(Global.formatCurrency(String.valueOf(totalCost)));
    }
}
