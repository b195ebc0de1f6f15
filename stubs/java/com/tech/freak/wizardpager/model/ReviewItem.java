// Stand-in for the WizardPager library's ReviewItem: one line of the review step (a page's title, the answer
// given on it, and the page's key).
package com.tech.freak.wizardpager.model;

public class ReviewItem {

    private final String title;
    private final String displayValue;
    private final String pageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        this.title = title;
        this.displayValue = displayValue;
        this.pageKey = pageKey;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getPageKey() {
        return pageKey;
    }
}
