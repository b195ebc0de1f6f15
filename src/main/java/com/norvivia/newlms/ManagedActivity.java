package com.norvivia.newlms;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.AccountManager.PasswordResetActivity;
import com.norvivia.newlms.AccountManager.SignUpActivity;
import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.EyeTracker;
import com.norvivia.newlms.Messenger.Message;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.CommentProcessor;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Item;
import com.norvivia.newlms.Objects.MCQSelectionListener;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.StringSelectionAndCancelListener;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Timeline.PostFinderActivity;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseActivity;
import com.norvivia.newlms.Utils.Callback1;
import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.DownloadTracker;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FileOpenUtil;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnImageSelectListener;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.RuntimeListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.TagClickAction;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.theartofdev.edmodo.cropper.CropImageView;

import net.yazeed44.imagepicker.model.ImageEntry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the app's screens: the signed-in account and the current school (kept as singletons and in
 * Global's records), dialogs, toasts, starting screens, log-in, permissions and the picking of images
 * and files. Screens reach the one in front through getInstance().
 */
public class ManagedActivity extends BaseActivity {

    private static final String TAG = "ManagedActivity";

    // Request codes used by the helpers below. Codes other screens use (ActionUtil's 890 document
    // picker, 3254 video recording, 123 voice recorder, GroupTab's 32321 question manager) are
    // answered here too.
    private static final int REQUEST_IMAGE = 4101;
    private static final int REQUEST_FILE = 4102;
    private static final int REQUEST_LOGIN = 4103;
    private static final int REQUEST_PERMISSIONS = 4104;
    private static final int REQUEST_DOCUMENT = 890;
    private static final int REQUEST_VOICE_RECORDER = 123;
    private static final int REQUEST_QUESTION_MANAGER = 32321;

    /**
     * The screen in front (the last one created or resumed).
     */
    private static ManagedActivity instance;

    /**
     * The signed-in account; loaded from the "login" record on first use.
     */
    private static User myAccount;

    /**
     * The school the app is showing; loaded from the "<userid>_cschool" record on first use.
     */
    public static School myCurrentSchool = new School();
    private static boolean currentSchoolLoaded = false;

    /**
     * The schools of the signed-in user, as the school portal last loaded them.
     */
    public static ArrayList<School> schools = new ArrayList<>();

    /**
     * True while a lesson (a channel's course content) is being built or shown rather than a plain
     * post.
     */
    public static boolean isLesson = false;

    public Global global = Global.getInstance();
    public ProgressDialog pd;
    public AlertDialog textProviderDialog;
    public MenuBar menuBar = new MenuBar();
    public View viewGenerator;
    public JcPlayerView jcPlayerView;

    /**
     * When true, the next image picked goes to the caller's listener only, not also to
     * onImageSelected.
     */
    public boolean callSetImageMethodOnly = false;
    public boolean recording_lesson = false;
    public OnActionCompleteListener onVideoRecordedListener;

    private boolean shouldRefresh = false;
    private long lastBackPress = 0L;
    private RuntimeListener runtimeListener;
    private MCQSelectionListener mcqSelectionListener;
    private PermissionRequestListener permissionRequestListener;
    private CommentProcessor pendingCommentary;

    private OnImageSelectListener pendingImageListener;
    private OnActionCompleteListener pendingFileListener;
    private String[] pendingFileFilters;
    private boolean pendingFileCopy = true;
    private final Map<Integer, OnActionCompleteListener> resultListeners = new HashMap<>();

    /**
     * The image view that shows the signed-in user's picture in a screen's header, if the screen has
     * one, and how it is refreshed.
     */
    public class MenuBar {
        public ImageView dp;

        /**
         * Shows the given user's picture, or the signed-in user's when user is null.
         */
        public void setupUser(User user) {
            if (dp == null) return;
            User shown = user == null ? getMyAccountSingleton() : user;
            global.loadWebImage(dp, shown.getImageUrl(), R.drawable.user, ManagedActivity.this);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Life cycle

    public static ManagedActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        global = (Global) getApplication();
        pd = new ProgressDialog(this);
        getCurrentSchoolSingleton();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            LogActivity(getStartUpMessage());
        } catch (Exception e) {
            // A screen whose content is not ready says nothing.
        }
    }

    /**
     * The line written to the activity log when the screen opens.
     */
    public String getStartUpMessage() {
        return "Started activity";
    }

    /**
     * Called each time the screen comes to the front; screens that show the study timer start it
     * here.
     */
    public void startUsageTimer() {
    }

    /**
     * The id of what the screen shows, for screens that show one item of a list.
     */
    public String getCurrentID() {
        return "";
    }

