/*
 * Converts between the server's user JSON and typed fields. parseObject reads every key over the
 * field's current value. toJSONObject starts from a copy of the parsed object and overwrites the
 * known keys, and each screen opener passes that text in an Intent extra. Setters that go through
 * text() turn null into "", so those fields never hold null. Identity rests on the id alone,
 * through equals, hashCode, isNotLoggedIn and getColor. School-specific values live in a
 * UserSchoolSettings that is updated in place under the keys role, matric_num, class, arm, hostel
 * and room.
 */
package com.norvivia.newlms.Utils;

import android.content.Intent;

import com.norvivia.newlms.AccountManager.MyOfficeActivity;
import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.AccountManager.SingleUserProfileActivity;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.PerformanceViewActivity;
import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManageUsers.IDCardResultViewerActivity;
import com.norvivia.newlms.ManageUsers.IDCardViewer;
import com.norvivia.newlms.ManageUsers.SingleStudentAttendanceActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.P2PMessenger;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.AppRole;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.Objects.UserSchoolSettings;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.Benefit;
import com.norvivia.newlms.School.ProfileManager.ProfileManagerActivity;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user account, as the server sends it (login, getuser, the lists of students, staff, members
 * and referrals): one JSON object whose keys are read in parseObject and written back by toString.
 * The signed-in account is kept as that JSON text (Global's "login" record) and rebuilt with
 * fromString. The screens about a user (profile, chat, ID card, work report...) are opened from
 * here, each given the user's JSON.
 */
public class User {
    /** Spinner entries of the account forms; the index chosen is what is stored, 0 is the prompt. */
    public static final String[] sexArray = {"Select Sex", "Male", "Female"};
    /**
     * Index 0 is also what indexIn gives for text it cannot find, so a CSV row naming an unlisted
     * religion stores "0", the prompt.
     */
    public static final String[] religionArray = {"Select Religion", "Christianity", "Islam", "Others"};

    /** The id of the app's own account, which answers chats as the app. */
    public static final String APP_ACCOUNT_ID = "1";

    /** Bubble colours of chat and comment senders, one picked from the user's id. */
    static final String[] SENDER_COLORS = {"#1E88E5", "#43A047", "#E53935", "#8E24AA", "#FB8C00", "#00897B", "#6D4C41", "#3949AB"};

    private String id = "";
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String phone = "";
    private String image = "";
    private String username = "";
    private String jid = "";
    private String password = "";
    private String type = "";
    /**
     * Replaced whole by setRole; getRole reads the role string back out of it, and it is written
     * under "approle", not "role".
     */
    private AppRole appRole = new AppRole();
    private boolean schoolOwner = false;

    private String sex = "";
    private String religion = "";
    private String state = "";
    private String lga = "";
    private String dateOfBirth = "";
    private String address = "";
    private String parentName = "";
    private String parentPhone = "";
    private String parentEmail = "";

    private String institution = "";
    private String institutionName = "";
    private String department = "";
    private String level = "";
    private String courseProfile = "";
    private boolean shouldProfile = false;
    private int profileLevelCount = 0;

    /**
     * Kept as the server's text; getBalance formats it for display and getTotalCoinBalance parses
     * it as a number.
     */
    private String balance = "0";
    private int referrerCount = 0;
    private int progress = 0;
    private String teacherRequestStatus = "";
    private String aboutApp = "";
    private boolean premium = false;
    private boolean globalRegistration = false;
    private String premiumFee = "0";
    private String premiumImage = "";
    private String registrationMessage = "";
    private ArrayList<Benefit> benefitArrayList = new ArrayList<>();
    private boolean shouldPlayVideo = false;
    private boolean showAds = false;
    private boolean useVideoServer = false;

    private String registrationDate = "";
    private String lastSeen = "";
    private String status = "";
    private String firstTransaction = "";
    private String score = "";

    /**
     * Changed in place by parseObject and the CSV constructor and never replaced, so a reference
     * taken earlier sees later updates.
     */
    private UserSchoolSettings currentSchoolSettings = new UserSchoolSettings();
    private String teacherSubjectAssignmentId = "";
    /** The name printed under the photo on the ID card (STUDENT, TEACHER, ...). */
    private String roleForIDCard = "";
    /**
     * Filled only by setAccessibleClasses; teachesClass matches against its ids.
     */
    private ArrayList<String> accessibleClasses = new ArrayList<>();

    /** Set on the account forms only: the picked photo, and the server's answer to the upload. */
    private String base64Image = null;
    private String accountCreationStatus = "";
    private boolean checked = false;

    /** The object the user was parsed from; keys this class does not read travel on with it. */
    private JSONObject raw = new JSONObject();

    /**
     * Leaves every field at its default, so isNotLoggedIn is true until fromString or setId gives
     * an id.
     */
    public User() {
    }

    /**
     * jsonObject must not be null, since parseObject reads from it at once; unlike fromString
     * there is no catch here.
     */
    public User(JSONObject jsonObject) {
        parseObject(jsonObject);
    }

    /**
     * A user from one row of the bulk-registration CSV file. Columns: firstname, lastname, email,
     * phone, sex, date of birth, address, state, religion, parent name, parent phone, and
     * optionally parent email, class, arm, admission number. Sex, religion, state, class and arm
     * are stored as their positions in the form's lists (0 when the text is not in the list), the
     * way the form stores a choice.
     */
    public User(String[] row, School school) {
        // school must not be null: the class and arm columns are looked up in its class and arm
        // lists, and a name that matches neither list stores "0".
        setFirstName(column(row, 0));
        setLastname(column(row, 1));
        setEmail(column(row, 2));
        setPhone(column(row, 3));
        // Example: a sex cell of "female" matches "Female" at index 2 ignoring case, so sex
        // becomes "2"; "unknown" matches nothing and gives "0".
        setSex(String.valueOf(indexIn(sexArray, column(row, 4))));
        setDateOfBirth(column(row, 5));
        setAddress(column(row, 6));
        setState(String.valueOf(indexIn(ActionUtil.states, column(row, 7))));
        setReligion(String.valueOf(indexIn(religionArray, column(row, 8))));
        setParentName(column(row, 9));
        setParentPhone(column(row, 10));
        setParentEmail(column(row, 11));
        getCurrentSchoolSettings().setCurrentClass(String.valueOf(indexIn(school.getSchoolClassList(true), column(row, 12))));
        getCurrentSchoolSettings().setArm(String.valueOf(indexIn(school.getSchoolArmsList(true), column(row, 13))));
        getCurrentSchoolSettings().setMatricNumber(column(row, 14));
    }

    private static String column(String[] row, int index) {
        // Missing trailing columns and null cells read as "", so a row without the optional parent
        // email, class, arm and admission number still builds.
        return index < row.length && row[index] != null ? row[index].trim() : "";
    }

    private static int indexIn(String[] list, String text) {
        // Searching starts at 1, so the prompt at index 0 is never matched; blank text or a null
        // list gives 0. List entries are trimmed and compared ignoring case.
        if (list == null || text.length() < 1) return 0;
        for (int i = 1; i < list.length; i++) {
            if (list[i] != null && list[i].trim().equalsIgnoreCase(text)) return i;
        }
        return 0;
    }

    /**
     * Reads the user from JSON text; text that is not a JSON object leaves an empty user (as for
     * nobody signed in).
     */
    public User fromString(String json) {
        try {
            // parseObject falls back to each field's current value, so keys absent from json, or
            // json that fails to parse, leave earlier values in place. The object itself is
            // returned for chaining.
            parseObject(new JSONObject(json));
        } catch (Exception ignored) {
        }
        return this;
    }

    public User fromJSONObject(String json) {
        // Same as fromString: it takes JSON text and parses it into this object.
        return fromString(json);
    }

    public static ArrayList<User> parse(String json) {
        ArrayList<User> users = new ArrayList<>();
        // The catch is outside the loop, so an element that fails stops parsing and the users
        // built so far are returned; text that is not an array gives an empty list.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                users.add(new User(array.getJSONObject(i)));
            }
        } catch (Exception ignored) {
        }
        return users;
    }

    /**
     * Fills the given list (emptied first) with the users of the JSON array and returns it.
     */
    public static ArrayList<User> parseUsers(String json, ArrayList<User> users) {
        // The caller's list is emptied and refilled rather than replaced, so anyone holding that
        // list sees the new users; bad JSON leaves it empty.
        users.clear();
        users.addAll(parse(json));
        return users;
    }

    /**
     * As parseUsers(json, users), for a list shown to act on its users: a non-empty actionText
     * (such as "Send Message") is shown under each name in place of the state.
     */
    public static ArrayList<User> parseUsers(String json, ArrayList<User> users, String actionText) {
        parseUsers(json, users);
        // The text overwrites each user's state field itself, so toString of such a user carries
        // the action text under "state".
        if (actionText != null && actionText.length() > 0) {
            for (User user : users) {
                user.setState(actionText);
            }
        }
        return users;
    }

    public static String toString(ArrayList<User> users) {
        // Holds each user's full JSON, so parse of the result rebuilds users equal by id to these.
        JSONArray array = new JSONArray();
        for (User user : users) {
            array.put(user.toJSONObject());
        }
        return array.toString();
    }

    /**
     * The user id in a mention as it appears in a text, e.g. "@123" gives "123".
     */
    public static String getUserIdFromString(String mention) {
        String text = mention == null ? "" : mention.trim();
        // Every leading @ is removed, e.g. " @@45 " trims to "@@45" and ends as "45"; null gives
        // "".
        while (text.startsWith("@")) {
            text = text.substring(1);
        }
        return text.trim();
    }

    private void parseObject(JSONObject o) {
        // The parsed object is kept as given so toJSONObject can send on the keys this class does
        // not read.
        raw = o;
        // Each optString passes the field's current value as fallback, so a missing key keeps the
        // default for a new user, or the earlier value on a second parse.
        setId(o.optString("id", id));
        setFirstName(o.optString("firstname", firstname));
        setLastname(o.optString("lastname", lastname));
        setEmail(o.optString("email", email));
        setPhone(o.optString("phone", phone));
        // The server's "photo" key feeds image, and toJSONObject writes it back under the same
        // key.
        setImage(o.optString("photo", image));
        setUsername(o.optString("username", username));
        setJid(o.optString("jid", jid));
        password = o.optString("password", password);
        type = o.optString("type", type);
        // "approle" is the role on the app; the school role comes from "role" into the school
        // settings further down.
        setRole(o.optString("approle", getRole()));
        // Flags arrive as text and become booleans through Global.toBoolean; the fallback is the
        // current flag as "true" or "false".
        schoolOwner = Global.toBoolean(o.optString("school_owner", String.valueOf(schoolOwner)));

        setSex(o.optString("sex", sex));
        setReligion(o.optString("religion", religion));
        setState(o.optString("state", state));
        setLGA(o.optString("lga", lga));
        setDateOfBirth(o.optString("dob", dateOfBirth));
        setAddress(o.optString("address", address));
        setParentName(o.optString("parent_name", parentName));
        setParentPhone(o.optString("parent_phone", parentPhone));
        setParentEmail(o.optString("parent_email", parentEmail));

        institution = o.optString("institution", institution);
        institutionName = o.optString("institution_name", institutionName);
        department = o.optString("department", department);
        level = o.optString("level", level);
        courseProfile = o.optString("course_profile", courseProfile);
        shouldProfile = Global.toBoolean(o.optString("should_profile", String.valueOf(shouldProfile)));
        // Counts are read as text and converted by Global.getIntegerValue, with the current count
        // as text for the fallback.
        profileLevelCount = Global.getIntegerValue(o.optString("profile_level_count", String.valueOf(profileLevelCount)));

        balance = o.optString("balance", balance);
        // The server's "referrals" key is stored as referrerCount.
        referrerCount = Global.getIntegerValue(o.optString("referrals", String.valueOf(referrerCount)));
        progress = Global.getIntegerValue(o.optString("progress", String.valueOf(progress)));
        teacherRequestStatus = o.optString("teacher_request", teacherRequestStatus);
        aboutApp = o.optString("about_app", aboutApp);
        premium = Global.toBoolean(o.optString("premium", String.valueOf(premium)));
        globalRegistration = Global.toBoolean(o.optString("global_registration", String.valueOf(globalRegistration)));
        premiumFee = o.optString("premium_fee", premiumFee);
        premiumImage = o.optString("premium_image", premiumImage);
        registrationMessage = o.optString("registration_message", registrationMessage);
        JSONArray benefits = o.optJSONArray("benefits");
        // The benefits list is replaced only when the key holds an array; otherwise the earlier
        // list stays.
        if (benefits != null) {
            benefitArrayList = Benefit.parse(benefits);
        }
        shouldPlayVideo = Global.toBoolean(o.optString("play_video", String.valueOf(shouldPlayVideo)));
        showAds = Global.toBoolean(o.optString("show_ads", String.valueOf(showAds)));
        useVideoServer = Global.toBoolean(o.optString("use_video_server", String.valueOf(useVideoServer)));

        registrationDate = o.optString("date_registered", registrationDate);
        lastSeen = o.optString("lastseen", lastSeen);
        status = o.optString("status", status);
        firstTransaction = o.optString("first_transaction", firstTransaction);
        score = o.optString("score", score);

        // The settings are updated field by field, each keeping its value when its key is missing.
        UserSchoolSettings settings = getCurrentSchoolSettings();
        settings.setRole(o.optString("role", settings.getRole()));
        settings.setMatricNumber(o.optString("matric_num", settings.getMatricNumber()));
        settings.setCurrentClass(o.optString("class", settings.getCurrentClass()));
        settings.setArm(o.optString("arm", settings.getArm()));
        settings.setHostel(o.optString("hostel", settings.getHostel()));
        settings.setRoom(o.optString("room", settings.getRoom()));
    }

    /**
     * The user as JSON, with the keys parseObject reads, so that new User(json) gives the same
     * user back (the screens about a user receive it this way).
     */
    public JSONObject toJSONObject() {
        // Fields with no key here (base64Image, roleForIDCard, accessibleClasses,
        // teacherSubjectAssignmentId, accountCreationStatus, checked and benefitArrayList) do not
        // survive a trip through toString and new User. "benefits" reaches the output only from
        // the copied raw object.
        JSONObject o;
        try {
            // Copied through its text, so the parsed object is left unaltered while its unknown
            // keys are kept; if the copy cannot be parsed the output starts empty.
            o = new JSONObject(raw.toString());
        } catch (JSONException e) {
            o = new JSONObject();
        }
        try {
            // Every known key is overwritten with the field's current value, so edits made through
            // setters win over what the server first sent.
            o.put("id", id);
            o.put("firstname", firstname);
            o.put("lastname", lastname);
            o.put("email", email);
            o.put("phone", phone);
            o.put("photo", image);
            o.put("username", username);
            o.put("jid", jid);
            o.put("password", password);
            o.put("type", type);
            o.put("approle", getRole());
            // Flags and counts are written as text, the form parseObject reads them back in.
            o.put("school_owner", String.valueOf(schoolOwner));
            o.put("sex", sex);
            o.put("religion", religion);
            o.put("state", state);
            o.put("lga", lga);
            o.put("dob", dateOfBirth);
            o.put("address", address);
            o.put("parent_name", parentName);
            o.put("parent_phone", parentPhone);
            o.put("parent_email", parentEmail);
            o.put("institution", institution);
            o.put("institution_name", institutionName);
            o.put("department", department);
            o.put("level", level);
            o.put("course_profile", courseProfile);
            o.put("should_profile", String.valueOf(shouldProfile));
            o.put("profile_level_count", String.valueOf(profileLevelCount));
            o.put("balance", balance);
            o.put("referrals", String.valueOf(referrerCount));
            o.put("progress", String.valueOf(progress));
            o.put("teacher_request", teacherRequestStatus);
            o.put("about_app", aboutApp);
            o.put("premium", String.valueOf(premium));
            o.put("global_registration", String.valueOf(globalRegistration));
            o.put("premium_fee", premiumFee);
            o.put("premium_image", premiumImage);
            o.put("registration_message", registrationMessage);
            o.put("play_video", String.valueOf(shouldPlayVideo));
            o.put("show_ads", String.valueOf(showAds));
            o.put("use_video_server", String.valueOf(useVideoServer));
            o.put("date_registered", registrationDate);
            o.put("lastseen", lastSeen);
            o.put("status", status);
            o.put("first_transaction", firstTransaction);
            o.put("score", score);
            UserSchoolSettings settings = getCurrentSchoolSettings();
            o.put("role", settings.getRole());
            o.put("matric_num", settings.getMatricNumber());
            o.put("class", settings.getCurrentClass());
            o.put("arm", settings.getArm());
            o.put("hostel", settings.getHostel());
            o.put("room", settings.getRoom());
        } catch (JSONException ignored) {
        }
        return o;
    }

    @Override
    public String toString() {
        // The text every screen opener puts in its extra and that Global's login record holds.
        return toJSONObject().toString();
    }

    /**
     * Two users are the same account when they have the same id; users without an id (new,
     * unsaved ones) are only equal to themselves.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof User)) return false;
        String otherId = ((User) other).getId();
        // Example: two objects with id "12" are equal; two users without an id are not, because
        // the length check fails first.
        return id.length() > 0 && id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal users share an id and therefore a hash.
        return id.hashCode();
    }

    private static String text(String value) {
        // Turns null into "", which keeps the string fields non-null for the getters and the JSON
        // writer.
        return value == null ? "" : value;
    }

    // Screens about this user

    public void viewProfile(ManagedActivity act) {
        Intent intent = new Intent(act, SingleUserProfileActivity.class);
        // The screen receives the whole user as JSON under "data".
        intent.putExtra("data", toString());
        act.startActivity(intent);
    }

    /** Opens the private chat with this user. */
    public void sendMessage(ManagedActivity act) {
        act.startActivity(getMessengerIntent(act));
    }

    /** Opens the chat with hint already typed in the message box. */
    public void sendMessage(ManagedActivity act, String hint) {
        Intent intent = getMessengerIntent(act);
        intent.putExtra("hint", hint);
        act.startActivity(intent);
    }

    /** Opens the chat with hint typed in, the messages being sent as sender (e.g. the app's account). */
    public void sendMessage(ManagedActivity act, String hint, User sender) {
        Intent intent = getMessengerIntent(act);
        intent.putExtra("hint", hint);
        // The sender goes as its full JSON text, not just an id.
        intent.putExtra("sender", sender.toString());
        act.startActivity(intent);
    }

    private Intent getMessengerIntent(ManagedActivity act) {
        // Shared by the three sendMessage forms; the chat screen gets id, full name and photo as
        // separate extras rather than the whole user.
        Intent intent = new Intent(act, P2PMessenger.class);
        intent.putExtra("userid", getId());
        intent.putExtra("username", getFullName());
        intent.putExtra("photo", getImage());
        return intent;
    }

    /** Opens a screen that reads this user from its "data" extra. */
    private void openWithData(ManagedActivity act, Class<?> screen) {
        Intent intent = new Intent(act, screen);
        // The same "data" extra as viewProfile, holding this user's toString.
        intent.putExtra("data", toString());
        act.startActivity(intent);
    }

    /** This staff member's clock-in record. */
    public void workReport(ManagedActivity act) {
        openWithData(act, MyOfficeActivity.class);
    }

    /** This user's activity on the app (posts, comments, last seen) and the admin's actions on it. */
    public void viewAnalytics(ManagedActivity act) {
        openWithData(act, PerformanceViewActivity.class);
    }

    /** The attendance calendar of this student or staff member. */
    public void viewAttendance(ManagedActivity act) {
        Intent intent = new Intent(act, SingleStudentAttendanceActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("name", getFullName());
        // isStudent is true for any school role other than "TEACHER", so a user with no school
        // role opens with staff false.
        intent.putExtra("staff", !isStudent());
        act.startActivity(intent);
    }

    /** The score sheet of this student's class, to record or change the student's grades. */
    public void viewGrades(ManagedActivity act) {
        Intent intent = new Intent(act, RecordClassScoreActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("name", getFullName());
        // Class and arm go as stored in the school settings, unconverted.
        intent.putExtra("class", getCurrentSchoolSettings().getCurrentClass());
        intent.putExtra("arm", getCurrentSchoolSettings().getArm());
        act.startActivity(intent);
    }

    public void viewIDCard(ManagedActivity act) {
        Intent intent = new Intent(act, IDCardViewer.class);
        // This screen takes the user under "user", not "data".
        intent.putExtra("user", toString());
        act.startActivity(intent);
    }

    /** What an ID card's code leads to: the person's details and the school's actions on them. */
    public void viewIDCardResult(ManagedActivity act) {
        openWithData(act, IDCardResultViewerActivity.class);
    }

    /** The school's account form, in edit mode, for this student or staff member. */
    public void editProfile(ManagedActivity act) {
        Intent intent = new Intent(act, NewUserActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("user", toString());
        // A school role of "TEACHER" opens the teacher form; any other role, including none, opens
        // the student form.
        intent.putExtra("type", isStudent() ? "STUDENT" : "TEACHER");
        act.startActivity(intent);
    }

    public void viewReportCards(ManagedActivity act) {
        // Handled entirely by ActionUtil, which is given this user.
        new ActionUtil(act).viewReportCards(this);
    }

    /**
     * Loads the faculties of the institution schoolId and opens the profile wizard on them, where
     * the user picks faculty, department, level and semester (or class, for a one-level profile).
     * With returnValues the choice is handed back (to re-categorise a channel) instead of being
     * saved as this user's profile.
     */
    public void updateProfile(ManagedActivity act, boolean returnValues, String schoolId) {
        // The screen opens only after the faculties load, inside the callback, with the server's
        // answer passed on as "data"; a failed load shows a toast and opens nothing.
        InternetReader reader = new InternetReader(act);
        reader.setUrl("functions.php?getfaculties=true");
        reader.addParams("myid", getId());
        reader.addParams("schoolid", schoolId);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading institution");
        reader.setOnInternetCompleteListener(response -> {
            Intent intent = new Intent(act, ProfileManagerActivity.class);
            intent.putExtra("data", response);
            intent.putExtra("schoolid", schoolId);
            // The classes of the activity's current school go along as JSON, built by
            // getClassesAsJSON.
            intent.putExtra("classes", getClassesAsJSON(act.getCurrentSchoolSingleton()));
            intent.putExtra("returnvalues", returnValues);
            intent.putExtra("cannotexit", false);
            act.startActivity(intent);
        });
        reader.setOnErrorListener(error -> act.toast("Could not connect"));
        reader.start();
    }

    private static String getClassesAsJSON(School school) {
        // Each class becomes an object with "id" and "class". Any failure, a null school included,
        // keeps only the classes added so far, at worst an empty array "[]".
        JSONArray array = new JSONArray();
        try {
            for (SchoolClass schoolClass : school.getSchoolClassArrayList()) {
                JSONObject o = new JSONObject();
                o.put("id", schoolClass.getId());
                o.put("class", schoolClass.getSchoolclass());
                array.put(o);
            }
        } catch (Exception ignored) {
        }
        return array.toString();
    }

    // Channels of the signed-in account

    /** The channels saved by the last mygroups load for this account. */
    public ArrayList<Group> getGroups(ManagedActivity act) {
        // The record key is the id plus "_groups", e.g. user "12" reads "12_groups"; the text is
        // parsed afresh on every call.
        return Group.parse(act.global.readrec(getId() + "_groups"));
    }

    public boolean isInGroup(ManagedActivity act, String groupId) {
        for (Group group : getGroups(act)) {
            // Compares ignoring case and re-reads the saved record on each call, so checking many
            // ids parses it many times.
            if (group.getId().equalsIgnoreCase(groupId)) return true;
        }
        return false;
    }

    // Identity

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = text(id);
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstName(String firstname) {
        this.firstname = text(firstname);
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = text(lastname);
    }

    public String getFullName() {
        // Trimmed so a missing first or last name leaves no stray space; a user with only a first
        // name gets that name alone.
        return (firstname + " " + lastname).trim();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = text(email);
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Same value as getPhone.
     */
    public String getPhoneNumber() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = text(phone);
    }

    /** The photo as stored: a file name on the server, a full URL, or a picked photo in Base64. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = text(image);
    }

    public String getImageUrl() {
        return Image.checkHttp(image);
    }

    public boolean hasNoImage() {
        // A photo value of only spaces counts as none.
        return image.trim().length() < 1;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        // Not passed through text(), so this field alone may be null; null is also its default.
        this.base64Image = base64Image;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = text(username);
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = text(jid);
    }

    /** The profile ID shown to the user: the MD5 of the account id, in hex. */
    public String getMD5userID() {
        try {
            // Hashes the id's UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff with %02x gives two lowercase hex digits per byte, e.g. -1 gives "ff"
                // and 10 gives "0a", so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the plain id is returned instead.
            return id;
        }
    }

    public String getRawPassword() {
        return password;
    }

    /** The account type ("ADMIN" for the app's administrators). */
    public String getType() {
        return type;
    }

    public boolean isNotLoggedIn() {
        // The id alone decides this; a user with a name but no id still counts as not logged in.
        return id.length() < 1;
    }

    /** Whether this is the app's own account, which chats as the app. */
    public boolean isAppAccount() {
        return APP_ACCOUNT_ID.equals(id);
    }

    public String getColor() {
        // Math.abs is needed because hashCode may be negative. Id "1" hashes to 49, and 49 % 8 is
        // 1, the second colour; a hash of -13 gives -5 and so the sixth colour. The same id always
        // gets the same colour.
        return SENDER_COLORS[Math.abs(id.hashCode() % SENDER_COLORS.length)];
    }

    // Roles

    public AppRole getAppRole() {
        return appRole;
    }

    public void setAppRole(AppRole appRole) {
        // null becomes a fresh AppRole, so getRole and isAppManager never meet a null role.
        this.appRole = appRole == null ? new AppRole() : appRole;
    }

    /** The role on the app ("ADMIN", "AGENT", "INSTRUCTOR", ...). */
    public String getRole() {
        return appRole.getRoleInFusionMobile();
    }

    public void setRole(String role) {
        // A new AppRole is built from the text on each call; null is treated as "".
        appRole = new AppRole(text(role));
    }

    public boolean isAppManager() {
        return appRole.isAdmin();
    }

    public boolean isSchoolOwner() {
        return schoolOwner;
    }

    private boolean isStudent() {
        // The comparison is exact and case-sensitive, so only the school role text "TEACHER" marks
        // a user as not a student.
        return !"TEACHER".equals(getCurrentSchoolSettings().getRoleAsString());
    }

    // Personal details

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = text(sex);
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = text(religion);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = text(state);
    }

    public String getLGA() {
        return lga;
    }

    public void setLGA(String lga) {
        this.lga = text(lga);
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = text(dateOfBirth);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = text(address);
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = text(parentName);
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = text(parentPhone);
    }

    public String getParentEmail() {
        return parentEmail;
    }

    public void setParentEmail(String parentEmail) {
        this.parentEmail = text(parentEmail);
    }

    // Institution profile

    /** The id of the user's institution. */
    public String getInstitution() {
        return institution;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public YouCampusSchool getYouCampusSchool() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", institution);
            o.put("name", institutionName);
        } catch (JSONException ignored) {
        }
        // A new object is built from institution and institutionName on each call.
        return new YouCampusSchool(o);
    }

    public String getDepartment() {
        return department;
    }

    public String getLevel() {
        return level;
    }

    public String getCourseProfile() {
        return courseProfile;
    }

    /** Whether the user still has to set up the institution profile. */
    public boolean isProfileNotUpdated() {
        // A blank id and "0" both mean that no institution has been chosen.
        return institution.length() < 1 || institution.equals("0");
    }

    public boolean getShouldProfile() {
        return shouldProfile;
    }

    /** 1 when the profile is only a class (schools), otherwise faculty, department, level, semester. */
    public int getProfileLevelCount() {
        return profileLevelCount;
    }

    // Wallet, growth and subscription

    /** The wallet balance in the school's currency, for display. */
    public String getBalance() {
        return Global.formatCurrency(balance);
    }

    public double getTotalCoinBalance() {
        // Thousands commas are removed before parsing, e.g. "1,250.50" gives 1250.5.
        return Global.getDouble(balance.replace(",", ""));
    }

    public int getReferrerCount() {
        return referrerCount;
    }

    /** The growth level, 0 (novice) to 7. */
    public int getProgress() {
        return progress;
    }

    public String getTeacherRequestStatus() {
        return teacherRequestStatus;
    }

    public String getAboutApp() {
        return aboutApp;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean getIsGlobalRegistration() {
        return globalRegistration;
    }

    public String getPremiumFee() {
        return premiumFee;
    }

    public String getPremiumImage() {
        return premiumImage;
    }

    /** The premium plan's message, Base64-encoded. */
    public String getRegistrationMessage() {
        return registrationMessage;
    }

    public ArrayList<Benefit> getBenefitArrayList() {
        return benefitArrayList;
    }

    public boolean getShouldPlayVideo() {
        return shouldPlayVideo;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean isUseVideoServer() {
        return useVideoServer;
    }

    // In lists

    /** When the user registered (for channel members, when the membership expires). */
    public String getRegistrationDate() {
        return registrationDate;
    }

    /**
     * Same field as getRegistrationDate.
     */
    public String getDateJoined() {
        return registrationDate;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstTransaction() {
        return firstTransaction;
    }

    public String getScore() {
        return score;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    // School

    public UserSchoolSettings getCurrentSchoolSettings() {
        return currentSchoolSettings;
    }

    public String getRoleForIDCard() {
        return roleForIDCard;
    }

    public void setRoleForIDCard(String roleForIDCard) {
        this.roleForIDCard = text(roleForIDCard);
    }

    /**
     * For a teacher of a subject (getsubjectmap): the entry's own id is that of the teacher's
     * assignment to the subject, userId the teacher's account.
     */
    public void setAccessibleClasses(ArrayList<String> classIds, String userId) {
        // The order matters: the entry's own id is saved as the assignment id before setId
        // replaces it with the teacher's account id; swapped, both would hold the account id. The
        // list is kept by reference and must not be null, since teachesClass calls contains on it.
        accessibleClasses = classIds;
        teacherSubjectAssignmentId = id;
        setId(userId);
    }

    public ArrayList<String> getAccessibleClasses() {
        return accessibleClasses;
    }

    public String getTeacherSubjectAssignmentId() {
        return teacherSubjectAssignmentId;
    }

    public boolean teachesClass(String classId) {
        // Exact string match against the ids given to setAccessibleClasses.
        return accessibleClasses.contains(classId);
    }

    // Bulk registration

    /** The server's answer for this account: "1" when it was created, otherwise the reason it was not. */
    public String getAccountCreationStatus() {
        return accountCreationStatus;
    }

    public void setAccountCreationStatus(String accountCreationStatus) {
        this.accountCreationStatus = text(accountCreationStatus);
    }

    public String getAccountCreationStatusText() {
        // Example: "" gives "Not created yet", "1" gives "Account created", and any other text,
        // such as a reason from the server, is shown as it is.
        if (accountCreationStatus.length() < 1) return "Not created yet";
        if (accountCreationStatus.equals("1")) return "Account created";
        return accountCreationStatus;
    }

    public int getAccountCreationStatusColor() {
        // Follows the same three cases as the status text: gray before an answer, green for "1",
        // red for a refusal.
        if (accountCreationStatus.length() < 1) return R.color.gray;
        if (accountCreationStatus.equals("1")) return R.color.review_green;
        return R.color.red;
    }
}
