/*
 * Handles the billing description typed into a dialog. Empty text only shows a toast; other text
 * is sent to the server through the activity.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.StringSelectionListener;

class BillingDescriptionSelectionListener  implements StringSelectionListener {

    final ChannelSettingsActivity activity;

    BillingDescriptionSelectionListener(ChannelSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelection(final String selection) {
        if (selection.length() < 1) {
            activity.toast("Add a valid description");
            return;
        }

        // The local group is changed and the list refetched only inside the success callback,
        // which runs only after the server replies OK. Any other reply leaves the shown value as
        // it was.
        activity.updateBillingDescription(selection, ob -> {
            activity.currentGroup.setBillingDescription(selection);
            activity.refreshUI();
        });
    }

    @Override
    public void onCancel() {

    }

}
