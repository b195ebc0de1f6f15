/*
 * Screen for composing a group post: a lesson with a title, or in question mode a question without
 * one, plus a carousel of attachments. onCreate reads the intent extras and wires up the post-type
 * chips, the attachment list, the channel and section pickers, edit-mode loading and the text
 * backup. Saving runs saveNote, createorEditGallery and refreshPage in turn, which creates or
 * updates the post record and switches the screen into edit state. uploadAttachments then sends
 * each attachment not yet uploaded, one after another, and finalizeUpdate exits or reports the
 * result. The attachments list is shared by the carousel adapter, the upload chain and
 * getAttachments, and may hold a placeholder tile with id "-1".
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.NoteManager.SimpleNoteProviderActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.ChannelUpdateEvent;
import com.norvivia.newlms.Objects.Events.PostRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.PostType;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FileOpen;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.GlideApp;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MentionsEffectUpdater;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yydcdut.rxmarkdown.RxMDEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.yazeed44.imagepicker.model.ImageEntry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UploadStatusDelegate receives the upload service's progress and result events, and
 * StatusUpdateInterface exposes the form fields and refresh hooks such as getContent,
 * getAttachments and restoreBackUpText.
 */
public class SimpleStatusUpdateActivity extends SimpleNoteProviderActivity implements UploadStatusDelegate, StatusUpdateInterface {

    /**
     * Starts from the "edit" extra. refreshPage also sets it to true once a new post record
     * exists, so later steps treat that post as existing.
     */
    public boolean isEdit = false;
    /**
     * Set by refreshPage to the value isEdit had before being switched on, so it is true for a
     * post created on this screen. finalizeUpdate and uploadAttachments then take the publish path
     * instead of the update path.
     */
    public boolean isNewPost = false;
    /**
     * Toggled by the Save and Save draft menu items, and decides which value draftState receives.
     */
    public boolean isDraft=false;
    public DynamicRecyclerAdapter attachmentAdapter;
    /**
     * Backing list of the attachment carousel, returned live by getAttachments and walked by index
     * during uploads. It may contain a placeholder tile with id "-1", which is flagged uploaded so
     * that uploads skip it.
     */
    final ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Sent as the "draft" parameter by createorEditGallery, and set to "true", "update" or "save"
     * by onOptionsItemSelected. Being static, its value outlives this activity instance and is
     * seen by the next one.
     */
    static String draftState="false";
    /**
     * When true, updateActivityFromAttachment refuses extra files and setUpPostTypeView asks
     * before replacing files. loadPostType switches it on for every type except Gallery and
     * SMARTBOOK.
     */
    private boolean limitAttachmentCount=false;
    /**
     * Holds an empty Post until setUpView or refreshPage loads the server copy. Its id, gallery id
     * and group drive the edit request, the uploads and exitWithIntent.
     */
    public Post currentNotification = new Post();

   public RxMDEditText content;
    /**
     * Receives backUp(1) on title edits, backUp(2) on body edits and backUp(3) after local
     * attachment changes. It is cleared once a post is published or updated.
     */
    StatusSaver statusSaver;
    boolean isHighQuality = false;
    boolean isQuestion = false;
    boolean isChannelSelectionDisabled=false;
    /**
     * Callback stored by setUpPostTypeView. Picker callbacks such as onImageSelected call it after
     * a file arrives so the chip selection updates. It is null until a type is chosen, and those
     * callers absorb the resulting exception.
     */
    OnActionCompleteListener onTypeSelectedListener;
    boolean isTabSelectionDisabled=false;
    /**
     * Set when Save is pressed on a post that was not a draft. finalizeUpdate then calls
     * publishDraft before leaving.
     */
    boolean updateDraftAfterPost = false;


    /**
     * The post type in effect. setUpPostTypeView compares a tapped chip against it, and
     * createorEditGallery sends its type string.
     */
    PostType currentPostType;
    RecyclerView recyclerView;

    /**
     * Has this activity as its delegate and is registered only between onResume and onPause.
     * Upload progress and results therefore reach onProgress, onError and onCompleted only while
     * the screen is in the foreground.
     */
    private UploadServiceSingleBroadcastReceiver uploadReceiver;
    /**
     * The user cannot dismiss this dialog. uploadAttachment turns it into a horizontal 0-100
     * progress bar during uploads.
     */
    ProgressDialog pDialog;
    RecyclerView groupSelectionRecycler;



    EditText postTitle;


