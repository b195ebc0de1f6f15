/*
 * Builds the navigation drawer's header for a ManagedActivity: the profile block, business
 * dashboard figures, referral count, wallet balance, unread-message badge and two bottom-sheet
 * menus for profile and account actions. The loader is built with the activity and drawer, and
 * setUpHeader must then be called once with the inflated header view. That call wires every
 * listener, starts the dashboard fetch, and assigns the walletbalance, msgcounter and
 * counter_layout fields that later callbacks write to. Dashboard data comes from the server
 * through loadDashboardData, and the raw response is cached under "business_data" so a failed
 * request can still fill the figures.
 */
package com.norvivia.newlms.DashBoard;

import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.otaliastudios.cameraview.VideoResult;
import com.norvivia.newlms.AccountManager.ReferAndEarnActivity;
import com.norvivia.newlms.AccountManager.SignUpActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.IncomeTrackerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.Messages;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.TeacherRequestsActivity;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SideBarLoader {
    public DrawerLayout mDrawerLayout;
    /**
     * True while the extra options section is collapsed, so the next tap on view_options expands
     * it; it is reset to true whenever fresh dashboard data collapses the section.
     */
    boolean canViewMore = true;
    ManagedActivity managedActivity;
    /**
     * Static, so every SideBarLoader instance shares the one list that getArray hands out.
     */
    static final ArrayList<Entry> itemArrayList = new ArrayList<>();
    TextView msgcounter;
    View counter_layout;
    boolean shouldRefresh = false;
    /**
     * Assigned in setUpHeader before setUpWallet runs; the transfer callback and refreshPage later
     * overwrite its text with the newest balance.
     */
    TextView walletbalance;

    public SideBarLoader(ManagedActivity managedActivity, DrawerLayout mDrawerLayout) {
        this.managedActivity = managedActivity;
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * Call once with the inflated drawer header. refurl, userid and version are looked up on the
     * activity rather than on view, so those ids must be reachable from the activity's own
     * hierarchy.
     */
    public void setUpHeader(View view) {
        TextView refurl = managedActivity.findViewById(R.id.reff);
        TextView userid = managedActivity.findViewById(R.id.userid);
        TextView version = managedActivity.findViewById(R.id.version);

        // The first load passes false so no progress dialog appears; the refresh button reloads
        // with true so the user sees the request running.
        setUpDashboard(false, view);
        setUpReferrer(view);

        view.findViewById(R.id.refreshbusiness).setOnClickListener(v -> setUpDashboard(true, view));
        view.findViewById(R.id.business).setOnClickListener(v -> managedActivity.startActivity(IncomeTrackerActivity.class));
        view.findViewById(R.id.messenger).setOnClickListener(v -> managedActivity.startActivity(Messages.class));
        view.findViewById(R.id.appoptions).setOnClickListener(v -> new ActionUtil(managedActivity).showAppAdminOptions());

        new SDCardSetUp(managedActivity, view.findViewById(R.id.sdcardparent)).start();


        // The admin options entry is shown only to school owners; the SD card and wallet sections
        // follow the current school's settings.
        view.findViewById(R.id.appoptions).setVisibility(managedActivity.getMyAccountSingleton().isSchoolOwner()
                ? View.VISIBLE : View.GONE);
        
        view.findViewById(R.id.sdcardparent).setVisibility(managedActivity.getCurrentSchoolSingleton().showSDCard(managedActivity) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.mywallet).setVisibility(managedActivity.getCurrentSchoolSingleton().showWallet(managedActivity) ? View.VISIBLE : View.GONE);


        // Shows "not set" when no referral URL has been stored yet.
        refurl.setText(managedActivity.global.readrec("refurl", "not set"));
        userid.setText("Your Profile ID - " + managedActivity.getMyAccountSingleton().getMD5userID());
        version.setText("Version: "+ ManagedActivity.getInstance().getVersionName() + " | Build: " +
                ManagedActivity.getInstance().getVersionCode());

        TextView name = (TextView) view.findViewById(R.id.textView8);
        TextView institution = (TextView) view.findViewById(R.id.textView9);
        name.setText(managedActivity.getMyAccountSingleton().getFullName());
        // For an aggregator school this shows the institution name, or "No Institution Selected"
        // when the name is empty; for any other school the next line replaces it with the
        // account's email.
        institution.setText(managedActivity.getMyAccountSingleton().getInstitutionName().length() > 0 ? managedActivity.getMyAccountSingleton().getInstitutionName() : "No Institution Selected");
        if (!managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
            institution.setText(managedActivity.getMyAccountSingleton().getEmail());
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imageView6);
        // Tapping the second image forwards the click to the avatar, so both open the same profile
        // menu.
        view.findViewById(R.id.imageView6a).setOnClickListener(v -> circleImageView.performClick());
        managedActivity.global.loadWebImage(circleImageView, managedActivity.getMyAccountSingleton().getImageUrl(), R.drawable.user, managedActivity);

        circleImageView.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
            menuButtons.add(new DynamicMenuButton("View Profile", () -> {
                managedActivity.getMyAccountSingleton().viewProfile(managedActivity);
            }));
            menuButtons.add(new DynamicMenuButton("View Profile Picture", () -> {
                managedActivity.viewImage(managedActivity.getMyAccountSingleton().getImageUrl());
            }));
            menuButtons.add(new DynamicMenuButton("Update Profile Picture", () -> new ActionUtil(managedActivity).updateProfilePicture(circleImageView)));

            // Switch Account appears only for a school owner or when more than one user is saved;
            // for example, a non-owner with one saved user gets no entry.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1)
                menuButtons.add(new DynamicMenuButton("Switch Account", () -> new ActionUtil(managedActivity).selectUserAccount(result -> {

                    // The three events are posted sticky so screens that register later still
                    // receive them, and the activity is refreshed after the account change.
                    EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    EventBus.getDefault().postSticky(new MessageRefreshEvent());
                    managedActivity.refreshActivity();
                })));

            // The referrer ID is entered as a number; empty input is ignored, and the save
            // callback does nothing with its result.
            menuButtons.add(new DynamicMenuButton("Update Referral", () -> managedActivity.showTextProviderDialog("Enter referrer ID", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String input) {
                    if (input.length() > 0)
                        new FunctionCaller(managedActivity).saveReferrer(input, o -> {

                        });
                }

                @Override
                public void onCancel() {

                }
            }, "CANCEL")));


            managedActivity.showBottomSheet("Profile Picture", menuButtons, R.drawable.def_logo);
        });


        view.findViewById(R.id.downloads).setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();
            managedActivity.startActivity(DownloadManagerActivity.class);
        });

        // The create-channel entry is visible when the school allows channel creation or the user
        // is an app manager, and it closes the drawer before starting.
        view.findViewById(R.id.instructor).setVisibility(managedActivity.getCurrentSchoolSingleton().allowChannelCreation(managedActivity) || managedActivity.getMyAccountSingleton().isAppManager() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.instructor).setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();
            new ActionUtil(managedActivity).createNewChannel(managedActivity);
        });


        // Must run before any refreshMsgCounter callback, because it assigns the badge views that
        // the callback updates.
        setUpMsgCounter(view);

        // Assigned here because setUpWallet, called at the end of this method, writes to it
        // straight away.
        walletbalance = view.findViewById(R.id.walletbalance);
        ImageView edituser = view.findViewById(R.id.edituser);

        edituser.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();

            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1)
                menuButtons.add(new DynamicMenuButton("Switch Account", () -> {
                    mDrawerLayout.closeDrawers();

                    new ActionUtil(managedActivity).selectUserAccount(result -> {

                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        EventBus.getDefault().postSticky(new MessageRefreshEvent());
                        managedActivity.refreshActivity();
                    });
                }));


            if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
                menuButtons.add(new DynamicMenuButton("Update Institution", () -> {
                    mDrawerLayout.closeDrawers();

                    new ActionUtil(managedActivity).selectInstitution(result -> {
                        managedActivity.showAlert("Institution Updated successfully", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                managedActivity.refreshActivity();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "REFRESH");
                    });
                }));


            menuButtons.add(new DynamicMenuButton("Edit Profile", () -> {
                mDrawerLayout.closeDrawers();
                shouldRefresh = true;
                // The signed-in account as it is when Edit Profile is chosen.
                HashMap<String, String> params = new HashMap<>();
                params.put("edit", "true");
                params.put("data", managedActivity.getCurrentUser().toString());
                managedActivity.startActivity(SignUpActivity.class, 4545, params, result -> {
                    managedActivity.Login(new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            managedActivity.refreshUI();
                        }

                        @Override
                        public void onFail(String error) {

                        }
                    });
                });
            }));


            menuButtons.add(new DynamicMenuButton("Change Password", () -> {
                mDrawerLayout.closeDrawers();
                new ActionUtil(managedActivity).showChangePasswordDialog("", "");
            }));

            // The stored flag defaults to "true" and is pushed into VideoResult each time the menu
            // opens, so the label matches the stored state. For example, a stored "true" shows
            // "Deactivate Noise Filter", and tapping it saves "false" and turns filtering off.
            boolean saved = Global.toBoolean(managedActivity.global.readrec("filternoise", "true"));
            VideoResult.isNoiseFiltered = saved;
            menuButtons.add(new DynamicMenuButton(saved ? "Deactivate Noise Filter" : "Activate Noise Filter", () -> {
                mDrawerLayout.closeDrawers();

                managedActivity.global.saverec("filternoise", String.valueOf(!saved));
                managedActivity.toast(saved ? "Noise filter deactivated" : "Noise filter activated");
                VideoResult.isNoiseFiltered = !saved;
            }));

            // Teacher requests need both conditions: an owner or several saved users, and an
            // aggregator school.
            if ((managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1) && managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
                menuButtons.add(new DynamicMenuButton("View Teacher Requests", () -> {
                    mDrawerLayout.closeDrawers();
                    managedActivity.startActivity(TeacherRequestsActivity.class);
                }));


            managedActivity.showBottomSheet("Update Account", menuButtons, R.drawable.def_logo);

        });

        view.findViewById(R.id.transfer).setOnClickListener(v -> {
            shouldRefresh = true;
            mDrawerLayout.closeDrawers();
            // The transfer callback's result is cast to String and shown as the new wallet
            // balance.
            new ActionUtil(managedActivity).transferFromWallet(result -> {
                walletbalance.setText((String) result);
            });
        });

        setUpWallet(view, mDrawerLayout);

    }

    /**
     * Shows the referral count from the account singleton; tapping the block opens the
     * refer-and-earn screen.
     */
    private void setUpReferrer(View view) {
        TextView refxtxt = (TextView) view.findViewById(R.id.reftxt);
        refxtxt.setText(managedActivity.getMyAccountSingleton().getReferrerCount() + " students referred");
        View refx = view.findViewById(R.id.refx);
        refx.setOnClickListener(v -> managedActivity.startActivity(ReferAndEarnActivity.class));
    }

    /**
     * Wires the expand/collapse toggle, then fills the four figures once data arrives. When the
     * data is null the toggle and business entry are hidden and the extra options stay expanded.
     * Otherwise the section collapses and the figures are set in order; a missing key stops the
     * sequence, so the fields after it keep their earlier text.
     */
    private void setUpDashboard(boolean showProgress, View v) {
        ImageView c = (ImageView) v.findViewById(R.id.caret);
        v.findViewById(R.id.view_options).setOnClickListener(z -> {
            if (canViewMore) {
                v.findViewById(R.id.other_options).setVisibility(View.VISIBLE);
                c.setImageResource(R.drawable.ic_caret_up);
                canViewMore = false;
            } else {
                v.findViewById(R.id.other_options).setVisibility(View.GONE);
                c.setImageResource(R.drawable.ic_caret_down);
                canViewMore = true;
            }
        });
        loadDashboardData(showProgress, result -> {

            if (result == null) {
                v.findViewById(R.id.view_options).setVisibility(View.GONE);
                v.findViewById(R.id.other_options).setVisibility(View.VISIBLE);
                v.findViewById(R.id.business).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.business).setVisibility(View.VISIBLE);
                v.findViewById(R.id.view_options).setVisibility(View.VISIBLE);
                v.findViewById(R.id.other_options).setVisibility(View.GONE);
                canViewMore = true;
                TextView t = (TextView) v.findViewById(R.id.totalstudents);
                TextView t2 = (TextView) v.findViewById(R.id.onlinetoday);
                TextView t3 = (TextView) v.findViewById(R.id.registrations_today);
                TextView t4 = (TextView) v.findViewById(R.id.nextpayout);

                try {
                    JSONObject object = (JSONObject) result;
                    t.setText(object.getString("total_students"));
                    // Revenue and payout pass through Global.formatCurrency, while the student
                    // counts are shown as raw strings.
                    t3.setText(Global.formatCurrency(object.getString("revenue_today")));
                    t4.setText(Global.formatCurrency(object.getString("next_payout")));
                    t2.setText(object.getString("online_today"));

                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * On success the raw response is cached under "business_data" and passed on as a JSONObject;
     * text that fails to parse gives null. On a network error the cached copy is used instead.
     * When nothing is cached the listener is not called, so the header keeps its current state.
     */
    public void loadDashboardData(boolean showProgress, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setOnInternetCompleteListener(result -> {
            try {
                JSONObject o = new JSONObject(result);
                managedActivity.global.saverec("business_data", result);
                listener.onComplete(o);

            } catch (Exception e) {
                listener.onComplete(null);
            }
        });
        reader.setOnErrorListener(error -> {
            String res = managedActivity.global.readrec("business_data");
            if (res.length() > 0) {
                try {
                    listener.onComplete(new JSONObject(res));
                } catch (Exception e) {
                    listener.onComplete(null);
                }
            }
        });
        // The request identifies the current school, the signed-in user and that user's
        // institution.
        Map<String, String> map = new HashMap<>();
        map.put("id", managedActivity.getCurrentSchoolSingleton().getId());
        map.put("myid", managedActivity.getMyAccountSingleton().getId());
        map.put("institution", managedActivity.getMyAccountSingleton().getInstitution());
        reader.setParams(map);
        reader.setUrl("functions.php?getdashboard=true");
        reader.setProgressMessage("Refreshing dashboard");
        reader.setShowProgress(showProgress);
        reader.start();
    }

    /**
     * The balance first comes from the cached account singleton; after a recharge, refreshPage
     * fetches the user again to show the new amount.
     */
    private void setUpWallet(View view, DrawerLayout mDrawerLayout) {
        walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        view.findViewById(R.id.rechargewallet).setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();
            shouldRefresh = true;
            new ActionUtil(managedActivity).showWalletRechargeOptions(result -> refreshPage());
        });

    }

    /**
     * Fetches the user by id, replaces the activity's account singleton with the result, and then
     * shows that user's balance.
     */
    void refreshPage() {
        new ActionUtil(managedActivity).getUser(managedActivity.getMyAccountSingleton().getId(), "", result -> {
            User user = (User) result;
            managedActivity.setMyAccountSingleton(user);
            walletbalance.setText(user.getBalance());
        }, true);
    }

    void setUpMsgCounter(View view) {
        msgcounter = (TextView) view.findViewById(R.id.msgcounter);
        counter_layout = view.findViewById(R.id.counter_layout);
        // The badge starts hidden and appears only when the count turns out positive.
        counter_layout.setVisibility(View.GONE);
        refreshMsgCounter();
    }


    /**
     * The count is parsed from the string result; above 99 it shows "99+", so 150 shows "99+", and
     * 0 hides the badge. Any exception during parsing or display is swallowed, leaving the badge
     * unchanged.
     */
    public void refreshMsgCounter() {
        new ActionUtil(managedActivity).getUnreadMessageCount(result -> {
            try {
                int totalunread = Global.getIntegerValue((String) result);
                msgcounter.setText(String.valueOf((totalunread > 99 ? "99+" : totalunread)));
                counter_layout.setVisibility(totalunread > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {

            }
        });
    }

    /**
     * Both branches return the same shared static list.
     */
    public ArrayList<Entry> getArray() {
        if (itemArrayList.size() > 0) {
            return itemArrayList;
        }
        return itemArrayList;
    }

}
