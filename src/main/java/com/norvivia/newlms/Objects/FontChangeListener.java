/*
 * Callback interface with one method taking a font position.
 */
package com.norvivia.newlms.Objects;

public interface FontChangeListener {
    public void onFontChanged(int position);

}
