/*
 * Creates posts and uploads files for the current account through the server's functions.php
 * endpoints. postToTimelineOrGroup sends post fields plus extras from addParams and reports the id
 * after "OK|", or null. uploadFile optionally compresses, then doFileUpload configures a reader
 * and starts a tracked upload. The upload's progress, error and completion come back through this
 * object's UploadStatusDelegate callbacks, which drive the shared dialog and forward to the reader
 * kept in uploadReader. The remaining methods show pickers and bottom sheets and route the choice
 * to presentation, assessment or generic post creation.
 */
package com.norvivia.newlms.Objects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Socket.SocketParams;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdater implements UploadStatusDelegate {
    boolean isEdit=false;
    boolean isMCQ=false;
    ManagedActivity managedActivity;
    /**
     * One progress dialog per instance, reused by every upload. uploadFile resets it to 0 of 100,
     * the upload callbacks advance it, and completion or any error dismisses it.
     */
    ProgressDialog pDialog;
    /**
     * Created with this object as its delegate and registered in the constructor. doFileUpload
     * gives it a fresh upload id before each start, so its callbacks follow the upload started
     * last.
     */
    private UploadServiceSingleBroadcastReceiver uploadReceiver;
   /**
    * Reader of the upload started last. The delegate callbacks call its error and completion
    * listeners, so doFileUpload sets it before starting the transfer.
    */
   InternetReader uploadReader;
    String postId;
    /**
     * Extra request fields copied into every postToTimelineOrGroup call; addParams replaces the
     * whole list.
     */
    ArrayList<SocketParams>
            params=new ArrayList<>();

    public StatusUpdater(ManagedActivity managedActivity, boolean isEdit,boolean isMCQ,String postId) {
        this.managedActivity = managedActivity;
        this.isEdit=isEdit;
        this.isMCQ=isMCQ;
        this.postId=postId;
        pDialog=new ProgressDialog(managedActivity);
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
        uploadReceiver.register(managedActivity);
    }

    /**
     * Later puts win on duplicate keys. An extra param named "title" overrides data, but "postid"
     * and "type" are put after the extras and cannot be overridden. The tabName argument is sent
     * as "groupid", and callers here pass a group id in it. In edit mode postId goes out as both
     * "id" and "postid".
     */
    public void postToTimelineOrGroup(String type, String data, String tabName, String tabId, String body, String progressMsg, OnActionCompleteListener listener){
        InternetReader ir=new InternetReader(managedActivity);
        ir.setUrl("functions.php?gallery=true");
        Map<String,String>paramsA=new HashMap<>();
        paramsA.put("name",data);
        paramsA.put("groupid",tabName);
        if(isEdit)paramsA.put("id",postId);
        paramsA.put("myid",managedActivity.getMyAccountSingleton().getId());
        paramsA.put("data",body);
        paramsA.put("tab",tabId);
        paramsA.put("title",data);
        for(SocketParams sp:params){
            paramsA.put(sp.getKey(),sp.getValue());
        }
        if(isEdit)paramsA.put("postid",postId);
        paramsA.put("type",type);
        ir.setParams(paramsA);
        ir.setProgressMessage(progressMsg);
        if(isEdit)ir.setProgressMessage("Updating post");

        // A response containing "OK|" is split on "|" and its second piece passed on, so "OK|512"
        // yields "512". Any other response yields null, which callers treat as failure.
        ir.setOnInternetCompleteListener(s -> {
            if(s.contains("OK|")){
                String[]ss= Application.split(s,"|");
               listener.onComplete(ss[1]);
            }
            else  listener.onComplete(null);
        });
        ir.start();
    }

    /**
     * Keeps its own list, so later changes to the argument do not affect it. Returns this so the
     * call can be chained before a post call.
     */
    public StatusUpdater addParams(ArrayList<SocketParams> params) {
        this.params.clear();
        this.params.addAll(params);
        return  this;
    }

    /**
     * Same as uploadFile with compression always on.
     */
    public void uploadImage(File file,String albumid,OnActionCompleteListener listener){
        uploadFile(true,file,albumid,listener);
    }
    /**
     * The dialog is shown before compression starts, so it stays at 0 percent during compression.
     * The reader's own progress display is turned off because the dialog reports progress. With
     * compress set, the compressed file from onPostExecute is uploaded, while the attachment still
     * holds the original path.
     */
    public void uploadFile(boolean compress,File file,String albumid,OnActionCompleteListener listener){
        Attachment attachment=new Attachment();
        attachment.setFilePath(file.getAbsolutePath());
        InternetReader ir=new InternetReader(managedActivity);
        pDialog.setMessage("Uploading file . Please wait.");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();
        ir.setUrl("functions.php?upload=true");
        ir.addParams("id",managedActivity.getMyAccountSingleton().getId());
        ir.addParams("image",file.getName());
        ir.setShowProgress(false);
        if(compress)new ImageCompressionAsyncTask(file.getName()) {
            @Override
            protected void onPostExecute(File file) {
                doFileUpload(ir, file, albumid, attachment, listener);
            }
        }.execute(file.getAbsolutePath());
        else doFileUpload(ir,file,albumid,attachment,listener);
    }

    /**
     * Expects a reader that already carries the user id and file name. A null file makes it stream
     * the attachment's content labelled "Image" instead. Video adds a snapshot and duration, and
     * audio adds its length under the same "videotime" key. Any setup exception dismisses the
     * dialog and shows a generic alert.
     */
    public void doFileUpload(InternetReader ir, File file, String albumid, Attachment attachment,OnActionCompleteListener listener){
        try {
            uploadReader=ir;
            if(file!=null)ir.addInputStreamBody(file);
           else ir.addInputStreamBody("Image", attachment.getFileSize(managedActivity),attachment.getInputStream(managedActivity));
            ir.addAttachment(attachment);
            ir.addParams("albumid",albumid);
            ir.addParams("type","gallery");
            if(attachment.getType().equalsIgnoreCase("VIDEO")){
                ir.addParams("snapshot",attachment.getVideoSnapShotAsString(managedActivity, true));
                ir.addParams("videotime", attachment.getVideoLengthAsString(managedActivity));
            }
            if(attachment.isAudio()) {
                ir.addParams("videotime", attachment.getAudioLengthAsString(managedActivity));
            }

            ir.setOnErrorListener(error -> {
                pDialog.dismiss();
                managedActivity.showAlert(error);
            });
            // The server reply is dropped; the caller always receives an empty string on
            // completion.
            ir.setOnInternetCompleteListener(s -> {
                pDialog.dismiss();
               listener.onComplete("");
            });
            ir.setOnProgressChangeListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int percentage) {
                    // Posted to the UI thread because Android views, this dialog included, must be
                    // updated there.
                    managedActivity.runOnUiThread(() -> pDialog.setProgress(percentage));
                }

                @Override
                public void onProgressCompleted() {

                }
            });
            // A fresh id per upload lets the single-upload receiver match this transfer's events.
            // It must be set before uploadAllData starts them.
            String str=UUID.randomUUID().toString();
            uploadReceiver.setUploadID(str);
            ir.uploadAllData(this, str);
        }catch (Exception e){
            pDialog.dismiss();
            managedActivity.showAlert("Could not upload. Please try again");
        }
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        int percent=uploadInfo.getProgressPercent();
      managedActivity.runOnUiThread(() -> pDialog.setProgress(percent));
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // Goes through the error listener set in doFileUpload, which dismisses the dialog again
        // and shows "Could not upload. Please try again".
        pDialog.dismiss();
        uploadReader.onErrorListener.onError("Could not upload. Please try again");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // Passes the body to the completion listener set in doFileUpload, so the caller ends up
        // receiving an empty string.
        pDialog.dismiss();
        uploadReader.onInternetCompleteListener.OnInternetComplete(serverResponse.getBodyAsString());
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }

    /**
     * Loads the user's groups into a channel picker; if the list is empty, a tap on the prompt
     * opens the channel list. Picking a group registers the MCQ listener and then calls
     * addAssignment on the group's discussion tab. Only the first question object of the returned
     * array is posted, as an "MCQ" post.
     */
    public void newOpinionPoll(){
        new ActionUtil(managedActivity).loadGroups(s -> {
            ArrayList<Group> groups=Group.parse(s);
           new ActionUtil(managedActivity).showObjectRecyclerDialog(groups, "Select Channel", o -> {
               Group group=(Group) o;
               GroupTab tab=group.getDiscussionTab();
               managedActivity.setMcqSelectionListener((questions, title, details, subCode) -> managedActivity.runOnUiThread(() -> {
                   try {
                       JSONArray ja=new JSONArray(questions);
                       // An empty or malformed array throws here and ends in the same "Could not
                       // create post" alert as a refused post.
                       JSONObject jo=ja.getJSONObject(0);
                      postToTimelineOrGroup("MCQ",title,group.getId(),tab.getId(),jo.toString(),"Posting opinion poll",s1 -> {
                          if(s1==null){
                              managedActivity.showAlert("Could not create post");
                              return;
                          }
                          managedActivity.showAlert("Post added successfully");
                          managedActivity.refreshUI();
                      });
                   }catch (JSONException e){
                       managedActivity.showAlert("Could not create post");
                   }
               }));
                tab.addAssignment(managedActivity,true, s12 -> {
                });

           },"getName","getShort_desc","getImageUrl",
                   true,"No "+managedActivity.getChannelName()+"s found","You haven't joined any yet. Tap to join some",
                   o -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity));
        },s -> {

        },true,true,false,false,true,true);
    }
    /**
     * Aggregator schools post into the channel the server names; the user joins it first if not
     * already a member. Other schools open the editor with no group. Both use tab "0" and type
     * "Note".
     */
    public void setUp(boolean isBroadcast){
        if(managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
            loadQuestionChannel(o -> {
                Group group=(Group)o;
                if(managedActivity.getMyAccountSingleton().isInGroup(managedActivity,group.getId())){
                    Post.createNewPost(managedActivity, group.getId(), "0",isBroadcast,"Note");
                }else{
                    new ActionUtil(managedActivity).addMemberToGroup(managedActivity.getMyAccountSingleton(),group.getId(), s -> {
                        Post.createNewPost(managedActivity, group.getId(), "0",isBroadcast,"Note");
                    },true,true);
                }
            });
        }
        else  Post.createNewPost(managedActivity, null, "0",isBroadcast,"Note");
    }
    /**
     * The server reply is used as a group id and resolved to a Group for the listener. On a
     * connection error only a toast appears, and the listener is never called.
     */
    private  void loadQuestionChannel(OnActionCompleteListener listener){
        InternetReader ir=new InternetReader(managedActivity);
        ir.setUrl("functions.php?getamachannelid=true");
        ir.addParams("id",managedActivity.getMyAccountSingleton().getId());
        ir.setProgressMessage("Processing new post");
        ir.setOnErrorListener(error -> managedActivity.toast("Could not connect."));
        ir.setOnInternetCompleteListener(s -> {
           new ActionUtil(managedActivity).getGroup(s, object -> {
               listener.onComplete(object);
           },false,false);
        });
        ir.start();
    }
    public void shareToGroup(String data, String msg){
       shareToGroup(data,msg,null);
    }

    /**
     * After a group and a title are chosen, data is posted as an "MCQ" post with an empty tab.
     * With a listener, the returned id passes through getPostIdByAlbumId first. Without one, msg
     * is shown and the UI refreshed. Cancelling the title dialog does nothing.
     */
    public void shareToGroup(String data, String msg,OnActionCompleteListener onActionCompleteListener) {
        new ActionUtil(managedActivity).selectGroup(o -> {
            Group group=(Group)o;
            managedActivity.showTextProviderDialog("Enter post title", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                @Override
                public void onSelection(String id) {
                    postToTimelineOrGroup("MCQ",id,group.getId(),"",data,"Sharing to timeline",o1 -> {
                      if(onActionCompleteListener!=null){
                          new ActionUtil(managedActivity).getPostIdByAlbumId((String) o1, o11 -> {
                              onActionCompleteListener.onComplete((String) o11);
                          });
                      }
                      else {
                          managedActivity.showAlert(msg);
                          managedActivity.refreshUI();
                      }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        });
    }
    /**
     * The three presentation codes open the presentation builder. "ASSIGNMENT" registers the MCQ
     * listener, calls addAssignment, and posts the results through postAssignment. Any other code,
     * for example "VIDEO" or "NOTE", opens the generic post editor with that code as its type.
     */
    public void setUp(ManagedActivity activity, Group group, GroupTab tab){
        showAttachmentDialog(o -> {
            String type=(String)o;
            boolean isPresentation=type.equalsIgnoreCase("PRESENTATION") || type.equalsIgnoreCase("P_PRESENTATION") || type.equalsIgnoreCase("L_PRESENTATION");
            if(isPresentation){
                tab.addPresentation(group.getId(),activity);
            } else if(type.equalsIgnoreCase("ASSIGNMENT")){
                activity. setMcqSelectionListener((questions, title, details, subCode) -> activity.runOnUiThread(() -> {
                    postAssignment(activity,group,tab,questions,title,details,subCode, onActionCompleteListener -> {

                    });
                }));
                tab.addAssignment(activity, s -> {

                });
            }
            else{
                Post.createNewPost(activity, group.getId(), tab.getId(),false,type);
            }
        });
    }

    public void postAssignment(ManagedActivity activity,Group group,GroupTab tab,String questions,String title,String details,String subCode, OnActionCompleteListener listener) {
        new ActionUtil(activity).postAssignment(group, questions, title, details,tab.getId(),subCode, listener);

    }

    /**
     * Both sheets pass the same listener along, so "See More..." and "See Less..." switch between
     * them and a pick from either reaches the original caller.
     */
    void showAttachmentDialog(OnActionCompleteListener listener){
        ArrayList<DynamicMenuButton> buttons=new ArrayList<>();
        buttons.add(new DynamicMenuButton("Smart Lesson", R.mipmap.ppt, () -> {
            listener.onComplete("L_PRESENTATION");
        }));
        buttons.add(new DynamicMenuButton("Smart Notebook", R.mipmap.gallery,  () ->  {
            listener.onComplete("SMARTBOOK");
        }));
        buttons.add(new DynamicMenuButton("Smart Assessment", R.drawable.reportcard,  () ->  {
            listener.onComplete("ASSIGNMENT");
        }));

        buttons.add(new DynamicMenuButton("See More...", R.mipmap.ic_edit_black_24dp,  () -> { showMoreAttachmentDialog(listener);
        }));
        managedActivity.showBottomSheet("Select Post Type", buttons, R.drawable.ic_action_new_attachment_dark);
    }
    void showMoreAttachmentDialog(OnActionCompleteListener listener){
        ArrayList<DynamicMenuButton> buttons=new ArrayList<>();
        buttons.add(new DynamicMenuButton("Video Lesson", R.drawable.inline_audio_play_normal, () ->   {
            listener.onComplete("VIDEO");
        }));
        buttons.add(new DynamicMenuButton("Audio Lesson", R.mipmap.audio,  () -> {
            listener.onComplete("AUDIO");
        }));
        buttons.add(new DynamicMenuButton("Lesson Note", R.drawable.notes, () -> {
            listener.onComplete("NOTE");
        }));
        buttons.add(new DynamicMenuButton("See Less...", R.mipmap.ic_edit_black_24dp,  () -> { showAttachmentDialog(listener);
        }));
        managedActivity.showBottomSheet("More...", buttons, R.drawable.ic_action_new_attachment_dark);
    }
    /**
     * Opens the post editor as a new broadcast gallery post for the current school, with id and
     * tab values "0" and empty data. The result returns to the activity under request code 2250.
     */
    public void setUpBroadcast(){
        Intent intent=new Intent(managedActivity, NewStatusUpdateActivity.class);
        intent.putExtra("school",managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        intent.putExtra("id","0");
        intent.putExtra("groupdata","");
        intent.putExtra("data","");
        intent.putExtra("tabname","0");
        intent.putExtra("tabid","0");
        intent.putExtra("isnew",true);
        intent.putExtra("broadcast",true);
        intent.putExtra("type","GALLERY");
        managedActivity. startActivityForResult(intent, 2250);
    }
}
