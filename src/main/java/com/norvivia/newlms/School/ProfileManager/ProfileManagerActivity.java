/*
 * Runs a step-by-step profile wizard. A SchoolProfileWizardModel supplies the pages, and a
 * ViewPager shows one fragment per page plus a final review step. A step strip and the Prev/Next
 * buttons move between them. The pager is cut short at the first required page that is not yet
 * completed, so the user cannot page past an unanswered required step. The model reports changes
 * through onPageTreeChanged and onPageDataChanged, which refresh the cached page sequence, the
 * cut-off and the bottom bar. On the review step Next becomes SUBMIT and calls setUpProfile, which
 * either hands the chosen category back as a sticky event or sends the choices to the server and
 * logs in again.
 */
package com.norvivia.newlms.School.ProfileManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Groups.ChannelSelectorActivity;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;
import com.tech.freak.wizardpager.ui.ReviewFragment;
import com.tech.freak.wizardpager.ui.StepPagerStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the wizard library's callbacks so page and review fragments can get the model and
 * pages from it, and CustomButtonCallBack so the model's choice listeners can press Next.
 */
public class ProfileManagerActivity extends ManagedActivity implements PageFragmentCallbacks, ReviewFragment.Callbacks, ModelCallbacks, CustomButtonCallBack {
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * True after the review screen sent the user back to edit one page; Next then jumps straight
     * back to review instead of to the following page, and its label reads review.
     */
    private boolean mEditingAfterReview;
    private AbstractWizardModel mWizardModel;
    /**
     * Set just before a programmatic jump from the review screen, so the onPageSelected it
     * triggers keeps mEditingAfterReview instead of clearing it.
     */
    private boolean mConsumePageSelectedEvent;
    /**
     * Clicked by code through CustomButtonClick as well as by the user.
     */
    public Button mNextButton;
    private Button mPrevButton;
    /**
     * Cached from the model in onPageTreeChanged; the review step sits at index size(), one past
     * the last page.
     */
    private List<Page> mCurrentPageSequence;
    private StepPagerStrip mStepPagerStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime_main);
        // Created before any view setup because the adapter, the listeners and onPageTreeChanged
        // all read its page sequence.
        mWizardModel = new SchoolProfileWizardModel(this);
        setTitle("Profile Manager");

        // With the returnvalues extra the wizard only picks a category to hand back instead of
        // updating the profile; setUpProfile checks the same flag.
        if (getIntent().getBooleanExtra("returnvalues", false)) {
            setTitle("Change Category");
        }

        // Restores page answers that onSaveInstanceState stored under the same "model" key.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
        }

        mWizardModel.registerListener(this);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // Taps on strip steps beyond the cut-off are clamped to the last reachable item,
                // e.g. with getCount() 3, tapping step 4 moves to index 2.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mNextButton = (Button) findViewById(R.id.next_button);
        mPrevButton = (Button) findViewById(R.id.prev_button);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                invalidateOptionsMenu();

                // A jump started by onEditScreenAfterReview has already set the editing flag and
                // the bar, so this one event is swallowed to keep them.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }

                mEditingAfterReview = false;
                updateBottomBar();
            }
        });

        mNextButton.setOnClickListener(view -> {
            // Index size() is the review step, so Next there submits; with 4 pages, position 4
            // submits and positions 0 to 3 advance.
            if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                setUpProfile();
            } else {
                // After editing from review, Next returns to the last reachable item, which is the
                // review step once no required page is left open.
                if (mEditingAfterReview) {
                    mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        // updateBottomBar hides Prev at position 0, so it only steps back from later pages.
        mPrevButton.setOnClickListener(view -> mPager.setCurrentItem(mPager.getCurrentItem() - 1));

        // Needs the views bound above, since it sets the strip count, notifies the adapter and
        // updates the bar.
        onPageTreeChanged();
        updateBottomBar();
    }

    @Override
    public void onPageTreeChanged() {
        // The cut-off is recomputed before the adapter is notified because getCount depends on it.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size() + 1); // + 1 = review step
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Styles Next for the current position: SUBMIT styling on the review step, otherwise Next or
     * review in the theme's medium text, with Prev hidden on the first item.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText("SUBMIT");
            mNextButton.setBackgroundResource(R.drawable.finish_background);
            mNextButton.setTextAppearance(this, R.style.TextAppearanceFinish);
        } else {
            mNextButton.setText(mEditingAfterReview ? R.string.review : R.string.next);
            mNextButton.setBackgroundResource(R.drawable.selectable_item_background);
            TypedValue v = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
            mNextButton.setTextAppearance(this, v.resourceId);
            // Disabled on the cut-off page, e.g. if page 2 is the first required page still empty,
            // Next is off at position 2 until it is completed.
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        }

        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerListener in onCreate so the model stops calling back into this
        // activity once it is destroyed.
        mWizardModel.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", mWizardModel.save());
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    /**
     * Searches backward for the page with the given key and jumps to it in edit-after-review mode;
     * an unknown key leaves the pager where it is.
     */
    @Override
    public void onEditScreenAfterReview(String pageKey) {
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(pageKey)) {
                mConsumePageSelectedEvent = true;
                mEditingAfterReview = true;
                mPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    /**
     * Only required pages can move the cut-off, so other pages are ignored; the adapter and bar
     * are refreshed only when the cut-off actually changed.
     */
    @Override
    public void onPageDataChanged(Page page) {
        try {
            if (page.isRequired()) {
                if (recalculateCutOffPage()) {
                    mPagerAdapter.notifyDataSetChanged();
                    updateBottomBar();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs when SUBMIT is tapped on the review step.
     */
    void setUpProfile() {
        ArrayList<ReviewItem> reviewItems = new ArrayList<>();

        for (Page page : mWizardModel.getCurrentPageSequence()) {
            page.getReviewItems(reviewItems);
        }
        // The cast holds because onCreate always creates a SchoolProfileWizardModel.
        SchoolProfileWizardModel model = (SchoolProfileWizardModel) mWizardModel;
        // The institution sent comes from the launching intent's schoolid extra, not from the
        // model's selection.
        String institution = getIntent().getStringExtra("schoolid");
        Log.d("adfafasfasdfa", institution + "<<" + model.selectedInstitution + ">>>" + model.selectedFaculty + ">>" + model.selectedDepartment + ">>" + model.selectedLevel + ">>>" + model.selectedSemester);
        // In category-only mode the picks are posted as a sticky event, so a subscriber that
        // registers later still gets it, and the activity closes without contacting the server.
        if (getIntent().getBooleanExtra("returnvalues", false)) {
            EventBus.getDefault().postSticky(new ChannelRecategorizationEvent(institution, model.selectedFaculty, model.selectedDepartment, model.selectedLevel, model.selectedSemester));
            finish();
            return;
        }

        // Any selection not made in this run is sent as the model's initial empty string, e.g.
        // faculty through semester on the class-only path.
        InternetReader reader = new InternetReader(this);
        reader.addParams("institution", institution);
        reader.addParams("faculty", model.selectedFaculty);
        reader.addParams("department", model.selectedDepartment);
        reader.addParams("level", model.selectedLevel);
        reader.addParams("semester", model.selectedSemester);
        reader.addParams("schoolclass", model.selectedClass);
        reader.addParams("secondary", String.valueOf(getCurrentSchoolSingleton().isSecondary(this)));
        reader.addParams("myid", getMyAccountSingleton().getId());
        // On success the server response is shown in an alert; only its select action saves the
        // institution and logs in again, while cancelling leaves the activity open on review.
        reader.setOnInternetCompleteListener(response -> showAlert(response, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                global.saveCurrentYouCampusSchool(model.selectedInstitution);
                // The sticky refresh events are posted only after the re-login succeeds; a failed
                // login just shows the reason and keeps this activity open.
                Login(new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        EventBus.getDefault().postSticky(new MessageRefreshEvent());
                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                        Log.d("asdklfjashldkfs", "is premiume>>" + getMyAccountSingleton().isPremium());
                        // Non-premium accounts go on to channel selection with the chosen class
                        // id; both paths then close this activity.
                        if (!getMyAccountSingleton().isPremium()) {
                            Intent intent = new Intent(ProfileManagerActivity.this, ChannelSelectorActivity.class);
                            intent.putExtra("class", model.selectedClass);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void onFail(String reason) {
                        toast(reason);
                    }
                }, true);
            }
            @Override
            public void onCancel() {
            }
        }, "CLOSE"));
        // A connection failure only shows a toast, so the wizard stays on review and SUBMIT can be
        // tried again.
        reader.setOnErrorListener(e -> toast("Could not connect"));
        reader.addParams("version", String.valueOf(getVersionCode()));
        reader.addParams("app", global.getAppName());
        reader.setProgressMessage("Updating your profile");
        reader.setUrl("functions.php?updateyoucampussubscription=true");
        reader.setShowProgress(true);
        reader.start();
    }


    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    /**
     * Returns true only when the cut-off changed, so callers can skip redundant refreshes. The
     * default size()+1 means nothing blocks and review is reachable. For example, pages [done,
     * required-empty, optional] give cut-off 1, so getCount() is min(2, 4) = 2 and review stays
     * hidden.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * performClick runs the same Next handler as a tap, so this advances or submits depending on
     * the current position.
     */
    @Override
    public void CustomButtonClick() {
        mNextButton.performClick();
    }

    /**
     * Pager adapter whose item count stops at the cut-off, with a ReviewFragment after the last
     * model page.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int mCutOffPage;
        /**
         * The fragment currently shown, tracked so getItemPosition keeps it across
         * notifyDataSetChanged while the others are rebuilt.
         */
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Any index at or past the page count is the review step.
            if (i >= mCurrentPageSequence.size()) {
                return new ReviewFragment();
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            // Every other fragment is dropped and recreated, so changed choices or a changed
            // sequence show up in fresh fragments.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mPrimaryItem = (Fragment) object;
        }

        /**
         * Cut-off plus one, capped at pages plus review. With 4 pages and cut-off 2 this gives
         * min(3, 5) = 3, showing pages 0 to 2; with cut-off 5 it gives min(6, 5) = 5 and includes
         * review. A fresh adapter has cut-off 0, so it shows one item until recalculateCutOffPage
         * runs.
         */
        @Override
        public int getCount() {
            return Math.min(mCutOffPage + 1, mCurrentPageSequence == null ? 1 : mCurrentPageSequence.size() + 1);
        }

        public void setCutOffPage(int cutOffPage) {
            if (cutOffPage < 0) {
                cutOffPage = Integer.MAX_VALUE;
            }
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }

    /**
     * Back is blocked unless the caller passes cannotexit as false; the default is true, so a
     * launch without that extra cannot be left with Back.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("cannotexit", true)) {
            Toast.makeText(this, "Complete the profile setup", Toast.LENGTH_LONG).show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true without adding items, so the options menu has nothing to show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
