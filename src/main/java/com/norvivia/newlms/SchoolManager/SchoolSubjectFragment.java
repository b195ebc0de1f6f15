/*
 * Lists the current school's subjects by name in the shared school-settings fragment; adding,
 * removing and saving do nothing here.
 */
package com.norvivia.newlms.SchoolManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Objects.SchoolSubject;
import com.norvivia.newlms.R;

import java.util.ArrayList;

public class SchoolSubjectFragment extends AbstractSchoolSettingsFragment {

    ArrayList<SchoolSubject> schoolSubjects;

    @Override
    public ArrayList<?> getArray() {
        // Returns the singleton's subject list and also keeps it in schoolSubjects.
        return schoolSubjects = activity.getCurrentSchoolSingleton().getSchoolSubjectArrayList();
    }

    @Override
    public View setUpView(View view, Object object) {
        // Each row object is cast to SchoolSubject, so the array must hold only subjects.
        SchoolSubject schoolSubject = ((SchoolSubject) object);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(schoolSubject.getName());
        return view;
    }

    @Override
    protected void addNewItem(ArrayList<Object> array) {
    }

    @Override
    protected void removeItem(ArrayList<Object> array, Object object) {
    }

    @Override
    public void saveSettings() {
    }
}
