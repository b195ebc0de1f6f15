/*
 * Binds each Subject to a row with a round initial-letter badge, the subject name and a checkbox,
 * and sends a subscribe or unsubscribe request when the box is tapped. It reads and sets the
 * activity's isReloading flag so that only one request runs at a time and none while the list is
 * loading. A subject's stored state changes only after the server reports success.
 */
package com.norvivia.newlms.ManageUsers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SchoolManager.Subject;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import java.util.ArrayList;

public class SubjectRegistrationAdapter extends MyBaseAdapter {

    SubjectRegistrationActivity mainActivity;
    ArrayList<Subject> subjects;
    public SubjectRegistrationAdapter(SubjectRegistrationActivity mainActivity, ArrayList<Subject> records) {
        super(records, mainActivity);
        this.mainActivity = mainActivity;
        this.subjects = records;
    }

    @Override
    public View getView(View v, int position) {
        Subject subject = subjects.get(position);
        TextView mProgramCost = ((TextView) v.findViewById(R.id.text1));
        TextView programDetails = ((TextView) v.findViewById(R.id.subtitle));
        ImageView program_logo = ((ImageView) v.findViewById(R.id.imageView));
        CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox);
        // Requests follow clicks, not checked-state changes, so the setChecked call made while
        // binding sends nothing.
        checkBox.setOnCheckedChangeListener((r, s) -> {

        });
        checkBox.setOnClickListener((r) -> {
            updateSubscription(checkBox.isChecked(), subject);
        });
        // The subject name must have at least one character, since substring(0, 1) throws on an
        // empty string.
        String firstLetter = subject.getName().substring(0, 1);
        checkBox.setChecked(subject.isSubscribed());
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // The colour is picked at random on each bind, so a row's badge can change colour when it
        // is redrawn.
        int color = generator.getRandomColor();
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstLetter, color);
        program_logo.setImageDrawable(drawable);
        mProgramCost.setText(subject.getName());
        programDetails.setText("");
        return v;
    }

    /**
     * isChecked is the box state after the click. When a request is blocked or fails, the box
     * stays as clicked while the Subject keeps its old state, which the next rebind shows again.
     * sub_id is sent for both subscribe and unsubscribe.
     */
    void updateSubscription(boolean isChecked, Subject subject){
        if(mainActivity.isReloading){
            return;
        }
        mainActivity.isReloading = true;
        InternetReader ir = new InternetReader(mainActivity);
        if(isChecked){
            ir.setUrl("schoolfunctions.php?subscribe=true");
        }else{
            ir.setUrl("schoolfunctions.php?unsubscribe=true");
        }
        ir.addParams("school_id", mainActivity.getCurrentSchool().getId());
        ir.addParams("student_id", mainActivity.currentStudent.getId());
        ir.addParams("subject", subject.getName());
        ir.addParams("sub_id", subject.getSubscriptionId());
        ir.setShowProgress(true);
        if(isChecked){
            ir.setProgressMessage("Registering new subject");
        }else{
            ir.setProgressMessage("Removing subject");
        }

        ir.setOnInternetCompleteListener((result -> {
            subject.setIsSubscribed(isChecked);
            mainActivity.isReloading = false;
        }));

        ir.setOnErrorListener((result) -> {
            mainActivity.showalert(result);
            mainActivity.isReloading = false;
        });
        ir.start();
    }

    @Override
    public int getLayout(int position) {
        // Every row uses the same layout, whatever its position.
        return R.layout.subject_registration_item;
    }
}
