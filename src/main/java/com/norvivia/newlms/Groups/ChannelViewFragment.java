/*
 * Shows the posts of one channel tab in a list. Posts are fetched from the server, from the
 * reader's cache or from the offline database, and feed one shared list behind the recycler
 * adapter. Each row is bound as either an advert card or a lesson card, with download progress, a
 * share button, and admin counters. Taps go through a view-permission check and then open the post
 * by its type. Long presses open admin menus that can edit, copy, delete or multi-select posts,
 * using the shared selectedPosts list and selectMode flag. EventBus download events redraw the
 * rows.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Objects.Events.FileDownloadUpdateEvent;
import com.norvivia.newlms.Objects.Events.FileDownloadedEvent;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.QuestionBankManager.AssessmentSettingsActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.FullPresentationViewerActivity;
import com.norvivia.newlms.Timeline.PdfViewerActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.NameMapperDatabase;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.tonyodev.fetch2.Status;

import info.abdolahi.CircularMusicProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one tab. setUpView must run first because it sets the activity, the adapter and the
 * tab and group ids that every later call reads.
 */
public class ChannelViewFragment extends BaseFragment {

    /**
     * Host activity, cast in setUpView. Its current group, current post, offline flag and players
     * are read throughout.
     */
    ChannelViewerActivity channelViewerActivity;
    /**
     * Built from the "tabid" and "tabname" arguments. It is handed to the edit-title and edit-post
     * calls.
     */
    GroupTab currentTab = new GroupTab();

