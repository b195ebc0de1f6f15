/*
 * Routes taps on auto-linked text to in-app actions, all run against the ManagedActivity given at
 * construction. onTagClicked picks a route by AutoLinkMode: hashtags go to parseDeepLink, mentions
 * go to openProfileByUserID, and any other text opens as a website if it matches Patterns.WEB_URL
 * and is otherwise copied to the clipboard. parseDeepLink splits a "#Type/.../id" string and
 * switches on the type. If anything throws while it is parsing or dispatching, it falls back to
 * parseActivity, which handles a few fixed keywords and sends everything else to the hashtag
 * viewer.
 */
package com.norvivia.newlms.Utils;

import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.Exams.QuizCategoryActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.NoteManager.NoteViewerActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Timeline.HashTagViewerActivity;

public class TagClickAction {
    ManagedActivity managedActivity;

    public TagClickAction(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    public void onTagClicked(AutoLinkMode mode, String matchedText) {


        if (mode.equals(AutoLinkMode.MODE_HASHTAG)) {
            parseDeepLink(matchedText);
        } else if (mode.equals(AutoLinkMode.MODE_MENTION)) {
            openProfileByUserID(matchedText);

        } else {
            String link = matchedText.trim();
            // The link is lowercased only for the pattern match; the trimmed original, with its
            // case kept, is what gets opened or copied.
            if (Patterns.WEB_URL.matcher(link.toLowerCase()).matches()) {
                managedActivity.openWebsite(link);
            } else {
                managedActivity.copyToClipBoard(link, "Text copied to clipboard");

            }
        }
    }

    /**
     * Turns the mention text into a user id, fetches that user with a "Loading profile" message,
     * and casts the callback object to User to open its profile. Only exceptions thrown
     * synchronously by the request setup reach the catch, and they are just logged.
     */
    public void openProfileByUserID(String matchedText) {
        String userId = User.getUserIdFromString(matchedText);
        try {
            new ActionUtil(managedActivity).getUser(userId, "Loading profile", object -> {
                User selectedUser = (User) object;
                selectedUser.viewProfile(managedActivity);
            }, false);

        } catch (Exception e) {

            Log.d("xxxxx", "could not load profile ");
        }

    }

    public void parseDeepLink(String link) {

        try {
            // For "#Note/Math/123", indexOf("/") is 5, so type is "Note". id takes everything
            // after the last slash, "123". A link with no slash, such as "#game", makes this
            // substring throw, which sends it to parseActivity.
            String type = link.substring(1, link.indexOf("/"));
            String id = link.substring(link.lastIndexOf("/") + 1, link.length());
            String courseID = "";
            try {
                // For "#Note/Math/123" this is substring(6, 10), giving "Math". For a two-part
                // link like "#Post/55" the range is (6, 5), which throws, so courseID stays ""
                // instead of aborting the whole parse.
                courseID = link.substring((type.length() + 2), link.lastIndexOf("/"));
            } catch (Exception ignored) {

            }
            Log.d("xxxxx", type + "link resolution >>>" + id + ">>>" + courseID);


            // The leading '#' was already skipped by substring(1), and this removes any others. A
            // type matching no case falls through silently, with no fallback to parseActivity.
            switch (type.replace("#", "")) {
                case "Note":
                    Intent intent = new Intent(managedActivity, NoteViewerActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("note", "");
                    intent.putExtra("userid", managedActivity.getMyAccountSingleton().getId());
                    intent.putExtra("noteid", id);
                    intent.putExtra("subject", courseID);
                    intent.putExtra("term", "");
                    intent.putExtra("video", true);
                    intent.putExtra("class", "");
                    managedActivity.startActivity(intent);

                    break;
                case "Quiz":
                    try {
                        // The code reads params[1] to params[3], so the link needs at least four
                        // '/'-separated segments. Fewer segments throw an index exception, which
                        // the catch below shows as a toast.
                        final String[] params = Application.split(link, "/");

                        new ActionUtil(managedActivity).getExamsOnline(params[1], params[2], params[3], new StringRequestSuccessFailListener() {
                            @Override
                            public void onSuccess(String result) {


                                // The title joins the first and fourth segments and is also used
                                // to build the "fusion_" key passed to loadPastQuestions.
                                String title = params[0] + " " + params[3];
                                new ActionUtil(managedActivity).loadPastQuestions(result, "", title, false, false,
                                        "fusion", "30", "fusion_" + title, false, true, params[2], params[3], managedActivity.getIntent().getStringExtra("id"), true, "");
                            }

                            @Override
                            public void onFail(String failureMessage) {

                            }
                        });

                    } catch (Exception e) {
                        managedActivity.toast(("Could not load revision questions " + e.toString()));

                    }


                    break;

                case "Post":
                    new ActionUtil(managedActivity).loadNotificationFromId(id);
                    break;
                case "Register":
                    new FunctionCaller(managedActivity).saveReferrer(id, true, result -> {
                    });


                    break;
                case "Channel":
                    new ActionUtil(managedActivity).getGroup(id, group -> ((Group) group).viewGroup(managedActivity));
                    break;
                case "School":
                    new ActionUtil(managedActivity).getSchool(null, id, school -> ((School) school).viewSchoolPosts(managedActivity), true);
                    break;
            }
        } catch (Exception e) {
            Log.d("xxxxxy", e.toString());
            // All slashes are removed before the keyword match, so "#Revision/" becomes
            // "#Revision". The same fallback also catches exceptions thrown by any case above.
            parseActivity(link.replace("/", ""));

        }
    }

    private void parseActivity(String activity) {

        // Dots and hashes are stripped and the switch lowercases the result, so "#Revision."
        // matches "revision".
        String actionName = activity.trim().replace(".", "").replace("#", "");
        Log.d("xxxxx", actionName);
        switch (actionName.trim().toLowerCase()) {
            case "revision":
                Intent intent = new Intent(this.managedActivity, QuizCategoryActivity.class);
                intent.putExtra("mode", "study");
                intent.putExtra("subtitle", "Revision Quizzes");
                this.managedActivity.startActivity(intent);
                break;
            case "game":
                intent = new Intent(this.managedActivity, QuizCategoryActivity.class);
                intent.putExtra("mode", "game");
                intent.putExtra("subtitle", "Snake and Ladder Time");
                this.managedActivity.startActivity(intent);
                break;
            case "sdcard":
                //buy sdcard
                new FunctionCaller(managedActivity).getPrices(prices ->
                        new FunctionCaller(managedActivity).openPayPortal(managedActivity.getMyAccountSingleton(), "", "", "Product"));
                break;

            case "sharenow":

                managedActivity.shareApp();
                break;


            default:
                // The original string, still carrying its '#', is what gets passed on, not the
                // stripped actionName.
                findHashTaggedPosts(activity);


        }

    }

    void findHashTaggedPosts(String hashTag) {

        // The progress dialog is shown here but is not dismissed anywhere in this class.
        managedActivity.pd.setMessage("Loading hashtag");
        managedActivity.pd.show();

        Intent intent = new Intent(managedActivity, HashTagViewerActivity.class);

        intent.putExtra("hashtag", hashTag);

        managedActivity.startActivity(intent);


    }
}
