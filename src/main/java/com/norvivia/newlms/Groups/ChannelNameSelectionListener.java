/*
 * Sets a non-empty channel name on the activity's shared group and saves every setting through
 * updateSettings. Empty input only shows a toast and changes nothing.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class ChannelNameSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    ChannelNameSelectionListener(ChannelSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelection(String selection) {
        if (selection.length() > 0) {
            // Set on the local group first, because updateSettings builds its request from
            // currentGroup's fields.
            activity.currentGroup.setName(selection);
            activity.updateSettings();
        } else {
            activity.toast("Enter a valid name");
        }
    }

    @Override
    public void onCancel() {

    }
}
