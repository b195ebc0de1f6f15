/*
 * Models a school class as an id and a display name, built directly or from JSON objects keyed
 * "id" and "class", singly or from a JSON array. The selection flag is separate from the data and
 * is never read from JSON.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.School.NameCollector;
import com.norvivia.newlms.Utils.Application;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolClass implements NameCollector{
    String id="";
    String schoolclass="";
    boolean isChecked=false;

    public SchoolClass(String id, String schoolclass) {
        this.id = id;
        this.schoolclass = schoolclass;
    }

    /**
     * Any failure ends the block silently. If "id" fails, neither field is set and both stay
     * empty. If only "class" fails, the id is kept and the name stays empty.
     */
    public SchoolClass(JSONObject json) {
        try {
            setId(json.getString("id"));
            setSchoolclass(json.getString("class"));
        }catch (Exception e){

        }
    }

    public SchoolClass() {
    }

    /**
     * Never throws. Bad JSON gives an empty list, and a failure partway keeps the classes added so
     * far; for example, a non-object third element returns the first two.
     */
    public static ArrayList<SchoolClass> parse(String data){
        ArrayList<SchoolClass> classes=new ArrayList<>();
        try {
            JSONArray ja=new JSONArray(data);
            for(int i=0;i<ja.length();i++){
                JSONObject jo=ja.getJSONObject(i);
                classes.add(new SchoolClass(jo));
            }
        }catch (Exception e){

        }
        return classes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolclass() {
        return schoolclass;
    }

    public void setSchoolclass(String schoolclass) {
        this.schoolclass = schoolclass;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The replacements run first, so "Primary 3" becomes "Pri 3", and a longer first word is cut,
     * so "Basic 4" becomes "Bas 4". If no second word exists, the caught exception returns the
     * replaced text as is.
     */
    public String getSchoolclassInShort() {
        String s = getSchoolclass().replace("Primary","Pri").replace("Nursery","Nur").replace("Creche","Cre");
        try {
            // keep at most three letters of the first word, followed by the second word
            String[] ss = Application.split(s, " ");
            s = new StringBuilder().append(ss[0].length() > 3 ? ss[0].substring(0, 3) : ss[0]).append(" ").append(ss[1]).toString();
        }catch (Exception e){

        }
        return s;
    }

    @Override
    public String getName() {
        return getSchoolclass();
    }
}
