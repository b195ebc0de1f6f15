/*
 * Sends library create and edit requests to the server, and asks the user for a name before
 * creating a library.
 */
package com.norvivia.newlms.OfflineStudy;

import android.text.InputType;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

public class ContentProviderActions {
    ManagedActivity managedActivity;

    public ContentProviderActions(ManagedActivity managedActivity){
        this.managedActivity = managedActivity;
    }

    public void addProvider(String id, String providerName, String image, boolean isNew, String groupid, OnActionCompleteListener onActionCompleteListener){
        // The request is set up and started inside an anonymous subclass's initializer, so it
        // starts as soon as it is built.
        new InternetReader(managedActivity){{
            setProgressMessage((isNew? "Creating New Library" : "Updating library"));
            setUrl("schoolfunctions.php?addprovider=true");
            // For an edit, the add URL set just above is overwritten; every other parameter is the
            // same for both.
            if(!isNew) setUrl("schoolfunctions.php?editprovider=true");
            addParams("image", image);
            addParams("provider", providerName);
            addParams("groupid", groupid);
            addParams("id", id);
            setShowProgress(true);
            // The server's response text goes to the caller unchanged.
            setOnInternetCompleteListener(json -> onActionCompleteListener.onComplete(json));

            setOnErrorListener(result -> managedActivity.showAlert("Could not connect"));

            start();
        }};
    }

    public void createNewProvider(final String groupid, final OnActionCompleteListener onActionCompleteListener){
        managedActivity.showTextProviderDialog("Enter New Library Name", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                // Empty names are ignored, and the caller receives an empty string instead of the
                // server response.
                if(text.length() > 0)
                    addProvider("", text, "",true ,groupid, o -> onActionCompleteListener.onComplete(""));

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
