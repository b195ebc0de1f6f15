/*
 * Holds one school's profile as parsed from a server JSON object, together with the current user's
 * role data and the school's settings lists: classes, arms, terms, subjects, hostels, images,
 * roles, accessible subjects, exam settings and grading bands. Construction runs parseObject,
 * which stores the source text in rawdata and then passes the nested settings object to
 * updateSettings; the lookup and label-array methods read the lists that updateSettings fills. A
 * second group of methods ignores the parsed data and instead reads keys from the app's bundled
 * raw settings resource on each call, returning a fixed default when the key is missing or the
 * text fails to parse. The navigation methods build Intents that carry rawdata or this school's
 * id, name and logo to other activities.
 */
package com.norvivia.newlms.Objects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.Groups.SchoolIntroActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.AutoAddSchoolGroupsActivity;
import com.norvivia.newlms.School.NewSchoolGroupsActivityViewer;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class School {
    /**
     * isFusionMobile returns true only when getId() equals this value, compared with
     * case-sensitive equals.
     */
    public final static String ELEARNING_SCHOOL_ID = "0";
   /**
    * Each default here stays in place whenever parseObject cannot read the matching key, because
    * every optional key is read inside its own try block and a failure there is silently ignored.
    */
   private String id = "";
   /**
    * Default name, kept when the object has no readable name key, since that key is required and a
    * miss ends parsing.
    */
   private String name = "E-LEARNING.NG";
   /**
    * Written by parseObject from the theme key, but getTheme returns the color from the settings
    * resource, so changing this field alone does not change what getTheme reports.
    */
   private String theme = "#365899";
   private String state = "";
   private String lga = "";
   private String address = "";
   private String motto = "";
   private String logo = "";
   private String long_desc = "";
   private String phone = "";
   private String email = "";
    /**
     * parseObject never sets logOutOnIdle or isForcedSecurity; they change only through their
     * setters.
     */
    private boolean logOutOnIdle = false;
    private boolean isForcedSecurity = false;
    /**
     * Starts true, so a school without a readable show_position key keeps positions shown.
     */
    private boolean showPosition = true;
    /**
     * Display labels for the school's term, class, arm, admission number and subject concepts.
     * parseObject overwrites them from term_name, class_name, admission_num_name and subject_name;
     * subClassName has no key there and stays Arm unless setSubClassName is called.
     */
    private String termName = "Term";
    private String className = "Class";
    private String subClassName = "Arm";
    private String admissionNumName = "Admission Number";
    private  String subjectName="Subject";
    private  String subscriptionType="";
    /**
     * Per-user values read from the keys role, class, arm and matric_num. myRole drives isStudent,
     * isStaff and hasRole, and an empty or blank myRole counts as a student.
     */
    private String myRole = "";
    private String myCurrentClass = "";
    private String myCurrentArm = "";
    private String myMatricNumber = "";


    /**
     * updateSettings replaces these lists with new instances instead of clearing them, so a list
     * reference a caller got earlier keeps its old contents after a refresh.
     */
    private ArrayList<SchoolArms>schoolArmsArrayList = new ArrayList<>();
    private ArrayList<SchoolClass>schoolClassArrayList = new ArrayList<>();
    private ArrayList<SchoolTerm>schoolTermArrayList = new ArrayList<>();
    private ArrayList<SchoolSubject>schoolSubjectArrayList = new ArrayList<>();
    private ArrayList<SchoolHostel>schoolHostelArrayList = new ArrayList<>();
    private ArrayList<SchoolImage>schoolImageArrayList = new ArrayList<>();
    private ArrayList<SchoolRole>schoolRoleArrayList = new ArrayList<>();
    private ArrayList<AccessibleSubject>accessibleSubjectArrayList = new ArrayList<>();
    private ArrayList<ExamSetting> examSettingArrayList = new ArrayList<>();
    private ArrayList<GradingSystem> gradingSystemArrayList = new ArrayList<>();

    /**
     * welcomeMessage holds Base64 text that getDecodedWelcomeMessage decodes; announcement is used
     * as plain text; firstImage stores image1 before it passes through Image.checkHttp.
     */
    private String welcomeMessage = "";
    private String announcement = "";
    private String firstImage = "";


    /**
     * Starts as an empty JSON object so readRaw and toString work on a School built with no
     * arguments. parseObject replaces it with the full source object before reading any field, so
     * it holds the input even when parsing fails partway.
     */
    String rawdata = "{}";

    /**
     * Never throws: parseObject catches every exception and leaves unreadable fields at their
     * defaults.
     */
    public School(JSONObject jp)
    {
        parseObject(jp);
    }

    /**
     * Text that is not valid JSON leaves every field at its default and rawdata at the empty
     * object, with no error reported to the caller.
     */
    public School(String rawdata)
    {
        try {
            JSONObject jp1 = new JSONObject(rawdata);
            parseObject(jp1);
        }
        catch (JSONException e)
        {

        }

    }

    /**
     * Leaves all defaults in place; because parseObject is not called, every settings list is
     * empty and hasNoSettings returns true.
     */
    public School() {

    }

    /**
     * Both values come from rawdata rather than a field, which is re-parsed on each call; a
     * missing key gives an empty string through readRaw.
     */
    public String getCreationDate() {
        return readRaw("date_created");
    }

    public String getNoOfember() {
        return readRaw("noofmembers");
    }

    /**
     * optString returns an empty string for a missing key, and the catch covers a rawdata that is
     * not valid JSON, so callers always get a string and never an exception.
     */
    private String readRaw(String key) {
        try {
            return new JSONObject(rawdata).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw and is skipped; an object
     * missing keys is still added, because the constructor swallows its own errors and keeps
     * defaults. Example: an array holding an object, the number 5 and another object yields two
     * schools, in their original order.
     */
    public  static ArrayList<School> parse(JSONArray jsonArray)
    {
        ArrayList<School> schools = new ArrayList<>();
        for (int i=0; i < jsonArray.length(); i++)
        {
            try {
                School school = new School(jsonArray.getJSONObject(i));
                schools.add(school);
            }
            catch (Exception e)
            {

            }
        }
        return  schools;
    }


    /**
     * address, id and name are required and read first outside any inner try; if one is missing
     * the outer catch ends parsing, so later keys, including settings, are never read. Example: an
     * object without name sets address and id, keeps the default name, and leaves all settings
     * lists empty. Every later key except settings is optional.
     */
    private void parseObject(JSONObject jp)
    {

        try {
            // Stored first so that toString, readRaw and the Intent extras still carry the input
            // when a later read fails.
            rawdata = jp.toString();

            setAddress(jp.getString("address"));
            setId(jp.getString("id"));
            setName(jp.getString("name"));
            try {
                setFirstImage(jp.getString("image1"));
            }
            catch (Exception e)
            {}
            try {
                // A theme without a hash gets one prepended, so 365899 becomes #365899; a value
                // that already contains a hash anywhere is stored unchanged.
                String color = jp.getString("theme");
                if (!color.contains("#"))color = "#"+color;
                setTheme(color);
            }
            catch (Exception e)
            {}
            try {
                setState(jp.getString("state"));
            }catch (Exception e){}
            try {
                setLga(jp.getString("lga"));
            }catch (Exception e){}
            try {
                setMotto(jp.getString("motto"));
            }catch (Exception e){}
            try {
                setLong_desc(jp.getString("long_desc"));
            }catch (Exception e){}
            try {
                setPhone(jp.getString("phone"));
            }catch (Exception e){}
            try
            {setLogo(jp.getString("logo"));}
            catch (Exception e){}
            try
            {setEmail(jp.getString("email"));}catch (Exception e){}
            try
            {setAnnouncement(jp.getString("announcement"));}catch (Exception e){}



            try {
                // Application.toBoolean decides how the text maps to true or false; when the key
                // is missing or fails, showPosition keeps its default of true.
                setShowPosition(Application.toBoolean(jp.getString("show_position")));
            }
            catch (Exception e)
            {

            }

            try {
                setTermName(jp.getString("term_name"));
            }
            catch (Exception e)
            {

            }

            try {
                setAdmissionNumName(jp.getString("admission_num_name"));
            }
            catch (Exception e)
            {

            }

            try {
                setClassName(jp.getString("class_name"));
            }
            catch (Exception e)
            {

            }

            try {
                setSubjectName(jp.getString("subject_name"));
            }
            catch (Exception e)
            {

            }



            try {
                setSubscriptionType(jp.getString("subscription_type"));
            }
            catch (Exception e)
            {

            }

            try {
                // Only the raw role code is stored here; the list of granted roles that hasRole
                // searches comes from the role array inside settings.
                setMyRole(jp.getString("role"));
            }
            catch (Exception e)
            {

            }
            try {
                setMyCurrentClass(jp.getString("class"));
            }
            catch (Exception e)
            {

            }
            try {
                setMyCurrentArm(jp.getString("arm"));
            }
            catch (Exception e)
            {

            }
            try {
                setMyMatricNumber(jp.getString("matric_num"));
            }
            catch (Exception e)
            {

            }
          try {
                setWelcomeMessage(jp.getString("welcome_msg"));
            }
            catch (Exception e)
            {

            }



            // settings is required: when it is absent, getJSONObject throws before updateSettings
            // runs, and every settings list keeps the empty list it was initialised with. The
            // object is turned back into text because updateSettings takes a string.
            JSONObject jsonObject = jp.getJSONObject("settings");


            updateSettings(jsonObject.toString());


        }
        catch (Exception e)
        {

        }
    }

    /**
     * Checks run from the highest role down, so a user holding roles 6 and 1 reports ADMIN.
     * TEACHER needs myRole to equal 2 exactly after trimming, while the earlier checks accept any
     * myRole containing 2; so myRole 12 with no matching granted role falls through to STUDENT.
     * Any unmatched value ends as STUDENT, the same as 3.
     */
    public String getRoleAsString()
    {
        if (isAdmin())return "ADMIN";
        if (isProprietor())return "PROPRIETOR";
        if (isPrincipal())return "PRINCIPAL";
        if (isAccountant())return "ACCOUNTANT";
        if (isEditor())return "EDITOR";
        if (getMyRole().trim().equalsIgnoreCase("2"))return "TEACHER";
        if (getMyRole().trim().equalsIgnoreCase("3"))
            return "STUDENT";
        return "STUDENT";
    }

    /**
     * Blank or whitespace-only myRole counts as student, as does a value equal to 3 after
     * trimming; 23 is not a student here.
     */
    public boolean isStudent()
    {
        return getMyRole().trim().equalsIgnoreCase("3")
                ||
                getMyRole().trim().length() < 1;
    }

    /**
     * A substring test without trimming, not equality: 2, 12 and 23 all count as staff, and a
     * staff-and-student value such as 23 is staff but not a student.
     */
    public boolean isStaff()
    {
        return getMyRole().contains("2");
    }

    /**
     * Returns the source JSON text, which the navigation methods pass as the data extra so the
     * receiving activity can rebuild this School.
     */
    @Override
    public String toString() {
        return rawdata;
    }

    public String getAdmissionNumName() {
        return admissionNumName;
    }

    public void setAdmissionNumName(String admissionNumName) {
        this.admissionNumName = admissionNumName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the color key of the settings resource through getFixedSchoolColor, using the activity
     * returned by ManagedActivity.getInstance(), and returns an empty string when that key is
     * missing or the resource fails to parse.
     */
    public String getTheme() {
        return getFixedSchoolColor(ManagedActivity.getInstance());
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLga() {
        return lga;
    }

    public void setLga(String lga) {
        this.lga = lga;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLong_desc() {
        return long_desc;
    }

    public void setLong_desc(String long_desc) {
        this.long_desc = long_desc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLogOutOnIdle() {
        return logOutOnIdle;
    }

    public void setLogOutOnIdle(boolean logOutOnIdle) {
        this.logOutOnIdle = logOutOnIdle;
    }

    public boolean isForcedSecurity() {
        return isForcedSecurity;
    }

    public void setForcedSecurity(boolean forcedSecurity) {
        isForcedSecurity = forcedSecurity;
    }

    public boolean isShowPosition() {
        return showPosition;
    }

    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSubClassName() {
        return subClassName;
    }

    public void setSubClassName(String subClassName) {
        this.subClassName = subClassName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getMyRole() {
        return myRole;
    }

    public void setMyRole(String myRole) {
        this.myRole = myRole;
    }

    public String getMyCurrentClass() {
        return myCurrentClass;
    }

    public void setMyCurrentClass(String myCurrentClass) {
        this.myCurrentClass = myCurrentClass;
    }

    public String getMyCurrentArm() {
        return myCurrentArm;
    }

    public void setMyCurrentArm(String myCurrentArm) {
        this.myCurrentArm = myCurrentArm;
    }

    public String getMyMatricNumber() {
        return myMatricNumber;
    }

    public void setMyMatricNumber(String myMatricNumber) {
        this.myMatricNumber = myMatricNumber;
    }

    public static boolean overrideTheme = false;
    public static String defautltTheme = "#365899";


    /**
     * getTheme must return text that Color.parseColor accepts; otherwise parseColor throws
     * IllegalArgumentException, and that includes the empty string returned for a missing color
     * key.
     */
    public String getDarkerTheme()
    {
        return getDarkerColor(getTheme());
    }


    public static String getDarkerColor(String hexColor) {
        return getDarkerColor(Color.parseColor(hexColor));
    }

    /**
     * Scales the HSV value to 80% while hue and saturation stay the same. Example: value 0.5
     * becomes 0.4. The mask drops the alpha byte and %06X pads to six uppercase hex digits, so
     * black comes back as #000000 rather than a shorter string.
     */
    public static String getDarkerColor(int color) {
        float[] hsbvals = new float[3];
        Color.colorToHSV(color,hsbvals);
        hsbvals[2] = hsbvals[2] * 0.8f;
        return String.format("#%06X", (0xFFFFFF & Color.HSVToColor(hsbvals)));
    }

    /**
     * Maps value v to 0.2 + 0.8v, squeezing the range 0 to 1 into 0.2 to 1: black, with v 0, rises
     * to 0.2, v 0.5 becomes 0.6, and full value stays 1.0, so the result is never darker than the
     * input. Output uses the same six-digit format as getDarkerColor.
     */
    public  String getLighterTheme()
    {
        int color = Color.parseColor(getTheme());

        float[] hsbvals = new float[3];
        Color.colorToHSV(color,hsbvals);
        hsbvals[2] = 0.2f + (hsbvals[2] * 0.8f);

        String hxColor = String.format("#%06X", (0xFFFFFF & Color.HSVToColor(hsbvals)));

        return hxColor;
    }

    /**
     * Replaces all ten lists with new empty ones before parsing, so a failed or empty update
     * leaves empty lists rather than stale ones from a previous school. An empty string skips
     * parsing entirely and keeps the lists empty.
     */
    public void updateSettings(String jsonObject)
    {
         schoolArmsArrayList = new ArrayList<>();
         schoolClassArrayList = new ArrayList<>();
         schoolTermArrayList = new ArrayList<>();
         schoolSubjectArrayList = new ArrayList<>();
         schoolRoleArrayList = new ArrayList<>();
        schoolHostelArrayList = new ArrayList<>();
        schoolImageArrayList = new ArrayList<>();
        accessibleSubjectArrayList = new ArrayList<>();
        examSettingArrayList = new ArrayList<>();
        gradingSystemArrayList = new ArrayList<>();


        String rawData = jsonObject;
        if (rawData.length() > 0) {
            try {
                JSONObject schoolData = new JSONObject(rawData);
                // classes, arms, terms and subjects are required and read in this order with no
                // inner try: a missing array or entry key stops everything after it, keeping items
                // already added, and the outer catch toasts the exception text. Example: missing
                // arms leaves classes filled while arms, terms, subjects and every later list stay
                // empty.
                JSONArray jsonArray = schoolData.getJSONArray("classes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jp = jsonArray.getJSONObject(i);
                    schoolClassArrayList.add(new SchoolClass(jp.getString("id"), jp.getString("class")));
                }

                jsonArray = schoolData.getJSONArray("arms");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jp = jsonArray.getJSONObject(i);
                    schoolArmsArrayList.add(new SchoolArms(jp.getString("id"), jp.getString("subclass")));
                }

                jsonArray = schoolData.getJSONArray("terms");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jp = jsonArray.getJSONObject(i);
                    schoolTermArrayList.add(new SchoolTerm(jp.getString("id"), jp.getString("term")));
                }

                jsonArray = schoolData.getJSONArray("subjects");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jp = jsonArray.getJSONObject(i);
                    schoolSubjectArrayList.add(new SchoolSubject(jp.getString("id"), jp.getString("subject")));
                }

                // Each optional section sits in its own try; an error partway through one keeps
                // the items added before it and moves on to the next section without any toast.
                try {
                    jsonArray = schoolData.getJSONArray("hostels");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jp = jsonArray.getJSONObject(i);
                        schoolHostelArrayList.add(new SchoolHostel(jp.getString("id"), jp.getString("hostel")));
                    }
                } catch (Exception e) {

                }

                try {
                    jsonArray = schoolData.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jp = jsonArray.getJSONObject(i);
                        schoolImageArrayList.add(new SchoolImage(jp.getString("id"),jp.getString("image"),jp.getString("about")));
                    }
                } catch (Exception e) {

                }


                try {
                    // The key is role, singular; each entry's role text is what hasRole compares
                    // against.
                    jsonArray = schoolData.getJSONArray("role");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jp = jsonArray.getJSONObject(i);
                        schoolRoleArrayList.add(new SchoolRole(jp.getString("role")));
                    }
                } catch (Exception e) {

                }



                try {
                    jsonArray = schoolData.getJSONArray("subject_access");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jp = jsonArray.getJSONObject(i);
                        // Each entry carries its own classes array, passed as-is to
                        // AccessibleSubject; getAccessibleSchoolClassList later turns those ids
                        // into class names through findClassById.
                        accessibleSubjectArrayList.add(new AccessibleSubject(jp.getString("id"),jp.getString("subject_id")
                                ,jp.getJSONArray("classes")));
                    }
                } catch (Exception e) {

                }


               try {
                   jsonArray = schoolData.getJSONArray("exam_settings");
                   for (int i = 0; i < jsonArray.length(); i++) {
                       JSONObject jp = jsonArray.getJSONObject(i);
                       // highestscore goes through Application.getIntegerValue and isactivated
                       // through Application.toBoolean, so both arrive as text and are converted
                       // here.
                       examSettingArrayList.add(new ExamSetting(jp.getString("id"),jp.getString("name")
                              , Application.getIntegerValue(jp.getString("highestscore"))
                               ,Application.toBoolean(jp.getString("isactivated"))));
                   }
                   // Defaults are added only when exam_settings exists but is empty; a missing key
                   // throws and leaves the list empty with no defaults. The four active defaults
                   // take 20 + 20 + 10 + 50 = 100 in the slot where highestscore normally goes,
                   // and the last two are inactive with 0.
                   if (jsonArray.length() < 1)
                   {
                       examSettingArrayList.add(new ExamSetting("1","CA 1",20,true));
                       examSettingArrayList.add(new ExamSetting("2","CA 2",20,true));
                       examSettingArrayList.add(new ExamSetting("3","Attendance",10,true));
                       examSettingArrayList.add(new ExamSetting("4","Exam",50,true));
                       examSettingArrayList.add(new ExamSetting("5","Test 5",0,false));
                       examSettingArrayList.add(new ExamSetting("6","Test 6",0,false));
                   }
               } catch (Exception e) {

               }




                try {
                     jsonArray = schoolData.getJSONArray("grading_system");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jp = jsonArray.getJSONObject(i);
                        gradingSystemArrayList.add(new GradingSystem(jp.getString("id"),jp.getString("name")
                                ,Application.getIntegerValue(jp.getString("minimum"))
                                ,Application.getIntegerValue(jp.getString("maximum"))));
                    }
                    // Same rule as exam settings: defaults only for an existing empty array.
                    // Adjacent bands share an edge, for example F ends at 30 where E starts; this
                    // method does not decide which band owns a score of exactly 30, and the bands
                    // run from 0 up to 100.
                    if (jsonArray.length() < 1)
                    {

                        gradingSystemArrayList.add(new GradingSystem("1","F"
                                ,0
                                ,30));
                        gradingSystemArrayList.add(new GradingSystem("2","E"
                                ,30
                                ,40));
                        gradingSystemArrayList.add(new GradingSystem("3","D"
                                ,40
                                ,50));
                        gradingSystemArrayList.add(new GradingSystem("4","C"
                                ,50
                                ,60));
                        gradingSystemArrayList.add(new GradingSystem("5","B"
                                ,60
                                ,70));
                        gradingSystemArrayList.add(new GradingSystem("6","A"
                                ,70
                                ,100));
                    }
                } catch (Exception e) {

                }

            } catch (JSONException e) {
                // Reached for the four required arrays or for text that is not valid JSON; the
                // toast goes through the activity from ManagedActivity.getInstance(), not through
                // a caller-supplied context.
                ManagedActivity.getInstance().toast(e.toString());
            }


        }
    }

    /**
     * True only when both arms and classes are empty; terms, subjects and the optional lists are
     * not checked.
     */
    public boolean hasNoSettings()
    {
        return schoolArmsArrayList.size() < 1
                && schoolClassArrayList.size() <1;
    }

    /**
     * Getters return the live lists, so changes a caller makes appear here until the next
     * updateSettings swaps in new lists.
     */
    public ArrayList<SchoolArms> getSchoolArmsArrayList() {
        return schoolArmsArrayList;
    }

    public ArrayList<SchoolClass> getSchoolClassArrayList() {
        return schoolClassArrayList;
    }

    public ArrayList<SchoolTerm> getSchoolTermArrayList() {
        return schoolTermArrayList;
    }

    public ArrayList<SchoolSubject> getSchoolSubjectArrayList() {
        return schoolSubjectArrayList;
    }








    /**
     * Passes true for selectSubject, giving the Select Arm prompt at index 0.
     */
    public String[] getSchoolArmsList(boolean includeSubjectPrompt)
    {
        return getSchoolArmsList(includeSubjectPrompt,true);
    }
    /**
     * With the prompt the array is one longer and arm names start at index 1. Example: three arms
     * with includeSubjectPrompt true give four entries, Select Arm or All Arms first; without it,
     * three. selectSubject matters only when the prompt is included.
     */
    public String[] getSchoolArmsList(boolean includeSubjectPrompt,boolean selectSubject)
    {
        String[] strings = new String[schoolArmsArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[schoolArmsArrayList.size() + 1];
            if (selectSubject) {
                strings[i] = "Select Arm";
            }
            else {
                strings[i] = "All Arms";
            }
            i+=1;
        }
        for (SchoolArms schoolArms : schoolArmsArrayList)
        {
            strings[i] = schoolArms.getArm();
            i++;
        }

        return strings;
    }


    /**
     * Same layout as getSchoolArmsList with a fixed Select Class prompt: the class at list index k
     * sits at array index k + 1 when the prompt is included, and at k otherwise.
     */
    public String[] getSchoolClassList(boolean includeSubjectPrompt)
    {
        String[] strings = new String[schoolClassArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[schoolClassArrayList.size() + 1];
            strings[i] = "Select Class";
            i+=1;
        }
        for (SchoolClass schoolClass : schoolClassArrayList)
        {
            strings[i] = schoolClass.getSchoolclass();
            i++;
        }

        return strings;
    }

    /**
     * Labels follow the order of the subject's own class ids, not the school's class list; an id
     * with no matching class becomes an empty string, so positions still line up with getClasses.
     */
    public String[] getAccessibleSchoolClassList(AccessibleSubject accessibleSubject,boolean includeSubjectPrompt)
    {
        String[] strings = new String[accessibleSubject.getClasses().size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[accessibleSubject.getClasses().size() + 1];
            strings[i] = "Select Class";
            i+=1;
        }
        for (String schoolClass : accessibleSubject.getClasses())
        {
            strings[i] = findClassById(schoolClass);
            i++;
        }

        return strings;
    }




    /**
     * Same prompt-then-names layout; term k is at array index k + 1 when the Select Term prompt is
     * included.
     */
    public String[] getSchoolTermList(boolean includeSubjectPrompt)
    {
        String[] strings = new String[schoolTermArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[schoolTermArrayList.size() + 1];
            strings[i] = "Select Term";
            i+=1;
        }
        for (SchoolTerm schoolTerm : schoolTermArrayList)
        {
            strings[i] = schoolTerm.getTerm();
            i++;
        }

        return strings;
    }

    /**
     * Same layout with a Select Hostel prompt; with no hostels and no prompt the result is an
     * empty array.
     */
    public String[] getSchoolHostelList(boolean includeSubjectPrompt)
    {
        String[] strings = new String[schoolHostelArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[schoolHostelArrayList.size() + 1];
            strings[i] = "Select Hostel";
            i+=1;
        }
        for (SchoolHostel schoolHostel : schoolHostelArrayList)
        {
            strings[i] = schoolHostel.getName();
            i++;
        }

        return strings;
    }

    /**
     * Same layout with a Select Subject prompt, listing every school subject rather than only
     * accessible ones.
     */
    public String[] getSchoolSubjectList(boolean includeSubjectPrompt)
    {
        String[] strings = new String[schoolSubjectArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[schoolSubjectArrayList.size() + 1];
            strings[i] = "Select Subject";
            i+=1;
        }
        for (SchoolSubject schoolSubject : schoolSubjectArrayList)
        {
            strings[i] = schoolSubject.getName();
            i++;
        }

        return strings;
    }

    /**
     * Resolves each accessible subject's subject id to its name through findSubjectById; unknown
     * ids give empty strings, which keeps positions aligned with getAccessibleSubjectArrayList.
     */
    public String[] getAccessibleSchoolSubjectList(boolean includeSubjectPrompt)
    {
        String[] strings = new String[accessibleSubjectArrayList.size()];
        int i = 0;
        if (includeSubjectPrompt)
        {
            strings = new String[accessibleSubjectArrayList.size() + 1];
            strings[i] = "Select Subject";
            i+=1;
        }
        for (AccessibleSubject schoolSubject : accessibleSubjectArrayList)
        {
            strings[i] = findSubjectById(schoolSubject.getSubjectId());
            i++;
        }

        return strings;
    }

    /**
     * Case-insensitive match on the class name; the first match wins when names repeat, and a miss
     * returns an empty string.
     */
    public String findClassId(String name)
    {
        for (SchoolClass schoolClass : schoolClassArrayList)
        {
            if (schoolClass.getSchoolclass().equalsIgnoreCase(name))return  schoolClass.getId();
        }

       return "";
    }

    /**
     * Returns the list position of the first class whose name matches case-insensitively; a miss
     * also returns 0, the same as a match on the first class.
     */
    public int findClassPosition(String name)
    {
        int i = 0;
        for (SchoolClass schoolClass : schoolClassArrayList)
        {
            if (schoolClass.getSchoolclass().equalsIgnoreCase(name))return i;
            i+=1;
        }

        return 0;
    }

    /**
     * Returns a new empty SchoolClass instead of null when no id matches, compared
     * case-insensitively.
     */
    public SchoolClass findClass(String id)
    {
        for (SchoolClass schoolClass : schoolClassArrayList)
        {
            if (schoolClass.getId().equalsIgnoreCase(id))return  schoolClass;
        }

        return new SchoolClass();
    }

    /**
     * Case-insensitive subject name to id; first match wins, empty string when none matches.
     */
    public String findSubjectId(String name)
    {
        for (SchoolSubject schoolClass : schoolSubjectArrayList)
        {
            if (schoolClass.getName().equalsIgnoreCase(name))return  schoolClass.getId();
        }

        return "";
    }


    /**
     * Case-insensitive arm name to id; first match wins, empty string when none matches.
     */
    public String findArmId(String name)
    {
        for (SchoolArms arms : schoolArmsArrayList)
        {
            if (arms.getArm().equalsIgnoreCase(name))return  arms.getId();
        }

        return "";
    }

    /**
     * Position of the first arm whose name matches; a miss returns 0, the same as a match on the
     * first arm.
     */
    public int findArmPosition(String name)
    {
        int i = 0;
        for (SchoolArms arms : schoolArmsArrayList)
        {
            if (arms.getArm().equalsIgnoreCase(name))return i;
            i+=1;
        }

        return 0;
    }


    /**
     * Case-insensitive term name to id; empty string when none matches.
     */
    public String findTermId(String name)
    {
        for (SchoolTerm schoolTerm : schoolTermArrayList)
        {
            if (schoolTerm.getTerm().equalsIgnoreCase(name))return  schoolTerm.getId();
        }

        return "";
    }

    /**
     * Reverse of findTermId: id to term name, comparing ids case-insensitively; empty string when
     * none matches.
     */
    public String findTermById(String termId)
    {
        for (SchoolTerm schoolTerm : schoolTermArrayList)
        {
            if (schoolTerm.getId().equalsIgnoreCase(termId))return  schoolTerm.getTerm();
        }

        return "";
    }


    /**
     * Class id to class name, case-insensitive; empty string on a miss, which
     * getAccessibleSchoolClassList passes straight into its labels.
     */
    public String findClassById(String classId)
    {
        for (SchoolClass schoolTerm : schoolClassArrayList)
        {
            if (schoolTerm.getId().equalsIgnoreCase(classId))return  schoolTerm.getSchoolclass();
        }

        return "";
    }

    /**
     * True when any class in the school list has this id, compared case-insensitively;
     * myCurrentClass is not consulted.
     */
    public boolean isInClass(String classId)
    {
        for (SchoolClass schoolTerm : schoolClassArrayList)
        {
            if (schoolTerm.getId().equalsIgnoreCase(classId))return  true;
        }

        return false;
    }



    /**
     * Arm id to arm name, case-insensitive; empty string on a miss.
     */
    public String findArmById(String armId)
    {
        for (SchoolArms arms : schoolArmsArrayList)
        {
            if (arms.getId().equalsIgnoreCase(armId))return  arms.getArm();
        }

        return "";
    }

  /**
   * Subject id to subject name, case-insensitive; used by getAccessibleSchoolSubjectList, and
   * returns an empty string on a miss.
   */
  public String findSubjectById(String subjectId)
    {
        for (SchoolSubject arms : getSchoolSubjectArrayList())
        {
            if (arms.getId().equalsIgnoreCase(subjectId))return  arms.getName();
        }

        return "";
    }



    public ArrayList<SchoolHostel> getSchoolHostelArrayList() {
        return schoolHostelArrayList;
    }

    /**
     * Hostel id to hostel name, case-insensitive; empty string on a miss.
     */
    public String findHostelByID(String hostelid)
    {
        for (SchoolHostel arms : getSchoolHostelArrayList())
        {
            if (arms.getId().equalsIgnoreCase(hostelid))return  arms.getName();
        }

        return "";
    }



    /**
     * Matches ids exactly with case-sensitive equals and returns -1 on a miss, unlike
     * findArmPosition, which matches names and returns 0.
     */
    public int getArmIndexInArray(String id)
    {
        int index = 0;
        for (SchoolArms arms : schoolArmsArrayList)
        {
            if (arms.getId().equals(id))
            {
                return index;
            }
            index+=1;
        }

        return -1;
    }

    /**
     * Same as getArmIndexInArray for classes: exact id match, -1 when none.
     */
    public int getClassIndexInArray(String id)
    {
        int index = 0;
        for (SchoolClass arms : schoolClassArrayList)
        {
            if (arms.getId().equals(id))
            {
                return index;
            }
            index+=1;
        }

        return -1;
    }


    /**
     * Case-insensitive hostel name to id; empty string on a miss.
     */
    public String findHostelId(String name)
    {
        for (SchoolHostel schoolClass : getSchoolHostelArrayList())
        {
            if (schoolClass.getName().equalsIgnoreCase(name))return  schoolClass.getId();
        }

        return "";
    }

    public ArrayList<SchoolImage> getSchoolImageArrayList() {
        return schoolImageArrayList;
    }

    /**
     * Plain concatenation of InternetReader.defimagedir and the logo value; an empty logo yields
     * just the directory prefix.
     */
    public String getLogoUrl() {
        return InternetReader.defimagedir+getLogo();
    }

    /**
     * True through granted role 6 or when the account singleton reports isSchoolOwner; the second
     * path skips hasRole, so it holds even when myRole marks the user as a student.
     */
    public boolean isAdmin() {
        return hasRole("6") || ManagedActivity.getInstance().getMyAccountSingleton().isSchoolOwner();
    }

    public boolean isEditor() {
        return hasRole("1");
    }

    public boolean isAccountant() {
        return hasRole("3");
    }

    public boolean isPrincipal() {
        return hasRole("4");
    }

    public boolean isTeacher() {
        return hasRole("2");
    }

    public boolean isProprietor()
    {
        return hasRole("5");
    }

    /**
     * Any one of admin, proprietor or principal counts as management; editor, accountant and
     * teacher do not.
     */
    public boolean isManagement()
    {
        return isAdmin() || isProprietor() || isPrincipal();
    }


    /**
     * Students never hold granted roles; otherwise myRole must pass isStaff and the code must
     * appear in schoolRoleArrayList, compared case-insensitively. Example: myRole 2 with granted
     * roles 1 and 4 makes isEditor and isPrincipal true, while myRole 5 fails isStaff and every
     * check returns false.
     */
    private boolean hasRole(String role)
    {
        if (isStudent())return  false;
        if (isStaff())
        {
            for (SchoolRole  schoolImage : schoolRoleArrayList)
            {
                if (schoolImage.getRole().equalsIgnoreCase(role))
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Not set by parseObject; it stays null until setCurrentTerm is called.
     */
    private String currentTerm ;

    public String getCurrentTerm() {
        return currentTerm;
    }

    public void setCurrentTerm(String currentTerm) {
        this.currentTerm = currentTerm;
    }

    public ArrayList<AccessibleSubject> getAccessibleSubjectArrayList() {
        return accessibleSubjectArrayList;
    }






    public ArrayList<ExamSetting> getExamSettingArrayList() {
        return examSettingArrayList;
    }


    public ArrayList<GradingSystem> getGradingSystemArrayList() {
        return gradingSystemArrayList;
    }


    /**
     * Extras are schoolid, name, image, which is the raw logo value rather than getLogoUrl, and
     * isschool set to true.
     */
    public Intent createViewIntent(ManagedActivity context)
    {
        Intent intent = new Intent(context, ChannelViewerActivity.class);

        intent.putExtra("schoolid",getId());
        intent.putExtra("name",getName());
        intent.putExtra("image",getLogo());
        intent.putExtra("isschool",true);

        return intent;
    }

    public void viewSchoolPosts(ManagedActivity context)
    {
        Intent intent = createViewIntent(context);
        context.startActivity(intent);
    }

    /**
     * Passes the full rawdata so the intro screen can rebuild the School, and also writes it to
     * the debug log.
     */
    public void viewProspectus(ManagedActivity context)
    {

        Intent intent = new Intent(context, SchoolIntroActivity.class);
        intent.putExtra("data",rawdata);
        Log.d("xxxxxxxxxxxx",rawdata);
        context.startActivity(intent);
    }


    public boolean isFusionMobile()
    {
        return getId().equals(ELEARNING_SCHOOL_ID);
    }


    /**
     * Decodes welcomeMessage, which parseObject reads from welcome_msg, as Base64 through
     * MyBase64.
     */
    public String getDecodedWelcomeMessage()
    {
        return MyBase64.decodeToString(getWelcomeMessage());
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }


    /**
     * Tests the stored text directly without decoding it.
     */
    public boolean hasAnnouncement()
    {
        return getAnnouncement().length() > 0;
    }

    /**
     * Decodes on every call and tests the decoded length, so an encoded value that decodes to
     * nothing counts as no message.
     */
    public  boolean hasWelcomeMessage()
    {
        return getDecodedWelcomeMessage().length() > 0;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * Passes firstImage, read from image1, through Image.checkHttp on each call.
     */
    public String getFirstImageUrl() {
        return Image.checkHttp(firstImage);
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    /**
     * Reads the id key of the settings resource, the same key as getFixedSchoolID and the static
     * getFixedId; a missing key gives an empty string.
     */
    public String getFixedId(ManagedActivity app)
    {
        return getParams(app,"id");
    }

    public String getFixedAppName(ManagedActivity app)
    {
        return getParams(app,"name");
    }

    /**
     * Static variant for callers that only hold a Context: opens the settings raw resource
     * directly and reads name. Only JSONException is caught, and it gives an empty string.
     */
    public static String getFixedName (Context app)
    {
            try {
                 InputStream raw =
                         app.getResources().openRawResource(R.raw.settings);
                InputStreamReader rd = new InputStreamReader(raw);
                JSONObject object = new JSONObject(ManagedActivity.Input2string(rd));
                return object.getString("name");
            } catch (JSONException e) {
                return "";
            }
    }

    public String getFixedSchoolColor(ManagedActivity app)
    {
        return getParams(app,"color");
    }


    public String getFixedSchoolID(ManagedActivity app)
    {
        return getParams(app,"id");

    }

    public String getFixedAbout(ManagedActivity app)
    {
        return getParams(app,"aboutus");

    }


    public String getFixedPhoneNumber(ManagedActivity app)
    {
        return getParams(app,"phone");

    }

    /**
     * Falls back to the phone key when whatsapp_phone is missing or empty, since getParams turns a
     * missing key into an empty string.
     */
    public String getFixedWhatsAppNumber(ManagedActivity app)
    {
       String wsphone= getParams(app,"whatsapp_phone");
       if (wsphone.isEmpty())
           return getFixedPhoneNumber(app);
       else return wsphone;

    }
    public String getFixedObjective(ManagedActivity app)
    {
        return getParams(app,"objective");

    }
    public String getFixedLongName(ManagedActivity app)
    {
       return getParams(app,"longname");
    }


    /**
     * Unlike most flags here, defaults to true when the resource fails to parse or has no can_post
     * key.
     */
    public boolean canPost(ManagedActivity App)
    {
        boolean btn_post = true;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_post  = jp1.getBoolean("can_post");
        }
        catch (JSONException e)
        {
            btn_post = true;
        }
        return btn_post;
    }

    /**
     * The boolean flags below share one pattern: re-read and re-parse the settings resource on
     * each call, then getBoolean; a missing key or a value that is not a boolean throws
     * JSONException, and the method returns its fallback.
     */
    public boolean hasCart(ManagedActivity App)
    {
        boolean btn_post = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_post  = jp1.getBoolean("has_cart");
        }
        catch (JSONException e)
        {
            btn_post = false;
        }
        return btn_post;
    }



    public boolean hasNetworkingMarketing(ManagedActivity App)
    {
        boolean btn_post = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_post  = jp1.getBoolean("networkingmarketing");
        }
        catch (JSONException e)
        {
            btn_post = false;
        }
        return btn_post;
    }


    public boolean isCompanyApp(ManagedActivity App)
    {
        boolean btn_post = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_post  = jp1.getBoolean("iscompany");
        }
        catch (JSONException e)
        {
            btn_post = false;
        }
        return btn_post;
    }

    public boolean shouldShowPortal(ManagedActivity App)
    {
        boolean btn_portal = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_portal  = jp1.getBoolean("showportal");
        }
        catch (JSONException e)
        {
            btn_portal = false;
        }
        return btn_portal;
    }

    public boolean hasDepartments(ManagedActivity App)
    {
        boolean btn_portal = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            btn_portal  = jp1.getBoolean("hasdepartments");
        }
        catch (JSONException e)
        {
            btn_portal = false;
        }
        return btn_portal;
    }

    /**
     * Shared string reader for the instance getters; each call re-reads the resource, and any
     * JSONException, including a missing key, gives an empty string.
     */
    private String getParams(ManagedActivity App,String key)
    {
        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            return   jp1.getString(key);
        }

        catch (JSONException e)
        {
           return "";
        }

    }

    /**
     * Static twin of getFixedName for the id key, reading the raw resource through the given
     * Context.
     */
    public static String getFixedId (Context app)
    {
            try {
                InputStream raw =
                        app.getResources().openRawResource(R.raw.settings);
                InputStreamReader rd = new InputStreamReader(raw);
                JSONObject object = new JSONObject(ManagedActivity.Input2string(rd));
                return object.getString("id");
            } catch (JSONException e) {
                return "";
            }
    }



    /**
     * Both short overloads forward to the full form with no department, an empty title and the
     * aggregator check enabled.
     */
    public void viewChannels(ManagedActivity managedActivity)
    {
        viewChannels(managedActivity,true);
    }
    public void viewChannels(ManagedActivity managedActivity, boolean isChannelIntent)
    {
        viewChannels(managedActivity,isChannelIntent,"","",false);
    }
    /**
     * Checks demo mode first, then the aggregator path, then opens the groups viewer. The demo and
     * aggregator flags come from the current school singleton, not from this instance, but the
     * data extra carries this School.
     */
    public void viewChannels(ManagedActivity managedActivity, boolean isChannelIntent,String dept,String title,boolean skipAggregatorCheck)
    {
        // Demo mode shows an alert and returns before any Intent is started.
        if (managedActivity.getCurrentSchoolSingleton().isDemoMode(managedActivity)){
            managedActivity.showAlert("Content development is still in progress. Please check back later");
            return;
        }


        Intent intente = new Intent(managedActivity, NewSchoolGroupsActivityViewer.class);

        Log.d("sdfalsdkfjlaskd","all settin "+managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)
                +" >>>"+managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity));

        // Taken only when skipAggregatorCheck is false, the app is an aggregator and the account's
        // getShouldProfile is true; this branch always returns without opening the groups viewer.
        if (!skipAggregatorCheck && (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
                && managedActivity.getMyAccountSingleton().getShouldProfile()
        ) {
            if (managedActivity.getMyAccountSingleton().isProfileNotUpdated())
            {
                 // UPDATE opens an institution picker; its result is cast to YouCampusSchool, so
                 // the picker must hand back that type before viewAllCourses runs.
                 managedActivity.showAlert("You need to update your institution first", new OnAlertButtonClickListener() {
                     @Override
                     public void onSelect() {
                          new ActionUtil(managedActivity).selectInstitution(o -> {
                              ((YouCampusSchool)o).viewAllCourses(managedActivity);
                          });
                     }

                     @Override
                     public void onCancel() {}
                 },"UPDATE",null);
            }
            else {
                // With an updated profile, goes straight to the account's stored school and its
                // course list.
                managedActivity.getMyAccountSingleton().getYouCampusSchool().viewAllCourses(managedActivity);
            }

            return;
        }

        managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity);

        // Extras are the full JSON as data and the channel flag; the department extras are added
        // only when dept is non-empty.
        intente.putExtra("data",toString());
        intente.putExtra("viewchannels",isChannelIntent);

        if (dept.length() > 0)
        {
            intente.putExtra("viewdepts",true);
            intente.putExtra("department",dept);
            intente.putExtra("title",title);
        }



        managedActivity.startActivity(intente);
    }

   /**
    * Opens the auto-add screen with this school's JSON as the data extra.
    */
   public  void viewAutoChannels(ManagedActivity managedActivity)
   {
       Intent intent = new Intent(managedActivity, AutoAddSchoolGroupsActivity.class);
       intent.putExtra("data",toString());
       managedActivity.startActivity(intent);
   }

    public String getFixedDistributorMessage(ManagedActivity app)
    {
        // Reads the key spelled distibutormessage; the two distributor getters below use the same
        // spelling.
        return getParams(app,"distibutormessage");
    }



    /**
     * Falls back to a fixed label when the key is missing or empty.
     */
    public String getCreateChannelText(ManagedActivity app)
    {
       String fx = getParams(app,"create_channel_message");
       if (fx.length() < 1)fx = "CREATE NEW CHANNEL";

       return fx;
    }
    public String getFixedDistributorPhone(ManagedActivity app)
    {
       return getParams(app,"distibutorphone");

    }
    public String getFixedDistributorCompany(ManagedActivity app)
    {
        return getParams(app,"distibutorcompany");
    }

    public String getChannelName(ManagedActivity app)
    {
        return getParams(app,"channel_name");
    }





    public boolean showDistributor(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showdistributor");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean showPastQuestions(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showpastquestions");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }



    public boolean showAdCourseButton(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showadcoursebutton");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    public boolean showSDCard(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showmemorycard");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    /**
     * Fallbacks differ by path: false is only the initial value, but a parse failure sets true, so
     * a settings resource without showwallet shows the wallet.
     */
    public boolean showWallet(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showwallet");
        }
        catch (JSONException e)
        {
            showdistributor = true;
        }
        return showdistributor;
    }


    public boolean showNewSDCard(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showchannelmemorycard");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean showChannelNumbers(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showChannelNumber");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    public boolean useRechargeCard(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("userechargecard");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }



    public boolean allowChannelCreation(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("allowchannelcreation");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean allowChannelDownload(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("allowchanneldownload");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean allowWifiUsage(ManagedActivity App)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(App.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("allow_wifi");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    /**
     * All three must hold: not a company app, past questions shown, and a fixed id other than 48,
     * compared case-insensitively; each part re-reads the settings resource.
     */
    public  boolean hasSpecialExams(ManagedActivity managedActivity)
    {
        return !isCompanyApp(managedActivity)
                && showPastQuestions(managedActivity)
                &&   (!getFixedId(managedActivity).equalsIgnoreCase("48"));
    }


    /**
     * Decides the aggregator branch in viewChannels; a missing key gives false, so the groups
     * viewer opens.
     */
    public boolean isAggregator(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("aggregator");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean isSecondary(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("secondary");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean isChannelHomePage(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("channelhomepage");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    /**
     * Keeps Month when the key is missing or the resource fails to parse.
     */
    public String getPastQuestionDurationText(ManagedActivity activity)
    {
        String duration = "Month";

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            duration  = jp1.getString("pastquestionduration");
        }
        catch (JSONException e)
        {

        }
        return duration;
    }

    public boolean showQuestionsInHome(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showquestionsinhome");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    public boolean isNewChannelList(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("newchannellist");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    /**
     * Falls back to true, both initially and on any parse failure.
     */
    public boolean isMonthlyPaymentForPastQuestions(ManagedActivity activity)
    {
        boolean showdistributor = true;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("monthlypaymentforpqs");
        }
        catch (JSONException e)
        {
            showdistributor = true;
        }
        return showdistributor;
    }




    public boolean isLanguageApp(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("isLanguage");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }


    public boolean isYouCampusApp(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("youcampus_app");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    public boolean showChannelCreator(ManagedActivity activity)
    {
        boolean showdistributor = false;

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            showdistributor  = jp1.getBoolean("showchannelcreator");
        }
        catch (JSONException e)
        {
            showdistributor = false;
        }
        return showdistributor;
    }

    /**
     * Empty string when youcampus_institution_id is missing.
     */
    public String getYouCampusID(ManagedActivity activity)
    {

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            return  jp1.getString("youcampus_institution_id");
        }
        catch (JSONException e)
        {
           return "";
        }
    }


    /**
     * Falls back to a fixed currency symbol when the currency key is missing.
     */
    public String getCurrency(ManagedActivity activity)
    {

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            return  jp1.getString("currency");
        }
        catch (JSONException e)
        {
           return "₦";
        }
    }


    public  boolean hasMarketPlace(ManagedActivity activity)
    {
        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            return  jp1.getBoolean("marketplace");
        }
        catch (JSONException e)
        {
            return false;
        }

    }



    /**
     * Read by viewChannels through the current school singleton to block navigation with an alert;
     * false when the key is missing.
     */
    public  boolean isDemoMode(ManagedActivity activity)
    {
        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            return  jp1.getBoolean("isdemo");
        }
        catch (JSONException e)
        {
            return false;
        }

    }

    /**
     * Falls back to a fixed root name when rootname is missing or the resource fails to parse.
     */
    public String getRootName(ManagedActivity activity)
    {

        try {
            JSONObject jp1 = new JSONObject(activity.readFileFromRaw(R.raw.settings));
            return  jp1.getString("rootname");
        }
        catch (JSONException e)
        {
           return "Fusion";
        }
    }




}
