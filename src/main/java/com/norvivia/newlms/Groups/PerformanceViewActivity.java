/*
 * Shows a progress report for the user passed as JSON in the "data" extra: onCreate parses that
 * user, then loadProfile fetches the profile from the server and parseUserData fills the text
 * views and channel list and attaches the role, plan and phone actions. Role changes and plan
 * extensions both end by calling loadProfile again, so the screen is rebuilt from fresh server
 * data. currentUser is shared by every handler and is set only in onCreate. The live usage timer
 * runs only when the viewed user is the signed-in account.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceViewActivity extends ManagedActivity {

    /**
     * The viewed user; its role is refreshed from each profile response.
     */
    User currentUser;
    TextView totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_view);
        setTitle("Progress Report");
        // Starts with the local usage timer text, which parseUserData later replaces with the
        // server's timeonline value.
        totalTime = findViewById(R.id.textView58);
        totalTime.setText(UsageTimer.getInstance().getFormattedTime());
        try {
            // A JSONException here is swallowed, leaving currentUser null and no profile loaded.
            currentUser = new User(new JSONObject(getIntent().getStringExtra("data")));
            loadProfile(currentUser.getId());
            getSupportActionBar().setSubtitle(currentUser.getFullName());
        } catch (JSONException e) {

        }
    }

    /**
     * Returns early unless the viewed user's id matches the signed-in account's id, ignoring case;
     * otherwise each tick writes the timer text to totalTime through runOnUiThread, since views
     * must be changed on the UI thread, and ignores any error.
     */
    @Override
    public void startUsageTimer() {
        if (!(currentUser.getId().equalsIgnoreCase(getMyAccountSingleton().getId()))) {
            return;
        }
        UsageTimer.getInstance().start(this).setTimerTickListener(new TimerTickListener() {
            @Override
            public void onTick() {
                runOnUiThread(() -> {
                    try {
                        totalTime.setText(UsageTimer.getInstance().getFormattedTime());
                    } catch (Exception e) {

                    }
                });

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the viewed user's id as both userid and myid; a null result means the request failed
     * and only a toast is shown.
     */
    void loadProfile(String id) {
        getStringFromNet("functions.php?getuserprofile=true&userid=" + id + "&myid=" + currentUser.getId(), false, true, "Loading user profile", result -> {
            if (result == null) {
                toast("Could not connect");
            } else {
                parseUserData((String) result);
            }
        });
    }

    /**
     * Admins get a toast and no menu. Everyone else gets one button whose label and
     * makeSchoolAgent flag follow the current role: an AGENT is offered "Remove Role" with false,
     * anyone else "Make Agent" with true, and the profile then reloads to show the new role.
     */
    private void showAdminOptions() {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        if (currentUser.getRole().equalsIgnoreCase("ADMIN")) {
            toast("Not available for admins");
            return;
        }
        dynamicMenuButtons.add(new DynamicMenuButton(currentUser.getRole().equalsIgnoreCase("AGENT") ? "Remove Role" : "Make Agent", () -> {
            new ActionUtil(this).makeSchoolAgent(currentUser, !currentUser.getRole().equalsIgnoreCase("AGENT"), result -> {
                loadProfile(currentUser.getId());
            });
        }));
        showBottomSheet("User Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * posts, comments, approle, timeonline and groups are read without their own try, so a missing
     * one jumps to the outer catch and toasts the error, leaving views set before it as they are
     * and the add_days and phone clicks unset. Every other field has its own try, so its absence
     * leaves only that view unchanged.
     */
    private void parseUserData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            TextView posts = findViewById(R.id.posts);
            // The role is stored before the role click handler is attached, so showAdminOptions
            // sees the server's role.
            currentUser.setRole(jsonObject.getString("approle"));
            TextView comments = findViewById(R.id.comments);
            TextView replies = findViewById(R.id.replies);
            posts.setText(jsonObject.getString("posts"));
            comments.setText(jsonObject.getString("comments"));
            findViewById(R.id.rolelayout).setOnClickListener(view -> showAdminOptions());
            // timeonline goes through Global.getIntegerValue and UsageTimer.formattedTime and
            // replaces the local timer text from onCreate.
            totalTime.setText(UsageTimer.formattedTime(Global.getIntegerValue(jsonObject.getString("timeonline"))));
            try {
                replies.setText(jsonObject.getString("replies"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.phone)).setText(
                        jsonObject.getString("phone"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.userid)).setText(currentUser.getId());
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.email)).setText(jsonObject.getString("email"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.lesson_seen)).setText(jsonObject.getString("seen"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.approle)).setText(jsonObject.getString("approle"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.profile)).setText(jsonObject.getString("profile"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.last_seen)).setText(Global.formatDateByDifference(this, jsonObject.getString("lastseen")));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.app_name)).setText(jsonObject.getString("app_name"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.dte_joined)).setText(Global.formatDateByDifference(this, jsonObject.getString("joined")));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.version)).setText(jsonObject.getString("version"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.plan)).setText(jsonObject.getString("plan"));
            } catch (Exception e) {

            }

            ArrayList<Group> groups = Group.parse(jsonObject.getJSONArray("groups"));
            try {
                ((TextView) findViewById(R.id.channels)).setText("" + groups.size());
            } catch (Exception e) {

            }

            new ViewGenerator(this).setUpChannels(groups, (RecyclerView) findViewById(R.id.recycler), true, false);

            findViewById(R.id.add_days).setOnClickListener(view -> addDaysToPlan());
            findViewById(R.id.phone).setOnClickListener(view -> {
                try {
                    viewContactOptions(jsonObject.getString("phone"));
                } catch (JSONException e) {

                }
            });
        } catch (Exception e) {
            toast(e.toString());
        }
    }

    /**
     * middle is the phone number from the profile; the menu offers a call or a WhatsApp message
     * greeting the viewed user by name.
     */
    private void viewContactOptions(String middle) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Call " + currentUser.getFullName(), () -> {
            call(middle);
        }));
        dynamicMenuButtons.add(new DynamicMenuButton("WhatsApp " + currentUser.getFullName(), () -> {
            sendWhatsAppMessage(middle, "Hi " + currentUser.getFullName());
        }));
        showBottomSheet("Contact Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * Fetches the school's plan price, turns the response into an integer string for
     * updateAccount, and reloads the profile once the activation is confirmed.
     */
    private void addDaysToPlan() {
        getSchoolPremiumPlan(result -> {
            updateAccount(Global.getIntegerValue((String) result) + "", result1 -> {
                loadProfile(currentUser.getId());
            });

        });
    }

    /**
     * Posts the signed-in account id and school id; the raw response goes to the listener, while a
     * connection error only shows a toast and does not call it.
     */
    void getSchoolPremiumPlan(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setUrl("functions.php?getpremiumplan=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        internetReader.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(response);
        });
        internetReader.setProgressMessage("Fetching activation plans. Please wait");
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(errorMsg -> toast("Could not connect."));
        internetReader.start();
    }

    /**
     * Nothing is sent until CONTINUE is picked in the alert quoting the formatted amount, and
     * cancelling does nothing. The request carries the account id, school id, viewed user id and
     * amount; the server's reply is shown in an alert, and only its OK calls the listener with an
     * empty string.
     */
    void updateAccount(final String amount, OnActionCompleteListener listener) {
        showAlert("To activate this student's account for 30days, your account will be debited with " + Global.formatCurrency(amount) + ". Continue?", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(getInstance());
                internetReader.setUrl("schoolfunctions.php?activateplan=true");
                internetReader.addParams("myid", getMyAccountSingleton().getId());
                internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
                internetReader.addParams("userid", currentUser.getId());
                internetReader.addParams("amount", amount);
                internetReader.setOnInternetCompleteListener(response -> {
                    showAlert(response, new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            listener.onComplete("");


                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");
                });
                internetReader.setProgressMessage("Extending subscription date. Please wait");
                internetReader.setShowProgress(true);
                internetReader.setOnErrorListener(errorMsg -> toast("Could not connect."));
                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
