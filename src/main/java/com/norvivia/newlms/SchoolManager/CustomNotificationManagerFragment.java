/*
 * Reads a title and a message, checks both, and posts them with the school id and the sender's id.
 * The request shows a progress dialog while it runs. An "OK" reply clears the form and confirms;
 * any other reply is shown as it is.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

/**
 * Sends one notification (title and message) to every user of the current school, the school-wide
 * form of NewUserTrackerFragment's "Send Notification" (functions.php?notifyuser).
 */
public class CustomNotificationManagerFragment extends Fragment {
    ManagedActivity activity;
    /**
     * Set in onCreateView and read by send.
     */
    EditText title, message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.custom_notification_fragment, container, false);
        activity = (ManagedActivity) getActivity();
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        // send runs only from this button, after the fields are set.
        root.findViewById(R.id.send).setOnClickListener(v -> send());
        return root;
    }

    void send() {
        // Both texts are trimmed, so a title of only spaces counts as empty and is not sent.
        String titleText = title.getText().toString().trim();
        String messageText = message.getText().toString().trim();
        // The title is checked first; when both are empty, only the title prompt is shown.
        if (titleText.isEmpty()) {
            activity.toast("Please enter a title");
            return;
        }
        if (messageText.isEmpty()) {
            activity.toast("Please enter a message");
            return;
        }
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("functions.php?notifyallusers=true");
        // The school comes from the current school singleton, so the notice goes to the school
        // open in the app.
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.addParams("myid", activity.getMyAccountSingleton().getId());
        internetReader.addParams("title", titleText);
        internetReader.addParams("message", messageText);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Sending notification");
        internetReader.setOnInternetCompleteListener(response -> {
            // Only a reply equal to "OK", in any letter case, counts as success; only then are the
            // fields cleared.
            if (response.equalsIgnoreCase("OK")) {
                title.setText("");
                message.setText("");
                activity.showalert("Notification sent");
                return;
            }
            // Any other reply text is shown to the user and the typed text is kept for another
            // try.
            activity.showalert(response);
        });
        // A connection failure only shows a toast and keeps the fields.
        internetReader.setOnErrorListener(error -> activity.toast("Could not connect"));
        internetReader.start();
    }
}
