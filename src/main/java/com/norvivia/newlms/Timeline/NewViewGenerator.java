/*
 * Binds one Post to a reusable timeline card and wires the card's taps to profiles, groups,
 * full-post screens, option sheets and server requests. getViewItem is the entry point: it
 * inflates a layout only when no view is recycled, then calls setUpView, then hides reaction
 * controls for drafts, detailed views or callers that ask for it. setUpView first resets sections
 * a previous post may have changed, then fills them in a fixed order, and later steps deliberately
 * override earlier ones. The isDetailedView and isSinglePostView fields are rewritten on every
 * five-argument getViewItem call, and click lambdas read the fields when they fire, not when they
 * were created. Dismiss and delete remove the post from the shared postArrayList and then ask the
 * Refreshable to redraw.
 */
package com.norvivia.newlms.Timeline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.JcPlayerView;
import com.github.clans.fab.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.AdvertProcessor;
import com.norvivia.newlms.Objects.Competitor;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.MCQRecyclerView;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.Objects.Socket.SocketParamsCreator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.AttachmentViewer;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.Refreshable;
import com.norvivia.newlms.Utils.RobotoTextView;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Callback;
import com.yydcdut.rxmarkdown.RxMDTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the host activity, the list the adapter shows, and view-mode flags that several setup
 * methods and click handlers read.
 */
public class NewViewGenerator {
    public ManagedActivity activity;
    Global global;
    /**
     * Same list object the caller's adapter displays; removing a Post here and then calling
     * baseAdapter.onRefresh is how dismissed or deleted posts leave the screen.
     */
    ArrayList<Post> postArrayList;
    Refreshable baseAdapter;
    ArrayList<User> accounts;
    /**
     * Passed unchanged to every AttachmentViewer built in setUpRecycler, so all attachments of all
     * cards share one player.
     */
    JcPlayerView playerView;
    /**
     * Starts from the activity's value, but every five-argument getViewItem call overwrites it
     * with that call's isSinglePostView argument. When true, it suppresses opening the full post
     * and comments.
     */
    boolean isDetailedView;
    boolean isSinglePostView;
    /**
     * viewGroupOrProfile compares the post author's id with this value so that a single-post view
     * does not reopen the profile that is already being shown.
     */
    String currentProfileViewUserId;

    /**
     * Reads the mode flags from the activity once. isDetailedView and isSinglePostView are later
     * replaced per bind, but currentProfileViewUserId and isGroupView keep these values.
     */
    public NewViewGenerator(ManagedActivity activity, Refreshable baseAdapter, ArrayList<Post> postArrayList, JcPlayerView playerView) {
        this.activity = activity;
        this.baseAdapter = baseAdapter;
        global = activity.global;
        this.postArrayList = postArrayList;
        this.playerView = playerView;
        isDetailedView = activity.isDetailedView();
        isSinglePostView = activity.isSinglePostView();
        currentProfileViewUserId = activity.currentProfileViewUserId();
        isGroupView = activity.isGroupView("");
    }

    /**
     * Shorter overloads pass false for every flag they omit: reactions shown, list mode, and the
     * standard layout.
     */
    public View getViewItem(View vi, final Post notification) {
        return getViewItem(vi, notification, false);
    }

    public View getViewItem(View vi, final Post notification, boolean hideReactions) {
        return getViewItem(vi, notification, hideReactions, false);
    }

    public View getViewItem(View vi, final Post notification, boolean hideReactions, boolean isSinglePostView) {
        return getViewItem(vi, notification, hideReactions, isSinglePostView, false);
    }

    /**
     * Assigned only in the constructor. It decides whether the sender line names the group and
     * where a tap on the sender name leads.
     */
    boolean isGroupView;

