/*
 * Takes payment for a group subscription, a cart, activation pins or a wallet top-up, chosen
 * through intent extras, and lets the user pay by card, from the wallet or offline with a WhatsApp
 * proof of payment. A card payment first gets a reference from the server, then charges the card
 * through the Paystack SDK, then passes that reference to postTransaction. postTransaction sends
 * the call to the cart checkout, the pin purchase or the wallet credit, and that is followed by a
 * group subscription when a group was passed in. The fields amount, total,
 * selectedDurationInMonths and transactionReference are shared by the click handlers, and the
 * order of those calls sets what gets charged.
 */
package com.norvivia.newlms.Payment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountUpdateEvent;
import com.norvivia.newlms.Objects.Events.CartUpdateEvent;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.NewChannelNotificationEvent;
import com.norvivia.newlms.Objects.Events.NotificationRefreshEvent;
import com.norvivia.newlms.Objects.Events.PaymentSuccessEvent;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Events.RechargePinPurchaseEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.io.File;
import java.util.ArrayList;

import net.yazeed44.imagepicker.model.ImageEntry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most server work runs through InternetReader callbacks, so each flow is a chain of nested
 * listeners, and finish() is only called once the last step succeeds.
 */
public class SubscriptionPaymentActivity extends ManagedActivity {
    TextView walletbalance;
    TextView countrySelection;
    LinearLayout country_selection;
    /**
     * Base price from the "total" extra, read as the price of one month; duration changes always
     * multiply this value, never the current total.
     */
    String amount="";
    /**
     * Stays as an empty Group when the "data" extra can't be parsed; an id of length zero is then
     * treated as "no group", and the wallet or credit flows run instead of subscribeToGroup.
     */
    Group currentGroup=new Group();
    TextView amountTv;
    /**
     * Kept as a string because it is passed as-is to processPayment and to getDays; its default of
     * "1" matches the first entry of durations.
     */
    String selectedDurationInMonths="1";
    /**
     * The amount actually charged by card and shown on screen, equal to amount times the chosen
     * months; for example "5000" with "6 Months" gives 30000.
     */
    int total=0;
    /**
     * Labels whose array index is mapped to a number of months by getDuration, so the two must
     * keep the same order.
     */
    final  String[] durations={"1 Month","3 Months","6 Months","1 Year"};
    ProgressDialog pd;
    /**
     * Filled from the server by generatedTransactionReferenceCode before the card dialog opens;
     * the same value is sent as the charge reference and to the backend afterwards.
     */
    String transactionReference;
    TextView step1;
    /**
     * The last card details entered are kept in these fields so that showPaymentDialog can reopen
     * already filled in after a validation error.
     */
    String cardNumber="";
    String cvv="";
    String expiryYear="";
    String expiryMonth="";
    String email="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_payment);
        TextView userid=findViewById(R.id.shopid);
        amountTv=findViewById(R.id.amount);
        setTitle("Subscription Payment");
        try{
            // Any parse failure is swallowed here, which leaves the empty default group in place.
            currentGroup=new Group(getIntent().getStringExtra("data"));
        }
        catch (Exception e){

        }
        amount=getIntent().getStringExtra("total");
        // total starts at one month's price, so paying without ever opening the duration picker
        // charges the base amount.
        total=Global.getIntegerValue(amount);
        amountTv.setText(Global.formatCurrency(amount));
        userid.setText(getCurrentUser().getId());
        // The three cards are visible unless the caller passes false, so each extra defaults to
        // showing its option.
        findViewById(R.id.wallet_card).setVisibility(getIntent().getBooleanExtra("showwallet",true)?View.VISIBLE:View.GONE);
        findViewById(R.id.subscription_card).setVisibility(getIntent().getBooleanExtra("showduration",true)?View.VISIBLE:View.GONE);
        findViewById(R.id.offline_card).setVisibility(getIntent().getBooleanExtra("canpayoffline",true)?View.VISIBLE:View.GONE);
        pd =new ProgressDialog(this);
        Button recharge=findViewById(R.id.recharge);
        email=getCurrentUser().getEmail();
        step1=findViewById(R.id.step1);
        TextView step2=findViewById(R.id.step2);
        TextView step3=findViewById(R.id.step3);
        findViewById(R.id.whatsapp).setOnClickListener(view -> {
            // Looks up the customer care number first, then opens a WhatsApp chat with a greeting
            // that includes the app name and the user's id.
            getCustomerCareLine(Global.customerCareLine,result -> {
                sendWhatsAppMessage((String)result,"Hi " + (getCurrentSchoolSingleton().getFixedAppName(SubscriptionPaymentActivity.this)+"I would love to make an enquiry. My ID is "+getMyAccountSingleton().getId()));
            });
        });
        // Lists the receiving accounts from the "account" extra; updateDuration rewrites this text
        // with the new total whenever the duration changes.
        step1.setText("Step 1: Make the payment of "+ Global.formatCurrency(amount)+" as selected to the account below \n\n"+getAccount());
        step2.setText("Step 2: Take a picture or screenshot of the teller or transfer alert");
        step3.setText("Step 3: Click the button below to attach the screenshot and send a WhatsApp message to our customer care");
        Button message=findViewById(R.id.message);
        message.setOnClickListener(view -> {
            showAlert("Select the screenshot of the teller or transfer alert on the next screen", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // The lambda passed here is empty, so any follow-up depends on
                    // onPickedSuccessfully receiving the chosen image.
                    openMyCamera(false, (filePath, data, link) -> {

                    });
                }

                @Override
                public void onCancel() {

                }
            },"OK");
        });
        recharge.setOnClickListener(view -> {
            // A fresh reference is fetched on every tap, before the dialog is shown, so each card
            // attempt gets its own reference.
            generatedTransactionReferenceCode(result -> {
                transactionReference=(String)result;
                showPaymentDialog();
            });
        });
        countrySelection=findViewById(R.id.currentCountry);
        country_selection=findViewById(R.id.country_selection);
        // Despite its id, this row opens the subscription duration picker.
        country_selection.setOnClickListener(view -> {
            updateDuration();
        });
        walletbalance=findViewById(R.id.walletbalance);
        walletbalance.setText(getMyAccountSingleton().getBalance());
        findViewById(R.id.fromwallet).setOnClickListener(view -> {

            showAlert("Your wallet will be debited with "+Global.formatCurrency(String.valueOf(total)), "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // A cart takes priority over the group and wallet paths; it is checked out
                    // with fromwallet set to true and whatever reference is currently stored.
                    if(getCurrentSchoolSingleton().hasCart(SubscriptionPaymentActivity.this)){
                        checkOutCart(transactionReference,true,amount);
                        return;
                    }
                    // Without a group, the flow is: get a reference, debit the wallet, then post
                    // the transaction with that reference; each step only starts in the callback
                    // of the one before it.
                    if(currentGroup.getId().length()<1)
                        generatedTransactionReferenceCode(result -> {
                            transactionReference=(String)result;
                                debitWallet(amount,result1 -> {
                                    postTransaction(Global.getIntegerValue(amount),transactionReference);
                                });
                            });
                    else {
                        // With a group, the subscription is created directly, and the "opengroup"
                        // extra decides whether the group is fetched and opened before this screen
                        // closes.
                        new ActionUtil(SubscriptionPaymentActivity.this).subscribeToGroup(currentGroup,getDurationInDays(),result -> {
                            if(getIntent().getBooleanExtra("opengroup",false)) {
                                new ActionUtil(SubscriptionPaymentActivity.this).getGroup(currentGroup.getId(), obj -> {
                                    ((Group) obj).viewGroup(ManagedActivity.getInstance());
                                    finish();
                                },false,true);
                            }
                                else
                                    finish();
                        });

                    }

                }

                @Override
                public void onCancel() {

                }
            });
        });
        findViewById(R.id.rechargewallet).setOnClickListener(view -> {
            // After a wallet recharge the balance label is refreshed by logging in again.
            new ActionUtil(getInstance()).showWalletRechargeOptions(result ->{
                refreshPage();
            });
        });
    }
    /**
     * Forces a fresh login so that the account singleton holds the current balance, then shows it;
     * a failed login leaves the old balance on screen.
     */
    void refreshPage(){
        Login(new LoginListener() {
            @Override
           public void onLoggedIn() {
                walletbalance.setText(getMyAccountSingleton().getBalance());
            }

            @Override
            public void onFail(String message) {

            }
        },true);
    }
    /**
     * Builds one bottom-sheet option per duration label; each option recalculates total from the
     * base amount and updates the amount label and the step 1 text together.
     */
    private void updateDuration() {
        final ArrayList<DynamicMenuButton> options=new ArrayList<>();

        for(int i=0;i<durations.length;i++){
            // A copy that is effectively final is needed because the lambda captures the loop
            // index.
            int finalI = i;
            options.add(new DynamicMenuButton(durations[i], ()->{
                selectedDurationInMonths=String.valueOf(getDuration(finalI));
                countrySelection.setText(durations[finalI]);
                // For example, amount "2000" and "1 Year" (index 3) gives 12 × 2000 = 24000.
                total=Global.getIntegerValue(selectedDurationInMonths)*Global.getIntegerValue(amount);
                amountTv.setText(Global.formatCurrency(String.valueOf(total)));
                step1.setText("Step 1: Make the payment of "+ Global.formatCurrency(String.valueOf(total))+" as selected to the account below \n\n"+getAccount());
            }));
        }
        showBottomSheet("Select category",options,null);
    }

    /**
     * Reads the "account" extra as a JSON array of objects and puts each "account" value on its
     * own line between asterisks. A missing or malformed extra ends the loop silently and returns
     * whatever was built up to that point, which is an empty string if the first read fails.
     */
    private String getAccount() {
        String accounts="";
        try {
            JSONArray accountsog=new JSONArray(getIntent().getStringExtra("account"));
            for(int i=0;i<accountsog.length();i++){
                accounts+="*"+accountsog.getJSONObject(i).getString("account")+"*\n";
            }
        }
        catch (Exception e)
        {

        }
        return accounts;
    }

    /**
     * Maps a picker index to months: 0→1, 1→3, 2→6, 3→12; any other index falls back to 1.
     */
    int getDuration(int option){
        if(option==0)
            return 1;
        if(option==1)
            return 3;
        if(option==2)
            return 6;
        if(option==3)
            return 12;
        return 1;
    }

    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> imageEntry) {
        // Acts only when exactly one image was picked; zero or several images are ignored without
        // any message.
        if(imageEntry.size()==1) {
            showAlert("Send the auto-generated message to the WhatsApp account that will show on the next screen", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    File file=new File(imageEntry.get(0).path);
                // Separators are stripped from the business line before it is used as the WhatsApp
                // number.
                getCustomerCareLine(PhoneNumberUtils.stripSeparators(Global.businessLine),result -> {
                    // The caption states total, which reflects the duration picked at that moment.
                    sendWhatsAppImageMessage(file,"I just made a payment of "+Global.formatCurrency(String.valueOf(total)) +" for "+getString(R.string.app_name) +". My ID is "+getCurrentUser().getId()+".",(String)result);
                });
                }

                @Override
                public void onCancel() {

                }
            },"OK");
        }
    }
    /**
     * Builds an ACTION_SEND intent aimed at the WhatsApp package, with the caption as text and the
     * image path as a stream.
     */
    public  void sendWhatsAppImageMessage(File image, String caption, String phoneNumber) {
        Uri imageUri =Uri.parse(image.getAbsolutePath()) ;

       Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        try{
        // The "jid" extra addresses the chat to phoneNumber followed by "@s.whatsapp.net".
        sendIntent.putExtra("jid", phoneNumber + "@s.whatsapp.net");
        } catch (Exception e){
            toast("WhatsApp is not Installed");
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.setType("image/jpeg");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {

            // If no activity can handle the intent, for example because WhatsApp is not installed,
            // the ActivityNotFoundException is caught and a toast is shown.
            startActivity(sendIntent);
        }catch (ActivityNotFoundException exc){

            toast("Whatsapp is not installed.");
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        // Every return to this screen refreshes the wallet balance, including the return from a
        // wallet recharge screen.
        refreshPage();
    }

    /**
     * Checks the inputs in order: first the raw lengths, then the Paystack Card checks, then the
     * email. Any failure shows a toast and reopens the dialog filled with the stored values. Only
     * after all checks pass is the card charged with the stored transactionReference.
     */
    private void makePaymentFromCard(final String cardNumber, final String cvv, final String exp_year, String exp_month, String email, final int amountToCharge) {
        // Stored before validation so that a reopened dialog shows what the user typed.
        this.cardNumber=cardNumber;
        this.cvv=cvv;
        this.expiryMonth=exp_month;
        this.expiryYear=exp_year;
        this.email=email;
        // The length checks run before Integer.parseInt, so very short month or year strings never
        // reach parsing.
        if(cardNumber.length()<10){
            toast("Card Numbers seems invalid");
            showPaymentDialog();
            return;
        }
        if(cvv.length()<3){
            toast("CVC number should be 3 digits");
            showPaymentDialog();
            return;
        }
        if(exp_month.length()<2){
            toast("Expiry month is invalid");
            showPaymentDialog();
            return;
        }
        if(exp_year.length()<4){
            toast("Expiry year is invalid");
            showPaymentDialog();
            return;
        }
        // Month and year are parsed to integers only here, because Card.Builder takes them as
        // integers.
        int expMonth=Integer.parseInt(exp_month);
        int expYear=Integer.parseInt(exp_year);
        Card card = new Card.Builder(cardNumber, expMonth, expYear, cvv).build();
        if(!card.isValid()){
            toast("The card is not valid");
            showPaymentDialog();
            return;
        }
        if(!card.validCVC()){
            toast("The CVC is not valid");
            showPaymentDialog();
            return;
        }
        if(!card.validExpiryDate()){
            toast("The expiration date is not valid");
            showPaymentDialog();
            return;
        }
        if(!card.validNumber()){
            toast("The card number is not valid");
            showPaymentDialog();
            return;
        }
        Charge charge = new Charge();
        charge.setCard(card); //sets the card to charge

        // amount is charged in the smallest currency unit
        charge.setAmount(amountToCharge*100);
        if(!Global.isValidEmailAddress(email)){
            toast("Email is invalid");
            showPaymentDialog();
            return;
        }
        charge.setEmail(email);
        Log.d("xxxxx",transactionReference);
        charge.setReference(transactionReference);
        try {
            // The custom field tags the charge with the app name and the user id.
            charge.putCustomField("Charged From", getCurrentSchoolSingleton().getFixedAppName(SubscriptionPaymentActivity.this)+" - "+getCurrentUser().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pd.setMessage("Processing payment");
        pd.show();
        PaystackSdk.chargeCard(this,charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                pd.hide();
                // The reference is saved under "pendingtransaction" before the backend is told
                // about the payment.
                global.saverec("pendingtransaction",transactionReference);
                // The same amountToCharge given to the dialog is reported to the backend, not the
                // value after multiplying by 100.
                postTransaction(amountToCharge,transactionReference);
            }
            @Override
            public void beforeValidate(Transaction transaction) {

            }
            @Override
            public void onError(Throwable error, Transaction transaction) {
                pd.hide();
                if (transaction.getReference() != null) {
                    showalert(error.getMessage());
                } else {
                    showalert(error.getMessage());
                }
            }

        });
    }

    /**
     * Sends the payment details to FunctionCaller.processPayment: the chosen months, the
     * reference, the user's phone, first name, last name and id, fixed "lesson" values, and the
     * "product" extra, which becomes "" when missing. The listener gets the server result
     * unchanged.
     */
    void addMoneyToWallet(String amountOfTransaction ,String ref, OnActionCompleteListener onActionCompleteListener){
        String phone=getMyAccountSingleton().getPhoneNumber();
        String cn=getMyAccountSingleton().getFirstname();
        String opr=getMyAccountSingleton().getLastname();
        String studentId = getMyAccountSingleton().getId();
        String getData  = getIntent().getStringExtra("product");
        if(getData == null){
            getData = "";
        }
        FunctionCaller fc =new FunctionCaller(this );
        fc.processPayment(selectedDurationInMonths,ref,false,"lesson",amountOfTransaction,phone,cn,opr,"lesson",studentId,"lesson","",result -> {
            onActionCompleteListener.onComplete(result);
        },getData);
    }
    /**
     * Sends a paid reference to the correct backend step. The cart and activation-pin extras are
     * checked in that order and end the method. Otherwise the payment is recorded through
     * addMoneyToWallet and then either reported or turned into a group subscription.
     */
    void postTransaction(int amount, String reference) {
        if(getIntent().getBooleanExtra("iscart",false)){
            checkOutCart(reference, false, String.valueOf(amount));
            return;
        }
        if(getIntent().getBooleanExtra("isactivationpin",false)){
            checkOutRechargePins(reference, false, String.valueOf(amount));
            return;
        }
        addMoneyToWallet(String.valueOf(amount),reference,result -> {
            // With no group, the server's message is shown, and closing it logs in again, posts
            // account and profile refresh events, and finishes.
            if(currentGroup.getId().equalsIgnoreCase(""))
                showAlert((String)result, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        Login(new LoginListener() {
                            @Override
                            public void onLoggedIn() {
                                EventBus.getDefault().postSticky(new AccountUpdateEvent());
                                EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                                finish();
                            }
                            @Override
                            public void onFail(String message) {

                            }
                        },true);

                    }

                    @Override
                    public void onCancel() {

                    }
                },"CLOSE");
            else{
                // Sticky events are posted so that screens created later still receive the
                // purchase and refresh signals.
                EventBus.getDefault().postSticky(new PaymentSuccessEvent());
                EventBus.getDefault().postSticky(new CartUpdateEvent());
                EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                EventBus.getDefault().postSticky(new NotificationRefreshEvent());
                EventBus.getDefault().postSticky(new NewChannelNotificationEvent(this));
                // The subscription is created with the same amount and reference, and the screen
                // closes when it completes.
                new ActionUtil(this).subscribeToGroup(currentGroup,getDurationInDays(),getMyAccountSingleton().getId(),amount,result2 -> {
                    finish();
                });
            }
        });
    }

    /**
     * When the duration picker is hidden, the caller's "selectedduration" extra is used as the
     * number of days; if it is absent, or the picker is shown, the chosen months are converted to
     * days.
     */
    String getDurationInDays() {
        if(!getIntent().getBooleanExtra("showduration",true)){
            String durationInDays=getIntent().getStringExtra("selectedduration");
            if(durationInDays!=null)return durationInDays;
        }
        return getDays(selectedDurationInMonths);
    }

    /**
     * Reports a paid pin purchase to the server. On success it posts refresh events, shows the
     * server message, and on OK downloads a PDF of activation codes named after the reference. A
     * connection error offers a retry with the same arguments.
     */
    final void checkOutRechargePins(String ref,boolean isSkipResponse,String verifiedAmount){
        InternetReader internetReader=new InternetReader(this);
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.addParams("ref",ref);
        internetReader.addParams("description",getIntent().getStringExtra("description"));
        internetReader.addParams("amount",verifiedAmount);
        internetReader.setProgressMessage("Processing payment");
        internetReader.setShowProgress(true);
        internetReader.setUrl("functions.php?purchasepins=true");
        internetReader.setOnInternetCompleteListener(result -> {
            EventBus.getDefault().postSticky(new RechargePinPurchaseEvent(ref));
            EventBus.getDefault().postSticky(new NotificationRefreshEvent());
            // Builds a one-item array from the "pintype" and "pinquantity" extras; a JSON error
            // leaves the array empty.
            JSONArray data =new JSONArray();
            JSONObject newObject=new JSONObject();
            try {
                newObject.put("id",getIntent().getStringExtra("pintype"));
                newObject.put("quantity",getIntent().getStringExtra("pinquantity"));
                data.put(newObject);
            } catch (JSONException ignored) {

            }
            String dataRegistered=data.toString();
            showAlert(result, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    String url=InternetReader.webhost+"activation.php?ref="+ref+"&data="+dataRegistered+"&name="+InternetReader.encode(getMyAccountSingleton().getFullName());
                    // The screen closes only after the download callback runs.
                    new ActionUtil(SubscriptionPaymentActivity.this).downloadFile(url,"Activation Codes","E-Learning Product Activation Codes",ref+".pdf", result -> {
                        finish();
                    });

                }

                @Override
                public void onCancel() {

                }
            },"CLOSE");


        });
        internetReader.setOnErrorListener(errorReport -> {
            showAlert("Could not connect.", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    checkOutRechargePins(ref,false, verifiedAmount);
                }

                @Override
                public void onCancel() {

                }
            },"Retry","Cancel");
        });
        internetReader.start();
    }

    /**
     * Checks out the cart against the given reference and amount, with fromwallet sent as a
     * string. Success posts purchase and refresh events, shows the server message, then logs in
     * again and finishes.
     */
    final void checkOutCart(String ref, boolean payFromWallet, String amountToVerify){
        InternetReader internetReader=new InternetReader(this);
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.addParams("ref",ref);
        internetReader.addParams("amount",amountToVerify);
        internetReader.addParams("fromwallet",String.valueOf(payFromWallet));
        internetReader.setUrl("functions.php?checkout=true");
            internetReader.setOnInternetCompleteListener(result -> {
                EventBus.getDefault().postSticky(new PaymentSuccessEvent());
                EventBus.getDefault().postSticky(new CartUpdateEvent());
                EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                EventBus.getDefault().postSticky(new NotificationRefreshEvent());
                EventBus.getDefault().postSticky(new NewChannelNotificationEvent(this));
                showAlert(result, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        Login(new LoginListener() {
                            @Override
                            public void onLoggedIn() {
                                EventBus.getDefault().postSticky(new AccountUpdateEvent());
                                EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                                finish();
                            }
                            @Override
                            public void onFail(String message) {
                            }
                        },true);

                    }

                    @Override
                    public void onCancel() {

                    }
                },"CLOSE");
            });
            internetReader.setProgressMessage("Processing payment");
            internetReader.setShowProgress(true);

        internetReader.setOnErrorListener((message) -> {
            showAlert("Could not connect.", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Retry calls the checkout again with fromwallet set to false, whatever was
                    // passed the first time.
                    checkOutCart(ref,false,amountToVerify);
                }
                @Override
                public void onCancel() {

                }
            },"Retry","Cancel");
        });
        internetReader.start();
    }
    /**
     * Converts months to days at 30 days a month, for example "3" becomes "90" and "1" becomes
     * "30".
     */
    private  String getDays(String months){
        int monthsToInteger=Global.getIntegerValue(months);
        return String.valueOf(monthsToInteger*30);
    }

    /**
     * Asks the server for a new transaction reference for the current user and passes the response
     * text to the listener unchanged. A connection error offers a retry that calls this method
     * again with the same listener.
     */
    void generatedTransactionReferenceCode(OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("functions.php?getrefcode=true");
        internetReader.addParams("userid",getCurrentUser().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Setting up transaction");
        internetReader.setOnInternetCompleteListener(result -> {
            onActionCompleteListener.onComplete(result);
        });
        internetReader.setOnErrorListener(errorReport -> {
            showAlert("Could not connect.", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    generatedTransactionReferenceCode(onActionCompleteListener);
                }

                @Override
                public void onCancel() {

                }
            },"Retry","Cancel");
        });
        internetReader.start();
    }
    /**
     * Asks the server to debit the wallet by amount. Only a response equal to "OK", ignoring case,
     * continues the chain; any other text is shown to the user and the flow stops there.
     */
    void debitWallet(String amount,OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("functions.php?debitwallet=true");
        internetReader.addParams("userid",getCurrentUser().getId());
        internetReader.addParams("amount",amount);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Setting up transaction");
        internetReader.setOnInternetCompleteListener(result -> {
            if(result.equalsIgnoreCase("OK"))
                onActionCompleteListener.onComplete(result);
            else
                showAlert(result);
        });
        internetReader.setOnErrorListener(errorReport -> {
            showAlert("Could not connect.", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {

                }

                @Override
                public void onCancel() {

                }
            },"Retry","Cancel");
        });
        internetReader.start();
    }
    /**
     * Opens a card-entry dialog filled with the last values entered; "Pay Now" passes the fields
     * and the current total to makePaymentFromCard.
     */
    public void showPaymentDialog() {
        View dv = LayoutInflater.from(this).inflate(R.layout.payment_layout, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        TextView cardNumber = dv.findViewById(R.id.cardnumber);
        TextView cvv = dv.findViewById(R.id.cvv);
        TextView expmonth = dv.findViewById(R.id.expmonth);
        TextView expyear = dv.findViewById(R.id.expyear);
        TextView emailpayment = dv.findViewById(R.id.email);
        emailpayment.setText(email);
        expmonth.setText(expiryMonth);
        expyear.setText(expiryYear);
        cvv.setText(this.cvv);
        cardNumber.setText(this.cardNumber);
        // total is read when the button is pressed, so a duration chosen before opening the dialog
        // is respected.
        dialogBuilder.setView(dv).setPositiveButton("Pay Now", (dialog, which) -> {
            makePaymentFromCard(cardNumber.getText().toString(),cvv.getText().toString(),expyear.getText().toString(),expmonth.getText().toString(),emailpayment.getText().toString(),total);
        })
                .setNegativeButton("Cancel", (dialog, which) -> {

                });
        // Kept in a field so that the dialog can be reached outside this method.
        textProviderDialog = dialogBuilder.create();
        try {
            // The dialog can't be cancelled by touching outside or pressing back, so the user has
            // to choose one of the two buttons.
            textProviderDialog.show();
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);

        }
        catch (Exception e){
        }
        // The keyboard is opened so the user can start typing the card details straight away.
        openKeyboard();
    }
    /**
     * Set again on every call to showPaymentDialog, so it always refers to the most recently shown
     * card dialog.
     */
    AlertDialog textProviderDialog;
}
