/*
 * Binds each question in the activity's shared assignments list to a numbered row with an editable
 * text field, and writes typed text straight back into that list.
 */
package com.norvivia.newlms.AssignmentManager;

import android.view.View;
import android.widget.EditText;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.CustomTextWatcher;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

public class SubjectAssignmentListAdapter extends MyBaseAdapter {

    ArrayList<Assignment> assignments;

    public SubjectAssignmentListAdapter(ArrayList<Assignment> list, ManagedActivity activity) {
        super(list, activity);
        this.assignments = list;
    }

    @Override
    public int getLayout(int position) {
        return R.layout.subjective_assignment_item;
    }

    @Override
    public View getView(View row, int position) {
        // Rows are recycled, so the watcher left by the previous binding is removed first.
        // Otherwise the setText below, and later typing, would overwrite the question at the row's
        // old position.
        EditText text = row.findViewById(R.id.text);
        CustomTextWatcher textWatcher = (CustomTextWatcher) text.getTag();
        if (textWatcher != null) {
            text.removeTextChangedListener(textWatcher);
        }
        text.setText(assignments.get(position).getMessage());

        CircularImageView imageView = row.findViewById(R.id.imageView);
        // Positions 0 to 8 show the single-digit numbers 1 to 9; from position 9, shown as 10, the
        // two-digit drawable is used.
        if (position < 9) {
            imageView.setImageBitmap(Application.getFirstTextDrawable(String.valueOf(position + 1)));
        } else {
            imageView.setImageBitmap(Application.getDoubleTextDrawable(String.valueOf(position + 1)));

        }
        // The listener stores the text it reports into the assignment at this row's current
        // position.
        textWatcher = new CustomTextWatcher(row, new StringSelectionListener() {
            @Override
            public void onSelection(String text1) {
                assignments.get(position).setMessage(text1);
            }

            @Override
            public void onCancel() {

            }
        });
        // Kept in the view's tag so the next binding of this row can find and remove it.
        text.setTag(textWatcher);
        text.addTextChangedListener(textWatcher);

        return row;
    }

    public String getText(int position) {
        return assignments.get(position).getMessage();
    }
}
