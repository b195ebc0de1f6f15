/*
 * Holds one progress row (title, value, progress, target and type) read from JSON and maps its
 * progress to a colour resource. Parse builds one WorkUpdate per element of a JSON array string.
 * getColor reads progress as an integer through Global.getIntegerValue, with thresholds that
 * depend on the type.
 */
package com.norvivia.newlms.AccountManager;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkUpdate {
   String title = "",
   value = "",
   progress = "",
   target = "";
   private String type = "";

   /**
    * Fields are read in the order progress, target, title, value, type. getString throws on a
    * missing key and the exception is swallowed, so fields before the gap keep their values and
    * the rest stay "". For example, an object without "title" yields only progress and target.
    */
   public WorkUpdate(JSONObject object){
       try {
           setProgress(object.getString("progress"));
           setTarget(object.getString("target"));
           setTitle(object.getString("title"));
           setValue(object.getString("value"));
           setType(object.getString("type"));
       } catch (Exception e) {

       }
   }


    /**
     * A string that is not a JSON array yields an empty list. If an element is not an object, the
     * loop stops there and the entries already built are returned.
     */
    public  static ArrayList<WorkUpdate> Parse(String result){
       ArrayList<WorkUpdate> updates = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
               JSONObject object = array.getJSONObject(i);
                WorkUpdate workUpdate = new WorkUpdate(object);
                updates.add(workUpdate);
            }
        } catch (Exception e) {

        }
        return updates;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }


    /**
     * Returns an R.color resource id, not a colour value. For type "time" (any case), progress of
     * 10 or less, negatives included, is green, 11 to 59 is amber, and 60 or more is red; for
     * example, "30" gives amber.
     */
    public int getColor() {
       if (getType().equalsIgnoreCase("time")){
           // 10 or less is okay
           int progress = Global.getIntegerValue(getProgress());
           if (progress <= 0)
               return R.color.review_green;
            if (progress > 0 && progress <= 10)
                return R.color.review_green;
            else if (progress > 10 && progress < 60)
                return R.color.amber;
            else
                return R.color.red;

       }else{
           // For other types, exactly 100 is green, any other value of 50 or more (101 included)
           // is amber, and below 50 is red; for example, "75" gives amber.
           if (Global.getIntegerValue(getProgress()) == 100)
               return R.color.review_green;
            if (Global.getIntegerValue(getProgress()) >= 50)
                return R.color.amber;
            if (Global.getIntegerValue(getProgress()) < 50)
                return R.color.red;
       }

       return R.color.gray;

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
