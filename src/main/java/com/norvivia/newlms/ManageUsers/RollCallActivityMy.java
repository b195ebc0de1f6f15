/*
 * Runs an attendance register over the user list that the base activity loads, for students or,
 * when the launching intent has "staff" set to true, for staff. connect fetches the register for
 * today or for a picked date, and parseData and parseStudent turn each JSON record into a User
 * whose current school settings carry the attended and present flags. Taps on the top image, the
 * mark-all menu item and QR scans change those flags in memory only, and submitRollCall then posts
 * the whole list as one JSON string. Staff mode instead posts daily and class attendance per
 * person after a signature dialog. The date and isOldAttendance fields are shared by loading,
 * parsing and every submit.
 */
package com.norvivia.newlms.ManageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollCallActivityMy extends AbstractUserViewActivityMy {
    /**
     * Date chosen from the date picker, built without zero padding, so a single-digit month or day
     * stays one character. It is read only while isOldAttendance is true.
     */
    String date = "";
    FloatingActionButton floatingActionButton;
    /**
     * Set to true once a date is picked and never set back in this class, so every later load and
     * submit uses the picked date.
     */
    boolean isOldAttendance = false;
    boolean isStaffAttendance = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that getUserType already reports staff mode if the base
        // activity calls it while creating the screen.
        isStaffAttendance = getIntent().getBooleanExtra("staff", false);

        super.onCreate(savedInstanceState);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        // The button opens the QR scanner in both student and staff mode. It is the only scan
        // entry on screen, because the menu's QR item is hidden.
        floatingActionButton.setOnClickListener(view -> scanIDCards());
    }


    /**
     * Formats the current device time in the default time zone as a zero-padded year-month-day
     * string. This value is sent as the register date whenever no past date has been picked.
     */
    public static String getTodaysDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    @Override
    public ArrayList<DynamicMenuButton> getOptions(Object object) {
        ArrayList<DynamicMenuButton> dialogs = new ArrayList<>();
        User s = (User) object;
        dialogs = getGeneralOptions(s, dialogs);
        return dialogs;
    }

    /**
     * Flips presence and redraws the icon at once. For a record not yet taken whose present flag
     * is false, one tap marks it taken and present, so it shows the verified icon.
     */
    @Override
    public void topImageClickListener(Object object, ImageView imageView) {
        User s = (User) object;
        updateAttendance(s, !s.getCurrentSchoolSettings().isPresent());
        setViewState(s, imageView);
    }

    /**
     * In staff mode this returns early with three entries. Otherwise it adds seven student entries
     * to the list passed in and returns that same list.
     */
    protected ArrayList<DynamicMenuButton> getGeneralOptions(User s, ArrayList<DynamicMenuButton> dialogs) {

        if (isStaffAttendance) {
            dialogs.add(new DynamicMenuButton("Mark Daily Attendance", () -> {
                captureStaffAttendance(s);
            }));

            dialogs.add(new DynamicMenuButton("Update Class Attendance", () -> {
                updateSubjectAttendance(s, o -> {
                    showAlert("Class attendance updated successfully");
                });
            }));

            dialogs.add(new DynamicMenuButton("View Previous Attendance", () -> {
                Intent in = new Intent(RollCallActivityMy.this, SingleStudentAttendanceActivity.class);
                in.putExtra("id", s.getId());
                in.putExtra("name", s.getFullName());
                // Unlike the student "View Attendance" entry, this one adds a staff flag so the
                // history screen is opened for a staff member.
                in.putExtra("staff", true);
                startActivity(in);
            }));


            return dialogs;
        }

        dialogs.add(new DynamicMenuButton("View Profile", () -> {
            s.viewProfile(this);
        }));
        dialogs.add(new DynamicMenuButton("Call " + s.getFirstname(), () -> {
            call(s.getPhone());
        }));
        dialogs.add(new DynamicMenuButton("Message " + s.getFirstname(), () -> {
            s.sendMessage(this);
        }));
        dialogs.add(new DynamicMenuButton("Call Parents", () -> {
            call(s.getParentPhone());
        }));
        dialogs.add(new DynamicMenuButton("E-Mail Parents", () -> {
            new FunctionCaller(this).sendEmail(s.getParentEmail());
        }));
        dialogs.add(new DynamicMenuButton("Add/Edit Grades", () -> {
            s.viewGrades(RollCallActivityMy.this);
        }));
        dialogs.add(new DynamicMenuButton("View Attendance", () -> {
            Intent in = new Intent(RollCallActivityMy.this, SingleStudentAttendanceActivity.class);
            in.putExtra("id", s.getId());
            in.putExtra("name", s.getFullName());
            startActivity(in);
        }));

        return dialogs;
    }

    /**
     * Shows a signature dialog. Only a confirm triggers the staff attendance post, and a cancel
     * does nothing.
     */
    void captureStaffAttendance(User s) {
        ActionUtil action = new ActionUtil(this);
        action.showSignatureDialog("Staff Signature", "Cancel", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                updateStaffAttendance(s, o -> {
                    showAlert("Staff attendance updated successfully");
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Posts one staff member's daily attendance, signed as the logged-in account. The date
     * parameter is added only for a picked past date. On success the listener always receives "OK"
     * whatever the reply says. On error the swipe spinner is stopped and the reply is shown.
     */
    void updateStaffAttendance(User s, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?staffrollcall=true");
        reader.addParams("staff_id", this.getMyAccountSingleton().getId());
        reader.addParams("staff", s.getId());
        reader.addParams("school_id", this.getCurrentSchoolSingleton().getId());
        if (isOldAttendance) {
            reader.addParams("date", date);
        }

        reader.setShowProgress(true);
        reader.setProgressMessage("Submitting staff attendance");
        reader.setOnInternetCompleteListener((reply) -> {
            listener.onComplete("OK");
        });
        reader.setOnErrorListener((reply) -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(reply);
        });
        reader.start();
    }

    /**
     * Same request flow as updateStaffAttendance, but it also sends class, arm and subject.
     * Callers pass the ids looked up from the current school, not display names.
     */
    void updateStaffClassAttendance(User s, String pClass, String arm, String subject, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?staffclassattendance=true");
        reader.addParams("staff_id", this.getMyAccountSingleton().getId());
        reader.addParams("school_id", this.getCurrentSchoolSingleton().getId());
        reader.addParams("staff", s.getId());
        reader.addParams("class", pClass);
        reader.addParams("arm", arm);
        reader.addParams("subject", subject);
        if (isOldAttendance) {
            reader.addParams("date", date);
        }

        reader.setShowProgress(true);
        reader.setProgressMessage("Submitting class attendance");
        reader.setOnInternetCompleteListener((reply) -> {
            listener.onComplete("OK");
        });
        reader.setOnErrorListener((reply) -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(reply);
        });
        reader.start();
    }

    /**
     * Chains two dialogs. The chooser returns the class, arm and subject names, then the signature
     * dialog confirms them. The names are converted to ids through the current school before
     * posting, and the term, session and activity strings from the chooser are ignored. If nothing
     * is chosen or the dialog is cancelled, no request is sent and the listener never fires.
     */
    final void updateSubjectAttendance(User s, OnActionCompleteListener onActionCompleteListener) {
        FunctionCaller functionCaller = new FunctionCaller(this);
        functionCaller.showSubjectOrClassChooserDialog(true, true, false, true, false, false, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String termString, String pClass, String arm, String sessionName, String activityString) {

                ActionUtil action = new ActionUtil(RollCallActivityMy.this);
                action.showSignatureDialog("Staff Signature", "Cancel", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        updateStaffClassAttendance(s, getCurrentSchoolSingleton().findClassId(pClass),
                                getCurrentSchoolSingleton().findArmId(arm),
                                getCurrentSchoolSingleton().findSubjectId(subject), onActionCompleteListener);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onNothingSelected() {

            }
        }, false, false);
    }

    @Override
    protected String getSecondSubtitleText(Object object) {
        User s = (User) object;
        return String.valueOf(s.getCurrentSchoolSettings().getClassAndArmDescription(getCurrentSchool()));
    }

    @Override
    public String getUserType() {
        return isStaffAttendance ? "TEACHER" : "STUDENT";
    }

    /**
     * Returning 0 leaves the row without an icon until attendance is taken. After that, a present
     * user shows the verified icon and an absent user shows the cancel icon.
     */
    @Override
    public int getTopImageResource(Object object) {
        User s = (User) object;
        if (!s.getCurrentSchoolSettings().isAttendanceTaken()) {
            return 0;
        }
        return s.getCurrentSchoolSettings().isPresent() ? R.drawable.ic_verified : R.drawable.cancel;
    }

    /**
     * The taken flag is set first, so any presence change also counts as attendance taken for the
     * icon and for the check in parseStudent.
     */
    void updateAttendance(User p, boolean present) {
        if (!p.getCurrentSchoolSettings().isAttendanceTaken()) {
            p.getCurrentSchoolSettings().setAttendanceTaken(true);
        }

        p.getCurrentSchoolSettings().setIsPresent(present);
    }

    /**
     * Same rule as getTopImageResource, applied directly to an existing view so a tap shows the
     * change without rebinding the list.
     */
    @Override
    public void setViewState(User s, ImageView imageView) {
        if (!s.getCurrentSchoolSettings().isAttendanceTaken()) {
            imageView.setImageResource(0);
            return;
        }
        imageView.setImageResource(s.getCurrentSchoolSettings().isPresent() ? R.drawable.ic_verified : R.drawable.cancel);
    }

    /**
     * The local date shadows the field and falls back to today unless a past date was picked. In
     * teacher mode the URL is replaced with the staff list, while class, subclass and date are
     * still sent.
     */
    @Override
    public void connect(OnActionCompleteListener listener) {

        String date = this.date;
        if (!isOldAttendance) {
            date = getTodaysDate();
        }

        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getattendance=true");

        if (getUserType().equalsIgnoreCase("TEACHER")) {
            // get staff for daily attendance
            reader.setUrl("schoolfunctions.php?getstaff=true");
        }
        reader.addParams("school_id", this.getCurrentSchool().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentSubClass);
        reader.addParams("date", date);
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading attendance register for " + date);
        // A copy is needed because the local date is reassigned above, and a Java lambda may
        // capture only effectively final variables.
        String shownDate = date;
        reader.setOnInternetCompleteListener((reply) -> {
            // The subtitle changes only after a successful reply, so a failed load keeps the
            // previous date in the title.
            getSupportActionBar().setSubtitle("Attendance - " + Application.formatDate(shownDate));
            listener.onComplete(reply);
        });
        reader.setOnErrorListener((reply) -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(reply);
        });
        reader.start();
    }

    /**
     * Clears and refills the shared students list in place and returns that same object. If the
     * reply is not a JSON array, or an element is not an object, parsing stops there and keeps the
     * users already added.
     */
    @Override
    public ArrayList<User> parseData(String result) {
        students.clear();
        try {
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                User s = parseStudent(jo.toString());
                students.add(s);
            }
        } catch (JSONException e) {
        }
        return students;
    }

    /**
     * Sends every loaded user in one request, tagged with the current class, subclass, term and
     * the signed-in staff id. Success only shows a message; the list is not reloaded.
     */
    void submitRollCall() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?rollcall=true");
        reader.addParams("school_id", this.getCurrentSchool().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentSubClass);
        reader.addParams("term", currentTerm);
        reader.addParams("staff_id", this.getMyAccountSingleton().getId());
        reader.addParams("data", getRollCallData());
        if (isOldAttendance) {
            reader.addParams("date", date);
        }

        reader.setShowProgress(true);
        reader.setProgressMessage("Submitting attendance register");
        reader.setOnInternetCompleteListener((reply) -> {
            showalert("Roll Call Submitted");
        });
        reader.setOnErrorListener((reply) -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(reply);
        });
        reader.start();
    }

    /**
     * Builds one object per user with the id, presence as the string "true" or "false" rather than
     * a JSON boolean, and the absence reason. Any exception stops the loop, but the entries
     * already added are still returned.
     */
    private String getRollCallData() {
        JSONArray data = new JSONArray();
        try {
            for (User user : students) {
                String id = user.getId();
                String isPresent = String.valueOf(user.getCurrentSchoolSettings().isPresent());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("info", isPresent);
                jsonObject.put("reason", user.getCurrentSchoolSettings().getReasonForAbsence());
                data.put(jsonObject);
            }
        } catch (Exception r) {
        }
        return data.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_roll_call, menu);
        menu.findItem(R.id.action_qrcode).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The item's checked state records which action comes next. The first selection marks
        // every user taken and present and retitles the item "Unmark All"; the next selection
        // marks everyone absent.
        if (id == R.id.action_check) {
            if (item.isChecked()) {
                item.setTitle("Mark All");
                item.setChecked(false);
                updateRollCall(false);
            } else {
                item.setTitle("Unmark All");
                item.setChecked(true);
                updateRollCall(true);
            }
            return true;
        } else if (id == R.id.action_save) {
            submitRollCall();
            return true;
        } else if (id == R.id.action_qrcode) {
            //QRcode scanner
            scanIDCards();
            return true;
        } else if (id == R.id.action_class) {
            showClassDialog(false);
            return true;
        } else if (id == R.id.action_view_attendance) {
            selectDate((datePickerDialog, year, monthOfYear, dayOfMonth) -> {
                // DatePickerDialog months are zero-based, so 1 is added. The reload then fetches
                // the register for this date instead of today's.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                isOldAttendance = true;
                reload();
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The scanned text is taken as a user id and matched against the loaded list only, so users
     * outside the current class are reported as not found. The match is marked present locally
     * before any staff request replies.
     */
    private void scanIDCards() {
        ActionUtil actionUtil = new ActionUtil(RollCallActivityMy.this);
        actionUtil.showQRCordScannerDialog((result) -> {
            String userId = (String) result;
            User foundStudent = findUserById(students, userId);

            Log.d("fffffff", "userid is " + userId);
            if (foundStudent == null) {
                showAlert("User not found in class");
            } else {
                Log.d("ffffff", foundStudent.getFullName() + " found");
                // Staff scans post daily attendance immediately. Its success then offers to
                // continue into the class attendance chooser.
                if (isStaffAttendance) {
                    //saving to staff register
                    updateStaffAttendance(foundStudent, o1 -> {
                        showAlert("Daily attendance has been automatically automated. Would you like to update the class attendance?", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                //updating class attendance
                                updateSubjectAttendance(foundStudent, o -> {
                                    showAlert("Class attendance updated successfully");
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "Update Class Attendance", "Cancel");
                    });
                }

                updateAttendance(foundStudent, true);
                // The whole list is refreshed because the position of the matched row is not
                // tracked.
                dynamicRecyclerAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Linear search that returns the first user whose id equals the scanned text, or null when
     * none matches.
     */
    private User findUserById(ArrayList<User> users, String userId) {
        for (User user : users) {
            if (user.getId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Overwrites every loaded user's flags. Nothing is sent until the roll call is saved.
     */
    void updateRollCall(boolean present) {
        for (User b : students) {
            b.getCurrentSchoolSettings().setAttendanceTaken(true);
            b.getCurrentSchoolSettings().setIsPresent(present);
        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Any missing key throws, and the exception is swallowed, so the returned User keeps whatever
     * was set before the failing field. A record with no Attendance entries therefore has its
     * profile fields but no attendance state.
     */
    public User parseStudent(String result) {
        Log.d("xxxxx", result);
        User u = new User();
        try {
            JSONObject jo = new JSONObject(result);

            u.setId(jo.getString("id"));
            u.setFirstName(jo.getString("firstname"));
            u.setLastname(jo.getString("lastname"));
            u.setImage(jo.getString("photo"));
            u.setPhone(jo.getString("phone"));
            u.setParentPhone(jo.getString("parent_phone"));
            u.setParentEmail(jo.getString("parent_email"));
            u.setUsername(jo.getString("username"));
            u.getCurrentSchoolSettings().setCurrentClass(jo.getString("class"));
            u.getCurrentSchoolSettings().setArm(jo.getString("arm"));
            u.getCurrentSchoolSettings().setMatricNumber(jo.getString("matric_num"));

            // Only the first attendance entry is read. Its class and subclass replace the class
            // and arm read from the profile fields above.
            jo = jo.getJSONArray("Attendance").getJSONObject(0);
            u.getCurrentSchoolSettings().setCurrentClass(jo.getString("class"));
            u.getCurrentSchoolSettings().setArm(jo.getString("subclass"));
            u.getCurrentSchoolSettings().setIsPresent(global.toBoolean(jo.getString("status")));
            u.getCurrentSchoolSettings().setReasonForAbsence(jo.getString("reason"));
            u.getCurrentSchoolSettings().setAttendanceDate(jo.getString("date_taken"));
            // an empty date field means today's register is loaded
            if (isOldAttendance && !date.equalsIgnoreCase(getTodaysDate())) {
                u.getCurrentSchoolSettings().setAttendanceTaken(true);
            } else {
                if (jo.getString("status").length() > 0) {
                    u.getCurrentSchoolSettings().setAttendanceTaken(true);

                }
            }


        } catch (Exception w) {

        }
        return u;
    }

    @Override
    public void onBackPressed() {
        // Back presses are routed to double_press_back instead of the default finish.
        double_press_back();
    }

    /**
     * Arms, class and terms are offered as filters. Subjects, hostels and rooms are not.
     */
    @Override
    public boolean showArms() {
        return true;
    }

    @Override
    public boolean showClass() {
        return true;
    }

    @Override
    public boolean showTerms() {
        return true;
    }

    @Override
    public boolean showSubjects() {
        return false;
    }

    @Override
    public boolean isTopImageShown() {
        return true;
    }

    @Override
    public boolean showHostels() {
        return false;
    }

    @Override
    public boolean showRooms() {
        return false;
    }
}
