/*
 * Lists the user's groups in a searchable, pull-to-refresh list, fetched from the server or, when
 * the "offline" argument is set, read from a local channel database. setUpView sets the
 * empty-state text, builds the adapter and starts the first load. loadGroups then refills the one
 * shared groupArrayList, putting the placeholder rows from appendSDCard (ids "-99", "-100",
 * "-101") ahead of the parsed groups, and the adapter binds each row by its id or type. The swipe
 * gesture and sticky EventBus events reload the list, and socket live start and end messages flip
 * one group's live flag in place. Every load path first checks that the user has picked an
 * institution when the account requires one.
 */
package com.norvivia.newlms.DashBoard;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.GroupDownloader;
import com.norvivia.newlms.Groups.OfflineChannelDbHelper;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.OnUIMessageReceivedListener;
import com.norvivia.newlms.Objects.Socket.SocketConnection;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a socket UI listener as well as a fragment, so it registers in setUpView and must
 * unregister in onDestroyView.
 */
public class MyCoursesFragment extends BaseFragment implements OnUIMessageReceivedListener {

    /**
     * The adapter receives this same list, so every load and live update changes it in place and
     * then notifies the adapter. Reassigning the field would leave the adapter showing an old
     * list.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The placeholder groups are kept as fields so that the contains checks in appendSDCard can
     * find the same instances on later calls.
     */
    Group sdcard_group = new Group();
    Group new_sdcard_group = new Group();
    Group view_all_channels = new Group();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Set by appendSDCard when either SD card row was added during the current pass. loadGroups
     * reads it to decide whether to show the empty layout.
     */
    boolean sdCardAdded = false;