    /**
     * Posts picked while in select mode. Each one also has its own selected flag set, and both are
     * cleared together by clearSelection, parseResponse and "Mark Lesson...".
     */
    final ArrayList<Post> selectedPosts = new ArrayList<>();
    /**
     * True while taps toggle selection instead of opening posts. It turns off when the last
     * selected post is deselected, and on every reload.
     */
    public boolean selectMode;
    String tabid = "";
    String groupid;
    /**
     * Local record of which post and user pairs have already passed the server's can_watch check.
     */
    PostPermissionDB postPermissionDB;
    RecyclerView recyclerView;
    public DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * Backing list for the adapter. It is cleared and refilled in place and never reassigned.
     */
    final ArrayList<Post> postArrayList = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setUpView(View view) {
        // The cast assumes the host is a ChannelViewerActivity, and it fails at runtime otherwise.
        channelViewerActivity = (ChannelViewerActivity) getActivity();
        ((TextView) root.findViewById(R.id.empty_top)).setText(channelViewerActivity.currentGroup.isAdmin(managedActivity) ? "No lessons yet" : "No posts yet");
        ((TextView) root.findViewById(R.id.empty_bottom)).setText(channelViewerActivity.currentGroup.isAdmin(managedActivity) ? "Tap to post a new lesson" : "Please stay tuned...");
        // The empty-state placeholder starts a new lesson only for group admins. For other users
        // the tap does nothing.
        root.findViewById(R.id.empty_Layout).setOnClickListener(item -> {
            if (channelViewerActivity.currentGroup.isAdmin(managedActivity))
                channelViewerActivity.createNewLesson();
        });

        postPermissionDB = new PostPermissionDB(managedActivity);
        swipeRefreshLayout = root.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.listView);
        tabid = getArguments().getString("tabid");
        groupid = getArguments().getString("groupid");
        currentTab.setId(tabid);
        currentTab.setName(getArguments().getString("tabname"));
        // The adapter must exist before refreshFragment, because parseResponse notifies it once
        // the data arrives.
        setUpAdapter();
        refreshFragment();
        // A pull-to-refresh always goes to the network. The initial refreshFragment reads from the
        // cache instead.
        swipeRefreshLayout.setOnRefreshListener(() -> connect(true));

    }

    /**
     * Wraps the shared post list in an anonymous adapter. Its layout and binding are routed back
     * to getLayoutView and the row-level setUpView.
     */
    private void setUpAdapter() {
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, postArrayList) {
            @Override
            public int getLayout() {
                return getLayoutView();
            }

            @Override
            public void getView(int position, Object object, View view) {
                setUpView(position, object, view);
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                // Returns false for every item, whatever the constraint.
                return false;
            }
        };
        loadAdapter();
    }

    /**
     * Installs the vertical layout manager and an overshoot animator. Additions, removals, moves
     * and changes each animate over 1000 ms.
     */
    public void loadAdapter() {
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setItemAnimator(new OvershootInRightAnimator());
        recyclerView.getItemAnimator().setAddDuration(1000);
        recyclerView.getItemAnimator().setRemoveDuration(1000);
        recyclerView.getItemAnimator().setMoveDuration(1000);
        recyclerView.getItemAnimator().setChangeDuration(1000);

    }

    /**
     * Binds one row. Views are recycled between posts, so visibility, text and listeners are reset
     * on every bind rather than assumed from the layout defaults.
     */
    public void setUpView(int position, Object object, View root) {
        TextView title = root.findViewById(R.id.title);
        TextView info = root.findViewById(R.id.info);
        info.setVisibility(View.VISIBLE);
        View ad_layout = root.findViewById(R.id.ad_layout);
        CardView normal_layout = root.findViewById(R.id.normal_layout);
        // Starts from the lesson card. Only a successfully parsed advert switches to the ad card.
        ad_layout.setVisibility(View.GONE);
        normal_layout.setVisibility(View.VISIBLE);
        ImageView image = root.findViewById(R.id.image);
        ImageView status = root.findViewById(R.id.status);
        Post post = (Post) object;
        // An advert post carries its advert as JSON in postData. It gets its own click and
        // long-click handlers and returns early, so none of the lesson binding below applies to
        // it.
        if (post.getType().equalsIgnoreCase("advert")) {
            try {
                TextView ad_title = root.findViewById(R.id.title_ad);
                TextView ad_info = root.findViewById(R.id.info_ad);
                ImageView img = root.findViewById(R.id.image_ad);
                Advert advert = new Advert(new JSONObject(post.postData));

                ad_title.setText(advert.getTitle());
                ad_layout.setVisibility(View.VISIBLE);
                normal_layout.setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.ad_button)).setText(advert.getActionButton().toUpperCase());
                managedActivity.global.loadWebImage(img, Image.checkHttp(advert.getImage()), R.drawable.one_direction_blur, managedActivity);
                ad_info.setText(advert.getSubtitle());
                // In select mode, taps on an advert are ignored. Otherwise the advert is loaded
                // and tagged with the channel-list source and a click action.
                root.setOnClickListener(item -> {
                    if (selectMode) {
                        return;
                    }
                    advert.load(managedActivity, true, "SOURCE_CHANNEL_LIST", "ACTION_CLICK");

                });
                // Consumes the long press so that no admin menu opens for adverts.
                root.setOnLongClickListener(item -> true);

            } catch (JSONException ignored) {

            }
            return;
        }
        // The highlight needs both the post's selected flag and an active select mode. A post left
        // flagged after select mode ends shows no highlight.
        root.findViewById(R.id.cardback).setBackgroundColor(managedActivity.getRealColor((post.isSelected() && selectMode ? R.color.blue_200 : R.color.transparent)));
        title.setText(post.getTitle());
        // Records the title against the first attachment URL in the name-mapper database each time
        // the row is bound.
        NameMapperDatabase.getInstance().savePost(post.getTitle(), post.getFirstAttachmentURL());
        root.findViewById(R.id.icon).setVisibility(post.isSingleVideo() || post.isPresentation() ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.asss).setVisibility(post.hasAssessmentNote() ? View.VISIBLE : View.GONE);
        // The info line is the type label from getPostType(true). For a video or presentation with
        // a non-empty length, " - " and the length are appended. For example, a length of "12:30"
        // gives the label followed by " - 12:30", while an empty length leaves the label alone.
        info.setText(post.getPostType(true) + (post.getPostType().equalsIgnoreCase("Video") || post.isPresentation() ? (post.getFirstAttachmentLength().length() > 0 ? " - " + post.getFirstAttachmentLength() : "") : ""));
        status.setVisibility(post.getViewed() ? View.VISIBLE : View.GONE);
        Log.d("lkgkjhkghjk", "setting up " + post.toString());
        // Revision posts replace the info text. The checks run in order, so a later match wins. An
        // archived post always ends with the archived notice in red, even when a score was set
        // just before.
        if (post.isRevision()) {
            if (post.isMCQ() && post.isAssessmentDone()) {
                // For example, a finished MCQ scored 80 reads as its type followed by " - (Score:
                // 80%)".
                info.setText(post.getPostType() + " - (Score: " + post.getScore() + "%)");
            }
            if (post.getPostType().equalsIgnoreCase("Subjective")) {
                if (post.isAssessmentDone()) {
                    info.setText(post.getPostType() + " - (Score: " + post.getScore() + "%)");
                } else {
                    info.setText(post.getPostType() + " - (" + post.getAssessmentStatus() + ")");
                }
            }

            if (post.isArchived()) {
                info.setText(post.getPostType() + " - (Archived. Not visible to students)");
                info.setTextColor(managedActivity.getRealColor(R.color.red));
            }
        }
        // Admins see the tag and level badges. The views, level and submission counts are filled
        // in only for them.
        root.findViewById(R.id.tag_parent).setVisibility(managedActivity.getCurrentGroup().isAdmin(managedActivity) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.levelbg).setVisibility(managedActivity.getCurrentGroup().isAdmin(managedActivity) ? View.VISIBLE : View.GONE);
        if (managedActivity.getCurrentGroup().isAdmin(managedActivity)) {
            TextView submitCountText = root.findViewById(R.id.tag);
            TextView levelText = root.findViewById(R.id.lvel);
            TextView viewsText = root.findViewById(R.id.seen);
            viewsText.setText(post.getViews());
            levelText.setText(post.getLevel());
            submitCountText.setText(post.getSubmitCount());

        }
        // Single videos use their remote image, and other posts use their type icon. A
        // presentation then loads its remote image over whatever was set.
        if (post.isSingleVideo())
            managedActivity.global.loadWebImage(image, post.getBestImageUrl(), R.drawable.one_direction_blur, managedActivity);
        else
            image.setImageResource(post.getBestIcon());
        if (post.isPresentation())
            managedActivity.global.loadWebImage(image, post.getBestImageUrl(), R.drawable.one_direction_blur, managedActivity);

        View downloadButton = root.findViewById(R.id.downloadbtn);
        // The download button is shown first and then hidden again when offline, after
        // setUpDownloads has bound the progress bar.
        downloadButton.setVisibility(View.VISIBLE);
        setUpDownloads(post, root);
        if (isOffline()) downloadButton.setVisibility(View.GONE);

        downloadButton.setOnClickListener(item -> downloadVideoOrAudio(root, post, result -> {
        }));
        // In select mode, a tap toggles this post in selectedPosts and redraws the list. Removing
        // the last selected post leaves select mode. Outside select mode, the post opens only
        // after the view-permission check succeeds.
        root.setOnClickListener(item -> {
            if (selectMode) {
                if (post.isSelected()) {
                    post.setSelected(false);
                    selectedPosts.remove(post);
                    if (selectedPosts.size() < 1) {
                        selectMode = false;
                    }
                } else {
                    post.setSelected(true);
                    selectedPosts.add(post);
                }
                dynamicRecyclerAdapter.notifyDataSetChanged();
                return;
            }
            getViewPermission(post, onActionCompleteListener -> viewContent(root, post));
        });
        // A long press vibrates and opens the post options sheet, which shows bulk actions when
        // several posts are selected.
        root.setOnLongClickListener(item -> {

            if (post.getType().equalsIgnoreCase("advert")) return true;
            managedActivity.vibrate();
            showAdminOptions(post);
            return true;
        });
        // The post marked as playing by notifyList or parseResponse gets the primary colour in its
        // title.
        title.setTextColor(managedActivity.getRealColor((post.getPlaying() ? R.color.colorPrimary : R.color.black)));
    }

    /**
     * Binds the share button and the circular progress bar to the download state of the post's
     * first attachment. The bar starts visible, and the Fetch callback and progress listener hide
     * or update it.
     */
    private void setUpDownloads(Post post, View root) {
        View shareButton = root.findViewById(R.id.sharebtn);
        // Schools with a cart hide the share button. The click listener is still attached.
        if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity))
            root.findViewById(R.id.sharebtn).setVisibility(View.GONE);
        shareButton.setOnClickListener(vjhoh -> sharePost(post));
        CircularMusicProgressBar bar = root.findViewById(R.id.album_art);
        bar.setVisibility(View.VISIBLE);
        // Fetch reports the stored request status for this URL. A file already on disk, or an
        // attachment marked not downloadable, hides the bar before the status is looked at.
        FetchDownloadManager.getInstance(managedActivity).getRequest(post.getFirstAttachmentURL(), result -> {
            if (post.getFirstAttachmentFile().exists()) {
                bar.setVisibility(View.GONE);
                return;
            }
            if (!post.getFirstAttachmentIsDownloadable()) {
                bar.setVisibility(View.GONE);
                return;
            }
            // A null result means no status was returned, so the bar is left as it is.
            if (result == null) return;
            Status status1 = (Status) result;
            if (status1 == Status.COMPLETED) bar.setVisibility(View.GONE);


            // A queued download has no progress yet, so the bar spins indeterminately.
            if (status1 == Status.QUEUED) {
                bar.setVisibility(View.VISIBLE);
                bar.startIndeterminate();
            }

            if (!post.getFirstAttachmentFile().exists())
                bar.setVisibility(View.VISIBLE);


        });

        if (!post.isDownloading()) {
            bar.stopIndeterminate();
        }

        // Progress callbacks are moved onto the UI thread before the views are touched. At 100 or
        // more the bar is hidden and the post is saved with false as its flag.
        FetchDownloadManager.getInstance(managedActivity).addProgressListener(post.getFirstAttachmentURL(), (url, progress) -> managedActivity.runOnUiThread(() -> {
            bar.stopIndeterminate();
            bar.setValue(progress);
            if (progress >= 100) {
                bar.setVisibility(View.GONE);
                post.savePost(managedActivity, false);
            }
        }));
    }

    /**
     * Builds the long-press sheet. With more than one post selected, it offers only the bulk copy
     * of selectedPosts. Otherwise everyone gets Copy Link, and admins get extra entries.
     */
    public void showAdminOptions(Post post) {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        if (selectMode && selectedPosts.size() > 1) {
            // After a successful bulk copy, the selection is cleared and select mode is turned off
            // before the toast.
            list.add(new DynamicMenuButton("Copy Lesson...", () -> new ActionUtil(managedActivity).updateSelectedPostChannelAndSection(selectedPosts, result -> {
                clearSelection();
                managedActivity.toast("Lessons copied successfully");
            })));
        } else {
            list.add(new DynamicMenuButton("Copy Link", () -> managedActivity.copyToClipBoard(post.getLink(), "Link copied to clipboard")));
            if (managedActivity.getCurrentGroup().isAdmin(managedActivity)) {
                list.add(new DynamicMenuButton("Viewed by...", () -> new ActionUtil(managedActivity).getLessonWatchList(post)));
                // Gallery groups leave out submissions and assessment notes. Assessment notes are
                // offered only on posts that are not assessments.
                if (!channelViewerActivity.currentGroup.isGallery()) {
                    list.add(new DynamicMenuButton("Submitted Assignments", () -> new ActionUtil(managedActivity).viewSubmissions(post)));
                    if (!post.isAssigment()) {
                        list.add(new DynamicMenuButton((post.hasAssessmentNote() ? "Edit Assessment Note" : "Add Assessment Note"), () ->

                                post.addAssignment(managedActivity, result -> {
                                    refreshFragment();
                                })));
                    }
                }
                // "See More..." and the "See Less..." entry in showEditOptions switch between the
                // two sheets for the same post.
                list.add(new DynamicMenuButton("See More...", () -> showEditOptions(post)));
            }
        }
        managedActivity.showBottomSheet("Post Options", list, R.drawable.def_logo);
    }

    /**
     * Second-level admin sheet. Every entry is inside the admin check, so a non-admin would get an
     * empty sheet.
     */
    private void showEditOptions(Post post) {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        if (managedActivity.getCurrentGroup().isAdmin(managedActivity)) {
            if (post.isAssigment()) {
                // The edit result is taken to be the new title string. It is written into the
                // local post and the list redraws without a reload.
                list.add(new DynamicMenuButton("Edit Title", () -> post.editTitle(managedActivity, managedActivity.getCurrentGroup(), currentTab, result -> {
                    post.setTitle((String) result);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                })));
            } else {
                if (!channelViewerActivity.currentGroup.isGallery())
                    list.add(new DynamicMenuButton((post.hasAssessmentNote() ? "Edit Assessment Note" : "Add Assessment Note"), () ->
                            post.addAssignment(managedActivity, result -> {
                                refreshFragment();
                            })));
            }

            list.add(new DynamicMenuButton((post.isAssigment() ? "Edit Assessment" : "Edit Lesson"), () -> post.editPost(managedActivity, managedActivity.getCurrentGroup(), currentTab)));
            list.add(new DynamicMenuButton("Update Position", () -> new FunctionCaller(managedActivity).updatePostPosition(post)));
            // The section change is only sent to the server. The list is not reloaded, so the
            // toast asks the user to refresh.
            list.add(new DynamicMenuButton("Update Section", () -> new ActionUtil(managedActivity).updatePostSection(groupid, post.getId(), result -> managedActivity.toast("Section updated. Refresh to see changes"))));
            // Only the school owner gets the copy and mark entries.
            if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                list.add(new DynamicMenuButton("Copy Lesson...", () -> new ActionUtil(managedActivity).updatePostChannelAndSection(groupid, post.getId(), result -> managedActivity.toast("Lesson copied successfully"))));
                // Enters select mode with this post as the only selection, clearing the flags on
                // any posts picked earlier.
                list.add(new DynamicMenuButton("Mark Lesson...", () -> {
                    selectMode = true;
                    for (Post p : selectedPosts)
                        p.setSelected(false);
                    selectedPosts.clear();
                    selectedPosts.add(post);
                    post.setSelected(true);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                }));

            }
            // After the server deletes the post, it is removed from the local list without a
            // reload.
            list.add(new DynamicMenuButton((post.isAssigment() ? "Delete Assessment" : "Delete Lesson"), () -> new FunctionCaller(managedActivity).deletePost(post, result -> {
                postArrayList.remove(post);
                dynamicRecyclerAdapter.notifyDataSetChanged();
            })));
            if (post.isAssigment()) {
                // openAssessment returns the assignment, the questions and the options. They are
                // forwarded to the settings screen in edit mode, with datacount set to the number
                // of parsed questions as a string.
                list.add(new DynamicMenuButton("Edit Assessment Settings", () -> new ActionUtil(managedActivity).openAssessment(managedActivity, post, (assignment, questions2, options) -> {
                    Intent intent = new Intent(managedActivity, AssessmentSettingsActivity.class);
                    intent.putExtra("data", assignment.toString());
                    intent.putExtra("question", questions2);
                    intent.putExtra("answer", options);
                    intent.putExtra("groupid", channelViewerActivity.currentGroup.getId());
                    intent.putExtra("datacount", Question.parse(questions2).size() + "");
                    intent.putExtra("edit", true);
                    intent.putExtra("postid", post.getId());
                    managedActivity.startActivity(intent);


                })));
            }
            list.add(new DynamicMenuButton("See Less...", () -> showAdminOptions(post)));
        }

        managedActivity.showBottomSheet("Edit Options", list, R.drawable.def_logo);
    }

    /**
     * Downloads the first attachment of the post to its local file path. A second call while the
     * URL is still downloading offers to cancel instead. The listener runs only after a successful
     * download.
     */
    private void downloadVideoOrAudio(View root, Post post, OnActionCompleteListener onActionCompleteListener) {
        managedActivity.LogActivity("Downloading offline>>>" + post.getType() + ">>>" + post.getTitle());
        CircularMusicProgressBar progressBar = root.findViewById(R.id.album_art);
        progressBar.startIndeterminate();
        // The download tracker decides whether a download is already running. Choosing Yes cancels
        // it and resets the bar to 0.
        if (managedActivity.getDownloadTracker().isDownloading(post.getFirstAttachmentURL())) {
            managedActivity.showAlert("Cancel download?", "Yes", "No", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    GeneralFileDownloader.getInstance(managedActivity, post.getFirstAttachmentURL()).cancelDownload(post.getFirstAttachmentURL());
                    progressBar.stopIndeterminate();
                    progressBar.setValue(0f);
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }

        /**check space availability**/
        Long space = Global.getInternalAvailableSpace();
        Log.d("spasdjfasa", "space sent bac >> " + space);
        // A negative space value skips this check. A non-negative value below
        // Global.MIN_SPACE_SIZE stops the download before any request is made.
        if (space >= 0 && space < Global.MIN_SPACE_SIZE) {
            managedActivity.toast("Insufficient space in internal memory");
            progressBar.stopIndeterminate();
            progressBar.setValue(0f);
            return;
        }

        // Any existing Fetch request for this URL is deleted first. The new FileDownloader is then
        // started on the UI thread from inside that delete callback.
        FetchDownloadManager.getInstance(managedActivity).delete(post.getFirstAttachmentURL(), result -> managedActivity.runOnUiThread(() -> new FileDownloader(managedActivity, post.getFirstAttachmentURL(), (bitmap, errormessage) -> {

            // On success, the bar is hidden and the download button is shown with the share-style
            // background. The listener is called before the post is saved.
            progressBar.setVisibility(View.GONE);
            root.findViewById(R.id.downloadbtn).setBackgroundResource(R.drawable.snowflake_share_button);
            root.findViewById(R.id.downloadbtn).setVisibility(View.VISIBLE);
            onActionCompleteListener.onComplete("");
            post.savePost(managedActivity, false);

        }, error -> {
            progressBar.stopIndeterminate();
            managedActivity.toast("Could not download");
        }, progress -> {
            progressBar.stopIndeterminate();
            progressBar.setValue(progress);
        }, true, false).setHttp(true).setPath(post.getFirstAttachmentFile().getAbsolutePath()).run()));


        // The snackbar is shown straight away, while the download is still running. Its VIEW
        // action opens the download manager screen.
        Snackbar snackbar = Snackbar
                .make(managedActivity.findViewById(R.id.parent), "Lesson will start playing once download is complete", Snackbar.LENGTH_SHORT);
        snackbar.setAction("VIEW", v -> managedActivity.startActivity(DownloadManagerActivity.class));

        snackbar.show();
    }

    /**
     * When the attachment has fully downloaded, a sheet offers channel, outside and file sharing.
     * Otherwise the share link opens the general share directly, without the sheet.
     */
    private void sharePost(Post post) {

        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Share to channel", () -> new ActionUtil(managedActivity).shareToGroup(post.getId())));
        buttons.add(new DynamicMenuButton("Share outside " + getString(R.string.app_name), () -> managedActivity.shareEverywhere(post.getShareUrl(groupid, tabid))));

        if (managedActivity.getDownloadTracker().isDownloadComplete(post.getFirstAttachmentURL())) {
            buttons.add(new DynamicMenuButton("Share via Xender", () -> managedActivity.shareThroughXender(post.getFirstAttachmentFile(), false)));
            managedActivity.showBottomSheet("Options", buttons, R.drawable.def_logo);
        } else {
            managedActivity.shareEverywhere(post.getShareUrl(groupid, tabid));
        }
    }

    /**
     * Opens a post by its type. Posts still downloading are refused, the activity's current post
     * is set, and the first matching branch below wins.
     */
    private void viewContent(View root, Post post) {
        managedActivity.LogActivity("Opening lesson>>>" + post.getType() + ">>>" + post.getTitle());
        if (!isOffline()) {
            if (post.getPostType().equalsIgnoreCase("Audio")) {
                post.getFirstAttachmentFile().exists();
            }
        }

        if (managedActivity.getDownloadTracker().isDownloading(post.getFirstAttachmentURL())) {
            managedActivity.showAlert("Please wait till download completes", new OnAlertButtonClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelect() {

                }
            }, "OK");
            return;
        }
        channelViewerActivity.setCurrentPost(post);
        // Online Gallery, Note, Audio and Video posts all open through News.view. The Audio and
        // Video branches below are therefore reached only when offline.
        if (!isOffline() && (post.getPostType().equalsIgnoreCase("Gallery") || post.getPostType().equalsIgnoreCase("Note") || post.getPostType().equalsIgnoreCase("Audio") || post.getPostType().equalsIgnoreCase("Video"))) {
            News.view(managedActivity, post.getId(), post.getTitle(), "Loading post...");


        } else if (post.getPostType().equalsIgnoreCase("PRESENTATION")
                || post.getPostType().equalsIgnoreCase("P_PRESENTATION")
                || post.getPostType().equalsIgnoreCase("L_PRESENTATION")) {
            // The viewer's static lastLoadedPostID is cleared before the presentation viewer is
            // started.
            FullPresentationViewerActivity.lastLoadedPostID = "";
            Intent intent = new Intent(managedActivity, FullPresentationViewerActivity.class);
            intent.putExtra("id", post.getId());
            intent.putExtra("title", post.getTitle());
            intent.putExtra("subtitle", "Loading post...");
            managedActivity.startActivity(intent);
        } else if (post.getPostType().equalsIgnoreCase("SMARTBOOK")) {
            new ActionUtil(managedActivity).viewNotebookGallery(post.getId());
        } else if (post.getPostType().equalsIgnoreCase("Audio")) {
            new ActionUtil(managedActivity).updatePostView(post.getId());
            notifyList(post);
            if (post.getFirstAttachmentFile().exists()) {

                new VideoDownloader().decryptFile(post.getFirstAttachmentFile(), result -> {
                    channelViewerActivity.stopVideoPlayer();
                    channelViewerActivity.playAudio(post, (String) result);
                });


            } else {
                if (isOffline()) {
                    // When there is no local attachment file, the offline path decrypts the copy
                    // at the post's SD card path and opens the slide-up player.
                    new VideoDownloader().decryptFile(post.getSDCardPath(managedActivity.global), result -> {
                        channelViewerActivity.stopVideoPlayer();
                        channelViewerActivity.showSlideUpLayout();
                        channelViewerActivity.playAudio(post, (String) result);
                    });
                    return;
                }
                DownloadAudioBeforePlay(root, post, result -> channelViewerActivity.playAudio(post));
            }
        } else if (post.getPostType().equalsIgnoreCase("PDF")) {
            new ActionUtil(managedActivity).updatePostView(post.getId());
            notifyList(post);
            if (post.getFirstAttachmentFile().exists()) {
                Intent i = new Intent(managedActivity, PdfViewerActivity.class);
                i.putExtra("file", post.getFirstAttachmentFile().getAbsolutePath());
                i.putExtra("title", post.getTitle());
                i.putExtra("data", post.toString());
                managedActivity.startActivity(i);
            } else {
                DownloadAudioBeforePlay(root, post, result -> {
                    Intent i = new Intent(managedActivity, PdfViewerActivity.class);
                    i.putExtra("file", post.getFirstAttachmentFile().getAbsolutePath());
                    i.putExtra("title", post.getTitle());
                    i.putExtra("data", post.toString());
                    managedActivity.startActivity(i);
                });

            }
        } else if (post.getPostType().equalsIgnoreCase("Video")) {
            // A video is handed to the activity's player. The view is recorded after playback is
            // started.
            channelViewerActivity.playVideo(post);
            new ActionUtil(managedActivity).updatePostView(post.getId());
        } else if (post.isAssigment()) {
            // Offline assessments read the assignment and its questions from the offline database.
            // Online, the global group id is set before openAssessment.
            if (isOffline()) {
                new OfflineChannelDbHelper(managedActivity, true).getAssignment(post.getId(), (assignment, questions1, options) -> new ActionUtil(managedActivity).loadPastQuestions(questions1, options, assignment.getTopic(), false, false, "assignment", assignment.getTime(), assignment.getId(), true, false, post.getId()));
                return;
            }
            managedActivity.global.groupid = channelViewerActivity.currentGroup.getId();
            new ActionUtil(managedActivity).updatePostView(post.getId());
            new ActionUtil(managedActivity).openAssessment(managedActivity, post);

        }
    }

    /**
     * Delegates to downloadVideoOrAudio. The PDF and audio branches use it so that their action
     * runs only after a successful download.
     */
    private void DownloadAudioBeforePlay(View root, Post post, OnActionCompleteListener onActionCompleteListener) {
        downloadVideoOrAudio(root, post, onActionCompleteListener);

    }


    /**
     * Offline, the check is skipped. Otherwise a locally stored permission lets the post open at
     * once. Without one, the server is asked, and only the reply "OK" (any case) opens the post
     * and stores the permission. Any other reply text is shown as an alert.
     */
    void getViewPermission(Post post, OnActionCompleteListener onActionCompleteListener) {
        if (isOffline()) {
            onActionCompleteListener.onComplete("");
            return;
        }
        if (!postPermissionDB.permissionExists(post.getId(), managedActivity.getMyAccountSingleton().getId())) {
            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setOnInternetCompleteListener(response -> {
                if (response.equalsIgnoreCase("OK")) {
                    onActionCompleteListener.onComplete("");
                    postPermissionDB.savePermission(post.getId(), managedActivity.getMyAccountSingleton().getId());
                } else {
                    managedActivity.showAlert(response);
                }
            });
            internetReader.setOnErrorListener(errorMessage -> managedActivity.toast(errorMessage));
            Map<String, String> data = new HashMap<>();
            data.put("myid", managedActivity.getMyAccountSingleton().getId());
            data.put("groupid", groupid);
            data.put("postid", post.getId());
            internetReader.setParams(data);
            internetReader.setUrl("functions.php?can_watch=true");
            internetReader.setProgressMessage("Preparing lesson");
            internetReader.setShowProgress(true);
            internetReader.start();
        } else {
            onActionCompleteListener.onComplete("");
        }
    }

    boolean isOffline() {
        return channelViewerActivity.isOffline();
    }

    /**
     * Offline, the tab is parsed from the local database. Online, networkRequest chooses a live
     * request (true) or the reader's cache (false), and both end in parseResponse. A connection
     * error only stops the refresh spinner.
     */
    void connect(boolean networkRequest) {

        if (isOffline()) {
            parseResponse(new OfflineChannelDbHelper(managedActivity, true).getTab(tabid));
            Log.d("fgfgfgfgfg", "loaded from sqlite dbase");
            return;
        }
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?loadtab=true");

        Map<String, String> data = new HashMap<>();
        data.put("myid", managedActivity.getMyAccountSingleton().getId());
        data.put("tabid", tabid);
        data.put("loadads", "true");
        data.put("groupid", groupid);
        Log.d("dfsdfadfasdfasd", ">>>" + tabid + ">>>" + groupid + ">>>");
        internetReader.setParams(data);
        internetReader.setOnErrorListener(errorMessage -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setOnInternetCompleteListener(response -> parseResponse(response));
        internetReader.setShowProgress(false);
        if (networkRequest) internetReader.start();
        else internetReader.loadFromCache(true);
    }

    /**
     * Every reload resets the selection. A non-empty list is replaced in one step through
     * Post.parse. An empty list is filled item by item so each insertion animates, and only that
     * path marks the activity's current post as playing. Parse errors are logged and leave
     * whatever was added.
     */
    private void parseResponse(String response) {

        selectedPosts.clear();
        selectMode = false;
        if (postArrayList.size() > 0) {
            postArrayList.clear();
            postArrayList.addAll(Post.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();
        } else {
            try {
                JSONArray all_data = new JSONArray(response);
                for (int i = 0; i < all_data.length(); i++) {
                    JSONObject single1 = all_data.getJSONObject(i);
                    Post post = new Post(single1);
                    postArrayList.add(post);
                    try {
                        // A missing current post in the activity throws here. The exception is
                        // swallowed, so the post is simply not marked as playing.
                        if (channelViewerActivity.post.getId().equalsIgnoreCase(post.getId())) {
                            post.setPlaying(true);
                        }
                    } catch (Exception ex) {

                    }
                    dynamicRecyclerAdapter.notifyItemInserted(i);
                }
            } catch (Exception e) {
                Log.d("xxxxxxxxxxxxxxxx", e.toString());
            }
        }
        swipeRefreshLayout.setRefreshing(false);
        // The empty-state layout shows whenever no posts are left after the parse, including after
        // a failed parse on the first load.
        root.findViewById(R.id.empty_Layout).setVisibility(postArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        channelViewerActivity.setUpChannelHelp(postArrayList.size());
    }

    @Override
    public void refreshFragment() {
        // Posting to the swipe layout's queue defers the spinner and the cached load until the
        // view can run it.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            connect(false);
        });
    }

    @Override
    public int getLayout() {
        return R.layout.channel_view_fragment;
    }


    /**
     * Sticky delivery can hand over an event posted before subscription. Removing it here stops it
     * from being delivered again. Any exception from the redraw is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDownloadedEvent event) {
        FileDownloadedEvent stickyEvent = EventBus.getDefault().getStickyEvent(FileDownloadedEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        try {
            dynamicRecyclerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Clears the playing flag on every post and then sets it on this one, so at most one listed
     * post shows as playing.
     */
    public void notifyList(Post post) {
        for (Post post1 : postArrayList) {
            post1.setPlaying(false);
        }
        post.setPlaying(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileDownloadUpdateEvent event) {
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first post whose attachment URL matches the download URL, ignoring case, and stops
     * there. REMOVED and COMPLETED redraw the list. FAILED shows a toast and clears the post's
     * downloading flag. Other statuses are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEventUpdate download) {
        Log.d("lasjdhflask", "about to refresh profile view");
        for (Post post : postArrayList) {
            if (post.getFirstAttachmentURL().equalsIgnoreCase(download.getDownload().getRequest().getUrl())) {
                switch (download.getDownload().getStatus()) {
                    case REMOVED:
                    case COMPLETED:

                        dynamicRecyclerAdapter.notifyDataSetChanged();

                        break;
                    case FAILED:
                        managedActivity.toast("Could not download");
                        post.setDownloading(false);
                        dynamicRecyclerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            }


        }
    }

    /**
     * Resets both the per-post selected flags and the shared selection, then leaves select mode.
     */
    public void clearSelection() {
        for (Post p : postArrayList)
            p.setSelected(false);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        selectedPosts.clear();
        selectMode = false;
    }

    /**
     * Row layout returned to the adapter through getLayout in setUpAdapter.
     */
    public int getLayoutView() {
        return R.layout.channel_fragment_item;
    }

}
