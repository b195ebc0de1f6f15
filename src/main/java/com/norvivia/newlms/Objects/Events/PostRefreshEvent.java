package com.norvivia.newlms.Objects.Events;

/**
 * Names the post whose view should be reloaded.
 */
public class PostRefreshEvent {

    String postId;

    public PostRefreshEvent(String postId) {
        this.postId = postId;
    }

    public String getPostId() {
        return postId;
    }
}
