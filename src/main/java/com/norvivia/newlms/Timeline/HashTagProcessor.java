/*
 * Acts on taps on auto-linked text. Hashtags go to parseHashTag, mentions open the user's profile,
 * and any other link either opens as a website or is copied to the clipboard. parseHashTag cleans
 * the tag and then takes one of three routes: "prefix/.../value" tags run an action picked by the
 * prefix, fixed keywords open app screens, and anything else opens HashTagViewerActivity to list
 * matching posts. Most actions go through ActionUtil, which fetches the needed object and passes
 * it to a callback.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.AdManager.NewAdvertActivity;
import com.norvivia.newlms.DashBoard.HomeFragmentViewerActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.Utils.User;

public class HashTagProcessor {
    ManagedActivity managedActivity;

    public HashTagProcessor(ManagedActivity managedActivity) {

        this.managedActivity = managedActivity;
    }

    public void process(AutoLinkMode matchedText, String hashtag) {
        if (matchedText.equals(AutoLinkMode.MODE_HASHTAG)) {


            parseHashTag(hashtag);

        } else if (matchedText.equals(AutoLinkMode.MODE_MENTION)) {
            openProfileByUserID(hashtag);
        } else {

            String link = hashtag.trim();

            // The match is done on a lowercase copy, but the trimmed link is opened with its case
            // kept.
            if (Patterns.WEB_URL.matcher(link.toLowerCase()).matches()) {
                managedActivity.openWebsite(link);


            } else {
                managedActivity.copyToClipBoard(link, "Text copied to clipboard");
            }

        }
    }

    public void openProfileByUserID(String userhashTag) {

        // The user id is pulled out of the mention text by User.getUserIdFromString before the
        // profile is fetched.
        String userID = User.getUserIdFromString(userhashTag);
        try {
            new ActionUtil(managedActivity).getUser(userID, "Loading profile", result -> {
                ((User) result).viewProfile(managedActivity);
            }, false);
        } catch (Exception e) {
            Log.d("xxxxx", "could not load profile ");
        }



    }

    public void parseHashTag(String tag) {

        String lowerCaseTag = tag.toLowerCase();

        // For example, "#Post/12/abc." becomes "post/12/abc". Dots are removed everywhere, so
        // "v1.2" becomes "v12".
        tag= lowerCaseTag.trim().replace(".","").replace("#","");

        Log.d("xxxxx",tag);
        if (tag.contains("/")) {

            // For "post/12/abc", hashRef is "post", hashTag is "abc" and hashID is "12". With one
            // slash, as in "post/abc", the substring for hashID throws, and it stays "".
            String hashRef =tag.substring(0,tag.indexOf("/"));

            String hashTag =tag.substring(tag.lastIndexOf("/")+1);

            String hashID ="";
            try {

                 hashID =tag.substring(hashRef.length()+1,tag.lastIndexOf("/"));
            }catch (Exception e){

            }
            Log.d("xxxxx",hashRef+"link resolution >>>"+hashTag+">>>"+hashID);


            // An unknown prefix leaves -1, which matches no case, so nothing happens and the
            // method still returns below.
            int hashcase=-1;
            switch (hashRef.replace("#", "")) {
                case "post":
                    hashcase=0;
                    break;
                case "channel":
                    hashcase=1;
                    break;
                case "groupadmins":
                    hashcase=2;
                    break;
                case "message":
                    hashcase=3;
                    break;
                case "card":
                    hashcase=4;
                    break;
                case "newadvert":
                    hashcase=5;
                    break;
                case "pastquestions":
                    hashcase=6;
                    break;
            }


            switch (hashcase) {
                case 0:
                    // Loads the post, opens it, then records a view for its id.
                    new ActionUtil(managedActivity).fetchNews(hashTag, result -> {

                        News n = (News) result;
                        n.viewContent(managedActivity);

                        new ActionUtil(managedActivity).updatePostView(n.getId());
                    }, true, "Loading post");

                    break;
                case 1:
                    new ActionUtil(managedActivity).getGroup(hashTag, result -> {
                        Group group =(Group)result;
                        group.viewGroup(managedActivity);
                    }, false,true);

                    break;
                case 2:
                    // Loads the group, then shows its admin list.
                    new ActionUtil(managedActivity).getGroup(hashTag, result -> {
                        Group group =(Group)result;
                        new ActionUtil(managedActivity).loadGroupAdmins(group);
                    });
                    break;
                case 3:
                    new ActionUtil(managedActivity).getUser(hashTag, "Loading user profile", result -> {
                        ((User) result).sendMessage(managedActivity,"Hi :-)");
                    },false);
                    break;
                case 4:
                    // This and the pastquestions case both start a wallet recharge for
                    // "premium_plan"; they differ in the two boolean arguments.
                    new ActionUtil(managedActivity).rechargeWallet(hashTag,"App subscription", false,false,"premium_plan");;
                    break;
                case 5:

                    managedActivity.startActivity(NewAdvertActivity.class);
                    break;
                case 6:
                    new ActionUtil(managedActivity).rechargeWallet(hashTag,"App subscription", managedActivity.getCurrentSchoolSingleton().isMonthlyPaymentForPastQuestions(managedActivity),true,"premium_plan");;
                    break;
            }



            // Slash tags never reach the keyword or search handling below.
            return;
        }

        switch (tag.trim().toLowerCase()) {
            
            // "channels" and "groups" open the same channel list.
            case "channels":
                managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                break;


            case "groups":
                managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                break;
            case "postnow":
                new StatusUpdater(managedActivity, false, false, "").setUp(false);
                break;
            case "profile":
                managedActivity.getMyAccountSingleton().updateProfile(managedActivity,false,managedActivity.getMyAccountSingleton().getInstitution());;
                break;
            case "agents":
                new ActionUtil(managedActivity).loadUsers("AGENT");
                break;
            case "admins":
                new ActionUtil(managedActivity).loadUsers("ADMIN");
                break;
            case "teachers":
                new ActionUtil(managedActivity).loadUsers("INSTRUCTOR");
                break;
            case "newadvert":

            managedActivity.startActivity(NewAdvertActivity.class);
            break;
            case "viewcart":
                Intent intent =    new Intent(managedActivity, HomeFragmentViewerActivity.class);
                intent.putExtra("newcart",true);
                managedActivity.startActivity(intent);
                break;
            case "sharenow":
                managedActivity.shareApp();
                break;


            default:

                // The search uses lowerCaseTag, taken before trimming and before dots and "#" were
                // removed. For example, "#Exams." searches for "#exams.".
                findHashTaggedPosts(lowerCaseTag);
                break;

        }

    }


    /**
     * Shows the activity's progress dialog, then opens the viewer with the tag in the "hashtag"
     * extra. This class never dismisses the dialog.
     */
    void findHashTaggedPosts(String tag) {
        managedActivity.pd.setMessage("Loading hashtag");
        managedActivity.pd.show();
        Intent intent =new Intent(managedActivity,HashTagViewerActivity.class);
        intent.putExtra("hashtag",tag);
        managedActivity.startActivity(intent);


    }

}
