/*
 * The first page of the ad setup flow: a live preview of the ad. Tapping each part of the preview
 * opens an input dialog. Each accepted value is written into the preview views and into a field on
 * NewAdvertSetUpActivity, which AdContentFragment later checks and uploads. actionType decides
 * which contact card is shown. The phone, WhatsApp and website inputs all write the same
 * actionData field, so whichever is saved last is the value sent. The photo from the camera and
 * crop step becomes selectedMedia.
 */
package com.norvivia.newlms.AdManager;

import android.graphics.BitmapFactory;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AdImageFragment extends BaseFragment {
    ImageView imageView;
    NewAdvertSetUpActivity adSetUpActivity;



    @Override
    public void setUpView(View view) {
        // The host must be NewAdvertSetUpActivity. Every handler below reads and writes its fields
        // through this reference.
        adSetUpActivity = (NewAdvertSetUpActivity) managedActivity;
        imageView = root.findViewById(R.id.imager);
        imageView.setOnClickListener((v)->{addPhoto();});
        // The no-argument setUpView reads actionType from adSetUpActivity, so it must run after
        // the assignment above.
        setUpView();
        // The photo height is the screen width minus 44dp. For example, a width of 1080 pixels
        // minus 44dp converted to 132 pixels gives 948.
        imageView.getLayoutParams().height = managedActivity.getWidth() - ImageLoadingUtils.dpToPx(44, managedActivity);


        TextView businessNameView = root.findViewById(R.id.username);
        TextView contentView = root.findViewById(R.id.content);
        TextView headlineView = root.findViewById(R.id.title);
        TextView shortDescView = root.findViewById(R.id.name);

        TextView ad_title = root.findViewById(R.id.ad_title);
        TextView ad_subtitle = root.findViewById(R.id.ad_subtitle);


        businessNameView.setOnClickListener((v) -> {

             managedActivity.showTextProviderDialog("Name of business", adSetUpActivity.businessName, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    // An empty entry is rejected and the old value is kept. A longer entry is cut
                    // to its first 50 characters before it is shown and stored, so a 60-character
                    // name keeps characters 0 to 49.
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid business name");
                        return;
                    }
                    if(selection.length() > 50){
                        selection = selection.substring(0,50);
                    }
                    businessNameView.setText(selection);
                    businessNameView.setTextColor(managedActivity.getRealColor(R.color.black));
                    adSetUpActivity.businessName = selection;
                }

                @Override
                public void onCancel() {

                }
            });

        });


        headlineView.setOnClickListener((v) -> {

            managedActivity.showTextProviderDialog("Ad Headline", adSetUpActivity.headline, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    // The headline has no length cap. It is copied both to the editor field and to
                    // the ad_title preview.
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid headline");
                        return;
                    }
                    headlineView.setText(selection);
                    ad_title.setText(selection);
                    headlineView.setTextColor(managedActivity.getRealColor(R.color.black));
                    adSetUpActivity.headline = selection;
                }

                @Override
                public void onCancel() {

                }
            });

        });


        shortDescView.setOnClickListener((v) -> {

            managedActivity.getLargeFormattedText(adSetUpActivity.shortDescription, "Add a tag line or short description", new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid tag line");
                        return;
                    }

                    // The tag line is capped at 100 characters before it reaches the field, the
                    // ad_subtitle preview and shortDescription.
                    if(selection.length() > 100){
                        selection = selection.substring(0,100);
                    }
                    shortDescView.setText(selection);
                    ad_subtitle.setText(selection);
                    adSetUpActivity.shortDescription = selection;
                    shortDescView.setTextColor(managedActivity.getRealColor(R.color.black));
                }

                @Override
                public void onCancel() {

                }
            }, "Short Description", false);
        });



        contentView.setOnClickListener((v) -> {

            managedActivity.getLargeFormattedText(adSetUpActivity.adCreative, "Describe your offer", new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid content");
                        return;
                    }
                    // The untrimmed text is stored first. Only the display is cut, so a
                    // 250-character entry is stored whole but shown as 200 characters plus "...".
                    adSetUpActivity.adCreative = selection;

                    if(selection.length() > 200){
                        selection = selection.substring(0,200);
                        contentView.setText(selection+"...");
                    } else {
                        contentView.setText(selection);
                    }
                    contentView.setTextColor(managedActivity.getRealColor(R.color.black));
                }

                @Override
                public void onCancel() {

                }
            }, "Ad Creative", false);

        });



        root.findViewById(R.id.call_to_action).setOnClickListener((v) -> {
            selectCallToAction();
        });




        TextView addPhoneView = root.findViewById(R.id.add_phone);
        TextView addWebsiteView = root.findViewById(R.id.add_website);
        TextView addWhatsAppView = root.findViewById(R.id.add_whatsapp);


        addPhoneView.setOnClickListener((v) -> {

            // The dialog opens with the current actionData, whichever card last set it. Saving
            // clears actionDataError, so an earlier invalid-URL error no longer blocks the upload.
            managedActivity.showTextProviderDialog("Type Phone Num.", adSetUpActivity.actionData, InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid phone number");
                        return;
                    }
                    addPhoneView.setText(selection);
                    addPhoneView.setTextColor(managedActivity.getRealColor(R.color.black));
                    adSetUpActivity.actionData = selection;
                    adSetUpActivity.actionDataError = "";
                }

                @Override
                public void onCancel() {

                }
            });

        });


        // The test message goes to whatever actionData holds, even a number or URL entered through
        // another card.
        root.findViewById(R.id.testwhatsapp).setOnClickListener((v) -> {
            if(adSetUpActivity.actionData.length() < 1){
                managedActivity.toast("Please add a WhatsApp No. first");
                return;
            }
            managedActivity.sendWhatsAppMessage(adSetUpActivity.actionData, "This is a test message");
        });



        addWhatsAppView.setOnClickListener((v) -> {

            // The format in the title is only a hint; the entry is stored without any check of its
            // digits.
            managedActivity.showTextProviderDialog("WhatsApp No. (Format: 2348061234567)", adSetUpActivity.actionData, InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid phone number");
                        return;
                    }
                    addWhatsAppView.setText(selection);
                    addWhatsAppView.setTextColor(managedActivity.getRealColor(R.color.black));
                    adSetUpActivity.actionData = selection;
                    adSetUpActivity.actionDataError = "";
                }

                @Override
                public void onCancel() {

                }
            });

        });


        addWebsiteView.setOnClickListener((v) -> {

            managedActivity.showTextProviderDialog("Type Web Url", adSetUpActivity.actionData, InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    if(selection.length() < 1){
                        managedActivity.toast("Type a valid web url");
                        return;
                    }
                    addWebsiteView.setText(selection);
                    addWebsiteView.setTextColor(managedActivity.getRealColor(R.color.black));
                    adSetUpActivity.actionData = selection;
                    // A failing URL shows the validurl warning and sets actionDataError, which
                    // AdContentFragment shows as an alert before it sends the user back to page 0.
                    // A valid URL hides the warning and clears the error.
                    root.findViewById(R.id.validurl).setVisibility(checkURL(selection) ? View.GONE: View.VISIBLE);
                    adSetUpActivity.actionDataError = checkURL(selection) ? "":"Please type a valid web url";
                }

                @Override
                public void onCancel() {

                }
            });
        });

    }


    /**
     * Returns false for null or empty input. Otherwise it accepts input that fully matches
     * Patterns.WEB_URL. Failing that, it accepts a string that URLUtil.isNetworkUrl recognises and
     * java.net.URL parses without throwing. Text with spaces and no scheme, such as "my shop",
     * fails both tests and returns false.
     */
    public static boolean checkURL(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        Pattern URL_PATTERN = Patterns.WEB_URL;
        boolean isURL = URL_PATTERN.matcher(input).matches();
        if (!isURL) {
            String urlString = input + "";
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    isURL = true;
                } catch (Exception ignored) {
                }
            }
        }
        return isURL;
    }


    /**
     * The checks are independent and ignore case. PRODUCT_PROMOTION and WHATSAPP_TRAFFIC both show
     * whatsapp_card, and VIDEO_VIEWS shares website_card with WEBSITE_TRAFFIC. Any other type
     * leaves every card as the layout sets it.
     */
    private void setUpView() {
        if(adSetUpActivity.actionType.equalsIgnoreCase("PRODUCT_PROMOTION")){
            root.findViewById(R.id.whatsapp_card).setVisibility(View.VISIBLE);
        }

        if(adSetUpActivity.actionType.equalsIgnoreCase("WHATSAPP_TRAFFIC")){
            root.findViewById(R.id.whatsapp_card).setVisibility(View.VISIBLE);
        }

        if(adSetUpActivity.actionType.equalsIgnoreCase("WEBSITE_TRAFFIC")){
            root.findViewById(R.id.website_card).setVisibility(View.VISIBLE);
        }

        if(adSetUpActivity.actionType.equalsIgnoreCase("APP_DOWNLOADS")){
            root.findViewById(R.id.playstore_card).setVisibility(View.VISIBLE);
        }

        if(adSetUpActivity.actionType.equalsIgnoreCase("CHANNEL_PROMOTION")){
            root.findViewById(R.id.channel_card).setVisibility(View.VISIBLE);
        }

        if(adSetUpActivity.actionType.equalsIgnoreCase("VIDEO_VIEWS")){
            root.findViewById(R.id.website_card).setVisibility(View.VISIBLE);
        }

    }



    /**
     * Each menu label maps to an upper-case value: tapping "Shop Now" passes "SHOP NOW" to
     * updateButtons, and that upper-case text is what is shown and stored.
     */
    private void selectCallToAction(){

        ArrayList<DynamicMenuButton> playlist = new ArrayList<>();
        playlist.add(new DynamicMenuButton("Shop Now", () -> {
            updateButtons("SHOP NOW");
        }));
        playlist.add(new DynamicMenuButton("Book Now", () -> {
            updateButtons("BOOK NOW");
        }));
        playlist.add(new DynamicMenuButton("Listen Now", () -> {
            updateButtons("LISTEN NOW");
        }));
        playlist.add(new DynamicMenuButton("Learn More", () -> {
            updateButtons("LEARN MORE");
        }));
        playlist.add(new DynamicMenuButton("Sign Up", () -> {
            updateButtons("SIGN UP");
        }));
        playlist.add(new DynamicMenuButton("Download", () -> {
            updateButtons("DOWNLOAD");
        }));
        playlist.add(new DynamicMenuButton("Watch More", () -> {
            updateButtons("WATCH MORE");
        }));
        playlist.add(new DynamicMenuButton("Apply Now", () -> {
            updateButtons("APPLY NOW");
        }));
        playlist.add(new DynamicMenuButton("Contact Us", () -> {
            updateButtons("CONTACT US");
        }));
        playlist.add(new DynamicMenuButton("Buy Now", () -> {
            updateButtons("BUY NOW");
        }));
        playlist.add(new DynamicMenuButton("Join Now", () -> {
            updateButtons("JOIN NOW");
        }));

        managedActivity.showBottomSheet("Call to Action", playlist, R.drawable.def_logo);

    }

    /**
     * The choice is written to the preview button and the editor button. It is also stored in
     * callToAction, which AdContentFragment requires to be non-empty before upload.
     */
    private void updateButtons(String button){
        TextView ad_button =  (TextView)root.findViewById(R.id.ad_button);
        TextView action_button = (TextView)root.findViewById(R.id.action_btn);
        ad_button.setText(button);
        action_button.setText(button);
        action_button.setTextColor(managedActivity.getRealColor(R.color.white));
        adSetUpActivity.callToAction = button;
    }



    @Override
    public int getLayout() {
        return R.layout.ad_image_fragment;
    }

    @Override
    public void refreshFragment() {

    }










    /**
     * In the camera callback, the returned file is decoded once for each image view, so both
     * previews show the same cropped photo. That file becomes selectedMedia, the photo attached by
     * uploadAdvert.
     */
    private void addPhoto() {

        ImageView imageView2 = root.findViewById(R.id.ad_image);
        managedActivity.openMyCamera(false, (file, bitmap, value) -> {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            imageView2.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            adSetUpActivity.selectedMedia = file;
        }, true, CropImageView.CropShape.RECTANGLE, true);
    }
}
