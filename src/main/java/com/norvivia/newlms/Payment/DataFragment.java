/*
 * Builds one step of the payment wizard from a shared layout by hiding the sections that do not
 * belong to its position. The pages and the parent PaymentProcessorActivity exchange data through
 * global records, not return values. The items page writes ttamount and paydesc and the proof
 * field writes proof; updateTotal and getPaymentInstructions read them back. The activity must
 * already hold the full dataFragments list when onCreateView runs, because the page count decides
 * which role each position plays. Switching the payment mode on the e-mail page refreshes every
 * page through updateTotal.
 */
package com.norvivia.newlms.Payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One page of the payment wizard (argument "pos"). With three pages they are: what is paid for
 * (the products, activation codes or school fees chosen, or the pocket money amount), the e-mail
 * and payment mode, then the card or the teller reference. With two pages: the card page, then
 * the e-mail page. The last page also shows the total and how to pay. What the pages gather goes
 * into the records the activity reads (ttamount, paydesc, proof).
 */
public class DataFragment extends Fragment {
    public TextView amount, details;
    public EditText emailTV, cardnumber, cvv, expMonth, expYear;
    EditText proof;
    TextView paymentMode, itemsTotal;
    Button switchPayment;
    View cardDetails;
    PaymentProcessorActivity activity;
    int pos;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_payment_data, container, false);
        // The cast requires the host to be a PaymentProcessorActivity; a missing arguments bundle
        // makes this page position 0.
        activity = (PaymentProcessorActivity) getActivity();
        pos = getArguments() == null ? 0 : getArguments().getInt("pos");

        amount = root.findViewById(R.id.amount);
        details = root.findViewById(R.id.details);
        emailTV = root.findViewById(R.id.email);
        cardnumber = root.findViewById(R.id.cardnumber);
        cvv = root.findViewById(R.id.cvv);
        expMonth = root.findViewById(R.id.expmonth);
        expYear = root.findViewById(R.id.expyear);
        proof = root.findViewById(R.id.proof);
        paymentMode = root.findViewById(R.id.payment_mode);
        itemsTotal = root.findViewById(R.id.items_total);
        switchPayment = root.findViewById(R.id.switch_payment);
        cardDetails = root.findViewById(R.id.card_details);

        // Roles by page count: with 3 pages, 0 is items, 1 is e-mail and 2 is card; with any other
        // count, 0 is card and 1 is e-mail. The summary always goes on the last position, so with
        // 2 pages it sits on the e-mail page at position 1.
        int pages = activity.dataFragments.size();
        boolean isItemsPage = pages == 3 && pos == 0;
        boolean isEmailPage = pos == 1;
        boolean isCardPage = (pages == 3 && pos == 2) || (pages != 3 && pos == 0);

        root.findViewById(R.id.items_page).setVisibility(isItemsPage ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.form_page).setVisibility(isItemsPage ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.email_page).setVisibility(isEmailPage ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.card_page).setVisibility(isCardPage ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.summary).setVisibility(pos == pages - 1 ? View.VISIBLE : View.GONE);

        if (isItemsPage) setUpItems(root);
        if (isEmailPage) setUpEmail(root);
        // Every edit is written to the proof record at once, so the activity reads the reference
        // from the record and not from this view.
        proof.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                activity.global.saverec("proof", s.toString().trim());
            }
        });
        // Fills the amount, instructions and mode texts from the current records; after this they
        // change only through later updateTotal calls, such as the ones after a mode switch.
        updateTotal();
        return root;
    }

    private String getPaymentType() {
        String type = activity.getIntent().getStringExtra("type");
        return type == null ? "" : type;
    }

    /**
     * The list of what is paid for: products and activation codes come from the price lists read
     * before the wizard opened, school fees from the school's fee items (all ticked at first).
     */
    private void setUpItems(View root) {
        TextView title = root.findViewById(R.id.items_title);
        ListView list = root.findViewById(R.id.items_list);
        EditText amountInput = root.findViewById(R.id.amount_input);
        String type = getPaymentType();
        amountInput.setVisibility(View.GONE);

        // Both price lists are read from records stored before the wizard opened; nothing is
        // fetched here, so an empty or unreadable record shows an empty list.
        if (type.equalsIgnoreCase(PaymentProcessorActivity.PRODUCT) || type.equalsIgnoreCase(PaymentProcessorActivity.ACTIVATION)) {
            title.setText("Tap an item to set the quantity you need");
            String data = activity.global.readrec(type.equalsIgnoreCase(PaymentProcessorActivity.PRODUCT) ? "prices" : "activationcodes");
            ArrayList<Product> products = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    products.add(new Product(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {
            }
            // The adapter reports each new total through this callback, which here only updates
            // the total text.
            list.setAdapter(new ProductListAdapter(activity, products, total -> itemsTotal.setText("Total: " + Application.formatCurrency((String) total))));
        } else if (type.equalsIgnoreCase(PaymentProcessorActivity.SCHOOLFEES)) {
            title.setText("Tick the fees you are paying");
            ArrayList<SchoolFees> fees = new ArrayList<>();
            try {
                // The fee record is keyed by the current school's id, so each school keeps its own
                // fee list.
                JSONArray jsonArray = new JSONArray(activity.global.readrec("school_fees_" + activity.getCurrentSchoolSingleton().getId()));
                for (int i = 0; i < jsonArray.length(); i++) {
                    fees.add(new SchoolFees(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {
            }
            ArrayList<String> labels = new ArrayList<>();
            for (SchoolFees fee : fees) {
                labels.add(fee.getType() + " - " + fee.getAmountInNaira());
            }
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, labels));
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Every fee starts ticked, so the first total is the sum of all of them.
            for (int i = 0; i < fees.size(); i++) {
                list.setItemChecked(i, true);
            }
            list.setOnItemClickListener((parent, view, position, id) -> saveFees(list, fees));
            // Called once now so ttamount and paydesc match the all-ticked list before the user
            // taps anything; each later tap recomputes both from scratch.
            saveFees(list, fees);
        } else {
            title.setText("How much are you paying?");
            amountInput.setVisibility(View.VISIBLE);
            // The field starts from any amount already saved, and each edit saves the trimmed text
            // back to ttamount.
            amountInput.setText(activity.global.readrec("ttamount"));
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    activity.global.saverec("ttamount", s.toString().trim());
                    itemsTotal.setText("Total: " + Application.formatCurrency(s.toString().trim()));
                }
            });
        }
    }

    /**
     * The ticked fees make the amount and the description of the payment.
     */
    private void saveFees(ListView list, ArrayList<SchoolFees> fees) {
        int total = 0;
        StringBuilder description = new StringBuilder();
        // Amounts are summed with commas and the Global.naira sign removed; for example, ticked
        // fees "Tuition" at "50,000" and "Bus" at "10,000" give ttamount "60000" and paydesc
        // "Tuition, Bus". With nothing ticked the total is 0 and the description is empty.
        for (int i = 0; i < fees.size(); i++) {
            if (list.isItemChecked(i)) {
                total += Global.getIntegerValue(fees.get(i).getAmount().replace(",", "").replace(Global.naira, "").trim());
                if (description.length() > 0) description.append(", ");
                description.append(fees.get(i).getType());
            }
        }
        activity.global.saverec("ttamount", String.valueOf(total));
        activity.global.saverec("paydesc", description.toString());
        itemsTotal.setText("Total: " + Application.formatCurrency(String.valueOf(total)));
    }

    private void setUpEmail(View root) {
        String email = activity.getIntent().getStringExtra("email");
        emailTV.setText(email == null ? "" : email);
        // Each page shows fields that depend on the mode, so after the switch every page in
        // dataFragments is refreshed, not only this one.
        switchPayment.setOnClickListener(v -> {
            activity.switchPaymentType();
            for (DataFragment fragment : activity.dataFragments) {
                fragment.updateTotal();
            }
        });
        // The wallet payment takes the stored total with commas and the Global.naira sign
        // stripped.
        root.findViewById(R.id.pay_wallet).setOnClickListener(v -> activity.payFromWallet(activity.global.readrec("ttamount").replace(",", "").replace(Global.naira, "").trim()));
    }

    /**
     * Shows the current total and payment mode: card fields when paying online, the teller
     * reference otherwise.
     */
    public void updateTotal() {
        // The view fields are set only in onCreateView, so a page whose view is not built yet is
        // skipped when the e-mail page refreshes all pages.
        if (amount == null) return;
        boolean online = activity.isOnlinePayment();
        amount.setText(Application.formatCurrency(activity.global.readrec("ttamount")));
        details.setText(ManagedActivity.fromHtml(getPaymentInstructions()));
        cardDetails.setVisibility(online ? View.VISIBLE : View.GONE);
        proof.setVisibility(online ? View.GONE : View.VISIBLE);
        paymentMode.setText(online ? "You are paying online with your card" : "You are paying by bank transfer or teller");
        switchPayment.setText(online ? "Pay by bank transfer or teller instead" : "Pay online with a card instead");
    }

    public String getPaymentInstructions() {
        String total = Application.formatCurrency(activity.global.readrec("ttamount"));
        String description = activity.global.readrec("paydesc");
        if (activity.isOnlinePayment()) {
            // For example, online with paydesc "Tuition, Bus" this says the card will be charged
            // the formatted total for Tuition, Bus; with an empty paydesc the "for" part is
            // dropped.
            return "Your card will be charged <b>" + total + "</b>" + (description.length() > 0 ? " for " + description : "") + ".";
        }
        // Offline the description is not used; the text points the user to the proof field that
        // updateTotal shows in this mode.
        return "Pay <b>" + total + "</b> into the school's account, then enter the teller or transfer reference as proof of payment.";
    }
}
