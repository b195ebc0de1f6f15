/*
 * Shows the user guide layout. Its contact button sends a WhatsApp message to the current school's
 * fixed number, naming the school's app name followed by a request for more help.
 */
package com.norvivia.newlms.UserGuide;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/**
 * The help screen opened from the profile page: a short guide to the app's main parts, and a
 * button to ask the school's support line for more help on WhatsApp (as the profile page's
 * WhatsApp button does).
 */
public class UserGuideActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        setTitle("User Guide");
        findViewById(R.id.guide_contact).setOnClickListener(v ->
                sendWhatsAppMessage(getCurrentSchoolSingleton().getFixedWhatsAppNumber(this),
                        getCurrentSchoolSingleton().getFixedAppName(this) + ". I need more help"));
    }
}
