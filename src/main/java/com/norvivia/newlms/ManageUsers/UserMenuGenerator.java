/*
 * Builds the list of DynamicMenuButton actions shown for a user's profile, choosing entries by the
 * userType string and the school's admin status. getOptions is the entry point. It always adds the
 * general entries, adds the grades, attendance and report-card entries and the hostel entry when
 * userType equals "STUDENT" in any case, and adds the administrative entries when the current
 * school reports isAdmin. Each helper appends to the list it is given and returns that same list,
 * so the order of calls sets the order of buttons. Each button holds a lambda that runs only on
 * click. Several of these start dialogs or network work through ActionUtil, FunctionCaller or
 * InternetReader and report back with toasts or alerts.
 */
package com.norvivia.newlms.ManageUsers;

import android.text.InputType;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.SchoolManager.TeacherAssignmentActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public class UserMenuGenerator {
    /**
     * The activity hosts every dialog, toast, call and screen change that the buttons trigger.
     */
    ManagedActivity activity;
    User currentUser, profile;
    School currentSchool;
    /**
     * Decides between the student-only and staff-only entries. Every comparison ignores case.
     */
    String userType;

    public UserMenuGenerator(ManagedActivity activity, User currentUser, User profile, School currentSchool, String userType) {
        this.currentUser = currentUser;
        this.profile = profile;
        this.currentSchool = currentSchool;
        this.activity = activity;
        setUserType(userType);
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Keeps the "View Profile" entry by default.
     */
    public ArrayList<DynamicMenuButton> getOptions(OnActionCompleteListener onUpdateListener) {
        return getOptions(onUpdateListener, true);
    }

    public ArrayList<DynamicMenuButton> getOptions(OnActionCompleteListener onUpdateListener, boolean showViewProfileOption) {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();

        //View option, then options for others
        getGeneralOptions(profile, list, showViewProfileOption);

        //Teacher
        boolean currentUserIsInStaff = getUserType().equalsIgnoreCase("STUDENT");
        if (currentUserIsInStaff)
            getTeacherOptions(profile, list);

        //Admin options
        if (currentSchool.isAdmin())
            getOtherOptions(profile, list);

        //Hostel options
        if (currentUserIsInStaff)
            getHostelOptions(profile, list, (e) -> onUpdateListener.onComplete(null));

        return list;
    }

    /**
     * Administrative settings for a user
     */
    public ArrayList<DynamicMenuButton> getOtherOptions(User user, ArrayList<DynamicMenuButton> list) {
        // Appends seven administrative entries, acting on the given user rather than on the stored
        // profile.
        list.add(new DynamicMenuButton("View ID Card", () -> user.viewIDCard(activity)));
        list.add(new DynamicMenuButton("Update Profile Picture", () -> {
            // The camera callback supplies the captured file, and its absolute path is uploaded as
            // that user's picture. A toast confirms success.
            activity.openMyCamera(false, (file, bitmap, s) -> new ActionUtil(activity).
                    uploadProfilePicture(user, file.getAbsolutePath(), new StringRequestSuccessFailListener() {
                        @Override
                        public void onSuccess(String id) {
                            activity.toast("Profile picture updated");
                        }

                        @Override
                        public void onFail(String error) {

                        }
                    }));
        }));
        list.add(new DynamicMenuButton("E-Mail Login Details", () -> {
            // The message goes to the user's own e-mail address and is built from the user's phone
            // and password fields.
            new FunctionCaller(activity).sendEmail(user.getEmail(), "Your Login Details", "Find attached your account login details. \n\r" +
                    "Phone Number: " + user.getPhone() + "\n\r" + user.getRawPassword());

        }));
        list.add(new DynamicMenuButton("Edit Profile", () -> user.editProfile(activity)));
        // The text entered in the password dialog is passed to changePassword for this user.
        // Cancelling leaves it unchanged.
        list.add(new DynamicMenuButton("Change Password",
                () -> activity.showTextProviderDialog("Enter password", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new StringSelectionListener() {
                    @Override
                    public void onSelection(String selection) {
                        new FunctionCaller(activity).changePassword(user, selection);
                    }

                    @Override
                    public void onCancel() {

                    }
                })));
        // The transfer runs in steps: fetch the school list, pick one in a dialog that shows each
        // school through getName, getAddress and getLogo, confirm in an alert, then call
        // transferUser. The label is built from the sentence-cased userType.
        list.add(new DynamicMenuButton("Transfer " + Application.toSentenceCase(getUserType()), () -> {
            new ActionUtil(activity).getSchoolList((schools) -> {
                new ActionUtil(activity).showObjectListDialog((ArrayList) schools, "Select School", (selected) -> {
                    School school = (School) selected;
                    activity.showAlert("Transfer " + user.getFullName() + " to " + school.getName() + "?", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            transferUser(school, user);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Transfer", "Cancel");
                }, "getName", "getAddress", "getLogo");
            }, true, true);
        }));
        return list;
    }

    /**
     * Asks the server to add the user to the chosen school. It sends the user id, the target
     * school id, and the role and class from the user's current school settings, so
     * getCurrentSchoolSettings must not return null. A progress message shows while the request
     * runs, the server's reply appears in an alert, and connection errors show a toast.
     */
    final void transferUser(School school, User user) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("schoolfunctions.php?addusertoschool=true");
        reader.addParams("userid", user.getId());
        reader.addParams("school_id", school.getId());
        reader.addParams("role", user.getCurrentSchoolSettings().getRole());
        reader.addParams("class", user.getCurrentSchoolSettings().getCurrentClass());
        reader.addParams("arm", "");
        reader.setShowProgress(true);
        reader.setProgressMessage("Transferring user to new school");
        reader.setOnInternetCompleteListener((response)->{
            activity.showalert(response);
        });
        reader.setOnErrorListener((error)->{
            activity.toast("Could not connect.");
        });
        reader.start();
    }

    /**
     * These are options common to all user types
     */
    public ArrayList<DynamicMenuButton> getGeneralOptions(User user, ArrayList<DynamicMenuButton> list) {
        return getGeneralOptions(user, list, true);
    }

    /**
     * "Call" and "Message" are always added and use the user's first name in their labels.
     */
    public ArrayList<DynamicMenuButton> getGeneralOptions(User user, ArrayList<DynamicMenuButton> list, boolean showViewProfileOption) {

        if (showViewProfileOption)
            list.add(new DynamicMenuButton("View Profile", () -> user.viewProfile(activity)));

        list.add(new DynamicMenuButton("Call " + user.getFirstname(), () -> activity.call(user.getPhone())));
        list.add(new DynamicMenuButton("Message " + user.getFirstname(), () -> user.sendMessage(activity)));


        //Additional actions - Generic actions specific to each user type
        if (getUserType().equalsIgnoreCase("STUDENT")) {
            list.add(new DynamicMenuButton("Call Parents", () -> activity.call(user.getParentPhone())));
            list.add(new DynamicMenuButton("E-Mail Parents", () -> new FunctionCaller(activity).sendEmail(user.getParentEmail())));
            list.add(new DynamicMenuButton("Add/Edit Subjects", () -> manageSubjects(user))); //For Students
        } else if (activity.getCurrentSchool().isAdmin()) {
            list.add(new DynamicMenuButton("Manage Roles", () -> manageRoles(user))); //For Staff
            list.add(new DynamicMenuButton("Manage Subjects", () -> {
                // Opens the teacher assignment screen without passing this user.
                activity.startActivity(TeacherAssignmentActivity.class);
            })); //For Staff
        }

        return list;
    }

    private void manageSubjects(User user) {
        new ActionUtil(activity).updateSubjects(user);
    }

    private void manageRoles(User user) {
        new FunctionCaller(activity).modifyRoles(user, (newRole) -> {
        });
    }

    /**
     * Lets the user pick a hostel and room and sets them on the user's current school settings
     * object.
     */
    public ArrayList<DynamicMenuButton> getHostelOptions(User user, ArrayList<DynamicMenuButton> list, OnActionCompleteListener onActionCompleteListener) {
        //Add user to hostel or update hostel & room
        list.add(new DynamicMenuButton("Update Hostel", () -> {
            new FunctionCaller(activity).showSubjectOrClassChooserDialog(false, false, false, false, true, true, new SchoolSettingSelectionListener() {
                @Override
                public void onSelected(String arm, String classname, String className, String hostelName, String hostel, String room) {
                    // The chooser returns a hostel name, which the current school turns into an id
                    // before it is stored. Then the listener is told, so the caller can refresh.
                    user.getCurrentSchoolSettings().setHostel(activity.getCurrentSchool().findHostelId(hostel));
                    user.getCurrentSchoolSettings().setRoom(room);
                    onActionCompleteListener.onComplete(null);
                }

                @Override
                public void onNothingSelected() {

                }
            }, false);
        }));
        return list;
    }

    /**
     * These are teacher specific actions.
     */
    public ArrayList<DynamicMenuButton> getTeacherOptions(User user, ArrayList<DynamicMenuButton> list) {
        // Appends five record-keeping entries. Grades, attendance and report cards are opened for
        // this user, while Student Summary and Transcript start their activities without passing
        // the user.
        list.add(new DynamicMenuButton("Add/Edit Grades", () -> user.viewGrades(activity)));
        list.add(new DynamicMenuButton("View Attendance", () -> user.viewAttendance(activity)));
        list.add(new DynamicMenuButton("Report Cards", () -> new ActionUtil(activity).viewReportCards(user)));
        list.add(new DynamicMenuButton("Student Summary", () -> activity.startActivity(StudentSummaryActivity.class)));
        list.add(new DynamicMenuButton("Transcript", () -> activity.startActivity(TranscriptActivity.class)));
        return list;
    }

}
