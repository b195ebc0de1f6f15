/*
 * Builds the school-settings side list: each entry pairs a title and subtitle with an action that
 * opens one settings screen. Nearly every action first calls getSchoolSettings on a new ActionUtil
 * and opens its fragment or activity only from that call's callback, so nothing opens until the
 * call reports back. The last two entries are added only for a school whose isFusionMobile is
 * true. They open their fragments at once, without that call. Every entry passes 0 as its image,
 * and hideImage returns true.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.Intent;

import com.norvivia.newlms.AccountManager.NewSchoolActivity;
import com.norvivia.newlms.HostelManagement.HostelViewerActivityMy;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Payment.ManagePaymentsActivity;
import com.norvivia.newlms.Timeline.InputManager.GalleryUploader;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.FunctionCaller;

import java.util.ArrayList;

public class SchoolManagerSettingsAdapter extends SideListAdapter {
    /**
     * The activity that every entry action opens screens from. It is set in the constructor before
     * addEntries runs, because each action needs it.
     */
    SchoolManagerActivityMy mainActivity;

    public SchoolManagerSettingsAdapter(SchoolManagerActivityMy mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        // The list must exist before addEntries, since addEntries only appends to it.
        entries = new ArrayList<>();
        addEntries();
    }

    @Override
    public boolean hideImage() {
        return true;
    }

    @Override
    public void addEntries() {
        // With no activity there is nothing to open screens from, so no entries are added.
        if (mainActivity == null) return;
        // The screen opens inside the getSchoolSettings callback, so a tap only starts that call,
        // and the fragment loads once it calls back. The callback ignores its result x.
        entries.add(new Entry("Manage Classes", "Add/Remove Classes", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("School Classes", new SchoolClassFragment());
        }, true, true)));
        entries.add(new Entry("Manage Arms", "Add/Remove Class Arms", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("School Arms", new SchoolArmFragment());
        }, true, true)));
        entries.add(new Entry("Manage Fees", "Add/Edit School Fees", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.startActivity(ManagePaymentsActivity.class);
        }, true, true)));
        entries.add(new Entry("Manage Subjects", "Add/Remove Subjects", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("School Subject Selection", new SchoolSubjectSelectionFragment());
        }, true, true)));

        entries.add(new Entry("Manage Hostels", "Add/Remove Hostels", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("School Hostels", new SchoolHostelFragment());
        }, true, true)));
        entries.add(new Entry("Allocate Hostels", "Assign Students to Hostels and Rooms", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.startActivity(HostelViewerActivityMy.class);
        }, true, true)));

        entries.add(new Entry("Manage Texts", "Set Specific Words Used By Your School", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.startActivity(TextCustomizationActivity.class);
        }, true, true)));

        entries.add(new Entry("Examinations and Scores", "Set Up Examinations/Assessment Scores", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("School Tests/Examinations", new GradingFragment());
        }, true, true)));

        entries.add(new Entry("Manage Grading System", "Set Grading System For Your School", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.loadFragment("Score Grading System", new ScoreGradingFragment());
        }, true, true)));

        // This entry and the next use the two-argument getSchoolSettings overload, unlike the
        // entries around them.
        entries.add(new Entry("Subject Assignment", "Assign Subject to Teachers", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            mainActivity.startActivity(TeacherAssignmentActivity.class);
        }, true)));
        entries.add(new Entry("Manage Staff Roles", "Assign Roles and Control Access", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            new FunctionCaller(mainActivity).getStaffAndSetRoles();
        }, true)));

        entries.add(new Entry("Manage Images", "Add/Remove Images", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            Intent intent = new Intent(mainActivity, GalleryUploader.class);
            intent.putExtra("school", true);

            // Request code 102 tags the gallery upload. The extra "school" set to true goes along
            // with the intent.
            mainActivity.startActivityForResult(intent, 102);
        }, true, true)));
        entries.add(new Entry("Manage School Settings", "Edit School Name, Address, Phone...", 0, () -> new ActionUtil(mainActivity).getSchoolSettings(x -> {
            Intent intent = new Intent(mainActivity, NewSchoolActivity.class);
            intent.putExtra("edit", true);
            // Opens the school form with "edit" set to true, under request code 953, so the result
            // can be told apart from the gallery's 102.
            mainActivity.startActivityForResult(intent, 953);
        }, true, true)));

        // Only for a school whose isFusionMobile is true. Unlike the other entries, these two open
        // their fragments straight away.
        if (mainActivity.getCurrentSchoolSingleton().isFusionMobile()) {
            entries.add(new Entry("Manage Users", "Add/Remove Roles, Add Coins, Welcome Students", 0, () -> {
                mainActivity.loadFragment("Track New Students", new NewUserTrackerFragment());
            }));
            entries.add(new Entry("Send Notification To All Users", "Send Custom Notifications", 0, () -> {
                mainActivity.loadFragment("Send Notifications", new CustomNotificationManagerFragment());
            }));
        }
    }
}
