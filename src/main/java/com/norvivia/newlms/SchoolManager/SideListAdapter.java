/*
 * Builds the side menu for the current school user. The constructor fills entries once, adding
 * each entry only when the user's roles and the school's fusion mode allow it, and attaches a
 * click action to each. getView draws each entry's title, its subtitle and a bitmap made from the
 * title, with the text tinted in the school's theme colour. The actions open screens directly,
 * open them after a permission check through ActionUtil, or show a bottom sheet of further choices
 * built by the helper methods. The entries reflect the roles as they were when addEntries ran.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.AssignmentManager.AssignmentListActivity;
import com.norvivia.newlms.Exams.QuizCategoryActivity;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.Payment.ManagePaymentsActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.TimeTableManager.TimeTableActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import java.util.ArrayList;

public class SideListAdapter extends BaseAdapter {
    /**
     * Read once in the constructor. The role checks and getView's theme colour use it, while some
     * mode checks call getCurrentSchoolSingleton again instead.
     */
    School school;
    public ManagedActivity mainActivity;
    /**
     * Menu entries in display order. The list is public, so after outside changes
     * notifyDataSetChanged is needed before the view shows them.
     */
    public ArrayList<Entry> entries;

    public SideListAdapter(ManagedActivity ma) {
        // school must be set before addEntries runs, because every role test reads it.
        school = ma.getCurrentSchoolSingleton();
        entries = new ArrayList<>();
        mainActivity = ma;
        addEntries();
    }

    /**
     * Appends to the list without clearing it first. Revision Quizzes, e-Learning Memory Card,
     * Customer Support and Check for Update are always added, and the rest depend on the roles and
     * isFusionMobile. For example, a user who is only a student in a non-fusion school also gets
     * Assignments, Time Table, Report Cards, subject Registration and Payments.
     */
    public void addEntries(){

        entries.add(new Entry("Revision Quizzes", "Try out some of the past questions", R.drawable.ic_flash_on, () -> {
            Intent intent = new Intent(mainActivity, QuizCategoryActivity.class);
            intent.putExtra("mode","study");
            intent.putExtra("subtitle", "Revision Quizzes");
            mainActivity.startActivity(intent);
        }));

        entries.add(new Entry("e-Learning Memory Card", "Study ahead of your peers. Covers Junior/Senior WAEC, JAMB, NECO Curriculum, Skill Acquisition etc",
                R.drawable.ic_flash_on, () -> {
            mainActivity.startActivity(new Intent(mainActivity, OfflineVideoActivity.class));
        }));

        // Teachers and students get one assignment entry, whose label and launch depend on
        // isFusionMobile.
        if(school.isTeacher() || school.isStudent()) {
            if(school.isFusionMobile()){
                entries.add(new Entry("Assessments", "View All Assessments and Corrections", R.drawable.ic_flash_on, () -> {
                    new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                        @Override
                        public void onGranted() {
                            // The fusion variant starts the list screen with empty class, arm and
                            // subject extras and post set to true; the other variant starts the
                            // same screen with no extras.
                            Intent intent = new Intent(mainActivity, AssignmentListActivity.class);
                            intent.putExtra("class","");
                            intent.putExtra("arm","");
                            intent.putExtra("subject","");
                            intent.putExtra("post",true);
                            mainActivity.startActivity(intent);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },false);
                }));
            }
            else{
                entries.add(new Entry("Assignments", "View All Assignments", R.drawable.ic_flash_on, () -> {
                    new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                        @Override
                        public void onGranted() {
                            mainActivity.startActivity(AssignmentListActivity.class);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },false);
                }));
            }
        }

        school.isAccountant();
        // Only accountants get the fees editor.
        if(school.isAccountant()){
            entries.add(new Entry("School Fees", "Add/Edit School Fees", R.drawable.ic_flash_on, () -> {
                new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        mainActivity.startActivity(ManagePaymentsActivity.class);
                    }

                    @Override
                    public void onDenied() {

                    }
                },true);
            }));
        }

        if(school.isAdmin()) {
            // Opens a bottom sheet to choose student or staff rather than going straight to a
            // screen.
            entries.add(new Entry("New Registration", "Register new student/staff", R.drawable.ic_flash_on, () -> {
                showRegistrationPopUp();
            }));
        }

        if(school.isTeacher() || school.isManagement()){
            entries.add(new Entry("View Students/Staff","View All Students or Staff",R.drawable.ic_flash_on, ()->{
                new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        showStudentsAndStaff();
                    }

                    @Override
                    public void onDenied() {

                    }
                },true);

            }));
        }
        // Time Table is left out in fusion mode.
        if(!mainActivity.getCurrentSchoolSingleton().isFusionMobile()){
            entries.add(new Entry("Time Table", "View School Time Table", R.drawable.ic_flash_on, () -> {
                new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        mainActivity.startActivity(TimeTableActivity.class);
                    }

                    @Override
                    public void onDenied() {

                    }
                },false);

            }));
        }



        if(!school.isFusionMobile() && school.isStudent()) {
            entries.add(new Entry("Report Cards", "View/Print Report Cards", R.drawable.ic_flash_on, () -> {

                new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        // Students open their own report cards. Otherwise a chooser supplies a
                        // term and a class, and the viewer opens with their ids.
                        if(school.isStudent()){
                            mainActivity.getMyAccountSingleton().viewReportCards(mainActivity);
                        }
                        else{
                            new FunctionCaller(mainActivity).showSubjectOrClassChooserDialog(true, false, true, false,
                                    new SchoolSettingSelectionListener() {
                                        @Override
                                        public void onSelected(String string, String string1, String string2, String string3, String string4, String string5) {
                                            Intent intent = new Intent(mainActivity, MultipleReportCardViewer.class);
                                            // The chooser's third value names the class and its
                                            // second the term; the school turns both names into
                                            // ids.
                                            intent.putExtra("class",school.findClassId(string2));
                                            intent.putExtra("term",school.findTermId(string1));
                                            mainActivity.startActivity(intent);
                                        }

                                        @Override
                                        public void onNothingSelected() {

                                        }
                                    });
                        }

                    }

                    @Override
                    public void onDenied() {

                    }
                },false);

            }));
        }
        if(school.isStudent() && !mainActivity.getCurrentSchoolSingleton().isFusionMobile()) {
            // The label is built from the school's subject and term names: a subject name of
            // "Course" gives "Course Registration".
            entries.add(new Entry(school.getSubjectName() + " Registration", "Register " + school.getSubjectName() + "s for the " + school.getTermName(),
                    R.drawable.ic_flash_on, () -> {
                new ActionUtil(mainActivity).updateSubjects(mainActivity.getMyAccountSingleton());
            }));
        }
        if((school.isStudent() || school.isAdmin()) && !mainActivity.getCurrentSchoolSingleton().isFusionMobile()) {
            entries.add(new Entry("Payments", "School fees/pocket money", R.drawable.ic_flash_on, () -> {
                showPayments();
            }));
        }

        if(school.isAdmin()) {
            entries.add(new Entry("Control Panel", "Manage School Settings", R.drawable.ic_flash_on, () -> {
                // Started for a result with request code 0, so the reply comes back through the
                // host activity's result callback.
                mainActivity.startActivityForResult(new Intent(mainActivity,SchoolManagerActivityMy.class),0);
            }));
        }
        entries.add(new Entry("Customer Support", "Need help? Click here to start", R.drawable.ic_flash_on, () -> {
            openCustomerCare();
        }));

        if(mainActivity.getCurrentSchoolSingleton().isFusionMobile()){
            entries.add(new Entry("School Prospectus","About "+school.getName(),R.drawable.ic_flash_on,()->{
                // The settings are fetched first, and the prospectus screen opens only in the
                // callback; both true flags are passed through to getSchoolSettings.
                new ActionUtil(mainActivity).getSchoolSettings(object->{
                    mainActivity.startActivity(SchoolProspectusActivity.class);
                },true,true);
            }));
        }

        // The subtitle shows the version code as it was when the list was built.
        entries.add(new Entry("Check for Update", "Current Version - v" + mainActivity.getVersionCode(),
                R.drawable.ic_flash_on, () -> {
            mainActivity.checkUpdate(true);
        }));
    }

    void openCustomerCare(){
        // Fetches the group with id "30" and opens it. The callback casts the result to Group, so
        // the lookup must deliver a Group.
        new ActionUtil(mainActivity).getGroup("30",object->{
            Group customerCareGroup = (Group)object;
            customerCareGroup.viewGroup(mainActivity);
        });
    }

    void showStudentsAndStaff(){

        // Two choices, each opening the user list screen with type STUDENT or TEACHER.
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("View Students",()->{
            Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
            intent.putExtra("type","STUDENT");
            mainActivity.startActivity(intent);
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("View Staff",()->{
            Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
            intent.putExtra("type","TEACHER");
            mainActivity.startActivity(intent);
        }));

        mainActivity.showBottomSheet("New Registration",dynamicMenuButtons,null);
    }

    void showPayments(){

        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        // Loads the pocket money of the signed-in account.
        dynamicMenuButtons.add(new DynamicMenuButton("My Pocket Money",()->{
            ActionUtil actionUtil = new ActionUtil(mainActivity);
            actionUtil.loadPocketMoney(mainActivity.getMyAccountSingleton());
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("School Fees",()->{
            // Fetches the fees first, then opens the pay portal for the signed-in account with two
            // empty arguments and the "School Fees" label.
            new FunctionCaller(mainActivity).getSchoolFees(object -> {
                new FunctionCaller(mainActivity).openPayPortal(mainActivity.getMyAccountSingleton(),"","","School Fees");
            });

        }));

        mainActivity.showBottomSheet("Payments",dynamicMenuButtons,null);
    }

    void showRegistrationPopUp(){
        // Same two-button pattern as showStudentsAndStaff, except that it opens the registration
        // screen.
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();

        dynamicMenuButtons.add(new DynamicMenuButton("New Student",()->{
            Intent intent = new Intent(mainActivity, NewUserActivity.class);
            intent.putExtra("type","STUDENT");
            mainActivity.startActivity(intent);
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("New Staff",()->{
            Intent intent = new Intent(mainActivity, NewUserActivity.class);
            intent.putExtra("type","TEACHER");
            mainActivity.startActivity(intent);
        }));

        mainActivity.showBottomSheet("New Registration",dynamicMenuButtons,null);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Entry, so code that needs an entry reads
        // entries directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = mainActivity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.sidebar_item, null);
        }
        TextView textView = rowView.findViewById(R.id.text1);
        textView.setTextColor(Color.parseColor(school.getTheme()));
        TextView dtextView = rowView.findViewById(R.id.subtitle);
        ImageView imageView = rowView.findViewById(R.id.imageView);
        if(hideImage()){
            imageView.setVisibility(View.GONE);
        }
        // The icon bitmap is set even when the icon is hidden.
        imageView.setImageBitmap(Application.getFirstTextDrawable(entries.get(position).getText()));

        textView.setText(entries.get(position).getText());
        dtextView.setText(entries.get(position).getSubtitle());
        return rowView;
    }

    /**
     * Always false here; a subclass can override it to hide the icons.
     */
    public boolean hideImage(){
        return false;
    }

}
