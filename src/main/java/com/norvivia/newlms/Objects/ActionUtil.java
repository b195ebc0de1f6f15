/*
 * Gathers the app's user actions behind one helper bound to a ManagedActivity: server calls
 * through InternetReader, list and picker dialogs, system file downloads, audio playback, and
 * launches of the app's other screens with their intent extras. Most network methods build a fresh
 * InternetReader, add parameters, attach a success listener and an error listener, then start it,
 * so results arrive later through callbacks such as OnActionCompleteListener rather than as return
 * values. Long overload chains fill in defaults and end in one method that does the work. Instance
 * fields carry state between calls (the latest list dialog, the active download, batch and
 * image-download positions), static fields are shared by every instance, and sticky EventBus
 * events tell other screens to refresh after channel, course or timeline changes.
 */
package com.norvivia.newlms.Objects;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.newlms.AccountManager.TermsAndConditionsActivity;
import com.norvivia.newlms.AssignmentManager.AssignmentSubmissionActivity;
import com.norvivia.newlms.AssignmentManager.AssignmentViewerActivity;
import com.norvivia.newlms.AssignmentManager.NewSubjectiveAssignmentActivity;
import com.norvivia.newlms.Camera.CameraCaptureActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.ExamActivity;
import com.norvivia.newlms.Exams.ExamPreviewActivity;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.ChannelCategory;
import com.norvivia.newlms.Groups.ChannelMembersViewerActivity;
import com.norvivia.newlms.Groups.NewChannelCreator.NewChannelCreator;
import com.norvivia.newlms.Groups.SetUp.AllChannelOrganiser;
import com.norvivia.newlms.Groups.UserListViewerActivity;
import com.norvivia.newlms.Groups.UserSelectionActivity;
import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManageUsers.SubjectRegistrationActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.CartUpdateEvent;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.NewChannelNotificationEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.PageFlipper.PageFlipGalleryActivity;
import com.norvivia.newlms.Payment.ActivationPinManagerActivity;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.PocketMoney.PocketMoneyActivity;
import com.norvivia.newlms.QuestionBankManager.AssessmentSettingsActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.AppAccessManagementActivity;
import com.norvivia.newlms.School.DashboardManagerActivity;
import com.norvivia.newlms.School.SchoolSelectionActivity;
import com.norvivia.newlms.Timeline.CommentActivity;
import com.norvivia.newlms.Timeline.OfflinePostDB;
import com.norvivia.newlms.Timeline.SubscriberCounterActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FileOpen;
import com.norvivia.newlms.Utils.FileOpenUtil;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.ObjectCheckerAdapter;
import com.norvivia.newlms.Utils.ObjectListAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnErrorListener;
import com.norvivia.newlms.Utils.OnInternetCompleteListener;
import com.norvivia.newlms.Utils.OnObjectCheckedListener;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.VideoPlayers.VideoStreamingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is tied to one activity for its whole life. Many methods here create a new
 * ActionUtil for a sub-step, so per-instance fields such as loginbox2, copyPosition or
 * currentGroup belong to whichever instance ran that step, while the static fields are visible to
 * all of them.
 */
public class ActionUtil {

    /**
     * The activity that every dialog, toast, permission request, intent and InternetReader in this
     * class is built on; it is set once in the constructor and never replaced.
     */
    ManagedActivity managedActivity;
    /**
     * Request code for the UserSelectionActivity launch in showUserFinder; the caller's listener
     * is parked in the static userSelectionListener just before that launch.
     */
    public static final int GET_USER_STRING_CODE = 3950;
    public static final int REQUEST_RECORD_AUDIO = 123;
    /**
     * Request code shared by both CameraCaptureActivity launches, from openCamtasia and from
     * startVideoRecording, so the result handler cannot tell them apart by code alone.
     */
    public static final int VIDEO_RECORDING_REQUEST = 3254;
    public static final int CAMERA_RQ = 6969;
    /**
     * One fixed file path used by every recording flow: openAudioRecorder hands this same path
     * both to CommentProcessor and to onVoiceRecordedListener, so all recordings refer to the same
     * file name.
     */
    public static String AUDIO_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";
    /**
     * fontManagerDialog is set by showFontManager and checkerDialog by showObjectCheckerDialog;
     * the checker's click handlers dismiss whatever checkerDialog holds at the moment they run.
     */
    AlertDialog fontManagerDialog, checkerDialog;
    /**
     * Holds the voice-recorder dialog most recently created by showDialogVoiceRecorder; it is
     * replaced on every call.
     */
    public AlertDialog recordAlertDialog;

    /**
     * Epoch milliseconds of the last accepted scan; the scan handler moves it forward only when
     * more than one second has passed since the stored value.
     */
    private Long lastTime = 0L;
    /**
     * The list dialog most recently built by showObjectListDialog or showObjectRecyclerDialog on
     * this instance. Item clicks, the Close button and the empty view all dismiss whatever this
     * field holds when they run, so a second list dialog opened from the same instance takes over
     * those dismissals.
     */
    public AlertDialog loginbox2;
    /**
     * Static so it outlives the instance that set it: showUserFinder stores the caller's listener
     * here before starting UserSelectionActivity, and each call replaces the previous listener.
     */
    public static OnObjectLoadedListener userSelectionListener;
    /**
     * Scanner built anew each time the permission is granted in scanBarCode; only the latest one
     * is kept.
     */
    MaterialBarcodeScanner materialBarcodeScanner;
    /**
     * Set to true when showFontManager shows its dialog; nothing in this class sets it back to
     * false.
     */
    boolean fontManagerShown = false;
    /**
     * Request code viewReplies uses when starting CommentActivity for result.
     */
    public static int REPLY_TAG = 6501;
    /**
     * One list shared by every instance: parseChannelCategoryData clears and refills it, and
     * loadCategories passes this same list object to its listener, so a later load changes the
     * contents any earlier listener is still holding.
     */
    public static final ArrayList<ChannelCategory> channelCategories = new ArrayList<>();


    public ActionUtil(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }


    /**
     * Delegates with isUserIDOnly false, so the listener receives the whole array produced by the
     * first split rather than the single id segment.
     */
    public void showQRCordScannerDialog(OnActionCompleteListener onActionCompleteListener) {
        scanBarCode(onActionCompleteListener, false);

    }

