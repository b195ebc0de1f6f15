/*
 * Carries out an advert button's call-to-action. The constructor captures the activity, the label,
 * its target value and the button view. process then switches on the label to send a message,
 * place a call, open a web page, ask for a donation, join a group and open it, or start the
 * subscription status screen. A label that matches no case is ignored.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Payment.SubscriptionStatusActivity;
import com.norvivia.newlms.R;

public class AdvertProcessor {

    ManagedActivity activity;

    String advertCallToAction ;

    /**
     * Target of the action: it is the recipient for sendWhatsAppMessage and call, the address for
     * openWebSite, and the group identifier for addMemberToGroup and getGroup.
     */
    String advertAction ;

    View btnaction ;

    String postId ;

    boolean isBusinessAdvert;

    public AdvertProcessor(ManagedActivity activity, String advertAction, View btnaction,
                           String advertCallToAction, String postId, boolean isBusinessAdvert) {
        this.activity = activity;
        this.advertAction = advertAction;
        this.btnaction = btnaction;
        this.advertCallToAction = advertCallToAction;
        this.postId = postId;
        this.isBusinessAdvert = isBusinessAdvert;

    }

    public void process(){

        // Matching is exact and case-sensitive, so "buy" hits no case; a null label makes the
        // String switch throw NullPointerException.
        switch (advertCallToAction) {

            case ("Send Message"):

                break;

            case ("Send Message on WhatsApp"):

                // The greeting that names the app from resources is prefilled only for business
                // adverts; other adverts open the chat with empty text.
                activity.sendWhatsAppMessage(
                        advertAction,
                        isBusinessAdvert?
                                "Hi, I just saw your ad on " + activity.getString(R.string.app_name):
                                ""
                );

                break;

            case ("Place Order"):

                // Place Order and Buy differ only in the takePhoto flag given to orderProduct:
                // true here, false for Buy.
                orderProduct( postId,  advertAction,
                        btnaction,  true);

                break;

            case ("Buy"):


                orderProduct( postId,  advertAction,
                        btnaction,  false);
                break;



            case ("Call"):

                activity.call(
                       advertAction
                );

                break;


            case ("View"):

                openWebSite(advertAction);

                break;
            case ("Donate"):

                try{
                    // Asks for an amount prefilled with "1000" and offers "Pledge" and "Pay Now";
                    // the entered text goes to donateAction. An exception while showing the dialog
                    // is caught here, so process still returns.
                    activity.showTextProviderDialog("How much would you like to donate?", "1000", 2, new StringSelectionAndCancelListener() {
                        @Override
                        public void onSelection(String inputedText) {

                            donateAction(postId, inputedText, btnaction, false);

                        }

                        @Override
                        public void onCancel(String inputedText) {

                            if (inputedText.length() < 1){
                            }

                        }
                    }, "Pledge", "Pay Now");

                }catch (Exception e){}

                break;


            case ("Join"):

                // Join and Subscribe run the same chain: add the current account to the group
                // named by advertAction, then fetch that group and open it; the fetched value must
                // be a Group or the cast fails.
                new ActionUtil(activity).addMemberToGroup(activity.getMyAccountSingleton(),
                        advertAction,
                        response ->{

                            new ActionUtil(activity).getGroup(advertAction, response1 -> {
                                ((Group) response1).viewGroup(activity);
                            });
                        }


                );

                break;


            case ("Coins"):

            activity.startActivity(SubscriptionStatusActivity.class);

                break;



            case ("Subscribe"):

            new ActionUtil(activity).addMemberToGroup(activity.getMyAccountSingleton(),
                    advertAction,
                    response ->{

                        new ActionUtil(activity).getGroup(advertAction, response1 -> {
                            ((Group) response1).viewGroup(activity);
                        });
                    }


            );

                break;





        }

    }

    void orderProduct(final String postId, final String buyerPhn, final View btnaction,
                      final boolean takePhoto){
        activity.getMyAccountSingleton() ;




    }

    void donateAction(final String postId, final String buyerPhn, final View btnaction,
                      final boolean takePhoto){
        activity.getMyAccountSingleton() ;




    }


    void openWebSite(String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        activity.startActivity(browserIntent);
    }

}
