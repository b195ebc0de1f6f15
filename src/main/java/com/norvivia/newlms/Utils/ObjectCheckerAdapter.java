/*
 * Shows a list of arbitrary objects with a check box each, reading the title and subtitle by
 * reflection on named getters. The constructor takes each object's starting state from
 * subtitleMethod when that returns a Boolean. setUpView binds a row, restores its state from
 * checkedStates and records each change there before calling the listener. isFiltered matches the
 * title against the keyword.
 */
package com.norvivia.newlms.Utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A check list of any objects, read through named no-argument getters as ObjectListAdapter does:
 * primaryMethod gives the title; subtitleMethod gives either the subtitle (a String) or the
 * initial state of the box (a boolean, e.g. "isChecked"). Each change of a box is reported to the
 * OnObjectCheckedListener.
 */
public class ObjectCheckerAdapter extends DynamicListAdapter {
    private final String primaryMethod;
    private final String subtitleMethod;
    private final OnObjectCheckedListener onObjectCheckedListener;
    // The state of each box, kept here so that a recycled row shows its own object's state.
    private final IdentityHashMap<Object, Boolean> checkedStates = new IdentityHashMap<>();

    public ObjectCheckerAdapter(ManagedActivity activity, ArrayList<?> objects, String primaryMethod, String subtitleMethod, OnObjectCheckedListener onObjectCheckedListener) {
        super(objects, activity);
        this.primaryMethod = primaryMethod;
        this.subtitleMethod = subtitleMethod;
        this.onObjectCheckedListener = onObjectCheckedListener;
        for (Object object : objects) {
            // Anything but a Boolean true starts unchecked, including a String subtitle or a
            // failed call.
            Object second = invoke(object, subtitleMethod);
            checkedStates.put(object, second instanceof Boolean && (Boolean) second);
        }
    }

    private static Object invoke(Object object, String methodName) {
        try {
            // getMethod finds only public no-argument methods, inherited ones included. A missing
            // method, a null object or an exception inside the call yields null.
            return object.getClass().getMethod(methodName).invoke(object);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getView(int position, Object object) {
        return R.layout.object_checker_item;
    }

    @Override
    public View setUpView(View view, Object object, int position) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView title = view.findViewById(R.id.text1);
        TextView subtitle = view.findViewById(R.id.subtitle);

        Object name = invoke(object, primaryMethod);
        title.setText(name == null ? "" : name.toString());

        Object second = invoke(object, subtitleMethod);
        // A Boolean result (the check-state case) or an empty string hides the subtitle.
        if (second instanceof String && ((String) second).length() > 0) {
            subtitle.setText((String) second);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not report a change to the object the row last showed.
        checkBox.setOnCheckedChangeListener(null);
        Boolean checked = checkedStates.get(object);
        checkBox.setChecked(checked != null && checked);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkedStates.put(object, isChecked);
            onObjectCheckedListener.onObjectChecked(object, isChecked);
        });
        return view;
    }

    @Override
    public boolean isFiltered(Object object, String keyword) {
        Object name = invoke(object, primaryMethod);
        // Only the title is lower-cased, so the keyword must already be lower case to match.
        return name != null && name.toString().toLowerCase().contains(keyword);
    }
}
