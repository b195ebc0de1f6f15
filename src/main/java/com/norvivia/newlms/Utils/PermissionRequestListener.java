package com.norvivia.newlms.Utils;

/*
* This interface listened permission request when special permission asked
* */
public interface PermissionRequestListener {

    /**
     * Called when the requested permission is granted.
     */
    void onGranted();

    /**
     * Called when the requested permission is refused.
     */
    void onDenied();
}
