/*
 * Stores a non-empty short description through MyBase64.encode on the group, which the activity
 * shows through getDecodedShort_desc, then saves all settings through updateSettings. Empty input
 * only shows a toast.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.StringSelectionListener;

class ShortDescriptionSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    ShortDescriptionSelectionListener(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(String selection) {
        if (selection.length() > 0) {
            activity.currentGroup.setShort_desc(MyBase64.encode(selection));
            activity.updateSettings();
        } else {
            activity.toast("Enter a valid description");
        }
    }

    @Override
    public void onCancel() {

    }
}
