/*
 * Holds one settings row: a name, a value, a subtitle defaulting to "Tap to update", and either an
 * action listener or a drawable resource id. The first constructor sets the listener and leaves
 * drawable at 0. The second sets the drawable and leaves the listener null.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.OnActionCompleteListener;

public class StoreSetting {
    String name;
    String value;
    /**
     * Default subtitle, kept unless setActivity replaces it.
     */
    String activity = "Tap to update";
    OnActionCompleteListener onActionCompleteListener;
    /**
     * 0 means no drawable was given, which is the case for rows made with the listener
     * constructor.
     */
    int drawable = 0;

    public StoreSetting(String name,String value,OnActionCompleteListener onActionCompleteListener){
        this.name = name;
        this.value = value;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public StoreSetting(String name,String value,int drawable){
        this.name = name;
        this.value = value;
        this.onActionCompleteListener = null;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getActivity() {
        return activity;
    }

    /**
     * Returns this so the subtitle can be set in the same expression that creates the row.
     */
    public StoreSetting setActivity(String activity) {
        this.activity = activity;
        return this;
    }

    public OnActionCompleteListener getOnActionCompleteListener() {
        return onActionCompleteListener;
    }

    public void setOnActionCompleteListener(OnActionCompleteListener onActionCompleteListener) {
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
