/*
 * Builds a list page over one shared list, objects, and fills it from the subclass's getArray.
 * onCreateView makes the adapter, wires the add button and the long-press removal, and then calls
 * refreshPage for the first fill. The subclass owns the data: addNewItem and removeItem get the
 * shown list to act on, and saveSettings runs each time the fragment pauses. refreshPage does
 * nothing until onCreateView has created the adapter, so a subclass may call it at any time.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

/**
 * A settings page of the school control panel that lists one kind of school item (classes, arms,
 * hostels, subjects). The subclass says where the items come from (getArray, read again on every
 * refreshPage), how a row shows one (setUpView, on a row holding text1), and what adding and
 * removing do; the "add" button calls addNewItem and a long press on a row offers removeItem.
 */
public abstract class AbstractSchoolSettingsFragment extends Fragment {
    /**
     * Set in onCreateView; it is null before the view exists.
     */
    public ManagedActivity activity;
    public ViewGroup root;
    /**
     * The list the adapter shows; refilled in place from getArray.
     */
    protected final ArrayList<Object> objects = new ArrayList<>();
    /**
     * Null until onCreateView runs; refreshPage checks this.
     */
    protected DynamicListAdapter listAdapter;

    /**
     * The school's current items of this page's kind.
     */
    public abstract ArrayList<?> getArray();

    /**
     * Fills a row (R.layout.school_settings_item, which holds text1) for one item.
     */
    public abstract View setUpView(View view, Object object);

    /**
     * Gets the same list the adapter shows.
     */
    protected abstract void addNewItem(ArrayList<Object> objects);

    /**
     * Gets the shown list and the item of the row that was long-pressed.
     */
    protected abstract void removeItem(ArrayList<Object> objects, Object object);

    /**
     * Called when the page is left, for pages that keep changes until then.
     */
    public abstract void saveSettings();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.school_settings_fragment, container, false);
        activity = (ManagedActivity) getActivity();
        ListView listView = root.findViewById(R.id.listView);
        // The adapter holds the objects list itself, so refreshPage can clear and refill it in
        // place and then only needs notifyDataSetChanged.
        listAdapter = new DynamicListAdapter(objects, activity) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                // The long-press listener is set again on every bind because rows are recycled;
                // each binding captures the object the row now shows.
                convertView.setOnLongClickListener(v -> {
                    // Reads the text the subclass put in text1, so the prompt names the item as
                    // the row shows it, for example "Remove JSS 1?".
                    TextView text = convertView.findViewById(R.id.text1);
                    activity.showAlert("Remove " + text.getText() + "?", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            removeItem(objects, object);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "REMOVE", "CANCEL");
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                });
                // Delegates to the subclass's setUpView and returns the view it gives back.
                return AbstractSchoolSettingsFragment.this.setUpView(convertView, object);
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.school_settings_item;
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                // The list is never filtered, so every item is always shown.
                return false;
            }
        };
        listView.setAdapter(listAdapter);
        root.findViewById(R.id.add).setOnClickListener(v -> addNewItem(objects));
        // The first fill runs after listAdapter and root are set, because refreshPage needs both.
        refreshPage();
        return root;
    }

    /**
     * Reads the items again from getArray and redraws the list, with the empty text when there
     * are none.
     */
    public void refreshPage() {
        if (listAdapter == null) return;
        objects.clear();
        ArrayList<?> items = getArray();
        // A null from getArray is treated as no items, which shows the empty text.
        if (items != null) objects.addAll(items);
        listAdapter.notifyDataSetChanged();
        // The empty view is shown only when there are 0 items; with 3 items it is GONE.
        root.findViewById(R.id.empty).setVisibility(objects.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // saveSettings runs on every pause, not only when the page closes, so it may be called
        // many times.
        saveSettings();
    }
}
