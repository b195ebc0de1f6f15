// Stand-in for the WizardPager library's ReviewFragment: the last step of a wizard, listing each page's title
// and answer; tapping a line asks the host to go back to that page.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class ReviewFragment extends Fragment implements ModelCallbacks {

    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    private Callbacks callbacks;
    private AbstractWizardModel model;
    private final ArrayList<ReviewItem> items = new ArrayList<>();
    private ArrayAdapter<ReviewItem> adapter;

    public ReviewFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Callbacks is ignored here, so the list stays empty, while
        // the library's ReviewFragment throws a ClassCastException for such a host.
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
            model = callbacks.onGetModel();
            model.registerListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<ReviewItem>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ReviewItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDisplayValue() == null ? "" : item.getDisplayValue());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callbacks != null) {
                callbacks.onEditScreenAfterReview(items.get(position).getPageKey());
            }
        });
        refresh();
        return listView;
    }

    private void refresh() {
        items.clear();
        if (model != null) {
            // The items stay in page order here, while the library sorts them by each ReviewItem's
            // weight, which this stub does not have.
            for (Page page : model.getCurrentPageSequence()) {
                page.getReviewItems(items);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        refresh();
    }

    @Override
    public void onPageTreeChanged() {
        refresh();
    }

    @Override
    public void onDetach() {
        if (model != null) {
            model.unregisterListener(this);
        }
        callbacks = null;
        model = null;
        super.onDetach();
    }
}
