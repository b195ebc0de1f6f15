/*
 * Supplies the BaseAdapter plumbing for list screens. Count, item and id come from the wrapped
 * list. getView inflates getLayout(position) into a new row and passes it to the subclass's
 * two-argument getView to fill. The list is the caller's own, so changes made to it show after
 * notifyDataSetChanged.
 */
package com.norvivia.newlms.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

/**
 * Base of the app's list adapters over an ArrayList: a subclass names the row layout of a position
 * (getLayout) and fills the inflated row (getView(View, int)); inflating is done here.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    // Named so they do not shadow the fields that subclasses and their enclosing classes use.
    private final ArrayList<?> baseList;
    private final ManagedActivity baseActivity;

    public MyBaseAdapter(ArrayList<?> list, ManagedActivity managedActivity) {
        this.baseList = list;
        this.baseActivity = managedActivity;
    }

    /**
     * The layout of the row at this position.
     */
    public abstract int getLayout(int position);

    /**
     * Fills the inflated row view of this position and returns it.
     */
    public abstract View getView(View view, int position);

    /**
     * The list the adapter was built on (the caller's own list, not a copy).
     */
    public ArrayList<?> getArrayList() {
        return baseList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever asked for.
        return baseList == null ? 0 : baseList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated each time: the layout may differ between positions, so a recycled
        // view cannot be trusted to have the right one.
        LayoutInflater inflater = LayoutInflater.from(parent != null ? parent.getContext() : baseActivity);
        // Passing parent with attachToRoot false applies the row's layout params without adding
        // the row; the ListView adds it itself.
        View view = inflater.inflate(getLayout(position), parent, false);
        return getView(view, position);
    }
}