    TextView selectedGroupTabTv;
    TextView selectedChannelTv;
    Group selectedGroup;
    GroupTab selectedGroupTab;
    /**
     * True only after the user picks a section other than the group's discussion tab. saveNote
     * then rejects an empty title.
     */
    boolean requireTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_status_update);
        setTitle("Post New Update");

        // jcPlayerView is inherited. viewOrRemoveAttachment passes it to playAudio when a local
        // audio file is viewed.
        jcPlayerView = findViewById(R.id.jcplayer);


        isEdit = getIntent().getBooleanExtra("edit", false);
        groupSelectionRecycler = findViewById(R.id.bottom_recyclery);
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
        content = findViewById(R.id.edit_md);
        postTitle = findViewById(R.id.title_edit);
        recyclerView = findViewById(R.id.recycler);
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        statusSaver = new StatusSaver(this, this);
        MentionsEffectUpdater.Update(this, content);



        setUpActivity();


        // Read after setUpActivity and before setUpNewQuestion, setUpPostTypeLayout and
        // setUpRecycler, which all depend on it. A question gets no title field, the question post
        // types and no placeholder tile.
        isQuestion = getIntent().getBooleanExtra("isquestion", false);

        isHighQuality = getIntent().getBooleanExtra("isHighQuality", false);

        // Questions keep their section fixed, so the tab picker is hidden and its click handler
        // ignores taps.
        if (isQuestion) {
            isTabSelectionDisabled = true;
            findViewById(R.id.tabselection).setVisibility(View.GONE);
        }

        // The order matters. setUpRecycler must create attachmentAdapter before handleIntents and
        // setUpNewGroupPost notify it. setUpChannelView must bind the channel and section
        // TextViews before the callbacks of setUpView or setUpNewGroupPost write into them.
        setUpNewQuestion();
        setUpPostTypeLayout();
        setUpRecycler();
        setUpChannelView();
        handleIntents();
        if(isEdit){
            setUpView();
        }
        setUpNewGroupPost();
        // The text watchers are added last, so text placed by handleIntents does not trigger a
        // backup. Text set by a callback that runs after this point does trigger one.
        setUpBackUp();


    }



    /**
     * Switches between question mode (no title field, question hint) and lesson mode (visible
     * title, lesson hint). It also replaces the window title set in onCreate.
     */
    private void setUpNewQuestion() {
        if (isQuestion) {
            postTitle.setVisibility(View.GONE);
            content.setHint("Type your question here...");
            setTitle("What is your question?");

        } else {
            postTitle.setVisibility(View.VISIBLE);
            setTitle("Add New Lesson");
            content.setHint("Type lesson note here...");

        }
    }

    /**
     * Used when the caller names a group. The group is fetched asynchronously, channel choice is
     * locked and the section is reset to "Select section". If the "tabid" extra matches a tab id
     * (ignoring case), that section is chosen and setUpPostType opens the matching picker. Without
     * a "groupid" extra, the attachment list is emptied, placeholder included, and the carousel is
     * redrawn.
     */
    private void setUpNewGroupPost() {
        String groupId = getIntent().getStringExtra("groupid");
        String tabId = getIntent().getStringExtra("tabid");
        if(groupId!=null){
            new ActionUtil(this).getGroup(groupId, group -> {
                selectedGroup=(Group)group;
                selectedChannelTv.setText(selectedGroup.getName());
                isChannelSelectionDisabled=true;
               selectedGroupTab=null;
                selectedGroupTabTv.setText("Select section");
                if(tabId!=null){
                    for(GroupTab groupTab:selectedGroup.getGroupTabsAndDiscussion()){
                        Log.d("asdfasdfasdfasdfasdf","viewing tab "+groupTab.getName()+">>>"+groupTab.getId());
                            if(groupTab.getId().equalsIgnoreCase(tabId)){
                            selectedGroupTab=groupTab;
                            selectedGroupTabTv.setText(groupTab.getName());
                            setUpPostType();
                            if(!isQuestion){
                                // For a lesson opened on a known section, the channel card and the
                                // channel chooser are hidden once that section is set.
                                findViewById(R.id.carder).setVisibility(View.GONE);
                                findViewById(R.id.chansel).setVisibility(View.GONE);
                            }

                            // Leaves the callback at the first matching tab, so later tabs are not
                            // examined.
                            return;
                        }
                    }
                }
            },false);

        }else{
            attachments.clear();
            attachmentAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Chooses the post type from the "posttype" extra, defaulting to "Note", by case-insensitive
     * comparison with the known names, then passes it to setUpPostTypeView, which may open a file
     * picker. For example, "pdf" selects Post.findType("PDF"), while an unknown name such as
     * "Quiz" keeps the first entry of getPostTypes(false). This method is also the tap action of
     * the placeholder tile.
     */
    private void setUpPostType(){
        String postTypeString= getIntent().getStringExtra("posttype");
        postType=((PostType) Post.getPostTypes(false).get(0));
        // This local String shadows the currentPostType field; the field is not changed here.
        String currentPostType="Note";
        if(postTypeString!=null){
            currentPostType=postTypeString;
        }
        if(currentPostType.equalsIgnoreCase("Video")){
            postType=Post.findType("Video");
        }
        if(currentPostType.equalsIgnoreCase("Audio")){
            postType=Post.findType("Audio");
        }
        if(currentPostType.equalsIgnoreCase("SMARTBOOK")){
            postType=Post.findType("SMARTBOOK");
        }
        if(currentPostType.equalsIgnoreCase("PDF")){
            postType=Post.findType("PDF");
        }
        if(currentPostType.equalsIgnoreCase("Note")){
            postType=Post.findType("Note");
        }
        if(currentPostType.equalsIgnoreCase("Gallery")){
            postType=Post.findType("Gallery");
        }
        // Once the type has loaded, the callback clears every chip and flips this type's selected
        // flag so that the chip list shows it.
        setUpPostTypeView(postType, actionResult -> {
            Post.clearPostTypeSelections();

            postType.setSelected(!postType.isSelected());
            postTypeAdapter.notifyDataSetChanged();

        });

    }


    /**
     * Edit mode only. It loads the post named by the "id" extra, fills the title and text, and
     * selects its type chip. It then fetches the post's group and picks the section whose id
     * equals the post's tab. A load failure only shows "Could not connect".
     */
    private void setUpView() {
     new ActionUtil(this).fetchNotification(getIntent().getStringExtra("id"), new OnActionCompleteListener() {
         @Override
         public void onComplete(Object actionResult) {
             currentNotification=(Post)actionResult;
             postTitle.setText(currentNotification.getTitle());
             content.setText(currentNotification.getContent());
             Post.updatePostType(currentNotification.getType());
           postTypeAdapter.notifyDataSetChanged();
             try {
                 // getSelectedPostType supplies the chip index to scroll to. A failure here is
                 // shown as a toast and does not stop the load.
                 groupSelectionRecycler.scrollToPosition(Post.getSelectedPostType());
             }catch (Exception e){
                 toast(e.toString());
             }



             // Existing attachments are flagged uploaded, so uploadAttachments skips them and
             // removing one goes through deleteOnline.
             for(Attachment a:currentNotification.getAttachments()){
                 a.setUploaded(true);
                 attachments.add(a);
             }
             attachmentAdapter.notifyDataSetChanged();
             Log.d("abcedfghijkomno","about to fetch group");
             new ActionUtil(SimpleStatusUpdateActivity.this).getGroup(currentNotification.getGroup().getId(), new OnActionCompleteListener() {
                 @Override
                 public void onComplete(Object actionResult) {
                     selectedGroup = (Group) actionResult;
                     selectedChannelTv.setText(selectedGroup.getName());
                     Log.d("abcedfghijkomno","about to fetch group done>>"+selectedGroup.getGroupTabsAndDiscussion().size());
                     // The loop does not stop at a match, so if several tab ids match ignoring
                     // case, the last one is kept.
                     for (GroupTab tab : selectedGroup.getGroupTabsAndDiscussion()) {
                         Log.d("abcedfghijkomno","current >>tab>>"+currentNotification.getTab()+">>>"+currentNotification.getTabName());
                         if (tab.getId().equalsIgnoreCase(currentNotification.getTab())) {
                             selectedGroupTab = tab;
                             Log.d("abcedfghijkomno",selectedGroupTab.getId()+">>tab");
                             selectedGroupTabTv.setText(selectedGroupTab.getName());

                         }
                     }


                 }

             },false,true,true,false);
         }
     }, true, "Loading post", errorMessage -> toast("Could not connect"),false);
    }

    /**
     * Binds the channel and section labels and their pickers. Choosing a channel makes its
     * discussion tab the section and clears requireTitle. Choosing a section needs a channel first
     * and sets requireTitle unless the section is the discussion tab. Both paths then call
     * refreshSetUp to rebuild the mode and the post-type chips.
     */
    private void setUpChannelView() {
        selectedChannelTv = findViewById(R.id.currentSchool);
        selectedGroupTabTv=findViewById(R.id.currentTab);
        findViewById(R.id.postselection).setOnClickListener(view -> {
            // Set by setUpNewGroupPost when the group comes from the intent.
            if(isChannelSelectionDisabled)return;
            new ActionUtil(SimpleStatusUpdateActivity.this).selectGroup(actionResult -> {
            selectedGroup = (Group) actionResult;
            selectedChannelTv.setText(selectedGroup.getName());
            // If the discussion tab cannot be read or shown, the exception is swallowed and
            // refreshSetUp is skipped.
            try {
                selectedGroupTab = selectedGroup.getDiscussionTab();
                selectedGroupTabTv.setText(selectedGroupTab.getName());
                requireTitle = false;
                refreshSetUp();
            }catch (Exception e){

            }
        });
        });
        findViewById(R.id.tabselection).setOnClickListener(v -> {
            if(isTabSelectionDisabled)return;
            if(selectedGroup==null)return;
            new ActionUtil(SimpleStatusUpdateActivity.this).selectGroupTab(selectedGroup, actionResult -> {
            selectedGroupTab =(GroupTab) actionResult;
            selectedGroupTabTv.setText(selectedGroupTab.getName());
            // Example: if the discussion tab id is "d1", picking "d1" gives requireTitle false and
            // picking any other tab gives true.
            requireTitle = selectedGroupTab.getId().equalsIgnoreCase(selectedGroup.getDiscussionTab().getId()) ? false: true;
            refreshSetUp();
        });
        });
    }

    /**
     * Admins may change the section; everyone else has the tab picker locked. Question mode
     * follows the chosen section, because the second assignment keeps only
     * selectedGroupTab.isDiscussion(). The post-type list is then cleared and the hints and chips
     * are rebuilt for the new mode. selectedGroupTab must be set before this runs.
     */
    private void refreshSetUp() {
        if(selectedGroup.isAdmin(this)){
            isTabSelectionDisabled=false;
        }else{
            isTabSelectionDisabled=true;
        }

        isQuestion=(selectedGroupTab.isDiscussion()&&selectedGroup.isAdmin(this));
        isQuestion=selectedGroupTab.isDiscussion();
        Post.getPostTypes().clear();
        setUpNewQuestion();
        setUpPostTypeLayout();
    }

    private void setUpBackUp() {
        Log.d("xxxxxxx", "sttting backup setup");
        // Every change to the body text triggers backUp(2); the title watcher below uses
        // backUp(1).
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                statusSaver.backUp( 2);
                Log.d("xxxxxxx", "wirting to backup");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        postTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                statusSaver.backUp( 1);
                Log.d("xxxxxxx", "wirting to backup");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Offered only for new posts; in edit mode setUpView fills the fields from the server.
        // Discard clears the saved copy.
        if (statusSaver.hasBackUp() && !isEdit) {
            showAlert("Your previous post was backed up. Click 'Restore' to open it", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    statusSaver.restoreBackUp();
                }

                @Override
                public void onCancel() {
                    statusSaver.clear();
                }
            }, "Restore", "Discard");
        }
    }


    /**
     * Builds the attachment carousel: one tile per entry of attachments, swiped one page at a time
     * with a line indicator. Lessons start with the placeholder tile and questions start without
     * it.
     */
    void setUpRecycler() {

        if (!isQuestion) populateAttachment();
        attachmentAdapter = new DynamicRecyclerAdapter(this,  attachments) {
            @Override
            public boolean isFiltered(Object actionResult, String filterText) {
                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.attachment_item;
            }

            @Override
            public void getView(int position, Object actionResult, View myView) {
                Attachment attachment=(Attachment)actionResult;
                TextView name= myView.findViewById(R.id.name);
                name.setText(attachment.getName());
                name.setVisibility(View.GONE);
                ImageView icon= myView.findViewById(R.id.imageView21);
                ImageView deleteBtn= myView.findViewById(R.id.deletebtn);

                myView.findViewById(R.id.instruct).setVisibility(View.GONE);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(view -> deleteAttachment(attachment));
                myView.findViewById(R.id.imageView25).setVisibility(View.GONE);
                // The placeholder tile shows the add icon and the instruction and has no delete
                // button. Tapping it runs setUpPostType to pick a file for the current type.
                if(attachment.getId().equals("-1")){
                    myView.findViewById(R.id.instruct).setVisibility(View.VISIBLE);
                    GlideApp.with(SimpleStatusUpdateActivity.this).load(R.drawable.ic_action_new_attachment_dark).into(icon);
                    myView.setOnClickListener(view -> setUpPostType());
                    deleteBtn.setVisibility(View.GONE);
                    return;
                }
                switch (attachment.getType())
                {
                    case "VIDEO":{
                        // imageView25 is made visible only on video tiles; every other tile keeps
                        // it hidden.
                        myView.findViewById(R.id.imageView25).setVisibility(View.VISIBLE);
                        if(attachment.isUploaded()){
                            global.loadWebImage(icon,attachment.getVideoSnapshotUrlFromName(),SimpleStatusUpdateActivity.this);
                        }else{
                            // For a video not yet uploaded, the bitmap from Attachment.getSnapshot
                            // is PNG-encoded and loaded by Glide. Any failure leaves the icon as
                            // it was.
                            try {
                                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                                Bitmap bp=Attachment.getSnapshot(SimpleStatusUpdateActivity.this,attachment.getFilePath());
                                bp.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
                                byte[] imageBytes=byteArrayOutputStream.toByteArray();
                                GlideApp.with(SimpleStatusUpdateActivity.this).asBitmap().load(imageBytes).into(icon);
                            }catch (Exception e){ }

                        }

                        // no break: videos then also go through the image loading below
                    }
                    case "IMAGE":{

                        if(attachment.isUploaded()){
                            global.loadWebImage(icon,attachment.getImageUrl(),SimpleStatusUpdateActivity.this);
                        }else{
                          // A local image with no file path, such as one shared as a content Uri,
                          // is shown from its Uri; otherwise Glide loads the file.
                          if(attachment.getFilePath().length()<1){
                              icon.setImageURI(attachment.getUri());
                          }else{
                              GlideApp.with(SimpleStatusUpdateActivity.this).load(new File(attachment.getFilePath())).into(icon);
                          }

                        }

                        break;
                    }
                    default:{
                        // Other types show the icon resource that the attachment provides for its
                        // type.
                        icon.setImageResource(attachment.getIcon());
                        break;
                    }

                }
                // Real tiles open the view-or-remove sheet on tap. The placeholder returned
                // earlier and does not reach this point.
                myView.findViewById(R.id.imageView25).setOnClickListener(view -> viewOrRemoveAttachment(attachment));
                myView.setOnClickListener(view -> viewOrRemoveAttachment(attachment));

            }
        };

        // PagerSnapHelper.attachToRecyclerView throws if the RecyclerView already has an
        // OnFlingListener, so any existing one is removed first.
        recyclerView.setOnFlingListener(null);
        PagerSnapHelper pagerSnapHelper=new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        LinePagerIndicatorDecoration indicatorDecoration=new LinePagerIndicatorDecoration(getInstance());
        // Drops a previously added indicator decoration so indicators do not stack. When there is
        // none, the exception is ignored.
        try{
            recyclerView.removeItemDecorationAt(0);
        }catch (Exception e){

        }
        recyclerView.addItemDecoration(indicatorDecoration,0);

        recyclerView.setAdapter(attachmentAdapter);
        recyclerView.setLayoutManager(attachmentAdapter.getHorizontalLayoutManager());
    }


    /**
     * Adds the placeholder only when the list is empty. Calling this after each removal therefore
     * brings back exactly one placeholder once the last file is gone. The placeholder is flagged
     * uploaded so uploadAttachments does not try to send it.
     */
    private void populateAttachment() {
        Attachment attachment=new Attachment();
        attachment.setId("-1");
        attachment.setName("New Attachment");
        attachment.setUploaded(true);
        if(attachments.isEmpty())  attachments.add(attachment);
    }

    /**
     * Offers View only for attachments not yet uploaded. Audio plays in jcPlayerView, images open
     * in the viewer, and other files go to FileOpen with errors ignored. Remove is offered for
     * every attachment and goes through deleteAttachment's confirmation.
     */
    private void viewOrRemoveAttachment(Attachment attachment){
        ArrayList<DynamicMenuButton> menuButtons= new ArrayList<>();
        if(!attachment.isUploaded()){
            menuButtons.add(
                    new DynamicMenuButton("View Attachment", () -> {
                        if(attachment.isAudio()){
                            new ActionUtil(SimpleStatusUpdateActivity.this).playAudio((attachment.isUploaded())?attachment.getImageUrl(): attachment.getFilePath(),attachment.getName(),jcPlayerView,(!attachment.isUploaded()));
                        }else{
                            if(attachment.isImage()){
                                viewImage((attachment.isUploaded())?attachment.getImageUrl(): attachment.getFilePath());
                            }else{
                                try{
                                    FileOpen.openFile(SimpleStatusUpdateActivity.this,new File(attachment.getFilePath()));
                                }catch (Exception e){}

                            }
                        }
                    })
            );
        }

        menuButtons.add(new DynamicMenuButton("Remove Attachment", () -> deleteAttachment(attachment)));
        showBottomSheet("View or Delete",menuButtons,null);
    }


    /**
     * Asks for confirmation, then removes the attachment. An uploaded one is deleted on the server
     * first and leaves the list only after the server confirms. A local one is dropped at once and
     * the backup is refreshed. In both cases the placeholder returns when the list becomes empty.
     */
    private void deleteAttachment(Attachment attachment){
        showAlert("Click 'Remove' to remove file", "Remove", "Cancel", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                if(attachment.isUploaded()){
                    deleteOnline(attachment, actionResult -> {
                        attachments.remove(attachment);
                        populateAttachment();
                        attachmentAdapter.notifyDataSetChanged();
                    });
                }else{
                    attachments.remove(attachment);
                    populateAttachment();
                    attachmentAdapter.notifyDataSetChanged();
                    statusSaver.backUp( 3);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Sends the delete request with the account id and the attachment id. Only a reply equal to
     * "OK", ignoring case, calls the listener, with null. Any other reply is shown as a toast, and
     * a connection error shows "Could not connect.". In those cases the listener is not called, so
     * callers leave their list unchanged.
     */
    void deleteOnline(Attachment attachment, OnActionCompleteListener onActionCompleteListener){
        InternetReader hr = new InternetReader(this);
        hr.setUrl("functions.php?delete=true");
        hr.addParams("id", getMyAccountSingleton().getId());
        hr.addParams("imageid",attachment.getId());
        hr.setProgressMessage("Deleting file. Please wait");
        hr.setOnErrorListener(errorMessage -> toast("Could not connect."));
        hr.setOnInternetCompleteListener(opt -> {

           if("OK".equalsIgnoreCase(opt)){
               toast("File deleted");
               onActionCompleteListener.onComplete(null);
           }else {
               toast(opt);
           }
        });
        hr.start();
    }

    /**
     * Adds a file, refreshes the carousel and backs up under code 3. With limitAttachmentCount on,
     * the check counts entries already present, placeholder included: [placeholder] accepts one
     * file, while [placeholder, file] refuses the next one with a toast.
     */
    private void updateActivityFromAttachment(Attachment attachment) {
         if(limitAttachmentCount&&attachments.size()>1){
             toast("Only one file is allowed for this post");
             return;
         }
         attachments.add(attachment);
         attachmentAdapter.notifyDataSetChanged();
         statusSaver.backUp( 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the edit-title, view-draft and save-draft items of the inflated menu.
        getMenuInflater().inflate(R.menu.menu_new_note_new, menu);
        menu.findItem(R.id.edititle).setVisible(false);
        menu.findItem(R.id.viewdraft).setVisible(false);
        menu.findItem(R.id.savedraft).setVisible(false);
        return true;
    }


    /**
     * Rebuilds the post-type chips for the current mode. Selections and the shared type list are
     * cleared, the first type from getPostTypes(isQuestion) becomes current, and a new adapter is
     * attached to groupSelectionRecycler.
     */
    private void setUpPostTypeLayout() {

        Post.clearPostTypeSelections();
        Post.getPostTypes().clear();
        currentPostType=(PostType) Post.getPostTypes(isQuestion).get(0);
        postTypeAdapter=new DynamicRecyclerAdapter(SimpleStatusUpdateActivity.this, Post.getPostTypes(isQuestion)) {
            @Override
            public boolean isFiltered(Object actionResult, String filterText) {
                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.group_selection_chip;
            }

            @Override
            public void getView(int position, Object actionResult, View myView) {
                TextView textView = myView.findViewById(R.id.name);
                PostType currentPost = (PostType) actionResult;
                textView.setText(currentPost.getName());

                CardView cardView = myView.findViewById(R.id.card);
                // A selected chip uses the primary colour with white text. Unselected chips are
                // gray text on normalgray in edit mode, where the type cannot change, and black on
                // white otherwise.
                cardView.setCardBackgroundColor(getRealColor(currentPost.isSelected() ? R.color.colorPrimary : isEdit ? R.color.normalgray : R.color.white));
                textView.setTextColor(getRealColor(!currentPost.isSelected() ? (isEdit ? R.color.gray : R.color.black) : R.color.white));

                // Drawing a selected chip also makes it the current type and scrolls to it, so a
                // selection set elsewhere, such as by refreshPostType, takes effect on the next
                // redraw.
                if (currentPost.isSelected()) {
                    currentPostType = currentPost;
                    try {
                        groupSelectionRecycler.scrollToPosition(position);
                    } catch (Exception e) {
                        toast(e.toString());
                    }
                }

                // Tapping a chip runs setUpPostTypeView. Once the type has loaded, all chips are
                // cleared and this one is toggled.
                myView.setOnClickListener(v -> setUpPostTypeView(currentPost, actionResult1 -> {
                    Post.clearPostTypeSelections();
                    currentPost.setSelected(!currentPost.isSelected());


                    postTypeAdapter.notifyDataSetChanged();
                }));
            }
        };

        groupSelectionRecycler.setAdapter(postTypeAdapter);
        groupSelectionRecycler.setLayoutManager(postTypeAdapter.getHorizontalLayoutManager());


    }
    PostType postType;
    DynamicRecyclerAdapter postTypeAdapter;

    /**
     * Stores the callback first for later picker events, then decides whether loadPostType may
     * run. A different type is refused in edit mode. When files are limited and the list holds
     * more than one entry, the user must first confirm that the list will be cleared. Re-choosing
     * the current type in edit mode with a limited, non-empty list asks to delete entry 0 on the
     * server first. Every other case loads directly.
     */
    void setUpPostTypeView(PostType postType,OnActionCompleteListener onActionCompleteListener){
        onTypeSelectedListener=onActionCompleteListener;
        if(!postType.equals(currentPostType)){
            if(isEdit){
                toast("Post type cannot be changed in edit mode");
                return;
            }
            // Example: a new post holding [placeholder, pdf] with the limit on shows the
            // CONTINUE/CANCEL alert when Video is tapped, and CANCEL changes nothing.
            if(attachments.size()>1){
                if(limitAttachmentCount){
                    showAlert("Adding another file will remove the current file attachment", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            attachments.clear();
                            populateAttachment();
                            attachmentAdapter.notifyDataSetChanged();
                            loadPostType(postType, onActionCompleteListener);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    loadPostType(postType, onActionCompleteListener);
                }

            }else{
                loadPostType(postType, onActionCompleteListener);
            }
        }else{
            if(isEdit&&attachments.size()>0){
                if(limitAttachmentCount){
                    showAlert("Adding another file will remove the current file attachment", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // The list is emptied only after the server confirms deleting entry 0,
                            // and no placeholder is added back.
                            deleteOnline(attachments.get(0),actionResult -> {
                                attachments.clear();

                                attachmentAdapter.notifyDataSetChanged();
                                loadPostType(postType, onActionCompleteListener);
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    loadPostType(postType, onActionCompleteListener);
                }
            }else{
                loadPostType(postType, onActionCompleteListener);
            }
        }
    }
    /**
     * Carries out the chosen type. The checks are separate ifs, so control passes through each one
     * and only those matching the type act. Every type except Gallery and SMARTBOOK limits
     * attachments.
     */
    void loadPostType(PostType postType, OnActionCompleteListener onActionCompleteListener){
        currentPostType=postType;
        limitAttachmentCount=true;
        // MCQ needs a section. It registers a callback that posts the assignment through
        // StatusUpdater on the UI thread, then posts a sticky TimelineRefreshEvent and finishes.
        // addAssignment on the section starts straight after.
        if(currentPostType.getType().equalsIgnoreCase("MCQ")){
           if(selectedGroupTab==null){
               toast("Select a section first");
               return;
           }
            setMcqSelectionListener((title, question, options, answer) -> runOnUiThread(() -> new StatusUpdater(SimpleStatusUpdateActivity.this,false,false,"")
                    .postAssignment(SimpleStatusUpdateActivity.this,selectedGroup,selectedGroupTab,title, question, options, answer, actionResult -> {
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                finish();
            })));

            selectedGroupTab.addAssignment(this,actionResult -> {

            });
        }

        // The three presentation types need a section. The presentation is handed to that section
        // and this screen finishes.
        if(currentPostType.getType().equalsIgnoreCase("PRESENTATION")||currentPostType.getType().equalsIgnoreCase("P_PRESENTATION")||currentPostType.getType().equalsIgnoreCase("L_PRESENTATION")){
            if(selectedGroupTab==null){
                toast("Select a section first");
                return;
            }
            selectedGroupTab.addPresentation(selectedGroup.getId(),this);

            finish();
        }
        if(currentPostType.getType().equalsIgnoreCase("Video")){
            // Video opens a picker with a Record Video option. The recording's file name is the
            // current time in milliseconds, an underscore, the account id and ".mp4", e.g.
            // "1000_42.mp4" for time 1000 and id 42. A picked file replaces the list, then the
            // callback runs.
            new ActionUtil(SimpleStatusUpdateActivity.this).showFileSelectionOption(Attachment.VIDEO_FILTER, new DynamicMenuButton("Record Video", () -> new ActionUtil(SimpleStatusUpdateActivity.this).startVideoRecording(System.currentTimeMillis()+"_"+getMyAccountSingleton().getId()+".mp4",null)), actionResult -> {
                attachments.clear();
                onVideoRecorded((Attachment) actionResult);
                onActionCompleteListener.onComplete("");
            });
        }
        if(currentPostType.getType().equalsIgnoreCase("Audio")){
            new ActionUtil(SimpleStatusUpdateActivity.this).showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", () -> new ActionUtil(getInstance()).openAudioRecorder()), actionResult -> {
                attachments.clear();
                onAudioRecorded((Attachment) actionResult);
                onActionCompleteListener.onComplete("");
            });
        }
        // Note needs no file, so the list is emptied, placeholder included, and the callback runs
        // at once.
        if(currentPostType.getType().equalsIgnoreCase("Note")){
            attachments.clear();
            attachmentAdapter.notifyDataSetChanged();
            onActionCompleteListener.onComplete("");
        }
        // PDF opens storage filtered to ".pdf", and the chosen file replaces the list.
        if(currentPostType.getType().equalsIgnoreCase("PDF")){
             selectStorageAndOpen(new String[]{".pdf"}, true, actionResult -> {
                 attachments.clear();
                 Attachment attachment=(Attachment)actionResult;
                 updateActivityFromAttachment(attachment);
                 onActionCompleteListener.onComplete("");
             });
        }
        // Gallery and SMARTBOOK allow any number of files and open the camera. Its callback only
        // runs the completion callback.
        if(currentPostType.getType().equalsIgnoreCase("Gallery")||currentPostType.getType().equalsIgnoreCase("SMARTBOOK")){
            limitAttachmentCount=false;
            openMyCamera(true, (file, image, size) -> {
                onActionCompleteListener.onComplete("");
            }, false, CropImageView.CropShape.RECTANGLE,true);
        }


    }
    /**
     * Save draft marks the post as a draft: "true" the first time and "update" after that. Save on
     * a draft sends "save" and leaves draft mode. Save on a normal post sends "true" and sets
     * updateDraftAfterPost, so finalizeUpdate publishes the draft afterwards. View draft opens
     * DraftViewerActivity and falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id==R.id.savedraft){

            if(isDraft){
                draftState="update";
            }else{
                isDraft=true;
                draftState="true";
            }

            saveNote();

            return  true;
        }
        if(id==R.id.save){
            if(isDraft){
                draftState="save";
                isDraft=false;
                saveNote();
            }else {
                isDraft=true;
                draftState="true";
                updateDraftAfterPost=true;
                saveNote();
            }
            return  true;
        }
        if(id==R.id.viewdraft){
            startActivity(DraftViewerActivity.class);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form, then chains the channel picture step, the user picture step,
     * createorEditGallery and uploadAttachments, each started in the previous step's callback.
     */
    @Override
    public void saveNote() {
        String rawData=content.getText().toString();
        // Text passes when it is longer than one character, or when it is empty and the list has
        // any entry, placeholder included. "hi" passes, "a" fails whatever is attached, and ""
        // passes with only the placeholder.
        if(!(rawData.length()>1||(rawData.length()<1&&attachments.size()>0))){
            toast("Text is empty");
            return;
        }


        if(postTitle.getText().toString().length()<1&&requireTitle){
            toast("Title is empty");
            return;
        }

        if(selectedGroup==null){
            toast("No channel selected");
            return;
        }

        if(selectedGroupTab==null){
            toast("No section selected");
            return;
        }

        try {
            // The step's result replaces selectedGroup before the post is created.
            new ActionUtil(SimpleStatusUpdateActivity.this).addChannelProfilePictureFirst(selectedGroup,actionResult -> {
                this.selectedGroup=(Group)actionResult;
                new ActionUtil(SimpleStatusUpdateActivity.this).addUserProfilePictureFirst(actionResult12 -> {
                    createorEditGallery(postTitle.getText().toString(), rawData, actionResult1 -> {
                        // refreshPage has already set isEdit to true when this runs. So for new
                        // posts too, the gallery id comes from the freshly loaded
                        // currentNotification rather than from the callback value.
                        String galleryId = (String) actionResult1;
                        uploadAttachments(isEdit ? currentNotification.getGalleryId() : galleryId);
                    });
                });
            });
        }catch (Exception e){
            // If starting the channel step throws, that step is skipped and the rest of the chain
            // runs unchanged.
            new ActionUtil(SimpleStatusUpdateActivity.this).addUserProfilePictureFirst(actionResult12 -> {
                createorEditGallery(postTitle.getText().toString(), rawData, actionResult1 -> {
                    String galleryId = (String) actionResult1;
                    uploadAttachments(isEdit ? currentNotification.getGalleryId() : galleryId);
                });
            });
        }




    }

    /**
     * Position in imagesToBeUploaded of the file being sent; each upload reply advances it.
     */
    int uploadCounter = 0;
    /**
     * Indexes into attachments of the entries not yet uploaded, collected at the start of each
     * upload run.
     */
    ArrayList<Integer> imagesToBeUploaded = new ArrayList<>();

    /**
     * Collects the pending indexes and starts the first upload; each reply in doFileUpload starts
     * the next. When nothing is pending, get(0) throws and the catch handles the no-files case. A
     * new post then goes to finalizeUpdate with "OK", and an edit shows a success alert that leads
     * to exit. Example: [placeholder, local pdf] gives [1] and uploads attachments.get(1).
     */
    public void uploadAttachments(String galleryId) {
        try {
            uploadCounter = 0;
            imagesToBeUploaded = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                if(!attachments.get(i).isUploaded())imagesToBeUploaded.add(i);
            }
            uploadAttachment(imagesToBeUploaded.get(uploadCounter), galleryId);
        } catch (Exception e) {
            // A non-empty list means the first upload failed to start, so an error is shown
            // instead of finishing.
            if (!imagesToBeUploaded.isEmpty()) {
                pDialog.dismiss();
                showAlert("Could not upload. Please try again");
                return;
            }
            pDialog.hide();
            if (!isEdit || isNewPost) {
               finalizeUpdate(galleryId,"OK");
            } else {
                new ActionUtil(SimpleStatusUpdateActivity.this).showExitAlert(isNewPost ? "Post published successfully" : "Post updated successfully", new StringSelectionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSelection(String selectedString) {
                        exitWithIntent();
                        statusSaver.clear();
                    }
                });
            }
        }
    }

    /**
     * Reader of the upload in progress. onError and onCompleted from the upload service are
     * forwarded to its listeners.
     */
    InternetReader uploadReader;

    /**
     * Prepares one upload. The progress dialog shows, for example, "Uploading file 2 of 3" when
     * uploadCounter is 1 and three files are pending, and the account id, file name and resize
     * flag are set. Local images with a file path are first compressed off the main thread, and
     * the attachment's path switches to the compressed file. Other files go straight to
     * doFileUpload with their path, or with a null file when the path is empty.
     */
    void uploadAttachment(int index, String galleryId) {
        InternetReader hr = new InternetReader(this);
        Attachment attachment = attachments.get(index);
        Log.d("sssssss","uploading..."+attachment.getFilePath()+">>>"+attachment.getUri());
        pDialog.setMessage("Uploading file " + (uploadCounter + 1) + " of " + imagesToBeUploaded.size() + ". Please wait.");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();
        hr.setUrl("functions.php?upload=true");
        hr.addParams("id", getMyAccountSingleton().getId());
        hr.addParams("image", attachments.get(index).getName());
        hr.addParams("resize", "true");

        hr.setShowProgress(false);
        if (attachment.getType().equals("IMAGE")&&attachment.getFilePath().length()>0) {
            new ImageCompressionAsyncTask(attachment.getFileName(), true) {
                @Override
                protected void onPostExecute(File file) {
                    attachment.setFilePath(file.getAbsolutePath());
                    doFileUpload(hr, file, galleryId, index, attachment);
                }
            }.execute(attachments.get(index).getFilePath());
        } else {
            doFileUpload(hr, (attachment.getFilePath().length()>0)?
                    new File(attachment.getFilePath()):
                    null,
                    galleryId, index, attachment);
        }




    }

    /**
     * Builds and sends the multipart upload: a file body or, without a file, a stream named
     * "Image" with the attachment's size, plus the album id and the type. Videos add a snapshot
     * and their length; audio adds its length under the same videotime key. On an OK reply the
     * file is flagged uploaded and uploadCounter advances. The next pending file then starts, or
     * after the last one a sound plays and finalizeUpdate runs.
     */
    void doFileUpload(InternetReader hr, File file, String galleryId, int index, Attachment attachment) {
        try {
        uploadReader=hr;
         if(file!=null){
             hr.addInputStreamBody(file);
         }else{
             hr.addInputStreamBody("Image",attachment.getFileSize(this),attachment.getInputStream(this));
         }

            hr.addAttachment(attachment);


            hr.addParams("albumid", galleryId);
            hr.addParams("type", "gallery");
            if(attachment.getType().equalsIgnoreCase("VIDEO")){
                hr.addParams("snapshot",attachment.getVideoSnapShotAsString(this,true));
                hr.addParams("videotime",attachment.getVideoLengthAsString(this));
            }
            if(attachment.isAudio()){
                hr.addParams("videotime",attachment.getAudioLengthAsString(this));
            }

            hr.setOnErrorListener(errorMessage -> {
                pDialog.dismiss();
                showAlert(errorMessage);
            });
            hr.setOnInternetCompleteListener(opt -> {
                if ("OK".equalsIgnoreCase(opt)) {
                    attachments.get(index).setUploaded(true);

                    uploadCounter += 1;
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), galleryId);
                    } else {
                        pDialog.hide();
                        playsound(R.raw.post_main);
                        finalizeUpdate(galleryId,opt);


                    }

                } else {
                    toast(opt);
                    // A failed file is skipped and the others continue. If the last file fails,
                    // the dialog is closed and finalizeUpdate is called with the reply.
                    uploadCounter += 1;
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), galleryId);
                    } else {
                        pDialog.hide();
                        finalizeUpdate(galleryId,opt);
                    }

                }
            });
            hr.setOnProgressChangeListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    runOnUiThread(() -> pDialog.setProgress(progress));
                }

                @Override
                public void onProgressCompleted() {

                }
            });
            // Each file gets a fresh id, given to uploadReceiver, so the upload service library
            // passes only that upload's events to this delegate.
            String uploadId= UUID.randomUUID().toString();
            uploadReceiver.setUploadID(uploadId);
            hr.uploadAllData(this,uploadId);
        } catch (Exception e) {
            // A failure while building the request ends the chain with a retry message, and later
            // files are not attempted.
            pDialog.dismiss();
            showAlert("Could not upload. Please try again");
        }

    }

    /**
     * Leaves after a publish: clears the backup, exits with an empty result and posts a sticky
     * TimelineRefreshEvent. Any exception is swallowed.
     */
    void exitAfterPublish(String opt){
        try {
            toast("Post published successfully");
            statusSaver.clear();
            exitWithEmptyIntent();
            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
        }catch (Exception e){

        }

    }

    /**
     * New posts, including those switched to edit state by refreshPage (isNewPost true), publish
     * the draft first when updateDraftAfterPost is set, then exit. Real edits show "Post Updated"
     * when the reply contains "OK" and exit with the post result once the user confirms; any other
     * reply is shown as it is.
     */
    public void finalizeUpdate(String galleryId, String opt){
        if(!isEdit || isNewPost){
            if(updateDraftAfterPost){
                new FunctionCaller(this).publishDraft(actionResult -> exitAfterPublish(opt),galleryId,currentNotification);
            }else{
                exitAfterPublish(opt);
            }

        }else{
            if (opt.contains("OK")) {
                showAlert(isNewPost?"Post published successfully":"Post Updated", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        exitWithIntent();
                        statusSaver.clear();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            }else {
                showalert(opt);
            }
        }
    }

    /**
     * Creates or updates the post record. A reply containing "OK|" is split on "|", with field 1
     * the gallery id and field 2 the post id. For an edit any other reply passes null to the
     * callback. For a new post it is shown to the user and the flow stops.
     */
    public void createorEditGallery(String title, String response, OnActionCompleteListener actionCompleteListener) {
        try{
            // Audio and video posts must list at least one entry, and the placeholder counts. Any
            // exception in this check is ignored and the request still goes out.
            if(currentPostType.getType().equalsIgnoreCase("AUDIO")||currentPostType.getType().equalsIgnoreCase("VIDEO")||currentPostType.getType().equalsIgnoreCase("VIDEO_2")){
                if(attachments.size()<1){
                    toast("Post should contain at least 1 audio or video");
                    return;
                }
            }
        }catch (Exception e){

        }

        InternetReader hr = new InternetReader(this);
        hr.setUrl("functions.php?newlesson=true");
        Map<String, String> params = new HashMap<>();
        params.put("name", title);
        // The groupid put here is replaced below by the selected group's id. Both "name" and
        // "title" carry the title text.
        if (currentNotification.isFromGroup()) {
            params.put("groupid", currentNotification.getGroup().getId());
        } else {
            params.put("groupid", "");
        }
        if (isEdit) {

            params.put("id", currentNotification.getId());
            params.put("edit", "true");
        }
        params.put("myid", getMyAccountSingleton().getId());
        params.put("data", response);
        // The body text goes out twice, once as typed and once Base64-encoded.
        params.put("rawdata", MyBase64.encode(response));
        params.put("tab", selectedGroupTab.getId());
        if(isQuestion){
            params.put("question","true");
        }
        params.put("draft",draftState);
        Log.d("fgffgfgfgfgf",draftState+">>>"+currentNotification.getId()+">>>>>"+isEdit);
        // For a broadcast, the current school's fixed id is sent as both "broadcast" and
        // "school_id".
        if(getIntent().getBooleanExtra("broadcast",false)){
            params.put("broadcast",getCurrentSchoolSingleton().getFixedId(getInstance()));
            params.put("school_id",getCurrentSchoolSingleton().getFixedId(getInstance()));
        }

        params.put("postgrouptype","GROUP");
        params.put("groupid",selectedGroup.getId());
        params.put("title",postTitle.getText().toString());
        if (isEdit) {
            params.put("postid",currentNotification.getId());
        }
        params.put("type",currentPostType.getType());
        hr.setParams(params);
        hr.setProgressMessage("Creating new post. Please wait");
        if (isEdit)hr.setProgressMessage("Updating post");
        hr.setOnInternetCompleteListener(opt -> {
            Log.d("sfgkjkdproe",">>>>"+opt);
            // Example: the reply "OK|g7|p3" loads post "p3" through refreshPage, which passes "g7"
            // on to the callback.
            if (opt.contains("OK|")) {
                refreshPage(Global.split(opt,"|")[2],Global.split(opt,"|")[1], actionCompleteListener);
            }else if (isEdit) {
               actionCompleteListener.onComplete(null);
            }else {
               toast(opt);
            }
        });
        hr.start();




    }

    /**
     * Loads the saved post into currentNotification and switches to edit state before calling back
     * with the gallery id. isNewPost is computed from isEdit before that value is overwritten, so
     * a fresh post gives true and an edit gives false. On failure a RETRY/EXIT alert appears:
     * RETRY repeats this call through RetryPageListener, and EXIT does nothing.
     */
    final void refreshPage(String postIdd, String galleryId, OnActionCompleteListener actionCompleteListener) {

            new ActionUtil(this).fetchNotification(postIdd, actionResult -> {
                currentNotification=(Post)actionResult;
                isNewPost = !isEdit;
                isEdit = true;
                actionCompleteListener.onComplete(galleryId);
            }, true, "Setting up new post",
                    errorMessage -> showAlert("Oops! An error occurred", "RETRY", "EXIT",
                            new RetryPageListener(this, postIdd, galleryId, actionCompleteListener)), false);
    }

    /**
     * Passes the reply to the listener unchanged.
     */
    public void showArrayMerge(final String opt,OnActionCompleteListener actionCompleteListener) {
            actionCompleteListener.onComplete(opt);
    }

    @Override
    public String getContent() {
        return content.getText().toString();
    }

    @Override
    public String getPostTitle() {
        return postTitle.getText().toString();
    }

    /**
     * Returns the live field, so a caller's changes appear in the carousel after refreshAdapter.
     */
    @Override
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Setting the text fires the body watcher, so the restored text is backed up again under code
     * 2.
     */
    @Override
    public void restoreBackUpText(String backupText) {
        content.setText(backupText);

    }

    /**
     * setText already fires the title watcher's backUp(1); a call from the title fragment writes
     * one more backup.
     */
    @Override
    public void updatePostTitle(String backUpString, boolean isFromTitleFragment) {
        postTitle.setText(backUpString);
        if (isFromTitleFragment) statusSaver.backUp( 1);
        backUpString.trim().length();
    }

    @Override
    public void refreshAdapter() {
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns "" when there is no current type.
     */
    @Override
    public String getPostType() {
        try{
            return currentPostType.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Replaces the current type with one built from the JSON. Every chip whose type string matches
     * it, ignoring case, is marked selected and all others are cleared.
     */
    @Override
    public void refreshPostType(JSONObject jsonObject) {
            currentPostType=new PostType(jsonObject);
            for(PostType postType:Post.getPostTypes(isQuestion)){
                if(postType.getType().equalsIgnoreCase(currentPostType.getType())){
                    postType.setSelected(true);
                }else{
                    postType.setSelected(false);
                }
            }
            postTypeAdapter.notifyDataSetChanged();
    }




    /**
     * Fills the form from the starting intent: shared text, one shared image (text and image), or
     * several shared images. Otherwise in-app extras are used: a "name" extra is required, and
     * "isImage" chooses between an image JSON list and plain text. Errors in the in-app branch are
     * ignored.
     */
    void handleIntents(){
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendText(intent);
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        } else {
            try{
                if(getIntent().getStringExtra("name")!=null){
                    String text=getIntent().getStringExtra("text");
                    String images=getIntent().getStringExtra("images");
                    if(getIntent().getBooleanExtra("isImage",false)){
                        handleImages(images);
                    }else{
                        content.setText(text);
                    }
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Serialises the picked images into a JSON array, one object per image, for passing as an
     * intent extra.
     */
    public JSONArray convertToJSONArray(ArrayList<ImageEntry> imageList) {
        JSONArray jsonArray = new JSONArray();
        for (ImageEntry image : imageList) {
            jsonArray.put(image.getAsJsonObject());
        }
        return jsonArray;
    }

    /**
     * Last bitmap decoded by handleImages.
     */
    private Bitmap image;


    /**
     * Takes a JSON array of objects whose "image" field is a Uri string. With more than one image,
     * content Uris become file Uris through the MediaStore DATA column, the list goes to
     * GalleryUploader with update=true, and this screen finishes. With exactly one, the bitmap is
     * JPEG-encoded at quality 100 and stored as Base64 in a new IMAGE attachment. Any failure,
     * including an empty array, adds nothing.
     */
    void handleImages(String imageUrls){
        try{

            JSONArray jsonArray =new JSONArray(imageUrls);
            if(jsonArray.length()>1){
                ArrayList<ImageEntry> imageEntryArrayList=new ArrayList<>();

                for (int i=0;i<jsonArray.length();i++){
                    Uri uri=Uri.parse(jsonArray.getJSONObject(i).getString("image"));
                    if (uri.getScheme().equals("content")) {
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        uri= Uri.fromFile(new File(cursor.getString(idx)));
                    }
                    imageEntryArrayList.add(ImageEntry.from(uri));
                }
                Intent intent=new Intent(SimpleStatusUpdateActivity.this, GalleryUploader.class);
                JSONArray jsonArray1=convertToJSONArray(imageEntryArrayList);
                intent.putExtra("images",jsonArray1.toString());
                intent.putExtra("update",true);
                startActivity(intent);
                finish();

            }else{
                Uri myUri=Uri.parse(jsonArray.getJSONObject(0).getString("image"));
                image =MediaStore.Images.Media.getBitmap(this.getContentResolver(),myUri);
                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
                byte[] imageBytes=byteArrayOutputStream.toByteArray();
                Attachment attachment=new Attachment();
                attachment.setData(MyBase64.encode(imageBytes));
                attachment.setType("IMAGE");
                updateActivityFromAttachment(attachment);
            }
        }catch (Exception e){

        }
    }
    void handleSendText(Intent intent) {
        try{
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                content.setText(sharedText);
            }
        }catch (Exception e){

        }

    }

    /**
     * Tries to get a real file path, from the MediaStore DATA column for content Uris or from a
     * cached copy otherwise, and opens the crop screen on it. If that fails, the Uri itself
     * becomes an IMAGE attachment. If that also fails, the first error's text is shown as a toast.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            try{
                String filePath = "";
                if (imageUri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(idx);
                } else {
                    filePath= getFileFromUri().getAbsolutePath();
                }

                startCropImageActivity(Uri.fromFile(new File(filePath)));
            }catch (Exception e){

                try{
                    Attachment attachment=new Attachment();
                    attachment.setUri(imageUri);
                    attachment.setType("IMAGE");
                    updateActivityFromAttachment(attachment);
                }catch (Exception eb){
                    toast(e.toString());
                }

            }

        }
    }
    /**
     * Decodes the sharing intent's stream, writes it as PNG to temp.png in the cache directory
     * (overwriting any earlier copy) and makes the file world-readable. Returns null on any
     * failure, which sends the caller to its Uri fallback.
     */
    private File getFileFromUri()
    {
        try {
            ShareCompat.IntentReader reader = ShareCompat.IntentReader.from(this);
            Uri uri = reader.getStream();
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));

            File file = new File(getCacheDir(), "temp.png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            file.setReadable(true, false);
            return file;
        }catch (Exception e){
            return null;
        }

    }

    /**
     * Adds each shared Uri as an IMAGE attachment through updateActivityFromAttachment, so the
     * attachment limit applies when it is switched on.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for(Uri uri:imageUris){
                Attachment attachment=new Attachment();
                attachment.setType("IMAGE");
                attachment.setUri(uri);
                updateActivityFromAttachment(attachment);
            }
        }

    }

    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press only
     * shows the hint.
     */
    private long back_pressed;

    @Override
    public void onBackPressed() {
        double_press_back();

    }

    /**
     * When the post has a non-empty id, returns that id as the result and posts sticky events that
     * refresh the post and its channel, plus the timeline for a new post; selectedGroup must be
     * set at that point. exitWithEmptyIntent is called in every case.
     */
    private void exitWithIntent(){
        if(currentNotification.getId().length()>0) {
            Intent returnInt = new Intent();
            returnInt.putExtra("id", currentNotification.getId());
            EventBus.getDefault().postSticky(new PostRefreshEvent(currentNotification.getId()));
            EventBus.getDefault().postSticky(new ChannelUpdateEvent(selectedGroup.getId()));
            if (isNewPost) EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            setResult(RESULT_OK, returnInt);

        }
        exitWithEmptyIntent();
    }


    /**
     * A second press within 2000 ms leaves the screen. Presses at 10000 and 11500 ms exit because
     * 10000 + 2000 > 11500. The timestamp updates on every press, so presses at 10000 and 12500 ms
     * only show the hint.
     */
    @Override
    public void double_press_back() {
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            exitWithIntent();
        }
        else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Picker callbacks add the file, then run the type callback stored by setUpPostTypeView to
     * update the chip. If no type has been chosen, it is null and the exception is ignored.
     */
    @Override
    public void onImageSelected(Attachment attachment){
        updateActivityFromAttachment(attachment);
        try {
            onTypeSelectedListener.onComplete("");
        }catch (Exception e){

        }
    }

    /**
     * A recording replaces the whole list, placeholder included, before it is added.
     */
    @Override
    public void onVideoRecorded(Attachment attachment){
        attachments.clear();
        updateActivityFromAttachment(attachment);
        try {
            onTypeSelectedListener.onComplete("");
        }catch (Exception e){

        }
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        attachments.clear();
        updateActivityFromAttachment(attachment);
        try {
            onTypeSelectedListener.onComplete("");
        }catch (Exception e){

        }
    }

    /**
     * Adds the file without running the type callback.
     */
    @Override
    public void onFileSelected(Attachment attachment) {
        updateActivityFromAttachment(attachment);

    }

    /**
     * Several picked images are added directly, bypassing the attachment limit, each with its
     * name, Uri, path and a type guessed from the file name. A single image goes to the crop
     * screen instead.
     */
    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        if(images.size()>1){
            for(ImageEntry entry:images){
                Attachment attachment=new Attachment();
                attachment.setName(new File(entry.path).getName());
                attachment.setUri(Uri.fromFile(new File(entry.path)));
                attachment.setFilePath(entry.path);
                attachment.guessFileTypeFromName(attachment.getName());
                attachments.add(attachment);
            }
            attachmentAdapter.notifyDataSetChanged();
            statusSaver.backUp( 3);
            try {
                onTypeSelectedListener.onComplete("");
            }catch (Exception e){

            }

        }else{
            startCropImageActivity(Uri.fromFile(new File(images.get(0).path)));
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    /**
     * Mirrors the upload service's percentage in the progress dialog.
     */
    @Override
    public void onProgress(Context context, final UploadInfo uploadInfo) {
        final int progress=uploadInfo.getProgressPercent();
        runOnUiThread(() -> pDialog.setProgress(progress));
    }

    /**
     * Service failures go to the current reader's error listener, which in doFileUpload shows the
     * message; the upload chain stops there.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        pDialog.dismiss();
        uploadReader.onErrorListener.onError("Could not upload. Please try again");
    }

    /**
     * The server body is handed to the reader's completion listener, so doFileUpload's reply
     * handling decides whether to continue with the next file.
     */
    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        uploadReader.onInternetCompleteListener.OnInternetComplete(serverResponse.getBodyAsString());
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }



}
