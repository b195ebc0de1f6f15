/*
 * RecyclerView adapter base that adds an optional header row, text filtering and layout-manager
 * helpers. When a header layout is set, position 0 is the header and every other adapter position
 * maps to list index position - 1, in item count, view type and binding alike. Filtering runs over
 * the full list and swaps in a filtered list that all item lookups use. getSmartGridLayoutManager
 * records the column count that resizeImage later reads, so it must run before items are resized.
 */
package com.norvivia.newlms.Utils;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

abstract public class DynamicRecyclerAdapter extends RecyclerView.Adapter<DynamicRecyclerAdapter.MyViewHolder> implements Filterable, Refreshable {

    OnHeaderAttachedListener onHeaderAttachedListener;
    /**
     * Becomes true only through setHeaderView with a nonzero layout id, and nothing here sets it
     * back to false.
     */
    boolean hasHeader = false;
    int headerView = 0;
    /**
     * Set only by getSmartGridLayoutManager; while it stays 0, resizeImage leaves view sizes
     * untouched.
     */
    int columnCount = 0;
    private ManagedActivity abstractActivity;
    private ArrayList<?> arrayList;
    private ArrayList<?> filteredArrayList;

    public DynamicRecyclerAdapter(ManagedActivity abstractActivity, ArrayList<?> arrayList) {
        this.abstractActivity = abstractActivity;
        this.arrayList = arrayList;
        this.filteredArrayList = arrayList;
    }

    public GridLayoutManager getDynamicGridLayoutManager() {
        int array[] = {3, 2};
        return getDynamicGridLayoutManager(array);
    }

    /*returns a smart grid layout manager that detects list size and returns items per row after
     *veryfying the list size and the orientation*/
    public GridLayoutManager getSmartGridLayoutManager(int size) {
        // Pairs are {landscape, portrait}: 20 or more items give 4 or 3 columns, 10 to 19 give 3
        // or 2, and fewer than 10 give 2 or 1. Example: 15 items in portrait yields 2 columns.
        int array[] = {4, 3};
        if (size < 20) {
            array = new int[]{3, 2};
        }
        if (size < 10) {
            array = new int[]{2, 1};
        }
        //creating a grid layout manager
        GridLayoutManager layoutManager;
        //initializing column count to determine return image size
        int colWidth;
        //if it's a landscape
        if (abstractActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //landscape column count
            colWidth = array[0];
        } else {
            //portrait column count
            colWidth = array[1];
        }
        columnCount = colWidth;
        layoutManager = new GridLayoutManager(abstractActivity, colWidth);
        //return layout manager according to the devices orientation
        return layoutManager;
    }

    /**
     * Sizes an item view from the activity's width and height using the recorded column count. One
     * column gives full width and a third of the height; 2 or 3 columns give width divided by the
     * count and a fifth of the height. Example: width 1080 with 3 columns gives 360. Any other
     * count, such as 4 from a large grid, keeps the view's existing size.
     */
    public void resizeImage(View convertView) {
        ViewGroup.LayoutParams params = convertView.getLayoutParams();

        Log.d("yyyyyyy", "col coumt is " + columnCount);
        if (columnCount == 1) {
            params.width = abstractActivity.getWidth();
            params.height = abstractActivity.getHeight() / 3;
        }
        if (columnCount == 2) {
            //diving the screen width by number of columns
            params.width = abstractActivity.getWidth() / 2;
            //height is 1/5 of the screen height
            params.height = abstractActivity.getHeight() / 5;
        }
        if (columnCount == 3) {
            //diving the screen width by number of columns
            params.width = abstractActivity.getWidth() / 3;
            //height is 1/5 of the screen height
            params.height = abstractActivity.getHeight() / 5;
        }
        convertView.setLayoutParams(params);
    }

    /**
     * Takes {landscape, portrait} column counts and picks one by the current orientation; unlike
     * getSmartGridLayoutManager, it does not update columnCount.
     */
    public GridLayoutManager getDynamicGridLayoutManager(int array[]) {
        //creating a grid layout manager
        GridLayoutManager layoutManager;
        int colWidth;
        //if it's a landscape
        if (abstractActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //landscape column count
            colWidth = array[0];
        } else {
            //portrait column count
            colWidth = array[1];
        }
        layoutManager = new GridLayoutManager(abstractActivity, colWidth);
        //return layout manager according to the devices orientation
        return layoutManager;
    }

    public RecyclerView.LayoutManager getHorizontalLayoutManager() {
        return new LinearLayoutManager(abstractActivity, LinearLayoutManager.HORIZONTAL, false);
    }

    public RecyclerView.LayoutManager getVerticalLayoutManager() {
        /*return a linear layout manager which is vertical oriented and does not reverse the list  */
        return new LinearLayoutManager(abstractActivity, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = abstractActivity.getLayoutInflater().inflate(getLayout(), parent, false);
        if (viewType == 0 && hasHeader) {
            return new MyViewHolder(abstractActivity.getLayoutInflater().inflate(getHeaderView(), parent, false));
        }
        return new MyViewHolder(itemView);
    }

    public ArrayList<?> getArrayList() {
        return filteredArrayList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (position == 0 && hasHeader) {
            // The header is bound by the listener given to setHeaderView rather than by getView.
            onHeaderAttachedListener.getView(holder.itemView);
        } else {
            if (hasHeader) {
                // Shifts past the header so that list index 0 binds at adapter position 1.
                position = position - 1;
            }
            getView(position, filteredArrayList.get(position), holder.itemView);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (hasHeader) {
            // The header takes one extra position, so it still shows when the filtered list is
            // empty.
            return filteredArrayList.size() + 1;
        } else {
            return filteredArrayList.size();
        }
    }

    /**
     * An empty or null constraint restores the full list; otherwise an item is kept when
     * isFiltered accepts the lowercased constraint, and items whose check throws are dropped. The
     * header is never filtered and stays at position 0.
     */
    @Override
    public Filter getFilter() {

        try {
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                    final Filter.FilterResults filterResults = new Filter.FilterResults();

                    final ArrayList<Object> filtered = new ArrayList<>();

                    final String constringToMatch = charSequence == null ? "" : charSequence.toString().toLowerCase();
                    // perform your search here using the searchConstraint String.
                    if (charSequence == null || constringToMatch.length() <= 0) {

                        filterResults.count = arrayList.size();
                        filterResults.values = arrayList;

                    } else {
                        for (int i = 0; i < arrayList.size(); i++) {
                            try {
                                Object object = arrayList.get(i);
                                if (isFiltered(object, constringToMatch)) {
                                    filtered.add(object);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                        filterResults.count = filtered.size();
                        filterResults.values = filtered;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    filteredArrayList = (ArrayList<?>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        } catch (Exception e) {
            return null;
        }

    }

    public abstract int getLayout();

    public abstract void getView(int position, Object object, View view);

    public abstract boolean isFiltered(Object object, String constringToMatch);

    /* Returns the header view*/
    public int getHeaderView() {
        Log.d("xxxxx>>> size", hasHeader + "  " + headerView);
        return headerView;
    }

    /*Sets the header view*/
    public void setHeaderView(int view, OnHeaderAttachedListener headerView) {
        this.headerView = view;
        if (view != 0) {
            this.hasHeader = true;
            this.onHeaderAttachedListener = headerView;
        }
    }

    /**
     * Refreshable callback; it rebinds every row without changing which list is shown.
     */
    @Override
    public void onRefresh() {
        notifyDataSetChanged();
    }

    public interface OnHeaderAttachedListener {
        void getView(View view);
    }

    /**
     * Holds no child views; subclasses look them up from itemView in getView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }


}
