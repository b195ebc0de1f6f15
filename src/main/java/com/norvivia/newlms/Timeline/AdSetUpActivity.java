/*
 * Lets the user boost a post or end its boost. onCreate rebuilds the post from the "data" intent
 * extra and wires the boost button to boostPostOrCancel. That method sends the post id and the
 * user's id to one of two server endpoints, chosen by the post's current boosted flag, and shows
 * the server's reply in an alert.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

@SuppressWarnings("FieldCanBeLocal")
public class AdSetUpActivity extends ManagedActivity {

    public static final String WHATSAPP = "Send Message on WhatsApp";
    public static final String MESSAGE = "Send Message";
    public static final String SUBSCRIBE = "Subscribe";
    public static final String PLACE_ORDER = "Place Order";
    public static final String COINS = "Coins";
    public static final String JOIN = "Join";
    public static final String DONATE = "Donate";
    public static final String BUY = "Buy";
    public static final String CALL = "Call";
    public static final String VIEW = "View";
    public static final String NONE = "";
    /**
     * Starts as the WhatsApp label; none of the shown methods change it.
     */
    String currentAction = WHATSAPP;
    Post notification = new Post();
    boolean isBusinessAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_set_up);
        // Replaces the empty Post from the field initializer. The button below acts on this parsed
        // post.
        notification = new Post(getIntent().getStringExtra("data"));
        findViewById(R.id.boost).setOnClickListener(v -> boostPostOrCancel(this, notification));
    }

    public void boostPostOrCancel(final ManagedActivity c, final Post post) {
        final InternetReader reader = new InternetReader(c);
        reader.setOnInternetCompleteListener(response -> {
            // Only a reply of "OK", in any letter case, counts as success. The message reads
            // isBoosted() as it was before the request, because the post is not updated here.
            if (response.equalsIgnoreCase("OK")) {
                c.showAlert(post.isBoosted() ? "Post boost ended successfully" : "Post has been boosted");
            } else {
                c.showAlert(response);
            }
        });
        // The query string tells the server which way to switch; the post and the user say what.
        reader.addParams("postid", post.getId());
        reader.addParams("myid", c.getMyAccountSingleton().getId());
        reader.setUrl(post.isBoosted() ? "functions.php?unsponsorpost=true" : "functions.php?sponsorpost=true");
        reader.setShowProgress(true);
        reader.setProgressMessage(post.isBoosted() ? "Canceling Boost" : "Boosting post");
        // Connection failures give a toast, while server replies other than OK go to an alert.
        reader.setOnErrorListener(message -> c.toast("Could not connect."));
        reader.start();
    }

}
