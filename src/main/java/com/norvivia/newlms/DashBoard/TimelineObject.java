/*
 * Declares a timeline item type whose static getViewType returns zero.
 */
package com.norvivia.newlms.DashBoard;

public interface TimelineObject {
    static int getViewType() {
        return 0;
    }
}
