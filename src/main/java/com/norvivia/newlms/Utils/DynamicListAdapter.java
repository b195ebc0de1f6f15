/*
 * Base list adapter that shows a filterable view of a list. Subclasses supply each item's layout
 * through getView(int, Object) and bind it in setUpView, while isFiltered decides which items a
 * search keeps. The full list is kept as given. Every count, layout and binding call indexes the
 * filtered list, which starts as the same list object and is replaced each time a filter result is
 * published.
 */
package com.norvivia.newlms.Utils;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.ManagedActivity;

import java.util.ArrayList;

public abstract class DynamicListAdapter extends MyBaseAdapter implements Filterable {
    AppCompatActivity activity;
    ArrayList<?> arrayList;
    /**
     * The list currently shown; positions passed to getCount, getView and getLayout refer to it,
     * not to arrayList.
     */
    private ArrayList<?> filteredArrayList;

    public DynamicListAdapter(ArrayList<?> list, ManagedActivity managedActivity) {
        super(list, managedActivity);
        arrayList = list;
        filteredArrayList = arrayList;
        this.activity = managedActivity;
    }

    /**
     * @param convertView item view
     * @param position    item position
     * @return view is returned by this method
     */
    public abstract View setUpView(View convertView, Object object, int position);

    /**
     * passes the object from list and you should return the layout
     * Do not inflate view inside this View.
     * This function is used to get the layout
     */
    public abstract int getView(int position, Object object);

    public ArrayList<?> getArray() {
        return filteredArrayList;
    }

    @Override
    public int getCount() {
        return filteredArrayList.size();
    }

    @Override
    public View getView(View convertView, int position) {
        return setUpView(convertView, filteredArrayList.get(position), position);
    }

    @Override
    public int getLayout(int pos) {
        return getView(pos, filteredArrayList.get(pos));
    }
/**
 * Builds a new Filter on each call. An empty or null constraint publishes the full list. Otherwise
 * the lowercased constraint goes to isFiltered for each item of the full list, and an item whose
 * check throws is left out. Android runs performFiltering off the UI thread and publishResults on
 * it, where the shown list is swapped and the view refreshed.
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
    /**
     * Receives the constraint already lowercased, so implementations should compare it against
     * lowercase text.
     */
    public abstract boolean isFiltered(Object object, String constringToMatch);
}
