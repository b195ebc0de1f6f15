/*
 * Builds the account tab. setUpView fills the layout from the signed-in account
 * (getMyAccountSingleton and getCurrentUser) and from the current school's settings, then wires
 * rows to activities, dialogs and bottom-sheet menus. Actions that change the account on the
 * server (wallet transfer, recharge and profile edit) set shouldRefresh, so the next
 * refreshFragment logs in again and redraws. refreshView is the shared redraw of name, phone,
 * role, request status, course profile and balance. It runs at setup, after a re-login, and on the
 * two sticky EventBus events. The recharge path instead reloads the user through refreshPage and
 * replaces the account singleton.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Groups.StarLevelsActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountUpdateEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.TeacherRequestsActivity;
import com.norvivia.newlms.UserGuide.UserGuideActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends BaseFragment {
    private static final int REQUEST_PHONE_VERIFICATION = 1010;
    final String careLine = "2340000000000";
    TextView walletbalance;
    /**
     * Set by the transfer, recharge and edit-profile actions. refreshFragment does nothing while
     * it is false and clears it only after a successful re-login, so a failed login leaves the
     * next call to try again.
     */
    boolean shouldRefresh = false;
    boolean shouldPost = false;

    @Override
    public void setUpView(View view) {
        // Returns at once while shouldRefresh is still false, as it is on a fresh instance. It
        // only logs in again when an account-changing action set the flag first.
        refreshFragment();
        ImageView editbiz = root.findViewById(R.id.editbiz);
        ImageView edituser = root.findViewById(R.id.edituser);
        ImageView viewer = root.findViewById(R.id.viewer);

        TextView level = root.findViewById(R.id.level);
        ((TextView)root.findViewById(R.id.refer)).setText( managedActivity.getMyAccountSingleton().getReferrerCount() + " referred");
        level.setText(ProgressImageView.getLevelAsString(managedActivity.getMyAccountSingleton().getProgress()));
        viewer.setImageResource(ProgressImageView.getImage(managedActivity.getMyAccountSingleton().getProgress()));

        TextView txtTitle = root.findViewById(R.id.txtTitle5);
        TextView uprofile = root.findViewById(R.id.uprofile);
        TextView courseprofile = root.findViewById(R.id.courseprofile);
        TextView reff = root.findViewById(R.id.reff);
        View downloads = root.findViewById(R.id.downloads);
        downloads.setOnClickListener(v->{
            managedActivity.startActivity(DownloadManagerActivity.class);
        });

        // The referral row is hidden for schools without networking marketing.
        if (!managedActivity.getCurrentSchoolSingleton().hasNetworkingMarketing(managedActivity)){
            root.findViewById(R.id.referee).setVisibility(View.GONE);
        }


        // Reads the stored "refurl" record and shows "not set" when none is saved.
        reff.setText(managedActivity.global.readrec( "refurl", "not set"));
        courseprofile.setText(managedActivity.getMyAccountSingleton().getCourseProfile());
        TextView txtTutorRequest = root.findViewById(R.id.tutorrequest);
        // An empty request status falls back to the "SEND REQUEST" prompt. refreshView repeats
        // this same rule, so both places must change together.
        txtTutorRequest.setText(managedActivity.getMyAccountSingleton().getTeacherRequestStatus().length() > 0 ? managedActivity.getMyAccountSingleton().getTeacherRequestStatus() : "SEND REQUEST");
        root.findViewById(R.id.tutorview).setOnClickListener(v->{
            loadTeacherRequestPage();
        });
        uprofile.setText("User Profile - " + managedActivity.getMyAccountSingleton().getId());
        TextView txtAboutBiz = root.findViewById(R.id.textView);
        TextView txtPhone = root.findViewById(R.id.textView5);
        TextView txtAbout = root.findViewById(R.id.aboutTxt);
        TextView txtPay = root.findViewById(R.id.channelmsg);
        View referre = root.findViewById(R.id.referee);
        referre.setOnClickListener(v->{
            managedActivity.startActivity(ReferAndEarnActivity.class);
        });



        // Any exception while building the channel text is swallowed, and the text view keeps what
        // the layout defines.
        try {
            txtPay.setText(managedActivity.getCurrentSchoolSingleton().getCreateChannelText(managedActivity));
        }catch (Exception e){}
        View editprofile = root.findViewById(R.id.profiler);
        editprofile.setOnClickListener(v->{
            managedActivity.getMyAccountSingleton().updateProfile(managedActivity,false, managedActivity.getMyAccountSingleton().getInstitution());
        });
        // The edit-profile row and its divider are only decided for non-aggregator schools:
        // secondary schools show both and others hide both. For aggregators the layout's own
        // visibility stands.
        if (!managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)){
            if (managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)) {
                editprofile.setVisibility(View.VISIBLE);
                root.findViewById(R.id.linex).setVisibility(View.VISIBLE);
            }else{
                editprofile.setVisibility(View.GONE);
                root.findViewById(R.id.linex).setVisibility(View.GONE);
            }
        }
        View options = root.findViewById(R.id.options);
        // The admin options row stays visible if the school allows Wi-Fi usage or the account is
        // an app manager. It is hidden only when both are false.
        options.setVisibility(!managedActivity.getCurrentSchoolSingleton().allowWifiUsage(managedActivity) && !managedActivity.getMyAccountSingleton().isAppManager() ? View.GONE: View.VISIBLE);
        options.setOnClickListener(v->{
            new ActionUtil(managedActivity).showAppAdminOptions();
        });
        txtTitle.setText(managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity));
        String activeAbout = managedActivity.getMyAccountSingleton().getAboutApp();
        // An empty about text on the account falls back to the school's fixed about text.
        txtAbout.setText(activeAbout.isEmpty()? managedActivity.getCurrentSchoolSingleton().getFixedAbout(managedActivity) : activeAbout);
        txtAboutBiz.setText(managedActivity.getCurrentSchoolSingleton().getFixedLongName(managedActivity));
        txtPhone.setText(managedActivity.getCurrentSchoolSingleton().getFixedPhoneNumber(managedActivity));
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // school theme must be a colour string such as "#RRGGBB" or a named colour.
        txtAboutBiz.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        txtTitle.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        txtPhone.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        // Must be assigned here, before refreshView and setUpWallet below. Both write the balance
        // into this view, as do the transfer and recharge callbacks.
        walletbalance = root.findViewById(R.id.walletbalance);
        View info = view.findViewById(R.id.info);
        // The info block is only shown to a signed-in user, while the sign-up row below takes the
        // opposite visibility.
        info.setVisibility(managedActivity.getCurrentUser().isNotLoggedIn()? View.GONE : View.VISIBLE);
        View myoffice = view.findViewById(R.id.myoffice);
        myoffice.setVisibility(View.GONE);
        if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)){
            view.findViewById(R.id.myoffice).setVisibility(View.GONE);
        }
        view.findViewById(R.id.myoffice).setOnClickListener(v->{
            managedActivity.getMyAccountSingleton().workReport(managedActivity);
        });
        view.findViewById(R.id.signup).setVisibility(managedActivity.getCurrentUser().isNotLoggedIn() ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.stars).setOnClickListener(v->{
            managedActivity.startActivity(StarLevelsActivity.class);
        });
        root.findViewById(R.id.share).setOnClickListener(v->{
            managedActivity.shareApp();
        });
        root.findViewById(R.id.transfer).setOnClickListener(v->{
            shouldRefresh = true;
            // The transfer callback's result is cast to String and shown directly as the new
            // balance, without re-reading the account.
            new ActionUtil(managedActivity).transferFromWallet(o->{
                walletbalance.setText((String) o);
            });
        });
        TextView help = root.findViewById(R.id.help);
        help.setTextColor(Color.parseColor(managedActivity.getCurrentSchoolSingleton().getTheme()));
        help.setText("Tap to learn more about " + managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity));
        // The create-channel row needs both: the school must allow channel creation, and the
        // account must be the school owner.
        root.findViewById(R.id.instructor).setVisibility(managedActivity.getCurrentSchoolSingleton().allowChannelCreation(managedActivity) && managedActivity.getMyAccountSingleton().isSchoolOwner() ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.instructor).setOnClickListener(v-> {
            new ActionUtil(managedActivity).createNewChannel(managedActivity);
        });
        root.findViewById(R.id.recharge).setOnClickListener(v->{
            managedActivity.getMyAccountSingleton().viewAnalytics(managedActivity);
        });
        CircleImageView profile = root.findViewById(R.id.profile);
        // Tapping the caption forwards to the avatar's click listener, so both open the same menu.
        root.findViewById(R.id.profiletext).setOnClickListener(v->{
            profile.performClick();
        });
        profile.setOnClickListener(v->{
            // view, view image, update profile picture
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            buttons.add(new DynamicMenuButton("View Profile", ()->{
                managedActivity.getMyAccountSingleton().viewProfile(managedActivity);
            }));
            buttons.add(new DynamicMenuButton("View Profile Picture", ()->{
                managedActivity.viewImage(managedActivity.getMyAccountSingleton().getImageUrl());
            }));
            buttons.add(new DynamicMenuButton("Update Profile Picture", ()->{
                new ActionUtil(managedActivity).updateProfilePicture(profile);
            }));

            // Account switching is offered only to a school owner or when more than one user is
            // saved. After a switch, sticky timeline and course events are posted so those screens
            // receive them when they next subscribe, and then the activity reloads.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1) {
                buttons.add(new DynamicMenuButton("Switch Account", () -> {
                    new ActionUtil(managedActivity).selectUserAccount(o -> {
                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        managedActivity.refreshActivity();
                    });
                }));
            }
            buttons.add(new DynamicMenuButton("Update Referral", ()->{
                managedActivity.showTextProviderDialog("Enter referrer ID", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                    @Override
                    public void onSelection(String selection) {
                        // An empty entry is ignored. A non-empty ID is saved through
                        // FunctionCaller, and the save's result is not used here.
                        if (selection.length() > 0) {
                            FunctionCaller functionCaller = new FunctionCaller(managedActivity);
                            functionCaller.saveReferrer(selection, o -> {

                            });
                        }
                    }
                    @Override
                    public void onCancel() {

                    }
                }, "CANCEL");
            }));
            managedActivity.showBottomSheet("Profile Picture", buttons, R.drawable.def_logo);
        });
        // Loads the account's image URL into the avatar, passing R.drawable.user as the default
        // image.
        managedActivity.global.loadWebImage(profile, managedActivity.getMyAccountSingleton().getImageUrl(), R.drawable.user, managedActivity);

        root.findViewById(R.id.help).setOnClickListener(v->{
            managedActivity.startActivity(UserGuideActivity.class);
        });
        root.findViewById(R.id.whatsapp).setOnClickListener(v->{
            managedActivity.sendWhatsAppMessage(managedActivity.getCurrentSchoolSingleton().getFixedWhatsAppNumber(managedActivity), managedActivity.getCurrentSchoolSingleton().getFixedAppName(managedActivity) + ". I need more help");
        });
        // The edit-business icon is shown only to school owners.
        editbiz.setVisibility(managedActivity.getCurrentUser().isSchoolOwner() ? View.VISIBLE : View.GONE);

        // Fills the name, phone, role, request status, course profile and balance now that
        // walletbalance has been assigned.
        refreshView();
        edituser.setOnClickListener(v->{
            // update user
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            // Uses the same switch-account rule and follow-up events as the avatar menu.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1) {
                buttons.add(new DynamicMenuButton("Switch Account", () -> {
                    new ActionUtil(managedActivity).selectUserAccount(o -> {
                        EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                        EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                        managedActivity.refreshActivity();
                    });
                }));
            }
            buttons.add(new DynamicMenuButton("Edit Profile", ()->{
                // After sign-up editing returns, the callback logs in again and refreshes the side
                // bar and this tab (refreshFragment), which only runs because this flag is set.
                shouldRefresh = true;
                // The edit payload is the signed-in account as it is now.
                HashMap<String, String> post = new HashMap<>();
                post.put("edit", "true");
                post.put("data", managedActivity.getCurrentUser().toString());
                // Opens sign-up with request code 4545 and the edit payload. When the callback
                // runs, a fresh login pulls the edited account and refreshUI redraws the activity.
                // A failed login leaves the screen as it was.
                managedActivity.startActivity(SignUpActivity.class, 4545, post, o->{
                    managedActivity.Login(new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            managedActivity.refreshUI();
                        }

                        @Override
                        public void onFail(String result) {
                        }
                    });
                });
            }));
            buttons.add(new DynamicMenuButton("Change Password", ()->{
                new ActionUtil(managedActivity).showChangePasswordDialog("", "");
            }));
            // Teacher requests are gated by the same owner-or-several-saved-users test as account
            // switching.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner() || managedActivity.getSavedUsers().size() > 1) {
                buttons.add(new DynamicMenuButton("View Teacher Requests", () -> {
                    managedActivity.startActivity(TeacherRequestsActivity.class);
                }));
            }
            managedActivity.showBottomSheet("Update Account", buttons, R.drawable.def_logo);
        });

        shouldPost = true;

        setUpWallet();
        setUpDistributor();

    }

    /**
     * Asks the server for the agreement page for this user while a progress message is shown. On
     * success it opens MOUActivity with the response under the "data" extra; a failed request only
     * shows a "Could not connect" toast.
     */
    private void loadTeacherRequestPage() {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?getagreement=true");
        internetReader.addParams("myid", managedActivity.getCurrentUser().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Setting up page");
        internetReader.setOnInternetCompleteListener(o->{
            Intent intent = new Intent(managedActivity, MOUActivity.class);
            intent.putExtra("data", o);
            managedActivity.startActivity(intent);
        });
        internetReader.setOnErrorListener(o->{
            managedActivity.toast("Could not connect");
        });
        internetReader.start();
    }

    /**
     * Fills the distributor block from the school's fixed distributor message, company and phone.
     */
    private void setUpDistributor(){
        TextView aboutb = root.findViewById(R.id.aboutTxtb);
        aboutb.setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorMessage(managedActivity));
        TextView txtAboutBizb = root.findViewById(R.id.textViewb);
        txtAboutBizb.setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorCompany(managedActivity));
        TextView phoneb = root.findViewById(R.id.textView5b);
        phoneb.setText(managedActivity.getCurrentSchoolSingleton().getFixedDistributorPhone(managedActivity));

        // The distributor block and the main phone text are mutually exclusive. When
        // showDistributor is true the block shows and textView5 is hidden, and otherwise the
        // reverse.
        root.findViewById(R.id.distributor).setVisibility(managedActivity.getCurrentSchoolSingleton().showDistributor(managedActivity) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.textView5).setVisibility(managedActivity.getCurrentSchoolSingleton().showDistributor(managedActivity) ? View.GONE : View.VISIBLE);


    }

    /**
     * Shows the cached balance at once. A completed recharge then reloads the user from the server
     * through refreshPage, rather than waiting for refreshFragment.
     */
    private void setUpWallet(){
        walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        root.findViewById(R.id.rechargewallet).setOnClickListener(v->{
            shouldRefresh = true;
            new ActionUtil(managedActivity).showWalletRechargeOptions(o->{
                refreshPage();
            });

        });
    }

    /**
     * Fetches the current account by id and replaces the account singleton with the returned User,
     * so later reads see the new data. It then writes that user's balance into walletbalance; the
     * callback result is cast to User.
     */
    void refreshPage(){
        ActionUtil actionUtil = new ActionUtil(managedActivity);
        actionUtil.getUser(managedActivity.getMyAccountSingleton().getId(), "", o->{
            User user = (User) o;
            managedActivity.setMyAccountSingleton(user);
            walletbalance.setText(user.getBalance());
        }, true);
    }


    /**
     * Handles a sticky ProfileRefreshEvent on the main thread by redrawing. It then removes the
     * sticky copy, so a later registration does not redraw again for the same event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileRefreshEvent event) {
        Log.d("lasjdhflask", "about to refresh profile view");
        refreshView();
        ProfileRefreshEvent sticky = EventBus.getDefault().getStickyEvent(ProfileRefreshEvent.class);
        if (sticky != null){
            EventBus.getDefault().removeStickyEvent(sticky);
        }
    }

    /**
     * Same redraw-and-clear handling for a sticky AccountUpdateEvent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountUpdateEvent event) {
        Log.d("lasjdhflask", "about to refresh profile view");
        refreshView();
        AccountUpdateEvent sticky = EventBus.getDefault().getStickyEvent(AccountUpdateEvent.class);
        if (sticky != null){
            EventBus.getDefault().removeStickyEvent(sticky);
        }
    }


    /**
     * Posted through runOnUiThread so it can be called from any thread; on the main thread it runs
     * at once. Name, phone and role come from getCurrentUser, while the request status, course
     * profile and balance come from the account singleton.
     */
    void refreshView(){
        managedActivity.runOnUiThread(()->{
            TextView name = root.findViewById(R.id.name);
            TextView phone = root.findViewById(R.id.phone);
            TextView role = root.findViewById(R.id.role);
            TextView txtTutorRequest = root.findViewById(R.id.tutorrequest);
            txtTutorRequest.setText(managedActivity.getMyAccountSingleton().getTeacherRequestStatus().length() > 0 ? managedActivity.getMyAccountSingleton().getTeacherRequestStatus() : "SEND REQUEST");
            TextView courseprofile = root.findViewById(R.id.courseprofile);
            name.setText(managedActivity.getCurrentUser().getFullName());
            phone.setText(managedActivity.getCurrentUser().getPhoneNumber());
            String r = managedActivity.getCurrentUser().getRole();
            role.setText(r);
            courseprofile.setText(managedActivity.getMyAccountSingleton().getCourseProfile());
            walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        });

    }


    @Override
    public void refreshFragment() {
        if (!shouldRefresh)
            return;
        managedActivity.Login(new LoginListener() {
            @Override
            public void onLoggedIn() {
                refreshView();
                shouldRefresh = false;
            }
            @Override
            public void onFail(String result) {

            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.user_profile_fragment;
    }
}
