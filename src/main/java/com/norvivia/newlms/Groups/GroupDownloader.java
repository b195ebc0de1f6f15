/*
 * Downloads a channel (group) for offline use by saving its record, every tab's raw post listing,
 * and each post's content into OfflineChannelDbHelper, then marking the group complete. start
 * waits for file permission, runs saveGroupToDatabase, then getTabData walks the tabs one request
 * at a time and collects posts into postArrayList, and downloadPosts walks that list one post at a
 * time. Each step calls the next from its completion listener, so the order is fixed and nothing
 * runs in parallel. Progress is shared through the tabPosition, currentPost and currentAttachment
 * counters and the activity's pd dialog. While ignoreAttachments returns true, media files are not
 * fetched; their URLs are only handed to queueFileForDownload.
 */
package com.norvivia.newlms.Groups;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupDownloader {
    /**
     * Total number of posts found across all tabs; it is set once every tab has loaded and is used
     * only in the progress message.
     */
    private int itemCount = 0;
    /**
     * Index into postArrayList of the post being processed; each finished post advances it by one.
     */
    private int currentPost = 0;
    private  OfflineChannelDbHelper offlineChannelDbHelper;
    private  ActionUtil actionUtil;
    private  ManagedActivity managedActivity;
    private  Group group;
    /**
     * Posts from every tab, in the order the tabs were read; downloadPosts works through this
     * list.
     */
    private final ArrayList<Post> postArrayList = new ArrayList<>();
    /**
     * Index of the next tab that getTabData will request.
     */
    private int tabPosition = 0;

    public GroupDownloader(ManagedActivity managedActivity, Group group) {
        this.group = group;
        this.managedActivity = managedActivity;
        actionUtil = new ActionUtil(managedActivity);
        offlineChannelDbHelper  = new OfflineChannelDbHelper(managedActivity);
    }

    public void start(){
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                // Reset so that getTabData starts again from the first tab.
                tabPosition = 0;
                saveGroupToDatabase(result -> managedActivity.runOnUiThread(() -> {
                    managedActivity.pd.setMessage("Downloading channel sections");
                   //going through the tabs
                    getTabData(result1 -> {
                        // All tabs are loaded at this point, so the post count is final; for
                        // example 3 tabs with 4, 0 and 6 posts give 10.
                        itemCount = postArrayList.size();
                        // Posts are processed on the UI thread because each step changes the
                        // progress dialog.
                        managedActivity.runOnUiThread(() -> downloadPosts());
                    });
                }));
            }
            // When permission is refused, nothing is saved or downloaded.
            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Processes the post at currentPost and, from that post's completion listener, moves on to the
     * next one, so the next post starts only after the previous one reports completion. When the
     * index reaches the list size, the group is marked complete.
     */
    private void downloadPosts(){
        log("sizes are>>>"+ currentPost+">>"+postArrayList.size() );
        if(currentPost < postArrayList.size()){
            //we used recursion for the download since we do not know when the files
            //will download so we have to wait.
            downloadPosts(postArrayList.get(currentPost), result -> {
                currentPost+=1;
                downloadPosts();
            });
        }else{
            //we have finished downloading the posts.
            //we make the tag to say that we have finished downloading
            try {
                managedActivity.pd.dismiss();
            } catch (Exception ignored) {
            }

            // Marked complete only after the last post has finished, so a group interrupted
            // part-way through is not flagged.
            offlineChannelDbHelper.markDownloadComplete(group.getId());

                managedActivity.showAlert("Channel download completed successfully");
        }
    }
    /**
     * Chooses how to store one post by its type. Gallery and Note posts fetch the news item and
     * its notification. Assignments fetch the assessment. Audio and Video posts either queue or
     * download their first attachment. Whichever branch runs must end by calling
     * onActionCompleteListener, or the post sequence stops.
     */
    private void downloadPosts(Post post, OnActionCompleteListener onActionCompleteListener){

        try {
            managedActivity.pd.dismiss();
            // The index shown is 1-based: with currentPost 2 and itemCount 10 this reads
            // "Downloading content 3 of 10".
            managedActivity.pd.setMessage("Downloading content " + (currentPost + 1) + " of " + itemCount);
        }catch (Exception ignored){}

        log("about to download post data " + post.getPostType());
        if (post.getPostType().equalsIgnoreCase("Gallery") || post.getPostType().equalsIgnoreCase("Note")) {
            log("about to download post gallery");
            //first I download the notification data.
            managedActivity.pd.show();
            // The news is fetched by the post id, and the notification by the news id that comes
            // back. The post passed on for saving is the one the notification fetch returns, not
            // the list entry.
            actionUtil.fetchNews(post.getId(), result -> {
                News news1 = (News) result;
                actionUtil.fetchNotification(news1.getId(), result1 -> saveNewsAndPost(news1, (Post) result1, onActionCompleteListener));
            }, false, "Loading content");

        } else {

            log("about to download assignment");
            //now we see if it is an assignment.
            if (post.isAssigment()) {
                managedActivity.pd.show();
                // The callback supplies the assessment together with its context and result ids,
                // which saveAssignment stores against this post.
                actionUtil.openAssessment(managedActivity, post, (assessment, contextId, resultId) -> {
                    //save this assignment and move to the next item.
                    saveAssignment(post, assessment, contextId, resultId, onActionCompleteListener);
                });
            }else{
                // In this branch, every non-assignment post outside Gallery and Note, whatever its
                // type, has its first attachment URL queued, and then completes at once.
                if(ignoreAttachments())
                {
                    //lets us for now ignore all the attachments
                    queueFileForDownload(post.getFirstAttachmentURL());
                    onActionCompleteListener.onComplete("");
                }
                else {
                    if (post.getPostType().equalsIgnoreCase("Audio") || post.getPostType().equalsIgnoreCase("Video")) {
                        managedActivity.pd.show();
                        // A file is treated as already present only if it exists on disk and the
                        // download tracker also reports its URL as complete; otherwise the file is
                        // downloaded again.
                        if (post.getFirstAttachmentFile().exists() && managedActivity.getDownloadTracker().isDownloadComplete(post.getFirstAttachmentURL())) {
                            log("multimedia " + (currentPost + 1) + " exists at >>>" + post.getFirstAttachmentFile().getAbsolutePath());
                            onActionCompleteListener.onComplete("");
                        } else {
                            downloadFile(post.getFirstAttachmentURL(),
                                    post.getFirstAttachmentFile().getAbsolutePath(), onActionCompleteListener);
                        }
                    }

                }
            }
        }
    }

    /**
     * Single switch for attachment handling: true queues URLs in a text file instead of
     * downloading them; false downloads each file and waits for it.
     */
    private boolean ignoreAttachments()
    {
        //so we can easily cancel the download of all attachments here.
        return true;
    }
    /**
     * Requests one tab per call, starting at tabPosition. On success it stores the raw response,
     * appends the parsed posts, increments tabPosition and calls itself again; when all tabs are
     * done it calls the listener. With zero tabs, the listener is called immediately.
     */
    final void getTabData(OnActionCompleteListener onActionCompleteListener){
        //we cannot assume that the posts is in order
        //i guess it is safe to make the assumption
        //but for now we will assume they are out of order

        if(tabPosition >= group.getGroupTabs().size())
        {
            onActionCompleteListener.onComplete("");
        }
        else
        {
            //now we download the posts
            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setUrl("functions.php?loadtab=true");
            Map<String,String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("myid", managedActivity.getMyAccountSingleton().getId());
            stringStringHashMap.put("tabid", group.getGroupTabs().get(tabPosition).getId());
            stringStringHashMap.put("groupid", group.getId());
            internetReader.setParams(stringStringHashMap);
            // RETRY repeats the request for the same tab because tabPosition has not moved yet.
            // CANCEL does nothing, so the listener is not called and the download goes no further.
            internetReader.setOnErrorListener(error ->
                    managedActivity.showAlert("Could not connect", "RETRY", "CANCEL",
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    getTabData(onActionCompleteListener);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    ));
            internetReader.setOnInternetCompleteListener(result -> {
                // The tab id is read before tabPosition is incremented, so the response is stored
                // under the tab it came from.
                saveTabToDatabase(group.getGroupTabs().get(tabPosition).getId(), result);
                postArrayList.addAll(Post.parse(result));
                tabPosition+=1;
                getTabData(onActionCompleteListener);
            });
            internetReader.setShowProgress(false);
            managedActivity.pd.setMessage("Exporting \"" + group.getGroupTabs().get(tabPosition).getName() + "\"");
            try {
                managedActivity.pd.show();
            }catch (Exception ignored){}
            internetReader.start();
        }

    }
    /**
     * Writes the post and its news item together, then resets the attachment index so the
     * attachment walk for this post starts from its first attachment.
     */
    private void saveNewsAndPost(News news, Post post,
                                 OnActionCompleteListener onActionCompleteListener){
        //we  now save the post
        log("saving post");
        offlineChannelDbHelper.saveNewsAndPost(group.getId(), post, news);
        currentAttachment = 0;
        //now we save each attachment; this completes the listener.
        downloadAttachments(post.getAttachments(), onActionCompleteListener);
    }
    /**
     * Index of the attachment being handled within the current post; saveNewsAndPost resets it for
     * each post.
     */
    private int currentAttachment = 0;
    private void downloadAttachments(ArrayList<Attachment> attachments,
                                     OnActionCompleteListener onActionCompleteListener){

        // In queue mode, at most the attachment at currentAttachment is queued, and completion is
        // reported without waiting. With no attachments, nothing is queued.
        if(ignoreAttachments())
        {
            //lets us for now ignore all the attachments
            if (currentAttachment < attachments.size()) {
                queueFileForDownload(attachments.get(currentAttachment).getImageUrl());
            }
            onActionCompleteListener.onComplete("");
        }
        else {
            // In download mode, attachments are downloaded one at a time, and each completed
            // download advances the index and recurses.
            if (currentAttachment < attachments.size()) {
                downloadAttachment(attachments.get(currentAttachment), result -> {
                    currentAttachment += 1;
                    downloadAttachments(attachments, onActionCompleteListener);
                });
            } else {
                onActionCompleteListener.onComplete("");
            }
        }
    }

    private void downloadAttachment(Attachment attachment,
                                   OnActionCompleteListener onActionCompleteListener){
        downloadFile(attachment.getImageUrl(),
                attachment.getDownloadPath().getAbsolutePath(), onActionCompleteListener);
    }
    /**
     * Downloads url to path with its own horizontal progress dialog scaled 0–100. The listener is
     * called only on success. On error, RETRY calls downloadFile again with the same arguments,
     * which opens a new dialog; CANCEL leaves the listener uncalled.
     */
    final void downloadFile(String url, String path, OnActionCompleteListener onActionCompleteListener){
        log("saving multimedia");
        //now we have the path and the url
        ProgressDialog pd = new ProgressDialog(managedActivity);
        pd.setMessage("Downloading attachment");
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setIndeterminate(false);
        pd.setMax(100);
        pd.setProgress(0);
        pd.show();
        FileDownloader fileDownloader = new FileDownloader(managedActivity,
                url, (data1, data2) -> onActionCompleteListener.onComplete(""), error -> managedActivity.showAlert("Could not download attachment", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                downloadFile(url,path, onActionCompleteListener);
            }

            @Override
            public void onCancel() {

            }
        }, "RETRY", "CANCEL")
                , progress -> pd.setProgress((int) progress),
                true, false).setHttp(true).setPath(path);
        fileDownloader.run();
    }
    /**
     * Saves the group image (downloaded or queued) and the group's serialized data. The image file
     * is group_<id>.jpg in the app download path.
     */
    private void saveGroupToDatabase(OnActionCompleteListener onActionCompleteListener){
        //first we save the group.
        //we save the group image if it exists.
        File file = new File(Global.getAppDownloadPath(),"group_"+group.getId()+".jpg");

        //we  download the group image
        managedActivity.pd.setMessage("Saving channel image");
        managedActivity.pd.show();
        // In download mode, the listener fires only after the bitmap has been saved to the file
        // built above.
        if(!ignoreAttachments()){
            Global.downloadImage(group.getImageUrl(),
                    managedActivity, result ->
                            //now we save the image
                            Global.saveBitmap(managedActivity, (Bitmap) result, result1 ->
                                    onActionCompleteListener.onComplete(""), file), false);
        }
        else
        {
            queueFileForDownload(group.getImageUrl());
            onActionCompleteListener.onComplete("");
        }
        // This write happens after the image step has started; in the queue branch the listener
        // has already been called by the time it runs.
        offlineChannelDbHelper.saveGroupData(group.getId(),group.toString(managedActivity.getMyAccountSingleton()));
    }

    /**
     * Passes the URL to Global.save2card under a file name built from the group name: a group
     * named "Physics" gives "Physics_offline_files.txt".
     */
    private void queueFileForDownload(String url)
    {
        Global.save2card(group.getName()+"_offline_files.txt", url);
    }
    private void saveTabToDatabase(String tabId, String tab){
        //we now save the tab within the group.
        offlineChannelDbHelper.saveTab(group.getId(), tabId, tab);
    }

    /**
     * Stores the assessment along with its context and result ids, keyed by group and post, then
     * completes at once because nothing else needs to be fetched.
     */
    private void saveAssignment(Post post,
                                Assignment assessment,
                                String contextId, String resultId,
                                OnActionCompleteListener onActionCompleteListener){
        log("saving assignment"+ assessment.toString());
        offlineChannelDbHelper.saveAssignment(group.getId(), post.getId(), assessment, contextId, resultId);
        onActionCompleteListener.onComplete("");

    }
    private void log(String message){
        Log.d("hyhyhyhyggrgr", message);
    }
}
