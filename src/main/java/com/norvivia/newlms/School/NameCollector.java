/*
 * Contract for objects that can report a display name.
 */
package com.norvivia.newlms.School;

public interface NameCollector {
    String getName();
}
