/*
 * Puts a non-empty discounted fee into the group's subscription fee and saves all settings through
 * updateSettings. Empty input returns without a toast and leaves the fee unchanged.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class DiscountedFeeSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    DiscountedFeeSelectionListener(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(final String selection) {
        if (selection.length() < 1) {
            return;
        }

        activity.currentGroup.setSubscriptionFee(selection);
        activity.updateSettings();
    }

    @Override
    public void onCancel() {
    }

}
