/*
 * Shows an editable list of settings for one channel, where each row holds a name, a current value
 * and an action that runs on tap. The channel arrives as JSON in the "data" extra.
 * fetchAndParseItems then reloads it from the server, replaces currentGroup and has loadSettings
 * rebuild the rows from it. Most edits go through small listener classes that change currentGroup
 * and call updateSettings, which resends the channel's fields and refetches when done. A few
 * settings use their own requests instead. The rows and the saves all read currentGroup, so it
 * must hold a channel before the first fetch runs.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Events.ChannelUpdateEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Toasts, alerts, dialogs, the camera, the bottom sheet and the account and school singletons come
 * from methods this class inherits from ManagedActivity.
 */
public class ChannelSettingsActivity extends ManagedActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;

    /**
     * Backing list shared with the adapter. loadSettings clears and refills it in place, so the
     * adapter keeps the same list reference and only needs notifyDataSetChanged.
     */
    final ArrayList<StoreSetting> storeSettings = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    /**
     * Replaced by the result of each server fetch. The listener classes in this package read and
     * change it directly before calling updateSettings.
     */
    Group currentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_settings);
        setTitle("Channel Settings");

        // The caller passes the channel as a JSON string under the "data" extra.
        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
        }

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView);

        loadActivity();

        // Replaces the listener set inside loadActivity, so a pull now goes through refreshUI,
        // which shows the spinner and then fetches.
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);
    }

    @Override
    public void refreshUI() {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            fetchAndParseItems();
        });
    }

    /**
     * Binds an adapter over storeSettings and starts the first fetch. The list stays empty until
     * that fetch's callback fills it.
     */
    void loadActivity() {

        dynamicListAdapter = new DynamicListAdapter(storeSettings, this) {
            @Override
            public boolean isFiltered(Object item, String filterText) {
                return false;
            }

            @Override
            public View setUpView(View v, Object model, int position) {
                TextView nameTextView = v.findViewById(R.id.name);
                TextView messageTextView = v.findViewById(R.id.message);
                TextView actionTextView = v.findViewById(R.id.action);

                StoreSetting storeSetting = (StoreSetting) model;
                nameTextView.setText(storeSetting.getName());
                messageTextView.setText(storeSetting.getValue());
                actionTextView.setText(storeSetting.getActivity());

                v.setOnClickListener(view -> storeSetting.getOnActionCompleteListener().onComplete(""));
                return v;
            }

            @Override
            public int getView(int position, Object model) {
                return R.layout.store_settings_item;
            }
        };

        listView.setAdapter(dynamicListAdapter);

        // First load: same as refreshUI, posted so it runs after the list view is laid out.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            fetchAndParseItems();
        });

        swipeRefreshLayout.setOnRefreshListener(this::fetchAndParseItems);
    }

    /**
     * Loads the channel by id and replaces currentGroup in the callback. It then rebuilds the
     * rows, notifies the adapter and stops the spinner, in that order, because loadSettings must
     * read the new group before the adapter redraws.
     */
    private void fetchAndParseItems() {
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.getGroup(currentGroup.getId(), o -> {
            currentGroup = (Group) o;

            loadSettings();

            dynamicListAdapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
        }, true, true);
    }

    /**
     * Rebuilds every row from currentGroup in display order. The billing rows and the Launch Date
     * row are added only under their conditions, so the number of rows can change between loads.
     */
    private void loadSettings() {
        storeSettings.clear();

        storeSettings.add(new StoreSetting("Channel Name", currentGroup.getName(), o -> {
            showTextProviderDialog("Channel name",
                    currentGroup.getName(),
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    new ChannelNameSelectionListener(this));
        }));

        storeSettings.add(new StoreSetting("Channel Visibility", currentGroup.isPublic() ? "Channel is visible" : "Channel is not visible", o -> {

            // The opening screen can pass caneditvisibility=false to block this toggle; if the
            // extra is absent it defaults to true.
            if(!this.getIntent().getBooleanExtra("caneditvisibility", true)){
                toast("Please complete set up in the preview page first");
                return;
            }

            ActionUtil actionUtil = new ActionUtil(this);
            // Sends the opposite of the current visibility. On completion the list is refetched
            // and a sticky ChannelUpdateEvent is posted with this channel's id for any
            // subscribers.
            actionUtil.putChannelLive(currentGroup, !currentGroup.isPublic(), o1 -> {

                refreshUI();
                EventBus.getDefault().postSticky(new ChannelUpdateEvent(currentGroup.getId()));

            });
        }));

        storeSettings.add(new StoreSetting("Channel Sections", "Tap to update sections", o -> {
            ActionUtil actionUtil = new ActionUtil(this);
            // A fresh copy of the group is loaded so the tab manager starts from the server's
            // current state rather than from currentGroup.
            actionUtil.getGroup(currentGroup.getId(), o1 -> {
                Group updatedGroup = (Group) o1;

                Intent intent = new Intent(this, ChannelTabManagerActivity.class);
                intent.putExtra("data", updatedGroup.toString(getMyAccountSingleton()));
                startActivityForResult(intent, 2250);
            }, false, true, true);
        }));

        // Billing rows appear only when the current school has no cart.
        if (!getCurrentSchoolSingleton().hasCart(this)) {
            // Shows the saved description, or a prompt when it is empty.
            storeSettings.add(new StoreSetting("Billing Description", currentGroup.getBillingDescription().length() > 0 ? currentGroup.getBillingDescription() : "Tap to update billing description", o -> {
                getLargeFormattedText(currentGroup.getBillingDescription(),
                        "Per semester, term etc",
                        new BillingDescriptionSelectionListener(this),
                        "Billing Description");
            }));

            storeSettings.add(new StoreSetting("Manage Billing Plans", "Tap to update billing plans", o -> {
                // The plan manager opens only after the billing request returns OK. Any other
                // reply is shown in an alert and no screen opens.
                getBillingPermission(o1 -> {
                    ActionUtil actionUtil = new ActionUtil(this);
                    actionUtil.getGroup(currentGroup.getId(), o2 -> {
                        Group updatedGroup = (Group) o2;

                        Intent intent = new Intent(this, ChannelPaymentManager.class);
                        intent.putExtra("data", updatedGroup.toString(getMyAccountSingleton()));
                        startActivity(intent);
                    }, false, true, true);
                });
            }));
        }


        // Flips the coming-soon flag locally and saves. The refetch after saving rebuilds the
        // rows, which adds or drops the Launch Date row.
        storeSettings.add(new StoreSetting("Channel Launch State", currentGroup.isComingSoon() ? "Coming soon" : "Open for learning", o -> {
            currentGroup.setComingSoon(!currentGroup.isComingSoon());
            updateSettings();
        }));

        if (currentGroup.isComingSoon()) {
            // The launch date is kept in the group's special promo end time.
            storeSettings.add(new StoreSetting("Launch Date", Global.formatDate(currentGroup.getSpecialPromoEndTime()), o -> {
                selectDate((view, year, monthOfYear, dayOfMonth) -> {
                    // The picker's month is zero-based, hence the +1, and the parts are not
                    // zero-padded, so monthOfYear 2 and dayOfMonth 7 give "<year>-3-7".
                    String formattedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    currentGroup.setSpecialPromoEndTime(formattedDate);
                    updateSettings();
                });
            }));
        }

        storeSettings.add(new StoreSetting("Channel Phone Number", currentGroup.getPhoneNumber(), o -> {
            showTextProviderDialog("Channel phone number",
                    currentGroup.getPhoneNumber(),
                    InputType.TYPE_CLASS_NUMBER,
                    new PhoneNumberSelectionListener(this));
        }));

        storeSettings.add(new StoreSetting("Channel Account Number", currentGroup.getFormattedAccountNumber(), o -> {
            updateAccountNumber(this);
        }));

        // Shows the decoded text; the listener stores new text through MyBase64.encode.
        storeSettings.add(new StoreSetting("Short Description", currentGroup.getDecodedShort_desc(), o -> {
            showTextProviderDialog("Short Description",
                    currentGroup.getDecodedShort_desc(),
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    new ShortDescriptionSelectionListener(this));
        }));

        // The editor starts with the raw objectives while the row shows their summary; the hint
        // asks for topics separated by *.
        storeSettings.add(new StoreSetting("Course Curriculum", currentGroup.getObjectivesSummary(), o -> {
            getLargeFormattedText(currentGroup.getObjectives(),
                    "Separate topics with *",
                    new CurriculumSelectionListener(this),
                    "Course Curriculum",
                    false);
        }));

        // This row reads and writes the group's old price, while the Discounted row below uses the
        // subscription fee.
        storeSettings.add(new StoreSetting("Subscription Fee", currentGroup.getFormattedOldPrice(), o -> {
            showTextProviderDialog("Subscription fee",
                    currentGroup.getOldPrice(),
                    InputType.TYPE_CLASS_NUMBER,
                    new SubscriptionFeeSelectionListener(this));
        }));

        storeSettings.add(new StoreSetting("Discounted Subscription Fee", currentGroup.getFormattedSubscriptionFee(), o -> {
            showTextProviderDialog("Discounted fee",
                    currentGroup.getSubscriptionFee(),
                    InputType.TYPE_CLASS_NUMBER,
                    new DiscountedFeeSelectionListener(this));
        }));

        storeSettings.add(new StoreSetting("Update Channel Photo", "Tap to update photo", o -> {
            callSetImageMethodOnly = true;
            openMyCamera(false, (imageFile, myPictureBitmap, title) -> {
                // The chosen file's path goes to a compression task, which uploads the result for
                // this channel when it finishes.
                new ChannelPhotoCompressionTask(this).execute(imageFile.getAbsolutePath());
            });
        }));

        // Same pattern as the launch state: toggle locally, then save all settings.
        storeSettings.add(new StoreSetting("Sequential Learning", currentGroup.isSequential() ? "Sequential learning is enabled" : "Sequential learning is disabled", o -> {
            currentGroup.setSequential(!currentGroup.isSequential());
            updateSettings();
        }));

        storeSettings.add(new StoreSetting("Add user to channel", "Tap to add a new user", o -> {

            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.showUserFinder(o1 -> {
                // Only the first user in the finder's result is subscribed.
                User newUser = ((ArrayList<User>) o1).get(0);

                new ActionUtil(this).subscribeUserToChannel(newUser, currentGroup);
            }, false);
        }));

        storeSettings.add(new StoreSetting("View Join Requests", "Tap to view and approve requests", o -> {
            currentGroup.viewJoinRequests(this);
        }));

        storeSettings.add(new StoreSetting("View All Members", "View all users in this channel", o -> {
            new ActionUtil(this).loadGroupMembers(currentGroup);
        }));

        storeSettings.add(new StoreSetting("Manage Admins", "Add or remove admins", o -> {
            showAdminOptions();
        }));

        storeSettings.add(new StoreSetting("Manage Events", "Add or view all events", o -> {
            showEventOptions();
        }));

        storeSettings.add(new StoreSetting("Update Video Preview", "Tap to upload preview video", o -> {
            new ActionUtil(this).updateChannelPreview(currentGroup);
        }));

        storeSettings.add(new StoreSetting("Instructor's Profile", "Tap to update instructor's profile", o -> {
            updateBiography(currentGroup);
        }));

        storeSettings.add(new StoreSetting("Instructor's Photo", "Tap to update instructor's photo", o -> {
            new ActionUtil(this).uploadTutorImage(currentGroup, o1 -> {

            });
        }));

        storeSettings.add(new StoreSetting("Update Category", "Update channel category", o -> {
            currentGroup.changeCategory(this);
        }));

        // Loads a fresh copy of the group so the preview shows the saved state rather than
        // currentGroup.
        storeSettings.add(new StoreSetting("Preview Intro Page", "Click to preview all changes made", o -> {
            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.getGroup(currentGroup.getId(), o1 -> {
                Group updateGroup = (Group) o1;
                updateGroup.showPreview(this, true);
            }, false, true, true);
        }));

    }

    /**
     * Posts the description with the channel and account ids. The callback runs only when the
     * reply text equals OK, ignoring case; any other reply is shown in an alert, and errors from
     * the reader become a toast. It is package-visible so BillingDescriptionSelectionListener can
     * call it.
     */
    final void updateBillingDescription(String description, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);

        internetReader.setOnInternetCompleteListener(ob -> {
            String r = (String) ob;

            if (r.equalsIgnoreCase("OK")) {
                onActionCompleteListener.onComplete("");
            } else {
                showalert(r);
            }
        });
        internetReader.setOnErrorListener(o -> toast((String) o));

        Map<String, String> params = new HashMap<>();
        params.put("groupid", currentGroup.getId());
        params.put("description", description);
        params.put("myid", getMyAccountSingleton().getId());

        internetReader.setParams(params);
        internetReader.setUrl("functions.php?updatebillingtext=true");
        internetReader.setProgressMessage("Setting up billing description");
        internetReader.setShowProgress(true);
        internetReader.start();
    }

    /**
     * Uses the same OK-reply rule as updateBillingDescription, but sends only the channel and
     * account ids, as the gate before the billing plan manager opens.
     */
    private void getBillingPermission(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);

        internetReader.setOnInternetCompleteListener(ob -> {
            String r = (String) ob;

            if (r.equalsIgnoreCase("OK")) {
                onActionCompleteListener.onComplete("");
            } else {
                showalert(r);
            }
        });
        internetReader.setOnErrorListener(o -> toast((String) o));

        Map<String, String> params = new HashMap<>();
        params.put("groupid", currentGroup.getId());
        params.put("myid", getMyAccountSingleton().getId());

        internetReader.setParams(params);
        internetReader.setUrl("functions.php?billingrequest=true");
        internetReader.setProgressMessage("Setting up billing");
        internetReader.setShowProgress(true);
        internetReader.start();
    }

    private void updateAccountNumber(ChannelSettingsActivity activity) {
    }

    /**
     * Bottom sheet with two choices: find a user and act on them, or list the channel's admins.
     */
    private void showAdminOptions() {
        final ArrayList<DynamicMenuButton> adminOptions = new ArrayList<>();

        adminOptions.add(new DynamicMenuButton("New Admin", () -> {

            ActionUtil actionUtil = new ActionUtil(this);
            actionUtil.showUserFinder(o -> {

                User newUser = ((ArrayList<User>) o).get(0);

                ArrayList<DynamicMenuButton> newUserOptions = new ArrayList<>();

                newUserOptions.add(new DynamicMenuButton("Send Message", () -> {
                    newUser.sendMessage(this);
                }));
                newUserOptions.add(new DynamicMenuButton("View Profile", () -> {
                    newUser.viewProfile(this);
                }));

                // The owner gets no admin button. For anyone else the label and the flag sent both
                // follow isProperAdmin, so an admin gets removed and a non-admin gets promoted.
                if (!currentGroup.isOwner(newUser.getId())) {
                    newUserOptions.add(new DynamicMenuButton(currentGroup.isProperAdmin(newUser.getId()) ? "Remove as Admin" : "Make Admin", () -> {

                        ActionUtil actionUtil1 = new ActionUtil(this);
                        actionUtil1.makeChannelAdmin(currentGroup, newUser, !currentGroup.isProperAdmin(newUser.getId()), o1 -> {

                        });
                    }));
                }

                showBottomSheet(newUser.getFullName(), newUserOptions, R.drawable.def_logo);

            }, false, this.currentGroup);
        }));

        adminOptions.add(new DynamicMenuButton("View Admins", () -> {
            new ActionUtil(this).loadGroupAdmins(currentGroup);
        }));

        showBottomSheet("Event Options", adminOptions, R.drawable.def_logo);
    }

    /**
     * Bottom sheet for creating events or listing this channel's events.
     */
    private void showEventOptions() {
        final ArrayList<DynamicMenuButton> eventOptions = new ArrayList<>();

        eventOptions.add(new DynamicMenuButton("Create Events", () -> {
            currentGroup.createEvent(this);
        }));

        eventOptions.add(new DynamicMenuButton("Manage Events", () -> {
            MoreGroupActionFragment.showAllEvents(this, currentGroup);
        }));

        showBottomSheet("Event Options", eventOptions, R.drawable.def_logo);
    }

    /**
     * Resends the channel through ChannelFunctions.createGroup with the existing id. The arguments
     * mix currentGroup's values with fixed literals, so changing one setting also resends all the
     * others. The arguments are positional and must stay in the ChannelFunctions constructor's
     * order. When the call completes, refreshUI refetches the channel.
     */
    void updateSettings() {
        ChannelFunctions cf = new ChannelFunctions(this,
                true,
                currentGroup.getName(),
                currentGroup.getPhoneNumber(),
                "",
                currentGroup.getDecodedDescription(),
                currentGroup.getDecodedShort_desc(),
                "0",
                currentGroup.getSubscriptionFee(),
                "0",
                currentGroup.getObjectives(),
                "",
                currentGroup.getAbout(),
                "true",
                String.valueOf(currentGroup.isPublic()),
                "false",
                "false",
                String.valueOf(currentGroup.isMonitorProgress()),
                String.valueOf(currentGroup.isSequential()),
                "true",
                "true",
                "true",
                "false",
                "",
                currentGroup.getOldPrice(),
                String.valueOf(currentGroup.isComingSoon()),
                currentGroup.getSpecialPromoEndTime(),
                currentGroup.getId());

        cf.createGroup(o -> refreshUI());
    }

    /**
     * Opens the large text editor filled with the decoded bio. Confirming uploads the text;
     * cancelling does nothing.
     */
    private void updateBiography(Group channel) {
        getLargeFormattedText(channel.getDecodedTutorBio(),
                "Type instructor's profile here",
                new StringSelectionListener() {
                    @Override
                    public void onSelection(String bio) {
                        uploadBiography(bio);
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                "Instructor's Profile",
                false);
    }

    /**
     * Sends the bio through MyBase64.encode with the channel id. Any completion reply, whatever
     * its text, shows "Profile updated", and the list is not refetched.
     */
    private void uploadBiography(String bio) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setOnInternetCompleteListener(o -> {
            showAlert("Profile updated");
        });
        internetReader.setOnErrorListener(o -> toast((String) o));

        Map<String, String> params = new HashMap<>();
        params.put("id", currentGroup.getId());
        params.put("profile", MyBase64.encode(bio));

        internetReader.setParams(params);
        internetReader.setUrl("functions.php?tutorprofile=true");
        internetReader.setProgressMessage("Updating instructor's profile");
        internetReader.setShowProgress(true);
        internetReader.start();
    }

    private void updateStorePhoneNumber(String number) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editchannelphone=true");
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("phone", number);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating channel settings");
        internetReader.setOnInternetCompleteListener(o -> {
            EventBus.getDefault().postSticky(new ChannelUpdateEvent(currentGroup.getId()));
            toast("Settings updated");
            refreshUI();
        });

        internetReader.setOnErrorListener(o -> toast((String) o));
        internetReader.start();
    }

    private void updateChannelName(String name) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editchannelname=true");
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("name", name);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating channel settings");
        internetReader.setOnInternetCompleteListener(o -> {
            EventBus.getDefault().postSticky(new ChannelUpdateEvent(currentGroup.getId()));
            toast("Settings updated");
            refreshUI();
        });

        internetReader.setOnErrorListener(o -> toast((String) o));
        internetReader.start();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelUpdateEvent event) {
        if (event.getChannelId().equalsIgnoreCase(currentGroup.getId()))
            refreshUI();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ChannelRecategorizationEvent event) {
        Log.d("lasjdhflask", "about to refresh profile view");

        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.changeChannelCategory(event, currentGroup, o -> {

        });

        ChannelRecategorizationEvent stickyEvent = EventBus.getDefault().getStickyEvent(ChannelRecategorizationEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
}
