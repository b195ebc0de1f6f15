/*
 * Completion callback that casts the finished result to Attachment and hands it, with the captured
 * group, to uploadChannelPreview; a result of any other type throws ClassCastException.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$39 implements OnActionCompleteListener {
    final ActionUtil actionUtil;
    final Group group;

    ActionUtil$39(ActionUtil actionUtil, Group group) {
        this.actionUtil = actionUtil;
        this.group = group;


    }

    @Override
    public void onComplete(Object result) {
        actionUtil.uploadChannelPreview(group, (Attachment) result);
    }
}
