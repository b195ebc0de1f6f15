/*
 * Lists products with their price and chosen quantity, and lets the user change a quantity by
 * tapping its row. After every change, and once at construction, it recomputes the order. It
 * stores the total, the descriptions and the per-product id and quantity JSON in the shared global
 * records, and passes the total to the listener as a string.
 */
package com.norvivia.newlms.Payment;

import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductListAdapter extends MyBaseAdapter {

    ArrayList<Product> users;
    private ManagedActivity activity;
    OnActionCompleteListener onActionCompleteListener;

    public ProductListAdapter(ManagedActivity activity, ArrayList<Product> users, OnActionCompleteListener onActionCompleteListener) {
        super(users, activity);
        this.activity = activity;
        this.users = users;
        this.onActionCompleteListener = onActionCompleteListener;
        // Reports the starting total right away, so the caller shows a correct amount before any
        // quantity is edited.
        onActionCompleteListener.onComplete(calculateTotalAmount());
    }


    @Override
    public View getView(View v, final int pos) {

        TextView tv = (TextView) v.findViewById(R.id.text1);
        TextView price = (TextView) v.findViewById(R.id.subtitle);
        TextView counter = (TextView) v.findViewById(R.id.counter);

        LinearLayout parent = (LinearLayout) v.findViewById(R.id.parent);
        Product user = users.get(pos);


        tv.setText(user.getName());
        price.setText(user.getPrice());
        counter.setText(user.getQuantity());

        // The quantity dialog is prefilled with 1 when the current quantity is "0", otherwise with
        // the current value. The chosen text is stored as it is, then the list and the total are
        // refreshed.
        parent.setOnClickListener(v1 -> activity.showTextProviderDialog("Enter quantity needed", user.getQuantity().equals("0") ? "1" : user.getQuantity(), InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String result) {
                user.setQuantity(result);
                notifyDataSetChanged();
                onActionCompleteListener.onComplete(calculateTotalAmount());
            }

            @Override
            public void onCancel() {

            }
        }));

        return v;
    }

    /**
     * Returns the sum of quantity times price over all products. For example, two at "₦1,000" and
     * none at "₦500" give 2000. desc lists every product with a nonzero price, while ndesc also
     * requires a quantity above zero.
     */
    String calculateTotalAmount() {
        int totalAmount = 0;
        String desc = "";
        String ndesc = "";

        JSONArray activationData = new JSONArray();
        try {
            for (Product p : users) {


                JSONObject d = new JSONObject();
                d.put("id", p.getId());
                d.put("quantity", p.getQuantity());

                // Prices are stored formatted, so the naira sign and commas are removed before
                // parsing.
                int amt = Integer.parseInt(p.getPrice().replace("₦", "").replace(",", "").trim());
                totalAmount += Integer.parseInt(p.getQuantity()) * amt;

                if (amt > 0) {
                    desc += p.getName() + " - " + p.getQuantity() + " : ";
                    if (Application.getIntegerValue(p.getQuantity()) > 0)
                        ndesc += p.getName() + " - " + p.getQuantity() + "pc(s)\n";
                }
                activationData.put(d);
            }

            // If any price or quantity fails to parse, the loop stops, this JSON is not saved, and
            // the totals below keep only the products summed before the failure.
            activity.global.saverec("activation_purchase", activationData.toString());

        } catch (Exception j) {

        }


        activity.global.saverec("ttamount", String.valueOf(totalAmount));
        activity.global.saverec("paydesc", desc);
        activity.global.saverec("npaydesc", ndesc);

        return String.valueOf(totalAmount);
    }

    @Override
    public int getLayout(int pos) {

        return R.layout.product_item;
    }

}
