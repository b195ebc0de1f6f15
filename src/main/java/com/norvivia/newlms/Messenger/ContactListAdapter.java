/*
 * Lists users by avatar and full name and supports filtering them by name or phone number.
 * students holds the full list; filteredStudents is what the list shows, and it starts as the very
 * same list object. getFilter's performFiltering builds a matching sublist, and publishResults
 * swaps it into filteredStudents and refreshes the list.
 */
package com.norvivia.newlms.Messenger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter implements Filterable {

    ManagedActivity activity;
    ArrayList<User> students;
    /**
     * The rows currently shown; getCount and getView read only this list, never students.
     */
    ArrayList<User> filteredStudents;

    public ContactListAdapter(ArrayList<User> students, final ManagedActivity activity) {
        this.students = students;
        this.activity = activity;
        filteredStudents = students;
    }

    @Override
    public int getCount() {
        return filteredStudents.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The row layout is inflated only when no existing view is passed in; otherwise the given
        // view is rebound.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.report_card_dialog, null);
        }

        final User user = filteredStudents.get(i);
        TextView text = (TextView) view.findViewById(R.id.text1);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        ImageView image = (ImageView) view.findViewById(R.id.imageView);

        LinearLayout counterLayout = (LinearLayout) view.findViewById(R.id.counterLayout);
        TextView countertext = (TextView) view.findViewById(R.id.counter);
        // The counter badge is hidden on every bind, so no unread count ever shows in this list.
        counterLayout.setVisibility(View.INVISIBLE);

        // The user's image URL and R.drawable.user are passed to the shared loader along with the
        // target ImageView.
        activity.global.loadWebImage(image, user.getImageUrl(), R.drawable.user, activity);
        text.setText(user.getFullName());

        return view;
    }

    @Override
    public Filter getFilter() {
        try {
            Filter filter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // The values object is cast straight to ArrayList<User>; performFiltering
                    // always puts either a new ArrayList or the full students list there.
                    ContactListAdapter.this.filteredStudents = (ArrayList<User>) results.values;
                    ContactListAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<User> filteredArrayNames = new ArrayList<User>();
                    // The constraint is lowercased once, and each name and phone is lowercased
                    // before comparing, so matching ignores case: "ANN" matches "Joanne Smith".
                    String text = constraint == null ? "" : constraint.toString().toLowerCase();

                    // match by name or phone; an empty constraint shows everyone
                    if (constraint != null && text.length() > 0) {
                        for (int i = 0; i < ContactListAdapter.this.students.size(); i++) {
                            try {
                                // If one user throws, for example because of a null name or phone,
                                // only that user is skipped and the loop goes on.
                                User g = students.get(i);
                                if ((g.getFullName().toLowerCase()).contains(text)
                                        || g.getPhone().toLowerCase().indexOf(text)>-1) {
                                    filteredArrayNames.add(g);
                                }
                            } catch (Exception xx) {
                            }
                        }
                        results.count = filteredArrayNames.size();
                        results.values = filteredArrayNames;
                    } else {
                        results.count = ContactListAdapter.this.students.size();
                        // An empty or null constraint returns the original students list itself,
                        // so the shown list becomes the full list again.
                        results.values = ContactListAdapter.this.students;
                    }
                    return results;
                }
            };
            return filter;
        } catch (Exception t) {

            return null;
        }
    }
}
