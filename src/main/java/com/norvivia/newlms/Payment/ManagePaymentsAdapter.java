/*
 * Binds each SchoolFees item to a row: a round letter icon, the type, the description and the
 * formatted amount, plus a menu icon that offers deletion after a confirmation. The list is the
 * same object the activity holds, so a delete here also changes what the activity saves.
 */
package com.norvivia.newlms.Payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

public class ManagePaymentsAdapter extends MyBaseAdapter {
    ArrayList<SchoolFees> schoolFees = new ArrayList<>();
    ManagePaymentsActivity activity;

    public ManagePaymentsAdapter(ManagePaymentsActivity managePaymentsActivity, ArrayList<SchoolFees> schoolFees) {
        super(schoolFees, managePaymentsActivity);
        this.schoolFees = schoolFees;
        this.activity = managePaymentsActivity;
    }

    /**
     * Fills the row view supplied by the base adapter for this position.
     */
    @Override
    public View getView(View view, final int position) {
        final SchoolFees fees = schoolFees.get(position);
        TextView textView = view.findViewById(R.id.text1);
        TextView textView1 = view.findViewById(R.id.subtitle);
        TextView textView2 = view.findViewById(R.id.amount);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView imageView1 = view.findViewById(R.id.imageViews);
        // The icon uses the type's first character and a new random material color on every bind,
        // so a row's color can change when it is redrawn.
        imageView.setImageDrawable(TextDrawable.builder().buildRound(fees.
                getType().substring(0, 1), ColorGenerator.MATERIAL.getRandomColor()));
        textView.setText(fees.getType());
        textView1.setText(fees.getDescription());
        textView2.setText(Application.formatCurrency(fees.getAmount()));
        imageView1.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> list = new ArrayList<>();
            list.add(new DynamicMenuButton("Delete", () -> activity.showAlert("Would you like to remove this payment?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Removes the item by the position captured when this row was bound, then
                    // refreshes the list.
                    schoolFees.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            }, "Remove", "Cancel")));
            activity.showBottomSheet("", list, null);
        });
        return view;
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getLayout(int i) {
        return R.layout.new_school_fees_item;
    }


}