    /**
     * Whether the screen sorts channels into categories.
     */
    public boolean isCategorizer() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException noSubscriberMethods) {
                // A screen without @Subscribe methods listens to nothing.
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        Global.activityResumed(getActivityName());
        if (runtimeListener != null) runtimeListener.onResume();
        startUsageTimer();
        if (shouldRefresh) {
            shouldRefresh = false;
            refreshUI();
        }
    }

    @Override
    protected void onPause() {
        Global.activityPaused(getActivityName());
        // the study time counted so far is kept each time a screen is left
        if (UsageTimer.isRunning()) UsageTimer.getInstance().saveTime(this);
        if (runtimeListener != null) runtimeListener.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (runtimeListener != null) runtimeListener.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (runtimeListener != null) runtimeListener.onDestroy();
        try {
            if (pd != null && pd.isShowing()) pd.dismiss();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void setRuntimeListener(RuntimeListener runtimeListener) {
        this.runtimeListener = runtimeListener;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /**
     * Opens this screen again with the same intent, so it is drawn for the account now active.
     */
    public void refreshActivity() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public String getActivityName() {
        return getClass().getSimpleName();
    }

    // ------------------------------------------------------------------------------------------
    // Account and school

    public User getMyAccountSingleton() {
        if (myAccount == null) {
            myAccount = global.getMyAccount();
        }
        return myAccount;
    }

    public void setMyAccountSingleton(User user) {
        myAccount = user;
        global.saverec("login", user.toString());
    }

    public User getMyAccount() {
        return getMyAccountSingleton();
    }

    /**
     * The user this screen is about; the signed-in one unless a screen shows another.
     */
    public User getCurrentUser() {
        return getMyAccountSingleton();
    }

    public School getCurrentSchoolSingleton() {
        if (myCurrentSchool == null || !currentSchoolLoaded) {
            myCurrentSchool = global.getCurrentSchool();
            currentSchoolLoaded = true;
        }
        return myCurrentSchool;
    }

    public School getCurrentSchool() {
        return getCurrentSchoolSingleton();
    }

    /**
     * Makes the school current and keeps it in the signed-in user's "_cschool" record.
     */
    public void setCurrentSchool(School school) {
        myCurrentSchool = school;
        currentSchoolLoaded = true;
        global.saverec(getMyAccountSingleton().getId() + "_cschool", school.toString());
    }

    /**
     * Reads the current school again from its record (after another school was made current).
     */
    public void loadCurrentSchool() {
        myCurrentSchool = global.getCurrentSchool();
    }

    /**
     * Opens the list of the school's channels.
     */
    public void goToChannel() {
        getCurrentSchoolSingleton().viewChannels(this);
    }

    public Group getCurrentGroup() {
        return new Group();
    }

    public Post getCurrentNotification() {
        return new Post();
    }

    public String getChannelName() {
        return getCurrentSchoolSingleton().getChannelName(this);
    }

    public boolean isLesson() {
        return isLesson;
    }

    public boolean isProfileView(String userId) {
        return false;
    }

    /**
     * Comments are open to everyone; a screen that shows something closed overrides this.
     */
    public boolean canPostComments() {
        return true;
    }

    /**
     * A subscription is valid when the server marks the signed-in account premium.
     */
    public boolean hasValidSubscription() {
        return getMyAccountSingleton().isPremium();
    }

    /**
     * Tells the user that access to the post's channel has expired. RENEW opens the channel's
     * subscription screen; the listener is not granted here, access comes back only once the server
     * has the new subscription.
     */
    public void showSubscriptionReactivationDialog(Post post, PermissionRequestListener listener, boolean cancelable) {
        Group group = post.getGroup();
        String name = group == null ? "" : group.getName();
        showAlert("Your subscription" + (name.length() > 0 ? " to " + name : "") + " has expired. Renew your subscription to continue.",
                new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        if (group != null) group.viewSubscription(ManagedActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        if (cancelable) listener.onDenied();
                    }
                }, "RENEW", cancelable ? "CANCEL" : null);
    }

    /**
     * Tells the user that a subscription is needed to go on; the listener runs when the dialog is
     * closed.
     */
    public void showSubscriptionReactivationDialog(OnActionCompleteListener onClosed) {
        showAlert("You need an active subscription to continue.", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                onClosed.onComplete(null);
            }

            @Override
            public void onCancel() {
                onClosed.onComplete(null);
            }
        }, "OK", null);
    }

    // ------------------------------------------------------------------------------------------
    // Log-in

    /**
     * Signs in with a phone number (or e-mail) and password: functions.php?login=true answers with
     * the account as a JSON array (like getuser) or with a message saying why not. On success the
     * account becomes the "login" record, the credentials are kept for later sign-ins and the account
     * joins the saved accounts.
     */
    public void Login(String phone, String password, LoginListener loginListener, boolean showProgress) {
        InternetReader loginReader = new InternetReader(this);
        loginReader.setUrl("functions.php?login=true");
        loginReader.addParams("phone", phone.trim());
        loginReader.addParams("password", password);
        loginReader.setShowProgress(showProgress);
        loginReader.setProgressMessage("Logging in");
        loginReader.setOnInternetCompleteListener(response -> {
            User user;
            String rawUser;
            try {
                JSONArray array = new JSONArray(response);
                if (array.length() < 1) {
                    loginListener.onFail("Incorrect login details");
                    return;
                }
                JSONObject object = array.getJSONObject(0);
                rawUser = object.toString();
                user = new User(object);
            } catch (Exception e) {
                loginListener.onFail(response.trim().length() > 0 ? response : "Could not log in");
                return;
            }
            myAccount = user;
            global.saverec("login", rawUser);
            global.savePhoneLogin(phone.trim());
            global.savePassword(password);
            global.saverec("phone", phone.trim());
            myCurrentSchool = global.getCurrentSchool();
            addOrRemoveUserAccount(user, true);
            loginListener.onLoggedIn();
        });
        loginReader.setOnErrorListener(error -> loginListener.onFail(error));
        loginReader.start();
    }

    public void Login(String phone, String password, LoginListener loginListener) {
        Login(phone, password, loginListener, false);
    }

    /**
     * Signs in again with the saved credentials, to refresh the account from the server.
     */
    public void Login(LoginListener loginListener, boolean showProgress) {
        String phone = global.getLoginPhone();
        if (phone.length() < 1) {
            loginListener.onFail("You are not logged in");
            return;
        }
        Login(phone, global.getLoginPassword(), loginListener, showProgress);
    }

    public void Login(LoginListener loginListener) {
        Login(loginListener, false);
    }

    /**
     * As Login(LoginListener, boolean); the listener gets the account, or nothing if signing in
     * failed.
     */
    public void Login(OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        Login(new LoginListener() {
            @Override
            public void onLoggedIn() {
                onActionCompleteListener.onComplete(getMyAccountSingleton());
            }

            @Override
            public void onFail(String message) {
                if (showProgress) showalert(message);
            }
        }, showProgress);
    }

    /**
     * A new session token is made the next time one is needed.
     */
    public void clearSessionToken() {
        global.saveSessionToken("");
    }

    /**
     * Signs this device out: the account, its saved credentials and the session token are dropped.
     */
    public void logOutFromApp() {
        signOut();
        toast("You have been logged out");
        finish();
    }

    /**
     * Asks first, then signs out and shows this screen again as a guest.
     */
    public void runLogOutSequence() {
        showAlert("Do you want to log out?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                signOut();
                toast("You have been logged out");
                refreshActivity();
            }

            @Override
            public void onCancel() {
            }
        }, "LOG OUT", "CANCEL");
    }

    private void signOut() {
        User user = getMyAccountSingleton();
        if (!user.isNotLoggedIn()) addOrRemoveUserAccount(user, false);
        global.saverec("login", "");
        global.savePhoneLogin("");
        global.savePassword("");
        clearSessionToken();
        myAccount = null;
        forgetSchools();
    }

    /**
     * Drops the last user's schools, at sign-out and on switching account: the schools' saved
     * settings carry that user's roles.
     */
    public void forgetSchools() {
        for (String name : global.fileList()) if (name.startsWith("myschoolsettings_")) global.deleteFile(name);
        currentSchoolLoaded = false;
        global.mySchools = new ArrayList<>();
    }

    /**
     * Whether the signed-in user has set the institution in the profile.
     */
    public boolean hasBeenProfiled() {
        return !getMyAccountSingleton().isProfileNotUpdated();
    }

    /**
     * Runs the action at once for a signed-in user; otherwise the log-in screen opens first and the
     * action runs once the user has signed in.
     */
    public void ProcessAfterLogin(OnActionCompleteListener onActionCompleteListener) {
        if (!getMyAccountSingleton().isNotLoggedIn()) {
            onActionCompleteListener.onComplete(getMyAccountSingleton());
            return;
        }
        startActivity(LoginActivity.class, REQUEST_LOGIN, new HashMap<>(), result -> {
            if (!getMyAccountSingleton().isNotLoggedIn())
                onActionCompleteListener.onComplete(getMyAccountSingleton());
        });
    }

    public void ProcessAfterLoginOrCreateAccount(OnActionCompleteListener onActionCompleteListener) {
        ProcessAfterLoginOrCreateAccount(onActionCompleteListener, false);
    }

    /**
     * Runs the action at once for a signed-in user; otherwise offers to log in or create an account,
     * and runs the action once the user is signed in. With notifyOnCancel the action is told (with
     * null) when the user declines.
     */
    public void ProcessAfterLoginOrCreateAccount(OnActionCompleteListener onActionCompleteListener, boolean notifyOnCancel) {
        if (!getMyAccountSingleton().isNotLoggedIn()) {
            onActionCompleteListener.onComplete(getMyAccountSingleton());
            return;
        }
        OnActionCompleteListener afterSignIn = result -> {
            if (!getMyAccountSingleton().isNotLoggedIn())
                onActionCompleteListener.onComplete(getMyAccountSingleton());
            else if (notifyOnCancel) onActionCompleteListener.onComplete(null);
        };
        runOnUiThread(() -> {
            if (isFinishing()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You need an account to continue. Log in or create a new account.");
            builder.setPositiveButton("LOG IN", (dialog, which) ->
                    startActivity(LoginActivity.class, REQUEST_LOGIN, new HashMap<>(), afterSignIn));
            builder.setNeutralButton("SIGN UP", (dialog, which) ->
                    startActivity(SignUpActivity.class, REQUEST_LOGIN, new HashMap<>(), afterSignIn));
            builder.setNegativeButton("NOT NOW", (dialog, which) -> {
                if (notifyOnCancel) onActionCompleteListener.onComplete(null);
            });
            builder.setOnCancelListener(dialog -> {
                if (notifyOnCancel) onActionCompleteListener.onComplete(null);
            });
            builder.show();
        });
    }

    public void startPasswordReset() {
        startActivity(PasswordResetActivity.class);
    }

    /**
     * Sends a password reset code to the e-mail address (or phone) given; the listener runs when the
     * server has sent it.
     */
    public void resetPassword(String email, OnActionCompleteListener onActionCompleteListener) {
        new FunctionCaller(this).resetPassword(email, onActionCompleteListener);
    }

    /**
     * The accounts signed in on this device, kept in the "savedusers" record.
     */
    public ArrayList<User> getSavedUsers() {
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(global.readrec("savedusers", "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(new User(array.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
        return users;
    }

    /**
     * Adds the account to the saved accounts (replacing an older copy of it), or removes it.
     */
    public void addOrRemoveUserAccount(User user, boolean add) {
        JSONArray kept = new JSONArray();
        // The server sends no password; the saved copy keeps the one signed in with, for setActiveUser.
        String password = user.getId().equals(getMyAccountSingleton().getId()) ? global.getLoginPassword() : "";
        try {
            JSONArray array = new JSONArray(global.readrec("savedusers", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (!new User(object).getId().equals(user.getId())) kept.put(object);
                else if (password.isEmpty()) password = object.optString("password");
            }
        } catch (Exception e) {
        }
        if (add) {
            try {
                JSONObject object = new JSONObject(user.toString());
                if (user.getRawPassword().isEmpty()) object.put("password", password);
                kept.put(object);
            } catch (Exception e) {
            }
        }
        global.saverec("savedusers", kept.toString());
    }

    /**
     * Makes a saved account the signed-in one; later sign-ins use its credentials.
     */
    public void setActiveUser(User user) {
        myAccount = user;
        global.saverec("login", user.toString());
        String login = user.getPhone().length() > 0 ? user.getPhone() : user.getEmail();
        global.savePhoneLogin(login);
        global.savePassword(user.getRawPassword());
        forgetSchools();
        myCurrentSchool = global.getCurrentSchool();
    }

    /**
     * Gives the listener the institution of the signed-in user, or asks the user to pick one.
     */
    public void setUpYouCampusSchoolSelection(OnActionCompleteListener onActionCompleteListener) {
        if (hasBeenProfiled()) {
            onActionCompleteListener.onComplete(getMyAccountSingleton().getYouCampusSchool());
        } else {
            new ActionUtil(this).selectInstitution(onActionCompleteListener, false);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Messages and dialogs

    public void toast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    public void toastShort(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    public void showalert(String message) {
        showAlert(message);
    }

    public void showAlert(String message) {
        showAlert(null, message, null, "OK", null);
    }

    public void showAlert(String message, OnAlertButtonClickListener listener, String okText) {
        showAlert(null, message, listener, okText, "CANCEL");
    }

    /**
     * A null cancelText shows the OK button alone.
     */
    public void showAlert(String message, OnAlertButtonClickListener listener, String okText, String cancelText) {
        showAlert(null, message, listener, okText, cancelText);
    }

    public void showAlert(String message, String okText, String cancelText, OnAlertButtonClickListener listener) {
        showAlert(null, message, listener, okText, cancelText);
    }

    public void showAlert(String title, String message, OnAlertButtonClickListener listener, String okText) {
        showAlert(title, message, listener, okText, null);
    }

    private void showAlert(String title, String message, OnAlertButtonClickListener listener, String okText, String cancelText) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (title != null) builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(okText, (dialog, which) -> {
                if (listener != null) listener.onSelect();
            });
            if (cancelText != null) {
                builder.setNegativeButton(cancelText, (dialog, which) -> {
                    if (listener != null) listener.onCancel();
                });
            }
            builder.setOnCancelListener(dialog -> {
                if (listener != null) listener.onCancel();
            });
            try {
                builder.show();
            } catch (Exception e) {
                Log.d(TAG, "could not show alert: " + e);
            }
        });
    }

    /**
     * RETRY answers onSelection("RETRY"); EXIT answers onCancel.
     */
    public void showRetryExitAlert(String message, StringSelectionListener listener) {
        showAlert(message, "RETRY", "EXIT", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                listener.onSelection("RETRY");
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * Lists the buttons (DynamicMenuButtons) under the title; picking one runs its action.
     */
    public void showBottomSheet(String title, List<?> buttons, int icon) {
        showBottomSheet(title, buttons, icon == 0 ? null : ContextCompat.getDrawable(this, icon));
    }

    public void showBottomSheet(String title, List<?> buttons, Drawable icon) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            String[] titles = new String[buttons.size()];
            for (int i = 0; i < buttons.size(); i++) titles[i] = ((DynamicMenuButton) buttons.get(i)).getTitle();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (title != null) builder.setTitle(title);
            if (icon != null && title != null) builder.setIcon(icon);
            builder.setItems(titles, (dialog, which) -> {
                dialog.dismiss();
                ((DynamicMenuButton) buttons.get(which)).getAction().run();
            });
            try {
                builder.show();
            } catch (Exception e) {
                Log.d(TAG, "could not show options: " + e);
            }
        });
    }

    public void showTextProviderDialog(String title, String defaultText, int inputType, StringSelectionListener listener) {
        showTextProviderDialog(title, defaultText, inputType, listener, "OK", "CANCEL");
    }

    public void showTextProviderDialog(String title, String defaultText, int inputType, StringSelectionListener listener, String cancelText) {
        showTextProviderDialog(title, defaultText, inputType, listener, "OK", cancelText);
    }

    /**
     * Asks for one line of text; the positive button hands it to onSelection, the negative one calls
     * onCancel.
     */
    public void showTextProviderDialog(String title, String defaultText, int inputType, StringSelectionListener listener, String okText, String cancelText) {
        EditText text = newInput(title, defaultText, inputType);
        showInputDialog(title, text, okText, cancelText,
                () -> listener.onSelection(text.getText().toString()),
                listener::onCancel);
    }

    /**
     * As above; the negative button hands the typed text to onCancel.
     */
    public void showTextProviderDialog(String title, String defaultText, int inputType, StringSelectionAndCancelListener listener, String okText, String cancelText) {
        EditText text = newInput(title, defaultText, inputType);
        showInputDialog(title, text, okText, cancelText,
                () -> listener.onSelection(text.getText().toString()),
                () -> listener.onCancel(text.getText().toString()));
    }

    /**
     * Asks for two values; the listener gets them and an empty third.
     */
    public void showDoubleTextProviderDialog(String hint1, String hint2, String default1, String default2, int type1, int type2, DoubleStringSelectionListener listener) {
        EditText first = newInput(hint1, default1, type1);
        EditText second = newInput(hint2, default2, type2);
        showInputDialog(null, new View[]{first, second}, "OK", "CANCEL",
                () -> listener.onSelection(first.getText().toString(), second.getText().toString(), ""),
                listener::onCancel);
    }

    public void showMultipleTextProviderDialog(String hint1, String hint2, String hint3, String default1, String default2, String default3, int type1, int type2, int type3, DoubleStringSelectionListener listener) {
        EditText first = newInput(hint1, default1, type1);
        EditText second = newInput(hint2, default2, type2);
        EditText third = newInput(hint3, default3, type3);
        showInputDialog(null, new View[]{first, second, third}, "OK", "CANCEL",
                () -> listener.onSelection(first.getText().toString(), second.getText().toString(), third.getText().toString()),
                listener::onCancel);
    }

    public void getLargeFormattedText(String hint, StringSelectionListener listener) {
        getLargeFormattedText("", hint, listener, null, false);
    }

    public void getLargeFormattedText(String defaultText, String hint, StringSelectionListener listener) {
        getLargeFormattedText(defaultText, hint, listener, null, false);
    }

    public void getLargeFormattedText(String defaultText, String hint, StringSelectionListener listener, String title) {
        getLargeFormattedText(defaultText, hint, listener, title, false);
    }

    /**
     * Asks for a longer, multi-line text. With encode the listener gets the text Base64-encoded, as
     * the server keeps such texts.
     */
    public void getLargeFormattedText(String defaultText, String hint, StringSelectionListener listener, String title, boolean encode) {
        EditText text = newInput(hint, defaultText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setMinLines(4);
        text.setSingleLine(false);
        showInputDialog(title, text, "OK", "CANCEL", () -> {
            String typed = text.getText().toString();
            listener.onSelection(encode ? MyBase64.encode(typed) : typed);
        }, listener::onCancel);
    }

    private EditText newInput(String hint, String defaultText, int inputType) {
        EditText text = new EditText(this);
        text.setInputType(inputType);
        // A password flag alone has no class; it is a text field.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0)
            text.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        if (hint != null) text.setHint(hint);
        if (defaultText != null) {
            text.setText(defaultText);
            text.setSelection(text.getText().length());
        }
        return text;
    }

    private void showInputDialog(String title, View input, String okText, String cancelText, Runnable onOk, Runnable onCancel) {
        showInputDialog(title, new View[]{input}, okText, cancelText, onOk, onCancel);
    }

    private void showInputDialog(String title, View[] inputs, String okText, String cancelText, Runnable onOk, Runnable onCancel) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding / 2, padding, 0);
            for (View input : inputs) layout.addView(input);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (title != null) builder.setTitle(title);
            builder.setView(layout);
            builder.setPositiveButton(okText == null ? "OK" : okText, (dialog, which) -> {
                closeKeyboard(layout);
                onOk.run();
            });
            builder.setNegativeButton(cancelText == null ? "CANCEL" : cancelText, (dialog, which) -> {
                closeKeyboard(layout);
                onCancel.run();
            });
            builder.setOnCancelListener(dialog -> onCancel.run());
            textProviderDialog = builder.create();
            try {
                textProviderDialog.show();
            } catch (Exception e) {
                Log.d(TAG, "could not show input: " + e);
            }
        });
    }

    public void selectDate(DatePickerDialog.OnDateSetListener listener) {
        selectDate(Calendar.getInstance(), false, listener);
    }

    /**
     * A date picker opened on the given day; with futureOnly, days before today cannot be picked.
     */
    public void selectDate(Calendar initial, boolean futureOnly, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(this, listener, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (futureOnly) dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    public void showClock(TimePickerDialog.OnTimeSetListener listener, String title) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, listener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        if (title != null) dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Shows the hint, then finds posts with what was typed.
     */
    public void showSearchView(String type, String hint) {
        showTextProviderDialog(hint, "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String query) {
                if (query.trim().length() < 1) return;
                Intent intent = new Intent(ManagedActivity.this, PostFinderActivity.class);
                intent.putExtra("query", query.trim());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }, "SEARCH", "CANCEL");
    }

    // ------------------------------------------------------------------------------------------
    // Spinners and arrays

    public void addItemsOnSpinner(Spinner spinner, String[] items) {
        addItemsOnSpinner(spinner, new ArrayList<>(Arrays.asList(items)), 0, false);
    }

    public void addItemsOnSpinner(Spinner spinner, String[] items, int selection) {
        addItemsOnSpinner(spinner, new ArrayList<>(Arrays.asList(items)), selection, false);
    }

    public void addItemsOnSpinner(Spinner spinner, String[] items, int selection, boolean animate) {
        addItemsOnSpinner(spinner, new ArrayList<>(Arrays.asList(items)), selection, animate);
    }

    public void addItemsOnSpinner(Spinner spinner, ArrayList<String> items) {
        addItemsOnSpinner(spinner, items, 0, false);
    }

    public void addItemsOnSpinner(Spinner spinner, ArrayList<String> items, int selection) {
        addItemsOnSpinner(spinner, items, selection, false);
    }

    /**
     * Fills the spinner; a selection outside the list is ignored.
     */
    public void addItemsOnSpinner(Spinner spinner, ArrayList<String> items, int selection, boolean animate) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selection >= 0 && selection < items.size()) spinner.setSelection(selection, animate);
    }

    /**
     * The index of the value in the array, or 0 (the first entry) when it is not there.
     */
    public int findInArray(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(value)) return i;
        }
        return 0;
    }

    public int findInArray(List<String> list, String value) {
        return findInArray(list.toArray(new String[0]), value);
    }

    // ------------------------------------------------------------------------------------------
    // Starting screens

    public void startActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    public void startActivity(Class<?> activity, int requestCode) {
        startActivityForResult(new Intent(this, activity), requestCode);
    }

    /**
     * Starts the screen with the params as string extras; the listener gets the returned intent when
     * it closes, whatever its result.
     */
    public void startActivity(Class<?> activity, int requestCode, Map<String, String> params, OnActionCompleteListener onActionCompleteListener) {
        Intent intent = new Intent(this, activity);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        resultListeners.put(requestCode, onActionCompleteListener);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Leaves with an empty result.
     */
    public void exitWithEmptyIntent() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The first back press only warns; a second one within two seconds leaves.
     */
    public void double_press_back() {
        long now = System.currentTimeMillis();
        if (now - lastBackPress < 2000) {
            finish();
        } else {
            lastBackPress = now;
            toast("Press back again to exit");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActionCompleteListener resultListener = resultListeners.remove(requestCode);
        if (resultListener != null) {
            resultListener.onComplete(data);
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            OnImageSelectListener listener = pendingImageListener;
            pendingImageListener = null;
            if (resultCode != RESULT_OK || data == null) {
                callSetImageMethodOnly = false;
                return;
            }
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    deliverImage(data.getClipData().getItemAt(i).getUri(), null, listener);
                }
            } else if (data.getData() != null) {
                deliverImage(data.getData(), null, listener);
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                deliverImage(null, (Bitmap) data.getExtras().get("data"), listener);
            }
            callSetImageMethodOnly = false;
        } else if (requestCode == REQUEST_FILE || requestCode == REQUEST_DOCUMENT) {
            OnActionCompleteListener listener = pendingFileListener;
            String[] filters = pendingFileFilters;
            boolean copy = pendingFileCopy || requestCode == REQUEST_DOCUMENT;
            pendingFileListener = null;
            pendingFileFilters = null;
            pendingFileCopy = true;
            if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
            Attachment attachment = attachmentFromUri(data.getData(), copy);
            if (attachment == null) {
                toast("Unable to process file");
                return;
            }
            if (!matchesFilters(attachment.getName(), filters)) {
                toast("Please select a " + String.join(" or ", filters) + " file");
                return;
            }
            if (listener != null) listener.onComplete(attachment);
            else onFileSelected(attachment);
        } else if (requestCode == ActionUtil.VIDEO_RECORDING_REQUEST) {
            OnActionCompleteListener listener = onVideoRecordedListener;
            onVideoRecordedListener = null;
            if (resultCode != RESULT_OK || data == null || data.getStringExtra("data") == null) return;
            Attachment attachment = new Attachment();
            attachment.setFilePath(data.getStringExtra("data"));
            attachment.setUri(Uri.fromFile(new File(data.getStringExtra("data"))));
            attachment.guessFileTypeFromName(attachment.getName());
            if (listener != null) listener.onComplete(attachment);
            else onVideoRecorded(attachment);
        } else if (requestCode == REQUEST_VOICE_RECORDER) {
            CommentProcessor commentary = pendingCommentary;
            pendingCommentary = null;
            if (resultCode != RESULT_OK || data == null || data.getStringExtra("result") == null) return;
            Attachment attachment = new Attachment();
            attachment.setFilePath(data.getStringExtra("result"));
            attachment.setUri(Uri.fromFile(new File(data.getStringExtra("result"))));
            attachment.setType(Attachment.AUDIO);
            if (commentary != null && commentary.getDefaultTitle().length() > 0)
                attachment.setName(commentary.getDefaultTitle());
            onAudioRecorded(attachment);
        } else if (requestCode == ActionUtil.GET_USER_STRING_CODE) {
            OnObjectLoadedListener listener = ActionUtil.userSelectionListener;
            if (resultCode != RESULT_OK || data == null || listener == null) return;
            ActionUtil.userSelectionListener = null;
            listener.onObjectLoaded(User.parse(data.getStringExtra("data")));
        } else if (requestCode == REQUEST_QUESTION_MANAGER) {
            MCQSelectionListener listener = mcqSelectionListener;
            if (resultCode != RESULT_OK || data == null || listener == null) return;
            mcqSelectionListener = null;
            listener.onUpdate(extra(data, "data"), extra(data, "title"), extra(data, "details"), extra(data, "subcode"));
        }
    }

    private static String extra(Intent data, String name) {
        String value = data.getStringExtra(name);
        return value == null ? "" : value;
    }

    /**
     * The question manager (GroupTab.addAssignment, request 32321) returns the questions as extras
     * "data", "title", "details" and "subcode"; the listener receives them in that order.
     */
    public void setMcqSelectionListener(MCQSelectionListener mcqSelectionListener) {
        this.mcqSelectionListener = mcqSelectionListener;
    }

    /**
     * Records an audio commentary for a lesson: the recorder opens and the recording comes back to
     * onAudioRecorded, named with the commentary's default title.
     */
    public void uploadCommentaries(CommentProcessor commentProcessor) {
        pendingCommentary = commentProcessor;
        startActivity(ActivityVoiceRecorder.class, REQUEST_VOICE_RECORDER);
    }

    public boolean hasVoiceRecorder() {
        return false;
    }

    public void startVoiceRecorder() {
        startActivity(ActivityVoiceRecorder.class, REQUEST_VOICE_RECORDER);
    }

    public void openVoiceRecorder() {
        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                startVoiceRecorder();
            }

            @Override
            public void onDenied() {
                toast("Could not get permission to record audio");
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Permissions

    public void getFilePickerPermission(PermissionRequestListener listener) {
        getFilePickerPermission(listener, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public void getAudioRecordingPermission(PermissionRequestListener listener) {
        getFilePickerPermission(listener, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Grants at once when every permission is held; otherwise asks for the missing ones. From
     * Android 13 on the shared-storage permissions are no longer granted to apps (files come through
     * the system picker), so they are not asked for there.
     */
    public void getFilePickerPermission(PermissionRequestListener listener, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                continue;
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        permissionRequestListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionRequestListener == null) return;
        PermissionRequestListener listener = permissionRequestListener;
        permissionRequestListener = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) listener.onGranted();
        else listener.onDenied();
    }

    // ------------------------------------------------------------------------------------------
    // Images and files

    /**
     * Lets the user pick a photo (several when isGallery) or take one; it goes to onImageSelected.
     */
    public void openMyCamera(boolean isGallery) {
        openMyCamera(isGallery, null, false, CropImageView.CropShape.RECTANGLE, false);
    }

    public void openMyCamera(boolean isGallery, OnImageSelectListener listener) {
        openMyCamera(isGallery, listener, false, CropImageView.CropShape.RECTANGLE, false);
    }

    public void openMyCamera(boolean isGallery, OnImageSelectListener listener, boolean fixAspectRatio) {
        openMyCamera(isGallery, listener, fixAspectRatio, CropImageView.CropShape.RECTANGLE, false);
    }

    /**
     * Lets the user pick a photo (several when isGallery) or take one. Each image is copied into the
     * app's files and handed to the listener (file, bitmap, file name) and, unless
     * callSetImageMethodOnly was set, to onImageSelected as well. Cropping is not offered: the image
     * is used as picked.
     */
    public void openMyCamera(boolean isGallery, OnImageSelectListener listener, boolean fixAspectRatio, CropImageView.CropShape cropShape, boolean crop) {
        // The photo comes from another app (gallery or camera), so only storage access is asked for.
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                pendingImageListener = listener;
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                if (isGallery) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                Intent chooser = Intent.createChooser(pick, isGallery ? "Select Photos" : "Select Photo");
                if (!isGallery)
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
                try {
                    startActivityForResult(chooser, REQUEST_IMAGE);
                } catch (Exception e) {
                    toast("No app can provide photos");
                }
            }

            @Override
            public void onDenied() {
                callSetImageMethodOnly = false;
                toast("Could not get permission to read files");
            }
        });
    }

    /**
     * Images picked through the image picker; each is handled like a picked photo.
     */
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {
        for (ImageEntry entry : images) {
            deliverImage(Uri.fromFile(new File(entry.path)), null, null);
        }
    }

    public void startCropImageActivity(Uri uri) {
        deliverImage(uri, null, null);
    }

    /**
     * Hands the image on as it is (see openMyCamera); the crop shape is not applied.
     */
    public void startCropImageActivity(boolean fixAspectRatio, Uri uri, CropImageView.CropShape cropShape) {
        deliverImage(uri, null, null);
    }

    private void deliverImage(Uri uri, Bitmap bitmap, OnImageSelectListener listener) {
        try {
            File dir = new File(getFilesDir(), "images");
            if (!dir.exists()) dir.mkdirs();
            String name = System.currentTimeMillis() + ".jpg";
            if (uri != null) {
                String displayName = getDisplayName(uri);
                if (displayName != null) name = System.currentTimeMillis() + "_" + displayName;
            }
            File file = new File(dir, name);
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            boolean listenerOnly = callSetImageMethodOnly;
            if (listener != null) listener.onImageSelected(file, bitmap, file.getName());
            if (listener == null || !listenerOnly) {
                Attachment attachment = new Attachment();
                attachment.setFilePath(file.getAbsolutePath());
                attachment.setUri(Uri.fromFile(file));
                attachment.setType(Attachment.IMAGE);
                onImageSelected(attachment);
            }
        } catch (Exception e) {
            Log.d(TAG, "could not read image: " + e);
            toast("Unable to process image");
        }
    }

    public void selectStorageAndOpen(boolean copyToApp, OnActionCompleteListener onActionCompleteListener) {
        selectStorageAndOpen(null, copyToApp, onActionCompleteListener);
    }

    /**
     * Lets the user pick a file; the listener gets it as an Attachment (see selectStorageAndOpen).
     */
    public void selectFileFromPhone(Callback1<Attachment> onFileSelected, boolean copyToApp) {
        selectStorageAndOpen(null, copyToApp, onFileSelected);
    }

    /**
     * Lets the user pick a file, with one of the given extensions when filters are given ("pdf" or
     * ".pdf"); the listener gets it as an Attachment. With copyToApp the file is copied into the
     * app's files first (so it has a file path, as uploads need); otherwise it is read through its
     * content Uri.
     */
    public void selectStorageAndOpen(String[] filters, boolean copyToApp, OnActionCompleteListener onActionCompleteListener) {
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                pendingFileListener = onActionCompleteListener;
                pendingFileFilters = filters;
                pendingFileCopy = copyToApp;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_FILE);
                } catch (Exception e) {
                    toast("No app can provide files");
                }
            }

            @Override
            public void onDenied() {
                toast("Could not get permission to read files");
            }
        });
    }

    private static boolean matchesFilters(String name, String[] filters) {
        if (filters == null || filters.length == 0) return true;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String filter : filters) {
            String extension = filter.startsWith(".") ? filter.toLowerCase(Locale.ROOT) : "." + filter.toLowerCase(Locale.ROOT);
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    private Attachment attachmentFromUri(Uri uri, boolean copyToApp) {
        try {
            String name = getDisplayName(uri);
            if (name == null) name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
            Attachment attachment = new Attachment();
            if (copyToApp) {
                File dir = new File(getFilesDir(), "attachments");
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, new File(name).getName());
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                attachment.setFilePath(file.getAbsolutePath());
            } else {
                attachment.setName(name);
            }
            attachment.setUri(uri);
            attachment.guessFileTypeFromName(name);
            return attachment;
        } catch (Exception e) {
            Log.d(TAG, "could not read file: " + e);
            return null;
        }
    }

    private String getDisplayName(Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).getName();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    /**
     * Opens the image full screen in the gallery viewer.
     */
    public void viewImage(String url) {
        viewImage(url, false);
    }

    /**
     * As viewImage(url), for an image on this device when isLocalFile.
     */
    public void viewImage(String url, boolean isLocalFile) {
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item("", url, isLocalFile));
        Intent intent = new Intent(this, com.norvivia.newlms.Timeline.NewGalleryActivity.class);
        intent.putExtra("data", Item.toString(items));
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    public DownloadTracker getDownloadTracker() {
        return DownloadTracker.getInstance(this);
    }

    /**
     * Reads a raw resource as text; "" when it cannot be read.
     */
    public String readFileFromRaw(int resourceId) {
        try (InputStream in = getResources().openRawResource(resourceId)) {
            return Input2string(new InputStreamReader(in));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the whole stream as text, lines joined with "\n"; what was read so far when reading
     * fails.
     */
    public static String Input2string(InputStreamReader reader) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            String line;
            boolean first = true;
            while ((line = bufferedReader.readLine()) != null) {
                if (!first) builder.append('\n');
                builder.append(line);
                first = false;
            }
        } catch (IOException e) {
        }
        return builder.toString();
    }

    public static Spanned fromHtml(String html) {
        if (html == null) html = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    // ------------------------------------------------------------------------------------------
    // Outside apps: phone, web, WhatsApp, sharing, clipboard

    public void call(String phone) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            toast("Could not open the phone app");
        }
    }

    public void openWebsite(String url) {
        if (url == null || url.length() < 1) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            toast("Could not open " + url);
        }
    }

    public void sendWhatsAppMessage(String phone, String message) {
        String number = phone == null ? "" : phone.replace("+", "").replace(" ", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" + number + "&text=" + Uri.encode(message)));
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast("WhatsApp is not installed");
        }
    }

    /**
     * The line to contact: the school's WhatsApp (or phone) number, or the given line when the school
     * has none.
     */
    public void getCustomerCareLine(String defaultLine, OnActionCompleteListener onActionCompleteListener) {
        String line = getCurrentSchoolSingleton().getFixedWhatsAppNumber(this);
        onActionCompleteListener.onComplete(line == null || line.length() < 1 ? defaultLine : line);
    }

    public void shareEverywhere(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            toast("No app can share this");
        }
    }

    /**
     * The app's store page, carrying the signed-in user's id as the referrer.
     */
    public String getDownloadPath() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName()
                + "&referrer=" + getMyAccountSingleton().getId();
    }

    public void shareApp() {
        shareEverywhere("Download " + getString(R.string.app_name) + ": " + getDownloadPath());
    }

    public void copyToClipBoard(String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
        toast(message);
    }

    // ------------------------------------------------------------------------------------------
    // Device

    public int getWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The screen's shorter side, so media keep their portrait width when the screen is turned.
     */
    public int getAdjustedWidth() {
        return Math.min(getWidth(), getHeight());
    }

    public int getRealColor(int colorResource) {
        return ContextCompat.getColor(this, colorResource);
    }

    public int getRealColor(String color) {
        return Color.parseColor(color);
    }

    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard(View view) {
        View target = view != null ? view : getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator != null) vibrator.vibrate(100);
        } catch (Exception e) {
        }
    }

    /**
     * Plays a short sound from res/raw, unless the app is in silent mode.
     */
    public void playsound(int rawResource) {
        if (global.isSilentMode()) return;
        try {
            MediaPlayer player = MediaPlayer.create(this, rawResource);
            if (player == null) return;
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * The installed version's number, sent with each request.
     */
    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The full version number (with the major part Android 9 added).
     */
    public long getRealVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The version as shown to users, e.g. "1.0".
     */
    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isHigherthanVersion4() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Says whether a newer version has been announced (Global.registerUpdate); UPDATE opens the
     * store page.
     */
    public void checkUpdate(boolean showIfCurrent) {
        if (global.isUpdateAvailable()) {
            showAlert("A new version of " + getString(R.string.app_name) + " is available.", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    openWebsite(getDownloadPath());
                }

                @Override
                public void onCancel() {
                }
            }, "UPDATE", "LATER");
        } else if (showIfCurrent) {
            showAlert("You are using the latest version (v" + getVersionName() + ").");
        }
    }

    /**
     * Lets the user change the server the app talks to (for schools that run their own).
     */
    public void updateIPAddress() {
        showTextProviderDialog("Server address", global.getConnectionIPAddress(getCurrentSchoolSingleton()), InputType.TYPE_TEXT_VARIATION_URI, new StringSelectionListener() {
            @Override
            public void onSelection(String address) {
                if (address.trim().length() < 1) return;
                global.updateConnectionIPAddress(getCurrentSchoolSingleton(), address.trim());
                toast("Server updated");
            }
        }, "SAVE", "CANCEL");
    }

    /**
     * For a school that runs its own server on the local network, a long press on the screen lets the
     * user set that server's address.
     */
    public void setUpWifi(Activity activity) {
        if (!getCurrentSchoolSingleton().allowWifiUsage(this)) return;
        View root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        root.setOnLongClickListener(v -> {
            updateIPAddress();
            return true;
        });
    }

    /**
     * Colours the action bar and status bar with the school's theme.
     */
    public void loadTheme() {
        School school = getCurrentSchool();
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(school.getTheme())));
        } catch (Exception e) {
        }
        try {
            getWindow().setStatusBarColor(Color.parseColor(school.getDarkerTheme()));
        } catch (Exception e) {
        }
    }

    /**
     * Writes a dated line to the activity log.
     */
    public void LogActivity(String log) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()) + " " + getActivityName() + ": " + log + "\n";
        Log.d(TAG, line);
        global.saveActivityLog(line);
    }

    // ------------------------------------------------------------------------------------------
    // Settings kept on the device

    public String getSettings(String name) {
        return getSettings(name, "");
    }

    public String getSettings(String name, String defaultValue) {
        return global.readrec("settings_" + name, defaultValue);
    }

    public void saveSettings(String name, String value) {
        global.saverec("settings_" + name, value);
    }

    // ------------------------------------------------------------------------------------------
    // Fragments, links and messages

    /**
     * Shows the fragment in the given container of this screen.
     */
    public void loadFragment(androidx.fragment.app.Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * A link, mention or hashtag tapped in a text.
     */
    public void onTagClicked(AutoLinkMode mode, String matchedText) {
        new TagClickAction(this).onTagClicked(mode, matchedText);
    }

    /**
     * A chat message that the open screen does not show: the user is told who wrote.
     */
    public void processFirebaseMessage(Message message) {
        playsound(R.raw.incoming);
        toast("New message from " + message.getUser().getFullName());
    }

    /**
     * Sizes the image to a part of the screen: widthDivisor of its width, heightDivisor of its
     * height.
     */
    public void resizeImage(ImageView imageView, int widthDivisor, int heightDivisor) {
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) return;
        params.width = getWidth() / widthDivisor;
        params.height = getHeight() / heightDivisor;
        imageView.setLayoutParams(params);
    }

    /**
     * Sends a downloaded file through the Xender app; unless silent the user is told when Xender is
     * not installed.
     */
    public void shareThroughXender(File file, boolean silent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("cn.xender");
        intent.putExtra(Intent.EXTRA_STREAM, FileOpenUtil.contentUri(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            if (!silent) toast("Xender is not installed");
        } catch (Exception e) {
            if (!silent) toast("Could not share the file");
        }
    }

    /**
     * Screens that show posts refresh when the timeline changes; they subscribe by overriding this.
     */
    public void onMessageEvent(TimelineRefreshEvent event) {
        refreshUI();
    }

    // ------------------------------------------------------------------------------------------
    // Server text

    public void getStringFromNet(String url, boolean showProgress, String message, OnActionCompleteListener onActionCompleteListener) {
        getStringFromNet(url, false, showProgress, message, onActionCompleteListener);
    }

    /**
     * Posts to "file.php?action=true&name=value...": the first pair stays in the address, the others
     * are sent as form fields. The listener gets the reply, or null when the server could not be
     * reached. With fromCache a saved reply is given first.
     */
    public void getStringFromNet(String url, boolean fromCache, boolean showProgress, String message, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(this);
        String address = url;
        int query = url.indexOf('?');
        if (query >= 0) {
            String[] pairs = url.substring(query + 1).split("&");
            address = url.substring(0, query + 1) + pairs[0];
            for (int i = 1; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq < 0) continue;
                try {
                    reader.addParams(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    reader.addParams(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
                }
            }
        }
        reader.setUrl(address);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage(message);
        reader.setOnInternetCompleteListener(onActionCompleteListener::onComplete);
        reader.setOnErrorListener(error -> onActionCompleteListener.onComplete(null));
        if (fromCache) reader.loadFromCache();
        else reader.start();
    }

    // ------------------------------------------------------------------------------------------
    // Media and screen parts that some screens have

    public boolean canStreamSideAudio() {
        return hasAudioPlayer();
    }

    /**
     * Plays the post's (or advert's) audio in this screen's player.
     */
    public void streamSideAudio(News news, Advert advert, String url, boolean isAdvert, OnActionCompleteListener onActionCompleteListener) {
        playAudioFromActivity(new Post(), url, null, false, isAdvert, onActionCompleteListener);
    }

    public void stopPlayer() {
        if (jcPlayerView != null) {
            try {
                jcPlayerView.stopPlayBack();
            } catch (Exception e) {
            }
        }
    }

    public void hideFAB() {
    }

    public void hideQuestionBox() {
    }

    // ------------------------------------------------------------------------------------------
    // BaseActivity: defaults for screens without a player, socket or picker of their own

    @Override
    public void playAudioFromActivity(Post post, String url, boolean fromMiniVIew) {
    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar seeker, boolean scale) {
    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar seeker, boolean scale, boolean showLoading, OnActionCompleteListener onActionCompleteListener) {
    }

    @Override
    public boolean hasAudioPlayer() {
        return false;
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onNotificationIntercepted(JSONObject remoteData, String message, String id, String id2, String id3, String type, String link, JSONObject jsonObject) {
    }

    @Override
    public String getSearchQuery() {
        return "";
    }

    @Override
    public void onFileSelected(Attachment attachment) {
    }

    @Override
    public void onImageSelected(Attachment attachment) {
    }

    @Override
    public void onVideoRecorded(Attachment attachment) {
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
    }

    /**
     * Opens the post, where comments are written.
     */
    @Override
    public void showCommentBox(String id, News news) {
        news.viewContent(this);
    }

    @Override
    public boolean streamSideVideo(String link, String mediaThumb) {
        return false;
    }

    @Override
    public void updateVisionView(EyeTracker.Condition conditionNormal) {
    }

    @Override
    public void publishMediaProgress(int progress) {
    }

    @Override
    public void onFirebaseMessageReceived(Message message) {
    }
}
