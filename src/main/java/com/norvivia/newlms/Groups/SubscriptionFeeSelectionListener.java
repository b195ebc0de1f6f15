/*
 * Writes a non-empty fee into the group's old price, the field the settings row labels
 * Subscription Fee, then saves everything through updateSettings. Empty input returns with no
 * message.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class SubscriptionFeeSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    SubscriptionFeeSelectionListener(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(final String selection) {
        if (selection.length() < 1) {
            return;
        }

        activity.currentGroup.setOldPrice(selection);
        activity.updateSettings();
    }

    @Override
    public void onCancel() {
    }

}
