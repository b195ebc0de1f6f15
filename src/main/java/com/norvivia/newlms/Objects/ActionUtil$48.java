/*
 * Completion callback that casts the result to Attachment and adds it as audio to the captured
 * News item through addAudioToNews; any other result type throws ClassCastException.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class ActionUtil$48 implements OnActionCompleteListener {
    final ActionUtil actionUtil;
    final News news;

    ActionUtil$48(ActionUtil actionUtil, News news) {
        this.actionUtil = actionUtil;
        this.news = news;


    }

    @Override
    public void onComplete(Object result) {
        actionUtil.addAudioToNews(news, (Attachment) result);

    }
}
