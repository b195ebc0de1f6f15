// Stand-in for the WizardPager library's SingleChoiceFragment: shows a SingleFixedChoicePage's title and
// choices as a single-choice list and passes the picked choice to the page.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class SingleChoiceFragment extends Fragment {

    private static final String ARG_KEY = "key";

    private SingleFixedChoicePage page;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public static SingleChoiceFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        SingleChoiceFragment fragment = new SingleChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a PageFragmentCallbacks, or a page of another type, leaves page null
        // here, so the view has no title or choices; the library's fragment throws a
        // ClassCastException instead.
        if (context instanceof PageFragmentCallbacks) {
            Page found = ((PageFragmentCallbacks) context).onGetPage(requireArguments().getString(ARG_KEY));
            if (found instanceof SingleFixedChoicePage) {
                page = (SingleFixedChoicePage) found;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(requireContext());
        title.setTextSize(20);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        listView = new ListView(requireContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (page != null) {
            title.setText(page.getTitle());
            adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, page.getChoices());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> page.onChoicePicked(position));
            page.setOnChoicesChanged(this::showChoices);
            showChoices();
        }
        return root;
    }

    private void showChoices() {
        if (listView == null || adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        listView.clearChoices();
        String picked = page.getData().getString(Page.SIMPLE_DATA_KEY);
        int index = picked == null ? -1 : page.getChoices().indexOf(picked);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        listView.requestLayout();
    }

    @Override
    public void onDestroyView() {
        if (page != null) {
            page.setOnChoicesChanged(null);
        }
        listView = null;
        adapter = null;
        super.onDestroyView();
    }
}
