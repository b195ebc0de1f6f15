/*
 * Shows the premium registration screen: a header with an image, the plan price and duration, and
 * a decoded welcome message, above a list of benefits. A premium button starts a wallet recharge
 * for the premium fee, and a WhatsApp button messages customer care. When the account flag allows,
 * a bundled video replaces the header image.
 */
package com.norvivia.newlms.School;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.MyBase64;

public class SchoolRegistrationActivity extends ManagedActivity {

    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_registration);

        setTitle("Register Now!");
        listView = (ListView) findViewById(R.id.mylist);
        // The header is inflated without a parent and added to the list, so its views are found
        // through header. duration and cost are looked up on the activity layout instead.
        View header = getLayoutInflater().inflate(R.layout.school_reg_header, null);
        ImageView imageView = (ImageView) header.findViewById(R.id.imagerest);
        global.loadWebImage(imageView, Image.checkHttp(getMyAccountSingleton().getPremiumImage()), R.drawable.one_direction_blur, this);
        TextView message = (TextView) header.findViewById(R.id.message);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView programme = (TextView) header.findViewById(R.id.name);
        TextView cost = (TextView) findViewById(R.id.cost);
        listView.addHeaderView(header);

        duration.setText("/" + getCurrentSchoolSingleton().getPastQuestionDurationText(this));
        programme.setText("Welcome to " + getCurrentSchoolSingleton().getFixedAppName(this));
        // The registration message is stored Base64-encoded and decoded before display.
        message.setText(MyBase64.decodeToString(getMyAccountSingleton().getRegistrationMessage()));


        findViewById(R.id.premium).setOnClickListener((View v) -> {
            // Charges the premium fee as an "App subscription" under the "premium_plan" key, then
            // closes this screen.
            new ActionUtil(SchoolRegistrationActivity.this)
                    .rechargeWallet(
                            String.valueOf(getMyAccountSingleton().getPremiumFee())
                            , "App subscription"
                            , false
                            , false, "premium_plan"
                    );
            finish();
        });
        cost.setText(Global.formatCurrency(getMyAccountSingleton().getPremiumFee()));

        findViewById(R.id.whatsapp).setOnClickListener((View v) -> {
            // The customer care number is fetched asynchronously; the WhatsApp message with the
            // user's id is sent only once it arrives.
            getCustomerCareLine(Global.customerCareLine, (Object data) -> {
                sendWhatsAppMessage((String) data, "Hi "
                        + getCurrentSchoolSingleton().getFixedAppName(this)
                        + " I would love to make an enquiry. My ID is " + getMyAccountSingleton().getId());
            });
        });


        Log.d("akjflskjfhalskjfa", "size is " + getMyAccountSingleton().getBenefitArrayList().size());
        // Each benefit uses the same row layout, and filtering never hides a row.
        DynamicListAdapter dynamicListAdapter = new DynamicListAdapter(getMyAccountSingleton().getBenefitArrayList(), this) {
            @Override
            public int getView(int position, Object custom) {
                return R.layout.benefit_item;
            }

            @Override
            public View setUpView(View renderView, Object custom, int position) {

                Benefit benefit = (Benefit) custom;

                TextView name = (TextView) renderView.findViewById(R.id.name);
                TextView message = (TextView) renderView.findViewById(R.id.message);

                name.setText(benefit.getName());
                message.setText(benefit.getDetail());

                return renderView;
            }

            @Override
            public boolean isFiltered(Object custom, String constraint) {
                return false;
            }
        };

        listView.setAdapter(dynamicListAdapter);

        startVideo();
    }

    private void startVideo(){
        // Video playback depends on the account's flag; without it the header image stays.
        if(!getMyAccountSingleton().getShouldPlayVideo()){
           return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);
        findViewById(R.id.imagerest).setVisibility(View.GONE);
        // Plays a video bundled with the app as a raw resource, addressed by package name and
        // resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.school_registration_video));
        videoView.setMediaController(new MediaController(this));
        // Once the video is prepared, the user is warned if the volume is turned down.
        videoView.setOnPreparedListener((MediaPlayer mediaPlayer) -> {
            if (new ActionUtil(SchoolRegistrationActivity.this).isVolumeturnedDown()) {
                toast("Turn up your volume");
            }
        });
        videoView.start();
    }

}
