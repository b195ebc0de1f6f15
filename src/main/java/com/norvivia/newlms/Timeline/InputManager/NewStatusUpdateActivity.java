/*
 * Lets the user write a new timeline post or edit an existing post or draft, with a title,
 * markdown text and a horizontal list of attachments. onCreate reads intent extras to choose the
 * mode (edit, group or school post, shared content, MCQ share, going live) and offers to restore a
 * backup kept by StatusSaver. Saving runs saveNote, then createorEditGallery to get a gallery id,
 * then uploadAttachments, which uploads pending files one at a time through uploadAttachment and
 * doFileUpload, and ends in finalizeUpdate. The attachments list, the upload counters and the
 * static draftState are shared across these steps, and the menu sets the draft fields before it
 * calls saveNote.
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.NoteManager.NewNoteActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.EncodingComplete;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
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
import com.pkmmte.view.CircularImageView;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload-service callbacks are forwarded to the InternetReader of the file being uploaded. The
 * overrides near the end expose the text, title and attachments through StatusUpdateInterface.
 */
public class NewStatusUpdateActivity extends NewNoteActivity implements UploadStatusDelegate, StatusUpdateInterface {
    /**
     * Values for paymentType, which starts as FREE and is sent to the server as "paymenttype".
     */
    public static final String PAID = "Paid";
    public static final String FREE = "Free";
    public RxMDEditText content;

