/*
 * Fragment pager adapter for a JazzyViewPager whose page count is set explicitly rather than taken
 * from data. Each page object it creates is registered with the pager under its position.
 * Returning POSITION_NONE makes every notifyDataSetChanged(int) rebuild all pages, and
 * setDontDestroy(true) stops pages from being torn down when they leave the pager.
 */
package com.norvivia.newlms.Utils;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvivia.newlms.ManagedActivity;

public abstract class DynamicTabAdapter extends FragmentStatePagerAdapter {


    int count = 0;
    boolean dontDestroy = false;
    ManagedActivity homeActivity;
    private JazzyViewPager mJazzy;


    public DynamicTabAdapter(ManagedActivity homeActivity, FragmentManager fm, JazzyViewPager mJazzy, int count) {
        super(fm);
        this.mJazzy = mJazzy;
        this.homeActivity = homeActivity;
        this.count = count;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        // Lets the pager look up the page object by its position.
        mJazzy.setObjectForPosition(obj, position);
        return obj;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void notifyDataSetChanged(int count) {
        this.count = count;
        super.notifyDataSetChanged();
    }

    @Override
    public abstract CharSequence getPageTitle(int position);

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public DynamicTabAdapter setDontDestroy(boolean b) {
        this.dontDestroy = b;
        return this;
    }

    /**
     * When dontDestroy is set, the base adapter never removes a page or saves its state, so
     * fragments scrolled away stay in place.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!dontDestroy) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public abstract Fragment getItem(int position);

}
