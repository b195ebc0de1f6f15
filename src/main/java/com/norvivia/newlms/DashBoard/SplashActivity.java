/*
 * Launch activity that turns an incoming data URI into a sticky OpenURLEvent, then starts
 * HomeActivity and finishes itself.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.Objects.Events.OpenURLEvent;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        // Hide the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        try {
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.d("asfasdfasdfasdf", uri.toString());
                // Posted sticky because HomeActivity is not running yet and picks the event up
                // once it registers.
                EventBus.getDefault().postSticky(new OpenURLEvent(uri.toString()));
            }
        } catch (Exception e) {
            Log.d("asfasdfasdfasdf", "Error in intent");
        }

        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the splash from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }
}
