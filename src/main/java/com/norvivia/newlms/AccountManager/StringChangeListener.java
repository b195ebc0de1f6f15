/*
 * Callback interface that hands a changed string to OnChange.
 */
package com.norvivia.newlms.AccountManager;

public interface StringChangeListener {
    public void OnChange(String selection);
}
