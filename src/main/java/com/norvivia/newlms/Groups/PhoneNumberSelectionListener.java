/*
 * Sets a non-empty phone number on the shared group and saves every setting through
 * updateSettings. Empty input shows a toast instead, and no check is made beyond emptiness.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class PhoneNumberSelectionListener implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    PhoneNumberSelectionListener(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelection(String selection) {
        if (selection.length() > 0) {
            activity.currentGroup.setPhoneNumber(selection);
            activity.updateSettings();
        } else {
            activity.toast("Enter a valid phone number");
        }
    }

    @Override
    public void onCancel() {

    }
}
