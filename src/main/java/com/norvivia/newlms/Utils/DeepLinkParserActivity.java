/*
 * Short-lived routing activity that decides on each resume what to open from its intent. Chat
 * intents open messaging with a group, the server admin or a user. Live intents load the group and
 * start listening to its live session. Any other intent is resolved as a Firebase dynamic link,
 * guarded by global.justParsedDeepLink so that the resume following a parse skips it and clears
 * the flag. In the chat and live paths, finish runs only inside the lookup callbacks, after the
 * asynchronous load returns.
 */
package com.norvivia.newlms.Utils;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;

public class DeepLinkParserActivity extends ManagedActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void startMessenger(boolean isgroup, String groupid, boolean isserver,String userid, String owner) {

        // Exceptions thrown while starting a lookup are caught and ignored.
        try {

            // Group takes precedence over server, and server over a direct user chat.
            if (isgroup) {
                new ActionUtil(this).getGroup(groupid, dataObject -> {
                    Group g = (Group) dataObject;
                    g.startMessenger(DeepLinkParserActivity.this);
                    finish();
                }, false,true,true,true);
            } else if (isserver) {
                // The admin chat loads user "1" with a loading message and opens messaging with an
                // empty string.
                new ActionUtil(this).getUser("1", "Loading admin profile", object -> {
                    User u = (User) object;
                    u.sendMessage(DeepLinkParserActivity.this,"");
                    finish();
                }, false);
            } else {
                new ActionUtil(this).getUser(userid,"", object -> {
                    User u = (User) object;
                    u.sendMessage(DeepLinkParserActivity.this);
                    finish();
                }, false);
            }


        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        boolean chatIntent = getIntent().getBooleanExtra("message", false);
        if (chatIntent) {
            boolean isgroup = getIntent().getBooleanExtra("isgroup", false);
            String userid = getIntent().getStringExtra("userid");
            String groupid = getIntent().getStringExtra("groupid");
            String owner = getIntent().getStringExtra("sender_id");
            boolean isserver = getIntent().getBooleanExtra("isserver", false);
            startMessenger(isgroup,groupid,isserver,userid,owner);
        } else if (getIntent().getBooleanExtra("islive", false)) {
            new ActionUtil(this).getGroup(getIntent().getStringExtra("groupid"), dataObject -> {

                Group group = (Group) dataObject;
                group.listenLive(DeepLinkParserActivity.this);
                finish();
            }, false);
        } else if (!global.justParsedDeepLink)
            setUpDynamicLink();
        else global.justParsedDeepLink = false;
    }

    void setUpDynamicLink() {
        // A successful lookup with null data means the intent carried no dynamic link, and a
        // failed lookup is only logged.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        try {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            global.justParsedDeepLink = true;// skip parsing again on the next resume
                            Log.d("xxxxx", "deep " + deepLink.toString());

                            parseUrl(deepLink.toString());
                        } catch (Exception ignored) {
                        }

                    }
                })
                .addOnFailureListener(this, e -> Log.w("dddddd", "getDynamicLink:onFailure", e));


    }

    void parseUrl(String deepLink) {

        String delimiter = "url";
        // "url=" is used as the delimiter when present, otherwise "url", and the second piece
        // returned by the split is taken as the target.
        if (deepLink.contains("url="))
            delimiter = "url=";
        String[] vals = Application.split(deepLink, delimiter);
        final String finalUrl = vals[1];
        Log.d("xxxxx", "final url " + finalUrl);

        // Every branch of this callback, including the null result, ends in closeApp, so the
        // parsed target is only logged here.
        ProcessAfterLoginOrCreateAccount(integer -> {


            if (integer == null) {
                closeApp();
            }

                        if (finalUrl.startsWith("@"))
                        {
                            closeApp();
                        }
                        else {
                            closeApp();

                }
            }, true);
    }


    public void closeApp() {
        // finish does not remove the activity at once, so isTaskRoot still reports whether this
        // was the task's only activity, and in that case HomeActivity is started so the app stays
        // open.
        finish();
        if (isTaskRoot()) {
            startActivity(HomeActivity.class);
        }

    }
}
