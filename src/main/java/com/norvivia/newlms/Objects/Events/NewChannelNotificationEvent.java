/*
 * Keeps a count of new courses as text in the activity's stored records under the key
 * "newcourses". Constructing an event adds one to it, clearCounter sets it back to "0", and
 * getNewCourses returns the stored text as it is.
 */
package com.norvivia.newlms.Objects.Events;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

public class NewChannelNotificationEvent {

    public NewChannelNotificationEvent(ManagedActivity activity) {
        int intValue = Global.getIntegerValue(activity.global.readrec("newcourses", "0"));
        // Constructing the event saves the incremented count as its side effect; for example, a
        // stored "4" is saved back as "5".
        intValue++;
        activity.global.saverec("newcourses", String.valueOf(intValue));
    }

    public static void clearCounter(ManagedActivity activity) {
        activity.global.saverec("newcourses", "0");
    }

    public static String getNewCourses(ManagedActivity activity) {
        return activity.global.readrec("newcourses", "0");
    }
}
