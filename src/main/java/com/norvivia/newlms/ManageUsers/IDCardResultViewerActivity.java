/*
 * Shows one user as an ID card, built from user JSON passed in the "data" intent extra. The photo
 * loads into both the large image and the round avatar, falling back to the default user drawable,
 * and a blank address or state is shown as "-". Each button sends its action to the same User or
 * to ActionUtil, and the fees button only shows a toast.
 */
package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

public class IDCardResultViewerActivity extends ManagedActivity {
    /**
     * Set once in onCreate and read by every button handler, so those handlers assume onCreate has
     * run.
     */
    User currentUser ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        // The "data" extra must hold a user's JSON, and the object that fromJSONObject returns is
        // the one kept.
        currentUser = new User().fromJSONObject(getIntent().getStringExtra("data"));
        setTitle(currentUser.getFullName());
        ImageView bimage = findViewById(R.id.imageView19);
        CircleImageView senderImage = findViewById(R.id.senderImage);
        global.loadWebImage(bimage,currentUser.getImageUrl(),R.drawable.user,getInstance());
        global.loadWebImage(senderImage,currentUser.getImageUrl(),R.drawable.user,getInstance());
        setTitle(currentUser.getFullName());


        ((TextView)findViewById(R.id.firstname)).setText(currentUser.getFirstname());
        ((TextView)findViewById(R.id.lastname)).setText(currentUser.getLastname());
        ((TextView)findViewById(R.id.phonenumber)).setText(currentUser.getPhoneNumber());
        ((TextView)findViewById(R.id.email)).setText(currentUser.getEmail());
        ((TextView)findViewById(R.id.address)).setText(currentUser.getAddress().length() > 0?currentUser.getAddress():"-");
        ((TextView)findViewById(R.id.state)).setText(currentUser.getState().length() > 0?currentUser.getState():"-");

        // Dials the number shown in the phone field, read again from currentUser when the button
        // is tapped.
        findViewById(R.id.call).setOnClickListener(view -> {
            call(currentUser.getPhoneNumber());
        });
        findViewById(R.id.attendance).setOnClickListener(view -> {
            currentUser.viewAttendance(getInstance());
        });
        findViewById(R.id.report).setOnClickListener(view -> {
            new ActionUtil(getInstance()).viewReportCards(currentUser);
        });
        // Fees have no screen, so tapping this button only shows a notice.
        findViewById(R.id.fees).setOnClickListener(view -> {
            toast("School fees is yet to be set up");
        });
        findViewById(R.id.viewidcard).setOnClickListener(view -> {
            currentUser.viewIDCard(getInstance());
        });
        findViewById(R.id.editprofile).setOnClickListener(view -> {
            currentUser.editProfile(getInstance());
        });

    }


}
