/*
 * Builds the school portal's home menu as a list of Entry items, choosing each item from the
 * current user's roles and the school's isFusionMobile flag. The constructor reads the school from
 * the activity and fills the list at once, so getEntries returns a list that is already built.
 * Most entries wrap their action in an ActionUtil permission check that starts a screen only in
 * onGranted, and a denial does nothing. The helper methods show bottom-sheet menus of
 * DynamicMenuButton items for attendance type, payments, registration, lesson channels and user
 * lists.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.Intent;

import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.Groups.NewGroupActivity;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManageUsers.RollCallActivityMy;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.Payment.ManagePaymentsActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.TimeTableManager.TimeTableActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import java.util.ArrayList;

public class SchoolPortalMenuGenerator {

    /**
     * Serves as the context for every Intent, ActionUtil and FunctionCaller here, and shows the
     * bottom sheets and alerts; the lambdas read it when tapped.
     */
    public ManagedActivity mainActivity;
    /**
     * Captured once in the constructor; most role checks use this reference, while a few lines
     * fetch getCurrentSchoolSingleton again.
     */
    School school;
    /**
     * Menu items in the order they are added; the role checks in addEntries decide which are
     * present.
     */
    public ArrayList<Entry> entries;

    /**
     * The school and mainActivity fields must both be set before addEntries runs, since it
     * dereferences both directly.
     */
    public SchoolPortalMenuGenerator(ManagedActivity mainActivity) {
        school = mainActivity.getCurrentSchoolSingleton();
        entries = new ArrayList<>();
        this.mainActivity = mainActivity;
        addEntries();
    }

    /**
     * Returns the field itself rather than a copy, so a second addEntries call would append
     * duplicate items to this same list.
     */
    public ArrayList<Entry> getEntries() {
        return entries;
    }

    /**
     * Each block below adds entries only when its role condition holds, so one user can get
     * several overlapping groups, such as a teacher who is also an admin.
     */
    public void addEntries() {
        // Role lookups whose results are not used
        school.isStaff();
        if (school.isTeacher() || school.isStudent()) {
            school.isFusionMobile();
        }

        if (school.isTeacher() || school.isAdmin()) {
            // The subline is chosen here but the entry's tap action checks roles again; for
            // example, a teacher who is neither editor nor admin sees "Manage Daily Roll Calls"
            // and goes straight to the roll call.
            String subline = school.isEditor() || school.isAdmin() ? "Manage Daily Roll Calls for Staff and Students" : "Manage Daily Roll Calls";
            Entry attendance = new Entry("Attendance Register", subline, R.drawable.attendance, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    // Editors and admins must pick staff or student attendance from a sheet, while
                    // everyone else opens the student roll call with no extras.
                    if (school.isAdmin() || school.isEditor()) {
                        showAttendanceOptions();
                    } else mainActivity.startActivity(RollCallActivityMy.class);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(attendance);
        }

        if (school.isTeacher() || school.isAdmin()) {
            Entry editScores = new Entry("Grade Students", "Update Student Exam Records", R.drawable.grades, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    mainActivity.startActivity(RecordClassScoreActivity.class);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(editScores);
        }

        // Shown to every role, gated only on the school not being a fusion-mobile school.
        if (!mainActivity.getCurrentSchoolSingleton().isFusionMobile()) {
            Entry timeTable = new Entry("Time Table", "View School Time Table", R.drawable.timetable, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    mainActivity.startActivity(TimeTableActivity.class);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(timeTable);
        }

        school.isAccountant();
        // Only accountants get fee management; no other role reaches ManagePaymentsActivity from
        // this menu.
        if (school.isAccountant()) {
            Entry managePayments = new Entry("School Fees", "Add/Edit School Fees", R.drawable.payments, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    mainActivity.startActivity(ManagePaymentsActivity.class);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(managePayments);
        }

        // Admins get two registration entries that open the same screen and differ only in the
        // "type" extra, STUDENT or TEACHER.
        if (school.isAdmin()) {
            Entry newStudent = new Entry("New Student", "Register New Students to the portal", R.drawable.newstudent, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(mainActivity, NewUserActivity.class);
                    intent.putExtra("type", "STUDENT");
                    mainActivity.startActivity(intent);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(newStudent);
            Entry newStaff = new Entry("New Staff", "Register New Staff to the portal", R.drawable.newstaff, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(mainActivity, NewUserActivity.class);
                    intent.putExtra("type", "TEACHER");
                    mainActivity.startActivity(intent);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(newStaff);
        }

        // Teachers and management share these two list views; the "type" extra selects students or
        // staff in ActivityViewUsersMy.
        if (school.isTeacher() || school.isManagement()) {
            Entry viewStudents = new Entry("View Students", "View All Students", R.drawable.viewstudents, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
                    intent.putExtra("type", "STUDENT");
                    mainActivity.startActivity(intent);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(viewStudents);

            Entry viewStaff = new Entry("View Staff", "View All Staff", R.drawable.viewstaff, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    final Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
                    intent.putExtra("type", "TEACHER");
                    mainActivity.startActivity(intent);
                }

                @Override
                public void onDenied() {
                }
            }, false));
            entries.add(viewStaff);
        }

        // Added only for students at schools that are not fusion-mobile.
        if (!school.isFusionMobile() && school.isStudent()) {
            Entry printCards = new Entry("Report Cards", "View/Print Report Cards", R.drawable.reportcard, () -> new ActionUtil(mainActivity).checkPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    // The role is checked again at tap time: a student opens their own account's
                    // report cards, and otherwise a class and term chooser leads to the multi-card
                    // viewer.
                    if (school.isStudent()) {
                        mainActivity.getMyAccountSingleton().viewReportCards(mainActivity);
                    } else {
                        new FunctionCaller(mainActivity).showSubjectOrClassChooserDialog(true, false, true, false, new SchoolSettingSelectionListener() {
                            @Override
                            public void onSelected(String x, String y, String selectedValue, String term, String typeId, String n) {
                                final Intent intent = new Intent(mainActivity, MultipleReportCardViewer.class);
                                // The class id is resolved from selectedValue and the term id from
                                // the chooser's second string argument, and both are passed as
                                // extras.
                                intent.putExtra("class", school.findClassId(selectedValue));
                                intent.putExtra("term", school.findTermId(y));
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
            }, false));
            entries.add(printCards);
        }

        school.isStudent();
        // Students and admins get Payments, except at fusion-mobile schools. This entry calls
        // showPayments directly and has no permission check.
        if (school.isStudent() || school.isAdmin()) {
            if (!mainActivity.getCurrentSchoolSingleton().isFusionMobile()) {
                Entry fees = new Entry("Payments", "School fees/pocket money", R.drawable.payments, () -> showPayments());
                entries.add(fees);
            }
        }

        if (school.isAdmin()) {
            // Started with request code 0, so the control panel's result returns to mainActivity's
            // onActivityResult with that code.
            Entry adminPanel = new Entry("Control Panel", "Manage School Settings", R.drawable.controlpanel, () -> mainActivity.startActivityForResult(new Intent(mainActivity, SchoolManagerActivityMy.class), 0));
            entries.add(adminPanel);
        }

        mainActivity.getCurrentSchoolSingleton().isFusionMobile();
    }

    /**
     * The staff option sends the boolean extra "staff" true to RollCallActivityMy, and the student
     * option starts the same activity with no extras.
     */
    final void showAttendanceOptions() {
        final ArrayList<DynamicMenuButton> list = new ArrayList<>();
        final DynamicMenuButton staffAttendance = new DynamicMenuButton("Attendance for teachers", () -> {
            final Intent intent = new Intent(mainActivity, RollCallActivityMy.class);
            intent.putExtra("staff", true);
            mainActivity.startActivity(intent);
        });
        final DynamicMenuButton studentAttendance = new DynamicMenuButton("Attendance for students", () -> mainActivity.startActivity(RollCallActivityMy.class));
        list.add(staffAttendance);
        list.add(studentAttendance);
        mainActivity.showBottomSheet("Select Attendance Type", list, null);
    }

    /**
     * Loads the user's groups and offers only those where the current account id is an admin, each
     * opening its group view; with no such group, an alert offers to create one.
     */
    private void showLessonNoteOptions() {
        new ActionUtil(mainActivity).loadGroups(response -> {
            final ArrayList<Group> groups = Group.parse(response);
            final ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
            for (Group group : groups) {
                if (group.isAdmin(mainActivity.getMyAccountSingleton().getId()))
                    menuButtons.add(new DynamicMenuButton(group.getName(), () -> group.viewGroup(mainActivity)));
            }
            // The empty case matters: a bottom sheet with no buttons would give the user nothing
            // to act on, so the alert path with a Create Channel action is used instead.
            if (menuButtons.size() > 0)
                mainActivity.showBottomSheet("Select Channel", menuButtons, R.drawable.def_logo);
            else
                mainActivity.showAlert("You have not created any channel yet" +
                                " for lesson notes and assignments", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                mainActivity.startActivity(NewGroupActivity.class);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "Create Channel"
                        , "Cancel");
        }, true, true);
    }

    /**
     * Fetches one group by a fixed id string and opens it; the callback casts its argument to
     * Group before calling viewGroup.
     */
    void openCustomerCare() {
        new ActionUtil(mainActivity).getGroup("30", group -> ((Group) group).viewGroup(mainActivity));
    }

    /**
     * Offers the same two user-list screens as the View Students and View Staff entries, but
     * without the permission check.
     */
    void showStudentsAndStaff() {
        final ArrayList<DynamicMenuButton> list = new ArrayList<>();
        list.add(new DynamicMenuButton("View Students", () -> {
            final Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
            intent.putExtra("type", "STUDENT");
            mainActivity.startActivity(intent);
        }));
        list.add(new DynamicMenuButton("View Staff", () -> {
            final Intent intent = new Intent(mainActivity, ActivityViewUsersMy.class);
            intent.putExtra("type", "TEACHER");
            mainActivity.startActivity(intent);
        }));
        mainActivity.showBottomSheet("New Registration", list, null);
    }

    /**
     * Shows two payment choices for the current account. Pocket money is loaded through
     * ActionUtil, while school fees are fetched first and then the pay portal is opened.
     */
    void showPayments() {
        final ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
        final DynamicMenuButton myPocketMoney = new DynamicMenuButton("My Pocket Money", () -> {
            new ActionUtil(mainActivity).loadPocketMoney(mainActivity.getMyAccountSingleton());
        });
        final DynamicMenuButton schoolFees = new DynamicMenuButton("School Fees", () -> {
            // The fetched fees value o is not passed on, and the portal gets the account, two
            // empty strings and the label "School Fees".
            new FunctionCaller(mainActivity).getSchoolFees(o -> new FunctionCaller(mainActivity).openPayPortal(mainActivity.getMyAccountSingleton(),"","", "School Fees"));
        });
        menuButtons.add(myPocketMoney);
        menuButtons.add(schoolFees);
        mainActivity.showBottomSheet("Payments", menuButtons, null);
    }

    /**
     * Offers the same NewUserActivity launches as the admin New Student and New Staff entries,
     * without a permission check, and again uses the "type" extra to choose the kind of user.
     */
    void showRegistrationPopUp() {
        final ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
        final DynamicMenuButton newStudent = new DynamicMenuButton("New Student", () -> {
            final Intent intent = new Intent(mainActivity, NewUserActivity.class);
            intent.putExtra("type", "STUDENT");
            mainActivity.startActivity(intent);
        });
        final DynamicMenuButton newStaff = new DynamicMenuButton("New Staff", () -> {
            final Intent intent = new Intent(mainActivity, NewUserActivity.class);
            intent.putExtra("type", "TEACHER");
            mainActivity.startActivity(intent);
        });
        menuButtons.add(newStudent);
        menuButtons.add(newStaff);
        mainActivity.showBottomSheet("New Registration", menuButtons, null);
    }
}
