// Stand-in for the Caldroid library's CaldroidFragment: a one-month calendar grid (month and year from its
// arguments, months counted from 1), with a background per date and a listener for tapped dates.
package com.roomorama.caldroid;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CaldroidFragment extends DialogFragment {

    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String START_DAY_OF_WEEK = "startDayOfWeek";
    /**
     * Never read here: the stub shows only the month from its arguments, with no arrows or
     * swiping, whereas Caldroid's fragment lets the user move between months.
     */
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SHOW_NAVIGATION_ARROWS = "showNavigationArrows";
    /** Day numbers follow java.util.Calendar (Sunday = 1). */
    public static final int MONDAY = Calendar.MONDAY;

    private final Map<String, Drawable> backgrounds = new HashMap<>();
    private CaldroidListener caldroidListener;

    public CaldroidFragment() {
    }

    public void setBackgroundDrawableForDate(Drawable drawable, Date date) {
        backgrounds.put(key(date), drawable);
    }

    public void setCaldroidListener(CaldroidListener listener) {
        this.caldroidListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int month = args.getInt(MONTH, today.get(Calendar.MONTH) + 1);
        int year = args.getInt(YEAR, today.get(Calendar.YEAR));
        int startDay = args.getInt(START_DAY_OF_WEEK, Calendar.SUNDAY);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);

        TextView title = new TextView(requireContext());
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(first.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(0, 16, 0, 16);
        root.addView(title);

        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(7);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar weekday = Calendar.getInstance();
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            weekday.set(Calendar.DAY_OF_WEEK, (startDay - 1 + i) % 7 + 1);
            grid.addView(cell(dayName.format(weekday.getTime()), null));
        }

        int leading = (first.get(Calendar.DAY_OF_WEEK) - startDay + 7) % 7;
        for (int i = 0; i < leading; i++) {
            grid.addView(cell("", null));
        }
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            Calendar date = (Calendar) first.clone();
            date.set(Calendar.DAY_OF_MONTH, day);
            final Date value = date.getTime();
            TextView cell = cell(String.valueOf(day), backgrounds.get(key(value)));
            cell.setOnClickListener(v -> {
                if (caldroidListener != null) {
                    caldroidListener.onSelectDate(value, v);
                }
            });
            grid.addView(cell);
        }
        return root;
    }

    private TextView cell(String text, Drawable background) {
        TextView cell = new TextView(requireContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setPadding(0, 20, 0, 20);
        if (background != null) {
            cell.setBackground(background);
        }
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        return cell;
    }

    private static String key(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
