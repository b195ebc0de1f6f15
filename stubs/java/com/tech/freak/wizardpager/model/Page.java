// Stand-in for the WizardPager library's Page: one step of a wizard, keyed by its title, holding the answer
// given on it in a Bundle and telling the model when that answer changes.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class Page {

    /** Key of the answer in the page's data. */
    public static final String SIMPLE_DATA_KEY = "_";

    protected final ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    private final String title;
    private boolean required;

    protected Page(ModelCallbacks callbacks, String title) {
        this.mCallbacks = callbacks;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        // The key is the title alone here, while in the library a page that has a parent key gets
        // that key, a colon and then the title.
        return title;
    }

    public Bundle getData() {
        return mData;
    }

    public boolean isRequired() {
        return required;
    }

    public Page setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isCompleted() {
        return true;
    }

    /** Replaces the page's data, e.g. when the wizard is restored. */
    public void resetData(Bundle data) {
        mData = data == null ? new Bundle() : data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (mCallbacks != null) {
            mCallbacks.onPageDataChanged(this);
        }
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);
}