    /**
     * Returns the bound card. If vi is null, a new layout is inflated; otherwise vi is rebound in
     * place.
     */
    public View getViewItem(View vi, final Post notification, boolean hideReactions, boolean isSinglePostView, boolean flatStyle) {
        // Both fields take the same argument, so a single-post bind is always treated as detailed
        // and a list bind never is.
        this.isSinglePostView = isSinglePostView;
        isDetailedView = isSinglePostView;
        if (vi == null) {
            LayoutInflater vinflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // flatStyle only chooses between two layouts. Both must contain every id that
            // setUpView looks up, because a missing id leaves a null view.
            vi = vinflater.inflate(flatStyle ? R.layout.blue_team_item_new_flat : R.layout.blue_team_item_new, null);
        }
        setUpView(vi, notification);
        // This runs after setUpView because setUpTexts sets reactionLay and the comment rows from
        // post data. Hiding them earlier would be undone.
        if (hideReactions || activity.isDraftView()) {
            View reactionLay = (View) vi.findViewById(R.id.reactionLay);
            reactionLay.setVisibility(View.GONE);
            vi.findViewById(R.id.inlinecomment).setVisibility(View.GONE);
            vi.findViewById(R.id.commentprev).setVisibility(View.GONE);
        }
        // Only reactionLay is hidden in detailed mode. The inline comment box and the comment
        // preview follow the usual rules.
        if (isDetailedView) {
            View reactionLay = (View) vi.findViewById(R.id.reactionLay);
            reactionLay.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Passes true for includeMorePosts.
     */
    public void setUpView(View vi, final Post notification) {
        setUpView(vi, notification, true);
    }

    public void setUpView(View vi, Post notification, boolean includeMorePosts) {
        // Resets every section another post may have changed on a recycled view. If any exception
        // occurs here, the rest of this block is skipped, but binding continues below.
        try {
            vi.findViewById(R.id.mini_layout).setVisibility(View.GONE);
            vi.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
            ((LinearLayout) vi.findViewById(R.id.layout_adder)).removeAllViews();
            vi.findViewById(R.id.content).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.posttitle).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.viewquiz).setVisibility(View.GONE);
            TextView moreTv = (TextView) vi.findViewById(R.id.viewmore);
            vi.findViewById(R.id.inlinecomment).setVisibility(View.GONE);
            moreTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
            vi.findViewById(R.id.morelayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.gray));

            vi.findViewById(R.id.roundbtn).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.advertmsg).setVisibility(notification.hasAdvertMsg() ? View.VISIBLE : View.GONE);
            vi.findViewById(R.id.lock).setVisibility(View.GONE);
            ((CardView) vi.findViewById(R.id.card)).setForeground(null);

        } catch (Exception e) {

        }

        vi.findViewById(R.id.layout2).setVisibility(View.VISIBLE);

        LinearLayout statusUpateLayout = (LinearLayout) vi.findViewById(R.id.status_update);
        LinearLayout personalPostUpdateLayout = (LinearLayout) vi.findViewById(R.id.normalpost);
        vi.findViewById(R.id.dismissaction).setVisibility(View.GONE);
        vi.findViewById(R.id.newadvertaction).setVisibility(View.GONE);
        vi.findViewById(R.id.normalpost).setVisibility(View.VISIBLE);

        statusUpateLayout.setVisibility(View.GONE);
        personalPostUpdateLayout.setVisibility(View.VISIBLE);

        vi.findViewById(R.id.spacer).setVisibility(View.GONE);

        // Order matters. setUpTexts sets the base visibilities, setUpSocialLayout fills counters
        // and the advertmsg row, setUpRecycler re-shows the recycler only when there are
        // attachments, and the competition and advert steps run last so their hiding and
        // relabelling win.
        setUpPopMenu(vi, notification);
        setUpTexts(vi, notification);
        RecyclerView recyclerView = (RecyclerView) vi.findViewById(R.id.recycler);
        // Hidden here so that a post without attachments never shows the previous post's items.
        // setUpRecycler turns it back on when needed.
        recyclerView.setVisibility(View.GONE);
        setUpSocialLayout(vi, notification);
        setUpRecycler(vi, notification);
        if (notification.isMCQ()) {
            setUpMCQ(vi, notification);
        }
        // setUpInlineComment makes the comment box visible again. setUpCompetition must therefore
        // run after it to hide the box for competition posts.
        setUpInlineComment(vi, notification);
        Log.d("fffffffffffffffff", ">>>" + notification.getTitle() + ">>>" + notification.getType());
        if (notification.isCompetition()) {
            setUpCompetition(vi, notification);
        }
        // Boosted posts are set up last because setUpAdvert rewrites the title, the more button,
        // the advertmsg row and the visibility of the reactions.
        if (notification.isBoosted()) {
            setUpAdvert(vi, notification);
        }

    }

    /**
     * Inflates layoutId and puts it in layout_adder as the only child, full width and wrapped
     * height. It returns the inflated view so the caller can fill it.
     */
    public View insertLayout(LinearLayout layout_adder, int layoutId) {
        View mini_layout = activity.getLayoutInflater().inflate(layoutId, null);
        ViewGroup.LayoutParams layoutParams = layout_adder.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsResult = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mini_layout.setLayoutParams(layoutParamsResult);
        layout_adder.removeAllViews();
        layout_adder.addView(mini_layout, layoutParamsResult);
        return mini_layout;
    }

    /**
     * Replaces the post body with a horizontal strip of competitors. The body text, the second
     * layout, the inline comment box and the bottom actions are hidden, and the title stays
     * visible. Any exception leaves the card only partly converted.
     */
    void setUpCompetition(View vi, Post notification) {
        try {
            // A fresh strip is inflated on each bind and appended to layout_adder. setUpView has
            // already emptied layout_adder, so the strips do not pile up.
            View competitionLayout = (View) activity.getLayoutInflater().inflate(R.layout.competition_layout_fragment, null);
            LinearLayout layout_adder = (LinearLayout) vi.findViewById(R.id.layout_adder);
            vi.findViewById(R.id.content).setVisibility(View.GONE);
            vi.findViewById(R.id.layout2).setVisibility(View.GONE);
            RecyclerView recyclerVieww = (RecyclerView) competitionLayout.findViewById(R.id.recycler);
            vi.findViewById(R.id.inlinecomment).setVisibility(View.GONE);
            vi.findViewById(R.id.bottomactivities).setVisibility(View.GONE);
            vi.findViewById(R.id.posttitle).setVisibility(View.VISIBLE);

            // One cell per entry of notification.getCompetitors(). Follow suggestions use a layout
            // with a follow button, and the other competitions use the plain item layout.
            DynamicRecyclerAdapter recyclerAdapterCompetition = new DynamicRecyclerAdapter(activity, notification.getCompetitors()) {
                @Override
                public int getLayout() {
                    return notification.isFollowSuggestion() ? R.layout.competition_item_follow : R.layout.competition_item;
                }


                @Override
                public void getView(int position, Object currentObject, View itemView) {
                    // The competitor is read from the post by position rather than from
                    // currentObject. Both come from the same list given to the adapter.
                    Competitor currentCompetitor = (Competitor) notification.getCompetitors().get(position);
                    ImageView image = (ImageView) itemView.findViewById(R.id.imageView21);
                    ImageView videoImage = (ImageView) itemView.findViewById(R.id.videobtn);
                    TextView name = (TextView) itemView.findViewById(R.id.name);
                    name.setText(currentCompetitor.getFullName());

                    TextView name2 = (TextView) itemView.findViewById(R.id.textView32);

                    TextView name3 = (TextView) itemView.findViewById(R.id.textView31);

                    LinearLayout moreImageLayout = (LinearLayout) itemView.findViewById(R.id.moreImageLayout);
                    TextView moreImageText = (TextView) itemView.findViewById(R.id.moreImageText);

                    videoImage.setVisibility(currentCompetitor.isVideo() ? View.VISIBLE : View.GONE);

                    // If the item layout has no followbtn, findViewById returns null and the
                    // exception is swallowed, so only the follow wiring is skipped.
                    try {
                        View followBtn = itemView.findViewById(R.id.followbtn);
                        followBtn.setOnClickListener((c) -> {
                            activity.playsound(R.raw.reactions_like_up);
                            // The button is hidden before followUser is called, and the result
                            // callback is empty, so the button does not reappear if the follow
                            // fails.
                            followBtn.setVisibility(View.GONE);
                            User userFollow = new User();
                            userFollow.setId(currentCompetitor.getId());
                            activity.followUser(userFollow, true, (result) -> {
                            });
                        });
                    } catch (Exception e) {

                    }

                    // An entry of type "END" is the closing "more" tile. It hides the image and
                    // options, shows the more text, and opens the full competitor list.
                    if (currentCompetitor.getType().equalsIgnoreCase("END")) {
                        itemView.findViewById(R.id.bottomOptions).setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        moreImageText.setVisibility(View.VISIBLE);
                        moreImageLayout.setVisibility(View.VISIBLE);
                        itemView.setOnClickListener((c) -> {
                            viewAllCompetitors(notification);
                        });
                    } else {
                        moreImageText.setVisibility(View.GONE);
                        moreImageLayout.setVisibility(View.GONE);
                        itemView.findViewById(R.id.bottomOptions).setVisibility(View.VISIBLE);
                        image.setVisibility(View.VISIBLE);
                        name3.setText(currentCompetitor.getTitle());
                        ImageView likeBtn = (ImageView) itemView.findViewById(R.id.likeImage);
                        int imgSource = currentCompetitor.isLiked() ? R.drawable.snowflake_like_button_active : R.drawable.snowflake_like_button;
                        likeBtn.setImageResource(imgSource);
                        name2.setText(currentCompetitor.getDescription());
                        name2.setVisibility(View.GONE);
                        // Follow suggestions fall back to a generic user picture. Other
                        // competitions fall back to a blurred placeholder.
                        global.loadWebImageWithPlaceholder(image, currentCompetitor.getImageURL(),
                                activity, notification.isFollowSuggestion() ? R.drawable.user : R.drawable.one_direction_blur);
                        itemView.setOnClickListener((c) -> {
                            // The competitor's action decides what a tap opens: "post" and any
                            // unknown value load a post by id, "user" loads a profile, and "group"
                            // loads a group.
                            switch (currentCompetitor.getAction()) {
                                case "post":
                                    new ActionUtil(activity).loadNotificationFromId(currentCompetitor.getId());
                                    break;
                                case "user":
                                    new ActionUtil(activity).getUser(currentCompetitor.getId(), "Loading profile", (result) -> {
                                        ((User) result).viewProfile(activity);
                                    });
                                    break;
                                case "group":
                                    new ActionUtil(activity).getGroup(currentCompetitor.getId(), (groupObj) -> {
                                        ((Group) groupObj).viewGroup(activity);
                                    });
                                    break;
                                default:
                                    new ActionUtil(activity).loadNotificationFromId(currentCompetitor.getId());
                            }
                        });
                    }


                }

                // Always false, so no competitor is ever filtered out.
                @Override
                public boolean isFiltered(Object t, String charString) {
                    return false;
                }
            };

            recyclerVieww.setAdapter(recyclerAdapterCompetition);
            // The adapter supplies a horizontal layout manager, so the strip scrolls sideways
            // inside the vertical timeline.
            recyclerVieww.setLayoutManager(recyclerAdapterCompetition.getHorizontalLayoutManager());
            layout_adder.addView(competitionLayout);
        } catch (Exception e) {

        }
    }

    /**
     * Opens ChannelViewerActivity in competition mode. The post id is sent as both id and
     * competition_id, and "data" carries the string form of a newly created, empty User.
     */
    private void viewAllCompetitors(Post notification) {

        Intent intent = new Intent(activity, ChannelViewerActivity.class);
        intent.putExtra("id", notification.getId());
        intent.putExtra("image", notification.getImage());
        intent.putExtra("name", notification.getTitle());
        intent.putExtra("data", new User().toString());
        intent.putExtra("competition", true);
        intent.putExtra("competition_id", notification.getId());
        activity.startActivity(intent);
    }

    /**
     * MCQRecyclerView receives this generator and does all of the quiz rendering.
     */
    void setUpMCQ(View vi, Post notification) {
        (new MCQRecyclerView(this, vi, notification)).load();
    }

    /**
     * Keeps at most one local vote per post in a JSON array stored under "<myId>_offlinevotes",
     * starting from "[]". Earlier entries with the same id are dropped and the new one is
     * appended. For example, [{"id":"7","option":1}] plus a vote for 7 with "C" becomes
     * [{"id":"7","option":3}].
     */
    void saveOfflineVote(String id, String title) {
        String votes = global.readrec(activity.getMyAccountSingleton().getId() + "_offlinevotes", "[]");
        try {
            JSONArray array = new JSONArray(votes);
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject currentObject = array.getJSONObject(i);
                // getString throws if an entry has no "id". The catch below then discards the
                // whole update, and the stored array is left unchanged.
                if (!currentObject.getString("id").equals(id)) {
                    newArray.put(currentObject);
                }
            }
            JSONObject currentObject = new JSONObject();
            currentObject.put("id", id);
            currentObject.put("option", getOptionAsInt(title));
            newArray.put(currentObject);
            global.saverec(activity.getMyAccountSingleton().getId() + "_offlinevotes", newArray.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Maps the letters A to E, in any case, to 1 to 5. Any other string, including "" or "F",
     * gives 1. A null argument throws.
     */
    int getOptionAsInt(String current) {
        if (current.equalsIgnoreCase("A"))
            return 1;
        if (current.equalsIgnoreCase("B"))
            return 2;
        if (current.equalsIgnoreCase("C"))
            return 3;
        if (current.equalsIgnoreCase("D"))
            return 4;
        if (current.equalsIgnoreCase("E"))
            return 5;
        return 1;
    }

    /**
     * Stores the vote locally first, then sends it to the server. The local copy holds the option
     * number, while the request sends the raw selection letter. No progress dialog, completion
     * handler or error handler is set.
     */
    void saveVote(Post notification, String title) {
        saveOfflineVote(notification.getId(), title);
        InternetReader voteRequest = new InternetReader(activity);
        voteRequest.setUrl("schoolfunctions.php?vote=true");
        HashMap<String, String> params = new HashMap<>();
        params.put("myid", activity.getMyAccountSingleton().getId());
        params.put("postid", notification.getId());
        params.put("selection", title);
        voteRequest.setParams(params);
        voteRequest.setShowProgress(false);
        voteRequest.setProgressMessage("Uploading profile picture");

        voteRequest.start();
    }

    /**
     * Turns a boosted post into an advert. It runs after every other setup step, so its title,
     * more-button and reaction choices override theirs.
     */
    private void setUpAdvert(View vi, Post notification) {

        TextView titleText = (TextView) vi.findViewById(R.id.posttitle);
        // Same title rule as setUpTexts: an empty title hides the title row, except for
        // competition posts, which keep it visible.
        if (notification.getTitle().length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(notification.getTitle());
        } else {
            if (!notification.isCompetition()) {
                titleText.setVisibility(View.GONE);
            }

        }
        // The more row is shown only when there is a call to action. This overrides the
        // assessment-based visibility set in setUpTexts.
        vi.findViewById(R.id.morelayout).setVisibility(notification.getAdvertCallToAction().equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        vi.findViewById(R.id.morelayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.gray));
        TextView moreTv = (TextView) vi.findViewById(R.id.viewmore);
        moreTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
        moreTv.setText(notification.getAdvertCallToAction().toUpperCase());
        // setUpView hid newadvertaction before this method runs, so it stays hidden unless the
        // call-to-action check below shows it.
        View actionVi = vi.findViewById(R.id.newadvertaction);
        Button btn = (Button) vi.findViewById(R.id.btnaction);
        View dismissAction = vi.findViewById(R.id.dismissaction);
        TextView daction = (TextView) vi.findViewById(R.id.daction);
        // The post is removed from the shared list and redrawn only after the server confirms the
        // dismissal. If the request fails, the card stays.
        dismissAction.setOnClickListener((vv) -> {
            dismissDirectPost(notification, (c) -> {
                postArrayList.remove(notification);
                baseAdapter.onRefresh();
            });
        });
        vi.findViewById(R.id.dismissaction).setVisibility(notification.isDirectPost() ? View.VISIBLE : View.GONE);
        daction.setText(notification.getQuizType());
        // The action view is shown only when there is a call to action.
        if (!notification.getAdvertCallToAction().equalsIgnoreCase(""))
        {
            actionVi.setVisibility(View.VISIBLE);
        }
        vi.findViewById(R.id.roundbtn).setVisibility(View.GONE);
        // The button label uses the call-to-action message when one exists. Otherwise it falls
        // back to the call-to-action itself. Either value is upper-cased.
        btn.setText((notification.getAdvertCallToActionMessage().length() > 0 ?
                notification.getAdvertCallToActionMessage() : notification.getAdvertCallToAction()).toUpperCase());
        TextView advertMsg = (TextView) vi.findViewById(R.id.advertmsg);
        advertMsg.setVisibility(notification.hasAdvertMsg() ? View.VISIBLE : View.GONE);
        advertMsg.setText(notification.getAdvertMsg());
        // The advert action runs only after the user is logged in or has created an account.
        // AdvertProcessor then carries out the action with the post and advert details.
        btn.setOnClickListener((vv) -> {
            activity.ProcessAfterLoginOrCreateAccount((c) -> {
                Log.d("sssssss", ">>>" + notification.getAdvertCallToAction() + ">>>" + notification.getAdvertAction());
                new AdvertProcessor(activity, notification.getAdvertAction(), btn, notification.getAdvertCallToAction(), notification.getId(), notification.isBusinessAdvert())
                        .process();
            });
        });

        // Business adverts and direct posts show no reactions, comment row or inline comment box,
        // whatever isReactive decided earlier.
        if (notification.isBusinessAdvert() || notification.isDirectPost()) {
            vi.findViewById(R.id.reactionLay).setVisibility(View.GONE);
            vi.findViewById(R.id.commentLayout).setVisibility(View.GONE);
            vi.findViewById(R.id.inlinecomment).setVisibility(View.GONE);
        }


    }

    /**
     * Sends the advert id, not the post id, to the cancel endpoint and shows a progress dialog.
     * The listener is called with "" only on success. An error only shows a toast.
     */
    private void dismissDirectPost(Post notification, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?canceldirectpost=true");
        reader.addParams("id", notification.getAdvertId());
        reader.setOnInternetCompleteListener((s) -> {
            listener.onComplete("");
        });
        reader.setProgressMessage("Submitting...");
        reader.setShowProgress(true);
        reader.setOnErrorListener((s) -> {
            activity.toast("Could not connect");
        });
        reader.start();
    }

    /**
     * Fills likes, comments, sharing, avatars and the live-broadcast row, and attaches their tap
     * handlers. The like and comment counters are written again by manualViewUpdate after a like
     * or a new comment.
     */
    void setUpSocialLayout(View vi, Post notification) {
        TextView likes = (TextView) vi.findViewById(R.id.likes);
        TextView comments = (TextView) vi.findViewById(R.id.comments);
        CircularImageView postImage = (CircularImageView) vi.findViewById(R.id.postsenderImage);
        CircularImageView commentImage = (CircularImageView) vi.findViewById(R.id.senderImage2);
        // The small avatar beside the comment box is the signed-in user's picture, not the post
        // author's.
        global.loadWebImageWithPlaceholder(commentImage, activity.getMyAccountSingleton().getImageUrl(), activity, R.drawable.user, false);


        View likeLay = vi.findViewById(R.id.likelayout);
        LinearLayout commentBtnLay = (LinearLayout) vi.findViewById(R.id.commentlayout);
        LinearLayout commentLay = (LinearLayout) vi.findViewById(R.id.commentLayout);
        LinearLayout shareBtnLay = (LinearLayout) vi.findViewById(R.id.sharelayout);

        ImageView likeImage = (ImageView) vi.findViewById(R.id.btnlike);
        ImageView liveImage = (ImageView) vi.findViewById(R.id.livebtn);
        liveImage.setVisibility(notification.isLiveBroadcast() ? View.VISIBLE : View.GONE);
        View liveLayout = vi.findViewById(R.id.startlive);
        // The owner's tap does nothing here. Other users join the group's live broadcast once the
        // whole group is fetched, as the post's group lacks the membership the access check reads.
        liveLayout.setOnClickListener((View.OnClickListener) (l) -> {
            if (!notification.isMine(activity)) {
                new ActionUtil(activity).getGroup(notification.getGroup().getId(), (group) -> ((Group) group).listenLive(activity), false);
            }
        });
        TextView liveText = (TextView) vi.findViewById(R.id.textViewLive);
        liveLayout.setVisibility(notification.isLiveBroadcast() ? View.VISIBLE : View.GONE);
        // The join or resume label is set only for live group posts, and the owner sees "resume".
        // Non-group posts keep whatever text the layout already holds.
        if (notification.isFromGroup()) {
            if (notification.isLiveBroadcast()) {
                if (notification.isMine(activity)) {
                    liveText.setText("RESUME LIVE BROADCAST");
                } else {
                    liveText.setText("JOIN LIVE BROADCAST");
                }
            }
        }

        // Asks the socket server on every bind whether the post's group is live. The reply
        // switches the live icon and, for non-owners, may change the text to the ended message.
        SocketConnection.getInstance().sendMessage(new SocketParamsCreator().add("groupid", notification.getGroup().getId())
                .add("type", LiveMessage.IS_LIVE).add("myid", activity.getMyAccountSingleton().getId()).getParams(), (c) -> {
            LiveMessage liveMessage = (LiveMessage) c;
            // The reply's message text is turned into a boolean by Application.toBoolean.
            boolean isLive = Application.toBoolean(liveMessage.getMessage());
            liveImage.setImageResource(isLive ? R.drawable.live : R.drawable.live_off);
            if (!isLive) {
                if (!notification.isMine(activity)) {
                    liveText.setText("LIVE BROADCAST ENDED");
                }
            }


        });
        LikeButton likeBtn = (LikeButton) vi.findViewById(R.id.star_button);
        // Sets the initial state from the post, so a recycled button does not keep the previous
        // post's liked state.
        likeBtn.setLiked(notification.isLiked());

        TextView commentPrev = (TextView) vi.findViewById(R.id.commentprev);
        commentPrev.setVisibility(View.VISIBLE);
        if (notification.hasCommentPreview()) {
            commentPrev.setText(ManagedActivity.fromHtml(Application.createNewLine(notification.getCommentPreviewExcerpt())));
            commentPrev.setText(ManagedActivity.fromHtml(notification.getCommentPreview()));
        } else {
            commentPrev.setVisibility(View.GONE);
        }


        likeImage.setImageResource(notification.getLikeImage());

        // Both callbacks go through the login check and then into setUpLike. setUpLike toggles
        // based on the post's own isLiked flag, not on the button's state.
        likeBtn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                activity.ProcessAfterLoginOrCreateAccount((c) -> {
                    likeNotification(notification, vi, likeButton, true);
                });

            }

            @Override
            public void unLiked(LikeButton likeButton) {

                activity.ProcessAfterLoginOrCreateAccount((c) -> {
                    likeNotification(notification, vi, likeButton, false);
                });

            }
        });
        // A tap anywhere on the like row is forwarded to the like button, so the same listeners
        // run.
        likeLay.setOnClickListener((v) -> {
            likeBtn.performClick();
        });
        commentBtnLay.setOnClickListener((v) -> {
            viewComments(notification, comments, likes);
        });
        shareBtnLay.setOnClickListener((v) -> {
            notification.shareNotification(activity);
        });

        // For quizzes with more than one question, a tap on the comment row opens the score board
        // instead of the comments. In detailed view the tap does nothing.
        commentLay.setOnClickListener((v) -> {
            if (notification.isMCQ() && !notification.isSingleMCQ()) {
                showQuizAttempts(notification);
                return;
            }
            if (isDetailedView) {
                return;
            }
            viewComments(notification, comments, likes);
        });

        TextView views = (TextView) vi.findViewById(R.id.views);
        likeImage.setImageResource(notification.getLikeImage());
        // Each counter is set inside its own try block, so a formatting failure leaves that text
        // view as it was and binding continues.
        try {
            likes.setText(Post.formatText(notification.getLikes(), "Like") + "  ");
        } catch (Exception e) {

        }
        try {
            comments.setText(Post.formatText(notification.getCommentCount(), "Comment"));
        } catch (Exception e) {

        }
        try {
            notification.getCommentCount();
        } catch (Exception e) {

        }


        postImage.setOnClickListener((v) -> {
            viewProfileImage(notification);
        });
        try {

            // The author's avatar is loaded only when the user has an image value. The empty
            // callbacks and the catch block mean that load errors change nothing on screen.
            if (notification.getUser().getImage() != null && notification.getUser().getImage() != "") {
                global.loadWebImage(postImage, notification.getUser().getImageUrl(), activity, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                }, R.drawable.user);
            }

        } catch (Exception e) {
        }

        TextView advertMsg = (TextView) vi.findViewById(R.id.advertmsg);
        // For multi-question quizzes, the advertmsg row is reused as an attempt summary:
        // "Attempted by " plus the formatted person count, then a bold "Leading: <name>" part, or
        // an empty bold part when there is no leader. setUpAdvert may later change this row for
        // boosted posts.
        if (notification.isMCQ() && !notification.isSingleMCQ()) {
            advertMsg.setVisibility(View.VISIBLE);
            advertMsg.setText(ManagedActivity.fromHtml("Attempted by " + Post.formatText
                    (Application.getIntegerValue(notification.getNumberOfQuizAttempts()), "person") + ". <b>" +
                    ((notification.getHighestStudent().length() > 0) ?
                            ("Leading: " + notification.getHighestStudent()) : "") + "</b>"));
        } else {
            advertMsg.setVisibility(View.GONE);
        }

    }

    /**
     * Restores only &quot; and &apos;. Other entities are left as they are.
     */
    public static String format(String text) {
        // Runs before the content is rendered in setUpTexts. For example, say &quot;hi&quot;
        // becomes say "hi". The replaceAll patterns contain no regex special characters, so they
        // match literally.
        return text.replaceAll("&quot;", "\"").replaceAll("&apos;", "'");
    }

    /**
     * Sets the header, title, body text, share info, assessment badge and follow control, and
     * decides which sections a post that takes no reactions should hide.
     */
    void setUpTexts(View vi, Post notification) {

        RxMDTextView he = (RxMDTextView) vi.findViewById(R.id.content);
        ImageView statusImage = (ImageView) vi.findViewById(R.id.user_status);
        RelativeLayout sharerLay = (RelativeLayout) vi.findViewById(R.id.sharecountlayout);
        TextView sharecounter = (TextView) vi.findViewById(R.id.postsharecounter);
        TextView sharetext = (TextView) vi.findViewById(R.id.sharetext);
        // The share box needs both a shared post and non-empty share text.
        vi.findViewById(R.id.sharebox).setVisibility(notification.isShared() && notification.hasShareText() ? View.VISIBLE : View.GONE);

        sharetext.setText(notification.getSharetext());
        sharerLay.setVisibility(notification.getShareCount() > 0 ? View.VISIBLE : View.GONE);
        sharecounter.setText(notification.getFormattedShareCount());

        statusImage.setVisibility(View.GONE);

        // Posts for which isReactive is false lose the reaction bar, the bottom actions and the
        // comment row. setUpPopMenu also hides their menu button.
        vi.findViewById(R.id.reactionLay).setVisibility(notification.isReactive() ? View.VISIBLE : View.GONE);
        vi.findViewById(R.id.bottomactivities).setVisibility(notification.isReactive() ? View.VISIBLE : View.GONE);
        vi.findViewById(R.id.commentLayout).setVisibility(notification.isReactive() ? View.VISIBLE : View.GONE);
        vi.findViewById(R.id.commentprev).setVisibility(notification.hasCommentPreview() ? View.VISIBLE : View.GONE);
        // Empty content hides the whole second layout, and the end of this method also hides the
        // content view.
        vi.findViewById(R.id.layout2).setVisibility(notification.getContent().length() > 0 ? View.VISIBLE : View.GONE);


        TextView viewsTv = (TextView) vi.findViewById(R.id.views);
        TextView lessonTitleTv = (TextView) vi.findViewById(R.id.subtitle);
        // The tab-name subtitle appears only for group posts that have a tab name.
        lessonTitleTv.setVisibility(notification.isFromGroup() && notification.getTabName().length() > 0 ? View.VISIBLE : View.GONE);
        if (notification.isFromGroup()) {
            lessonTitleTv.setText(notification.getTabName());
        }
        viewsTv.setText(notification.getViews().length() > 0 ? notification.getViews() : "");
        vi.findViewById(R.id.eye).setVisibility(notification.getViews().length() > 0 ? View.VISIBLE : View.GONE);
        he.setLinkTextColor(ActivityCompat.getColor(activity, R.color.gray));
        he.setDisableClicks(false);

        LinearLayout morelay = (LinearLayout) vi.findViewById(R.id.morelayout);
        TextView morebtn = (TextView) vi.findViewById(R.id.viewmore);
        TextView scoretv = (TextView) vi.findViewById(R.id.score);
        RelativeLayout roundLayout = (RelativeLayout) vi.findViewById(R.id.roundbtn);
        LinearLayout followLayout = (LinearLayout) vi.findViewById(R.id.follow);
        // The follow control is offered only for posts outside groups whose author is not already
        // followed.
        followLayout.setVisibility(notification.isFollowing() || notification.isFromGroup() ? View.GONE : View.VISIBLE);

        // The follow button starts in the liked state. Tapping the row sets it to unliked and then
        // clicks it, which animates it to liked. The follow request is made when the animation
        // ends, after the login check.
        LikeButton likeBtn = (LikeButton) vi.findViewById(R.id.follow_button);
        likeBtn.setLiked(true);
        likeBtn.setOnAnimationEndListener((c) -> {
            activity.ProcessAfterLoginOrCreateAccount((x) -> {
                activity.followUser(notification.getUser(), true, (r) -> {

                });
                activity.playsound(R.raw.reactions_like_up);
                followLayout.setVisibility(View.GONE);
            });

        });
        followLayout.setOnClickListener((v) -> {
            likeBtn.setLiked(false);
            likeBtn.performClick();
        });

        roundLayout.setBackgroundColor(ActivityCompat.getColor(activity, R.color.transparent));
        roundLayout.setVisibility(View.GONE);
        // A non-empty assessment status becomes the text of the more button. A finished assessment
        // also shows the score badge, colored by getColor. For example, a score of "85" shows
        // "85%" on green.
        if (notification.getAssessmentStatus().length() > 0) {
            morebtn.setText(notification.getAssessmentStatus());
            if (notification.isAssessmentDone()) {
                //show results
                scoretv.setVisibility(View.VISIBLE);
                scoretv.setText(notification.getScore() + "%");
                roundLayout.setBackgroundColor(getColor(Application.getIntegerValue(notification.getScore())));
                roundLayout.setVisibility(View.VISIBLE);
            } else {
                //hide results
                scoretv.setVisibility(View.GONE);
            }
        } else {
            scoretv.setVisibility(View.GONE);
        }
        // The more row's visibility depends only on hasAssessment. The admin branch below relabels
        // the row but does not change its visibility.
        morelay.setVisibility(notification.hasAssessment() ? View.VISIBLE : View.GONE);
        // Group admins see the submission count in a blue badge instead of their own score, and
        // the row opens the submissions.
        if (notification.isFromGroup() && notification.getGroup().isAdmin(
                activity.getMyAccountSingleton().getId())) {
            morebtn.setText("View Submitted Assessments");
            scoretv.setVisibility(View.VISIBLE);
            scoretv.setText(notification.getSubmitCount());
            roundLayout.setBackgroundColor(ActivityCompat.getColor(activity, R.color.blue));
            roundLayout.setVisibility(View.VISIBLE);
            morelay.setOnClickListener((c) -> {
                viewSubmissions(notification);
            });
        }
        // Link taps inside the content go to the activity's tag handler.
        he.setOnLinkClickedListener((m, s) -> {
            activity.onTagClicked(m, s);
        });


        RobotoTextView names = (RobotoTextView) vi.findViewById(R.id.textView8);
        RobotoTextView position = (RobotoTextView) vi.findViewById(R.id.textView9);
        RobotoTextView company = (RobotoTextView) vi.findViewById(R.id.textView10);

        // Clicks are disabled on these three header text views.
        names.setDisableClicks(true);
        position.setDisableClicks(true);
        company.setDisableClicks(true);

        TextView lks = (TextView) vi.findViewById(R.id.likes);
        TextView comms = (TextView) vi.findViewById(R.id.comments);

        RobotoTextView sname = (RobotoTextView) vi.findViewById(R.id.senderName);
        TextView titleText = (TextView) vi.findViewById(R.id.posttitle);
        if (notification.getTitle().length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(notification.getTitle());
        } else {
            if (!notification.isCompetition()) {
                titleText.setVisibility(View.GONE);
            }

        }


        TextView sendert = (TextView) vi.findViewById(R.id.sender_time);

        try {

            // Resets the content height to wrap on every bind. If the view has no layout params,
            // the exception is ignored.
            ViewGroup.LayoutParams params = he.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            he.setLayoutParams(params);
        } catch (Exception e) {

        }
        he.setBackgroundColor(Color.TRANSPARENT);

        // A non-null span is a tapped link span and is left to the link listener. A tap on plain
        // text opens the full post, except in detailed view.
        he.addOnTextClickListener((span) -> {
            Log.d("xxxxxx", "presed here span " + span);
            if (span != null) {

            } else {
                if (isDetailedView) {
                    return;
                }
                showFullPost(notification);
            }
        });
        vi.findViewById(R.id.commentprev).setOnClickListener((v) -> {
            showFullPost(notification);
        });
        try {
            sname.setText(ManagedActivity.fromHtml("*" + notification.getUser().getFullName().trim() + "*"));
        } catch (Exception e) {

        }
        // Title and sender-name taps respond only for posts whose isReactive returns true.
        titleText.setOnClickListener((c) -> {
            if (notification.isReactive()) {
                showFullPost(notification);
            }
        });
        sname.setOnClickListener((c) -> {
            if (notification.isReactive()) {
                viewGroupOrProfile(notification);
            }
        });


        // Boosted posts get a green "[Sponsored]" suffix after the formatted time, replacing the
        // plain time set just before.
        try {
            sendert.setText(Application.formatDate(notification.getTime()));
            if (notification.isBoosted()) {
                sendert.setText(ManagedActivity.fromHtml(Application.formatDate(notification.getTime()) + "<font color='#669900'>&nbsp;&nbsp;" +
                        "[Sponsored]</font>"));
            }

        } catch (Exception e) {

        }
        try {
            // Detailed view renders the full content on every bind. The list renders only the
            // partial content, and the first render stores its CharSequence on the post so that
            // later rebinds reuse it as spannable text.
            if (isDetailedView) {
                he.loadText(activity, format(notification.getContent()));
            } else {
                he.setDisableClicks(false);
                he.setDisableEffect(false);
                if (notification.getCharSequence() == null) {
                    he.loadText(activity, format(notification.getFormattedPartialContent()), (c) -> {
                        notification.setCharSequence((CharSequence) c);
                    });
                } else {
                    he.setText(notification.getCharSequence(), TextView.BufferType.SPANNABLE);
                }
            }
            // In detailed view the wrapper is made non-clickable. The listener below also returns
            // at once when the field is true at tap time.
            if (isDetailedView) {
                vi.findViewById(R.id.wrapper).setClickable(false);
            }
            vi.findViewById(R.id.wrapper).setOnClickListener((c) -> {
                if (isDetailedView) {
                    return;
                }
                showFullPost(notification);
            });
        } catch (Exception e) {
            Log.d("xxxxxx", "error view " + e.toString());
        }
        // The final sender line comes from getSenderNameText and replaces the plain name set
        // earlier.
        sname.setText(getSenderNameText(notification));
        if (notification.getContent().length() < 1) {
            vi.findViewById(R.id.content).setVisibility(View.GONE);
        }

    }

    /**
     * Builds the header line by checking rules in order. Group posts that were shared name the
     * sharer and the source group, and the target group when it differs. Group posts by a group
     * admin show only the group name. Other shared posts name the sharer, the owner and any target
     * group. Group posts seen outside a group view add "posted in <group>". Everything else shows
     * the author's name.
     */
    private Spanned getSenderNameText(Post notification) {
        if (notification.isFromGroup()) {
            if (notification.isShared()) {
                // For example, sharer S sharing from group G1 to group G2 gives "*S* shared a post
                // from *G1* to  *G2*". If the target is G1 itself, the shorter form without a
                // target is used.
                if (notification.isSharedToGroup() && !notification.getGroup().getId().equalsIgnoreCase(notification.getShareGroupId())) {
                    return ManagedActivity.fromHtml("*" + notification.getSharer() + "* shared a post from *" + notification.getGroup().getName() +
                            "* to  *" + notification.getShareGroupName() + "*");
                } else {
                    return ManagedActivity.fromHtml("*" + notification.getSharer() + "* shared a post from *" + notification.getGroup().getName() + "*");
                }

            }
            // A post written by a group admin is shown as coming from the group itself.
            if (notification.getGroup().isAdmin(notification.getOwnerId())) {
                return ManagedActivity.fromHtml("*" + notification.getGroup().getName() + "*");
            }
        }

        if (notification.isShared()) {
            if (notification.isSharedToGroup()) {


                return ManagedActivity.fromHtml("*" + notification.getSharer() + "* shared a post from *" + notification.getOwner() + "* to *" + notification.getShareGroupName() + "*");
            } else {
                return ManagedActivity.fromHtml("*" + notification.getSharer() + "* shared a post from *" + notification.getOwner() + "*");
            }

        }

        if (notification.isFromGroup() && !isGroupView) {
            return ManagedActivity.fromHtml("*" + notification.getUser().getFullName().trim() + "* posted in *" + notification.getGroup().getName() + "*");
        } else {
            return ManagedActivity.fromHtml("*" + notification.getUser().getFullName() + "*");
        }
    }

    /**
     * Decides what a tap on the sender name opens. Inside a group view, a post from another group
     * opens that group, an admin's post in the same group does nothing, and any other post opens
     * the author's profile. Outside a group view, group posts open their group. Non-group posts
     * open the author's profile, unless this single-post view already belongs to that author.
     */
    private void viewGroupOrProfile(Post notification) {
        if (notification.isFromGroup()) {
            if (isGroupView) {
                if (notification.isFromGroup() && !notification.getGroup().getId().equals(activity.getGroupId())) {
                    new ActionUtil(activity).getGroup(notification.getGroup().getId(), (c) -> ((Group) c).viewGroup(activity));
                } else {
                    if (notification.isFromGroup() && notification.getGroup().isAdmin(notification.getUser().getId())) {
                        return;
                    } else {
                        if (!notification.getUser().getId().equals(activity.getMyAccountSingleton().getId())) {
                            notification.getUser().viewProfile(activity);
                        } else {
                            notification.getUser().viewProfile(activity);
                        }

                    }
                }
            } else {
                if (notification.isFromGroup()) {
                    new ActionUtil(activity).getGroup(notification.getGroup().getId(), (c) -> ((Group) c).viewGroup(activity));
                }

            }
        } else {
            if (isSinglePostView && notification.getUser().getId().equalsIgnoreCase(currentProfileViewUserId)) {

            } else {
                notification.getUser().viewProfile(activity);
            }

        }
    }

    /**
     * Does nothing in detailed view or for business adverts. Otherwise ActionUtil opens the post
     * with false as its second argument.
     */
    private void showFullPost(final Post notification) {
        if (isDetailedView) {
            return;
        }
        if (notification.isBusinessAdvert()) {
            return;
        }
        new ActionUtil(activity).showFullPost(notification, false);
    }

    /**
     * Opens the author's picture only when the user has one. Any failure while opening it is
     * ignored.
     */
    private void viewProfileImage(final Post notification) {
        if (notification.getUser().hasNoImage()) {
            return;
        }
        try {
            activity.viewImage(notification.getUser().getImageUrl());
        } catch (Exception e) {

        }
    }

    /**
     * Opens the full post, where the comments are shown. Empty posts and detailed views are
     * ignored.
     */
    private void viewComments(final Post notification, TextView comments, TextView likes) {
        if (notification.isEmpty()) {
            return;
        }
        if (isDetailedView) {
            return;
        }
        showFullPost(notification);
    }

    /**
     * Delegates to setUpLike with the signed-in account. setUpLike decides between like and unlike
     * from the post's current flag.
     */
    private void likeNotification(Post notification, View vi, LikeButton likeBtn, boolean like) {

        setUpLike(activity.getMyAccountSingleton(), notification, vi);
    }

    /**
     * Updates the post right away: it flips isLiked, changes the like count by one and plays the
     * matching sound. About 500 ms later it refreshes the card's counters and sends the request.
     * For example, 10 likes while not liked becomes 11 and liked, and the request goes to the like
     * URL.
     */
    void setUpLike(User account, final Post notification, View vi) {
        final String url;
        if (notification.isLiked()) {
            url = "functions.php?unlike=true";
            notification.setLikes(notification.getLikes() - 1);
            notification.setIsLiked(false);
            activity.playsound(R.raw.reactions_like_down);
        } else {
            url = "functions.php?like=true";
            notification.setLikes(notification.getLikes() + 1);
            notification.setIsLiked(true);
            activity.playsound(R.raw.reactions_like_up);
        }
        int d = 500;
        int delay = d;
        // The Handler uses the calling thread's looper and fires at the current uptime plus the
        // delay. The view update is posted to the UI thread before the request starts.
        new Handler().postAtTime(() -> {
            activity.runOnUiThread(() -> {
                manualViewUpdate(notification, vi);
            });

            postLike(account, url, notification);
        }, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Redraws only the comment count, the like count and the like icon from the post's current
     * values. It does not rebind the rest of the card.
     */
    public void manualViewUpdate(Post notification, View vi) {
        TextView comments = (TextView) vi.findViewById(R.id.comments);
        TextView lks = (TextView) vi.findViewById(R.id.likes);
        comments.setText(Post.formatText(notification.getCommentCount(), "Comment"));
        lks.setText(Post.formatText(notification.getLikes(), "Like") + "  ");
        ((ImageView) vi.findViewById(R.id.btnlike)).setImageResource(notification.getLikeImage());

    }

    /**
     * Sends the like or unlike without a progress dialog. The success handler is empty. An error
     * shows only a toast, and the counts already changed on the post stay as they are.
     */
    public void postLike(User account, String url, Post notification) {

        InternetReader likeintnet = new InternetReader(activity);

        likeintnet.setUrl(url);
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("myid", account.getId());
        p.put("postid", notification.getId());
        likeintnet.setParams(p);
        likeintnet.setShowProgress(false);
        likeintnet.setProgressMessage("Uploading profile picture");
        likeintnet.setOnInternetCompleteListener((c) -> {
        });
        likeintnet.setOnErrorListener((c) -> {
            activity.toast("Could not connect");
        });
        likeintnet.start();
    }

    /**
     * Lets the user enter comments separated by ";", as the prompt says, and posts them with
     * robot=true. Unlike submitComment, the content is sent without Base64 encoding. The server's
     * reply is shown in an alert.
     */
    private void robotComment(Post notification) {
        activity.getLargeFormattedText("", "Separate multiple comments with \";\"", new StringSelectionListener() {
            @Override
            public void onSelection(String title) {
                InternetReader likeintnet = new InternetReader(activity);
                likeintnet.setUrl("functions.php?comment=true");
                HashMap<String, String> p = new HashMap<String, String>();
                p.put("myid", activity.getMyAccountSingleton().getId());
                p.put("robot", "true");
                p.put("content", title);
                p.put("postid", notification.getId());
                likeintnet.setParams(p);
                likeintnet.setShowProgress(true);
                likeintnet.setProgressMessage("Adding comments");
                likeintnet.setOnInternetCompleteListener((c) -> {
                    activity.showAlert(c);

                });
                likeintnet.setOnErrorListener((c) -> {
                    activity.toast("Could not connect");
                });
                likeintnet.start();
            }

            @Override
            public void onCancel() {

            }
        }, "Robot Comments", true);
    }

    /**
     * Loads every quiz attempt for the post and shows the users in a list dialog. The dialog is
     * given the accessor names for each user's name, score and image, and picking a user does
     * nothing.
     */
    void showQuizAttempts(Post notification) {
        InternetReader inn = new InternetReader(activity);
        inn.setUrl("schoolfunctions.php?getallquizattempts=true");
        HashMap p = new HashMap();
        p.put("postid", notification.getId());
        inn.setParams(p);
        inn.setShowProgress(true);
        inn.setProgressMessage("Loading score board");
        inn.setOnInternetCompleteListener((c) -> {
            ArrayList<User> users = User.parseUsers(c, new ArrayList<User>());
            new ActionUtil(activity).showObjectListDialog(users, "Score Board", (r) -> {

            }, "getFullName", "getScore", "getImage");
        });
        inn.start();

    }

// Scoring

    int getColor(int score) {
        // Scores of 70 or more are green, 50 to 69 are blue, and anything lower is red. For
        // example, 69 is blue and 70 is green.
        if (score >= 70) {
            return ActivityCompat.getColor(activity, R.color.normalgreen);
        }
        if (score >= 50) {
            return ActivityCompat.getColor(activity, R.color.blue);
        }
        return ActivityCompat.getColor(activity, R.color.red);

    }

    /**
     * After the login check, opens the status-update composer with request code 100, so its result
     * goes back through the activity's onActivityResult. The flag is passed on as the "allfiles"
     * extra.
     */
    void addNewAttachment(boolean existect) {
        activity.ProcessAfterLoginOrCreateAccount((c) -> {
            Intent i2 = new Intent(activity, NewStatusUpdateActivity.class);
            i2.putExtra("start", "true");
            i2.putExtra("allfiles", existect);
            activity.startActivityForResult(i2, 100);

        });
    }

    /**
     * Builds the post options sheet. Save, copy text and copy link are always present. Edit is
     * offered to the owner or a group admin, and Report to everyone else. Delete is offered to the
     * poster, app admins and group admins. Robot comments and boost control are offered to app
     * admins.
     */
    void showPostOptions(Post notification) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

        final Post onPost = notification;

        buttons.add(new DynamicMenuButton("Save Post", () -> {
            onPost.savePost(activity, true);
        }));
        // The clip label is the app name and the clip body is the raw post content.
        buttons.add(new DynamicMenuButton("Copy Post", () -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(activity.global.getAppName(), onPost.getContent());
            clipboard.setPrimaryClip(clip);
            activity.toast("Text copied to clipboard");
        }));
        buttons.add(new DynamicMenuButton("Copy #Link", () -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(activity.global.getAppName(), onPost.getLink());
            clipboard.setPrimaryClip(clip);
            activity.toast("Link copied to clipboard");
        }));
        // Authors and admins of the post's group may edit. Everyone else sees a Report option.
        if (onPost.isMine(activity) || (onPost.isFromGroup() && onPost.getGroup().isAdmin(activity.getMyAccountSingleton().getId()))) {
            buttons.add(new DynamicMenuButton("Edit Post", () -> {
                onPost.editPost(activity);
            }));
        } else {
            buttons.add(new DynamicMenuButton("Report Post", () -> {
                activity.getLargeFormattedText("Why do you think the post is inappropriate?", new StringSelectionListener() {
                    @Override
                    public void onSelection(String title) {
                        new ActionUtil(activity).reportPost(onPost.getId(), (o) -> {
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }));
        }
        // Delete checks wasPostedByMe, while the Edit rule above checks isMine. An app-wide admin
        // may delete any post.
        if (onPost.wasPostedByMe(activity) || activity.getMyAccountSingleton().getAppRole().isAdmin() ||
                (onPost.isFromGroup() && onPost.getGroup().isAdmin(activity.getMyAccountSingleton().getId()))) {
            buttons.add(new DynamicMenuButton("Delete Post", () -> {
                // After the delete completes, the post is taken out of the shared list and the
                // adapter is refreshed on the UI thread. Errors in either step are swallowed.
                new FunctionCaller(activity).deletePost(onPost, (d) -> {
                    try {
                        postArrayList.remove(onPost);
                    } catch (Exception e) {

                    }
                    activity.runOnUiThread(() -> {
                        try {
                            baseAdapter.onRefresh();
                        } catch (Exception e) {

                        }
                    });
                });
            }));
        }
        if (activity.getMyAccountSingleton().getAppRole().isAdmin()) {
            buttons.add(new DynamicMenuButton("Comment As Robot", () -> {
                robotComment(onPost);
            }));
            // The label depends on the boost state of the post at the time the sheet is built.
            buttons.add(new DynamicMenuButton(onPost.isBoosted() ? "Cancel Boost" : "Boost Post", () -> {
                boostPostOrCancel(onPost);
            }));
        }


        activity.showBottomSheet("Post Options", buttons, null);
    }

    /**
     * Calls the edit-to-live endpoint with a progress dialog and passes the server reply to the
     * listener. Connection errors show an alert.
     */
    void setPostToLiveBroadcast(Post notification, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setOnInternetCompleteListener((s) -> {
            listener.onComplete(s);
        });
        reader.setOnErrorListener((s) -> activity.showAlert("Could not connect"));
        reader.addParams("postid", notification.getId());
        reader.setUrl("functions.php?editposttolive=true");
        reader.setProgressMessage("Setting up live broadcast");
        reader.setShowProgress(true);
        reader.start();

    }

    /**
     * The overflow button exists only for posts whose isReactive is true. Its tap builds the menu
     * each time, so the entries reflect the post's state at that moment.
     */
    void setUpPopMenu(View vi, Post notification) {

        ImageView popbtn = (ImageView) vi.findViewById(R.id.imageView2);
        popbtn.setVisibility(notification.isReactive() ? View.VISIBLE : View.GONE);
        if (!notification.isReactive()) {
            return;
        }
        popbtn.setOnClickListener((v) -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

            // Draft posts get an options sheet with no entries.
            if (activity.isDraftView()) {

            } else {
                // The author's profile is offered unless the post is an unshared group post
                // written by a group admin, which is shown under the group's name.
                if (!notification.isFromGroup() || notification.isShared() ||
                        (notification.isFromGroup() && !notification.getGroup().isAdmin(notification.getUser().getId()))) {

                    buttons.add(new DynamicMenuButton("View " + notification.getUser().getFirstname() + "'s profile", () -> {
                        notification.getUser().viewProfile(activity);
                    }));
                }
                // The join entry appears only when live broadcasting is switched on globally and
                // the group post is live and belongs to someone else.
                if (Global.isLiveBroadcastActive) {
                    if (notification.isFromGroup() && notification.isLiveBroadcast() && !notification.isMine(activity)) {
                        buttons.add(new DynamicMenuButton("Join Live Broadcast", () -> {
                            new ActionUtil(activity).getGroup(notification.getGroup().getId(), (group) -> ((Group) group).listenLive(activity), false);
                        }));
                    }
                    if (notification.isFromGroup() && !notification.isLiveBroadcast()) {
                        if (notification.isMine(activity)) {
                        }
                    }

                }
                buttons.add(new DynamicMenuButton("Show Post Options", () -> {
                    showPostOptions(notification);
                }));
                // Lesson tools need a group post, a lesson screen and a viewer who is a group
                // admin. Position updates also need a sequential group, and bans need an author
                // who is not a group admin.
                if (notification.isFromGroup() && activity.isLesson() && notification.getGroup().isAdmin(
                        activity.getMyAccountSingleton().getId())) {
                    notification.getGroup().isAdmin(notification.getUser().getId());
                    if (notification.getGroup().isSequential()) {
                        buttons.add(new DynamicMenuButton("Update Lesson Position", () -> {
                            new FunctionCaller(activity).updatePostPosition(notification);
                        }));
                    }
                    if (!notification.getGroup().isAdmin(notification.getUser().getId())) {
                        buttons.add(new DynamicMenuButton("Ban User", () -> {
                            banUser(notification);
                        }));
                    }

                    if (notification.hasAssessment()) {
                        buttons.add(new DynamicMenuButton("View Submitted Assessments", () -> {
                            viewSubmissions(notification);
                        }));
                    }
                }
            }


            activity.showBottomSheet("Options", buttons, null);
        });
    }

    /**
     * Prompts only when the attachment reports that it is downloading. Otherwise nothing happens.
     */
    void checkIfDownloadingAndCancel(Attachment attachm, FloatingActionButton downloadButton, ImageView control) {
        if (attachm.isDownloading()) {
            activity.showAlert("Do you want to stop this download?", "Yes",
                    "No", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        }
    }

    /**
     * A boosted post asks for confirmation and then cancels the boost through AdSetUpActivity's
     * method. An unboosted post opens AdSetUpActivity with the post's string form as "data".
     */
    public void boostPostOrCancel(Post currentPost) {
        if (currentPost.isBoosted()) {
            activity.showAlert("Are you sure you cancel this boost?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    new AdSetUpActivity().boostPostOrCancel(activity, currentPost);
                }

                @Override
                public void onCancel() {

                }
            }, "Cancel", "Dismiss");
        } else {
            Intent i2 = new Intent(activity, AdSetUpActivity.class);
            i2.putExtra("data", currentPost.toString());
            activity.startActivity(i2);
        }
    }

    //ASSESSMENTS

    void viewSubmissions(Post post) {

    }

    private void openSubjectiveAssessment(Post post) {

    }


    /**
     * An existing OBJECTIVE assessment opens the quiz editor with true. Any other existing type
     * goes to the subjective path. With no assessment, the user picks a type, and objective opens
     * the editor with false.
     */
    private void editAssessment(Post notification) {
        if (notification.hasAssessment()) {
            if (notification.getQuizType().equals("OBJECTIVE")) {
                notification.editQuiz(activity, true);
            } else {
                openSubjectiveAssessment(notification);
            }
        } else {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            buttons.add(new DynamicMenuButton("Subjective Type", () -> {
                openSubjectiveAssessment(notification);
            }));
            buttons.add(new DynamicMenuButton("Objective Type", () -> {
                notification.editQuiz(activity, false);
            }));
            activity.showBottomSheet("Select Assessment Type", buttons, R.drawable.def_logo);
        }
    }


    /**
     * Bans the post's author from the post's group, sending the user id and the group id as
     * "channel". The server's reply is shown in an alert.
     */
    private void banUser(Post notification) {
        InternetReader inn = new InternetReader(activity);
        inn.setOnInternetCompleteListener((c) -> {
            activity.showAlert((String) c);
        });
        HashMap params = new HashMap();
        params.put("userid", notification.getUser().getId());
        params.put("channel", notification.getGroup().getId());
        inn.setParams(params);
        inn.setUrl("functions.php?banuser=true");
        inn.setShowProgress(true);
        inn.setProgressMessage("Banning user from channel");
        inn.setOnErrorListener((cc) -> activity.toast("Could not connect."));
        inn.start();
    }

    /**
     * Shows the inline comment box unless the activity is a single-post view, which also hides the
     * preview. The typed draft is stored on the post when the field loses focus.
     */
    void setUpInlineComment(View vi, Post notification) {
        vi.findViewById(R.id.inlinecomment).setVisibility(View.VISIBLE);
        if (activity.isSinglePostView()) {
            vi.findViewById(R.id.inlinecomment).setVisibility(View.GONE);
            vi.findViewById(R.id.commentprev).setVisibility(View.GONE);
        }
        EditText ed = (EditText) vi.findViewById(R.id.inlineedit);
        ed.setText("");
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button appears only while the field contains text.
                vi.findViewById(R.id.postinline).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed.setOnFocusChangeListener((v, focused) -> {
            if (!focused) {
                notification.setInlineComment(ed.getText().toString());
            }
        });
        vi.findViewById(R.id.postinline).setOnClickListener((v) -> {
            Log.d("fffffff", "inline commenting");
            activity.ProcessAfterLoginOrCreateAccount((c) -> {
                Log.d("fffffff", "inline commenting 222222");
                // Result codes from submitComment: null means failure and changes nothing. "0"
                // shows the comment as Anonymous, "2" under the group's name, and "1" under the
                // user's own name.
                postComment(ed.getText().toString(), notification, (code) -> {
                    if (code != null) {
                        vi.findViewById(R.id.commentprev).setVisibility(View.VISIBLE);
                        notification.setCommentPreview(ed.getText().toString());
                        TextView commentprev = (TextView) vi.findViewById(R.id.commentprev);
                        String activityName = activity.getMyAccountSingleton().getFullName();
                        if (String.valueOf(code).equals("0")) {
                            activityName = "Anonymous";
                        }
                        commentprev.setText(ManagedActivity.fromHtml("<b>" + (String.valueOf(code).equals("2") ? notification.getGroup().getName() :
                                activityName) + "</b>: " + ed.getText().toString()));
                        ed.setText("");
                        // The local comment count goes up by one and only the counters are
                        // redrawn, without reloading from the server.
                        notification.setComments(notification.getCommentCount() + 1);
                        manualViewUpdate(notification, vi);
                    }
                });

            });
        });
    }

    /**
     * Shows attachments in a horizontal list with a "1/N" counter. The counter is visible only
     * when there are two or more attachments, and never for MCQ posts. For example, three gallery
     * images show "1/3", and paging to the second one shows "2/3".
     */
    private void setUpRecycler(View vi, Post notification) {
        ArrayList<Attachment> attachments = notification.getAttachments();
        RecyclerView recycle = (RecyclerView) vi.findViewById(R.id.recycler);
        recycle.setVisibility(View.GONE);
        vi.findViewById(R.id.countlayout).setVisibility(attachments.size() > 1 ? View.VISIBLE : View.GONE);
        TextView countText = (TextView) vi.findViewById(R.id.counter);
        countText.setText("1/" + attachments.size());
        if (notification.getType().equalsIgnoreCase("MCQ")) {
            vi.findViewById(R.id.countlayout).setVisibility(View.GONE);
        }
        if (attachments.size() > 0) {

            recycle.setVisibility(View.VISIBLE);
            DynamicRecyclerAdapter recyclerAdapter = new DynamicRecyclerAdapter(activity, attachments) {
                @Override
                public int getLayout() {
                    return R.layout.new_blue_attachment_item;
                }

                @Override
                public void getView(int position, Object currentObject, View itemView) {
                    AttachmentViewer attachmentViewer = new AttachmentViewer(activity, vi);
                    attachmentViewer.setUp(notification, currentObject, itemView, playerView, baseAdapter);

                }

                @Override
                public boolean isFiltered(Object t, String charString) {
                    return false;
                }
            };


            if (notification.getType().equalsIgnoreCase("Gallery")) {
                // snap one item at a time and keep the counter in sync with the visible page
                recycle.setOnFlingListener(null);
                // The fling listener was cleared just before, because PagerSnapHelper's
                // attachToRecyclerView throws if one is already set, as it is when a recycled view
                // was bound to a gallery before.
                new PagerSnapHelper().attachToRecyclerView(recycle);
                LinePagerIndicatorDecoration indicatorDecoration = new LinePagerIndicatorDecoration(activity);
                // The decoration reports a zero-based position, so current + 1 becomes the first
                // number shown in the counter.
                indicatorDecoration.setOnPositionChangeListener(attachments.size(), (current, total) -> countText.setText(current + 1 + "/" + total));
                try {
                    // Removes the indicator a previous gallery bind left at index 0. When there is
                    // none, the exception is ignored.
                    recycle.removeItemDecorationAt(0);
                } catch (Exception e) {

                }
                // Inserted at index 0 so that the next bind of this view finds and removes it
                // there.
                recycle.addItemDecoration(indicatorDecoration, 0);
            } else {
                // Non-gallery posts drop any snap helper and indicator left by an earlier gallery
                // bind, so they scroll freely.
                recycle.setOnFlingListener(null);
                try {
                    recycle.removeItemDecorationAt(0);
                } catch (Exception e) {

                }
            }
            recycle.setAdapter(recyclerAdapter);

            recycle.setLayoutManager(recyclerAdapter.getHorizontalLayoutManager());
        }


    }

    /**
     * For group posts, offers a "Post as..." sheet when anonymous comments are allowed or the user
     * is a group admin, with the user's own name added as the last choice. With neither option, or
     * for non-group posts, it submits directly as the user.
     */
    private void postComment(String comment, final Post notification, OnActionCompleteListener listener) {

        if (notification.isFromGroup()) {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            if (notification.getGroup().isAllowAnonymousComments()) {
                buttons.add(new DynamicMenuButton("Post as Anonymous", () -> {
                    submitComment(comment, notification, listener, false, true);
                }));
            }
            if (notification.getGroup().isAdmin(activity.getMyAccountSingleton().getId())) {
                buttons.add(new DynamicMenuButton(notification.getGroup().getName(), () -> {
                    submitComment(comment, notification, listener, true, false);
                }));
            }
            if (buttons.size() <= 0) {

                submitComment(comment, notification, listener, false, false);
            } else {
                buttons.add(new DynamicMenuButton(activity.getMyAccountSingleton().getFullName(), () -> {
                    submitComment(comment, notification, listener, false, false);
                }));
                activity.showBottomSheet("Post as...", buttons, R.drawable.def_logo);
            }
        } else {
            submitComment(comment, notification, listener, false, false);
        }

    }

    /**
     * Empty comments return before any request and never call the listener. Otherwise the comment
     * is Base64-encoded, sent with the group-name and anonymous flags, and answered with "0", "2"
     * or "1" on success, or null on error.
     */
    void submitComment(String comment, final Post notification, OnActionCompleteListener listener, boolean inGroup,
                       boolean anon) {
        InternetReader getIntent = new InternetReader(activity);
        if (comment.length() < 1) {
            return;
        }
        String postId = notification.getId();
        getIntent.setOnInternetCompleteListener((c) -> {
            activity.playsound(R.raw.post_comment);
            if (anon) {
                listener.onComplete("0");
            } else if (inGroup) {
                listener.onComplete("2");
            } else {
                listener.onComplete("1");
            }
        });
        getIntent.setOnErrorListener((c) -> {
            listener.onComplete(null);
        });
        HashMap<String, String> p = new HashMap<String, String>();

        p.put("email", activity.getMyAccountSingleton().getEmail());
        p.put("postid", postId);
        p.put("myid", activity.getMyAccountSingleton().getId());
        p.put("base64", "true");
        p.put("getid", "true");

        p.put("ingroupname", String.valueOf(inGroup));
        p.put("is_anon", String.valueOf(anon));

        p.put("getcommentid", "true");
        p.put("content", MyBase64.encode(comment));
        getIntent.setUrl("functions.php?comment=true");
        getIntent.setParams(p);
        getIntent.setShowProgress(true);

        getIntent.setProgressMessage("Adding comment");

        Log.d("xxxxxx", "adding comment");
        getIntent.start();
    }

}
