/*
 * Hosts the voice recorder as a tabbed pager with a recording page at position 0 and, unless
 * isDialog returns true, a saved-recordings page at position 1. loadTabPager connects the pager,
 * the adapter and the tab strip, so it must run after a layout containing R.id.pager and R.id.tabs
 * is set. The length of the adapter's titles array sets the page count, so getItem is only asked
 * for positions that array covers.
 */
package com.norvivia.newlms.VoiceRecorder.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.VoiceRecorder.fragments.FileViewerFragment;
import com.norvivia.newlms.VoiceRecorder.fragments.RecordFragment;

public class ActivityVoiceRecorder extends ManagedActivity {

    public JazzyViewPager viewPager;
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ActivityVoiceRecorder.class
            .getSimpleName();
    private PagerSlidingTabStrip myTabs;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_main);
        setTitle("New Voice Lecture");
        loadTabPager();

    }

    public void loadTabPager() {
        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mAdapter = new MyAdapter(getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(mAdapter);

        // Converts 4 dp to pixels for the screen density; at density 2.0 this gives an 8 px gap
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        mAdapter.notifyDataSetChanged();

        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        myTabs.setViewPager(viewPager);
        // Color.parseColor throws if the school's theme string is not a color format it accepts.
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));

    }

    public class MyAdapter extends FragmentPagerAdapter {

        private JazzyViewPager mJazzy;
        /**
         * The initializer calls the outer activity's getString, so the adapter can only be built
         * once the activity has its resources, as it does in onCreate.
         */
        private String[] titles = {
                getString(R.string.tab_title_record),
                getString(R.string.tab_title_saved_recordings)};

        public MyAdapter(FragmentManager fm, JazzyViewPager jazzy) {
            super(fm);
            // In dialog mode the titles shrink to one entry, which makes getCount return 1 and
            // leaves the saved-recordings page unreachable.
            if (isDialog()) {
                String[] titles = {"Record"};
                this.titles = titles;
            }
            mJazzy = jazzy;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // The object the base class creates or reuses is handed to the pager under its
            // position before being returned.
            mJazzy.setObjectForPosition(obj, position);
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The hastext extra defaults to false, and text is null when the launching
                    // intent does not carry it.
                    return RecordFragment.newInstance(position, isDialog(), getIntent().getBooleanExtra("hastext", false), getIntent().getStringExtra("text"));
                case 1:
                    return FileViewerFragment.newInstance(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


    public boolean isDialog() {
        return false;
    }
}