    public TextView currentSchoolSelection, currentTabSelection, currentPaymentSelection;
    /**
     * An empty Post for a new post. In edit mode it is replaced by the post parsed from the "post"
     * extra, and its id, group and gallery id are then used when saving and exiting.
     */
    public Post currentNotification = new Post();
    public DynamicRecyclerAdapter attachmentAdapter;
    /**
     * Index 0 always holds the "-1" placeholder row added by setUpRecycler, and real attachments
     * follow it. That is why "size() < 2" means no real attachment and "size() > 1" means at least
     * one.
     */
    final ArrayList<Attachment> attachments = new ArrayList<>();
    ProgressDialog pDialog;
    StatusSaver statusSaver;
    LinearLayout paymentSpinner;
    LinearLayout tabsLayout;
    /**
     * Set by setUpTab when the tab's integer value is above zero and the group is not a normal
     * channel. It limits the post to one file of expectedAttachmentType.
     */
    private boolean limitAttachmentCount = false;
    boolean isMCQ = false;
    /**
     * MCQ payload taken from the "data" extra or from the edited post's content. When isMCQ is
     * set, it is sent as "data" and the typed text is sent as "title".
     */
    String MCQData = "";
    GroupTab currentTab = new GroupTab();
    String paymentType = FREE;
    boolean requireTitle = true;
    EditText postTitle;
    RecyclerView recyclerView;
    /**
     * Position, within imagesToBeUploaded, of the file currently uploading.
     */
    int uploadCounter = 0;
    /**
     * Indices into attachments of the items not yet uploaded, collected by uploadAttachments.
     */
    ArrayList<Integer> imagesToBeUploaded = new ArrayList<>();
    /**
     * When non-empty it is sent as "postgrouptype" together with postGroupType. For "GROUP" it
     * also overrides "groupid".
     */
    public String postGroupSelection = "";
    public String postGroupType = "GROUP";
    private Bitmap image;
    private boolean isGroupPost = false;
    public boolean isEdit = false;
    private Group currentGroup;
    /**
     * From the "golive" extra. It makes the title required, adds "live" to the request and, after
     * publishing, fetches the new post before finishing.
     */
    boolean shouldGoLive = false;
    /**
     * Registered in onResume and unregistered in onPause. doFileUpload gives it each file's upload
     * id so that its callbacks report that upload.
     */
    private UploadServiceSingleBroadcastReceiver uploadReceiver;
    /**
     * Taken from the edited post's type or from the "type" extra. It stays null when neither
     * applies.
     */
    private String expectedAttachmentType;
    /**
     * Post type sent to the server. It is "Gallery" by default, "MCQ" for MCQ shares and edits, or
     * the "type" extra for group posts. getAdjustedType sends "VIDEO_2" as "VIDEO".
     */
    String type = "Gallery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_status_update);
        paymentSpinner = findViewById(R.id.payment);
        tabsLayout = findViewById(R.id.tabselection);

        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);

        setUpActivity();
        mHorizontalEditScrollView.setOnAttachImageClickListener(() -> {
            openMyCamera(true, (file, image, current) -> {

            }, false);
        });
        mHorizontalEditScrollView.setOnAttachmentClickListener(() -> {
            new ActionUtil(this).showAttachmentDialog(true, false);
        });
        postTitle = findViewById(R.id.title_edit);

        recyclerView = findViewById(R.id.recycler);
        // The dialog cannot be closed by the user; only the upload chain hides or dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        // Must run before loadCurrentActivity and handleIntents below, because they append to
        // attachments and notify the adapter, and the placeholder has to be at index 0.
        setUpRecycler();
        setTitle("New Post");
        CircularImageView imageView5 = findViewById(R.id.imageView5);
        global.loadWebImage(imageView5, getMyAccountSingleton().getImageUrl(), R.drawable.user, this);
        content = findViewById(R.id.edit_md);
        statusSaver = new StatusSaver(this, this);
        MentionsEffectUpdater.Update(this, content);
        // getStringExtra returns null when the extra is absent, so equals throws a
        // NullPointerException. The empty catch makes this block run only when "start" is present.
        try {
            if (getIntent().getStringExtra("start").equals("true")) {
                if (getIntent().getBooleanExtra("allfiles", false)) {
                    new ActionUtil(this).showAttachmentDialog(true, false);
                } else {
                    openMyCamera(true);
                }
            }
        } catch (Exception e) {
        }
        // Edit mode is entered only when the "edit" extra exists; an absent extra throws and is
        // skipped, as above.
        try {
            if (getIntent().getStringExtra("edit").equalsIgnoreCase("true")) {
                isDraft = getIntent().getBooleanExtra("draft", false);
                if (isDraft) {
                    setTitle("Edit Draft");
                } else {
                    setTitle("Edit Post");
                }
                // isEdit itself is set later, by loadCurrentActivity.
                currentNotification = new Post(getIntent().getStringExtra("post"));
                expectedAttachmentType = currentNotification.getType();
                if (currentNotification.isFromGroup()) {
                    postGroupSelection = currentNotification.getGroup().getId();
                    postGroupType = "GROUP";
                    isGroupPost = true;
                    currentGroup = currentNotification.getGroup();
                    // setUpSingleGroup binds the selection TextViews, which stay null until it
                    // runs, so it must come before the setText call.
                    setUpSingleGroup();
                    currentSchoolSelection.setText(currentNotification.getGroup().getName());
                    loadTabs(currentNotification.getGroup());
                }
                loadCurrentActivity();
            }
        } catch (Exception e) {
        }
        // Runs after edit loading, so shared text replaces any text loaded from the edited post.
        handleIntents();
        try {
            // A non-empty "group" extra means posting into a group. The group comes from the
            // "groupdata" JSON, and for the VIDEO, AUDIO and VIDEO_2 types the picker opens right
            // away.
            String channel = getIntent().getStringExtra("group");
            if (channel != null && channel.length() > 0) {
                isGroupPost = true;
                postGroupSelection = getIntent().getStringExtra("id");
                postGroupType = "GROUP";
                expectedAttachmentType = getIntent().getStringExtra("type");
                currentGroup = new Group(new JSONObject(getIntent().getStringExtra("groupdata")));

                setUpSingleGroup();
                loadTabs(currentGroup);
                setType(getIntent().getStringExtra("type"));
                if (getType().equalsIgnoreCase("VIDEO") ||
                        getType().equalsIgnoreCase("AUDIO") ||
                        getType().equalsIgnoreCase("VIDEO_2")) {
                    selectAttachment();
                }
            } else {
                // Reached when no group extra is present, giving the generic hint.
                content.setHint("What's on your mind?");
            }
        } catch (Exception e) {
        }

        try {
            // A school post sets the SCHOOL type; then createorEditGallery sends postgrouptype but
            // does not override groupid.
            String school = getIntent().getStringExtra("school");
            if (school != null && school.length() > 0) {
                postGroupSelection = getIntent().getStringExtra("id");
                postGroupType = "SCHOOL";
                currentSchoolSelection.setText(school);
            }
        } catch (Exception e) {

        }
        // Runs after the group block, so an MCQ share replaces any type set there.
        setUpMCQ();
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change backs up with code 2. Title updates use 1 and attachment
                // changes use 3.
                statusSaver.backUp(2);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // isEdit has already been set by loadCurrentActivity, so edits never get the restore
        // offer.
        if (statusSaver.hasBackUp()) {
            if (!isEdit) {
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
        shouldGoLive = getIntent().getBooleanExtra("golive", false);
        if (shouldGoLive) {
            // Both buttons of this alert do nothing; it only explains what to fill in.
            showAlert("Please set a topic, a short note and relevant images for the live broadcast", new OnAlertButtonClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelect() {

                }
            }, "OK");
        }
    }

    /**
     * Switches to MCQ sharing when the intent has share=true and type "MCQ". The title field is
     * hidden because the text box holds the MCQ title.
     */
    void setUpMCQ() {
        if (getIntent().getBooleanExtra("share", false) && getIntent().getStringExtra("type").equalsIgnoreCase("MCQ")) {
            isMCQ = true;
            setType("MCQ");
            MCQData = getIntent().getStringExtra("data");
            postTitle.setVisibility(View.GONE);
            setTitle("Share MCQ");
        }
    }

    /**
     * Shows the tab selection in place of the payment selector. Only new posts (the "isnew" extra)
     * take their tab from the intent.
     */
    public void loadTabs(Group group) {
        paymentSpinner.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("isnew", false)) {
            setUpTab();
        }
    }

    /**
     * Both callers set currentGroup before this runs, and the isNormalChannel check needs it.
     * Discussion tabs drop the title requirement, which saveNote checks through requireTitle.
     */
    private void setUpTab() {
        currentTabSelection.setText(getIntent().getStringExtra("tabname"));
        currentTab.setName(getIntent().getStringExtra("tabname"));
        currentTab.setId(getIntent().getStringExtra("tabid"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("tabname"));
        if (currentTab.isDiscussion()) {
            requireTitle = false;
            postTitle.setVisibility(View.GONE);
        }

        if (Global.getIntegerValue(currentTab.getId()) > 0 && !currentGroup.isNormalChannel()) {
            limitAttachmentCount = true;
        }
    }

    /**
     * The placeholder is marked uploaded so that uploadAttachments never picks it up.
     */
    void setUpRecycler() {
        Attachment attachment = new Attachment();
        attachment.setId("-1");
        attachment.setName("New Attachment");
        attachment.setUploaded(true);
        attachments.add(attachment);
        attachmentAdapter = new DynamicRecyclerAdapter(this, attachments) {
            @Override
            public int getLayout() {
                return R.layout.attachment_item;
            }

            @Override
            public boolean isFiltered(Object data, String constraint) {
                return false;
            }

            @Override
            public void getView(int position, Object data, View row) {
                Attachment attachment = (Attachment) data;
                ((TextView) row.findViewById(R.id.name)).setText(attachment.getName());
                ImageView imageView = row.findViewById(R.id.imageView21);
                ImageView deletebtn = row.findViewById(R.id.deletebtn);
                row.findViewById(R.id.instruct).setVisibility(View.GONE);
                // The placeholder row shows the instructions, opens the picker and has no delete
                // button. It returns early so none of the media handling below applies to it.
                if (attachment.getId().equals("-1")) {
                    row.findViewById(R.id.instruct).setVisibility(View.VISIBLE);
                    GlideApp.with(NewStatusUpdateActivity.this).load(R.drawable.ic_action_new_attachment_dark).into(imageView);
                    row.setOnClickListener(view -> selectAttachment());
                    deletebtn.setVisibility(View.GONE);
                    return;
                }
                deletebtn.setVisibility(View.VISIBLE);
                deletebtn.setOnClickListener(v -> deleteAttachment(attachment));
                row.findViewById(R.id.imageView25).setVisibility(View.GONE);
                // Uploaded media loads from server URLs. A local video's snapshot is encoded to
                // PNG bytes and passed to Glide, and any failure leaves the view unchanged.
                switch (attachment.getType()) {
                    case ("VIDEO"): {
                        row.findViewById(R.id.imageView25).setVisibility(View.VISIBLE);
                        if (attachment.isUploaded()) {
                            global.loadWebImage(imageView, attachment.getVideoSnapshotUrlFromName(), NewStatusUpdateActivity.this);
                        } else {
                            try {
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                Attachment.getSnapshot(NewStatusUpdateActivity.this, attachment.getFilePath()).compress(Bitmap.CompressFormat.PNG, 100, bytes);
                                GlideApp.with(NewStatusUpdateActivity.this).asBitmap().load(bytes.toByteArray()).into(imageView);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // videos fall through so the image preview below is applied as well
                    case ("IMAGE"): {
                        if (attachment.isUploaded()) {
                            global.loadWebImage(imageView, attachment.getImageUrl(), NewStatusUpdateActivity.this);
                            break;
                        } else {
                            // A local image with an empty path, such as a shared Uri that could
                            // not be cached, is shown straight from its Uri.
                            if (attachment.getFilePath().length() < 1) {
                                imageView.setImageURI(attachment.getUri());
                            } else {
                                GlideApp.with(NewStatusUpdateActivity.this)
                                        .load(new File(attachment.getFilePath()))
                                        .into(imageView);
                            }
                            break;
                        }
                    }
                    default:
                        // Any other type shows the attachment's own icon.
                        imageView.setImageResource(attachment.getIcon());
                }

                // This view is made visible only for videos. Tapping it offers to view or remove
                // the attachment.
                row.findViewById(R.id.imageView25).setOnClickListener(view -> viewOrRemoveAttachment(attachment));
            }


        };

        // attachToRecyclerView throws IllegalStateException if a fling listener is already set.
        // Clearing it first lets setUpRecycler run again on the same view.
        recyclerView.setOnFlingListener(null);
        SnapHelper startSnapHelper = new PagerSnapHelper();
        startSnapHelper.attachToRecyclerView(recyclerView);

        RecyclerView.ItemDecoration itemDecoration = new LinePagerIndicatorDecoration(getInstance());
        // removeItemDecorationAt throws when there is no decoration; the catch ignores that.
        // Together with the add at index 0, this keeps a single indicator decoration.
        try {
            recyclerView.removeItemDecorationAt(0);
        } catch (Exception e) {

        }
        recyclerView.addItemDecoration(itemDecoration, 0);
        recyclerView.setAdapter(attachmentAdapter);
        recyclerView.setLayoutManager(attachmentAdapter.getHorizontalLayoutManager());
    }

    /**
     * Without a limit, the general attachment dialog is used. With a limit, the flow depends on
     * expectedAttachmentType. Only the dialog and file-picker paths here pass an attachment to
     * updateActivityFromAttachment; the recorder and camera paths get no callback here.
     */
    private void selectAttachment() {
        if (!limitAttachmentCount) {
            new ActionUtil(this).showAttachmentDialog(true, false, action -> {
                Attachment attachment = (Attachment) action;
                updateActivityFromAttachment(attachment);
            });
        } else {
            if (expectedAttachmentType.equalsIgnoreCase("AUDIO")) {
                showFileSelectionOption(new DynamicMenuButton("Record Audio", () -> {
                    new ActionUtil(getInstance()).openAudioRecorder();
                }));
            } else if (expectedAttachmentType.equalsIgnoreCase("VIDEO_2")) {
                new ActionUtil(getInstance()).openCamtasia();
            } else if (expectedAttachmentType.equalsIgnoreCase("PDF")) {
                selectStorageAndOpen(true, object -> {
                    Attachment attachment = (Attachment) object;
                    updateActivityFromAttachment(attachment);
                });
            } else if (expectedAttachmentType.equalsIgnoreCase("VIDEO")) {
                showFileSelectionOption(new DynamicMenuButton("Record Video", () -> {
                    // The recording is named "<millis>_<account id>.mp4".
                    new ActionUtil(getInstance()).startVideoRecording(System.currentTimeMillis() + "_" + getMyAccountSingleton().getId() + ".mp4", null);
                }));
            } else if (expectedAttachmentType.equalsIgnoreCase("NOTE")) {
                openMyCamera(true, (file, image, current) -> {

                }, false);
            } else {
                new ActionUtil(this).showAttachmentDialog(true, false, action -> {
                    Attachment attachment = (Attachment) action;
                    updateActivityFromAttachment(attachment);
                });
            }
        }
    }

    /**
     * Shows a bottom sheet with the given option followed by "Select From Files". The picked file
     * goes through the usual count and type checks.
     */
    void showFileSelectionOption(DynamicMenuButton option) {
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        options.add(option);
        options.add(new DynamicMenuButton("Select From Files", () -> {
            selectStorageAndOpen(true, object -> {
                Attachment attachment = (Attachment) object;
                updateActivityFromAttachment(attachment);
            });
        }));
        showBottomSheet("Options", options, R.drawable.def_logo);
    }

    /**
     * "View Attachment" is offered only for files that are not uploaded, since it opens the local
     * file path. Errors while opening are ignored.
     */
    private void viewOrRemoveAttachment(Attachment attachment1) {
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        if (!attachment1.isUploaded())
            options.add(new DynamicMenuButton("View Attachment", () -> {
                try {
                    FileOpen.openFile(NewStatusUpdateActivity.this, new File(attachment1.getFilePath()));
                } catch (Exception e) {

                }
            }));
        options.add(new DynamicMenuButton("Remove Attachment", () -> {
            deleteAttachment(attachment1);
        }));
        showBottomSheet("View or Delete", options, null);
    }

    /**
     * An uploaded attachment is removed from the list only after the server confirms its deletion.
     * A local one is removed at once and the backup is refreshed.
     */
    private void deleteAttachment(Attachment attachment) {
        showAlert("Click 'Remove' to remove file", "Remove", "Cancel", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                if (attachment.isUploaded()) {
                    deleteOnline(attachment, action -> {
                        attachments.remove(attachment);
                        attachmentAdapter.notifyDataSetChanged();
                    });
                } else {
                    attachments.remove(attachment);
                    attachmentAdapter.notifyDataSetChanged();
                    statusSaver.backUp(3);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the account id and the attachment id. The listener runs only when the reply equals
     * "OK", ignoring case. Any other reply is toasted, and connection errors show a fixed toast.
     */
    void deleteOnline(Attachment attachment, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?delete=true");
        reader.addParams("id", getMyAccountSingleton().getId());
        reader.addParams("imageid", attachment.getId());
        reader.setProgressMessage("Deleting file. Please wait");
        reader.setOnErrorListener(error -> {
            toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(response -> {
            if ("OK".equalsIgnoreCase(response)) {
                toast("File deleted");
                listener.onComplete(null);
            } else {
                toast(response);
            }
        });
        reader.start();
    }

    public void createorEditGallery(String title, String content, OnActionCompleteListener listener) {
        // Audio and video posts need one real attachment besides the placeholder, plus a title. If
        // expectedAttachmentType is null, equalsIgnoreCase throws, the catch swallows it and these
        // checks are skipped.
        try {
            if (expectedAttachmentType.equalsIgnoreCase("AUDIO") ||
                    expectedAttachmentType.equalsIgnoreCase("VIDEO") ||
                    expectedAttachmentType.equalsIgnoreCase("VIDEO_2")) {
                if (attachments.size() < 2) {
                    toast("Post should contain at least 1 audio or video");
                    return;
                }
                if (title.length() < 1) {
                    showalert("Kindly enter a title");
                    return;
                }
            }
        } catch (Exception e) {

        }
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?gallery=true");
        // Later puts overwrite earlier ones. groupid can be replaced by postGroupSelection, and
        // for MCQ, data and title are replaced by MCQData and the typed text.
        Map<String, String> postValues = new HashMap<>();
        postValues.put("name", title);
        if (currentNotification.isFromGroup()) {
            postValues.put("groupid", currentNotification.getGroup().getId());
        } else {
            postValues.put("groupid", "");
        }
        // In edit mode the post id is sent both as "id", with edit=true, and as "postid".
        if (isEdit) {
            postValues.put("id", currentNotification.getId());
            postValues.put("edit", "true");
        }
        postValues.put("myid", getMyAccountSingleton().getId());
        if (shouldGoLive) {
            postValues.put("live", "true");
        }
        postValues.put("data", content);
        // The text is also sent Base64-encoded. loadCurrentActivity prefers a decoded "rawdata"
        // extra over the plain content.
        postValues.put("rawdata", MyBase64.encode(content));
        postValues.put("tab", currentTab.getId());
        // Set by onOptionsItemSelected just before saveNote.
        postValues.put("draft", draftState);
        postValues.put("paymenttype", paymentType);
        Log.d("fgffgfgfgfgf", draftState + ">>>" + currentNotification.getId() + ">>>>>" + isEdit);
        // A broadcast sends the current school's fixed id as both "broadcast" and "school_id".
        if (getIntent().getBooleanExtra("broadcast", false)) {
            postValues.put("broadcast", getCurrentSchoolSingleton().getFixedId(getInstance()));
            postValues.put("school_id", getCurrentSchoolSingleton().getFixedId(getInstance()));
        }
        if (postGroupSelection.length() > 0) {
            postValues.put("postgrouptype", postGroupType);
            if (postGroupType.equalsIgnoreCase("GROUP")) {
                postValues.put("groupid", postGroupSelection);
            }
        }
        postValues.put("title", postTitle.getText().toString());
        if (isMCQ) {
            postValues.put("data", MCQData);
            postValues.put("title", content);
        }
        if (isEdit) {
            postValues.put("postid", currentNotification.getId());
        }
        postValues.put("type", getAdjustedType());
        reader.setParams(postValues);

        reader.setProgressMessage("Creating new post. Please wait");
        if (isEdit) {
            reader.setProgressMessage("Updating post");
        }
        reader.setOnInternetCompleteListener(response -> {
            // Success replies have the form "OK|<id>", for example "OK|57" gives the gallery id
            // "57". Any other reply is shown to the user and the listener is not called.
            if (response.contains("OK|")) {
                String id = Global.split(response, "|")[1];
                listener.onComplete(id);
            } else {
                showalert(response);
            }
        });

        reader.start();
    }

    /**
     * Example: a type of "VIDEO_2" is sent as "VIDEO", and "IMAGE" is sent unchanged.
     */
    private String getAdjustedType() {
        if (getType().equalsIgnoreCase("VIDEO_2")) {
            return "VIDEO";
        } else {
            return getType();
        }
    }

    /**
     * Example: for [placeholder, uploaded image, new video, new PDF], imagesToBeUploaded becomes
     * [2, 3] and the upload starts with index 2. With nothing pending, get(0) throws
     * IndexOutOfBoundsException, and the catch, seeing an empty list, completes the post without
     * uploads. A non-empty list in the catch means a real failure.
     */
    public void uploadAttachments(String id) {
        try {
            uploadCounter = 0;
            imagesToBeUploaded = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                if (!attachments.get(i).isUploaded()) {
                    imagesToBeUploaded.add(i);
                }
            }
            uploadAttachment(imagesToBeUploaded.get(0), id);
        } catch (Exception e) {
            if (!imagesToBeUploaded.isEmpty()) {
                pDialog.dismiss();
                showalert("Could not upload. Please try again");
                return;
            }
            pDialog.hide();
            if (isEdit) {
                new ActionUtil(this).showExitAlert("Post updated successfully", new StringSelectionListener() {
                    @Override
                    public void onSelection(String selected) {
                        exitWithIntent();
                        statusSaver.clear();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                finalizeUpdate(id, "OK");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While paused, the receiver is unregistered, so the upload callbacks below do not reach
        // this activity.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    /**
     * The id parameter is an index into attachments. Images with a local path are compressed
     * first; other files are sent from their path, or from a stream when there is no path.
     */
    void uploadAttachment(int id, String galleryId) {
        InternetReader reader = new InternetReader(this);
        Attachment attachment = attachments.get(id);
        Log.d("sssssss", "uploading..." + attachment.getFilePath() + ">>>" + attachment.getUri());
        // Example: with two pending files and uploadCounter at 0, the message reads "Uploading
        // file 1 of 2".
        pDialog.setMessage("Uploading file " + (uploadCounter + 1) + " of " + imagesToBeUploaded.size() + ". Please wait.");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();

        reader.setUrl("functions.php?upload=true");

        reader.addParams("id", getMyAccountSingleton().getId());
        reader.addParams("image", attachments.get(id).getName());
        reader.setShowProgress(false);
        if (attachment.getType().equals("IMAGE") && attachment.getFilePath().length() > 0) {
            // onPostExecute runs on the main thread. It points the attachment at the compressed
            // file before uploading it.
            new ImageCompressionAsyncTask(attachment.getFileName()) {
                @Override
                protected void onPostExecute(File imageFile) {
                    attachment.setFilePath(imageFile.getAbsolutePath());
                    doFileUpload(reader, imageFile, galleryId, id, attachment);
                }
            }.execute(attachments.get(id).getFilePath());
        } else {
            File file = null;
            if (attachment.getFilePath().length() > 0) {
                file = new File(attachment.getFilePath());
            }
            doFileUpload(reader, file, galleryId, id, attachment);
        }
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        int percentage = uploadInfo.getProgressPercent();
        runOnUiThread(() -> {
            pDialog.setProgress(percentage);
        });
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        pDialog.dismiss();
        uploadReader.onErrorListener.onError("Could not upload. Please try again");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        uploadReader.onInternetCompleteListener.OnInternetComplete(serverResponse.getBodyAsString());
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {

    }

    /**
     * Reader of the file currently uploading. It is replaced for each file, which works because
     * files upload one at a time.
     */
    InternetReader uploadReader;

    /**
     * Attaches either the file or, when there is none, a stream with the attachment's size. It
     * adds the gallery id and, for videos and audio, a duration sent as "videotime".
     */
    void doFileUpload(InternetReader reader, File imageFile, String galleryId, int id, Attachment attachment) {
        try {
            uploadReader = reader;

            if (imageFile != null) {
                reader.addInputStreamBody(imageFile);
            } else {
                reader.addInputStreamBody("Image", attachment.getFileSize(NewStatusUpdateActivity.this), attachment.getInputStream(NewStatusUpdateActivity.this));
            }

            reader.addAttachment(attachment);
            reader.addParams("albumid", galleryId);
            reader.addParams("type", "gallery");

            if (attachment.getType().equalsIgnoreCase("VIDEO")) {
                // send a video thumbnail along with the upload
                reader.addParams("snapshot", attachment.getVideoSnapShotAsString(NewStatusUpdateActivity.this, true));
                reader.addParams("videotime", attachment.getVideoLengthAsString(NewStatusUpdateActivity.this));
            }
            if (attachment.isAudio()) {
                reader.addParams("videotime", attachment.getAudioLengthAsString(NewStatusUpdateActivity.this));
            }
            reader.setOnErrorListener((message) -> {
                pDialog.dismiss();
                showAlert(message);
            });
            // Example with two pending files: after the first "OK", uploadCounter becomes 1, which
            // is below 2, so index imagesToBeUploaded.get(1) uploads next. After the second, it
            // becomes 2, the dialog hides and finalizeUpdate runs. Marking the file uploaded keeps
            // a later run from sending it again.
            reader.setOnInternetCompleteListener(response -> {
                if ("OK".equalsIgnoreCase(response)) {
                    attachments.get(id).setUploaded(true);
                    uploadCounter++;
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), galleryId);
                    } else {
                        pDialog.hide();
                        playsound(R.raw.post_main);
                        finalizeUpdate(galleryId, response);
                    }
                } else {
                    // A failed file is skipped and the chain moves on. If the failed file was the
                    // last one, the post is finalised without it.
                    toast(response);
                    uploadCounter++;
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), galleryId);
                    } else {
                        pDialog.hide();
                        finalizeUpdate(galleryId, "OK");
                    }
                }
            });
            reader.setOnProgressChangeListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    runOnUiThread(() -> {
                        pDialog.setProgress(progress);
                    });
                }

                @Override
                public void onProgressCompleted() {

                }
            });
            // Each file gets a fresh UUID. The receiver is set to it before the upload starts, so
            // it reports only this upload.
            String uploadUUID = UUID.randomUUID().toString();
            uploadReceiver.setUploadID(uploadUUID);
            reader.uploadAllData(this, uploadUUID);
        } catch (Exception e) {
            // Any failure while preparing the request, such as opening the stream, dismisses the
            // dialog and ends the chain.
            pDialog.dismiss();
            showAlert("Could not upload. Please try again");
        }
    }

    private void updateActivityFromAttachment(Attachment attachment) {
        // "size() > 1" means a real attachment is already present next to the placeholder.
        if (limitAttachmentCount && attachments.size() > 1) {
            toast("Only one file is allowed for this post");
        } else {
            if (expectedAttachmentType != null) {
                // With a limit, the type must match expectedAttachmentType, unless the expected
                // type is NOTE or a VIDEO is given for VIDEO_2. Example: expected "PDF" with an
                // "IMAGE" toasts "Only pdf attachments are allowed for this post".
                if (limitAttachmentCount &&
                        !attachment.getType().equalsIgnoreCase(expectedAttachmentType) && !expectedAttachmentType.equalsIgnoreCase("NOTE") && !(expectedAttachmentType.equalsIgnoreCase("VIDEO_2") && attachment.getType().equalsIgnoreCase("VIDEO"))) {
                    toast("Only " + expectedAttachmentType.toLowerCase() + " attachments are allowed for this post");
                    return;
                }
            }
            attachments.add(attachment);
            attachmentAdapter.notifyDataSetChanged();
            statusSaver.backUp(3);
        }
    }

    /**
     * currentGroup must be set before this runs, since its name is shown.
     */
    private void setUpSingleGroup() {
        currentSchoolSelection = findViewById(R.id.currentSchool);
        currentTabSelection = findViewById(R.id.currentTab);
        currentPaymentSelection = findViewById(R.id.paymentOptions);
        currentSchoolSelection.setText(currentGroup.getName());
    }

    @Override
    public Group getCurrentGroup() {
        return (postGroupType == "GROUP" ? currentGroup : new Group());
    }

    @Override
    public void saveNote() {
        // The text must be longer than one character, so a single character counts as empty.
        final String app = content.getText().toString();
        if (app.length() > 1) {
            // A title is required only for live or group posts on tabs that need one.
            if (postTitle.getText().toString().length() < 1 && ((shouldGoLive || isGroupPost) && requireTitle)) {
                toast("Title is empty");
                return;
            }
            // Group posts first run the channel-picture step, then the user-picture step, then
            // create the gallery and upload. If the channel step throws, it is skipped. Edits
            // upload into the post's existing gallery id, not the id the server returns.
            if (postGroupType == "GROUP") {
                try {
                    new ActionUtil(this).addChannelProfilePictureFirst(getCurrentGroup(), groupArgs -> {
                        currentGroup = (Group) groupArgs;
                        new ActionUtil(this).addUserProfilePictureFirst(args -> {
                            createorEditGallery(postTitle.getText().toString(), app, action -> {
                                String galleryId = (String) action;
                                uploadAttachments(isEdit ? currentNotification.getGalleryId() : galleryId);
                            });
                        });
                    });
                } catch (Exception e) {
                    new ActionUtil(this).addUserProfilePictureFirst(args -> {
                        createorEditGallery(postTitle.getText().toString(), app, action -> {
                            String galleryId = (String) action;
                            uploadAttachments(isEdit ? currentNotification.getGalleryId() : galleryId);
                        });
                    });
                }
            } else {
                new ActionUtil(this).addUserProfilePictureFirst(args -> {
                    createorEditGallery(postTitle.getText().toString(), app, action -> {
                        String galleryId = (String) action;
                        uploadAttachments(isEdit ? currentNotification.getGalleryId() : galleryId);
                    });
                });
            }

        } else {
            toast("Text is empty");
        }

    }

    /**
     * Marks the activity as editing, loads text, title and attachments, and marks each existing
     * attachment as uploaded so it is not sent again.
     */
    public void loadCurrentActivity() {
        isEdit = true;
        try {
            content.setText(currentNotification.getContent());
            String rawData = getIntent().getStringExtra("rawdata");
            if (rawData != null) {
                content.setText(MyBase64.decodeToString(rawData));
            }
            updatePostTitle(currentNotification.getTitle(), true);

            Log.d("ffffffff", "loading post with >>>" + currentNotification.getAttachments().size());
            for (Attachment attachment : currentNotification.getAttachments()) {
                attachment.setUploaded(true);
                attachments.add(attachment);
            }
            attachmentAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
        try {
            // If the "type" extra is absent, equalsIgnoreCase throws before the assignment, so
            // isMCQ keeps its previous value. For an MCQ, the post title becomes the text and the
            // post content becomes MCQData.
            isMCQ = getIntent().getStringExtra("type").equalsIgnoreCase("MCQ");
            if (isMCQ) {
                content.setText(currentNotification.getTitle());
                MCQData = currentNotification.getContent();
                postTitle.setVisibility(View.GONE);
                setType("MCQ");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void updatePostTitle(String title, boolean autoSave) {
        // autoSave triggers a backup with code 1.
        postTitle.setText(title);
        if (autoSave)
            statusSaver.backUp(1);
        title.trim().length();
    }

    @Override
    public void refreshAdapter() {
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * ACTION_SEND text fills the text box. A single shared image also fills the text and then
     * handles the image. ACTION_SEND_MULTIPLE handles images only. Any other intent with a "name"
     * extra carries text or a JSON array of images.
     */
    void handleIntents() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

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
            try {
                if (getIntent().getStringExtra("name") != null) {
                    String content = getIntent().getStringExtra("text");
                    String data = getIntent().getStringExtra("images");
                    if (!getIntent().getBooleanExtra("isImage", false))
                        this.content.setText(content);
                    else
                        handleImages(data);
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Allow sharing images to this app
     */
    void handleImages(String optionsData) {
        // Expects a JSON array of objects whose "image" field holds a Uri string. More than one
        // image goes to GalleryUploader, and this activity finishes. One image becomes a Base64
        // JPEG attachment. An empty array throws at getJSONObject(0) and nothing happens.
        try {
            JSONArray array = new JSONArray(optionsData);
            if (array.length() > 1) {
                ArrayList<ImageEntry> images = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Uri imageUri = Uri.parse(array.getJSONObject(i).getString("image"));
                    // Content Uris are turned into file Uris through the MediaStore DATA column.
                    if (imageUri.getScheme().equals("content")) {
                        Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                        cursor.moveToFirst();
                        int idx =
                                cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        imageUri = Uri.fromFile(new File(cursor.getString(idx)));
                    }
                    images.add(ImageEntry.from(imageUri));
                }

                Intent uploadIntent = new Intent(NewStatusUpdateActivity.this, GalleryUploader.class);
                uploadIntent.putExtra("images", convertToJSONArray(images).toString());
                uploadIntent.putExtra("update", true);
                startActivity(uploadIntent);
                finish();
            } else {
                Uri imageUri = Uri.parse(array.getJSONObject(0).getString("image"));
                image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                byte[] b = bytes.toByteArray();
                Attachment attachment = new Attachment();
                attachment.setData(MyBase64.encode(b));
                attachment.setType("IMAGE");
                updateActivityFromAttachment(attachment);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the order of the entries, one JSON object per entry.
     */
    public JSONArray convertToJSONArray(ArrayList<ImageEntry> imageEntries) {
        JSONArray jsonArray = new JSONArray();
        for (ImageEntry image : imageEntries) {
            jsonArray.put(image.getAsJsonObject());
        }
        return jsonArray;
    }

    void handleSendText(Intent intent) {
        try {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The text is replaced only when EXTRA_TEXT is present.
            if (sharedText != null)
                content.setText(sharedText);
        } catch (Exception e) {

        }
    }

    /**
     * On success the image goes to the crop screen instead of being attached directly. In the
     * fallback, a failure toasts the first exception.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            try {
                String filePath = null;

                // A content Uri is resolved to a file path through MediaStore. Other schemes are
                // copied to a cached PNG. If either fails, a cached copy is attached as an image.
                if (imageUri.getScheme().equals("content")) {
                    Cursor cursor =
                            this.getContentResolver().query(imageUri, null, null, null, null);
                    cursor.moveToFirst();
                    int idx =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(idx);
                } else {
                    filePath = getFileFromUri().getAbsolutePath();
                }
                startCropImageActivity(Uri.fromFile(new File(filePath)));
            } catch (Exception e) {
                try {
                    Attachment attachment = new Attachment();
                    attachment.setUri(imageUri);
                    attachment.setType("IMAGE");
                    File file = getFileFromUri(imageUri, "shared.png");
                    if (file != null) attachment.setFilePath(file.getAbsolutePath());
                    updateActivityFromAttachment(attachment);
                } catch (Exception e1) {
                    toast(e.toString());
                }
            }
        }
    }

    /**
     * Reads the stream of the current share intent into "temp.png" in the cache, overwriting any
     * earlier copy.
     */
    private File getFileFromUri() {
        return getFileFromUri(ShareCompat.IntentReader.from(this).getStream(), "temp.png");
    }

    /**
     * Copies the shared image into a cached PNG of the given name, so it can be read as a file.
     */
    private File getFileFromUri(Uri imageUri, String name) {
        // Returns null on any failure. For example, an unreadable image makes decodeStream return
        // null, compress then throws and the catch returns null.
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

            File tempFile = new File(getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(tempFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

            // Made readable by all, so the file can be read from outside this app as well.
            tempFile.setReadable(true, false);
            return tempFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each image goes through updateActivityFromAttachment, so the count and type limits apply one
     * by one.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                Uri imageUri = imageUris.get(i);
                Attachment attachment = new Attachment();
                attachment.setType("IMAGE");
                attachment.setUri(imageUri);
                // each image gets its own cached file, which the upload reads
                File file = getFileFromUri(imageUri, "shared" + i + ".png");
                if (file != null) attachment.setFilePath(file.getAbsolutePath());
                updateActivityFromAttachment(attachment);
            }
        }
    }

    /**
     * A live post looks up the new post id from the album id, fetches that post and then finishes.
     * Otherwise it clears the backup, exits and posts a sticky TimelineRefreshEvent, which
     * subscribers that register later still receive.
     */
    void exitAfterPublish(String galleryId) {
        try {
            if (shouldGoLive) {
                new ActionUtil(this).getPostIdByAlbumId(galleryId, id -> {
                    String newPostId = (String) id;
                    new ActionUtil(this).fetchNotification(newPostId, post -> {
                        Post post1 = (Post) post;
                        finish();
                    }, true, "Setting up live broadcast");
                });
            } else {
                toast("Post published successfully");
                statusSaver.clear();
                exitWithEmptyIntent();
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
            }
        } catch (Exception e) {

        }
    }

    /**
     * New posts that came from the save menu item publish the draft before exiting. Edits show the
     * result and exit only when the message contains "OK". The new-post path does not check the
     * message.
     */
    public void finalizeUpdate(String albumId, String message) {
        if (!isEdit) {
            if (updateDraftAfterPost) {
                new FunctionCaller(this).publishDraft(response -> {
                    exitAfterPublish(albumId);
                }, albumId, currentNotification);
            } else {
                exitAfterPublish(albumId);
            }
        } else {
            if (message.contains("OK")) {
                showAlert("Post Updated", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        exitWithIntent();
                        statusSaver.clear();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            } else
                //error
                showalert(message);
        }
    }

    private void exitWithIntent() {
        // Only a post with an id, meaning an edit, returns its id with RESULT_OK. Otherwise no
        // result is set.
        if (currentNotification.getId().length() > 0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("id", currentNotification.getId());
            setResult(Activity.RESULT_OK, resultIntent);
        }
        exitWithEmptyIntent();
    }

    @Override
    public void onBackPressed() {
        double_press_back();
    }

    private long back_pressed;

    @Override
    public void double_press_back() {
        // Example: a press at 10000 ms stores the time; a press at 11500 exits because 10000 +
        // 2000 > 11500, while one at 12500 shows the toast again. back_pressed starts at 0, so the
        // first press only shows the toast.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            exitWithIntent();
        } else
            Toast.makeText(getBaseContext(), "Press back again to exit"
                    , Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();

    }

    private String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }


    /**
     * "true" saves a new draft, "update" updates a draft, "save" publishes a draft and "false" is
     * the default. Being static, it is shared by all instances of this activity.
     */
    static String draftState = "false";
    boolean isDraft = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_note_new, menu);
        menu.findItem(R.id.edititle).setVisible(false);
        // Viewing drafts is offered only for new posts. Saving a draft is offered for new posts or
        // when editing a draft.
        menu.findItem(R.id.viewdraft).setVisible(!isEdit);
        menu.findItem(R.id.savedraft).setVisible((!isEdit || isDraft));
        return true;
    }

    boolean updateDraftAfterPost = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.savedraft) {
            // Editing a draft updates it; otherwise the post is marked as a new draft.
            if (isDraft) {
                draftState = "update";
            } else {
                isDraft = true;
                draftState = "true";
            }
            saveNote();
            return true;
        }
        if (id == R.id.save) {
            // A draft is published with "save". A new post is first saved as a draft and
            // updateDraftAfterPost makes finalizeUpdate publish it once uploads finish. In edit
            // mode, finalizeUpdate does not read updateDraftAfterPost.
            if (isDraft) {
                draftState = "save";
                isDraft = false;
                saveNote();
            } else {
                isDraft = true;
                draftState = "true";
                updateDraftAfterPost = true;
                saveNote();
            }

            return true;
        }
        if (id == R.id.viewdraft) {
            startActivity(DraftViewerActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        updateActivityFromAttachment(attachment);
    }

    @Override
    public void onImageSelected(Attachment attachment) {
        updateActivityFromAttachment(attachment);
    }

    @Override
    public void onVideoRecorded(Attachment attachment) {
        updateActivityFromAttachment(attachment);
    }

    @Override
    public void onFileSelected(Attachment attachment) {
        updateActivityFromAttachment(attachment);
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        // Several picked images are appended directly, without the checks in
        // updateActivityFromAttachment, with their type guessed from the file name. A single image
        // goes to the crop screen.
        if (images.size() > 1) {
            for (ImageEntry entry : images) {
                Attachment attachment = new Attachment();
                attachment.setName(new File(entry.path).getName());
                attachment.setUri(Uri.fromFile(new File(entry.path)));
                attachment.setFilePath(entry.path);
                attachment.guessFileTypeFromName(attachment.getName());
                attachments.add(attachment);
            }
            attachmentAdapter.notifyDataSetChanged();
            statusSaver.backUp(3);
        } else {
            startCropImageActivity(Uri.fromFile(new File(images.get(0).path)));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EncodingComplete encodingComplete) {
        Log.d("sasfasfasf", "encoding complete " + encodingComplete.getFilepath());
        addWhiteScreenVideo(encodingComplete.getFilepath());
        EncodingComplete stickyEvent =
                EventBus.getDefault().getStickyEvent(EncodingComplete.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Wraps the encoded file as a VIDEO attachment, which then passes through the usual limit
     * checks.
     */
    void addWhiteScreenVideo(String filePath) {
        Attachment attachment = new Attachment();
        attachment.setFilePath(filePath);
        attachment.setType("VIDEO");
        attachment.setType("VIDEO");
        updateActivityFromAttachment(attachment);
    }

    @Override
    public String getContent() {
        return content.getText().toString();
    }

    @Override
    public String getPostTitle() {
        return postTitle.getText().toString();
    }

    @Override
    public ArrayList<Attachment> getAttachments() {
        // Returns the live list, placeholder included, so changes made through it affect the
        // adapter's data.
        return attachments;
    }

    @Override
    public void restoreBackUpText(String data) {
        // Setting the text fires the text watcher, which backs up again with code 2.
        content.setText(data);
    }

    @Override
    public void refreshPostType(JSONObject postType) {

    }

    @Override
    public String getPostType() {
        return "";
    }
}
