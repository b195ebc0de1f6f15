// Stand-in for the WizardPager library's SingleFixedChoicePage: a step where one choice is picked from a list.
// With an item-click listener the page is completed only when the listener calls activateNextPage() (after it
// has loaded what the next step needs); resetPage() clears the pick so the user picks again.
package com.tech.freak.wizardpager.model;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.ui.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleFixedChoicePage extends Page {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final String ACTIVATED_KEY = "activated";

    private final ArrayList<String> choices = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Runnable onChoicesChanged;

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public SingleFixedChoicePage setChoices(String... choices) {
        this.choices.clear();
        this.choices.addAll(Arrays.asList(choices));
        if (onChoicesChanged != null) {
            onChoicesChanged.run();
        }
        return this;
    }

    @Override
    public SingleFixedChoicePage setRequired(boolean required) {
        super.setRequired(required);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Marks the pick as done, which lets the wizard move past this step. */
    public void activateNextPage() {
        mData.putBoolean(ACTIVATED_KEY, true);
        notifyDataChanged();
    }

    /** Clears the pick. */
    public void resetPage() {
        mData.remove(SIMPLE_DATA_KEY);
        mData.remove(ACTIVATED_KEY);
        notifyDataChanged();
        if (onChoicesChanged != null) {
            onChoicesChanged.run();
        }
    }

    /** Called by the page's fragment when the user picks the choice at position. */
    public void onChoicePicked(int position) {
        mData.putString(SIMPLE_DATA_KEY, choices.get(position));
        if (onItemClickListener == null) {
            activateNextPage();
            return;
        }
        mData.remove(ACTIVATED_KEY);
        notifyDataChanged();
        onItemClickListener.onItemClick(position);
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    /** Lets the fragment showing the choices refresh when they change. */
    public void setOnChoicesChanged(Runnable onChoicesChanged) {
        this.onChoicesChanged = onChoicesChanged;
    }

    @Override
    public boolean isCompleted() {
        return mData.getString(SIMPLE_DATA_KEY) != null && mData.getBoolean(ACTIVATED_KEY);
    }

    @Override
    public Fragment createFragment() {
        return SingleChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString(SIMPLE_DATA_KEY), getKey()));
    }
}
