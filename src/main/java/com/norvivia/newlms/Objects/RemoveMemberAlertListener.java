/*
 * Handles the alert that confirms removing a user from a channel. The alert's cancel button sends
 * the removal request, and its confirm button only cancels the caller's selection listener. On an
 * OK reply it posts sticky refresh events. It then either reloads groups and shows a closing
 * alert, when the removed user is the logged-in account, or reports that another member was
 * removed. Both branches end by calling onActionCompleteListener. Error replies only toast or show
 * the server text.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class RemoveMemberAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final StringSelectionListener stringSelectionListener;
    final User user;
    final Group currentGroup;
    final OnActionCompleteListener onActionCompleteListener;

    RemoveMemberAlertListener(ActionUtil actionUtil, StringSelectionListener stringSelectionListener, User user, Group currentGroup, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.stringSelectionListener = stringSelectionListener;
        this.user = user;
        this.currentGroup = currentGroup;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        // Confirm backs out of the removal. The removal request is sent only from onCancel.
        stringSelectionListener.onCancel();
    }

    @Override
    public void onCancel() {
        InternetReader internetReader = new InternetReader(actionUtil.managedActivity);
        internetReader.setOnInternetCompleteListener(s -> {
            // Any reply other than OK, in any case, is shown as a message. Then no events are
            // posted and no listener is called.
            if (!s.equalsIgnoreCase("OK")) {
                actionUtil.managedActivity.showAlert(s);
            }
            else {
                // Because these events are sticky, subscribers that register later still receive
                // them.
                EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                EventBus.getDefault().postSticky(new MessageRefreshEvent());
                // When the removed user is the logged-in account, groups are reloaded and the
                // current group is marked as no longer a member before the closing alert appears.
                if (user.getId().equals(actionUtil.managedActivity.getMyAccountSingleton().getId())) {
                    actionUtil.loadGroups(s1 -> {
                        currentGroup.setIsMember(false);
                        // Both buttons of this alert finish the managed activity through
                        // RemoveMemberFinishAlertListener.
                        actionUtil.managedActivity.showAlert("You have been removed from this channel", new RemoveMemberFinishAlertListener(this, stringSelectionListener), "Close");
                        onActionCompleteListener.onComplete("");
                    }, true, false, false);

                }
                else {
                    // For another member, the selection listener receives an empty-string
                    // selection and an alert names the removed user.
                    stringSelectionListener.onSelection("");
                    actionUtil.managedActivity.showalert(user.getFullName() + " has been removed from channel");
                    onActionCompleteListener.onComplete("");
                }

            }

        });
        // Request errors only show a toast. Neither listener is called, so the caller is not told
        // that the removal failed.
        internetReader.setOnErrorListener(s -> actionUtil.managedActivity.toast(s));
        Map<String, String> params = new HashMap<>();
        params.put("groupid", currentGroup.getId());
        params.put("userid", user.getId());
        internetReader.setParams(params);
        internetReader.setUrl("functions.php?removemember=true");
        // The same id comparison as in the reply handler, so the progress text matches the branch
        // taken later.
        if (user.getId().equals(actionUtil.managedActivity.getMyAccountSingleton().getId())) {
            internetReader.setProgressMessage("Removing you from channel");
        }
        else {
            internetReader.setProgressMessage("Removing " + user.getFullName() + " from channel");
        }
        internetReader.setShowProgress(true);
        internetReader.start();
    }
}
