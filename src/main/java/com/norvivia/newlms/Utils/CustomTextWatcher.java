/*
 * Forwards the full current text to a StringSelectionListener on every edit and ignores the
 * before- and after-change callbacks.
 */
package com.norvivia.newlms.Utils;

import android.text.Editable;
import android.text.TextWatcher;

public class CustomTextWatcher implements TextWatcher {
    private Object item;
    StringSelectionListener stringSelectionListener;


    // create a constructor to set the properties
    public CustomTextWatcher(Object item, StringSelectionListener stringSelectionListener) {
        this.item = item;
        this.stringSelectionListener = stringSelectionListener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole current text, not only the changed span, once per change.
        stringSelectionListener.onSelection(s.toString());
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
