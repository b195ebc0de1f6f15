/*
 * Stores the edited curriculum text on the activity's group and saves all settings. It has no
 * length check, so empty text is saved as well.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class CurriculumSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    CurriculumSelectionListener(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(String selection) {
        activity.currentGroup.setObjectives(selection);
        activity.updateSettings();
    }

    @Override
    public void onCancel() {
    }
}
