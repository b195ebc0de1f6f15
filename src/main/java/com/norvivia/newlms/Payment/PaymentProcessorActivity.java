/*
 * Runs a multi-step, paged checkout for fees, pocket money, products, activation codes and
 * lessons, and records the payment. The intent extras are copied into global records at startup,
 * and the other methods read them back from there, as do the product adapter and the fragments.
 * When Next is pressed on the last page, submitAllData runs. If isOnline is true, it charges a
 * card through Paystack. A successful charge sets isOnline to false and calls postTransaction,
 * which calls submitAllData again with the Paystack reference, so the second pass goes to
 * FunctionCaller.processPayment. Wallet payments take the same postTransaction path with
 * fromWallet set to true.
 */
package com.norvivia.newlms.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentProcessorActivity extends SubscriptionStatusActivity {

    /**
     * Built in setUpPager, which must run before any button or page listener that reads
     * getCount().
     */
    DynamicTabAdapter paymentTabAdapter;
    /**
     * Public so the page fragments can reach the pager.
     */
    public JazzyViewPager viewPager;

    Button prevBtn, nextBtn;
    PageIndicator mIndicator;
    /**
     * Set just before each card charge and read again in the Paystack success callback to post the
     * transaction.
     */
    String transactionReference;
    public static final String SCHOOLFEES = "School Fees";
    public static final String POCKETMONEY = "Pocket Money";
    public static final String PRODUCT = "Product";
    public static final String ACTIVATION = "Activation Code";
    /**
     * Lesson payments get the default two pages, because setUpPager does not list this type.
     */
    public static final String LESSONFEES = "lesson";

    /**
     * Stays empty only if onCreate fails before reading the extra; every later comparison assumes
     * the "type" extra was present.
     */
    String paymentType = "";

    /**
     * Created once in setUpPager and handed out by index. The card and email fields are read from
     * these same instances when a charge is made.
     */
    ArrayList<DataFragment> dataFragments = new ArrayList<>();
    /**
     * Starts true, meaning card payment. switchPaymentType toggles it, and the charge and wallet
     * paths set it to false so the next submitAllData pass records the payment instead of charging
     * again.
     */
    boolean isOnline = true;

    @Override
    protected void onCreate(Bundle arg0) {

        // Any failure during setup, such as a missing "type" extra throwing on equalsIgnoreCase,
        // finishes the activity instead of leaving a half-built screen.
        try {
            super.onCreate(arg0);
            setContentView(R.layout.activity_payment_processor);


            prevBtn = (Button) findViewById(R.id.prev_button);
            // Starts disabled because the pager opens on page 0.
            prevBtn.setEnabled(false);

            paymentType = getIntent().getStringExtra("type");
            setTitle(isLesson() ? getCurrentSchoolSingleton().getName() : getString(R.string.app_name));
            // Copying the extras into global records lets submitAllData and the product adapter
            // read and overwrite them later, for example when the adapter replaces ttamount with a
            // computed total.
            global.saverec("ttamount", getIntent().getStringExtra("amount"));
            global.saverec("paydesc", getIntent().getStringExtra("type"));
            // Cleared so a proof saved in an earlier session never counts toward the current
            // payment.
            global.saverec("proof", "");
            global.saverec("payphone", getIntent().getStringExtra("phone"));
            global.saverec("payfirst", getIntent().getStringExtra("firstname"));
            global.saverec("paylast", getIntent().getStringExtra("lastname"));
            if (paymentType.equalsIgnoreCase(PRODUCT)) setTitle("Purchase products");
            if (paymentType.equalsIgnoreCase(ACTIVATION)) setTitle("Purchase Activation Codes");

            nextBtn = (Button) findViewById(R.id.next_button);
            // The pager and adapter must exist before the indicator is attached and before the
            // listeners below compare against getCount().
            setUpPager();
            nextBtn.setEnabled(true);
            nextBtn.setText("Next");
            LinePageIndicator top_indicator = (LinePageIndicator) findViewById(R.id.indicator);
            mIndicator = top_indicator;
            top_indicator.setLineWidth(60.0f);
            top_indicator.setStrokeWidth(9.0f);
            top_indicator.setViewPager(viewPager);
            top_indicator.setSelectedColor(ContextCompat.getColor(PaymentProcessorActivity.this, R.color.step_pager_selected_tab_color));
            top_indicator.setUnselectedColor(ContextCompat.getColor(PaymentProcessorActivity.this, R.color.step_pager_previous_tab_color));

            // Called after the pager exists, presumably so its result can be shown in the page
            // fragments.
            getAccountNumbers();
            nextBtn.setOnClickListener(view -> {
                // Only the last page submits. For example, with 3 pages, pressing Next on page 2
                // submits. A result of "OK" is shown as a success message. Any other text is shown
                // as it is, and the screen stays open when that text contains "try".
                if (viewPager.getCurrentItem() == paymentTabAdapter.getCount() - 1) submitAllData("", false, result -> {
                    String _result = (String) result;

                    showAlert(_result.equalsIgnoreCase("OK") ? "School Fees Submitted" : _result, new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            if (!_result.contains("try")) finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");

                });

                // On the last page this asks for an index past the end. Any exception is
                // swallowed, so the button still falls through to setButtonStatus.
                try {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } catch (Exception e) {
                }

                setButtonStatus();
            });

            prevBtn.setOnClickListener(view -> {
                try {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                } catch (Exception e) {
                }
                setButtonStatus();
            });

            // Page changes come through the indicator because it was bound to the pager above, so
            // swipes and button moves both reach here.
            top_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // On reaching the last page, that fragment's total and instructions are
                    // refreshed from the current ttamount, so changes made on earlier pages (such
                    // as product quantities) show up on the summary.
                    if (viewPager.getCurrentItem() == paymentTabAdapter.getCount() - 1) {
                        try {
                            String totalAmount = global.readrec("ttamount");

                            DataFragment d = dataFragments.get(position);
                            d.updateTotal();
                            d.amount.setText(Application.formatCurrency("" + totalAmount));
                            d.details.setText(ManagedActivity.fromHtml(d.getPaymentInstructions()));
                        } catch (Exception e) {
                        }
                    }
                    setButtonStatus();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } catch (Exception e) {
            finish();
        }

    }


    /**
     * Builds the fragments and the adapter. The type extra picks 3 pages for fees, pocket money,
     * products and activation codes, and 2 pages for anything else. Each fragment gets its index
     * as the "pos" argument.
     */
    private void setUpPager() {

        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setFadeEnabled(true);

        String type = getIntent().getStringExtra("type");
        int pages = 2;

        if (type.equalsIgnoreCase(PRODUCT)) {
            pages = 3;
        }
        if (type.equalsIgnoreCase(SCHOOLFEES)) {
            pages = 3;
        }
        if (type.equalsIgnoreCase(POCKETMONEY)) {
            pages = 3;
        }
        if (type.equalsIgnoreCase(ACTIVATION)) {
            pages = 3;
        }

        for (int x = 0; x < pages; x++) {
            DataFragment f = new DataFragment();
            Bundle b = new Bundle();
            b.putInt("pos", x);
            f.setArguments(b);
            dataFragments.add(f);
        }


        // getItem returns the prebuilt instances rather than new ones, so the fields read at
        // charge time belong to the fragments shown on screen.
        paymentTabAdapter = new DynamicTabAdapter(PaymentProcessorActivity.this, getSupportFragmentManager(), viewPager, pages) {

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }

            @Override
            public Fragment getItem(int index) {

                return dataFragments.get(index);

            }

        };

        // A limit of 10 is above the page count, so every page stays alive and its input views
        // exist when makePaymentFromCard reads them.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(paymentTabAdapter);


    }

    /**
     * Resets both buttons to enabled with the normal style, then narrows the state down. Page 0
     * disables Previous, and the last page turns Next into a highlighted Finish button.
     */
    void setButtonStatus() {
        prevBtn.setEnabled(true);
        nextBtn.setEnabled(true);
        nextBtn.setBackgroundResource(R.drawable.selectable_item_background);
        nextBtn.setTextColor(ContextCompat.getColor(PaymentProcessorActivity.this, R.color.black));
        if (viewPager.getCurrentItem() == 0) {
            prevBtn.setEnabled(false);

        }
        if (viewPager.getCurrentItem() < 3) {
            nextBtn.setText("Next");
        }
        if (viewPager.getCurrentItem() == paymentTabAdapter.getCount() - 1) {
            nextBtn.setEnabled(true);
            nextBtn.setText("Finish");
            nextBtn.setBackgroundResource(R.drawable.finish_background);
            nextBtn.setTextColor(ContextCompat.getColor(PaymentProcessorActivity.this, R.color.white));
        }

    }

    /**
     * Validates the stored amount, then either starts a card charge or records the payment. The
     * listener is used only on the recording path: the card path returns without calling it, and
     * postTransaction later calls this method again.
     */
    void submitAllData(String trxRef, boolean fromWallet, OnActionCompleteListener onActionCompleteListener) {


        String amount = global.readrec("ttamount");
        // Strips the naira sign and thousands separators before parsing, for example "₦1,500"
        // becomes "1500", which parses to 1500.
        amount = amount.replace("₦", "").replace(",", "");

        String proof = global.readrec("proof");
        String paydesc = global.readrec("paydesc");
        String payphone = global.readrec("payphone");
        String firstname = global.readrec("payfirst");
        String secondname = global.readrec("paylast");
        String pupilid = getIntent().getStringExtra("id");
        String studentname = getIntent().getStringExtra("type");


        try {
            // A zero or negative amount sends the user back to page 1. An empty or non-numeric
            // amount falls into the catch and only shows a toast.
            int x = Integer.parseInt(amount);
            if (x < 1) {
                showAlert("Amount is too low to be processed", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        viewPager.setCurrentItem(1, true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
                return;
            }

        } catch (Exception noData) {
            toast("No payment data found");
            return;
        }

        // Offline payments without a transaction reference must carry an uploaded proof. Online
        // payments and calls that already have a reference skip this check.
        if (proof.length() < 1) {
            if (trxRef.length() < 1) {
                if (!isOnline) {
                    showalert("Please attach proof of payment/teller");
                    return;
                }
            }
        }

        // Card charges are made only while isOnline is true. The success path sets it to false
        // before resubmitting, so that pass does not charge the card again.
        if (isOnline) {
            makePaymentFromCard(Integer.parseInt(amount));
            return;
        }


        new FunctionCaller(this).processPayment(trxRef, fromWallet, paymentType, amount, payphone, firstname, secondname, paydesc, pupilid, studentname, proof, onActionCompleteListener);


    }


    public static boolean isValidEmailAddress(String email) {


        boolean b = (email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+") || email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+.+[a-z]+")) && email.length() > 0;

        return b;
    }


    /**
     * Reads the card fields from the last page when there are 3 pages, or from page 0 when there
     * are 2, and reads the email from page 1. It runs length checks, then Paystack's own card
     * checks, then charges the amount in whole naira.
     */
    private void makePaymentFromCard(final int amount) {
        Card card = null;
        DataFragment cardFragment = null;


        Log.d("xxxxx", dataFragments.size() + ">>>>");


        if (dataFragments.size() == 3) {
            cardFragment = dataFragments.get(2);

        } else {
            cardFragment = dataFragments.get(0);
        }

        DataFragment emailFragment = dataFragments.get(1);


        DataFragment df = cardFragment;
        String cardnumber = df.cardnumber.getText().toString();
        String cvv = df.cvv.getText().toString();

        // These length checks stop short input before Integer.parseInt runs on the expiry fields
        // below. For example, a two-digit month and a four-digit year get past them.
        if (cardnumber.length() < 10) {
            toast("Card Numbers seems invalid");
            return;
        }
        if (cvv.length() < 3) {
            toast("CVC number should be 3 digits");
            return;
        }
        if (df.expMonth.getText().length() < 2) {
            toast("Expiry month is invalid");
            return;
        }
        if (df.expYear.getText().length() < 4) {
            toast("Expiry year is invalid");
            return;
        }


        int expmonth = Integer.parseInt(cardFragment.expMonth.getText().toString());
        int expyear = Integer.parseInt(cardFragment.expYear.getText().toString());

        card = new Card.Builder(cardnumber, expmonth, expyear, cvv).build();


        if (!card.isValid()) {
            toast("The card is not valid");
            return;
        }
        if (!card.validCVC()) {
            toast("The CVC is not valid");
            return;
        }
        if (!card.validExpiryDate()) {
            toast("The expiration date is not valid");
            return;
        }
        if (!card.validNumber()) {
            toast("The card number is not valid");
            return;
        }

        Charge charge = new Charge();
        charge.setCard(card); //sets the card to charge


        // Paystack amounts are in the currency's smallest unit, so 1500 naira is sent as 150000.
        charge.setAmount(amount * 100);

        String email = emailFragment.emailTV.getText().toString();

        if (!isValidEmailAddress(email)) {
            toast("Email is invalid");
            // Moves the user to the page that holds the email field.
            viewPager.setCurrentItem(1);
            return;
        }


        charge.setEmail(email);

        // The reference combines the payment type, a Base64 encoding of "accountId_schoolId" and
        // the current time in milliseconds. Spaces are then removed, so a "School Fees" reference
        // starts with "SchoolFees_".
        transactionReference = getIntent().getStringExtra("type") + "_" + MyBase64.encode(getMyAccountSingleton().getId() + "_" + getCurrentSchoolSingleton().getId()) + "_" + System.currentTimeMillis();
        transactionReference = transactionReference.replace(" ", "");
        Log.d("xxxxx", transactionReference);
        charge.setReference(transactionReference);


        try {
            charge.putCustomField("Charged From", "Android Device" + " - " + getMyAccountSingleton().getFullName());
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // The progress dialog stays up until Paystack reports success or error.
        pd.setMessage("Processing payment");
        pd.show();

        PaystackSdk.chargeCard(PaymentProcessorActivity.this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                pd.hide();
                // The reference is saved before posting, so it remains in the global records even
                // if the follow-up submission does not complete.
                global.saverec("pendingtransaction", transactionReference);
                // Must be set to false before postTransaction, otherwise submitAllData would start
                // another card charge instead of recording this one.
                isOnline = false;
                postTransaction(amount, false, transactionReference);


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
     * Records the payment through submitAllData with the given reference, then picks the closing
     * message by payment type. Once the user confirms, the activity returns RESULT_OK with the
     * paid amount under "amount".
     */
    void postTransaction(final int amount, boolean fromWallet, String reference) {
        submitAllData(reference, fromWallet, result -> {

            String message = "Your payment has been received. We will send you an email shortly. Thank you for choosing " + getString(R.string.app_name);

            if (paymentType.equalsIgnoreCase(ACTIVATION)) {
                // For activation codes, anything other than "OK" is shown as an error and the
                // activity stays open.
                if (!((String) result).equalsIgnoreCase("OK")) {
                    showAlert((String) result);
                    return;
                }

                String datas = global.readrec("activation_purchase");

                // The codes file is requested with the reference, the product JSON saved by the
                // product adapter, and the encoded account name. It is saved as "<reference>.pdf".
                String downloadURL = InternetReader.webhost + "activation.php?ref=" + reference + "&data=" + datas + "&name=" + InternetReader.encode(getMyAccountSingleton().getFullName());
                new ActionUtil(this).downloadFile(downloadURL, "Activation Codes", "E-Learning Product Activation Codes", reference + ".pdf", ignoredAction -> {
                });

                message = "Your payment has been received. The activation codes will start downloading shortly";
            }


            if (!paymentType.equalsIgnoreCase(ACTIVATION) && !paymentType.equalsIgnoreCase(PRODUCT)) {
                message = "Your payment has been received. Thank you for choosing " + getCurrentSchoolSingleton().getName();

            }

            // For lessons, the server's reply replaces the message chosen above.
            if (paymentType.equalsIgnoreCase(LESSONFEES)) {
                message = (String) result;
            }

            showAlert(message, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    Intent x = new Intent();
                    x.putExtra("amount", amount);
                    setResult(RESULT_OK, x);
                    finish();
                }

                @Override
                public void onCancel() {
                }
            }, "OK");

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_processor, menu);
        // The manage item is shown only for school fees payments.
        if (!paymentType.equalsIgnoreCase("School Fees"))
            menu.findItem(R.id.manage).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // History comes from FunctionCaller for products and activation codes, and from
            // showPaymentHistory for school fees. Other types get nothing.
            if (paymentType.equalsIgnoreCase(PRODUCT) || paymentType.equalsIgnoreCase(ACTIVATION)) {
                new FunctionCaller(this).getPurchaseHistory(paymentType);

            }
            if (paymentType.equalsIgnoreCase("School Fees")) {
                showPaymentHistory();
            }
            return true;
        }

        if (id == R.id.manage) {
            new FunctionCaller(this).getSchoolFees((Object object) -> {

            }, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the user's payments for the current school, parses each array element into
     * SchoolFees, and lists them by naira amount and by date with description. An empty array
     * shows a message instead, and unparsable JSON is ignored.
     */
    private void showPaymentHistory() {

        InternetReader ir = new InternetReader(this);

        String url = "schoolfunctions.php?";
        ir.setUrl(url + "getpaymenthistory=" + true);
        ir.addParams("myid", getMyAccountSingleton().getId());
        ir.addParams("school_id", getCurrentSchoolSingleton().getId());

        ir.setProgressMessage("Loading payment history");
        ir.setShowProgress(true);

        ir.setOnInternetCompleteListener(webresult -> {

            ArrayList<SchoolFees> items = new ArrayList<SchoolFees>();
            try {
                JSONArray ja = new JSONArray(webresult);
                for (int x = 0; x < ja.length(); x++) {
                    SchoolFees a = new SchoolFees(ja.getJSONObject(x));
                    items.add(a);
                }
                if (items.size() < 1) {
                    showalert("You have not made any payment yet");
                    return;
                }

                ActionUtil au = new ActionUtil(PaymentProcessorActivity.this);
                au.showObjectListDialog(items, "Payment History", object -> {

                }, "getAmountInNaira", "getDateAndDescription", "");

            } catch (JSONException e) {

            }

        });
        ir.start();
    }

    // this overrides the onback button
    @Override
    public void onBackPressed() {
        // Back button pressed
        if (viewPager.getCurrentItem() == 0) {
            // On page 0, back leaves the screen. On any later page it behaves like the Previous
            // button and steps back one page.
            this.finish();
        } else {
            // Otherwise, select the previous step.
            prevBtn.callOnClick();
        }
    }

    /**
     * Switches between card payment and offline payment with proof. The next submitAllData takes
     * the matching path.
     */
    public void switchPaymentType() {
        isOnline = !isOnline;
    }

    public boolean isOnlinePayment() {
        return isOnline;
    }

    /**
     * Loads the referral earnings first and checks the balance inside the callback. Only when the
     * price fits within getTotalCoinBalance does it record the payment as a wallet payment, with a
     * reference made of the payment type and the current time. Parse errors are dropped silently.
     */
    public void payFromWallet(String priceInNaira) {


        new FunctionCaller(this).loadReferralEarningDetails(object -> {

            String jsonResult = (String) object;

            try {
                int amount = Application.getIntegerValue(priceInNaira);

                double balance = getMyAccountSingleton().getTotalCoinBalance();
                if (amount > balance) {
                    showalert("Amount to be paid is greater than your available balance which is " + Application.formatCurrency("" + balance));
                    return;
                }
                isOnline = false;
                // isOnline is cleared first so that submitAllData records the payment instead of
                // charging a card.
                postTransaction(amount, true, paymentType + System.currentTimeMillis());

            } catch (Exception e) {

            }

        }, true, false);


    }


}
