/*
 * Lets a user finish a password reset. The resend link asks the server to email a code, and the
 * update button checks the email, code and matching passwords before posting them. A reply of
 * "OK", in any case, leads to an alert whose button logs in with the new password and opens
 * HomeActivity; any other reply is shown as it is.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

public class PasswordResetActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);


        this.setTitle("Reset Password");

        Button update = findViewById(R.id.update);
        TextView email = findViewById(R.id.email), code = findViewById(R.id.code), pass1 = findViewById(R.id.pass1), pass2 = findViewById(R.id.pass2),
                resend = findViewById(R.id.resend);

        // Only checks that the email field is not empty before asking for a new code through
        // resetPassword.
        resend.setOnClickListener(view -> {

            if (email.getText().length() < 1) {
                toast("Please enter a valid email address");
                return;
            }
            resetPassword(email.getText().toString(), result -> showAlert("Password reset code has been sent to your email address. Please enter it in the space above", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {

                }

                @Override
                public void onCancel() {

                }
            }, "OK"));

        });


        // When launched with an "email" extra, the field is prefilled with it.
        String e = getIntent().getStringExtra("email");
        if (e != null) {
            email.setText(e);
        }


        update.setOnClickListener(view -> {

            // Checks run in order and stop at the first failure. Only pass1 is checked for length;
            // pass2 just has to equal it.
            if (email.getText().toString().length() < 1) {
                toast("Please verify the email address or phone number you provided");
                return;
            }
            if (code.getText().length() < 1) {
                toast("Please enter the code that was sent to your email");
                return;
            }
            if (pass1.getText().length() < 1) {
                toast("Please enter a valid password");
                return;
            }
            if (!pass2.getText().toString().equals(pass1.getText().toString())) {
                toast("Passwords do not match");
                pass2.requestFocus();
                return;
            }


            updatePassword(email.getText().toString(), code.getText().toString(), pass1.getText().toString());


        });


    }

    /**
     * Posts the new password, the code and the email to the reset endpoint, with a progress
     * message while it runs.
     */
    private void updatePassword(String email, String code, String pass) {

        InternetReader myIntentServer = new InternetReader(this);

        myIntentServer.setUrl("schoolfunctions.php?effectresetpassword=true");


        myIntentServer.addParams("password", pass);
        myIntentServer.addParams("code", code);
        myIntentServer.addParams("email", email);
        myIntentServer.setShowProgress(true);
        myIntentServer.setProgressMessage("Updating password");

        myIntentServer.setOnInternetCompleteListener(reply -> {

            // Only a reply equal to "OK", ignoring case, counts as success.
            if (reply.equalsIgnoreCase("OK")) {
                showAlert("Your password has been reset. Thank you for choosing " + getCurrentSchoolSingleton().getFixedAppName(PasswordResetActivity.this), new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                        // Logs in with the email entered and the new password. On success this
                        // screen closes and HomeActivity opens; on failure the login message is
                        // shown.
                        Login(email, pass, new LoginListener() {
                            @Override
                            public void onLoggedIn() {

                                toast("Login Successful");
                                finish();
                                startActivity(HomeActivity.class);
                            }

                            @Override
                            public void onFail(String message) {
                                showalert(message);

                            }
                        }, true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "LOGIN");

                return;
            }

            // Any other reply text is shown to the user as the reason the reset failed.
            showalert(reply);


        });
        myIntentServer.setOnErrorListener(message -> showalert(message));
        myIntentServer.start();

    }
}
