package com.norvivia.newlms.Objects.Events;

/**
 * Carries no data; signals that a post was published.
 */
public class PostPublishSuccessfulEvent {
    public PostPublishSuccessfulEvent() {
    }
}