    /**
     * After the file-picker permission is granted, starts a single-shot back-camera scan with auto
     * focus, beep and flash. The scanned text is Base64-decoded and split on a fixed locate
     * prefix, and the part after that prefix is split on "/"; at least two pieces are required or
     * the user sees "Invalid code". With isUserIDOnly the listener gets the second piece as a
     * String, otherwise the first split array. A denied permission does nothing at all, and the
     * listener is not called.
     */
    public void scanBarCode(OnActionCompleteListener onActionCompleteListener, boolean isUserIDOnly) {
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                // Continuous scanning is off, so one accepted barcode ends the scan; the result
                // handler is pushed onto the UI thread because it shows toasts and calls caller
                // code that may touch views.
                materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                        .withActivity(managedActivity)
                        .withEnableAutoFocus(true)
                        .withBleepEnabled(true)
                        .setContinousScan(false)
                        .withBackfacingCamera()
                        .withText("Scanning...")
                        .withCenterTracker()
                        .withFlashLightEnabledByDefault()
                        .withResultListener(barcode -> managedActivity.runOnUiThread(() -> {
                            // Elapsed time since the last recorded scan, taken before any early
                            // return so it reflects the moment the barcode arrived.
                            Long t1 = System.currentTimeMillis() - lastTime;
                            String[] processedString = Global.split(MyBase64.decodeToString(barcode.rawValue), "http://lms-host.example/incometracker/locate/");
                            // When the decoded text lacks the prefix, the first split yields at
                            // most one element, parts stays empty and the code is rejected below.
                            String[] parts = processedString.length > 1 ? Global.split(processedString[1], "/") : new String[0];
                            if (parts.length < 2) {
                                managedActivity.toast("Invalid code");
                                return;
                            }
                            // The second segment after the prefix is the value handed out as the
                            // user id.
                            String result = parts[1];
                            if (isUserIDOnly) {
                                onActionCompleteListener.onComplete(result);
                            } else {
                                onActionCompleteListener.onComplete(processedString);
                            }
                            // The result above has already been delivered; this only decides
                            // whether the timestamp advances, which happens when more than 1000 ms
                            // separate this scan from the stored one.
                            if (t1 > 1000) {
                                lastTime = System.currentTimeMillis();
                            }
                        })).build();
                materialBarcodeScanner.startScan(managedActivity);
            }
        });

    }

    /**
     * Asks the server which post belongs to an album id and passes the raw response string to the
     * listener without parsing. On a connection error an alert offers Retry, which calls this
     * method again with the same arguments, so retries continue for as long as the user keeps
     * choosing Retry; cancelling ends the flow without calling the listener.
     */
    public void getPostIdByAlbumId(String code, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Setting up live broadcast");
        lumberJack.addParams("albumid", code);
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.setUrl("functions.php?getpostidfromalbumid=true");
        lumberJack.setOnInternetCompleteListener(response -> onActionCompleteListener.onComplete(response));
        lumberJack.setOnErrorListener(error -> managedActivity.showAlert("Could not connect", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                getPostIdByAlbumId(code, onActionCompleteListener);
            }

            @Override
            public void onCancel() {

            }
        }, "Retry", null));
        lumberJack.start();
    }

    /**
     * Uploads an image file as the channel picture through the multipart path (uploadAllData
     * instead of start). The listener receives null on success, so a caller that needs the new
     * picture must reload the channel, as addChannelProfilePictureFirst does through getGroup;
     * connection errors only show an alert.
     */
    public void updateGroupImage(Group group, File file, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Uploading Channel Image");
        lumberJack.setUrl("functions.php?editgroupimage=true");
        // If the file cannot be attached the exception is dropped and the request is still sent
        // with the parameters alone.
        try {
            lumberJack.addInputStreamBody(file);
        } catch (Exception e) {

        }
        lumberJack.setOnInternetCompleteListener(response -> onActionCompleteListener.onComplete(null));
        lumberJack.setOnErrorListener(error -> managedActivity.showalert("Could not connect."));
        Map<String, String> params = new HashMap<>();
        params.put("groupid", group.getId());
        params.put("image", "im");
        lumberJack.setParams(params);
        lumberJack.uploadAllData();
    }

    /**
     * Guards an action on a channel that has no picture. Only an admin of such a channel is
     * prompted: the camera opens, the image is uploaded, the channel is reloaded and the listener
     * gets the reloaded Group with a toast. Everyone else, and any channel that already has a
     * picture, gets the given group back at once. Cancelling the prompt leaves the listener
     * uncalled.
     */
    public void addChannelProfilePictureFirst(Group group, OnActionCompleteListener onActionCompleteListener) {
        if (group.isAdmin(managedActivity.getMyAccountSingleton().getId()) && group.hasNoImage()) {

            managedActivity.showAlert("You should add a channel photo before you continue", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Same activity flag that updateProfilePicture sets before opening the camera
                    // for a single image.
                    managedActivity.callSetImageMethodOnly = true;
                    managedActivity.openMyCamera(false, (file, image, extractedFileName) -> {
                        // getGroup with canShowProgress false shows a progress dialog, because
                        // that method inverts the flag; the listener is fed from the reload, not
                        // from the upload reply.
                        updateGroupImage(group, file, o -> getGroup(group.getId(), group1 -> {
                            managedActivity.toast("Channel photo updated");
                            onActionCompleteListener.onComplete(group1);
                        }, false));

                    });
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        } else {
            onActionCompleteListener.onComplete(group);
        }
    }

    /**
     * Shortest overload: no progress dialog, errors ignored, and a cached copy used when one
     * exists.
     */
    public void fetchNotification(String id, OnActionCompleteListener onActionCompleteListener) {
        fetchNotification(id, onActionCompleteListener, false);
    }

    /**
     * Adds the default progress text "Loading post".
     */
    public void fetchNotification(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        fetchNotification(id, onActionCompleteListener, showProgress, "Loading post");
    }

    /**
     * Adds an error listener that does nothing.
     */
    public void fetchNotification(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage) {
        fetchNotification(id, onActionCompleteListener, showProgress, progressMessage, error -> {

        });
    }

    /**
     * Turns on the cache-first behaviour by passing handleCret true.
     */
    public void fetchNotification(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener) {
        fetchNotification(id, onActionCompleteListener, showProgress, progressMessage, onErrorListener, true);
    }

    /**
     * Loads a post by id with a cache-first rule. With handleCret true and a copy in
     * OfflinePostDB, the listener gets that copy immediately and the network reply only refreshes
     * the cache; errors are then silent. Otherwise the listener waits for the server, and a
     * failure calls onErrorListener and shows a toast. Every server reply is saved under the id,
     * so the next call can be served from the cache.
     */
    public void fetchNotification(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener, boolean handleCret) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        // Read once before the request is sent, so both callbacks below decide from the cache
        // state at call time, not from the state after savePost has run.
        boolean foundData = OfflinePostDB.getInstance().postExists(id);
        if (handleCret) {
            if (foundData) {
                // This callback runs synchronously, before the method returns and before any
                // network work, so callers must be ready to receive it during the call itself.
                onActionCompleteListener.onComplete(Post.createPost(OfflinePostDB.getInstance().getPostData(id)));
            }
        }
        lumberJack.setOnInternetCompleteListener(response -> {
            OfflinePostDB.getInstance().savePost(id, response);
            // the cached copy was already delivered, so the fresh copy is only stored
            if (!(foundData && handleCret)) {
                onActionCompleteListener.onComplete(Post.createPost(response));
            }
        });
        lumberJack.setOnErrorListener(error -> {
            if (!(foundData && handleCret)) {
                onErrorListener.onError(error);
                managedActivity.toast("Could not connect");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("getrtmp", "true");
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        if (managedActivity.isDraftView()) {
            params.put("draft", "true");
        }
        // The draft flag above is added only for activities that report a draft view; other
        // parameters are the same for every call.
        lumberJack.setParams(params);
        lumberJack.setUrl("functions.php?getpost=true");
        lumberJack.setShowProgress(showProgress);
        lumberJack.setProgressMessage(progressMessage);
        lumberJack.start();
    }

    /**
     * Defaults the error listener to one that does nothing.
     */
    public void fetchNews(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage) {
        fetchNews(id, onActionCompleteListener, showProgress, progressMessage, error -> {

        });
    }

    /**
     * Turns on cache-first delivery by passing handleCret true.
     */
    public void fetchNews(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener) {
        fetchNews(id, onActionCompleteListener, showProgress, progressMessage, onErrorListener, true);
    }

    /**
     * Loads a news item using two caches. A bookmarked item is read from the DatabaseHelper note
     * store; otherwise an OfflinePostDB copy is used if present, and either is delivered at once
     * when handleCret is true. The server reply is always saved to OfflinePostDB and, for
     * bookmarks, rewritten into the note store. The listener gets the freshly parsed News only
     * when nothing was cached or when handleCret is false. Errors always reach onErrorListener,
     * with a toast only when OfflinePostDB holds no copy.
     */
    public void fetchNews(String id, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener, boolean handleCret) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        DatabaseHelper db = new DatabaseHelper(managedActivity);
        boolean bookMarked = db.bookmarkExists(id);
        boolean foundData = OfflinePostDB.getInstance().newsExists(id);
        Log.d("asdfasldkjaldsk", "loading post id >>" + id + ">>>" + managedActivity.getMyAccountSingleton().getId());
        Log.d("asdfasldkjaldsk", "loading post>>" + foundData + ">>>" + bookMarked);
        // This try protects only the log line; the bookmark branch below calls getNote without
        // one.
        try {
            Log.d("asdfasldkjaldsk", "loading post>>" + db.getNote(id));
        } catch (Exception e) {

        }
        if (bookMarked) {
            if (handleCret) {
                onActionCompleteListener.onComplete(News.fromJSONObject(db.getNote(id)));
            }
        } else {
            if (handleCret) {
                if (foundData) {
                    onActionCompleteListener.onComplete(News.createNews(OfflinePostDB.getInstance().getNewsData(id)));
                }
            }
        }
        lumberJack.setOnInternetCompleteListener(response -> {
            // run() is called directly instead of start(), so both writes execute on the current
            // thread and are finished before processNews is reached below.
            new Thread(() -> {
                OfflinePostDB.getInstance().saveNews(id, response);
                if (bookMarked) {
                    // The note is rewritten from the parsed News serialised with toString, not
                    // from the raw reply, so the note store holds the same form the bookmark
                    // branch above reads back.
                    db.insertNote(id, News.createNews(response).toString());
                }
            }).run();

            // Nothing was cached, so nothing was delivered yet: the fresh reply is the listener's
            // only result.
            if (!foundData && !bookMarked) {
                Log.d("asdkfjasldkfjlsd", "calling not exisits>>>");
                processNews(response, onActionCompleteListener);
            } else {
                // A cached copy exists; with handleCret false it was not delivered earlier, so the
                // fresh reply is delivered now, otherwise the reply only refreshes the caches.
                if (!handleCret) {
                    Log.d("asdkfjasldkfjlsd", "calling not from cache>>>");
                    processNews(response, onActionCompleteListener);
                }
            }
        });
        lumberJack.setOnErrorListener(error -> {
            // Bookmarked items without an OfflinePostDB copy still get the toast, because only
            // OfflinePostDB is checked here.
            if (!foundData) {
                managedActivity.toast("Could not connect");
            }
            onErrorListener.onError(error);
        });
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.setParams(param);
        lumberJack.setUrl("timelinefunction.php?getcontent=true");
        lumberJack.setShowProgress(showProgress);
        lumberJack.setProgressMessage(progressMessage);
        lumberJack.start();
    }

    /**
     * Parses the reply through a TaskLoader: runTask builds the News object and onComplete
     * forwards it unchanged to the caller's listener; the loader's pre-execute and progress hooks
     * are unused here.
     */
    private void processNews(String response, OnActionCompleteListener onActionCompleteListener) {
        new TaskLoader(managedActivity, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public Object runTask() {
                return News.createNews(response);
            }

            @Override
            public void onComplete(Object data) {
                onActionCompleteListener.onComplete(data);
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }
        }).start();
    }


    /**
     * Defaults to showing progress, because canShowProgress false means the dialog is shown in the
     * final overload.
     */
    public void getGroup(String groupID, OnActionCompleteListener onActionCompleteListener) {
        getGroup(groupID, onActionCompleteListener, false);
    }

    public void getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean canShowProgress) {
        getGroup(groupID, onActionCompleteListener, canShowProgress, false);
    }

    /**
     * Returns the prepared reader so that a caller passing start false can start it later or
     * configure it further.
     */
    public InternetReader getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean canShowProgress, boolean base64) {
        return getGroup(groupID, onActionCompleteListener, canShowProgress, base64, true);
    }

    public InternetReader getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean canShowProgress, boolean base64, boolean start) {
        return getGroup(groupID, onActionCompleteListener, canShowProgress, base64, start, false);

    }

    /**
     * Fetches one channel by id and parses the reply with parseGroupSearch; the listener receives
     * only the first Group. An empty array, an unreadable reply, or an exception thrown by the
     * caller's own listener all end in a "Could not find channel" toast. With start false the
     * reader is only configured and returned; with loadCache true loadFromCache(false) runs
     * instead of start().
     */
    public InternetReader getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean canShowProgress, boolean base64, boolean start, boolean loadCache) {
        InternetReader lumber = new InternetReader(managedActivity);
        lumber.setUrl("functions.php?getgroup=true");
        lumber.setProgressMessage("Loading Channel");
        Map<String, String> params = new HashMap<>();
        params.put("id", groupID);
        params.put("codepurpose", "true");
        if (base64) {
            params.put("base64", "true");
        }
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        lumber.setParams(params);
        lumber.setOnInternetCompleteListener(response -> {
            parseGroupSearch(response, o -> {
                ArrayList<Group> groups = (ArrayList<Group>) o;
                try {
                    onActionCompleteListener.onComplete(groups.get(0));
                } catch (Exception e) {
                    managedActivity.toast("Could not find channel");
                }
            });
        });
        // Inverted flag: a progress dialog appears only when canShowProgress is false, so passing
        // true makes the load silent.
        lumber.setShowProgress(canShowProgress ? false : true);
        lumber.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        if (start) {
            if (loadCache) {
                lumber.loadFromCache(false);
            } else {
                lumber.start();
            }
        }
        return lumber;
    }

    /**
     * Searches channels by free text, always asking for the Base64 form, and passes the whole
     * parsed list, which may be empty, to the listener.
     */
    public void findGroup(String query, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumber = new InternetReader(managedActivity);
        lumber.setUrl("functions.php?findgroup=true");
        lumber.setProgressMessage("Searching for channels");
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("base64", "true");
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        lumber.setParams(params);
        lumber.setOnInternetCompleteListener(response -> {
            parseGroupSearch(response, o -> {
                ArrayList<Group> groups = (ArrayList<Group>) o;
                try {
                    onActionCompleteListener.onComplete(groups);
                } catch (Exception e) {
                    managedActivity.toast("Could not find channel");
                }
            });
        });
        lumber.setShowProgress(true);
        lumber.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumber.start();
    }

    /**
     * Shows a single-button alert with no title; pressing OK reports the string "OK" to the
     * listener, while cancelling reports nothing.
     */
    public void showExitAlert(String message, StringSelectionListener createSelectionDialog) {
        managedActivity.showAlert(null, message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                createSelectionDialog.onSelection("OK");
            }

            @Override
            public void onCancel() {

            }
        }, "OK");
    }

    /**
     * Turns a JSON array of channel objects into Group instances in array order. A reply that is
     * not a JSON array, or any element the Group constructor cannot read, discards the whole list:
     * a toast appears and the listener is not called. An empty array yields an empty list that is
     * still delivered.
     */
    public void parseGroupSearch(String result, OnActionCompleteListener onActionCompleteListener) {
        try {

            JSONArray array = new JSONArray(result);

            ArrayList<Group> groupArrayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                groupArrayList.add(new Group(object));
            }
            onActionCompleteListener.onComplete(groupArrayList);
        } catch (Exception e) {
            managedActivity.toast("Could not find channel");
        }
    }


    /**
     * Loads the user's channels and shows them in a picker; the items come from the account
     * singleton's getGroups, not from the reply string. The empty texts use the school's own word
     * for channels in lower case, e.g. a name "Class" gives "You haven't added any class yet".
     * Tapping the empty view opens the school's channel browser instead of picking.
     */
    public void selectGroup(OnActionCompleteListener onActionCompleteListener) {
        String message = "You haven't added any " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toLowerCase() + " yet";
        String subtitle = "Tap to explore " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toLowerCase() + "s";
        // This call goes through the eight-flag loadGroups overload, which forwards false for all,
        // leaning, no and minimal whatever values are passed to it.
        loadGroups(onInternetCompleteListener -> new ActionUtil(managedActivity).showObjectListDialog(managedActivity.getMyAccountSingleton().getGroups(managedActivity), "Select Channel", o -> {
            Group group = (Group) o;
            onActionCompleteListener.onComplete(group);
        }, "getName", "getChannelNumber", "getImage", false, true, message, subtitle, o -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity), true), error -> {
        }, true, true, false, false, true, false);
    }

    /**
     * Keeps the network path: loadFromCache defaults to false.
     */
    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, boolean showProgress) {
        loadGroups(onInternetCompleteListener, showProgress, false);
    }

    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, boolean showProgress, boolean loadFromCache) {
        // Supplies an error listener that ignores failures.
        loadGroups(onInternetCompleteListener, error -> {

        }, showProgress, loadFromCache);
    }

    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, boolean showProgress, boolean loadFromCache, boolean checkCache) {
        loadGroups(onInternetCompleteListener, error -> {

        }, showProgress, loadFromCache, checkCache);
    }

    /**
     * Defaults loadCache to true for the cache path.
     */
    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, OnErrorListener onErrorListener, boolean allowShowProgress, boolean loadFromCache) {
        loadGroups(onInternetCompleteListener, onErrorListener, allowShowProgress, loadFromCache, true);
    }

    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, OnErrorListener onErrorListener, boolean allowShowProgress, boolean loadFromCache, boolean loadCache) {
        loadGroups(onInternetCompleteListener, onErrorListener, allowShowProgress, loadFromCache, loadCache, false);
    }

    /**
     * Forwards false for all, leaning and no, whatever the all argument holds.
     */
    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, OnErrorListener onErrorListener, boolean allowShowProgress, boolean loadFromCache, boolean loadCache, boolean all) {
        loadGroups(onInternetCompleteListener, onErrorListener, allowShowProgress, loadFromCache, loadCache, false, false, false);

    }

    /**
     * Forwards false for all, leaning, no and minimal, so these four flags only reach the request
     * when the nine-argument overload is called directly.
     */
    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, OnErrorListener onErrorListener, boolean allowShowProgress, boolean loadFromCache, boolean loadCache, boolean all, boolean leaning, boolean no) {
        loadGroups(onInternetCompleteListener, onErrorListener, allowShowProgress, loadFromCache, loadCache, false, false, false, false);
    }

    /**
     * Loads the user's channels for the current school. The optional flags add request parameters:
     * leaning sends minimal, minimal sends simple, no sends exclude, and all sends the user's own
     * id. Each successful reply is saved under the key "<user id>_groups" before the listener
     * runs. With loadFromCache the reader's loadFromCache(loadCache) path replaces a plain start.
     * A failure shows a toast only when progress was allowed, then always calls onErrorListener.
     */
    public void loadGroups(OnInternetCompleteListener onInternetCompleteListener, OnErrorListener onErrorListener, boolean allowShowProgress, boolean loadFromCache, boolean loadCache, boolean all, boolean leaning, boolean no, boolean minimal) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        if (leaning) {
            lumberJack.addParams("minimal", "true");
        }
        if (minimal) {
            lumberJack.addParams("simple", "true");
        }
        if (no) {
            lumberJack.addParams("exclude", "true");
        }
        if (all) {
            lumberJack.addParams("all", managedActivity.getMyAccountSingleton().getId());
        }
        lumberJack.setUrl("functions.php?mygroups=true");
        lumberJack.setOnInternetCompleteListener(response -> {
            managedActivity.global.saverec(managedActivity.getMyAccountSingleton().getId() + "_groups", response);
            onInternetCompleteListener.OnInternetComplete(response);
        });
        lumberJack.setProgressMessage("Loading Channels");
        lumberJack.setShowProgress(allowShowProgress);
        lumberJack.setOnErrorListener(error -> {
            if (allowShowProgress) {
                managedActivity.toast("Could not connect");
            }
            onErrorListener.onError(error);
        });
        if (loadFromCache) {
            lumberJack.loadFromCache(loadCache);
        } else {
            lumberJack.start();
        }
    }

    /**
     * Defaults showProg to false, which in this method means progress and error messages are
     * shown.
     */
    public void getUser(String userId, String message, OnObjectLoadedListener onObjectLoadedListener) {
        getUser(userId, message, onObjectLoadedListener, false);
    }

    /**
     * Loads one user profile; the reply must be a JSON array whose first element describes the
     * user. The flag is inverted: showProg true hides the progress dialog and also suppresses the
     * failure toast and the error alert, making the call fully silent. An exception thrown by the
     * caller's listener is caught here and treated like a failed load.
     */
    public void getUser(String userId, String message, OnObjectLoadedListener onObjectLoadedListener, boolean showProg) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("schoolfunctions.php?getuser=true");
        lumberJack.addParams("id", userId);
        Log.d("sjdksjdkjsds", "looking for " + userId);
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.setShowProgress(!showProg);
        lumberJack.setProgressMessage(message);
        lumberJack.setOnInternetCompleteListener(response -> {
            try {
                JSONArray array = new JSONArray(response);
                onObjectLoadedListener.onObjectLoaded(new User(array.getJSONObject(0)));
            } catch (Exception e) {
                if (!showProg) {
                    managedActivity.toast("Could not load profile");
                }
            }
        });
        lumberJack.setOnErrorListener(error -> {
            if (!showProg) {
                managedActivity.showalert(error);
            }
        });
        lumberJack.start();
    }

    /**
     * Users are shown with their full name, state and image getters.
     */
    public void showObjectListDialog(ArrayList<User> objects, String title, OnActionCompleteListener onActionCompleteListener, boolean includeUID) {
        showObjectListDialog(objects, title, onActionCompleteListener, "getFullName", "getState", "getImage", includeUID);
    }

    public void showObjectListDialog(ArrayList<User> objects, String title, OnActionCompleteListener onActionCompleteListener) {
        showObjectListDialog(objects, title, onActionCompleteListener, "getFullName", "getState", "getImage");
    }

    /**
     * Defaults dismiss to true.
     */
    public void showObjectRecyclerDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod) {
        showObjectRecyclerDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, true);
    }

    /**
     * The dismiss argument is not forwarded; true is passed on, together with a default empty
     * title and a no-op empty listener.
     */
    public void showObjectRecyclerDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean dismiss) {
        showObjectRecyclerDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, true, "No items found", "", o -> {
        });
    }

    /**
     * Shows a searchable grid dialog for any list, reading each item's title, subtitle and image
     * through the named no-argument getters by reflection. A getter that is missing, throws or
     * returns a non-String leaves the title or image empty and hides the subtitle. Tapping an item
     * passes it to the listener and, when dismiss is true, closes loginbox2. The empty view shows
     * only for an empty list, and tapping it calls onEmptyListener with "" without closing the
     * dialog.
     */
    public void showObjectRecyclerDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean dismiss, String emptyTitle, String emptySubTitle, OnActionCompleteListener onEmptyListener) {

        Log.d("xxxxxx", "called object recycler");
        View view = LayoutInflater.from(managedActivity).inflate(R.layout.list_dialog_layout, null);
        TextView topic = view.findViewById(R.id.topic);
        TextView empty_title = view.findViewById(R.id.empty_title);
        TextView empty_subtitle = view.findViewById(R.id.empty_subtitle);
        empty_title.setText(emptyTitle);
        empty_subtitle.setText(emptySubTitle);
        // Hides the ListView that showObjectListDialog uses; this variant fills the RecyclerView
        // from the same layout instead.
        view.findViewById(R.id.listView4).setVisibility(View.GONE);
        view.findViewById(R.id.empty).setVisibility(objects.size() > 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.empty).setOnClickListener(view1 -> {
            onEmptyListener.onComplete("");
        });
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setVisibility(View.VISIBLE);
        EditText searchEditText = view.findViewById(R.id.editText);

        DynamicRecyclerAdapter recyclerDialogListAdapter = new DynamicRecyclerAdapter(managedActivity, objects) {
            @Override
            public void getView(int position, Object t, View convertView) {
                TextView nameHolder = convertView.findViewById(R.id.name);
                ImageView imageHolder = convertView.findViewById(R.id.imageView21);
                TextView stateHolder = convertView.findViewById(R.id.subtitle);
                RelativeLayout relativeLayout = convertView.findViewById(R.id.relative);
                ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                // Every cell is one sixth of the activity's reported height; for example a height
                // of 1920 gives rows of 320.
                params.height = managedActivity.getHeight() / 6;
                relativeLayout.setLayoutParams(params);
                String name = "";
                try {
                    // A getter that returns something other than a String fails at this cast and
                    // is handled like a missing method.
                    name = (String) t.getClass().getMethod(primaryMethod).invoke(t);
                } catch (Exception e) {
                }
                nameHolder.setText(name);
                try {
                    // When subtitleMethod is getState and it returns null, the length check below
                    // throws and the subtitle row is hidden instead of falling back to the email.
                    String state = (String) t.getClass().getMethod(subtitleMethod).invoke(t);
                    // users without a state show their email instead
                    if (subtitleMethod.equals("getState") && state.length() < 1) {
                        try {
                            state = (String) t.getClass().getMethod("getEmail").invoke(t);
                        } catch (Exception ex) {

                        }
                    }
                    stateHolder.setText(state);
                } catch (Exception e) {
                    stateHolder.setVisibility(View.GONE);
                }

                String imageUrl = "";
                try {
                    // An empty address from a failed getter is still handed to the image loader
                    // below, along with the item's name.
                    imageUrl = (String) t.getClass().getMethod(imageMethod).invoke(t);
                } catch (Exception e) {
                }

                managedActivity.global.loadWebImage(imageHolder, Image.checkHttp(imageUrl), managedActivity, name);

                convertView.setOnClickListener(view -> {
                    // The item is taken from the adapter's getArrayList() at the bound position,
                    // not from the objects list passed in.
                    onActionCompleteListener.onComplete(getArrayList().get(position));
                    if (dismiss) {
                        loginbox2.dismiss();
                    }
                });
            }

            @Override
            public boolean isFiltered(Object t, String keyword) {
                String name = "";
                try {
                    name = (String) t.getClass().getMethod(primaryMethod).invoke(t);
                } catch (Exception e) {

                }

                return name.toLowerCase().contains(keyword.toLowerCase());
            }

            @Override
            public int getLayout() {
                return R.layout.dynamic_recycler_item;
            }
        };

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters through the adapter's Filter with the full current
                // text.
                recyclerDialogListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recycler.setAdapter(recyclerDialogListAdapter);
        recycler.setLayoutManager(recyclerDialogListAdapter.getDynamicGridLayoutManager(new int[]{4, 3}));
        topic.setText(title);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(managedActivity);
        dialogBuilder.setView(view).setPositiveButton("Close", (dialogInterface, i) -> {
            loginbox2.dismiss();

        });

        // Stored in the shared field before showing, so the click handlers above, which read
        // loginbox2 only when they run, close this dialog unless another list dialog on this
        // instance has replaced the field in the meantime.
        loginbox2 = dialogBuilder.create();
        // show() may throw when the activity can no longer host a window; the error is only logged
        // and no dialog appears. Back presses and outside taps are then disabled, leaving Close or
        // an item tap as the exits.
        try {
            loginbox2.show();
            loginbox2.setCanceledOnTouchOutside(false);
            loginbox2.setCancelable(false);
            Log.d("xxxxxx", "called object recycler to end");
        } catch (Exception e) {
            Log.d("xxxxxx", "called object recycler with error " + e.toString());
        }
    }

    /**
     * Defaults includeUID to false.
     */
    public void showObjectListDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod) {
        showObjectListDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, false);
    }

    public void showObjectListDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean includeUID) {
        // Defaults dismiss to true.
        showObjectListDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, includeUID, true);
    }

    /**
     * The dismiss argument is not forwarded; true is passed on with default empty texts.
     */
    public void showObjectListDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean includeUID, boolean dismiss) {
        showObjectListDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, includeUID, true, "No items found", "", o -> {
        });
    }

    /**
     * Forwards fixed values for dismiss, both empty texts and the empty listener, and false for
     * useWebImage, so from this call only the list, title, listener, getter names and includeUID
     * take effect.
     */
    public void showObjectListDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean includeUID, boolean dismiss, String emptyTitle, String emptySubTitle, OnActionCompleteListener onEmptyListener) {
        showObjectListDialog(objects, title, onActionCompleteListener, primaryMethod, subtitleMethod, imageMethod, includeUID, true, "No items found", "", o -> {
        }, false);
    }

    /**
     * ListView variant of the picker: ObjectListAdapter renders items from the named getters, with
     * includeUID and useWebImage handed to it. Tapping an item reads it from the adapter's
     * getArray() at the tapped index, calls the listener, then closes loginbox2 if dismiss is set.
     * The empty view appears only for an empty list; tapping it closes the dialog first and then
     * calls onEmptyListener with "".
     */
    public void showObjectListDialog(ArrayList<?> objects, String title, OnActionCompleteListener onActionCompleteListener, String primaryMethod, String subtitleMethod, String imageMethod, boolean includeUID, boolean dismiss, String emptyTitle, String emptySubTitle, OnActionCompleteListener onEmptyListener, boolean useWebImage) {
        View view = LayoutInflater.from(managedActivity).inflate(R.layout.list_dialog_layout, null);
        TextView topic = view.findViewById(R.id.topic);
        TextView empty_title = view.findViewById(R.id.empty_title);
        TextView empty_subtitle = view.findViewById(R.id.empty_subtitle);
        empty_title.setText(emptyTitle);
        empty_subtitle.setText(emptySubTitle);
        ListView content = view.findViewById(R.id.listView4);
        EditText searchEditText = view.findViewById(R.id.editText);
        view.findViewById(R.id.empty).setVisibility(objects.size() > 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.empty).setOnClickListener(view1 -> {
            loginbox2.dismiss();
            onEmptyListener.onComplete("");
        });
        ObjectListAdapter objectListAdapter = new ObjectListAdapter(objects, managedActivity, primaryMethod, subtitleMethod, imageMethod, includeUID).setLoadWebImage(useWebImage);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (objectListAdapter != null) {
                    objectListAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        content.setAdapter(objectListAdapter);
        content.setOnItemClickListener((adapterView, view1, i, l) -> {

            // The item comes from the adapter's current array rather than from objects, so the
            // listener gets what the adapter shows at that row.
            onActionCompleteListener.onComplete(objectListAdapter.getArray().get(i));
            if (dismiss) {
                loginbox2.dismiss();
            }
        });
        topic.setText(title);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(managedActivity);
        dialogBuilder.setView(view).setPositiveButton("Close", (dialogInterface, i) -> {
            loginbox2.dismiss();

        });

        // Kept in the shared field before showing; the dialog ignores back and outside taps, so
        // Close, the empty view or an item tap close it.
        loginbox2 = dialogBuilder.create();
        try {
            loginbox2.show();
            loginbox2.setCanceledOnTouchOutside(false);
            loginbox2.setCancelable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Defaults showMessage to true.
     */
    public void getExamsOnline(String value, String modifiedEtitle, String selected_year, StringRequestSuccessFailListener stringRequestSuccessFailListener) {

        getExamsOnline(value, modifiedEtitle, selected_year, stringRequestSuccessFailListener, true);

    }

    /**
     * Fetches quiz data for a subject, category and year; modifiedEtitle is sent both as subjectid
     * and as id, and value goes as categoryid. The raw reply goes to onSuccess. On error,
     * showMessage only decides whether a toast appears, and onFail is called either way.
     */
    public void getExamsOnline(String value, String modifiedEtitle, String selected_year, StringRequestSuccessFailListener stringRequestSuccessFailListener, boolean showMessage) {
        InternetReader lumber = new InternetReader(managedActivity);
        lumber.setUrl("functions.php?getquiz=true");
        lumber.addParams("subjectid", modifiedEtitle);
        lumber.addParams("categoryid", value);
        lumber.addParams("id", modifiedEtitle);
        lumber.addParams("year", selected_year);
        lumber.setShowProgress(true);
        lumber.setProgressMessage("Loading quiz");
        lumber.setOnInternetCompleteListener(response -> stringRequestSuccessFailListener.onSuccess(response));
        lumber.setOnErrorListener(error -> {
            if (showMessage) {
                managedActivity.toast("Could not connect");
            }
            stringRequestSuccessFailListener.onFail(error);
        });
        lumber.start();
    }

    /**
     * Opens an exam with no stored answers, answers hidden, no subject, year or category, not
     * editable, and an empty post id.
     */
    public void loadPastQuestions(String message, String title, boolean hasTimeLimit, boolean review, String viewType, String time, String instructorId, boolean submit) {
        loadPastQuestions(message, "", title, hasTimeLimit, review, viewType, time, instructorId, false, submit, "");
    }

    /**
     * Fills empty subject, year and category and turns editing off.
     */
    public void loadPastQuestions(String message, String response, String title, boolean hasTimeLimit, boolean review, String viewType, String time, String instructorId, boolean showAnswers, boolean submit, String postId) {
        loadPastQuestions(message, response, title, hasTimeLimit, review, viewType, time, instructorId, showAnswers, submit, "", "", "", false, postId);
    }

    public void loadPastQuestions(String message, String response, String title, boolean hasTimeLimit, boolean review, String viewType, String time, String instructorId, boolean showAnswers, boolean submit, String subjectid, String year, String cateogryId, boolean editing, String postId) {
        // Defaults saveResponse to false and showReport to true.
        loadPastQuestions(message, response, title, hasTimeLimit, review, viewType, time, instructorId, showAnswers, submit, subjectid, year, cateogryId, editing, postId, false, true);
    }

    /**
     * Launches ExamActivity for result 1009 with the question data and every flag as intent
     * extras. Exam mode is switched on globally only when a time limit is requested and time is
     * not "0": hasTimeLimit true with time "30" turns it on, time "0" leaves it off. The time
     * itself travels in the static Global.settime, which is set before the launch and overwritten
     * by the next one.
     */
    public void loadPastQuestions(String message, String response, String title, boolean hasTimeLimit, boolean review, String viewType, String time, String instructorId, boolean showAnswers, boolean submit, String subjectid, String year, String cateogryId, boolean editing, String postId, boolean saveResponse, boolean showReport) {
        Intent intent = new Intent(managedActivity, ExamActivity.class);
        managedActivity.global.isExamMode = hasTimeLimit && !time.equalsIgnoreCase("0");
        intent.putExtra("data", message);
        intent.putExtra("social", "true");
        intent.putExtra("answers", response);
        intent.putExtra("title", title);
        intent.putExtra("review", review);
        intent.putExtra("showanswers", showAnswers);
        intent.putExtra("iseditable", editing);
        intent.putExtra("type", viewType);
        intent.putExtra("shouldsubmit", submit);
        intent.putExtra("showcorrections", showReport);
        intent.putExtra("subjectid", subjectid);
        intent.putExtra("year", year);
        // The id extra carries instructorId; getAssignmentAndResponse passes the assignment id in
        // this slot.
        intent.putExtra("id", instructorId);
        intent.putExtra("recorduser", saveResponse);
        intent.putExtra("categoryid", cateogryId);
        intent.putExtra("postid", postId);
        Global.settime = time;
        managedActivity.startActivityForResult(intent, 1009);
    }

    /**
     * Defaults ignoreCache to false, so a stored copy is used when present.
     */
    public void getSchoolSettings(OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        getSchoolSettings(onActionCompleteListener, showProgress, false);
    }

    /**
     * Serves the settings from the local record keyed "myschoolsettings_<school id>" when that
     * record holds more than one character and ignoreCache is false; otherwise loads them from the
     * server. A fresh load saves the raw reply under that key and passes it on. A blank record
     * therefore always leads to a network load.
     */
    public void getSchoolSettings(OnActionCompleteListener onActionCompleteListener, boolean showProgress, boolean ignoreCache) {
        if (!ignoreCache) {
            String data = managedActivity.global.readrec("myschoolsettings_" + ManagedActivity.myCurrentSchool.getId());
            if (data.length() > 1) {
                onActionCompleteListener.onComplete(data);
                return;
            }
        }
        // saved under the school asked for, even if another school is current by the time it comes
        School school = ManagedActivity.myCurrentSchool;
        getSchoolSettings(school, o -> {
            managedActivity.global.saverec("myschoolsettings_" + school.getId(), (String) o);
            onActionCompleteListener.onComplete(o);
        }, showProgress, ignoreCache);
    }

    /**
     * Fetches settings for the given school but applies them to the activity's current school
     * singleton through updateSettings before calling the listener. If updateSettings or the
     * listener throws, the exception is swallowed. On a connection error a toast appears and the
     * stored record for that school is blanked, so the next cached lookup goes to the network.
     */
    public void getSchoolSettings(School school, OnActionCompleteListener onActionCompleteListener, boolean showProgress, boolean ignoreCache) {
        InternetReader input = new InternetReader(managedActivity);
        input.setUrl("schoolfunctions.php?getschoolsettings=true");
        input.addParams("id", school.getId());
        input.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        input.setShowProgress(showProgress);
        input.setProgressMessage("Loading School Settings");
        input.setOnInternetCompleteListener(response -> {
            try {
                managedActivity.getCurrentSchoolSingleton().updateSettings(String.valueOf(response));
                onActionCompleteListener.onComplete(response);
            } catch (Exception e) {

            }
        });
        input.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            if (school.equals(school)) {
                managedActivity.global.saverec("myschoolsettings_" + school.getId(), "");
            }
        });
        input.start();
    }

    /**
     * Defaults the folder to CLASSROOM-FILES, opens the file when done and keeps any existing
     * copy.
     */
    public void downloadFile(String url, String title, String content, String filePath, OnActionCompleteListener onActionCompleteListener) {
        downloadFile(url, title, content, "CLASSROOM-FILES", filePath, onActionCompleteListener, true);
    }

    /**
     * Defaults rewrite to false, so an existing file is reused instead of downloaded again.
     */
    public void downloadFile(String url, String title, String content, String folder, String filepath, OnActionCompleteListener onActionCompleteListener, boolean open) {
        downloadFile(url, title, content, folder, filepath, onActionCompleteListener, open, false);
    }

    /**
     * Runs the download only once the file-picker permission is granted, on the UI thread; a
     * denial shows an alert. Any exception thrown while requesting permission is shown as a toast.
     */
    public void downloadFile(String url, String title, String content, String folderName, String filepath, OnActionCompleteListener onActionCompleteListener, boolean open, boolean rewrite) {
        try {
            managedActivity.getFilePickerPermission(new PermissionRequestListener() {
                @Override
                public void onDenied() {
                    managedActivity.showalert("We could not get permission to access your file. Please try again");
                }

                @Override
                public void onGranted() {
                    managedActivity.runOnUiThread(() -> {
                        startFileDownload(url, title, content, folderName, filepath, onActionCompleteListener, open, rewrite);
                    });
                }
            });
        } catch (Exception e) {
            managedActivity.toast(e.toString());
        }
    }

    /**
     * The system download service, fetched anew for each download; the completion receiver reads
     * this field for its status query.
     */
    DownloadManager downloadManager;
    private BroadcastReceiver receiverNotificationClicked;
    private BroadcastReceiver receiverDownloadComplete;
    /**
     * Id of the most recently queued download. Each completion receiver keeps its own copy in a
     * final local, so a later download that replaces this field does not change which id an
     * earlier receiver waits for.
     */
    private Long myDownloadReference;

    /**
     * Queues url with the system DownloadManager into the public external folder folderName under
     * filepath. If that file exists and rewrite is false, nothing is downloaded: the listener gets
     * null at once and the file opens when open is set. Otherwise an old file is deleted, the
     * request is queued for Wi-Fi or mobile data, and a receiver waits for completion of this id.
     * On success the listener gets "OK" and the file may open; a failure only shows a toast and
     * the listener is not called.
     */
    private void startFileDownload(String url, String title, String content, String folderName, String filepath, OnActionCompleteListener onActionCompleteListener, boolean open, boolean rewrite) {
        downloadManager = (DownloadManager) managedActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(content);
        File dir = new File(folderName);
        if (!dir.exists()) {
            new File(folderName).mkdirs();
        } else {
            if (!dir.isDirectory()) {
                new File(folderName).mkdirs();
            }
        }
        // The same public location the request writes to below, used for the existence check and
        // for opening the finished file.
        File file = new File(Environment.getExternalStoragePublicDirectory(folderName), filepath);
        request.setDestinationInExternalPublicDir(folderName, filepath);
        if (file.exists()) {
            if (rewrite == false) {
                onActionCompleteListener.onComplete(null);
                if (open) {
                    try {
                        FileOpen.openFile(managedActivity.getApplicationContext(), file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else {
                // With rewrite set, the old copy is removed before queueing so the new download
                // targets the same name.
                file.delete();
            }
        }
        managedActivity.toast("Downloading File");
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        myDownloadReference = downloadManager.enqueue(request);
        IntentFilter filterReceiveFromNotification = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        receiverNotificationClicked = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long[] referenceIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                for (long id : referenceIds) {
                    myDownloadReference.longValue();
                }
            }
        };
        managedActivity.registerReceiver(receiverNotificationClicked, filterReceiveFromNotification);
        IntentFilter filterReceiveDownloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        final BroadcastReceiver clickedReceiver = receiverNotificationClicked;
        // Captured as a final local so this receiver keeps matching its own download even after
        // myDownloadReference is replaced.
        final long downloadId = myDownloadReference;
        // Registered once per download and matched by id, because ACTION_DOWNLOAD_COMPLETE is
        // broadcast for every finished download on the device, not only for this one.
        receiverDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (referenceId == downloadId) {
                    try {
                        // Both receivers of this download are removed as soon as it completes;
                        // failures to unregister are ignored.
                        managedActivity.unregisterReceiver(this);
                        managedActivity.unregisterReceiver(clickedReceiver);
                    } catch (Exception e) {

                    }
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(referenceId);
                    // The query is filtered by the single id, so the first row holds this
                    // download's status.
                    Cursor cursor = downloadManager.query(query);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    // Statuses other than successful or failed produce neither a message nor a
                    // callback.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            managedActivity.toast("Download Complete");
                            onActionCompleteListener.onComplete("OK");
                            try {

                                if (open) {
                                    FileOpen.openFile(managedActivity.getApplicationContext(), file);
                                }
                            } catch (Exception e) {

                            }

                            break;
                        case DownloadManager.STATUS_FAILED:
                            managedActivity.toast("Download failed.");
                            break;
                    }
                }

            }
        };
        try {
            managedActivity.registerReceiver(receiverDownloadComplete, filterReceiveDownloadComplete);
        } catch (Exception e) {

        }
    }

    /**
     * Shows a seek bar mapped linearly onto font sizes 10 to 40 and reports the chosen size.
     * Pressing OK calls the listener, and the dismissal that follows the button also calls it
     * through the dismiss listener, so one confirmation can report the same size twice. The dialog
     * cannot be cancelled by back or outside taps.
     */
    public void showFontManager(FontChangeListener fontChangeListener, int currentFontSize) {
        View fontDialog = LayoutInflater.from(managedActivity).inflate(R.layout.font_manager, null);
        AlertDialog.Builder bulider = new AlertDialog.Builder(managedActivity);
        bulider.setView(fontDialog);
        bulider.setTitle("Change Font Size");
        SeekBar seekBar = fontDialog.findViewById(R.id.seekBar);
        TextView textView = fontDialog.findViewById(R.id.size);
        textView.setText(currentFontSize + "");
        seekBar.setMax(100);
        // the seek bar spans font sizes 10 to 40
        seekBar.setProgress((currentFontSize - 10) * 100 / 30);
        // One-element array so that the dismiss lambda, the OK lambda and the seek bar listener
        // all read and write the same chosen size.
        final int currentFS[] = {currentFontSize};
        bulider.setOnDismissListener(dialogInterface -> fontChangeListener.onFontChanged(currentFS[0]));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above with integer division: size 25 gives progress 50
                // and maps back to 10 + 50*30/100 = 25, but size 11 gives progress 3 and maps back
                // to 10, so some sizes round down after a move.
                currentFS[0] = 10 + (progress * 30 / 100);
                textView.setText(currentFS[0] + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bulider.setCancelable(false).setPositiveButton("OK", (dialogInterface, i) -> fontChangeListener.onFontChanged(currentFS[0]));
        fontManagerDialog = bulider.create();
        fontManagerShown = true;
        try {
            fontManagerDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to a non-lesson recording.
     */
    public void openAudioRecorder() {
        openAudioRecorder(false);
    }

    public void openAudioRecorder(boolean forLesson) {
        // Defaults forWriteUp to false and the title to empty.
        openAudioRecorder(forLesson, false, "");
    }

    public void openAudioRecorder(boolean forLesson, boolean forWriteUp, String defaultTitle) {
        // Defaults to no listener, which clears onVoiceRecordedListener.
        openAudioRecorder(forLesson, forWriteUp, defaultTitle, null);
    }


    /**
     * Static so the recording result can reach the caller across instances; every
     * openAudioRecorder call replaces it, with null when no listener is given.
     */
    public static OnActionCompleteListener onVoiceRecordedListener;

    /**
     * Stores the listener, then waits for file permission. A lesson recording is handed straight
     * to the activity's uploadCommentaries with the fixed audio path and defaultTitle. Otherwise
     * recording_lesson is cleared and the voice recorder dialog opens; pressing Send passes
     * AUDIO_FILE_PATH to the stored listener if one is set. A denied permission ends the flow
     * silently.
     */
    public void openAudioRecorder(boolean forLesson, boolean forWriteUp, String defaultTitle, OnActionCompleteListener onActionCompleteListener) {
        ActionUtil.onVoiceRecordedListener = onActionCompleteListener;
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                if (forLesson) {
                    managedActivity.uploadCommentaries(new CommentProcessor(AUDIO_FILE_PATH, defaultTitle));
                    return;
                }
                managedActivity.recording_lesson = false;
                // Send reports "" and Cancel reports null, so only Send gets past the null check
                // below.
                showDialogVoiceRecorder(o -> {
                    if (o != null && onVoiceRecordedListener != null) {
                        onVoiceRecordedListener.onComplete(AUDIO_FILE_PATH);
                    }
                });
            }
        });
    }

    /**
     * Marks the activity as recording a lesson, then opens CameraCaptureActivity with
     * VIDEO_RECORDING_REQUEST after permission is granted.
     */
    public void openCamtasia() {
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                managedActivity.recording_lesson = true;
                managedActivity.startActivity(CameraCaptureActivity.class, VIDEO_RECORDING_REQUEST);
            }
        });
    }

    /**
     * Shows the recorder layout with Send, which reports an empty string, and Cancel, which
     * reports null. Back and outside taps are disabled, so one of the two buttons always ends it;
     * a failure to show is ignored.
     */
    public void showDialogVoiceRecorder(OnActionCompleteListener onActionCompleteListener) {
        View loginview2 = LayoutInflater.from(managedActivity).inflate(R.layout.voice_recorder_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(managedActivity);
        dialogBuilder.setView(loginview2).setPositiveButton("Send", (dialog, id) -> onActionCompleteListener.onComplete("")).setNegativeButton("Cancel", (dialog, id) -> onActionCompleteListener.onComplete(null));
        recordAlertDialog = dialogBuilder.create();
        try {
            recordAlertDialog.show();
            recordAlertDialog.setCanceledOnTouchOutside(false);
            recordAlertDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to a remote URL.
     */
    public void playAudio(String url, String name, JcPlayerView jcplayerView) {
        playAudio(url, name, jcplayerView, false);
    }

    public void playAudio(String url, String name, JcPlayerView jcplayerView, boolean isLocal) {
        // Defaults to the built-in status listener.
        playAudio(url, name, jcplayerView, isLocal, null);
    }

    /**
     * Plays one clip in the given JcPlayerView. An empty url shows a toast and returns. Otherwise
     * current playback is stopped, a one-item playlist is built from a file path or a URL, a
     * status listener is registered, a notification is created and the first playlist item starts.
     * Without a supplied listener, the default one stops playback when the clip completes.
     */
    public void playAudio(String url, String name, JcPlayerView jcplayerView, boolean isLocal, JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener) {
        Log.d("xxxxxxxxxxxxxxx", "about to play-->" + url + ">>>>" + isLocal);
        if (url.length() < 1) {
            managedActivity.toast("Something went wrong");
            return;
        }
        ArrayList<JcAudio> jcAudios = new ArrayList<>();


        try {
            // Stopping can throw when nothing has played yet; that case is ignored so a fresh
            // player still starts.
            jcplayerView.stopPlayBack();
        } catch (Exception e) {

        }
        if (isLocal) {
            jcAudios.add(JcAudio.createFromFilePath(name, url));
        } else {
            jcAudios.add(JcAudio.createFromURL(name, url));
        }
        jcplayerView.initPlaylist(jcAudios);
        if (jcPlayerViewStatusListener == null) {
            jcPlayerViewStatusListener = new JcPlayerView.JcPlayerViewStatusListener() {

                @Override
                public void onCompletedAudioStatus(JcStatus jcStatus) {
                    jcplayerView.stopPlayBack();
                }

                @Override
                public void onContinueAudioStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPausedStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPlayingStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPreparedAudioStatus(JcStatus jcStatus) {

                }

                @Override
                public void onTimeChangedStatus(JcStatus jcStatus) {

                }

            };
        }
        if (jcPlayerViewStatusListener != null) {
            jcplayerView.registerStatusListener(jcPlayerViewStatusListener);
        }


        jcplayerView.createNotification(R.drawable.logo_anim_gray);
        // The playlist holds exactly the one item added above, so this plays it.
        jcplayerView.playAudio(jcplayerView.getMyPlaylist().get(0));

    }

    /**
     * The default duration "31" bills one period, because 31 / 30 is 1 in integer division.
     */
    public void subscribeToGroup(Group group, OnActionCompleteListener onActionCompleteListener) {
        subscribeToGroup(group, "31", onActionCompleteListener);
    }

    public void subscribeToGroup(Group group, String duration, OnActionCompleteListener onActionCompleteListener) {
        // Subscribes the current account.
        subscribeToGroup(group, duration, managedActivity.getMyAccountSingleton().getId(), onActionCompleteListener);
    }

    public void subscribeToGroup(Group group, String duration, String id, OnActionCompleteListener onActionCompleteListener) {
        // Price is the channel fee times whole 30-day periods: fee 500 with duration "90" gives
        // 500 * 3 = 1500, while "45" gives 500 * 1 = 500.
        subscribeToGroup(group, duration, id, Application.getIntegerValue(group.getSubscriptionFee()) * (Global.getIntegerValue(duration) / 30), onActionCompleteListener);
    }

    /**
     * Checks that the freshly loaded wallet balance covers plotter. A short balance shows an alert
     * offering a wallet recharge of exactly plotter; enough balance calls the listener with
     * "COMPLETED". duration is passed to the check as well.
     */
    public void subscribeToGroup(Group group, String duration, String id, int plotter, OnActionCompleteListener onActionCompleteListener) {
        checkIfChannelSubscriptionIsPossible(duration, plotter, new PermissionRequestListener() {
            @Override
            public void onDenied() {
                managedActivity.showAlert("You do not have enough money in your wallet for this particular subscription. Please recharge wallet", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        new ActionUtil(managedActivity).rechargeWallet(String.valueOf(plotter), "Channel Subscription", false, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "RECHARGE WALLET");
            }

            @Override
            public void onGranted() {
                onActionCompleteListener.onComplete("COMPLETED");
            }
        });
    }

    /**
     * Reloads the user's own profile silently (getUser with showProg true), stores it as the
     * account singleton, then compares its total coin balance with plotter: a lower balance
     * denies, anything else grants. If the profile cannot be loaded, neither callback runs.
     */
    private void checkIfChannelSubscriptionIsPossible(String duration, int plotter, PermissionRequestListener permissionRequestListener) {
        getUser(managedActivity.getMyAccountSingleton().getId(), "Loading account profile", o -> {

            managedActivity.setMyAccountSingleton((User) o);
            if (managedActivity.getMyAccountSingleton().getTotalCoinBalance() < plotter) {
                permissionRequestListener.onDenied();
                return;
            }
            if (managedActivity.getMyAccountSingleton().getTotalCoinBalance() < plotter) {
                permissionRequestListener.onDenied();
                return;
            }
            permissionRequestListener.onGranted();

        }, false);
    }

    /**
     * Uses the current account's id as myid.
     */
    public void getSchool(String code, OnActionCompleteListener onActionCompleteListener, boolean showProg) {
        getSchool(managedActivity.getMyAccountSingleton().getId(), code, onActionCompleteListener, showProg);
    }

    public void getSchool(String id, String code, OnActionCompleteListener onActionCompleteListener, boolean showProg) {
        // Defaults base64 to false.
        getSchool(id, code, onActionCompleteListener, showProg, false);
    }

    /**
     * Loads a school by code; myid is added only for a non-null id and base64 only when asked. The
     * first element of the reply array becomes a School for the listener. An unreadable or empty
     * reply gives no callback and no message, and a connection error shows a toast only when
     * showProg is true.
     */
    public void getSchool(String id, String code, OnActionCompleteListener onActionCompleteListener, boolean showProg, boolean base64) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("schoolfunctions.php?getschool=true");
        if (id != null) {
            lumberJack.addParams("myid", id);
        }
        if (base64) {
            lumberJack.addParams("base64", "true");
        }
        lumberJack.addParams("schoolid", code);
        lumberJack.setShowProgress(showProg);
        lumberJack.setProgressMessage("Loading School Account");
        lumberJack.setOnInternetCompleteListener(response -> {
            Log.d("xxxxxxxxxxxxx", "searching for " + response);
            try {
                JSONArray jsonArray = new JSONArray(response);
                School school = new School(jsonArray.getJSONObject(0).toString());
                onActionCompleteListener.onComplete(school);
            } catch (Exception e) {
            }
        });
        lumberJack.setOnErrorListener(error -> {
            if (showProg) {
                managedActivity.toast("Could not connect");
            }
        });
        lumberJack.start();

    }

    /**
     * Fetches the post with a progress dialog and opens it in full; with a cached copy it opens
     * straight from the cache.
     */
    public void loadNotificationFromId(String postid) {
        fetchNotification(postid, data -> {
            showFullPost((Post) data, false);
        }, true);
    }

    /**
     * Opens a post's comment screen after three gates: a post locked by sequential order and a
     * post still downloading each only show a toast, and the subscription check must grant access.
     * On a grant the post is marked viewed, the activity's progress dialog is shown and
     * CommentActivity starts for result 2250 with the whole post serialised. A denial is only
     * logged.
     */
    public void showFullPost(Post data, boolean isDraft) {

        if (!data.isPostAccessible()) {
            managedActivity.toast("The topics in this channel are to be followed sequentially. Please complete the preceding topics");
            return;
        }
        if (data.hasADownloadingFile()) {
            managedActivity.toast("Please wait till download completes");
            return;
        }
        data.checkSubscription(managedActivity, new PermissionRequestListener() {
            @Override
            public void onDenied() {
                Log.d("lskjdfhlaskjdfas", "done pdddrocesssing perm but denied>>>");
            }

            @Override
            public void onGranted() {
                Log.d("lskjdfhlaskjdfas", "done processsing perm >>>");

                data.setViewed(true);
                managedActivity.pd.setMessage("Loading post");
                managedActivity.pd.show();
                Intent intent = new Intent(managedActivity, CommentActivity.class);
                intent.putExtra("id", data.getId());
                intent.putExtra("content", data.getContent());
                intent.putExtra("type", data.getType());
                intent.putExtra("user", data.getUser().getFullName().trim());
                intent.putExtra("title", data.getTitle());
                intent.putExtra("post", data.toString());
                intent.putExtra("event", "timeline");
                intent.putExtra("ownerid", data.getUser().getId());
                managedActivity.startActivityForResult(intent, 2250);
            }
        }, true);
    }

    public void addMemberToGroup(User user, String id, OnActionCompleteListener onInternetCompleteListener) {
        // Defaults to reloading the channel list afterwards.
        addMemberToGroup(user, id, onInternetCompleteListener, true);
    }

    public void addMemberToGroup(User user, String id, OnActionCompleteListener onInternetCompleteListener, boolean loadGroup) {
        // Defaults to the non-silent path with a confirmation alert.
        addMemberToGroup(user, id, onInternetCompleteListener, loadGroup, false);
    }

    /**
     * Adds a user to a channel once someone is logged in. Success posts six sticky refresh events.
     * When the added user is the current account, silent skips the confirmation alert, and the
     * listener gets "" either directly or, with loadGroup, after the channel list reloads
     * successfully. Adding someone else shows a confirmation only and never calls the listener.
     * Errors show the error text as a toast.
     */
    public void addMemberToGroup(User user, String id, OnActionCompleteListener onInternetCompleteListener, boolean loadGroup, boolean silent) {
        managedActivity.ProcessAfterLoginOrCreateAccount(o -> {
            InternetReader lumberJack = new InternetReader(managedActivity);
            lumberJack.setOnInternetCompleteListener(response -> {
                EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                EventBus.getDefault().postSticky(new MessageRefreshEvent());
                EventBus.getDefault().postSticky(new NewChannelNotificationEvent(managedActivity));
                EventBus.getDefault().postSticky(new CartUpdateEvent());

                // Relies on User.equals to recognise the current account among users.
                if (user.equals(managedActivity.getMyAccountSingleton())) {
                    if (silent) {
                        if (!loadGroup) {
                            onInternetCompleteListener.onComplete("");
                            return;
                        }
                        // The lambda parameter is the loadGroups reply, not an error; a failed
                        // reload calls a no-op error listener, so the caller is then not notified.
                        loadGroups(error -> onInternetCompleteListener.onComplete(""), true);
                        return;
                    }
                    managedActivity.showAlert("You have been added to channel", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            if (!loadGroup) {
                                onInternetCompleteListener.onComplete("");
                                return;
                            }
                            loadGroups(error -> onInternetCompleteListener.onComplete(""), true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");
                } else {
                    managedActivity.showalert(user.getFullName() + " has been added to channel");
                }
            });
            lumberJack.setOnErrorListener(error -> {
                managedActivity.toast(error);
            });

            Map<String, String> params = new HashMap<>();
            params.put("groupid", id);
            params.put("userid", user.getId());
            lumberJack.setParams(params);
            lumberJack.setUrl("functions.php?addmember=true");
            lumberJack.setProgressMessage("Adding " + user.getFullName() + " to channel");
            if (user.equals(managedActivity.getMyAccountSingleton())) {
                lumberJack.setProgressMessage("Adding you to channel");
            }
            lumberJack.setShowProgress(true);
            lumberJack.start();
        });
    }

    /**
     * Opens the post as a non-draft.
     */
    public void showFullPost(Post data) {
        showFullPost(data, false);
    }

    /**
     * Defaults to an error listener that ignores failures.
     */
    public void getObjectSocials(String id, SocialLoaderListener socialLoaderListener) {
        getObjectSocials(id, socialLoaderListener, error -> {

        });
    }

    /**
     * Loads like and comment counts for an object. The listener receives both counts as integers,
     * labels built by Post.formatText, and whether the current user liked it. A malformed reply is
     * ignored silently, and a connection error reports the fixed text "Could not connect". If
     * reading the account id throws, the request goes out without myid.
     */
    public void getObjectSocials(String id, SocialLoaderListener socialLoaderListener, OnErrorListener onErrorListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?getvideosocials=true");
        try {
            lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        } catch (Exception e) {

        }
        lumberJack.addParams("postid", id);
        lumberJack.setShowProgress(false);
        lumberJack.setOnInternetCompleteListener(response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String likes = jsonObject.getString("likes");
                String comments = jsonObject.getString("comments");
                String liked = jsonObject.getString("liked");
                socialLoaderListener.onLoaded(Application.getIntegerValue(likes), Application.getIntegerValue(comments), Post.formatText(comments, "Comment"), Post.formatText(likes, "Like"), Application.toBoolean(liked));
            } catch (Exception e) {

            }
        });
        lumberJack.setOnErrorListener(error -> {
            onErrorListener.onError("Could not connect");
        });
        lumberJack.start();
    }

    public void postLike(String objectid, boolean b) {
        // Sends the like or unlike without updating any view.
        postLike(objectid, b, null, 0);
    }

    /**
     * Plays a sound and updates the like label and colour at once, before the server answers, then
     * sends the like or unlike request. currentCount is adjusted locally, e.g. 4 shows as 5 after
     * a like and 3 after an unlike. The server's count is not read back, and a failed request only
     * shows a toast, leaving the updated view in place.
     */
    public void postLike(String objectid, boolean b, View newView2, int currentCount) {
        String link;
        if (b) {
            managedActivity.playsound(R.raw.reactions_like_up);
            link = "functions.php?likeobject=true";
            currentCount++;
        } else {
            managedActivity.playsound(R.raw.reactions_like_down);
            link = "functions.php?unlikeobject=true";
            currentCount--;
        }
        if (newView2 != null) {
            TextView likes = newView2.findViewById(R.id.likes);
            TextView textView8 = newView2.findViewById(R.id.textView8);
            likes.setText(Post.formatText(currentCount, "Like") + "  ");
            textView8.setTextColor(ContextCompat.getColor(managedActivity, b ? R.color.blue : R.color.grey_600));
        }
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl(link);
        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("objectid", objectid);
        lumberJack.setParams(params);
        lumberJack.setShowProgress(false);
        lumberJack.setProgressMessage("Uploading profile picture");
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }


    public void viewComments(String id, String title) {
        // Uses "Revision Question" as the event and no owner.
        viewComments(id, null, "Revision Question", title);
    }

    public void viewComments(String id, String ownerid, String event, String title) {
        // Defaults isNew to false.
        viewComments(id, ownerid, event, title, false);
    }


    public void viewComments(String id, String ownerid, String event, String title, boolean isNew) {
        viewComments(id, ownerid, event, title, isNew, null, false);
    }

    /**
     * Defaults the placeholder to null and large text to false.
     */
    public void viewComments(String id, String ownerid, String event, String title, boolean isNew, String placeHolder, boolean useLargeText) {
        viewComments(id, ownerid, event, title, isNew, placeHolder, useLargeText, false, "", "");
    }

    public void viewComments(String id, String ownerid, String event, String title, boolean isNew, String placeHolder, boolean useLargeText, boolean isFromTimeline, String notesTitle, String notesContent) {
        // Defaults the post type to "Gallery", no news item, and a nested screen.
        viewComments(id, ownerid, event, title, isNew, placeHolder, useLargeText, isFromTimeline, notesTitle, notesContent, "Gallery", null, true);
    }

    /**
     * Opens CommentActivity in object mode. ownerid, event and the news item are put only when
     * non-null; every other argument is always sent, including a null placeholder. isNew is
     * accepted but not placed in the intent.
     */
    public void viewComments(String id, String ownerid, String event, String title, boolean isNew, String placeHolder, boolean useLargeText, boolean isFromTimeline, String notesTitle, String notesContent, String postType, News news, boolean isAlone) {
        Intent intent = new Intent(managedActivity, CommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isObject", true);
        intent.putExtra("nested", isAlone);
        intent.putExtra("title", title);
        intent.putExtra("placeholder", placeHolder);
        intent.putExtra("uselargetext", useLargeText);
        intent.putExtra("timeline", isFromTimeline);
        intent.putExtra("posttitle", notesTitle);
        intent.putExtra("postcontent", notesContent);
        intent.putExtra("posttype", postType);
        if (news != null) {
            intent.putExtra("post_data", news.toString());
        }
        if (ownerid != null) {
            intent.putExtra("ownerid", ownerid);
        }
        if (event != null) {
            intent.putExtra("event", event);
        }
        managedActivity.startActivity(intent);
    }

    /**
     * Opens the replies to a comment: the event string goes in the id slot, the comment's author
     * becomes owner and title, the comment id goes as oid, minimumid is left empty and minId goes
     * as lastgroupid.
     */
    public void viewReplies(Comment comment, String event, boolean isObject, String intentEvent, String minId) {
        viewReplies(event, comment.getUser().getId(), comment.getUser().getFullName(), isObject, intentEvent, comment.getId(), "", true, minId);
    }

    /**
     * id is sent both as id and as commentid; the isObject extra is always true and nested is
     * always false. The screen starts for result with REPLY_TAG.
     */
    public void viewReplies(String id, String ownerid, String title, boolean isObject, String intentEvent, String oid, String minId, boolean all, String minimumId) {
        Intent intent = new Intent(managedActivity, CommentActivity.class);
        Log.d("ssssss", "current reply to be loaded is " + id + ">" + minimumId + ">" + title);
        intent.putExtra("id", id);
        intent.putExtra("isObject", true);
        intent.putExtra("title", title);
        intent.putExtra("commentid", id);
        intent.putExtra("ownerid", ownerid);
        intent.putExtra("event", intentEvent);
        intent.putExtra("isComment", true);
        intent.putExtra("oid", oid);
        intent.putExtra("minimumid", minId);
        intent.putExtra("nested", false);
        intent.putExtra("lastgroupid", minimumId);
        managedActivity.startActivityForResult(intent, REPLY_TAG);
    }


    /**
     * Streams from the start, position 0.
     */
    public void streamVideo(String data) {
        streamVideo(data, 0);
    }

    /**
     * Streams as VIDEO with the current account as user and every other field empty.
     */
    public void streamVideo(String data, int position) {
        streamVideo(data, "VIDEO", managedActivity.getMyAccountSingleton(), "", "", "", "", false, position);
    }

    public void streamVideo(String url, String type, User user, String name, String image, boolean isOffline) {
        streamVideo(url, type, user, name, image, "", "", isOffline);
    }

    public void streamVideo(String url, String name, String image, boolean isOffline) {
        streamVideo(url, "VIDEO", managedActivity.getMyAccountSingleton(), name, image, "", "", isOffline);
    }

    public void streamVideo(String url, String type, User user, String name, String image, String schoolType, String schoolId, boolean isOffline) {
        streamVideo(url, type, user, name, image, schoolType, schoolId, isOffline, 0);
    }

    /**
     * Starts VideoStreamingActivity; schoolType travels as the id extra and schoolId as blogid.
     * The user is serialised with toString, so user must not be null.
     */
    public void streamVideo(String url, String type, User user, String name, String image, String schoolType, String schoolId, boolean isOffline, int position) {
        Intent intent = new Intent(managedActivity, VideoStreamingActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("data", user.toString());
        intent.putExtra("name", name);
        intent.putExtra("image", image);
        intent.putExtra("id", schoolType);
        intent.putExtra("position", position);
        intent.putExtra("blogid", schoolId);
        intent.putExtra("offline", isOffline);
        managedActivity.startActivity(intent);
    }

    /**
     * Defaults to a single photo.
     */
    public void showAttachmentDialog() {
        showAttachmentDialog(false);
    }

    public void showAttachmentDialog(boolean isMulti) {
        // Defaults cropSquare to false and uses a listener that ignores results.
        showAttachmentDialog(isMulti, false, o -> {

        });
    }

    public void showAttachmentDialog(boolean isGallery, boolean cropSquare) {
        showAttachmentDialog(isGallery, cropSquare, o -> {
        });
    }

    public void showAttachmentDialog(boolean isGallery, boolean cropSquare, OnActionCompleteListener onActionCompleteListener) {
        showAttachmentDialog(isGallery, cropSquare, onActionCompleteListener, false);
    }

    /**
     * After file permission, builds an attachment sheet on the UI thread. The photo entry opens
     * the camera, in album mode when isGallery, with an empty result callback, so photos do not
     * reach the listener here. Unless hideLessons is set, audio, document and video entries
     * follow: audio and video files picked from storage go to the listener, while documents come
     * back through the activity's onActivityResult with request code 890.
     */
    public void showAttachmentDialog(boolean isGallery, boolean cropSquare, OnActionCompleteListener onActionCompleteListener, boolean hideLessons) {

        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                managedActivity.runOnUiThread(() -> {
                    ArrayList<DynamicMenuButton> list = new ArrayList<>();
                    String photoMessage = isGallery ? "New Photo Album" : "New Photo";
                    list.add(new DynamicMenuButton(photoMessage, R.mipmap.gallery, () -> {
                        managedActivity.openMyCamera(isGallery, (file, image, extractedFileName) -> {

                        }, cropSquare);
                    }));
                    if (!hideLessons) {
                        list.add(new DynamicMenuButton("Attach Audio", R.mipmap.audio, () -> {
                            showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", () -> {
                                // This uses the no-argument openAudioRecorder, which stores a null
                                // recorder listener, so a recording made here does not reach the
                                // listener passed to this method.
                                openAudioRecorder();
                            }), o -> {
                                onActionCompleteListener.onComplete(o);
                            });
                        }));
                        list.add(new DynamicMenuButton("New Document", R.mipmap.file, () -> {
                            Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            myIntent.setType("*/*");
                            managedActivity.startActivityForResult(myIntent, 890);
                        }));
                        list.add(new DynamicMenuButton("Attach Video", R.mipmap.playbtn, () -> {
                            showFileSelectionOption(Attachment.VIDEO_FILTER, new DynamicMenuButton("Record Video", () -> {
                                ActionUtil util = new ActionUtil(managedActivity);
                                // The file name is built from the current time in milliseconds, an
                                // underscore and the user id, ending in .mp4; no listener is
                                // passed.
                                util.startVideoRecording(System.currentTimeMillis() + "_" + managedActivity.getMyAccountSingleton().getId() + ".mp4", null);
                            }), o -> {
                                onActionCompleteListener.onComplete(o);
                            });
                        }));
                        boolean isLesson = ManagedActivity.isLesson;
                    }
                    managedActivity.showBottomSheet("Select Attachment Type", list, R.drawable.ic_action_new_attachment_dark);

                });
            }
        });

    }

    /**
     * Shows two choices: the supplied record button first, then selection from storage filtered by
     * mimeTypes. Only the storage path reports to the listener; the record button runs its own
     * action.
     */
    public void showFileSelectionOption(String[] mimeTypes, DynamicMenuButton startRecording, OnActionCompleteListener onActionCompleteListener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(startRecording);
        buttons.add(new DynamicMenuButton("Select From Files", () -> {
            managedActivity.selectStorageAndOpen(mimeTypes, true, o -> {
                onActionCompleteListener.onComplete(o);
            });
        }));
        managedActivity.showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    /**
     * After camera, microphone and storage permission, stores the listener on the activity and
     * opens CameraCaptureActivity with VIDEO_RECORDING_REQUEST; a denial shows a toast.
     */
    public void startVideoRecording(String filename, OnActionCompleteListener onActionCompleteListener) {
        getVideoRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {
                managedActivity.toast("Could not get permission to read files");
            }

            @Override
            public void onGranted() {
                managedActivity.onVideoRecordedListener = onActionCompleteListener;
                managedActivity.startActivity(CameraCaptureActivity.class, VIDEO_RECORDING_REQUEST);
            }
        });

    }


    /**
     * Requests storage read and write, camera and microphone in one call through the activity's
     * permission helper.
     */
    public void getVideoRecordingPermission(PermissionRequestListener permissionRequestListener) {
        String[] permission = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        managedActivity.getFilePickerPermission(permissionRequestListener, permission);
    }

    /**
     * If the account has no picture, asks for one before continuing; the listener then receives
     * the uploaded File. Accounts with a picture get "" at once. Cancelling the prompt leaves the
     * listener uncalled.
     */
    public void addUserProfilePictureFirst(OnActionCompleteListener onActionCompleteListener) {
        if (managedActivity.getMyAccountSingleton().hasNoImage()) {
            managedActivity.showAlert("You should add a profile picture before you continue", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // The new picture is also shown in the menu bar's profile image.
                    updateProfilePicture(managedActivity.menuBar.dp, onActionCompleteListener);
                }

                @Override
                public void onCancel() {

                }
            }, "ADD PROFILE PICTURE");
        } else {
            onActionCompleteListener.onComplete("");
        }
    }

    /**
     * Uses a listener that ignores the result.
     */
    public void updateProfilePicture(ImageView image) {
        updateProfilePicture(image, o -> {

        });
    }

    /**
     * Takes a camera image and uploads it as the package picture; the reply is ignored, and an
     * exception while reading the file path is swallowed.
     */
    public void updatePackagePicture() {
        managedActivity.openMyCamera(false, (file, image, extractedFileName) -> {
            try {
                uploadPackageImage(managedActivity.getMyAccountSingleton(), file.getAbsolutePath(), new StringRequestSuccessFailListener() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFail(String message) {

                    }
                });
            } catch (Exception e) {

            }
        });
    }

    public void updateProfilePicture(ImageView image, OnActionCompleteListener onActionCompleteListener) {
        // a profile picture goes to the profile only, not to the screen's own attachments
        managedActivity.callSetImageMethodOnly = true;
        // The bitmap is shown in the given view at once, before the upload; a failure to set it
        // does not stop the upload.
        managedActivity.openMyCamera(false, (file, image1, extractedFileName) -> {
            try {
                image.setImageBitmap(image1);
            } catch (Exception e) {

            }
            try {
                uploadProfilePicture(managedActivity.getMyAccountSingleton(), file.getAbsolutePath(), new StringRequestSuccessFailListener() {
                    @Override
                    public void onSuccess(String response) {
                        onActionCompleteListener.onComplete(file);
                        // Passing null asks the menu bar to set up the user again after the
                        // picture changed.
                        managedActivity.menuBar.setupUser((User) null);
                    }

                    @Override
                    public void onFail(String message) {
                        managedActivity.showalert(message);

                    }
                });
            } catch (Exception e) {

            }

        });
    }

    /**
     * Defaults to showing progress.
     */
    public void uploadProfilePicture(User user, String extractedFilename, StringRequestSuccessFailListener stringRequestSuccessFailListener) {
        uploadProfilePicture(user, extractedFilename, stringRequestSuccessFailListener, true);
    }

    /**
     * Compresses the image in an ImageCompressionAsyncTask and builds the upload in onPostExecute,
     * so sending starts only after compression has finished. onSuccess receives the raw reply. A
     * connection error shows a toast only when showProgres is true; onFail is not called from this
     * method.
     */
    public void uploadProfilePicture(User user, String extractedFilename, StringRequestSuccessFailListener stringRequestSuccessFailListener, boolean showProgres) {
        ImageCompressionAsyncTask imageCompressor = new ImageCompressionAsyncTask() {
            @Override
            protected void onPostExecute(File file) {
                InternetReader lumberjack = new InternetReader(managedActivity);
                lumberjack.setUrl("functions.php?uploadprofile=true");
                Map<String, String> params = new HashMap<>();
                params.put("image", "im");
                params.put("id", user.getId());
                try {
                    lumberjack.addInputStreamBody(file);
                } catch (Exception e) {

                }
                lumberjack.setParams(params);
                lumberjack.setOnInternetCompleteListener(response -> {
                    stringRequestSuccessFailListener.onSuccess(response);
                });
                lumberjack.setShowProgress(showProgres);
                lumberjack.setOnErrorListener(error -> {
                    if (showProgres) {
                        managedActivity.toast("Could not connect");
                    }
                });
                lumberjack.setProgressMessage("Updating profile picture");
                lumberjack.uploadAllData();
            }
        };
        imageCompressor.execute(extractedFilename);
    }

    /**
     * Uploads the file at the given path as the package picture without compressing it first,
     * unlike uploadProfilePicture.
     */
    public void uploadPackageImage(User user, String extractedFilename, StringRequestSuccessFailListener stringRequestSuccessFailListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?uploadpremium=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("id", user.getId());
        try {
            lumberjack.addInputStreamBody(new File(extractedFilename));
        } catch (Exception e) {

        }
        lumberjack.setParams(params);
        lumberjack.setOnInternetCompleteListener(response -> {
            stringRequestSuccessFailListener.onSuccess(response);
        });
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumberjack.setProgressMessage("Uploading package picture");
        lumberjack.uploadAllData();
    }


    public void showUserFinder(OnObjectLoadedListener onObjectLoadedListener) {
        // Defaults to single selection.
        showUserFinder(onObjectLoadedListener, false);
    }

    public void showUserFinder(OnObjectLoadedListener onObjectLoadedListener, boolean multi) {
        showUserFinder(onObjectLoadedListener, multi, null);
    }

    public void showUserFinder(OnObjectLoadedListener onObjectLoadedListener, boolean multi, Group group) {
        // Neither the group nor a subtitle is forwarded; the four-argument overload receives null
        // for both.
        showUserFinder(onObjectLoadedListener, multi, null, null);
    }

    /**
     * Parks the listener in the static userSelectionListener, then opens UserSelectionActivity for
     * result. multimode carries the selection mode, a non-null subtitle goes as the initial query,
     * and a non-null group is serialised for the current user. Callers in this class cast the
     * loaded object to ArrayList<User> and use its first element.
     */
    public void showUserFinder(OnObjectLoadedListener onObjectLoadedListener, boolean multi, Group group, String subtitle) {
        userSelectionListener = onObjectLoadedListener;
        Intent intent = new Intent(managedActivity, UserSelectionActivity.class);
        intent.putExtra("multimode", multi);
        if (subtitle != null) {
            intent.putExtra("query", subtitle);
        }
        if (group != null) {
            intent.putExtra("data", group.toString(managedActivity.getMyAccountSingleton()));
        }
        managedActivity.startActivityForResult(intent, GET_USER_STRING_CODE);
    }

    /**
     * Records a view of a post and, on success, posts a sticky timeline refresh; failures are
     * silent and no progress is shown.
     */
    public void updatePostView(String id) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?updatepostview=true");
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.addParams("postid", id);
        Log.d("ddddddd", "getting usage for " + managedActivity.getMyAccountSingleton().getId());
        lumberjack.setOnInternetCompleteListener(response -> {
            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
        });
        lumberjack.setShowProgress(false);
        lumberjack.setOnErrorListener(error -> {


        });
        lumberjack.setProgressMessage("");
        lumberjack.start();
    }

    /**
     * Lets the user pick a channel, reloads it, then pick one of its sections and moves the post
     * there. The value passed as oldGroupId is what switchPostSection sends as the post id.
     */
    public void updatePostChannelAndSection(String id, String oldGroupId, OnActionCompleteListener onActionCompleteListener) {
        selectGroup(o -> {
            // getGroup with canShowProgress false, which shows a progress dialog, and base64 true.
            getGroup(((Group) o).getId(), o1 -> {
                Group selectedGroup = (Group) o1;
                showObjectListDialog(selectedGroup.getGroupTabsAndDiscussion(), "Select Section", o2 -> {
                    GroupTab selectedTab = (GroupTab) o2;
                    switchPostSection(oldGroupId, selectedGroup, selectedTab, onActionCompleteListener);

                }, "getName", "getSubtitle", "", false, false);
            }, false, true);
        });
    }

    /**
     * Same picker flow for several posts: copyPosition is reset and the posts are moved to the
     * chosen section one at a time.
     */
    public void updateSelectedPostChannelAndSection(ArrayList<Post> posts, OnActionCompleteListener onActionCompleteListener) {
        selectGroup(o -> {
            getGroup(((Group) o).getId(), o1 -> {
                Group selectedGroup = (Group) o1;
                showObjectListDialog(selectedGroup.getGroupTabsAndDiscussion(), "Select Section", o2 -> {
                    GroupTab selectedTab = (GroupTab) o2;
                    copyPosition = 0;
                    startCopyPost(selectedGroup, selectedTab, posts, onActionCompleteListener);

                }, "getName", "getSubtitle", "", false, false);
            }, false, true);
        });
    }

    /**
     * Index of the next post for startCopyPost; it belongs to this instance, so only one batch
     * move should run on an instance at a time.
     */
    int copyPosition = 0;

    /**
     * Moves posts in list order, one request at a time: each success advances copyPosition and
     * starts the next, and after the last the listener gets the section name. Three posts make
     * three requests and one listener call. An empty list throws at get(0); a failed request stops
     * the chain without calling the listener, because switchPostSection ignores errors.
     */
    void startCopyPost(Group group, GroupTab tab, ArrayList<Post> posts, OnActionCompleteListener onActionCompleteListener) {
        switchPostSection(posts.get(copyPosition).getId(), group, tab, o -> {
            copyPosition++;
            if (copyPosition < posts.size()) {
                startCopyPost(group, tab, posts, onActionCompleteListener);
            } else {
                onActionCompleteListener.onComplete(tab.getName());
            }
        });
    }

    /**
     * id is the channel to reload; oldGroupId is again the post id sent to switchPostSection.
     */
    public void updatePostSection(String id, String oldGroupId, OnActionCompleteListener onActionCompleteListener) {
        getGroup(id, o -> {
            Group selectedGroup = (Group) o;
            showObjectListDialog(selectedGroup.getGroupTabsAndDiscussion(), "Select Section", o1 -> {
                GroupTab selectedTab = (GroupTab) o1;
                switchPostSection(oldGroupId, selectedGroup, selectedTab, onActionCompleteListener);

            }, "getName", "getSubtitle", "", false, false);
        }, false, true);
    }

    /**
     * Sends the move of post id into the chosen tab of group with progress shown; success reports
     * the tab name, and errors are silent.
     */
    private void switchPostSection(String id, Group group, GroupTab tab, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?switchpostsection=true");
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.addParams("postid", id);
        lumberjack.addParams("tabid", tab.getId());
        lumberjack.addParams("groupid", group.getId());
        Log.d("skdjhlakjdfas", id + "><<<" + tab.getId());
        lumberjack.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(tab.getName());
        });
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> {


        });
        lumberjack.setProgressMessage("Updating section");
        lumberjack.start();
    }

    /**
     * Takes the user first and calls the group-first variant with an empty completion listener.
     */
    public void removeMember(User user, Group group, StringSelectionListener stringSelectionListener) {
        removeMember(group, user, stringSelectionListener, o -> {
        });
    }

    /**
     * Confirms before removing. The message and button switch to leaving when the user is the
     * current account, comparing ids without regard to case. After a successful removal six sticky
     * refresh events are posted, then stringSelectionListener gets the raw reply and the
     * completion listener gets null. A failure shows the error text in an alert.
     */
    public void removeMember(Group group, User user, StringSelectionListener stringSelectionListener, OnActionCompleteListener onActionCompleteListener) {
        String message = "Click remove to remove " + user.getFullName() + " from this channel";
        if (user.getId().equalsIgnoreCase(managedActivity.getMyAccountSingleton().getId())) {
            message = "Do you want to leave this channel?";
        }
        managedActivity.showAlert(message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader lumberjack = new InternetReader(managedActivity);
                Map<String, String> params = new HashMap<>();
                params.put("groupid", group.getId());
                params.put("userid", user.getId());
                lumberjack.setParams(params);
                lumberjack.setUrl("functions.php?removemember=true");
                lumberjack.setProgressMessage("Removing " + user.getFullName() + " from channel");
                if (user.getId().equalsIgnoreCase(managedActivity.getMyAccountSingleton().getId())) {
                    lumberjack.setProgressMessage("Removing you from channel");
                }
                lumberjack.setOnInternetCompleteListener(response -> {
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                    EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                    EventBus.getDefault().postSticky(new MessageRefreshEvent());
                    EventBus.getDefault().postSticky(new NewChannelNotificationEvent(managedActivity));
                    EventBus.getDefault().postSticky(new CartUpdateEvent());
                    stringSelectionListener.onSelection(response);
                    onActionCompleteListener.onComplete(null);
                });
                lumberjack.setOnErrorListener(error -> managedActivity.showAlert(error));
                lumberjack.setShowProgress(true);
                lumberjack.start();
            }

            @Override
            public void onCancel() {
            }
        }, "Cancel", managedActivity.getMyAccountSingleton().getId().equalsIgnoreCase(user.getId()) ? "Leave" : "Remove");


    }


    /**
     * Redeems a recharge pin for the current user, sending the pin and the phone number. Whatever
     * the server replies is shown in an alert, and the listener gets null only when that alert's
     * OK is pressed.
     */
    public void subcribeViaPin(String code, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("schoolfunctions.php?subscribeviapin=true");
        lumberjack.addParams("code", code);
        lumberjack.addParams("userid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.addParams("phone", managedActivity.getMyAccountSingleton().getPhoneNumber());
        lumberjack.setOnInternetCompleteListener(response -> managedActivity.showAlert(response, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                onActionCompleteListener.onComplete(null);
            }

            @Override
            public void onCancel() {

            }
        }, "OK"));
        lumberjack.setProgressMessage("Recharging wallet");
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> managedActivity.showAlert("Could not connect"));
        lumberjack.start();
    }


    /**
     * After login or account creation, offers sharing to the timeline or to a channel; both end in
     * sharePost, with an empty group id for the timeline.
     */
    public void shareNotification(Post post, ManagedActivity mAct) {
        mAct.ProcessAfterLoginOrCreateAccount(o -> {

            ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
            arrayList.add(new DynamicMenuButton("Share to Timeline", () -> {
                sharePost(post.getId());
            }));
            arrayList.add(new DynamicMenuButton("Share to Channel", () -> {
                shareToGroup(post.getId());
            }));

            mAct.showBottomSheet("Share With Friends", arrayList, R.drawable.def_logo);
        });
    }

    /**
     * Only channel picks are acted on; a pick with an empty id or another type does nothing.
     */
    public void shareToGroup(String postId) {
        selectGroupOrSchool(new DoubleStringSelectionListener() {
            @Override
            public void onSelection(String selectedId, String type, String name) {
                if (selectedId.length() > 0) {
                    if (type.equalsIgnoreCase("GROUP")) {
                        sharePost(postId, selectedId);
                        return;
                    }
                }
            }

            @Override
            public void onCancel() {

            }

        });
    }

    public void sharePost(String postId) {
        sharePost(postId, "");
    }

    /**
     * Asks for a comment, then sends a SHARE entry whose content is the post id and whose
     * sharetext is the comment. On success the share count is raised and a toast confirms. With an
     * empty groupId the entry goes with an empty school_id instead, because postUpdateFinally
     * chooses school_id whenever groupId is empty.
     */
    public void sharePost(String postId, String groupId) {
        managedActivity.getLargeFormattedText("", "Say something about this post", new StringSelectionListener() {
            @Override
            public void onSelection(String selectedItem) {
                postUpdateFinally(postId, groupId, "", "", "", "SHARE", "Sharing post", o -> {
                    postShareCount(postId);
                    managedActivity.toast("Post shared");
                }, true, true, selectedItem);
            }

            @Override
            public void onCancel() {

            }
        }, "Share Post", false);
    }

    /**
     * Raises the share count without a listener; errors are silent and no progress is shown.
     */
    public void postShareCount(String id) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?updatesharecount=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("postid", id);
        lumberjack.setParams(params);
        lumberjack.setShowProgress(false);
        lumberjack.setProgressMessage("Uploading profile picture");
        lumberjack.setOnErrorListener(error -> {


        });
        lumberjack.start();
    }


    /**
     * Defaults isShare to false.
     */
    public void postUpdate(String content, String groupId, String attachment, String title, String type, String message, OnActionCompleteListener inputReader) {
        postUpdate(content, groupId, attachment, title, type, message, inputReader, false);
    }

    /**
     * With an empty groupId the user first picks a destination: a GROUP pick fills groupId and any
     * other type is sent as the school id. Cancelling or an empty pick posts nothing.
     */
    public void postUpdate(String content, String groupId, String attachment, String title, String type, String message, OnActionCompleteListener inputReader, boolean isShare) {
        if (groupId.length() < 1) {
            selectGroupOrSchool(new DoubleStringSelectionListener() {
                @Override
                public void onSelection(String selectedId, String typeName, String name) {
                    if (selectedId.length() > 0) {
                        if (typeName.equalsIgnoreCase("GROUP")) {
                            postUpdateFinally(content, selectedId, "", attachment, title, type, message, inputReader, isShare, true);
                        } else {
                            postUpdateFinally(content, "", selectedId, attachment, title, type, message, inputReader, isShare, true);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            postUpdateFinally(content, groupId, "", attachment, title, type, message, inputReader, isShare, true);
        }
    }

    /**
     * Defaults the share text to empty.
     */
    public void postUpdateFinally(String content, String groupId, String schoolId, String attachment, String title, String type, String message, OnActionCompleteListener inputReader, boolean isShare, boolean showProg) {
        postUpdateFinally(content, groupId, schoolId, attachment, title, type, message, inputReader, isShare, showProg, "");
    }

    /**
     * Builds the post parameters and sends them. Exactly one of groupid or school_id is included:
     * groupid when groupId is non-empty, otherwise school_id. isShare forces the type to SHARE. On
     * success a sound plays when progress is shown, then the listener gets the raw reply.
     */
    public void postUpdateFinally(String content, String groupId, String schoolId, String attachment, String title, String type, String message, OnActionCompleteListener inputReader, boolean isShare, boolean showProg, String shareText) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("attachment", attachment);
        params.put("sharetext", shareText);
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        if (groupId.length() > 0) {
            params.put("groupid", groupId);
        } else {
            params.put("school_id", schoolId);
        }
        params.put("title", title);
        type = isShare ? "SHARE" : type;
        params.put("type", type);
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?post=true");
        lumberjack.setParams(params);
        lumberjack.setOnInternetCompleteListener(response -> {
            if (showProg) {
                managedActivity.playsound(R.raw.post_comment);
            }
            inputReader.onComplete(response);
        });
        lumberjack.setShowProgress(showProg);
        lumberjack.setProgressMessage(message);
        lumberjack.start();
    }

    /**
     * Only channels are offered: each pick reports the channel id with the type "GROUP" and its
     * name. The empty view opens the school's channel browser. The list is read from the cache
     * path with loadCache false.
     */
    public void selectGroupOrSchool(DoubleStringSelectionListener onActionCompleteListener) {
        loadGroups(response -> showObjectListDialog(Group.parse(response), "Select Channel", o1 -> {
            Group group = (Group) o1;
            onActionCompleteListener.onSelection(group.getId(), "GROUP", group.getName());
        }, "getName", "getChannelNumber", "getImage", false, true, "No channels found", "Tap to join channels", o12 -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity), true), true, true, false);
    }

    /**
     * Defaults allowCache to true, which here turns the progress dialog on.
     */
    public void loadCategories(boolean showProg, OnActionCompleteListener onActionCompleteListener) {
        loadCategories(showProg, onActionCompleteListener, true);
    }

    /**
     * Loads channel categories through loadFromCache with the key "channelcats". showProg is sent
     * to the server as loadall, while allowCache controls the progress dialog. Each reply is
     * saved, parsed into the shared channelCategories list and that list is passed on. On error
     * the listener first gets null; if nothing was ever stored, a retry alert follows.
     */
    public void loadCategories(boolean showProg, OnActionCompleteListener onActionCompleteListener, boolean allowCache) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?getchannelcategories=true");
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.addParams("loadall", String.valueOf(showProg));
        lumberJack.setShowProgress(allowCache);
        lumberJack.setProgressMessage("Loading channel categories");
        lumberJack.setOnInternetCompleteListener(response -> {
            managedActivity.global.saverec("channelcats", response);
            parseChannelCategoryData(response);
            onActionCompleteListener.onComplete(channelCategories);
        });
        lumberJack.setOnErrorListener(error -> {
            try {
                onActionCompleteListener.onComplete(null);
                if (managedActivity.global.readrec("channelcats").length() < 1) {
                    managedActivity.showAlert("We couldn't connect to the internet. Would you like to try again?", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // Retry goes through the two-argument overload, so the progress dialog
                            // is on whatever allowCache was originally.
                            loadCategories(showProg, onActionCompleteListener);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Try Again", "Cancel");
                }
            } catch (Exception e) {

            }
        });
        lumberJack.loadFromCache("channelcats");
    }

    /**
     * Rebuilds the shared list from a JSON array of id, name and image objects. The list is
     * cleared first, so a parse failure partway keeps only the categories read before the bad
     * element, and input that is not an array leaves it empty.
     */
    void parseChannelCategoryData(String data) {
        try {
            channelCategories.clear();
            JSONArray array = new JSONArray(data);

            for (int i = 0; i < array.length(); i++) {
                ChannelCategory category = new ChannelCategory();
                JSONObject object = array.getJSONObject(i);
                category.setId(object.getString("id"));
                category.setName(object.getString("name"));
                category.setImage(object.getString("image"));
                channelCategories.add(category);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Defaults to no post id and no loaded listener.
     */
    public void getAssignmentAndResponse(Assignment assignment, String responseId, boolean isView, String quizType, OnActionCompleteListener onActionCompleteListener, boolean isAdmin, String responderId) {
        getAssignmentAndResponse(assignment, responseId, isView, quizType, onActionCompleteListener, isAdmin, responderId, "", null);
    }

    /**
     * Loads an assessment's question and the given response, each Base64-decoded from
     * processcontent of the first element of its array; a missing part stays "". With
     * assignmentLoadedListener the pair goes only to it. Otherwise OBJECTIVE quizzes open
     * ExamActivity for viewing or ExamPreviewActivity for taking, and other types open
     * AssignmentViewerActivity for result 2250. onActionCompleteListener is called only on that
     * last path.
     */
    public void getAssignmentAndResponse(Assignment assignment, String responseId, boolean isView, String quizType, OnActionCompleteListener onActionCompleteListener, boolean isAdmin, String responderId, String postId, AssignmentLoadedListener assignmentLoadedListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Loading assessment");
        lumberJack.setUrl("schoolfunctions.php?getassignmentandresponse=true");
        Map<String, String> params = new HashMap<>();
        params.put("questionid", assignment.getId());
        params.put("responseid", responseId);
        lumberJack.setParams(params);
        lumberJack.setOnInternetCompleteListener(response -> {
            String question = "";
            String answer = "";
            try {
                JSONObject result = new JSONObject(response);
                try {
                    question = MyBase64.decodeToString(result.getJSONArray("question").getJSONObject(0).getString("processcontent"));
                } catch (Exception e) {

                }
                try {
                    answer = MyBase64.decodeToString(result.getJSONArray("answer").getJSONObject(0).getString("processcontent"));
                } catch (Exception e) {

                }
                if (assignmentLoadedListener != null) {
                    assignmentLoadedListener.onLoaded(assignment, question, answer);
                    return;
                }
            } catch (Exception e) {

            }
            // The quiz type is compared ignoring case, so "objective" matches too.
            if (quizType.equalsIgnoreCase("OBJECTIVE")) {
                if (isView) {
                    // View mode opens the exam with answers shown, no submission, and the
                    // assignment id in the id slot.
                    loadPastQuestions(question, answer, assignment.getUser().getFullName(), false, isView, "assignment", assignment.getTime(), assignment.getId(), true, false, postId);
                } else {
                    Intent intent = new Intent(managedActivity, ExamPreviewActivity.class);
                    intent.putExtra("question", question);
                    intent.putExtra("response", answer);
                    intent.putExtra("topic", assignment.getTopic());
                    intent.putExtra("time", assignment.getTime());
                    intent.putExtra("id", assignment.getId());
                    intent.putExtra("postid", postId);
                    intent.putExtra("data", assignment.toString());
                    managedActivity.startActivity(intent);
                }
                return;
            }

            Intent intent = new Intent(managedActivity, AssignmentViewerActivity.class);
            intent.putExtra("id", assignment.getId());
            if (isView) {
                intent.putExtra("topic", assignment.getUser().getFullName());
            } else {
                intent.putExtra("topic", assignment.getTopic());
                intent.putExtra("title", assignment.getTopic());
            }
            intent.putExtra("question", question);
            intent.putExtra("answer", answer);
            intent.putExtra("score", assignment.getScore());
            intent.putExtra("responseid", responseId);
            intent.putExtra("studentid", responderId);
            intent.putExtra("admin", isAdmin);
            intent.putExtra("postid", postId);
            managedActivity.startActivityForResult(intent, 2250);

            onActionCompleteListener.onComplete(response);
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect.");
        });
        lumberJack.start();
    }


    public void updateScore(String score, String question, String response) {
        // Scores without a grade id and with a listener that ignores the result.
        updateScore(score, question, "", response, o -> {

        });
    }

    /**
     * Sends a score for a question: the response argument carries the responder's user id and goes
     * as userid, and gradeId goes as postid. The server reply is shown in an alert before the
     * listener gets "".
     */
    public void updateScore(String score, String question, String gradeId, String response, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Updating score");
        lumberJack.setUrl("schoolfunctions.php?scoreassignment=true");
        Map<String, String> params = new HashMap<>();
        params.put("id", question);
        params.put("score", score);
        params.put("postid", gradeId);
        params.put("userid", response);
        lumberJack.setParams(params);
        lumberJack.setOnInternetCompleteListener(response2 -> {
            managedActivity.showalert(response2);
            onActionCompleteListener.onComplete("");
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect.");
        });
        lumberJack.start();
    }


    public void getLessonWatchList(Post quest) {
        Intent intent = new Intent(managedActivity, UserListViewerActivity.class);
        intent.putExtra("id", quest.getId());
        intent.putExtra("topic", quest.getTitle());
        managedActivity.startActivity(intent);
    }

    public void viewSubmissions(Post post) {
        viewSubmissions(post, true);
    }

    /**
     * Opens the submissions list for a post's quiz: id is the quiz id, not the post id, and the
     * whole post is sent serialised.
     */
    public void viewSubmissions(Post post, boolean isPost) {
        Intent intent = new Intent(managedActivity, AssignmentSubmissionActivity.class);
        intent.putExtra("id", post.getQuiz());
        intent.putExtra("topic", post.getTitle());
        intent.putExtra("type", post.getQuizType());
        intent.putExtra("post", isPost);
        intent.putExtra("post_data", post.toString());
        Log.d("asldjkfhaskdfjasdf", post.getQuiz() + ">>>>" + post.getQuizType());
        managedActivity.startActivity(intent);
    }

    /**
     * Edits an existing assessment according to its type, with "OBJECTIVE" matched exactly and any
     * other type opening the subjective editor. A post without an assessment gets a sheet asking
     * which type to create.
     */
    private void editAssessment(Post o) {
        if (o.hasAssessment()) {
            if (o.getQuizType().equals("OBJECTIVE")) {

                o.editQuiz(managedActivity, true);
            } else {

                openSubjectiveAssessment(o);
            }
            return;
        }
        ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
        arrayList.add(new DynamicMenuButton("Subjective Type", () -> {
            openSubjectiveAssessment(o);
        }));
        arrayList.add(new DynamicMenuButton("Objective Type", () -> {
            o.editQuiz(managedActivity, false);
        }));

        managedActivity.showBottomSheet("Select Assessment Type", arrayList, R.drawable.def_logo);

    }

    private void openSubjectiveAssessment(Post o) {
        openSubjectiveAssessment(managedActivity, o);


    }

    /**
     * Opens the subjective editor for a post's quiz, with admin status for the current user and
     * edit mode when the post already has an assessment. Any exception, such as one from a post
     * whose group is null, is swallowed and nothing opens.
     */
    public void openSubjectiveAssessment(ManagedActivity managedActivity, Post o) {
        try {
            Intent intent = new Intent(managedActivity, NewSubjectiveAssignmentActivity.class);
            intent.putExtra("topic", o.getTitle());
            intent.putExtra("post", true);
            intent.putExtra("data", o.toString());
            intent.putExtra("id", o.getQuiz());
            intent.putExtra("admin", o.getGroup().isAdmin(managedActivity.getMyAccountSingleton().getId()));
            intent.putExtra("edit", o.hasAssessment());
            managedActivity.startActivityForResult(intent, 2250);
        } catch (Exception e) {

        }
    }

    public void openAssessment(ManagedActivity managedActivity, Post o) {
        openAssessment(managedActivity, o, null);
    }

    /**
     * Loads the assignment, then its question and the current user's response, passing the user's
     * own id as responder and admin status from the post's channel. Any exception in this step
     * shows "Could not load assessment".
     */
    public void openAssessment(ManagedActivity managedActivity, Post o, AssignmentLoadedListener assignmentLoadedListener) {
        FunctionCaller functionCaller = new FunctionCaller(managedActivity);
        functionCaller.getAssignment(o.getQuiz(), o12 -> {
            try {
                Assignment assignment = (Assignment) o12;
                String id = managedActivity.getMyAccountSingleton().getId();
                getAssignmentAndResponse(assignment, assignment.getResponseId(), false, o.getQuizType(), o1 -> {

                }, o.getGroup().isAdmin(id), id, o.getId(), assignmentLoadedListener);
            } catch (Exception e) {
                managedActivity.toast("Could not load assessment");
            }
        });
    }

    /**
     * The pay portal opens only after the price request completes.
     */
    public void buyMemoryCards() {
        FunctionCaller functionCaller = new FunctionCaller(managedActivity);
        functionCaller.getPrices(o -> {
            FunctionCaller functionCaller1 = new FunctionCaller(managedActivity);
            functionCaller1.openPayPortal(managedActivity.getMyAccountSingleton(), "", "", "Product");
        });
    }

    /**
     * Passes the raw payment-details reply for the current school to the listener; a failure only
     * shows a toast.
     */
    public void getAccountNumbers(OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?getaccountnumbers=true");
        lumberjack.setShowProgress(true);
        lumberjack.addParams("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        lumberjack.setProgressMessage("Loading payment details");
        lumberjack.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(response);
        });
        lumberjack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumberjack.start();
    }

    public void rechargeWallet(String amount, String title, boolean allowTime, boolean isRenew) {
        // Defaults the product to empty.
        rechargeWallet(amount, title, allowTime, isRenew, "");
    }

    /**
     * After login, loads payment details and opens SubscriptionPaymentActivity for result 2349
     * with the amount, the raw account reply, the description and the flags. extraParams travels
     * as the product extra.
     */
    public void rechargeWallet(String amount, String title, boolean allowTime, boolean isRenew, String extraParams) {
        managedActivity.ProcessAfterLogin(o -> {
            getAccountNumbers(o1 -> {
                Intent intent = new Intent(managedActivity, SubscriptionPaymentActivity.class);
                intent.putExtra("total", amount);
                intent.putExtra("account", (String) o1);
                intent.putExtra("showduration", allowTime);
                intent.putExtra("showwallet", isRenew);
                intent.putExtra("recharge", true);
                intent.putExtra("product", extraParams);
                intent.putExtra("description", title);
                managedActivity.startActivityForResult(intent, 2349);
            });
        });
    }

    public void shareEverywhere(Bitmap bitmap) {
        shareBitmap(bitmap, "fusionbmap");
    }

    /**
     * Writes the bitmap as PNG into the cache directory under a fixed name, so each share
     * overwrites the previous file, then shares it through a content URI with read permission
     * granted. If no app can handle the intent nothing opens; any exception is only printed.
     */
    private void shareBitmap(Bitmap bitmap, String fileName) {

        try {
            File file = new File(managedActivity.getCacheDir(), fileName + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);

            final Intent intent = ShareCompat.IntentBuilder.from(managedActivity)
                    .setType("image/png")
                    .setStream(FileOpenUtil.contentUri(managedActivity, file))
                    .setChooserTitle("Choose Image Client")
                    .getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (intent.resolveActivity(managedActivity.getPackageManager()) != null) {
                managedActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSubjects(User user) {
        try {
            Intent intent = new Intent(managedActivity, SubjectRegistrationActivity.class);
            intent.putExtra("data", user.toString());
            managedActivity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void viewReportCards(User user) {
        try {
            Intent intent = new Intent(managedActivity, MultipleReportCardViewer.class);
            intent.putExtra("id", user.getId());
            managedActivity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void getSchoolList(OnActionCompleteListener onActionCompleteListener, boolean showLoading) {
        // Defaults force to true, so the server is always asked.
        getSchoolList(onActionCompleteListener, showLoading, true);
    }

    public void getSchoolList(OnActionCompleteListener onActionCompleteListener, boolean showLoading, boolean force) {
        // Defaults the progress text to "Loading Schools".
        getSchoolList(onActionCompleteListener, showLoading, force, "Loading Schools");
    }

    /**
     * Returns the in-memory school list when it is non-empty and force is false. Otherwise it
     * loads the user's schools, saves the raw reply under "<user id>_myschools" for
     * getSavedSchools, rebuilds the list and updates the current school. Any parse error drops the
     * whole result silently.
     */
    public void getSchoolList(OnActionCompleteListener onActionCompleteListener, boolean showLoading, boolean force, String title) {
        if (managedActivity.global.mySchools.size() > 0 && !force) {
            onActionCompleteListener.onComplete(managedActivity.global.mySchools);
            return;
        }
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("schoolfunctions.php?getmyschools=true");
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.setShowProgress(showLoading);
        lumberjack.setProgressMessage(title);
        lumberjack.setOnInternetCompleteListener(response -> {
            try {
                managedActivity.global.saverec(managedActivity.getMyAccountSingleton().getId() + "_myschools", response);

                ArrayList<School> myList = new ArrayList<>();
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    School school = new School(array.getJSONObject(i));
                    // With no current school yet, the first school becomes current; a school whose
                    // id matches the current one replaces it with the fresh copy. For schools A
                    // and B and no current school, A is set, matched again, and stays current.
                    if (ManagedActivity.myCurrentSchool.getId().length() < 1) {
                        managedActivity.setCurrentSchool(school);
                    }
                    if (school.getId().equalsIgnoreCase(ManagedActivity.myCurrentSchool.getId())) {
                        managedActivity.setCurrentSchool(school);
                    }
                    myList.add(school);
                }
                managedActivity.global.mySchools = myList;

                onActionCompleteListener.onComplete(myList);
            } catch (Exception e) {
            }
        });
        lumberjack.setOnErrorListener(error -> {
            if (showLoading) {
                managedActivity.toast("Could not connect");
            }
        });
        lumberjack.loadFromCache("school__list" + managedActivity.getMyAccountSingleton().getId());
    }

    /**
     * Gates an admin page. School settings come from the stored record when present, otherwise
     * from the server with progress. A school with no classes is refused, with a set-up prompt for
     * admins and a notice for others. With reset, the login password must be typed again and must
     * equal the stored one exactly; cancelling denies. Otherwise access is granted.
     */
    public void checkPermission(PermissionRequestListener permissionRequestListener, boolean reset) {
        getSchoolSettings(o -> {
            managedActivity.runOnUiThread(() -> {
                if (ManagedActivity.myCurrentSchool.getSchoolClassArrayList().size() < 1) {
                    if (managedActivity.getCurrentSchoolSingleton().isAdmin()) {
                        managedActivity.showAlert("This school has not been completely set up. Please add your school classes", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                SchoolRequest schoolRequest = new SchoolRequest(managedActivity);
                                schoolRequest.fixSchoolClass();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "Finish Set Up");
                    } else {
                        managedActivity.showalert("This school has not been completely set up by the admin. Please check back later");
                    }
                    permissionRequestListener.onDenied();
                    return;
                }
                if (reset) {
                    managedActivity.showTextProviderDialog("Please enter your password to access this page", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new StringSelectionListener() {
                        @Override
                        public void onSelection(String selectedItem) {
                            if (!selectedItem.equals(managedActivity.global.getLoginPassword())) {
                                managedActivity.toast("The password you have provided is incorrect");
                                permissionRequestListener.onDenied();
                            } else {
                                permissionRequestListener.onGranted();
                            }
                        }

                        @Override
                        public void onCancel() {
                            permissionRequestListener.onDenied();
                        }
                    });
                    return;
                }
                permissionRequestListener.onGranted();
            });
        }, true);
    }

    public void loadPocketMoney(User user) {
        Intent intent = new Intent(managedActivity, PocketMoneyActivity.class);
        intent.putExtra("data", user.toString());
        managedActivity.startActivity(intent);
    }

    /**
     * Cached state names shared by all instances; empty until getStates fills it.
     */
    public static String[] states = new String[]{};

    /**
     * Reads the comma-separated states resource. With reset, a new array is returned with "Select
     * State" at index 0 and is not cached, so A and B become Select State, A, B. Without reset the
     * plain array is cached and returned. Once the cache holds more than one entry it is returned
     * as it is, whatever reset says.
     */
    public String[] getStates(Boolean reset) {
        if (states.length > 1) {
            return states;
        }
        String[] jsonString = Application.split(managedActivity.readFileFromRaw(R.raw.states_simple), ",");

        if (reset) {
            String result[] = new String[jsonString.length + 1];
            result[0] = "Select State";
            for (int i = 1; i < result.length; i++) {
                result[i] = jsonString[i - 1];
            }
            return result;
        }
        states = jsonString;
        return jsonString;
    }

    /**
     * Reads the local governments resource and returns the names for the state at position in its
     * top-level array, after a "Select Local Government" placeholder; a state with three entries
     * gives four strings. Any parse error or out-of-range position returns just the placeholder.
     */
    public String[] getLocalGovts(int position) {
        String govts = managedActivity.readFileFromRaw(R.raw.lgas);
        try {

            JSONArray array = new JSONArray(govts);

            JSONArray array2 = array.getJSONObject(position).getJSONObject("state").getJSONArray("locals");

            String result[] = new String[array2.length() + 1];
            result[0] = "Select Local Government";
            for (int j = 1; j <= array2.length(); j++) {
                result[j] = array2.getJSONObject(j - 1).getString("name");
            }
            return result;
        } catch (Exception e) {
        }
        return new String[]{"Select Local Government"};
    }

    /**
     * Rebuilds schools from the record getSchoolList saved; a missing or broken record gives an
     * empty list, and a bad element stops the loop, keeping the schools read before it.
     */
    public ArrayList<School> getSavedSchools() {
        ArrayList<School> mylist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(managedActivity.global.readrec(managedActivity.getMyAccountSingleton().getId() + "_myschools"));
            for (int i = 0; i < jsonArray.length(); i++) {
                mylist.add(new School(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {

        }
        return mylist;
    }

    /**
     * Sends a titled message to the user parentId on behalf of myid and shows the server reply in
     * an alert.
     */
    public void sendCustomNotification(String title, String message, String myid, String parentId) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?notifyuser=true");
        internetReader.addParams("userid", parentId);
        internetReader.addParams("myid", myid);
        internetReader.addParams("title", title);
        internetReader.addParams("message", message);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Sending notification");
        internetReader.setOnInternetCompleteListener(response -> {
            managedActivity.showAlert(response);
        });
        internetReader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        internetReader.start();
    }

    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String primaryMethod, String subtitleMethod) {
        // Uses a listener that ignores the close.
        showObjectCheckerDialog(objects, title, onObjectCheckedListener, primaryMethod, subtitleMethod, o -> {

        });
    }

    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String primaryMethod, String subtitleMethod, OnActionCompleteListener onActionCompleteListener) {
        // Labels the positive button "Close".
        showObjectCheckerDialog(objects, title, onObjectCheckedListener, primaryMethod, subtitleMethod, onActionCompleteListener, "Close");
    }

    /**
     * Shows a searchable list with check boxes built on ObjectCheckerAdapter, which reports
     * changes through onObjectCheckedListener. Tapping a row closes the dialog; the positive
     * button, labelled positionButton, closes it and calls the listener with null. Back and
     * outside taps are disabled.
     */
    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String primaryMethod, String subtitleMethod, OnActionCompleteListener onActionCompleteListener, String positionButton) {
        View view = LayoutInflater.from(managedActivity).inflate(R.layout.list_dialog_layout, null);
        TextView topic = view.findViewById(R.id.topic);
        ListView content = view.findViewById(R.id.listView4);
        EditText searchEditText = view.findViewById(R.id.editText);
        ObjectCheckerAdapter objectListAdapter = new ObjectCheckerAdapter(managedActivity, objects, primaryMethod, subtitleMethod, onObjectCheckedListener);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (objectListAdapter != null) {
                    objectListAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        content.setAdapter(objectListAdapter);
        content.setOnItemClickListener((adapterView, view1, i, l) -> {
            checkerDialog.dismiss();
        });
        topic.setText(title);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(managedActivity);
        dialogBuilder.setView(view).setPositiveButton(positionButton, (dialogInterface, i) -> {
            checkerDialog.dismiss();
            onActionCompleteListener.onComplete(null);
        });

        checkerDialog = dialogBuilder.create();
        try {
            checkerDialog.show();
            checkerDialog.setCanceledOnTouchOutside(false);
            checkerDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Chains the user finder, an amount prompt defaulting to 100 and a confirmation alert before
     * coins are sent from the current user's wallet. Only the first selected user is used, and
     * cancelling any step ends the flow without calling the listener.
     */
    public void transferFromWallet(OnActionCompleteListener onActionCompleteListener) {
        showUserFinder(o -> {
            ArrayList<User> mlist = (ArrayList<User>) o;
            User beneficiary = mlist.get(0);
            managedActivity.showTextProviderDialog("How much do you want to transfer to " + beneficiary.getFullName() + "?", "100", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                /**
                 * Handles the amount entered for a coin transfer to the given student and asks for confirmation
                 * before anything is sent.
                 */
                @Override
                public void onSelection(String selectedItem) {
                    // The entered amount is passed on to the confirm handler unchanged; formatting applies
                    // only to the displayed text.
                    managedActivity.showAlert("You are about to transfer " + Global.formatCurrency(selectedItem) + " to " + beneficiary.getFullName() + ". Click " +
                            "'Continue' to proceed.", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // After the transfer, the own account is fetched again so the listener receives the
                            // balance as it stands after the transfer, not a cached value.
                            transferCoins(beneficiary, selectedItem, message -> {
                                getUser(managedActivity.getMyAccountSingleton()
                                        .getId(), "Loading account details", loadedUser -> {

                                    onActionCompleteListener.onComplete(((User) loadedUser).getBalance());
                                    // The alert shows the message returned by the transfer, and only after the
                                    // refreshed balance has been delivered.
                                    managedActivity.showalert((String) message);

                                });
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Continue", "Cancel");
                }

                @Override
                public void onCancel() {

                }
            });
        });
    }

    /**
     * Sends the transfer with the current user as sender; the raw reply goes to the listener, and
     * a connection error only shows a toast.
     */
    void transferCoins(User beneficiary, String amount, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("schoolfunctions.php?transfercoins=true");
        lumberjack.addParams("userid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.addParams("amount", amount);
        lumberjack.addParams("beneficiary", beneficiary.getId());
        lumberjack.setShowProgress(true);
        lumberjack.setProgressMessage("Transferring " + Global.formatCurrency(amount) + " to " + beneficiary.getFullName());
        lumberjack.setOnInternetCompleteListener(response -> onActionCompleteListener.onComplete(response));
        lumberjack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberjack.start();
    }


    /**
     * When the school uses recharge cards, offers bank payment or pin redemption; otherwise goes
     * straight to the amount prompt for bank payment. Only the pin path calls the listener, with
     * null, after its alert is acknowledged.
     */
    public void showWalletRechargeOptions(OnActionCompleteListener onActionCompleteListener) {
        if (managedActivity.getCurrentSchoolSingleton().useRechargeCard(managedActivity)) {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            buttons.add(new DynamicMenuButton("From Bank Account", () -> {

                managedActivity.showTextProviderDialog("How much would you like to recharge?", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                    @Override
                    public void onSelection(String selectedItem) {
                        rechargeWallet(selectedItem, "Wallet recharge", false, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Pay Now!", "Cancel");


            }));
            buttons.add(new DynamicMenuButton("Use Scratch Card or Pin", () -> {

                managedActivity.showTextProviderDialog("Type recharge pin here", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                    @Override
                    public void onSelection(String selectedItem) {
                        subcribeViaPin(selectedItem, o -> {
                            onActionCompleteListener.onComplete(null);
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "RECHARGE", "Cancel");
            }));


            managedActivity.showBottomSheet("Recharge Options", buttons, R.drawable.def_logo);
            return;
        }
        managedActivity.showTextProviderDialog("How much would you like to recharge?", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String selectedItem) {
                new ActionUtil(managedActivity).rechargeWallet(selectedItem, "Wallet recharge", false, false);
            }

            @Override
            public void onCancel() {

            }
        }, "Pay Now!", "Cancel");
    }

    /**
     * Offers recording or picking a video for the channel preview; either result is passed to
     * uploadChannelPreview.
     */
    public void updateChannelPreview(Group group) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Record Video", () -> {
            // The recorder hands this listener its result, which must be an Attachment for the
            // cast to succeed.
            startVideoRecording(System.currentTimeMillis() + "_" + managedActivity.getMyAccountSingleton().getId() + ".mp4", o -> {
                Attachment attachment = (Attachment) o;
                uploadChannelPreview(group, attachment);
            });

        }));
        buttons.add(new DynamicMenuButton("Select From Files", () -> {
            managedActivity.selectStorageAndOpen(true, o -> {

                uploadChannelPreview(group, (Attachment) o);
            });
        }));
        managedActivity.showBottomSheet("Options", buttons, R.drawable.def_logo);
    }

    /**
     * Rejects attachments that are not video with a toast, then sends the file through the
     * multipart upload path with the channel id. A connection error shows an alert.
     */
    final void uploadChannelPreview(Group group, Attachment attachment) {
        if (!attachment.isVideo()) {
            managedActivity.toast("Please select a video");
            return;
        }
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setShowProgress(true);
        lumberjack.setProgressMessage("Uploading Channel Preview");
        lumberjack.setUrl("functions.php?uploadpreview=true");
        try {
            lumberjack.addInputStreamBody(new File(attachment.getFilePath()));
        } catch (Exception e) {

        }
        lumberjack.setOnInternetCompleteListener(response -> {
            managedActivity.showAlert("Preview uploaded", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Reloads the group and copies only its preview into the local instance, so other local
                    // fields stay as they are.
                    getGroup(group.getId(), result -> {
                        group.setPreview(((Group) result).getPreview()) ;
                    }, false, true, true);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        lumberjack.setOnErrorListener(error -> managedActivity.showalert("Could not connect."));
        Map<String, String> params = new HashMap<>();
        params.put("groupid", group.getId());
        params.put("image", "im");
        lumberjack.setParams(params);
        lumberjack.uploadAllData();

    }

    /**
     * Uses the default menu and no button text.
     */
    void parseMembers(String result, String title) {
        parseMembers(result, title, null);
    }

    void parseMembers(String result, String title, OnActionCompleteListener onActionCompleteListener) {
        parseMembers(result, title, onActionCompleteListener, "");
    }

    /**
     * Parses users from result, passing buttonText to User.parseUsers, and shows them in a grid
     * from a new ActionUtil. Without a listener, tapping a user offers removal as school admin or
     * the profile; with one, the tapped User goes to it. A parse failure shows nothing.
     */
    void parseMembers(String result, String title, OnActionCompleteListener onActionCompleteListener, String buttonText) {
        try {
            Log.d("asfasdfasdasf", "parsing>>>" + result);
            ArrayList<User> mlist = new ArrayList<>();
            mlist = User.parseUsers(result, mlist, buttonText);
            ActionUtil util = new ActionUtil(managedActivity);
            util.showObjectRecyclerDialog(mlist, title, o -> {
                User user = (User) o;
                if (onActionCompleteListener == null) {
                    ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
                    arrayList.add(new DynamicMenuButton("Remove as Admin", () -> {

                        makeSchoolAdmin(user, false, o1 -> {
                        });
                    }));
                    arrayList.add(new DynamicMenuButton("View Profile", () -> {

                        user.viewProfile(managedActivity);
                    }));
                    managedActivity.showBottomSheet(user.getFullName(), arrayList, R.drawable.def_logo);
                } else {
                    onActionCompleteListener.onComplete(user);
                }
            }, "getFullName", "getState", "getImageUrl", false);
        } catch (Exception e) {

        }
    }

    /**
     * Picks a user and offers a message, the profile, or promotion to school admin.
     */
    public void addNewSchoolAdmin() {
        showUserFinder(o -> {
            ArrayList<User> mlist = (ArrayList<User>) o;
            User user = mlist.get(0);
            ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
            arrayList.add(new DynamicMenuButton("Send Message", () -> {

                user.sendMessage(managedActivity);
            }));
            arrayList.add(new DynamicMenuButton("View Profile", () -> {

                user.viewProfile(managedActivity);
            }));
            arrayList.add(new DynamicMenuButton("Make Admin", () -> {

                makeSchoolAdmin(user, true, o1 -> {
                });
            }));
            managedActivity.showBottomSheet(user.getFullName(), arrayList, R.drawable.def_logo);
        }, false);
    }

    /**
     * Loads the current school's admins and lists them with the removal menu from parseMembers.
     */
    public void loadSchoolAdmins() {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setOnInternetCompleteListener(o -> {
            String result = (String) o;
            Log.d("asfasdfasdasf", "res is " + result);
            parseMembers(result, "App Admins");
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast(error);
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", managedActivity.getCurrentSchoolSingleton().getId());
        lumberJack.setParams(params);
        lumberJack.setUrl("functions.php?schooladmins=true");
        lumberJack.setProgressMessage("Loading all admins");
        lumberJack.setShowProgress(true);
        lumberJack.start();
    }

    /**
     * Loads the current school's agents and shows them through parseMembers, titled and handled
     * like the admin list.
     */
    public void loadSchoolAgents() {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setOnInternetCompleteListener(o -> {
            String result = (String) o;
            Log.d("asfasdfasdasf", "res is " + result);
            parseMembers(result, "App Admins");
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast(error);
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", managedActivity.getCurrentSchoolSingleton().getId());
        lumberJack.setParams(params);
        lumberJack.setUrl("functions.php?schoolagents=true");

        lumberJack.setProgressMessage("Loading all admins");
        lumberJack.setShowProgress(true);
        lumberJack.start();
    }

    /**
     * Adds or removes a school agent. Only a reply of "OK", in any case, counts as success and
     * ends with a confirmation and a null callback; any other reply is shown in an alert and the
     * listener is not called.
     */
    public void makeSchoolAgent(User user, boolean add, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?addschoolagent=true");
        lumberjack.setProgressMessage("Adding " + user.getFullName() + " as agent");
        if (!add) {
            lumberjack.setUrl("functions.php?removeschoolagent=true");
            lumberjack.setProgressMessage("Removing " + user.getFullName() + " as agent");
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getId());
        params.put("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        lumberjack.setParams(params);
        lumberjack.setShowProgress(true);
        lumberjack.setOnInternetCompleteListener(response -> {
            if (!response.equalsIgnoreCase("OK")) {
                managedActivity.showAlert(response);
                return;
            }


            if (add) {
                managedActivity.showAlert(user.getFullName() + " has been made an agent");
            } else {
                managedActivity.showAlert(user.getFullName() + " has been removed as an agent");
            }
            onActionCompleteListener.onComplete(null);
        });
        lumberjack.setOnErrorListener(error -> {
            managedActivity.showAlert(error);
        });
        lumberjack.start();
    }

    /**
     * Same flow as makeSchoolAgent, for school admins.
     */
    public void makeSchoolAdmin(User user, boolean add, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?addschooladmin=true");
        lumberjack.setProgressMessage("Adding " + user.getFullName() + " as admin");
        if (!add) {
            lumberjack.setUrl("functions.php?removeschooladmin=true");
            lumberjack.setProgressMessage("Removing " + user.getFullName() + " as admin");
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getId());
        params.put("schoolid", managedActivity.getCurrentSchoolSingleton().getId());
        lumberjack.setParams(params);
        lumberjack.setShowProgress(true);
        lumberjack.setOnInternetCompleteListener(response -> {
            if (!response.equalsIgnoreCase("OK")) {
                managedActivity.showAlert(response);
                return;
            }


            if (add) {
                managedActivity.showAlert(user.getFullName() + " has been made an admin");
            } else {
                managedActivity.showAlert(user.getFullName() + " has been removed as an admin");
            }
            onActionCompleteListener.onComplete(null);
        });
        lumberjack.setOnErrorListener(error -> {
            managedActivity.showAlert(error);
        });
        lumberjack.start();
    }

    /**
     * Opens the camera and uploads the captured file as the channel's instructor image; success
     * alerts and passes the File to the listener.
     */
    public void uploadTutorImage(Group group, OnActionCompleteListener onActionCompleteListener) {
        managedActivity.openMyCamera(false, (file, image, extractedFileName) -> {
            InternetReader lumberJack = new InternetReader(managedActivity);
            lumberJack.setShowProgress(true);
            lumberJack.setProgressMessage("Uploading Instructor's Image");
            lumberJack.setUrl("functions.php?tutorimage=true");
            try {
                lumberJack.addInputStreamBody(file);
            } catch (Exception e) {

            }
            lumberJack.setOnInternetCompleteListener(response -> {
                managedActivity.showAlert("Image uploaded successfully");
                onActionCompleteListener.onComplete(file);
            });
            lumberJack.setOnErrorListener(error -> managedActivity.showalert("Could not connect."));
            Map<String, String> params = new HashMap<>();
            params.put("id", group.getId());
            params.put("image", "im");
            lumberJack.setParams(params);
            lumberJack.uploadAllData();
        });
    }

    /**
     * In schools with a cart, a user who is not the school owner is sent to customer care over
     * WhatsApp and nothing more happens; the owner sees a notice and continues. Aggregator schools
     * first load the institution list and pass it to NewChannelCreator as data; others open the
     * creator directly.
     */
    public void createNewChannel(ManagedActivity managedActivity) {
        if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)) {
            if (!managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                managedActivity.getCustomerCareLine("2340000000001", o -> {
                    managedActivity.sendWhatsAppMessage((String) o, "I would like to become an instructor on " + managedActivity.getString(R.string.app_name));
                });
                return;
            }
            managedActivity.toast("Loading admin-only feature");

        }

        Intent newChannel = new Intent(managedActivity, NewChannelCreator.class);
        if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
            InternetReader lumberjack = new InternetReader(managedActivity);
            lumberjack.addParams("myid", managedActivity.getCurrentUser().getId());
            lumberjack.setUrl("functions.php?getfaculties=true");
            lumberjack.addParams("schoolid", managedActivity.getMyAccountSingleton().getInstitution());
            lumberjack.addParams("position", "0");
            lumberjack.addParams("minimum", "500");
            lumberjack.addParams("all", "true");
            lumberjack.setOnInternetCompleteListener(response -> {
                newChannel.putExtra("data", response);
                managedActivity.startActivity(newChannel);
            });
            lumberjack.setProgressMessage("Loading institutions");
            lumberjack.setShowProgress(true);
            lumberjack.setOnErrorListener(error -> {
                managedActivity.toast("Could not connect");
            });
            lumberjack.start();
            return;
        }
        managedActivity.startActivity(newChannel);
    }


    public void showTermsAndConditions() {
        managedActivity.startActivity(TermsAndConditionsActivity.class);
    }

    /**
     * Reports a post and shows the reply; the listener gets null when OK is pressed.
     */
    public void reportPost(String id, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.addParams("myid", managedActivity.getCurrentUser().getId());
        lumberJack.addParams("postid", id);
        lumberJack.setUrl("functions.php?reportpost=true");
        lumberJack.setOnInternetCompleteListener(result -> {
            managedActivity.showAlert(result, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    onActionCompleteListener.onComplete(null);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        lumberJack.setProgressMessage("Reporting post");
        lumberJack.setShowProgress(true);
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Passes the raw unread-count reply to the listener without parsing; a failure shows a toast
     * and skips the listener.
     */
    public void getUnreadMessageCount(OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.addParams("myid", managedActivity.getCurrentUser().getId());
        lumberJack.setUrl("schoolfunctions.php?unreadmsgcount=true");
        lumberJack.setOnInternetCompleteListener(result -> {
            onActionCompleteListener.onComplete(result);
        });
        lumberJack.setProgressMessage("Reporting post");
        lumberJack.setShowProgress(false);
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Lists users of a type, titled "All Agents" for AGENT and "All Teachers" otherwise. Tapping
     * one loads the full profile silently and opens a chat with a prefilled enquiry.
     */
    public void loadUsers(String type) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setOnInternetCompleteListener(o -> {
            String result = (String) o;
            parseMembers(result, "All " + ("AGENT".equals(type) ? "Agents" : "Teachers"), o1 -> {
                User user = (User) o1;
                getUser(user.getId(), "Loading profile", o12 -> {
                    User user1 = (User) o12;
                    user1.sendMessage(managedActivity, "Hi. I would love to make an enquiry");
                }, false);
            }, "Send Message");


        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast(error);
        });
        Map<String, String> params = new HashMap<>();
        lumberJack.setParams(params);
        lumberJack.setUrl("functions.php?fetchusers=true");
        lumberJack.addParams("type", type);
        lumberJack.setProgressMessage("Loading data");
        lumberJack.setShowProgress(true);
        lumberJack.start();
    }

    /**
     * Creates or updates an account, picking endpoint and progress text from isNew. A reply
     * containing "OK" counts as success: a new account calls the listener with "OK", while an
     * update shows an alert whose button logs in again. Any other reply is shown in an alert.
     */
    public void registerNewAccount(User user, String firstName, String lastName, String email, String phone, String password, boolean isNew, OnActionCompleteListener onActionCompleteListener, boolean isFacebook) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.addParams("myid", user.getId());
        lumberjack.addParams("firstname", firstName);
        lumberjack.addParams("lastname", lastName);
        lumberjack.addParams("email", email.trim());
        lumberjack.addParams("phone", phone);
        lumberjack.addParams("class", "");
        if (isFacebook) {
            lumberjack.addParams("facebook", "true");
        }
        try {
            lumberjack.addParams("subclass", "");
        } catch (Exception e) {

        }

        lumberjack.addParams("password", password);
        lumberjack.addParams("token", managedActivity.global.getSessionToken());
        if (!isNew) {
            lumberjack.addParams("id", user.getId());
        }
        lumberjack.setUrl(getServerUrl(isNew));
        lumberjack.setOnInternetCompleteListener(response -> {
            if (response.contains("OK")) {
                if (isNew) {
                    onActionCompleteListener.onComplete("OK");
                } else {
                    managedActivity.showAlert("Account update was successful", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {

                            // Opens the login flow; this class's handler closes the activity when the login succeeds.
                            managedActivity.Login(new LoginListener() {
                                @Override
                                public void onFail(String str) {

                                }

                                /**
                                 * After a login succeeds, RESULT_OK is set before finish() so the calling activity receives
                                 * it.
                                 */
                                @Override
                                public void onLoggedIn() {

                                    Intent intent = new Intent();
                                    managedActivity.setResult(Activity.RESULT_OK, intent);
                                    managedActivity.finish();
                                }
                            }, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Close");
                }
            } else {
                managedActivity.showalert(response);
            }
        });

        lumberjack.setProgressMessage(getProgressMessage(isNew));
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> {
            managedActivity.showalert("Could not connect.");
        });
        lumberjack.start();
    }

    /**
     * Loads a channel's admins and lists them through parseMembers.
     */
    public void loadGroupAdmins(Group group) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setOnInternetCompleteListener(o -> {
            String result = (String) o;
            parseMembers(result, "Channel Admins");
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast(error);
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", group.getId());
        lumberJack.setParams(params);
        lumberJack.setUrl("functions.php?groupadmins=true");
        lumberJack.setProgressMessage("Loading all admins");
        lumberJack.setShowProgress(true);
        lumberJack.start();
    }

    /**
     * Asks the server to start a live session for a post in a channel. The reply is passed on only
     * if it contains "rtmp" in any case; anything else is shown as an alert.
     */
    public void goLive(String id, String groupId, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Connecting to live server...");
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.addParams("groupid", groupId);
        lumberJack.addParams("postid", id);
        lumberJack.setUrl("functions.php?golive=true");
        lumberJack.setOnInternetCompleteListener(response -> {
            if (response.toLowerCase().contains("rtmp")) {
                onActionCompleteListener.onComplete(response);
            } else {
                managedActivity.showAlert(response);
            }
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Checks a channel's live state without a progress dialog and passes the raw reply on.
     */
    public void confirmLive(String id, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(false);
        lumberJack.setProgressMessage("Connecting to live server..");
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.addParams("groupid", id);
        lumberJack.setUrl("functions.php?confirmlive=true");
        lumberJack.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(response);
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Turns admin-only posting on or off by choosing between two endpoints; the listener gets ""
     * on success.
     */
    public void updateAdminPosting(Group group, boolean checked, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setOnInternetCompleteListener(o -> {
            onActionCompleteListener.onComplete("");
        });
        lumberjack.addParams("groupid", group.getId());
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.setUrl("functions.php?" + (checked ? "setonlyadmincanpost=true" : "unsetonlyadmincanpost=true"));
        lumberjack.setShowProgress(true);
        lumberjack.setProgressMessage("Updating channel settings");
        Log.d("ssssss", "current url is " + lumberjack.getUrl());
        lumberjack.start();
        lumberjack.setOnErrorListener(error -> {

        });
    }

    /**
     * Compares the music stream's raw volume index with 20; the index is a step count, not a
     * percentage.
     */
    public boolean isVolumeturnedDown() {
        AudioManager mAudioManager = (AudioManager) managedActivity.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume < 20;
    }

    /**
     * Adds a channel to the cart at its subscription fee, then posts a sticky cart refresh before
     * calling the listener with "".
     */
    public void addToCart(Group group, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?addtocart=true");
        lumberJack.addParams("myid", managedActivity.getCurrentUser().getId());
        lumberJack.addParams("id", group.getId());
        lumberJack.addParams("amount", group.getSubscriptionFee());
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Adding item to cart");
        lumberJack.setOnInternetCompleteListener(response -> {
            EventBus.getDefault().postSticky(new CartUpdateEvent());
            onActionCompleteListener.onComplete("");
            managedActivity.toast("Course Added To Cart");
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * isPost chooses removal by channel id instead of by cart item; both send group.getId() as id.
     */
    public void removeFromToCart(Group group, boolean isPost, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl(!isPost ? "functions.php?removefromcart=true" : "functions.php?removefromcartbygroupid=true");
        lumberJack.addParams("myid", managedActivity.getCurrentUser().getId());
        lumberJack.addParams("id", group.getId());
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Removing item from cart");
        lumberJack.setOnInternetCompleteListener(response -> {
            EventBus.getDefault().postSticky(new CartUpdateEvent());
            onActionCompleteListener.onComplete("");
            managedActivity.toast("Item removed from cart");
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Loads dashboard categories into a picker; tapping the empty view calls this method again as
     * a retry. A reply that cannot be parsed shows nothing.
     */
    public void selectDashboardCategory(OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?getdashboardcategories=true");
        lumberJack.addParams("sid", managedActivity.getCurrentSchoolSingleton().getFixedSchoolID(managedActivity));
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Loading categories");
        lumberJack.setOnInternetCompleteListener(response -> {
            try {
                showObjectListDialog(DashboardCategory.parse(response), "Select Category", onActionCompleteListener, "getName", "getSubtitle", "", true, true, "No category found", "Tap to refresh", o -> selectDashboardCategory(onActionCompleteListener));
            } catch (Exception e) {

            }
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Loads all categories into a picker; a reply that is not a JSON array shows nothing, and the
     * empty view retries.
     */
    public void selectCategory(OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?getallcategories=true");
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage("Loading categories");
        lumberJack.setOnInternetCompleteListener(response -> {
            try {
                showObjectListDialog(Department.parse(new JSONArray(response)), "Select Category", onActionCompleteListener, "getName", "getSubtitle", "", true, true, "No category found", "Tap to refresh", o -> selectCategory(onActionCompleteListener));
            } catch (JSONException e) {

            }
        });
        lumberJack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberJack.start();
    }

    /**
     * Sets a channel live or offline; success gives "" and failure gives null after a toast, so
     * callers can tell them apart.
     */
    public void putChannelLive(Group group, boolean live, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setShowProgress(true);
        lumberJack.setProgressMessage(live ? "Putting channel live" : "Putting channel offline");
        lumberJack.setUrl("functions.php?putchannellive=true");
        lumberJack.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete("");
        });
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect.");
            onActionCompleteListener.onComplete(null);
        });
        Map<String, String> params = new HashMap<>();
        params.put("groupid", group.getId());
        params.put("state", String.valueOf(live));
        lumberJack.setParams(params);
        lumberJack.start();
    }

    /**
     * Opens the members screen with the channel serialised for the current user.
     */
    public void loadGroupMembers(Group group) {
        Intent intent = new Intent(managedActivity, ChannelMembersViewerActivity.class);
        intent.putExtra("group", group.toString(managedActivity.getMyAccountSingleton()));
        managedActivity.startActivity(intent);
    }

    /**
     * The channel whose member menu is open; set by the group-aware parseMembers and reassigned
     * from makeChannelAdmin's result.
     */
    Group currentGroup;

    /**
     * Member grid for a channel. Only the channel owner sees the admin toggle and removal from the
     * channel; everyone can view a profile.
     */
    void parseMembers(Group group, String result, String title) {
        currentGroup = group;
        try {
            ArrayList<User> mlist = new ArrayList<>();
            mlist = User.parseUsers(result, mlist);
            ActionUtil util = new ActionUtil(managedActivity);
            util.showObjectRecyclerDialog(mlist, title, o -> {
                User user = (User) o;
                ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();

                if (currentGroup.isOwner(managedActivity.getMyAccountSingleton().getId())) {
                    if (!currentGroup.isAdmin(user.getId())) {
                        arrayList.add(new DynamicMenuButton("Make Admin", () -> {

                            makeChannelAdmin(currentGroup, user, true, o1 -> {
                                currentGroup = (Group) o1;
                            });
                        }));
                    } else {
                        arrayList.add(new DynamicMenuButton("Remove as Admin", () -> {

                            makeChannelAdmin(currentGroup, user, false, o1 -> {
                                currentGroup = (Group) o1;

                            });
                        }));
                    }
                    arrayList.add(new DynamicMenuButton("Remove from channel", () -> {

                        removeMember(user, currentGroup, new StringSelectionListener() {
                            @Override
                            public void onSelection(String selectedItem) {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }));
                }
                arrayList.add(new DynamicMenuButton("View Profile", () -> {

                    user.viewProfile(managedActivity);
                }));


                managedActivity.showBottomSheet(user.getFullName(), arrayList, R.drawable.def_logo);
            }, "getFullName", "getState", "getImage", false);
        } catch (Exception e) {

        }
    }

    /**
     * Grants or revokes channel admin, then reloads the channel before confirming in an alert; the
     * listener gets null.
     */
    public void makeChannelAdmin(Group group, User user, boolean add, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?addadmin=true");
        lumberjack.setProgressMessage("Adding " + user.getFullName() + " as admin");
        if (!add) {
            lumberjack.setUrl("functions.php?removeadmin=true");
            lumberjack.setProgressMessage("Removing " + user.getFullName() + " as admin");
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", user.getId());
        params.put("groupid", group.getId());
        lumberjack.setParams(params);
        lumberjack.setShowProgress(true);
        lumberjack.setOnInternetCompleteListener(response -> {
            new ActionUtil(managedActivity).getGroup(group.getId(), o -> {
                if (add) {
                    managedActivity.showAlert(user.getFullName() + " has been made an admin");
                } else {
                    managedActivity.showAlert(user.getFullName() + " has been removed as an admin");
                }
                onActionCompleteListener.onComplete(null);
            });
        });
        lumberjack.setOnErrorListener(error -> {
            managedActivity.showAlert(error);
        });
        lumberjack.start();
    }

    /**
     * Shows a sheet to add an account by phone and password or to switch to a saved one. Switching
     * sets the active user and forgets schools at once and calls the listener with the saved User,
     * while a silent profile reload updates the stored copy when it arrives.
     */
    public void selectUserAccount(OnActionCompleteListener onActionCompleteListener) {
        ArrayList<User> savedUsers = managedActivity.getSavedUsers();
        ArrayList<DynamicMenuButton> bottomBtns = new ArrayList<>();
        bottomBtns.add(new DynamicMenuButton("Add New Account", () -> {

            managedActivity.showDoubleTextProviderDialog("Phone Number", "Password", "", "", InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_PASSWORD, new DoubleStringSelectionListener() {
                /**
                 * Receives two entered strings from a dialog and uses the first two as login credentials; the
                 * third is ignored.
                 */
                @Override
                public void onSelection(String phone, String password, String pin) {
                    managedActivity.Login(phone, password, new LoginListener() {
                        @Override
                        public void onFail(String str) {
                            // The failure text is shown as a toast, and the completion listener is not called.
                            managedActivity.toast(str);
                        }

                        @Override
                        public void onLoggedIn() {

                            managedActivity.toast("Login successful");
                            managedActivity.forgetSchools();
                            // Completes with the account singleton as it stands after login.
                            onActionCompleteListener.onComplete(managedActivity.getMyAccountSingleton
                                    ());
                        }
                    }, true);
                }

                @Override
                public void onCancel() {

                }
            });

        }));
        for (User user : savedUsers) {
            bottomBtns.add(new DynamicMenuButton(user.getFullName(), () -> {
                managedActivity.toast("Switching account");
                ActionUtil a = new ActionUtil(managedActivity);
                a.getUser(user.getId(), "", o -> {
                    managedActivity.addOrRemoveUserAccount((User) o, true);
                }, true);
                managedActivity.setActiveUser(user);
                Log.d("asd;lajdf;la", "setting user to " + user.getPhoneNumber() + "?>>>" + user.getFullName());
                managedActivity.forgetSchools();
                onActionCompleteListener.onComplete(user);
            }));
        }
        managedActivity.showBottomSheet("Select Account", bottomBtns, R.drawable.def_logo);
    }

    /**
     * Asks for the current password and the new one twice. The current one must equal the stored
     * login password exactly, the new one needs at least 4 characters, and the two new entries are
     * compared ignoring case. Any failed check reopens the dialog with the two new entries
     * prefilled.
     */
    public void showChangePasswordDialog(String oldPassword, String newPassword) {
        managedActivity.showMultipleTextProviderDialog("Current Password", "New Password", "Re-type password", "", oldPassword, newPassword, InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_VARIATION_PASSWORD, new DoubleStringSelectionListener() {
            @Override
            public void onSelection(String selectedItem, String selectedItem2, String selectedItem3) {
                if (!selectedItem.equals(managedActivity.global.getLoginPassword())) {
                    managedActivity.toast("The password you have provided is incorrect");
                    showChangePasswordDialog(selectedItem2, selectedItem3);
                    return;
                }
                if (selectedItem2.length() < 4) {
                    managedActivity.toast("Password should have more that 4 characters");
                    showChangePasswordDialog(selectedItem2, selectedItem3);
                    return;
                }
                if (!selectedItem2.equalsIgnoreCase(selectedItem3)) {
                    managedActivity.toast("Passwords do not match");
                    showChangePasswordDialog(selectedItem2, selectedItem3);
                    return;
                }
                changePassword(selectedItem2, o -> {

                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only "OK", in any case, counts as success; the listener then runs, an alert confirms and the
     * new password is saved locally, so later checks against getLoginPassword use it.
     */
    public void changePassword(String password, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?changeownerpassword=true");
        lumberjack.addParams("userid", managedActivity.getCurrentUser().getId());
        lumberjack.addParams("password", password);
        lumberjack.setShowProgress(true);
        lumberjack.setProgressMessage("Updating password");
        lumberjack.setOnInternetCompleteListener(response -> {
            if (!response.equalsIgnoreCase("OK")) {
                managedActivity.showAlert(response);
                return;
            }
            onActionCompleteListener.onComplete(response);
            managedActivity.showAlert("Password updated");
            managedActivity.global.savePassword(password);
        });
        lumberjack.setOnErrorListener(erorr -> managedActivity.showAlert(erorr));
        lumberjack.start();
    }

    public void selectInstitution(OnActionCompleteListener onActionCompleteListener) {
        // Defaults to saving the pick to the profile.
        selectInstitution(onActionCompleteListener, true);
    }

    public void selectInstitution(OnActionCompleteListener onActionCompleteListener, boolean setupProfile) {
        // Defaults to the network path.
        selectInstitution(onActionCompleteListener, setupProfile, false);
    }

    public void selectInstitution(OnActionCompleteListener onActionCompleteListener, boolean setupProfile, boolean includeCache) {
        selectInstitution(onActionCompleteListener, setupProfile, includeCache, false);
    }

    /**
     * Loads institutions into a picker; advert chooses which subtitle getter is shown. With
     * setupProfile the pick is saved to the profile first and the listener gets the school
     * afterwards. includeCache switches to loadFromCache(false). A reply that is not a JSON array
     * shows "Could not connect".
     */
    public void selectInstitution(OnActionCompleteListener onActionCompleteListener, boolean setupProfile, boolean includeCache, boolean advert) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.addParams("myid", managedActivity.getCurrentUser().getId());
        lumberJack.setUrl("functions.php?getyoucampusschool=true");
        lumberJack.addParams("position", "0");
        lumberJack.addParams("secondary", String.valueOf(managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)));
        lumberJack.addParams("minimum", "100000");
        lumberJack.setOnInternetCompleteListener(response -> {
            try {
                showObjectListDialog(YouCampusSchool.parse(new JSONArray(response), false), "Select School", o -> {
                    YouCampusSchool school = (YouCampusSchool) o;
                    if (setupProfile) {
                        setUpProfile(school, o1 -> {
                            onActionCompleteListener.onComplete(school);
                        });
                        return;
                    }
                    onActionCompleteListener.onComplete(school);
                }, "getName", advert ? "getAdvertSubTitle" : "getSubTitle", "", false, true);
            } catch (JSONException e) {
                managedActivity.toast("Could not connect");
            }
        });
        lumberJack.setProgressMessage("Loading institutions");
        lumberJack.setShowProgress(true);
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        if (includeCache) {
            lumberJack.loadFromCache(false);
        } else {
            lumberJack.start();
        }

    }

    /**
     * Saves the institution to the profile with every other field blank, stores it locally as the
     * current institution, then logs in again before posting the refresh events.
     */
    void setUpProfile(YouCampusSchool school, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.addParams("institution", school.getId());
        lumberjack.addParams("faculty", "");
        lumberjack.addParams("department", "");
        lumberjack.addParams("level", "");
        lumberjack.addParams("semester", "");
        lumberjack.addParams("ignoregroups", "true");
        lumberjack.addParams("schoolclass", "");
        lumberjack.addParams("secondary", String.valueOf(managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)));
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.setOnInternetCompleteListener(response -> {
            managedActivity.global.saveCurrentYouCampusSchool(school.getId());
            managedActivity.Login(new LoginListener() {
                @Override
                public void onFail(String str) {
                    managedActivity.toast(str);
                }

                @Override
                public void onLoggedIn() {

                    // Sticky posts let screens that register later still receive each refresh. Every dependent
                    // screen is told to reload after the account changes.
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                    EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                    EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                    EventBus.getDefault().postSticky(new MessageRefreshEvent());

                    // Called only after all refresh events are posted, always with an empty string.
                    onActionCompleteListener.onComplete("");
                }
            }, true);
        });
        lumberjack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumberjack.addParams("version", String.valueOf(managedActivity.getVersionCode()));
        lumberjack.addParams("app", managedActivity.global.getAppName());
        lumberjack.setProgressMessage("Updating your profile");
        lumberjack.setUrl("functions.php?updateyoucampussubscription=true");
        lumberjack.setShowProgress(true);
        lumberjack.start();
    }

    /**
     * Builds the admin sheet. School owners get usage stats, student activation, dashboard and app
     * access management, plus server change, channel organiser and institution management when the
     * school allows them; everyone gets activation pins.
     */
    public void showAppAdminOptions() {
        ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
        if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
            arrayList.add(new DynamicMenuButton("Usage Stats", () -> {

                new ActionUtil(managedActivity).getSchool(managedActivity.getCurrentSchoolSingleton().getFixedSchoolID(managedActivity), o -> {
                    School school = (School) o;
                    managedActivity.showAlert("This app was downloaded " + Global.formatToDatabaseFormat(school.getCreationDate() + "") + ", and gained " + school.getNoOfember() + " students.");
                    // The school must be set before the activity starts, because the new screen reads it as
                    // the current school.
                    managedActivity.setCurrentSchool((School) o);
                    managedActivity.startActivity(SubscriberCounterActivity.class);
                }, true);
            }));
            if (managedActivity.getCurrentSchoolSingleton().allowWifiUsage(managedActivity)) {
                arrayList.add(new DynamicMenuButton("Change Server", () -> {

                    managedActivity.updateIPAddress();
                }));
            }

            arrayList.add(new DynamicMenuButton("Student Activation", () -> {

                new ActionUtil(managedActivity).showUserFinder(o -> {
                    User user = (User) ((ArrayList<User>) o).get(0);
                    user.viewAnalytics(managedActivity);
                });
            }));
            if (managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)) {
                arrayList.add(new DynamicMenuButton("Channel Organiser", () -> {

                    managedActivity.startActivity(AllChannelOrganiser.class);
                }));
            }
            arrayList.add(new DynamicMenuButton("Manage Dashboard", () -> managedActivity.startActivity(DashboardManagerActivity.class)));
            arrayList.add(new DynamicMenuButton("Manage App Access", () -> {

                managedActivity.startActivity(AppAccessManagementActivity.class);
            }));
            if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
                arrayList.add(new DynamicMenuButton("Manage Institutions", () -> {

                    managedActivity.startActivity(SchoolSelectionActivity.class);
                }));
            }
        }
        arrayList.add(new DynamicMenuButton("Purchase Activation Pins", () -> {
            managedActivity.startActivity(ActivationPinManagerActivity.class);
        }));
        managedActivity.showBottomSheet("Admin Options", arrayList, R.drawable.def_logo);
    }

    /**
     * Sheet for school admins and agents: add an admin, or list admins or agents.
     */
    private void showAgentAdminOptions() {
        ArrayList<DynamicMenuButton> list = new ArrayList<>();
        list.add(new DynamicMenuButton("New Admin", () -> {
            addNewSchoolAdmin();
        }));
        list.add(new DynamicMenuButton("View Admins", () -> {
            loadSchoolAdmins();
        }));
        list.add(new DynamicMenuButton("View Agents", () -> {
            loadSchoolAgents();
        }));
        managedActivity.showBottomSheet("Manage Agents/Admins", list, R.drawable.def_logo);

    }

    /**
     * Moves a channel to a new place from the event's faculty, department, semester, level and
     * school. Success posts a course refresh, shows a confirmation through the reader and gives
     * "".
     */
    public void changeChannelCategory(ChannelRecategorizationEvent event, Group group, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?updatechannellocation=true");
        lumberjack.addParams("faculty", event.getFaculty());
        lumberjack.addParams("dept", event.getDept());
        lumberjack.addParams("semester", event.getSemester());
        lumberjack.addParams("level", event.getLevel());
        lumberjack.addParams("school", event.getSchool());
        lumberjack.addParams("groupid", group.getId());
        Log.d("lkjhasjdfalsdf", "udating " + group.getId() + ">>>" + event.getLevel() + ">>>" + event.getFaculty());

        lumberjack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumberjack.setOnInternetCompleteListener(response -> {

            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
            lumberjack.showalert("Category updated successfully");
            onActionCompleteListener.onComplete("");
        });
        lumberjack.setProgressMessage("Uploading mcq");
        lumberjack.start();
    }

    /**
     * Picks one of a channel's sections and passes it as a GroupTab.
     */
    public void selectGroupTab(Group group, OnActionCompleteListener onActionCompleteListener) {
        showObjectListDialog(group.getGroupTabsAndDiscussion(), "Select Section", o -> {
            onActionCompleteListener.onComplete((GroupTab) o);
        }, "getName", "getSubtitle", "", false, false);

    }

    /**
     * Searches quiz questions by text. Schools with special exams add the custom flag, and
     * aggregators also add the current institution ids. With fusionQuest the results open straight
     * in ExamActivity in fusion view; otherwise the raw reply goes to the listener.
     */
    public void findRevisionQuestion(String query, boolean fusionQuest, boolean showProg, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?getqueryquiz=true");
        if (managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity)) {
            lumberJack.addParams("custom", "true'");
            if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
                lumberJack.addParams("currentschool", managedActivity.global.getCurrentYouCampusSchool());
                lumberJack.addParams("youcampus_id", managedActivity.getMyAccountSingleton().getInstitution());
            }
        }
        lumberJack.addParams("query", query);

        Log.d("adfafasfdaf", "searching for " + query + ">>>" + managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity));
        lumberJack.setShowProgress(showProg);
        lumberJack.setProgressMessage("Loading quiz");
        lumberJack.setOnInternetCompleteListener(response -> {
            if (fusionQuest) {
                ActionUtil util = new ActionUtil(managedActivity);
                util.loadPastQuestions(response, "Search Results for '" + query + "'", false, false, "fusion", "", "fusion_search", true);
            } else {
                onActionCompleteListener.onComplete(response);
            }
        });
        lumberJack.setOnErrorListener(error -> {
            if (showProg) {
                managedActivity.toast("Could not connect");
            }
        });
        lumberJack.start();
    }

    /**
     * Attaches audio to a news item, either recorded in the recorder or picked from files; both
     * end in addAudioToNews.
     */
    public void updateNewsWithVoice(News currentNews) {
        showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", () -> {
            openAudioRecorder(false, true, "New Audio Lesson", o -> {
                addAudioToNews(currentNews, (Attachment) o);
            });
        }), o -> {
            Attachment attachment = (Attachment) o;
            addAudioToNews(currentNews, attachment);
        });
    }

    /**
     * Uploads the attachment file as the news item's audio; only a toast reports the outcome.
     */
    final void addAudioToNews(News currentNews, Attachment attachment) {

        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?addaudiotonews=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("newsid", currentNews.getId());
        try {
            lumberjack.addInputStreamBody(new File(attachment.getFilePath()));
        } catch (Exception e) {

        }
        lumberjack.setParams(params);
        lumberjack.setOnInternetCompleteListener(o -> {
            managedActivity.toast("Voice note uploaded");
        });
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberjack.setProgressMessage("Uploading file");
        lumberjack.uploadAllData();
    }

    /**
     * Asks for a title and opens the subjective editor with it as topic.
     */
    public void addNewSubjectiveAssignment() {
        managedActivity.showTextProviderDialog("What is the title of this assignment?", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String selectedItem) {
                Intent intent = new Intent(managedActivity, NewSubjectiveAssignmentActivity.class);
                intent.putExtra("topic", selectedItem);
                managedActivity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the subjective editor, prefilled from the post when one is given.
     */
    public void addNewSubjectiveAssignment(Post post) {
        Intent intent = new Intent(managedActivity, NewSubjectiveAssignmentActivity.class);

        if (post != null) {
            intent.putExtra("topic", post.getTitle());
            intent.putExtra("data", post.toString());
            intent.putExtra("post", true);
        }
        managedActivity.startActivity(intent);
    }

    /**
     * Sends a Base64-encoded note for a response through the multipart upload path; the listener
     * gets "" on success.
     */
    public void uploadAssessment(String content, String currentResponseId, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberjack = new InternetReader(managedActivity);
        lumberjack.setUrl("functions.php?addassessmentnote=true");
        lumberjack.addParams("postid", currentResponseId);
        lumberjack.addParams("note", MyBase64.encode(content));
        lumberjack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberjack.setOnInternetCompleteListener(o -> {
            managedActivity.toast("Assessment note added");
            onActionCompleteListener.onComplete("");
        });
        lumberjack.setShowProgress(true);
        lumberjack.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        lumberjack.setProgressMessage("Uploading file");
        lumberjack.uploadAllData();
    }

    /**
     * Adding someone else to a paid channel charges the current user: a duration is picked, the
     * price is fee times whole 30-day periods, so fee 200 over "180" gives 1200, and after
     * confirmation subscribeToGroup checks the balance. Free channels, or adding oneself, need
     * only a confirmation and go through addMemberToGroup.
     */
    public void subscribeUserToChannel(User user, Group currentGroup) {
        if (!user.getId().equalsIgnoreCase(managedActivity.getMyAccountSingleton().getId()) && !currentGroup.isFree()) {
            getDayPicker(o -> {
                String days = (String) o;
                // the fee is charged per 30 days
                int plotter = Global.getIntegerValue(currentGroup.getSubscriptionFee()) * (Global.getIntegerValue(days) / 30);
                managedActivity.showAlert("You will be charged " + Global.formatCurrency("" + plotter) + " for this transaction", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        // The refresh events are posted only once subscribeToGroup reports enough
                        // balance.
                        subscribeToGroup(currentGroup, days, user.getId(), o1 -> {
                            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                            EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                            EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                            EventBus.getDefault().postSticky(new MessageRefreshEvent());
                            EventBus.getDefault().postSticky(new NewChannelNotificationEvent(managedActivity));
                            EventBus.getDefault().postSticky(new CartUpdateEvent());
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            });
        } else {
            managedActivity.showAlert("Add " + user.getFullName() + " to channel?", "ADD", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    addMemberToGroup(user, currentGroup.getId(), o -> {

                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Offers three durations and reports them as the day counts "30", "90" and "180".
     */
    public void getDayPicker(OnActionCompleteListener onActionCompleteListener) {
        ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
        arrayList.add(new DynamicMenuButton("1 month", () -> {
            onActionCompleteListener.onComplete("30");
        }));
        arrayList.add(new DynamicMenuButton("3 months", () -> {
            onActionCompleteListener.onComplete("90");
        }));
        arrayList.add(new DynamicMenuButton("6 months", () -> {
            onActionCompleteListener.onComplete("180");
        }));

        managedActivity.showBottomSheet("Select Duration", arrayList, R.drawable.def_logo);

    }

    /**
     * Opens the assessment settings only for a non-empty JSON array of questions; anything else
     * returns without a message.
     */
    public void postAssignment(Group group, String data, String topic, String duration, String groupTab, String length, OnActionCompleteListener onActionCompleteListener) {
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() < 1) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(managedActivity, AssessmentSettingsActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("topic", topic);
        intent.putExtra("tab", groupTab);
        intent.putExtra("datacount", length);
        intent.putExtra("groupid", group.getId());
        intent.putExtra("time", duration);
        managedActivity.startActivity(intent);


    }

    /**
     * Toggles a channel's featured state, choosing the add or remove endpoint from
     * group.isFeatured(). The toast reads the same flag when the reply arrives; the local group is
     * not updated here, so it still holds the old state.
     */
    public void addOrRemoveAsFeatured(Group group, OnActionCompleteListener onActionCompleteListener) {
        InternetReader lumberJack = new InternetReader(managedActivity);
        lumberJack.setUrl("functions.php?addchannelasfeatured=true");
        if (group.isFeatured()) {
            lumberJack.setUrl("functions.php?removechannelasfeatured=true");
        }
        lumberJack.addParams("groupid", group.getId());
        lumberJack.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        lumberJack.addParams("institution", managedActivity.getMyAccountSingleton().getInstitution());
        lumberJack.setOnInternetCompleteListener(response -> {
            managedActivity.toast(group.isFeatured() ? "Channel removed from featured" : "Channel added as featured");
            onActionCompleteListener.onComplete("");
        });

        lumberJack.setShowProgress(true);
        lumberJack.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
        });
        lumberJack.setProgressMessage("Updating channel settings");
        lumberJack.uploadAllData();
    }

    /**
     * After file permission, loads the news item cache first, marks the gallery folder with a
     * .NOMEDIA file, downloads every missing page image, then opens the page-flip gallery with the
     * item.
     */
    public void viewNotebookGallery(String id) {
        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                new ActionUtil(managedActivity).fetchNews(id, o -> {

                    // Kept in a field because downloadImages reads the attachment list from
                    // currentNews across its callbacks.
                    currentNews = (News) o;
                    // A .NOMEDIA file tells Android's media scanner to skip the folder, keeping
                    // the page images out of photo galleries.
                    File file = new File(PageFlipGalleryActivity.parentFile, ".NOMEDIA");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                    downloadAllImages(o1 -> {
                        Intent intent = new Intent(managedActivity, PageFlipGalleryActivity.class);
                        intent.putExtra("data", o.toString());
                        managedActivity.startActivity(intent);
                    });
                }, true, "Setting up notebook", error -> {
                    managedActivity.toast("Could not connect");
                }, true);
            }
        });
    }

    /**
     * Horizontal progress dialog for downloadAllImages, shared by every step of the download
     * chain.
     */
    ProgressDialog progressDialog;
    News currentNews;

    /**
     * Creates the gallery folder if needed, shows a 0 to 100 progress dialog and starts the chain
     * at the first attachment.
     */
    void downloadAllImages(OnActionCompleteListener onActionCompleteListener) {
        if (!PageFlipGalleryActivity.parentFile.exists()) {
            PageFlipGalleryActivity.parentFile.mkdir();
        }
        progressDialog = new ProgressDialog(managedActivity);
        progressDialog.setMessage("Preparing note...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();


        currentPosition = 0;
        downloadImages(onActionCompleteListener);
    }

    /**
     * Index of the next attachment for downloadImages; reset by downloadAllImages.
     */
    int currentPosition = 0;

    /**
     * Downloads attachments one by one, calling itself after each. Entries that resolve outside
     * the gallery folder and files already present are skipped and count as done. Progress is the
     * share of entries handled, e.g. 3 of 8 gives 37. A failed download offers Retry of the same
     * index or Cancel, which closes both progress dialogs and never calls the listener.
     */
    void downloadImages(OnActionCompleteListener onActionCompleteListener) {
        if (currentPosition >= currentNews.getAttachmentArrayList().size()) {
            progressDialog.dismiss();
            onActionCompleteListener.onComplete("");
            return;
        }
        File imageFile = new File(PageFlipGalleryActivity.parentFile, currentNews.getAttachmentArrayList().get(currentPosition).getExtractedFileName());
        // A name such as one starting with ../ resolves outside the gallery folder and is skipped
        // rather than written.
        if (!isInsideFolder(PageFlipGalleryActivity.parentFile, imageFile)) {
            currentPosition++;

            progressDialog.setProgress((currentPosition * 100) / (currentNews.getAttachmentArrayList().size()));
            downloadImages(onActionCompleteListener);
            return;
        }
        // images already on disk are skipped
        if (imageFile.exists()) {
            currentPosition++;

            progressDialog.setProgress((currentPosition * 100) / (currentNews.getAttachmentArrayList().size()));
            downloadImages(onActionCompleteListener);
            return;
        }
        String url = Image.checkHttp(currentNews.getAttachmentArrayList().get(currentPosition).getImageUrl());
        downloadImage(url, managedActivity, imageFile, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object o) {

                if (o == null) {
                    managedActivity.showAlert("Could not connect", "RETRY", "CANCEL", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            progressDialog.setProgress((currentPosition * 100) / (currentNews.getAttachmentArrayList().size()));
                            downloadImages(onActionCompleteListener);
                        }

                        @Override
                        public void onCancel() {
                            progressDialog.dismiss();
                            try {
                                managedActivity.pd.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                    return;
                }
                currentPosition++;
                progressDialog.setProgress((currentPosition * 100) / (currentNews.getAttachmentArrayList().size()));
                downloadImages(onActionCompleteListener);
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires a separator
     * after the folder path so a sibling such as notes2 does not count as inside notes. A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads one URL to imageFile without showing progress; the listener gets whatever
     * GeneralFileDownloader reports, and downloadImages treats null as a failure.
     */
    public static void downloadImage(String urlString, ManagedActivity managedActivity, File imageFile, OnActionCompleteListener onActionCompleteListener) {

        GeneralFileDownloader generalFileDownloader = GeneralFileDownloader.getInstance(managedActivity, urlString, imageFile, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {


            }

            @Override
            public void onProgressCompleted() {

            }
        }, o -> {
            onActionCompleteListener.onComplete(o);
        });
        generalFileDownloader.setShowProgress(false);
        generalFileDownloader.setMessage("Adding slides to presentation", "Could not process slide. Please try another file");
        generalFileDownloader.downloadFileDirect();


    }

    public void createShareableUrl(String link, OnActionCompleteListener onActionCompleteListener) {
    }

    public String getProgressMessage(boolean isNew) {
        return isNew ? "Please wait while we create your account" : "Please wait while we update your accounts";
    }

    /**
     * Endpoint for registerNewAccount: new accounts use the newstudent action, updates the
     * editstudent action.
     */
    public String getServerUrl(boolean isNew) {
        return isNew ? "schoolfunctions.php?newstudent=true" : "schoolfunctions.php?editstudent=true";

    }

    /**
     * Asks the staff member to confirm with a signature; signing goes on to the listener's onSelect,
     * the defaultContent button (e.g. "Cancel") to its onCancel.
     */
    public void showSignatureDialog(String title, String defaultContent, OnAlertButtonClickListener selectionListener) {
        // The dialog is shown at once and not kept; a back press cancels it without calling either
        // listener method.
        new AlertDialog.Builder(managedActivity)
                .setTitle(title)
                .setMessage("Sign to confirm this attendance")
                .setPositiveButton("Sign", (dialog, which) -> selectionListener.onSelect())
                .setNegativeButton(defaultContent, (dialog, which) -> selectionListener.onCancel())
                .show();
    }
}
