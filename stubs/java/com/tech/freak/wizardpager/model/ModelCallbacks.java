// Stand-in for the WizardPager library's ModelCallbacks: told when a page's data or the page list changes.
package com.tech.freak.wizardpager.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
