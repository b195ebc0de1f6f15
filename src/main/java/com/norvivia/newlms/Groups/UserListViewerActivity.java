/*
 * Reuses the channel members viewer to list the users the server returns for a post id taken from
 * the intent, labelling each with a formatted time and offering no per-user actions.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.User;

public class UserListViewerActivity extends ChannelMembersViewerActivity {

    String postId="";

    @Override
    public void init() {
        setTitle("Watched By...");
        postId = getIntent().getStringExtra("id");
    }

    @Override
    public String getUrl() {
        return "functions.php?getviewedby=true&id="+postId;
    }

    @Override
    public String getSubtitle(User user) {
        // The time shown is the user's registration date field.
        return "Time: "+Global.formatDate(user.getRegistrationDate());
    }

    @Override
    public void showUserOptions(User user) {

    }
}
