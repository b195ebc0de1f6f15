/*
 * Four no-argument callbacks for comment-add results and list reloads.
 */
package com.norvivia.newlms.Timeline;

public interface CommentAdderListener {
    void onCommentAdded();

    void onCommentFailed();

    void onRefreshList();

    void onReloadList();
}
