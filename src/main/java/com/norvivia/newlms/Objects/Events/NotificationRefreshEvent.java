/*
 * Declares no fields and no constructor, so only the default constructor exists and the class
 * alone carries the meaning.
 */
package com.norvivia.newlms.Objects.Events;

public class NotificationRefreshEvent {
}
