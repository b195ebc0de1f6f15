// Stand-in for the WizardPager library's PageFragmentCallbacks: the host activity hands a page's fragment its page.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
