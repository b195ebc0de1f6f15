// Stand-in for the ViewPagerIndicator library's PageIndicator: an indicator bound to an androidx ViewPager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * The library's PageIndicator also extends OnPageChangeListener and has more methods.
 */
public interface PageIndicator {
    void setViewPager(ViewPager viewPager);

    void notifyDataSetChanged();
}
