/*
 * Wraps one study-plan record read from a JSON object and derives display text from it. The
 * constructor copies five string fields, and parse builds one plan per array element.
 * getDaysStarted turns the creation date into whole days elapsed, and getMessage phrases that
 * count as "Commenced ..." using 30-day months and 12-month years. view opens the details screen,
 * passing the plan's id and name as intent extras.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyPlan implements TimelineObject {

    String monthCount = "";
    String id = "";
    String userId = "";
    String name = "";
    String dateCreated = "";

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Keys are read in order id, month_count, user_id, name, date_created; a missing key makes
     * getString throw, so that field and every later one keep their empty-string defaults.
     */
    public StudyPlan(JSONObject studyplan) {
        try {
           setId(studyplan.getString("id"));
            setMonthCount(studyplan.getString("month_count"));
            setUserId(studyplan.getString("user_id"));
            setName(studyplan.getString("name"));
            setDateCreated(studyplan.getString("date_created"));
        } catch (JSONException e) {
        }
    }

    /**
     * Any failing element ends the loop silently, so the list holds only the plans before the bad
     * entry; an empty array gives an empty list.
     */
    public static ArrayList<StudyPlan> parse(JSONArray array){
        ArrayList<StudyPlan> plans = new ArrayList<>();
        try{
            for (int i = 0; i < array.length(); i ++){
                JSONObject object = array.getJSONObject(i);
                plans.add(new StudyPlan(object));
            }
        }catch (Exception e){}

        return plans;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(String monthCount) {
        this.monthCount = monthCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return getMonthCount() + "-month plan";
    }

    /**
     * Ownership is decided by comparing the current account id with the plan's user id, ignoring
     * case.
     */
    public boolean isMine(ManagedActivity activity){
        return activity.getMyAccount().getId().equalsIgnoreCase(getUserId());
    }

    public int getDaysStarted(){
        try{
            String dd = getDateCreated();
            // Only the date part is parsed, so the start is midnight of that day in the default
            // time zone; an empty or malformed date throws and the method returns 0.
            Date date=new SimpleDateFormat("yyyy-MM-dd").parse(dd);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date);

            Calendar c2 = Calendar.getInstance();

            // Integer division drops partial days, so 36 hours elapsed counts as 1 day; a date in
            // the future gives a negative count.
            long daysBetween = ((c2.getTimeInMillis() - c1.getTimeInMillis()) / (1000 * 60 * 60 * 24));

            return (int) daysBetween;
        }catch (Exception e){
            return 0;
        }
    }

    public String getMessage(){
        int days = getDaysStarted();

        // This branch needs at least 13 thirty-day months, i.e. 390 days or more; 400 days gives
        // 13 months, so 1 year, 1 month and 10 days, while 365 days falls to the next branch as 12
        // months and 5 days.
        if(days / 30 > 12){
            int years = (days / 30) / 12;
            int months = ((days / 30) % 12);
            int dd = days % 30;

            return "Commenced " + Post.formatText(years, "year") + ", " + Post.formatText(months, "month") + ", " + Post.formatText(dd, "day") + " ago";
        }
        else if(days >= 30){
            int mm = days / 30;
            int dd = days % 30;

            // Exact multiples of 30 leave out the day part, e.g. 60 days gives only the 2-month
            // text.
            if(dd == 0){
                return "Commenced " + Post.formatText(mm, "month") + " ago";
            }
            else{
                return "Commenced " + Post.formatText(mm, "month") + ", " + Post.formatText(dd, "day") + " ago";
            }
        }
        else if(days == 0){
            return "Commenced today";
        }
        else{
            return "Commenced " + Post.formatText(days, "day") + " ago";
        }
    }

    /**
     * StudyPlanDetailsActivity reads "id" for its server request and "name" for its title.
     */
    public void view(ManagedActivity activity){
        Intent intent = new Intent(activity, StudyPlanDetailsActivity.class);
        intent.putExtra("id", getId());
        intent.putExtra("name", getName());
        activity.startActivity(intent);
    }
}
