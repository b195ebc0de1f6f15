/*
 * Callback the wizard model uses to make its host activity advance a step.
 */
package com.norvivia.newlms.School.ProfileManager;

public interface CustomButtonCallBack {
    void CustomButtonClick();
}
