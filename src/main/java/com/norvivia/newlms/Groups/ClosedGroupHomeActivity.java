/*
 * Shows a group's join-or-buy page and turns the visitor's choice into a membership, a cart item
 * or a paid subscription. onCreate builds a Group from the JSON in the "data" intent extra and
 * fills the header, descriptions, tutor bio, pricing, curriculum, free-trial offer and a row of
 * other groups. The curriculum, free-trial and other-groups data arrive through asynchronous
 * InternetReader requests. Their callbacks add to the shared lists and refresh the adapters. The
 * field selectedPlan is set during pricing setup, can be replaced from the payment-plan bottom
 * sheet, and is read when the purchase button is tapped. A delivered PaymentSuccessEvent refetches
 * the group, opens it and closes this page.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.PaymentSuccessEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.PaymentPlan;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PostOptions;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.VideoPlayers.Video;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoView;

public class ClosedGroupHomeActivity extends ManagedActivity {

    /**
     * Preview player. It is stopped on pause and resume, and Back checks its fullscreen state.
     */
    VideoView videoView;
    /**
     * Audio player that PostOptions receives when the preview URL is recognised as audio.
     */
    public JcPlayerView jcPlayerView;
    /**
     * Parsed once in onCreate from the "data" extra. Every other method reads it.
     */
    Group currentGroup;
    /**
     * True while the full description is displayed. It starts true when there is no long version,
     * so the toggle begins from the right state.
     */
    boolean longTextShowing = false;
    boolean longTextShowing2 = false;
    DynamicRecyclerAdapter dynamicRecyclerAdapter,curriculumAdapter;
    RecyclerView recyclerView;
    /**
     * Curriculum titles appended by loadCurriculum. The adapter keeps a reference to this same
     * list, so adding to it and calling notifyDataSetChanged refreshes the view.
     */
    final ArrayList<String> curriculumArray = new ArrayList<>();
    /**
     * Other groups appended by loadOtherGroups, shown through dynamicRecyclerAdapter in the same
     * way.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    /**
     * From the "hideoptions" extra. When true, the recharge button is swapped for recharge2 and
     * its click handler returns at once.
     */
    boolean hideOptions = false;
    /**
     * The plan whose amount and duration are sent to the payment screen. onCreate sets it to the
     * first plan or the default plan, and showPaymentPlans can replace it.
     */
    PaymentPlan selectedPlan;
  CircleImageView  userImage;

    /**
     * Builds the page in one pass, so order matters. currentGroup must be parsed before anything
     * reads it. The recycler setups start their network loads only after their adapters exist. The
     * countdown block at the end overrides the button states set earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_group_home);
        try {
            // If the extra is not valid JSON, the JSONException is swallowed and currentGroup is
            // never assigned.
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {

        }
        TextView name = findViewById(R.id.name);
        TextView subtitle = findViewById(R.id.subtitle);
        TextView recharge = findViewById(R.id.recharge);
        TextView presale = findViewById(R.id.presale);
        jcPlayerView = findViewById(R.id.jcplayer);

        // Button text is set in order of precedence: the type-based default, then "BUY NOW" for
        // schools with a cart, then free overrides both. For example, a free group in a cart
        // school shows "JOIN FOR FREE NOW".
        recharge.setText(getActionButtonText());
        if (getCurrentSchoolSingleton().hasCart(this)){
            recharge.setText("BUY NOW");
        }
        if (currentGroup.isFree()){
            recharge.setText("JOIN FOR FREE NOW");
        }
        // The presale promo box appears only for groups marked as coming soon.
        findViewById(R.id.presale_box).setVisibility(currentGroup.isComingSoon()?View.VISIBLE:View.GONE);
        presale.setText("Promo!!! Get this course for " +Global.formatCurrency(currentGroup.getSubscriptionFee())+" now before it is launched.");
        findViewById(R.id.joinrequest).setVisibility(currentGroup.isAllowJoinRequests() ? View.VISIBLE : View.GONE);
        name.setText(currentGroup.getName());

userImage = findViewById(R.id.user_pic);
// Long-press lets a group admin upload a new tutor image. The callback receives the uploaded File
// and shows it directly. Returning true consumes the event so the click handler does not also
// fire.
userImage.setOnLongClickListener(v -> {
    if (currentGroup.isAdmin(this)){
        new ActionUtil(this).uploadTutorImage(currentGroup, param -> userImage.setImageURI(Uri.fromFile((File) param)));
        vibrate();
    }
    return  true;
});
userImage.setOnClickListener(v ->{
    viewImage(Image.checkHttp(currentGroup.getTutorImageUrl()));
});
        // The downloaded bitmap is applied inside runOnUiThread so the view is touched on the main
        // thread. Any failure is ignored and the view keeps what it had.
        try {
            global.loadWebImage(userImage, Image.checkHttp(currentGroup.getTutorImageUrl()), this, object ->
                    runOnUiThread(() -> {
                        try {
                            userImage.setImageBitmap((Bitmap) object);

                        } catch ( Exception ignored) {

                        }
                    }));
        } catch ( Exception ignore){

        }

        // The subtitle shows the channel number when the school is set to show channel numbers,
        // and the decoded short description otherwise.
        subtitle.setText(getCurrentSchoolSingleton().showChannelNumbers(getInstance()) ? currentGroup.getChannelNumber() : currentGroup.getDecodedShort_desc());
        ImageView image = findViewById(R.id.image);
        findViewById(R.id.follow_channel).setVisibility(currentGroup.isMember()||getCurrentSchoolSingleton().hasCart(this) ? View.GONE : View.VISIBLE);
        findViewById(R.id.follow_channel).setVisibility(View.GONE);
        // Following adds the current account as a member, refetches the group, closes this page
        // and opens the refreshed group through viewGroup.
        findViewById(R.id.follow_channel).setOnClickListener(v -> {
            new ActionUtil(this).addMemberToGroup(getMyAccountSingleton(), currentGroup.getId(), object -> {
                findViewById(R.id.follow_channel).setVisibility(View.GONE);
                new ActionUtil(this).getGroup(currentGroup.getId(), object1 -> {
                    Group group = (Group) object1;
                    finish();
                    group.viewGroup(ClosedGroupHomeActivity.this);
                }, false,true,true);
            },true);
        });
        // The recharge2 button takes the place of recharge when options are hidden.
        hideOptions = getIntent().getBooleanExtra("hideoptions", false);
        if (hideOptions) {
            findViewById(R.id.recharge).setVisibility(View.GONE);
            findViewById(R.id.recharge2).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.reviewbox).setOnClickListener(v -> {
            // Opens the review thread attached to the group's blog id, with notification title and
            // body text built from the group and the current user's name.
            new ActionUtil(getInstance()).viewComments(currentGroup.getBlogId(), "", "Channel Review", "User Review", false, "Type comment here", false, true, "New review for" + currentGroup.getName(), getMyAccountSingleton().getFullName() + " just added a new review", "Note", null, true);
        });

        findViewById(R.id.chatbtn).setOnClickListener(v -> {
            // An empty group phone number falls back to the global tech care line for the WhatsApp
            // enquiry.
            sendWhatsAppMessage(currentGroup.getPhoneNumber().length() < 1 ? global.techCareLine : currentGroup.getPhoneNumber(), "I would like to make some enquiries on your channel: " + currentGroup.getName());
        });
        global.loadWebImageWithPlaceholder(image, currentGroup.getImageUrl(), this, R.drawable.one_direction_blur);
        setUpRecycler();
        TextView posts = findViewById(R.id.posts);
        TextView followers = findViewById(R.id.followers);
        TextView following = findViewById(R.id.following);
        TextView tv = findViewById(R.id.description);
        TextView tutorbio = findViewById(R.id.tutorbio);
        TextView stu = findViewById(R.id.sub_text);
        TextView les = findViewById(R.id.post_text);
        stu.setText(Post.formatReturnText(currentGroup.getMemberCount(), "student"));
        // A coming-soon group has no posts yet, so its lesson count is the number of objectives.
        // Otherwise the server's post count string is used. The result feeds both the lesson label
        // and the posts field.
        String lessonCount = currentGroup.isComingSoon()?""+currentGroup.getObjectivesAsArray().size():currentGroup.getPostCount();
        les.setText(Post.formatReturnText(lessonCount, "lesson"));
        longTextShowing = !currentGroup.hasLongDescription();
        longTextShowing2 = !currentGroup.hasLongTutorDescription();
        // Long texts start in their partial form, which matches the false flags set just above.
        tv.setText(currentGroup.hasLongDescription()?currentGroup.getDecodedPartialDescription():currentGroup.getDecodedDescription());
        tutorbio.setText(currentGroup.hasLongTutorDescription()?currentGroup.getDecodedPartialTutorBio():currentGroup.getDecodedTutorBio());
        TextView readmore = findViewById(R.id.readmore);
        TextView t_readmore = findViewById(R.id.tutor_readmore);
        readmore.setVisibility(currentGroup.hasLongDescription()?View.VISIBLE:View.GONE);
        t_readmore.setVisibility(currentGroup.hasLongTutorDescription()?View.VISIBLE:View.GONE);
        findViewById(R.id.joinnow).setOnClickListener(v -> {
            sendChannelJoinRequest();
        });
        // The old flag picks the text, the flag is flipped, and then the label shows the new
        // state. Example: the flag starts false, a tap sets the full text, the flag becomes true
        // and the label reads "See Less".
        readmore.setOnClickListener(v -> {
            tv.setText(longTextShowing?currentGroup.getDecodedPartialDescription():currentGroup.getDecodedDescription());
            longTextShowing = !longTextShowing;
            readmore.requestFocus();
            readmore.setText(longTextShowing?"See Less":"Read More");
        });
        // Same toggle as the description, applied to the tutor bio with its own flag.
        t_readmore.setOnClickListener(v -> {
            tutorbio.setText(longTextShowing2?currentGroup.getDecodedPartialTutorBio():currentGroup.getDecodedTutorBio());
            longTextShowing2 = !longTextShowing2;
            t_readmore.requestFocus();
            t_readmore.setText(longTextShowing2?"See Less":"Read More");
        });
        findViewById(R.id.paymentplan).setOnClickListener(v -> {
            showPaymentPlans();
        });
        // If getRating throws, the field keeps its layout text.
        try {
            following.setText(currentGroup.getRating());
        } catch (Exception e) {

        }
        // The member count string is parsed to an integer and formatted with the default locale's
        // grouping, so "12500" becomes "12,500" in an English locale.
        followers.setText(NumberFormat.getInstance().format(Global.getIntegerValue(currentGroup.getMemberCount())));
        posts.setText(lessonCount);
        TextView rating = findViewById(R.id.rating);
        TextView cost = findViewById(R.id.cost);
        TextView duration = findViewById(R.id.duration);
        videoView = findViewById(R.id.video_view);
        // The preview URL comes from the "preview" extra, which may be absent.
        Video.setUpVideoView(videoView, getIntent().getStringExtra("preview"));
        cost.setText(currentGroup.getFormattedSubscriptionFee());
        // With no payment plans the default plan is used; otherwise the first plan is. A non-empty
        // plan description replaces the formatted duration in the label. Any exception leaves the
        // cost at the group's formatted fee.
        try {
            if ((currentGroup.getPaymentPlans().size() == 0)) {
                selectedPlan = currentGroup.getDefaultPlan();
            } else {
                selectedPlan = currentGroup.getPaymentPlans().get(0);
            }
            duration.setText("/" + selectedPlan.getFormattedDuration());
            if (selectedPlan.getDescription().length() > 0) {
                duration.setText("/" + selectedPlan.getDescription());
            }
            cost.setText(selectedPlan.getFormattedAmount());

        } catch (Exception e) {

        }
        ((TextView) findViewById(R.id.purpose)).setText(currentGroup.getFormattedPurpose());
        setUpCurriculum();
        // Premium groups reuse the rating slot to show the subscription fee instead.
        if (currentGroup.isPremium()) {
            rating.setText("Subscription");
            following.setText(currentGroup.getFormattedSubscriptionFee());
        }
        global.loadWebImageWithPlaceholder(image, currentGroup.getImageUrl(), this, R.drawable.one_direction_blur);
        // Tapping play starts the preview only when the "preview" extra is present and non-empty.
        findViewById(R.id.play).setOnClickListener(v -> {
            // getStringExtra returns null if the activity was started without a "preview" extra.
            if (getIntent().getStringExtra("preview") != null && getIntent().getStringExtra("preview").length() > 0) {
                playPreview();
            } else {
                toast("Preview not available");
            }
        });
        // Unsubscribe is shown only to logged-in members who are not admins of the group.
        findViewById(R.id.unsubscribe).setVisibility(!getMyAccountSingleton().isNotLoggedIn() && currentGroup.isMember() && !currentGroup.isAdmin(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.unsubscribe).setOnClickListener(v -> {
            new ActionUtil(this).removeMember(currentGroup, getMyAccountSingleton(),new StringSelectionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelection(String selection) {

                }
            } , object -> {

            });
        });
        // Purchase flow, run through ManagedActivity's ProcessAfterLogin. Free groups add the
        // member, refetch the group and open it. Cart schools add the group to the cart, close
        // this page and open CartViewerActivity. All other cases fetch the account numbers first
        // and then start SubscriptionPaymentActivity.
        findViewById(R.id.recharge).setOnClickListener(v -> {
            if (hideOptions) {
                return;
            }
            ProcessAfterLogin(object ->
            {
                if (currentGroup.isFree()) {
                    new ActionUtil(this).addMemberToGroup(getMyAccountSingleton(), currentGroup.getId(), object1 -> {
                        new ActionUtil(this).getGroup(currentGroup.getId(), object2 -> {
                            Group group = (Group) object2;
                            group.viewGroup(getInstance());
                        }, false,true);
                    },true);
                }else {
                    if (getCurrentSchoolSingleton().hasCart(this)) {
                        new ActionUtil(this).addToCart(currentGroup, object1 -> {
                            finish();
                            startActivity(CartViewerActivity.class);
                        });
                    } else {
                        // The callback receives the account numbers as a String, which is passed
                        // on under the "account" extra.
                        new ActionUtil(this).getAccountNumbers(object1 -> {

                            Intent intent = new Intent(this, SubscriptionPaymentActivity.class);

                            // The amount and duration come from selectedPlan, so they reflect any
                            // choice made in the payment-plan bottom sheet.
                            intent.putExtra("total", selectedPlan.getAmount());
                            intent.putExtra("account", (String) object1);
                            intent.putExtra("showduration", false);
                            intent.putExtra("opengroup", true);
                            intent.putExtra("selectedduration", selectedPlan.getDuration());
                            intent.putExtra("data", currentGroup.toString(getMyAccountSingleton()));
                            intent.putExtra("description", "Subscription for " + currentGroup.getName() + "/" + currentGroup.getId());
                            // The payment screen is started for a result with request code 2349.
                            startActivityForResult(intent, 2349);
                        });

                    }
                }
            });
        });
        // These run after the main bindings. hideEmptyCards reads the same group fields that were
        // used to fill the cards.
        setUpFreePeriod();
        hideEmptyCards();
        setUpPricing();
        // With "countdown" set and a coming-soon group, the page switches to a post-purchase
        // state. It starts the countdown from the promo time left, shows the bestseller views,
        // hides and disables both buy buttons, and replaces the presale text with a thank-you.
        // Without the extra, the bestseller view is hidden.
        if (getIntent().getBooleanExtra("countdown", false)) {
            if (currentGroup.isComingSoon()) {
                long timeLeft = currentGroup.getPromoTimeLeft();
                findViewById(R.id.bestseller).setVisibility(timeLeft > 0 ? View.VISIBLE : View.GONE);
                try {
                    CountdownView mCvCountdownViewTest = (CountdownView) findViewById(R.id.cv_countdownViewTest1);
                    mCvCountdownViewTest.start(timeLeft);
                    findViewById(R.id.bestseller).setVisibility(View.VISIBLE);
                    findViewById(R.id.bestseller_desc).setVisibility(View.VISIBLE);
                    findViewById(R.id.cv_countdownViewTest1).setVisibility(View.VISIBLE);
                    Button buy = findViewById(R.id.recharge);
                    buy.setText("PURCHASED");
                    buy.setEnabled(false);
                    buy.setVisibility(View.GONE);
                    findViewById(R.id.recharge2).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.presale)).setText("Thank you for purchasing this course. You will be notified once it is launched.");
                } catch (Exception ignore) {

                }
            }
        } else {
            findViewById(R.id.bestseller).setVisibility(View.GONE);
        }
    }

    /**
     * Groups whose type is "PRODUCT", compared ignoring case, get "BUY NOW". All other types get
     * "SUBSCRIBE NOW".
     */
    private String getActionButtonText() {
        if (currentGroup.getType().equalsIgnoreCase("PRODUCT")){
            return "BUY NOW";
        }
        return "SUBSCRIBE NOW";
    }

    /**
     * Cart schools hide the duration and the plan options. A non-empty old price is shown
     * formatted as currency and struck through.
     */
    private void setUpPricing() {
        findViewById(R.id.old_price).setVisibility(View.GONE);
        if (getCurrentSchoolSingleton().hasCart(this)){
            findViewById(R.id.duration).setVisibility(View.GONE);
            findViewById(R.id.more_options).setVisibility(View.GONE);
        }
        if (currentGroup.getOldPrice().length()>0){
            findViewById(R.id.old_price).setVisibility(View.VISIBLE);
            TextView oldPrice = (TextView) findViewById(R.id.old_price);
            oldPrice.setText(Global.formatCurrency(currentGroup.getOldPrice()));
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Waits for the CountdownTimer to complete, then requests the school's premium plan settings
     * with the user and school ids. The raw response string goes to the listener. On a connection
     * error only a toast is shown and the listener is not called.
     */
    void getSchoolPremiumPlan(OnActionCompleteListener listener){
        CountdownTimer timer = new CountdownTimer(2, 1000, new TimerTickListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void onComplete() {
                InternetReader sync = new InternetReader(getInstance());
                sync.setUrl("functions.php?getpremiumplansettings=true");
                sync.addParams("myid", getMyAccountSingleton().getId());
                sync.addParams("school_id", getCurrentSchoolSingleton().getId());
                sync.setOnInternetCompleteListener(s -> {
                    listener.onComplete(s);
                });
                sync.setProgressMessage("Fetching activation plans. Please wait");
                sync.setShowProgress(false);
                sync.setOnErrorListener(s -> toast("Could not connect."));
                sync.start();
            }
        });
        timer.run();
    }

    /**
     * Hides the instructor card when the bio is empty and the description card when there is no
     * long description. The objective card is hidden and bcard is shown.
     */
    private void hideEmptyCards() {
        if (currentGroup.getDecodedTutorBio().length()<1){
            findViewById(R.id.instructor_card).setVisibility(View.GONE);
        }
        if (currentGroup.getObjectives().length()<1){
            findViewById(R.id.objective_card).setVisibility(View.GONE);
        }
        if (!currentGroup.hasLongDescription()){
            findViewById(R.id.desc_card).setVisibility(View.GONE);
        }
        findViewById(R.id.objective_card).setVisibility(View.GONE);
        findViewById(R.id.bcard).setVisibility(View.VISIBLE);
    }

    /**
     * Runs after login or account creation. It asks the server to add the user to the group's join
     * requests and shows the server's reply verbatim in an alert.
     */
    private void sendChannelJoinRequest() {
        ProcessAfterLoginOrCreateAccount(object -> {
            InternetReader sender = new InternetReader(this);
            sender.setUrl("functions.php?grouprequest=true");
            sender.addParams("groupid", currentGroup.getId());
            sender.addParams("myid", getMyAccountSingleton().getId());
            sender.setShowProgress(true);
            sender.setProgressMessage("Sending request to Channel Admin");
            sender.setOnInternetCompleteListener(s -> {
                showAlert(s);
            });
            sender.setOnErrorListener(s -> toast("Could not connect."));
            sender.start();
        });
    }

    /**
     * Exceptions from the player are ignored so lifecycle callbacks can call this unconditionally.
     */
    void stopVideoPlayer() {
        try {
            videoView.getPlayer().stop();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the cover image, intro and label so the video surface underneath is visible.
     */
    private void hideOverLay() {
        findViewById(R.id.image).setVisibility(View.GONE);
        findViewById(R.id.intro).setVisibility(View.GONE);
        findViewById(R.id.label).setVisibility(View.GONE);
    }

    private void showOverlay() {
        findViewById(R.id.image).setVisibility(View.VISIBLE);
        findViewById(R.id.intro).setVisibility(View.VISIBLE);
        findViewById(R.id.label).setVisibility(View.VISIBLE);
    }

    /**
     * Removes the overlay before starting playback. The aspect ratio value is passed to the player
     * library unchanged.
     */
    public void playVideo() {
        hideOverLay();
        videoView.getPlayer().aspectRatio(2);
        videoView.getPlayer().start();

    }

    @Override
    public void onPause() {
        super.onPause();
        stopVideoPlayer();
    }

    /**
     * Returning to the page stops any playback and restores the cover overlay, so the cover shows
     * instead of a paused frame.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopVideoPlayer();
        showOverlay();
    }

    /**
     * The media type is guessed from the preview URL's name. Audio is sent to jcPlayerView through
     * PostOptions, and anything else plays in the video view.
     */
    private void playPreview() {
        Attachment preview = new Attachment();
        preview.setUrl(getIntent().getStringExtra("preview"));
        preview.setImageUrl(getIntent().getStringExtra("preview"));
        preview.guessFileTypeFromName(getIntent().getStringExtra("preview"));
        if (preview.isAudio()) {
            PostOptions p = new PostOptions(this, jcPlayerView);
            p.sendAudioToPlayer(null, currentGroup.getId(), "Course Preview", getIntent().getStringExtra("preview"), false);
        } else {
            playVideo();
        }
    }

    /**
     * The free-trial card starts hidden. The server response is read as a day count, and the card
     * with its offer text appears only for a count above zero. Errors are ignored, so the card
     * stays hidden.
     */
    void setUpFreePeriod() {
        findViewById(R.id.free_period).setVisibility(View.GONE);
        findViewById(R.id.free_period).setOnClickListener(v -> {
            activateFreePeriod();
        });
        InternetReader sync = new InternetReader(this);
        sync.addParams("groupid", currentGroup.getId());
        sync.addParams("myid", getMyAccountSingleton().getId());
        sync.setUrl("functions.php?getfreeperiod=true");
        sync.setOnInternetCompleteListener(s -> {
            if (Global.getIntegerValue(s) > 0) {
                findViewById(R.id.free_period).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.free_text)).setText("You have " + Post.formatText(s, "day") + " free trial. Tap to activate");
            }
        });
        sync.setProgressMessage("Loading groups");
        sync.setShowProgress(false);
        sync.setOnErrorListener(s -> {

        });
        sync.start();
    }

    /**
     * Shows the server's message in an alert. OK refetches the group and opens it. The free-period
     * card is hidden as soon as a response arrives, whichever button is pressed later.
     */
    private void activateFreePeriod() {
        InternetReader sync = new InternetReader(this);
        sync.addParams("groupid", currentGroup.getId());
        sync.addParams("myid", getMyAccountSingleton().getId());
        sync.setUrl("functions.php?activatefreeperiod=true");
        sync.setOnInternetCompleteListener(s -> {
            showAlert(s, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    new ActionUtil(ClosedGroupHomeActivity.this).getGroup(currentGroup.getId(), object -> {
                        Group group = (Group) object;
                        group.viewGroup(ClosedGroupHomeActivity.this);
                    }, false,true,true);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
            findViewById(R.id.free_period).setVisibility(View.GONE);
        });
        sync.setProgressMessage("Activating free period");
        sync.setShowProgress(true);
        sync.setOnErrorListener(s -> {

        });
        sync.start();
    }

    /**
     * Builds one bottom-sheet button per payment plan. Choosing a plan updates the cost and
     * duration labels and selectedPlan, which the purchase click then uses. Here the label always
     * uses the formatted duration, not the plan description.
     */
    private void showPaymentPlans() {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        TextView cost = findViewById(R.id.cost);
        TextView duration = findViewById(R.id.duration);
        for (PaymentPlan plan : currentGroup.getPaymentPlans()) {
            DynamicMenuButton button = new DynamicMenuButton(plan.getFormattedDuration() + " - " + plan.getFormattedAmount(), () -> {
                cost.setText(plan.getFormattedAmount());
                duration.setText("/" + plan.getFormattedDuration());
                selectedPlan = plan;
            });
            buttons.add(button);
        }
        showBottomSheet("Payment Options", buttons, R.drawable.def_logo);
    }

    /**
     * Coming-soon groups list their objectives. Otherwise the list is curriculumArray, which
     * starts empty and is filled by loadCurriculum.
     */
    private void setUpCurriculum() {
        recyclerView = findViewById(R.id.curriculum);
        curriculumAdapter = new DynamicRecyclerAdapter(this, currentGroup.isComingSoon() ? currentGroup.getObjectivesAsArray() : curriculumArray) {
            @Override
            public int getLayout() {
                return R.layout.curriculum_item;
            }

            @Override
            public void getView(int position, Object object, View itemView) {
                TextView step = itemView.findViewById(R.id.step1);
                step.setText(((String) object).trim());
                // The connector line is hidden on the item whose position is the last index of
                // curriculumArray.
                if (position == curriculumArray.size() - 1) {
                    itemView.findViewById(R.id.liner).setVisibility(View.GONE);
                }
                // Curriculum items only show a toast, because lessons are not opened from this
                // page.
                itemView.setOnClickListener(v -> {
                    toastShort("Subscribe to view lesson");
                });
            }

            @Override
            public boolean isFiltered(Object object, String keyword) {
                return false;
            }
        };
        recyclerView.setAdapter(curriculumAdapter);
        recyclerView.setLayoutManager(curriculumAdapter.getVerticalLayoutManager());
        loadCurriculum();
        // Nested scrolling is turned off so the list scrolls with the page rather than on its own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Expects a JSON array of objects, each with a "title". If an entry fails to parse, the titles
     * added before it are kept. The adapter is refreshed whether or not parsing succeeded.
     */
    private void loadCurriculum() {
        InternetReader sync = new InternetReader(this);
        sync.addParams("groupid", currentGroup.getId());
        sync.setUrl("functions.php?groupcurriculum=true");
        sync.setOnInternetCompleteListener(s -> {
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    curriculumArray.add(object.getString("title"));
                }
                if (array.length() > 0) {
                    findViewById(R.id.bcard).setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {

            }
            curriculumAdapter.notifyDataSetChanged();
        });
        sync.setProgressMessage("Loading groups");
        sync.setShowProgress(false);
        sync.setOnErrorListener(s -> {

        });
        sync.start();
    }

    /**
     * A horizontal list of other groups. Tapping an item opens that group. ViewGenerator then
     * applies the shared channel layout and price display to each item.
     */
    private void setUpRecycler() {
        RecyclerView others = findViewById(R.id.others);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public int getLayout() {
                return R.layout.featured_channel_item_small_new;
            }

            @Override
            public void getView(int position, Object object, View itemView) {
                TextView name = itemView.findViewById(R.id.name);
                TextView subtitle = itemView.findViewById(R.id.subtitle);
                TextView coins = itemView.findViewById(R.id.coins);
                ImageView image = itemView.findViewById(R.id.imageView21);
                Group group = (Group) object;
                try {
                    name.setText(group.getName());
                } catch (Exception ignored) {

                }
                try {
                    subtitle.setText(getCurrentSchoolSingleton().showChannelNumbers(getInstance()) ? group.getChannelNumber() : group.getShort_desc());
                } catch (Exception ignored) {

                }
                coins.setText(group.getFormattedSubscriptionFee());
                global.loadWebImage(image, group.getImageUrl(), R.drawable.one_direction_blur, ClosedGroupHomeActivity.this);
                itemView.setOnClickListener(v -> {
                    group.viewGroup(ClosedGroupHomeActivity.this);
                });
                ViewGenerator.setUpChannelView(ClosedGroupHomeActivity.this, position, object, itemView, false, 0);
                ViewGenerator.setUpPrices(group,true,itemView,dynamicRecyclerAdapter);
            }

            @Override
            public boolean isFiltered(Object object, String keyword) {
                return false;
            }
        };
        others.setAdapter(dynamicRecyclerAdapter);
        others.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        loadOtherGroups();
    }

    /**
     * Sends the user, the current group id and the school's fixed id. Aggregator schools also send
     * the user's institution. The parsed groups are appended to groupArrayList and the adapter is
     * refreshed.
     */
    private void loadOtherGroups() {
        InternetReader sync = new InternetReader(this);
        sync.addParams("myid", getCurrentUser().getId());
        sync.setUrl("functions.php?randomgroups=true");
        sync.addParams("id", currentGroup.getId());
        sync.addParams("schoolid", getCurrentSchoolSingleton().getFixedId(this));
        if (getCurrentSchoolSingleton().isAggregator(this)) {
            sync.addParams("institution", getMyAccountSingleton().getInstitution());
        }
        sync.setOnInternetCompleteListener(s -> {
            groupArrayList.addAll(Group.parse(s));
            dynamicRecyclerAdapter.notifyDataSetChanged();
        });
        sync.setProgressMessage("Loading groups");
        sync.setShowProgress(false);
        sync.setOnErrorListener(s -> {

        });
        sync.start();
    }

    /**
     * Back first leaves fullscreen video. Otherwise, or if the player throws, it closes the page.
     */
    @Override
    public void onBackPressed() {
        try {
            if (videoView.getPlayer().isFullScreen()) {
                videoView.getPlayer().toggleFullScreen();
            } else {
                finish();
            }
        } catch (Exception ignored) {
            finish();
        }
    }
    /**
     * Sticky subscription, so an event posted before this subscriber registered is still
     * delivered. Removing the sticky event stops it from being redelivered. The group is then
     * refetched and reopened, and this page closes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaymentSuccessEvent event) {
        // UI updates must run on MainThread
        PaymentSuccessEvent stickyEvent = EventBus.getDefault().getStickyEvent(PaymentSuccessEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        new ActionUtil(this).getGroup(currentGroup.getId(), object -> {
            Group group =(Group) object;
            group.viewGroup(ClosedGroupHomeActivity.this);
            finish();
        },false,true);
    }

}
