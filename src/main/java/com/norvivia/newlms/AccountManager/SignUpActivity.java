/*
 * Collects name, email, phone and password to create an account. When the "edit" extra is true, it
 * instead prefills the form from the "data" JSON extra to update an existing profile. Submit runs
 * isEntriesVerified and then ActionUtil.registerNewAccount, whose boolean argument is true for a
 * new account and false for an edit. Only the new-account path continues: its callback shows a
 * confirmation, and pressing LOGIN signs in with the entered phone number and password, sets
 * RESULT_OK and closes the screen. In edit mode, currentUser is parsed before loadActivity runs,
 * because loadActivity reads it through getCurrentUser.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

public class SignUpActivity extends ManagedActivity {
    EditText firstname;
    EditText lastname;
    EditText email;
    EditText phonenum;
    EditText pass1;
    EditText pass2;
    public Button submit;
    public boolean isEdit = false;


    /**
     * Level labels searched by findInArray in loadActivity; index 0 is a placeholder prompt, not a
     * level.
     */
    private static String[] levels = {"Current Level", "100 Level", "200 Level", "300 Level", "400 Level", "500 Level", "600 Level","Graduate", };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Register New Account");
        setContentView(R.layout.new_activity_sign_up);
        // The system-bar background flag exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        phonenum = findViewById(R.id.phone);
        pass1 = findViewById(R.id.pass1);
        pass2 = findViewById(R.id.pass2);
        submit = findViewById(R.id.register);
        // Edit mode is decided once here and steers the button text, the hidden views, the
        // password validation and which submit branch runs.
        isEdit = Global.toBoolean(getIntent().getStringExtra("edit"));
        setUpWifi(this);

        if (isEdit) {
            submit.setText("UPDATE PROFILE");
            findViewById(R.id.sidemover).setVisibility(View.GONE);
            // Must run before loadActivity, which fills the fields from this user.
            currentUser = (new User()).fromJSONObject(getIntent().getStringExtra("data"));
            loadActivity();

            findViewById(R.id.gmail_lay).setVisibility(View.GONE);
        }


        submit.setOnClickListener(view -> {
            if (isEntriesVerified()) {
                if (!isEdit) {
                    new ActionUtil(this)
                            .registerNewAccount(getCurrentUser(), firstname.getText().toString(), lastname.getText().toString()
                                    , email.getText().toString(), phonenum.getText().toString(),
                                    pass1.getText().toString(), true,
                                    r -> onRegistrationSuccessful(), false);
                } else {
                    // Edit submissions pass false and an empty callback, so nothing further
                    // happens on this screen after the update call.
                    new ActionUtil(this)
                            .registerNewAccount(getCurrentUser(), firstname.getText().toString(), lastname.getText().toString()
                                    , email.getText().toString(), phonenum.getText().toString(),
                                    pass1.getText().toString(), false, r -> {

                            }, false);
                }

            }
        });

        ((TextView) findViewById(R.id.login)).setText("Already have an account on " + getString(R.string.app_name) + "? Click here to login");
        // The login link is offered only when registering.
        findViewById(R.id.login).setVisibility(!isEdit ? View.VISIBLE : View.GONE);
        findViewById(R.id.login).setOnClickListener(view -> showLogin());
        findViewById(R.id.textView36).setOnClickListener(view -> new ActionUtil(this).showTermsAndConditions());


    }

    /**
     * finish() removes sign-up from the back stack, so leaving the login screen does not return
     * here.
     */
    private void showLogin() {
        startActivity(LoginActivity.class, 1521);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, showing one message. The phone needs at
     * least 7 characters, so "12345" fails. Password checks are skipped in edit mode because those
     * fields are hidden.
     */
    boolean isEntriesVerified() {
        if (firstname.getText().toString().length() < 1) {
            toast("Kindly enter your first name");
            return false;
        } else if (lastname.getText().toString().length() < 1) {
            toast("Kindly enter your last name");
            return false;
        } else if (email.getText().toString().length() < 1 ) {
            toast("Kindly enter your email");
            return false;
        }  else if (phonenum.getText().toString().length() < 7) {
            showAlert("Kindly enter a valid phone number");
            return false;
        }
        isRoleShown();

        if (!isEdit) {
            if (pass1.getText().toString().length() < 1) {
                toast("Kindly enter a password");
                return false;
            } else if (!pass1.getText().toString().equals(pass2.getText().toString())) {
                toast("The passwords provided don't match");
                return false;
            }
        }
        if (isEdit && getCurrentSchoolSingleton().isAggregator(this)) {
            getCurrentSchoolSingleton().isAggregator(this);
        }


        return true;
    }


    public void onRegistrationSuccessful() {
        showAlert("Registration complete. Please wait while we log you in.", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                updateProfile();
            }

            @Override
            public void onCancel() {

            }
        }, "LOGIN", null);

    }

    public void updateProfile() {
        // Logs in with the phone number as the identifier and the password still in the form,
        // matching the values just registered.
        Login(phonenum.getText().toString(), pass1.getText().toString(), new LoginListener() {
            @Override
            public void onLoggedIn() {
                setResult(RESULT_OK);
                finish();
                // HomeActivity is started only when this screen was the task root; otherwise
                // finishing returns to the caller with RESULT_OK.
                if (isTaskRoot()) {
                    startActivity(HomeActivity.class);
                }
            }

            @Override
            public void onFail(String message) {
                showalert(message);
            }
        }, true);
    }

    public boolean isRoleShown() {
        return false;
    }

    /**
     * Registration and edit both read this activity's own currentUser, which is an empty User for
     * sign-up and the parsed "data" user in edit mode.
     */
    @Override
    public User getCurrentUser() {
        return currentUser;
    }

    User currentUser = new User();

    void loadActivity(){
        firstname.setText(getCurrentUser().getFirstname());
        lastname.setText(getCurrentUser().getLastname());
        email.setText(getCurrentUser().getEmail());
        phonenum.setText(getCurrentUser().getPhoneNumber());
        Log.d("asdflkjsdfasdf", getCurrentUser().getLevel()+">>>"+getCurrentUser().getDepartment());
           findInArray(levels, getCurrentUser().getLevel());


        // In edit mode the password fields are hidden and the phone number is locked, unless the
        // stored number is empty, so the user can add one.
        pass1.setVisibility(View.GONE);
        pass2.setVisibility(View.GONE);
        phonenum.setEnabled(false);
        if(getCurrentUser().getPhoneNumber().equalsIgnoreCase("")){
            phonenum.setEnabled(true);
        }
    }

    /**
     * Same action as the login link's click listener.
     */
    public void onLoginClick(View view) {
        showLogin();
    }
}
