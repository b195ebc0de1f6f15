/*
 * Callback with one method that receives a results string.
 */
package com.norvivia.newlms.Utils;

public interface OnInternetCompleteListener {
    void OnInternetComplete(String results);
}
