package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class ActionUtil$40 implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final Group group;

    ActionUtil$40(ActionUtil actionUtil, Group group) {
        this.actionUtil = actionUtil;
        this.group = group;


    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSelect() {
        // Reloads the group and copies only its preview into the local instance, so other local
        // fields stay as they are.
        actionUtil.getGroup(group.getId(), result -> {
            group.setPreview(((Group) result).getPreview()) ;
        }, false, true, true);
    }
}
