/*
 * Holds no fields and its constructor does nothing, so an instance carries meaning only through
 * its class.
 */
package com.norvivia.newlms.Objects.Events;

public class MessageRefreshEvent {
    public MessageRefreshEvent() {
    }
}