    /**
     * Called from the EventBus handlers. It reloads with refreshbg false, as the swipe gesture
     * does.
     */
    @Override
    public void refreshFragment() {
        // Posting to the refresh layout runs the spinner and the load from the view's message
        // queue, after the current pass, rather than inline in the caller.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups(false);
        });
    }

    @Override
    public int getLayout() {
        return R.layout.mycourse_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu, and the search field is
        // never set up.
        setHasOptionsMenu(true);
    }

    /**
     * A fragment with no arguments makes getBoolean throw on a null bundle. The catch turns that
     * into false, so the online mode is the default.
     */
    private boolean isOffline() {
        boolean offline = false;
        try {
            Bundle bundle = getArguments();
            offline = bundle.getBoolean("offline", false);
        } catch (Exception e) {
        }
        return offline;
    }

    @Override
    public void setUpView(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        SocketConnection.getInstance().registerUIListener(this);
        // The fragment object can outlive its view, so the list is cleared before the placeholders
        // are appended again. Otherwise rows from the previous view would remain.
        groupArrayList.clear();
        appendSDCard();
        final TextView emptyTop = view.findViewById(R.id.empty_top);
        final TextView emptyBottom = view.findViewById(R.id.empty_bottom);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh is refused until an institution is chosen. The spinner is stopped so it does
            // not keep running.
            if (managedActivity.getMyAccountSingleton().getShouldProfile() && !managedActivity.hasBeenProfiled()) {
                swipeRefreshLayout.setRefreshing(false);
                managedActivity.toast("Select a institution first");
                return;
            }
            loadGroups(false);
        });
        // The empty-state text and the signupx action are overwritten in order, so the last
        // matching case wins. The order is default, then profile missing, then cart, then offline.
        // The offline case replaces only the top line and keeps the bottom line from an earlier
        // case.
        emptyTop.setText("You haven't added any " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toLowerCase() + " yet");
        emptyBottom.setText("Tap to explore " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toLowerCase() + "s");
        view.findViewById(R.id.signupx).setOnClickListener(v -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity));
        if (managedActivity.getMyAccountSingleton().getShouldProfile() && !managedActivity.hasBeenProfiled()) {
            emptyTop.setText("You haven't updated your current institution yet");
            emptyBottom.setText("Tap to update your profile");
            view.findViewById(R.id.signupx).setOnClickListener(v -> new ActionUtil(managedActivity).selectInstitution(o -> ((YouCampusSchool) o).viewAllCourses(managedActivity)));
        }
        if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)) {
            emptyTop.setText("Any course you buy will appear here");
            emptyBottom.setText("Tap to explore courses");
            view.findViewById(R.id.signupx).setOnClickListener(v -> {
                ((HomeActivity) managedActivity).viewPager.setCurrentItem(0);
                ((HomeActivity) managedActivity).navigation.setSelectedItemId(R.id.navigation_home);
            });
        }
        if (isOffline()) {
            emptyTop.setText("No offline " + managedActivity.getChannelName() + "s found");
            view.findViewById(R.id.fabbuttonplay).setVisibility(View.GONE);
        }
        if (!managedActivity.getCurrentSchoolSingleton().showChannelNumbers(managedActivity)) {
            view.findViewById(R.id.fabbuttonplay).setVisibility(View.GONE);
        }
        view.findViewById(R.id.fabbuttonplay).setOnClickListener((v) -> {
            managedActivity.goToChannel();
        });
        // The empty layout starts visible. Only a load that returns real groups hides it.
        view.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.empty_Layout).setOnClickListener(v -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity));
        // The adapter binds the rows, filters them for search and supplies the row layout. Row
        // views are reused, so each branch sets the visibility of every card and replaces the
        // click handlers.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, groupArrayList) {

            @Override
            public void getView(int position, Object object, View view) {
                final TextView nametxt = view.findViewById(R.id.name);
                final TextView ptext = view.findViewById(R.id.ptext);
                final TextView counter = view.findViewById(R.id.counter);
                final TextView subtitle = view.findViewById(R.id.subtitle);
                final TextView status = view.findViewById(R.id.status);
                final TextView status_replace = view.findViewById(R.id.status_replace);
                final TextView info = view.findViewById(R.id.short_desc);
                final View monitor = view.findViewById(R.id.monitor);
                // Hidden by default on every bind, because a reused view may have shown an advert
                // before.
                view.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                final ProgressBar coursebar = view.findViewById(R.id.progressBar18);

                final Group group = (Group) object;
                // Set before the advert check, so advert rows also receive the unread count text.
                counter.setText(group.getUnreadMsgCount());
                // The advert is built from the group's raw JSON. Its row shows only the ad layout,
                // and the return skips all the course fields below, even when the JSON fails to
                // parse.
                if (group.getType().equalsIgnoreCase("advert")) {
                    try {
                        final Advert advert = new Advert(new JSONObject(group.groupData));
                        TextView title = view.findViewById(R.id.title_ad);
                        TextView adInfo = view.findViewById(R.id.info_ad);
                        ImageView image = view.findViewById(R.id.image_ad);
                        view.findViewById(R.id.card).setVisibility(View.GONE);
                        view.findViewById(R.id.card2).setVisibility(View.GONE);
                        view.findViewById(R.id.card3).setVisibility(View.GONE);
                        view.findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                        title.setText(advert.getTitle());
                        TextView buttonText = view.findViewById(R.id.ad_button);
                        buttonText.setText(advert.getActionButton().toUpperCase());
                        managedActivity.global.loadWebImage(image, Image.checkHttp(advert.getImage()), R.drawable.one_direction_blur, managedActivity);
                        adInfo.setText(advert.getSubtitle());
                        // Returning true marks the long press as handled, so an advert row offers
                        // no options menu.
                        view.setOnLongClickListener((q) -> {
                            return true;
                        }
                        );
                        view.setOnClickListener(q -> {
                            advert.load(managedActivity, true, "SOURCE_CHANNEL_LIST", "ACTION_CLICK");
                        });
                    } catch (JSONException ignored) {
                    }
                    return;
                }
                monitor.setVisibility((group.isMonitorProgress() ? View.VISIBLE : View.GONE));
                view.findViewById(R.id.monitor_replace).setVisibility(((!group.isMonitorProgress()) ? View.VISIBLE : View.GONE));
                view.findViewById(R.id.livebtn).setVisibility(((group.isLive()) ? View.VISIBLE : View.GONE));
                // Offline rows use the decoded description. Online rows strip quotes from the
                // server's text.
                info.setText((isOffline() ? group.getDecodedShort_desc() : Global.removeQuots(group.getShort_desc())));
                // The badge shows only when the unread count reads as a number above zero, so "0"
                // or a non-numeric count hides it.
                view.findViewById(R.id.counter_layout).setVisibility((Global.getIntegerValue(group.getUnreadMsgCount()) > 0 ? View.VISIBLE : View.GONE));
                // Placeholder rows are told apart by the ids that appendSDCard assigned, not by
                // type.
                if (group.getId().equalsIgnoreCase("-99")) {
                    view.findViewById(R.id.card).setVisibility(View.GONE);
                    view.findViewById(R.id.card2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.card3).setVisibility(View.GONE);
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    coursebar.setVisibility(View.GONE);
                    // The "-99" row calls start() and the "-100" row calls startNew(). Both rows
                    // show the same options on a long press.
                    SDCardSetUp sDCardSetUp = new SDCardSetUp(managedActivity, view);
                    sDCardSetUp.start();
                    view.setOnLongClickListener((q) -> {
                        sDCardSetUp.showSDCardOptions();
                        return true;
                    }
                    );
                } else if (group.getId().equalsIgnoreCase("-100")) {
                    view.findViewById(R.id.card).setVisibility(View.GONE);
                    view.findViewById(R.id.card2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.card3).setVisibility(View.GONE);
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    coursebar.setVisibility(View.GONE);
                    SDCardSetUp sDCardSetUp = new SDCardSetUp(managedActivity, view);
                    sDCardSetUp.startNew();
                    view.setOnLongClickListener((q) -> {
                        sDCardSetUp.showSDCardOptions();
                        return true;
                    }
                    );
                } else if (group.getId().equalsIgnoreCase("-101")) {
                    view.findViewById(R.id.card).setVisibility(View.GONE);
                    view.findViewById(R.id.card2).setVisibility(View.GONE);
                    view.findViewById(R.id.card3).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.progress2).setVisibility(View.GONE);
                    TextView sdcard = view.findViewById(R.id.sdcard2);
                    TextView subtitler = view.findViewById(R.id.subtitler2);
                    // With a channel name of "Course" this produces "course" + "s", then "Discover
                    // more courses", which becomes "DISCOVER MORE COURSES".
                    sdcard.setText(("Discover more " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase() + "s").toUpperCase());
                    subtitler.setText("Tap to discover more " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase() + "s and discussion groups");
                    coursebar.setVisibility(View.GONE);
                    view.setOnClickListener((U) -> {
                        managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
                    });
                } else {
                    view.findViewById(R.id.card).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.card2).setVisibility(View.GONE);
                    view.findViewById(R.id.card3).setVisibility(View.GONE);
                    coursebar.setVisibility(View.VISIBLE);
                    // The same text goes to both status views, but only the one passed in can be
                    // recoloured by getExpirationText.
                    final String countdown = getExpirationText(group, status);
                    status.setText(countdown);
                    status_replace.setText(countdown);
                    //Load pictures
                    final ImageView imgview = view.findViewById(R.id.imageView21);
                    ptext.setText((group.getProgress() + "%"));
                    managedActivity.global.loadWebImageWithPlaceholder(imgview, group.getImageUrl(), managedActivity, R.drawable.one_direction_blur);
                    nametxt.setText(group.getName());
                    // With channel numbers shown, a number of "12" and a category of "Math" give
                    // "12 - Math". Otherwise offline rows use the decoded description, and online
                    // rows use the category, or the description without quotes when the category
                    // is empty.
                    subtitle.setText((managedActivity.getCurrentSchoolSingleton().showChannelNumbers(managedActivity) ? group.getChannelNumber() + " - " + group.getProfileCategory() : (isOffline() ? group.getDecodedShort_desc() : (group.getProfileCategory().length() > 0 ? group.getProfileCategory() : Global.removeQuots(group.getShort_desc())))));
                    coursebar.setProgress(Application.getIntegerValue(group.getProgress()));
                    // Offline rows open the stored group directly. Online rows first fetch the
                    // group by id through ActionUtil with loadFromCache(false), then open whatever
                    // group the callback returns.
                    view.setOnClickListener((u) -> {
                        if (isOffline()) {
                            group.viewGroup(managedActivity, true);
                            return;
                        }
                        new ActionUtil(managedActivity).getGroup(group.getId(), e -> {
                            Group group1 = (Group) e;
                            group1.viewGroup(managedActivity);
                        }, false, true, false).loadFromCache(false);
                    });
                    view.setOnLongClickListener((s) -> {
                        if (group.getType().equalsIgnoreCase("advert")) {
                            return true;
                        }
                        // Groups whose id the helper reads as negative get no menu. The long press
                        // is still consumed.
                        if (Global.getIntegerValue(group.getId()) < 0) {
                            return true;
                        }
                        // When the school does not allow downloads, no menu appears, but the
                        // method still returns true so the press counts as handled.
                        if (managedActivity.getCurrentSchoolSingleton().allowChannelDownload(managedActivity)) {
                            ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
                            dynamicMenuButtons.add(new DynamicMenuButton("Download Channel", () -> {
                                new ActionUtil(managedActivity).getGroup(group.getId(), e -> {
                                    Group group1 = (Group) e;
                                    new GroupDownloader(managedActivity, group1).start();
                                }, false, true, true);
                            }));
                            dynamicMenuButtons.add(new DynamicMenuButton("Delete Downloaded Data", () -> {
                                new ActionUtil(managedActivity).getGroup(group.getId(), e -> {
                                    // The delete runs inside the fetch callback and removes the
                                    // stored data by the listed group's id.
                                    new OfflineChannelDbHelper(managedActivity).deleteChannel(group.getId());
                                    managedActivity.showAlert("Data deleted");
                                }, false, true, true);
                            }));
                            managedActivity.vibrate();
                            managedActivity.showBottomSheet("Channel Options", dynamicMenuButtons, R.drawable.def_logo
                            );
                        }
                        return true;
                    });
                }
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                Group group = ((Group) object);
                return group.getName().toLowerCase().contains(constraint);
            }

            @Override
            public int getLayout() {
                return R.layout.group_finder_item_medium;
            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        // Only this first load passes refreshbg true. The swipe and refreshFragment paths pass
        // false.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups(true);
        }
        );
    }

    /**
     * Adds the placeholder rows in front of the real groups: the "view all" row unless this school
     * uses the channel home page, then each SD card row that is enabled and not already present.
     * For example, a school without a channel home page that has showSDCard true and showNewSDCard
     * false ends with [view_all_channels, sdcard_group] and sdCardAdded true.
     */
    private void appendSDCard() {
        // Runs before sdCardAdded is reset, so a blocked call leaves the flag from the previous
        // pass.
        if (managedActivity.getMyAccountSingleton().getShouldProfile() && !managedActivity.hasBeenProfiled()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        sdCardAdded = false;
        // Offline lists hold only stored channels, with no placeholder rows.
        if (isOffline()) {
            return;
        }
        // The ids are reapplied on every call, and the getView branches depend on them.
        sdcard_group.setId("-99");
        new_sdcard_group.setId("-100");
        view_all_channels.setId("-101");
        if (!managedActivity.getCurrentSchoolSingleton().isChannelHomePage(managedActivity)) {
            groupArrayList.add(view_all_channels);
        }
        if (!groupArrayList.contains(sdcard_group) && managedActivity.getCurrentSchoolSingleton().showSDCard(managedActivity)) {
            sdCardAdded = true;
            groupArrayList.add(sdcard_group);
        }
        if (!groupArrayList.contains(new_sdcard_group) && managedActivity.getCurrentSchoolSingleton().showNewSDCard(managedActivity)) {
            sdCardAdded = true;
            groupArrayList.add(new_sdcard_group);
        }
    }

    /**
     * The cases are checked in order: free, then admin, then under one day, then a day count. An
     * admin of a paid group therefore never sees an expiry. At 0.5 days the group already counts
     * as expired, even though rounding would give 1. At 2.6 days the count is rounded to 3 before
     * formatting.
     */
    private String getExpirationText(Group group, TextView txt) {
        String countdown;
        if (group.isFree()) {
            countdown = "No subscription required";
        } else if (group.isAdmin(managedActivity.getMyAccountSingleton().getId())) {
            countdown = "You're an admin";
        } else if (group.getExpirationDays() < 1) {
            countdown = "Subscription expired";
            // Only the expired case sets a colour on the TextView passed in.
            txt.setTextColor(managedActivity.getRealColor(R.color.red));
        } else {
            countdown = "Subscription will expire in " + Post.formatText(Math.round(group.getExpirationDays()), "day");
        }
        return countdown;
    }

    /**
     * The refreshbg flag goes straight to ActionUtil.loadGroups. Both paths end by stopping the
     * spinner and setting the empty layout, except when the online response fails to parse.
     */
    private void loadGroups(boolean refreshbg) {
        if (managedActivity.getMyAccountSingleton().getShouldProfile() && !managedActivity.hasBeenProfiled()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (isOffline()) {
            try {
                groupArrayList.clear();
                // The list is replaced with the stored channels. The empty layout depends only on
                // whether any channel was found, since offline lists have no placeholders.
                groupArrayList.addAll(new OfflineChannelDbHelper(managedActivity, true).getChannels());
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                if (groupArrayList.size() > 0) {
                    root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);
                } else {
                    root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // On a database failure the spinner is left as it was and only a message is shown.
                managedActivity.toast("Could not load offline database");
            }
            return;
        }
        // The success callback rebuilds the list from scratch: it clears it, re-adds the
        // placeholders and then appends the parsed response array.
        new ActionUtil(managedActivity).loadGroups(response -> {
            try {
                groupArrayList.clear();
                appendSDCard();
                // Taken right after appendSDCard, so it counts only the placeholder rows and none
                // of the parsed ones.
                int placeholders = groupArrayList.size();
                groupArrayList.addAll(Group.parse(new JSONArray(response)));
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // The list already holds placeholder rows, so only entries beyond them count as
                // content. For example, just the "view all channels" row gives a size of 1, so the
                // empty layout stays visible.
                if (groupArrayList.size() > placeholders) {
                    root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);
                } else {
                    root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
                }
                // Placeholder rows including an SD card and no courses leave the empty layout
                // shown. If parsing fails, the list keeps only the placeholder rows and the
                // spinner keeps running.
                if (groupArrayList.size() == placeholders && sdCardAdded) {
                    root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }, error -> {
            // A failed request leaves the current list unchanged and only stops the spinner.
            swipeRefreshLayout.setRefreshing(false);
            managedActivity.toast("Could not connect");
        }, false, refreshbg, true, false, true, true, true);
    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyCourseUpdateEvent event) {
        refreshFragment();
        // EventBus keeps a sticky event and hands it to each subscriber that registers later.
        // Removing it after the refresh stops a later registration from triggering another reload
        // for the same update.
        MyCourseUpdateEvent stickyEvent = EventBus.getDefault().getStickyEvent(MyCourseUpdateEvent.class);
        //Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoursePurchaseEvent event) {
        refreshFragment();
        CoursePurchaseEvent stickyEvent = EventBus.getDefault().getStickyEvent(CoursePurchaseEvent.class);
        //Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_course_finder, menu);
        setUpSearch(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    void setUpSearch(Menu menu) {
        // The SearchView comes from the inflated menu's search item, so setUpSearch must run after
        // the menu is inflated.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs no action, because filtering already happens as the text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters the adapter through isFiltered.
                dynamicRecyclerAdapter.getFilter().filter(newText);
                return true;
            }
        });

        SearchManager searchManager = ((SearchManager) managedActivity.getSystemService(Context.SEARCH_SERVICE));
        // The searchable configuration is taken from HomeActivity, not from this fragment.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(managedActivity, HomeActivity.class)));
        // Keeps the search field expanded instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewLiveStarted(LiveMessage liveMessage) {
        // Both live callbacks go through refreshPage and differ only in the flag they set.
        refreshPage(liveMessage, true);
    }

    @Override
    public void onLiveEnded(LiveMessage liveMessage) {
        refreshPage(liveMessage, false);
    }

    /**
     * Only the first group with a matching id, compared without regard to case, is updated. The
     * full notify then lets getView show or hide that row's live button. If no id matches, the
     * list is unchanged but is still redrawn.
     */
    private void refreshPage(final LiveMessage liveMessage, final boolean islive) {
        final String id = liveMessage.getGroupid();
        try {
            for (Group group : groupArrayList) {
                if (group.getId().equalsIgnoreCase(id)) {
                    group.setLive(islive);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        try {
            dynamicRecyclerAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * The remaining socket callbacks are empty, so only live start and end messages change this
     * list.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onMoveSlide(String payload, int requestid) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onUpdate(LiveMessage liveMessage) {

    }

    @Override
    public void onCommentReceived(LiveMessage liveMessage) {

    }

    @Override
    public void onLiveCheck(LiveMessage liveMessage) {

    }

    @Override
    public void onAttendanceChanged(LiveMessage liveMessage) {

    }

    @Override
    public void onScreenUpdated(LiveMessage liveMessage) {

    }

    @Override
    public void onPostRefresh(LiveMessage liveMessage) {

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in setUpView, so socket messages stop reaching the adapter
        // and list of a view that has been destroyed.
        SocketConnection.getInstance().removeUIListener(this);
        super.onDestroyView();
    }
}
