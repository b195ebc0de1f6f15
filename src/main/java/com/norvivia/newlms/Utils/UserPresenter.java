/*
 * Holds an activity, an EditText and an '@' marker character, but the constructor stores neither
 * argument.
 */
package com.norvivia.newlms.Utils;

import android.widget.EditText;

import com.norvivia.newlms.ManagedActivity;

public class UserPresenter {
    ManagedActivity managedActivity;
    EditText textView;

    char charType = '@';

    public UserPresenter(ManagedActivity activity, EditText textView) {


    }


}
