/*
 * Signs a user in either with phone number and password or with a Google account, and checks the
 * device with the server before the main app opens. Password login runs Login, then verifyDevice,
 * then opens HomeActivity. Google login comes back through onActivityResult to handleSignInResult
 * and gotoProfile, which registers the Google email, logs in, verifies the device and then runs
 * verifyPhoneNumber. verifyPhoneNumber either continues to startMainApp or opens
 * PhoneNumberActivity, whose result returns through onActivityResult to updatePhoneNumber. The
 * Google account kept in the account field is shared between gotoProfile and the photo upload that
 * startMainApp runs before closing.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.easyandroidanimations.library.FadeInAnimation;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.phonenumberui.PhoneNumberActivity;

import java.io.File;

public class LoginActivity extends ManagedActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that marks the Google sign-in result in onActivityResult; it must differ from
     * GET_PHONE_NUMBER so the two results can be told apart.
     */
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient googleApiClient;
    /**
     * Request code for PhoneNumberActivity; onActivityResult reads the chosen number from that
     * result's data extra.
     */
    private static final int GET_PHONE_NUMBER = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_login);

        TextView register = (TextView) findViewById(R.id.register);
        // Tapping the email option reveals the hidden mtd view with a fade-in.
        findViewById(R.id.email).setOnClickListener(view -> {
            findViewById(R.id.mtd).setVisibility(View.VISIBLE);
            new FadeInAnimation(findViewById(R.id.mtd)).animate();
        });
        register.setText("New to " + getString(R.string.app_name) + "? Click here to create a new account manually");

        findViewById(R.id.textView34).setOnClickListener(view -> startPasswordReset());
        clearSessionToken();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        register.setOnClickListener(view -> showSignUp());

        findViewById(R.id.textView36).setOnClickListener(view -> new ActionUtil(this).showTermsAndConditions());

        final TextView phone_Edit = (TextView) findViewById(R.id.phone);
        final TextView password_edit = (TextView) findViewById(R.id.password);
        final Button login = (Button) findViewById(R.id.login);

        // Prefills the phone field with the value stored under the key phone, or an empty string
        // when nothing is stored.
        phone_Edit.setText(global.readrec("phone", ""));
        setUpWifi(LoginActivity.this);
        login.setOnClickListener(view -> {
            // Both fields must be non-empty; otherwise no request is sent and a toast asks for the
            // details.
            if (password_edit.getText().toString().length() > 0 && phone_Edit.getText().toString().length() > 0) {
                Login(phone_Edit.getText().toString(), password_edit.getText().toString(), new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        // Correct credentials are not enough: the device must also pass
                        // verifyDevice. This screen is finished before HomeActivity starts so Back
                        // does not return to the login form.
                        verifyDevice(o -> {
                            toast("Login successful");
                            finish();
                            startActivity(HomeActivity.class);
                            isTaskRoot();
                        });
                    }

                    @Override
                    public void onFail(String response) {
                        showAlert(response);
                    }
                }, true);
            } else
                toast("Enter your login details");
        });
        setUpGmailSignIn();
    }

    /**
     * Builds a Google client that also requests the email address. enableAutoManage ties the
     * client's connection to this activity's lifecycle and sends connection failures to
     * onConnectionFailed.
     */
    private void setUpGmailSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The sign-in result arrives in onActivityResult under RC_SIGN_IN.
        findViewById(R.id.gmail).setOnClickListener(view -> {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        toast("Could not connect to gmail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // The two request codes are checked separately, and each branch handles only its own
        // result.
        if (requestCode == GET_PHONE_NUMBER) {
            // When the phone screen returns no intent, for example after Back, data is null and
            // reading the extra throws. The catch then reopens the phone screen, so setup cannot
            // be left without a number.
            try {
                String phone_number = data.getStringExtra("data");
                updatePhoneNumber(phone_number);
            } catch (Exception e) {
                verifyPhoneNumber();
            }
        }
    }

    /**
     * Saves the chosen number on the server for the current account. Only the reply OK counts as
     * success; a fresh Login then reloads the account before startMainApp runs. Any other reply is
     * shown, and its OK button reopens the phone screen.
     */
    private void updatePhoneNumber(final String phone_number) {
        InternetReader internetReader = new InternetReader(LoginActivity.this);
        internetReader.setUrl("schoolfunctions.php?updatephone=true");
        internetReader.addParams("user_id", getMyAccountSingleton().getId());
        internetReader.addParams("phone", phone_number);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating phone number");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                Login(new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        startMainApp();
                    }

                    @Override
                    public void onFail(String response) {
                    }
                }, true);
            } else showAlert(response, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    verifyPhoneNumber();
                }

                @Override
                public void onCancel() {
                }
            }, "OK");
        });

        internetReader.setOnErrorListener(o -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * On success the account data is taken from result first, and only then is the Google client
     * signed out. A failed sign-in only shows an alert.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            gotoProfile(result);
            try {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        status -> status.isSuccess());
            } catch (Exception e) {
                showAlert("App not connected to gmail");
            }
        } else {
            showAlert("Could not connect to gmail ");
        }
    }

    /**
     * Google account from the last successful sign-in, read by uploadGmailImageIfNecessary when
     * deciding whether to fetch the profile photo. It stays null after a phone and password login.
     */
    GoogleSignInAccount account;

    /**
     * Registers an account from the Google name and email with the fixed password 1234, and its
     * callback logs in with that email and the same password. Google users therefore go through
     * the same server login as manual accounts. After login the device is verified and then the
     * phone number is checked.
     */
    private void gotoProfile(GoogleSignInResult result) {

        account = result.getSignInAccount();
        new ActionUtil(this).registerNewAccount(getCurrentUser(),
                account.getGivenName(),
                account.getFamilyName(),
                account.getEmail(),
                "",
                "1234",
                true, o -> Login(account.getEmail(), "1234", new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        verifyDevice(s -> verifyPhoneNumber());
                    }

                    @Override
                    public void onFail(String response) {
                        showalert(response);
                    }
                }, true), true);
    }

    /**
     * An account that already has a phone number goes straight to startMainApp. Otherwise
     * PhoneNumberActivity is opened for a result, which comes back under GET_PHONE_NUMBER.
     */
    final void verifyPhoneNumber() {
        if (getMyAccountSingleton().getPhoneNumber().length() > 0) {
            startMainApp();
        } else {
            Intent intent = new Intent(LoginActivity.this, PhoneNumberActivity.class);
            intent.putExtra("TITLE", "Account Setup");
            intent.putExtra("getresult", true);
            intent.putExtra("action", "Update Phone Number");
            intent.putExtra("PHONE_NUMBER", "");
            startActivityForResult(intent, GET_PHONE_NUMBER);
        }
    }

    /**
     * HomeActivity is started only when this activity is the task root. Otherwise finishing simply
     * reveals the activity already below it.
     */
    final void startMainApp() {

        uploadGmailImageIfNecessary(s -> {
            toast("Login successful");
            finish();
            if (isTaskRoot()) {
                startActivity(HomeActivity.class);
            }
        });

    }

    /**
     * Runs only when the account field is set and has a photo URL while the profile has no image.
     * It downloads the photo, saves it as a jpg in the app's files directory, uploads it, and logs
     * in again to reload the account before calling the listener. With a Google account but no
     * photo to fetch, the listener is called at once.
     */
    private void uploadGmailImageIfNecessary(OnActionCompleteListener listener) {
        if (account != null) {
            if (account.getPhotoUrl() != null && getMyAccountSingleton().hasNoImage()) {
                Log.d("adfasdfasfdasdf", "about to upload profile pciture>>>" + account.getPhotoUrl());
                Global.downloadImage(account.getPhotoUrl().toString(), this, bitmap -> {
                    // A millisecond timestamp gives each saved file its own name.
                    final File file = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
                    Log.d("adfasdfasfdasdf", "saved picture to>>>" + file.getAbsolutePath());
                    Global.saveBitmap(this, (Bitmap) bitmap, s -> {
                        new ActionUtil(this).uploadProfilePicture(getMyAccountSingleton(), file.getAbsolutePath(), new StringRequestSuccessFailListener() {
                            @Override
                            public void onSuccess(String response) {
                                Login(new LoginListener() {
                                    @Override
                                    public void onLoggedIn() {
                                        Log.d("adfasdfasfdasdf", "slogined in afterwards to>>>" + file.getAbsolutePath());
                                        listener.onComplete("");
                                    }

                                    @Override
                                    public void onFail(String response) {

                                    }
                                }, true);
                            }

                            @Override
                            public void onFail(String response) {

                            }
                        }, true);

                    }, file);
                }, false);
            } else listener.onComplete("");
        }
    }

    /**
     * Asks the server whether this account may use the current session token, and continues on the
     * reply OK. Any other reply is shown with two buttons: CONTINUE registers this device through
     * saveSession and then continues, and EXIT logs out of the app. On a network error only a
     * toast appears and the listener is not called.
     */
    final void verifyDevice(OnActionCompleteListener listener) {
        InternetReader internetReader = new InternetReader(LoginActivity.this);
        internetReader.setUrl("functions.php?verifydevice=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("uid", global.getSessionToken());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Verifying device...");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                listener.onComplete("");
            } else showAlert(response, "CONTINUE", "EXIT", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    saveSession(listener);
                }

                @Override
                public void onCancel() {
                    logOutFromApp();
                }
            });
        });

        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Stores the current session token against the account id. The listener runs only on the reply
     * OK; any other reply is shown in an alert.
     */
    final void saveSession(OnActionCompleteListener listener) {
        InternetReader internetReader = new InternetReader(LoginActivity.this);
        internetReader.setUrl("functions.php?savesession=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("uid", global.getSessionToken());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating device...");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                listener.onComplete("");
            } else showAlert(response);
        });

        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Opens the sign-up screen, the same as the register link.
     */
    public void onLoginClick(View v) {
        showSignUp();
    }

    /**
     * Opens sign-up with a slide-in animation and finishes this screen, so Back from sign-up does
     * not return here.
     */
    void showSignUp() {
        startActivity(SignUpActivity.class, 1521);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        finish();
    }
}
