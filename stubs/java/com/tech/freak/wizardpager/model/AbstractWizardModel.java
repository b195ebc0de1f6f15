// Stand-in for the WizardPager library's AbstractWizardModel: the pages of a wizard (built once, by the
// subclass, the first time they are needed), passing page changes on to its listeners, saved and restored
// through a Bundle.
package com.tech.freak.wizardpager.model;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardModel implements ModelCallbacks {

    protected Activity parentActivity;
    private final List<ModelCallbacks> listeners = new ArrayList<>();
    private PageList rootPageList;

    public AbstractWizardModel(Activity activity) {
        this.parentActivity = activity;
    }

    protected abstract PageList onNewRootPageList();

    private PageList pages() {
        // The root list is built on first use here, while the library's AbstractWizardModel builds
        // it in its constructor, and a null result becomes an empty list here.
        if (rootPageList == null) {
            rootPageList = onNewRootPageList();
            if (rootPageList == null) {
                rootPageList = new PageList();
            }
        }
        return rootPageList;
    }

    @Override
    public void onPageDataChanged(Page page) {
        for (ModelCallbacks listener : new ArrayList<>(listeners)) {
            listener.onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (ModelCallbacks listener : new ArrayList<>(listeners)) {
            listener.onPageTreeChanged();
        }
    }

    public Page findByKey(String key) {
        // Only top-level pages are searched here, and getCurrentPageSequence lists only those too,
        // while the library's PageList also walks into the pages of branch pages.
        for (Page page : pages()) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    public void load(Bundle savedValues) {
        if (savedValues == null) {
            return;
        }
        for (String key : savedValues.keySet()) {
            Page page = findByKey(key);
            if (page != null) {
                page.resetData(savedValues.getBundle(key));
            }
        }
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : pages()) {
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        listeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        listeners.remove(listener);
    }

    public List<Page> getCurrentPageSequence() {
        return new ArrayList<>(pages());
    }
}
