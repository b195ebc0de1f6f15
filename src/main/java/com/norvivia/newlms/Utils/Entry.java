/*
 * Holds one row's title text, subtitle and image resource id, plus an optional side-click callback
 * that onSideClick runs. Four constructors cover the combinations, and any field a constructor
 * does not set keeps its default of an empty string or 0.
 */
package com.norvivia.newlms.Utils;

public class Entry {
    String text = "", subtitle = "";
    int image = 0;
    private OnSideClickListener onSideClickListener;
    public Entry(String text, int image){
        this.text = text;
        this.image = image;
    }
    public Entry(String text, String subtitle, int image){
        this.text = text;
        this.image = image;
        this.subtitle = subtitle;
    }
    public Entry(String text, String subtitle, int image, OnSideClickListener onSideClickListener){
        this.text = text;
        this.image = image;
        this.subtitle = subtitle;
        this.onSideClickListener = onSideClickListener;
    }
    /**
     * This constructor leaves image at its default of 0, so getImage returns 0 for entries built
     * this way.
     */
    public Entry(String text, String subtitle, OnSideClickListener onSideClickListener){
        this.text = text;
        this.subtitle = subtitle;
        this.onSideClickListener = onSideClickListener;
    }

    public String getText(){
        return  text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setOnSideClickListener(OnSideClickListener onSideClickListener) {
        this.onSideClickListener = onSideClickListener;
    }

    /**
     * Runs the stored callback and swallows any exception, including the NullPointerException
     * raised when no listener was ever set, so the call then does nothing.
     */
    public void onSideClick(){
        try {
            onSideClickListener.onClick();
        }catch (Exception exception){}
    }
}
