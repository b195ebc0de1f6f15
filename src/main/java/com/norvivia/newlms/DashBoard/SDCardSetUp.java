/*
 * Drives a dashboard tile that reports whether the memory card root is present and reacts to taps
 * on it. start paints the tile through setUpSDCardColors and installs a click listener. startNew
 * does the same after setting isNewSDCard first. When global.rootispresent() is true, a tap opens
 * OfflineChannelsActivity or OfflineVideoActivity depending on that flag. Otherwise the tap shows
 * a bottom sheet with scan, location and purchase actions. The scan action repaints the same tile
 * views from the SDCardScanner callbacks, so root must be the tile layout that holds every
 * looked-up id.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivia.newlms.Groups.OfflineChannelsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.OfflineStudy.InstallationGuide;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.SDCardScanner;
import com.norvivia.newlms.Utils.SuccessFailActionCompleteListener;

import java.util.ArrayList;

public class SDCardSetUp {
    ManagedActivity managedActivity;
    /**
     * Read inside the click listener at tap time, not when the listener is installed. Nothing here
     * resets it, so once startNew sets it, it stays true for this instance.
     */
    private boolean isNewSDCard=false;
    View root;
    public SDCardSetUp(ManagedActivity managedActivity,View root) {
        this.root=root;
        this.managedActivity=managedActivity;
    }

    public  void start() {
        setUpSDCardColors();
        // The presence check runs again on every tap rather than once at start, so the branch
        // taken follows rootispresent() at the moment of the tap.
        root.setOnClickListener((view) ->{
                if (managedActivity.global.rootispresent()) {
                    if (isNewSDCard) {
                        managedActivity.startActivity(OfflineChannelsActivity.class);
                    } else {
                        Intent intent=new Intent(managedActivity,OfflineVideoActivity.class);
                        intent.putExtra("key","");
                        intent.putExtra("name","");
                        managedActivity.startActivity(intent);
                    }
                } else {
                    showSDCardOptions();
                }
        });
    }
    public  void showSDCardOptions() {
        TextView sdtv=(TextView) root.findViewById(R.id.sdcard);
        TextView subttv=(TextView) root.findViewById(R.id.subtitler);
        // This id comes from the com.norvivia.app.diction R class, not this package's R, so the
        // tile layout must contain a view with that id.
        ProgressBar progress=(ProgressBar) root.findViewById(com.norvivia.app.diction.R.id.progress);
        ImageView ivsignal=(ImageView)root.findViewById(R.id.signal);

        // Buttons are added in display order: scan, choose location, buy.
        ArrayList<DynamicMenuButton> menuItems=new ArrayList<>();

        // The progress bar and waiting text are shown before verifyFolders is called, so the tile
        // shows the scan is under way until one of the callbacks replaces them.
        menuItems.add(new DynamicMenuButton("Scan Device",()->{
            progress.setVisibility(View.VISIBLE);
            sdtv.setText("Scanning device for e-Learning Memory Card...");
            subttv.setText("Please wait");
            sdtv.setTextColor(managedActivity.getRealColor(R.color.black));
            SDCardScanner sdCardScanner=new SDCardScanner(managedActivity);

            sdCardScanner.verifyFolders(-1,false,new SuccessFailActionCompleteListener(){

                @Override
                public void onSuccess() {
                    // Both callbacks apply their view changes through runOnUiThread, so the views
                    // are touched on the UI thread whichever thread the scanner calls back on.
                    managedActivity.runOnUiThread(()-> {
                        // The success and fail texts, icons and colours repeat the two branches of
                        // setUpSDCardColors; change them together so a scan result and a fresh
                        // start look the same.
                        progress.setVisibility(View.GONE);
                        sdtv.setText("e-Learning Memory Card Detected");
                        subttv.setText("Tap to study offline");
                        ivsignal.setImageResource(R.drawable.ic_status_available_18dp);
                        sdtv.setTextColor(managedActivity.getRealColor(R.color.black));
                    });
                }

                @Override
                public void onFail() {
                    managedActivity.runOnUiThread(()-> {
                        progress.setVisibility(View.GONE);
                        sdtv.setText("e-Learning Memory Card Not Detected in Device");
                        subttv.setText("Tap to scan again");
                        ivsignal.setImageResource(R.drawable.ic_status_dnd_18dp);
                        sdtv.setTextColor(managedActivity.getRealColor(R.color.red));
                    });
                }
            }) ;
        })) ;

        menuItems.add(new DynamicMenuButton("Select SDCard Location",()-> managedActivity.startActivity(InstallationGuide.class)));

        menuItems.add(new DynamicMenuButton("Buy One Now!",()->new ActionUtil(managedActivity).buyMemoryCards()));
        managedActivity. showBottomSheet("Select Action",menuItems, R.drawable.def_logo);
    }

    /**
     * Hides the progress bar and picks one of two states from rootispresent(): black "Detected"
     * text with the available icon, or red "Not Detected" text with the dnd icon.
     */
    public void setUpSDCardColors() {
        TextView sdtv=root.findViewById(R.id.sdcard);
        ProgressBar progress=root.findViewById(com.norvivia.app.diction.R.id.progress);
        TextView subttv=root.findViewById(R.id.subtitler);
        ImageView ivsignal=(ImageView)root.findViewById(R.id.signal);
        progress.setVisibility(View.GONE);
        if (managedActivity.global.rootispresent() ) {
            sdtv.setText("e-Learning Memory Card Detected");
            // The icon call is wrapped so that a failure in setImageResource is swallowed and the
            // subtitle and colour below are still applied.
            try {
                ivsignal.setImageResource(R.drawable.ic_status_available_18dp);
            }catch (Exception e){
            }
            subttv.setText("Tap to study offline");
            sdtv.setTextColor(managedActivity.getRealColor(R.color.black));
        } else {
            sdtv.setText("e-Learning Memory Card Not Detected in Device");
            sdtv.setTextColor(managedActivity.getRealColor(R.color.red));
            try {
                ivsignal.setImageResource(R.drawable.ic_status_dnd_18dp);
            }catch (Exception e){

            }
            subttv.setText("Tap to scan again");
        }
    }

    /**
     * Sets the flag before start so that taps with the card present open OfflineChannelsActivity
     * instead of the video list.
     */
    public void startNew() {
        isNewSDCard=true;
        start();
    }
}
