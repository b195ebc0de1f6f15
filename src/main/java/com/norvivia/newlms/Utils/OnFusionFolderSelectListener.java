/*
 * Callback that receives a path string and an add flag.
 */
package com.norvivia.newlms.Utils;

public interface OnFusionFolderSelectListener {
    void onSelect(String path, boolean isAdd);
}
