// Stand-in for the Caldroid library's CaldroidListener: told which date the user tapped.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Caldroid's listener also has optional month-change and long-click callbacks, which this stub
 * leaves out.
 */
public abstract class CaldroidListener {
    public abstract void onSelectDate(Date date, View view);
}
