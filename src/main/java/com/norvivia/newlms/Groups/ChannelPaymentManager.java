package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.PaymentPlan;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The billing plans of a channel (extra "data": the channel): the admin sees them, adds a plan
 * (amount, period, description) and removes one. Each change is saved on the server and the list
 * is read back from the channel.
 */
public class ChannelPaymentManager extends ManagedActivity {
    Group currentGroup;
    final ArrayList<PaymentPlan> plans = new ArrayList<>();
    DynamicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_payment_manager);
        setTitle("Billing Plans");
        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            toast("Could not open the channel");
            finish();
            return;
        }
        ListView listView = findViewById(R.id.listView);
        adapter = new DynamicListAdapter(plans, this) {
            @Override
            public View setUpView(View view, Object object, int position) {
                PaymentPlan plan = (PaymentPlan) object;
                ((TextView) view.findViewById(R.id.title)).setText(plan.getFormattedAmount() + " per " + plan.getFormattedDuration());
                ((TextView) view.findViewById(R.id.subtitle)).setText(plan.getDescription());
                view.setOnClickListener(v -> showPlanOptions(plan));
                return view;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.payment_plan_item;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        listView.setAdapter(adapter);
        Button add = findViewById(R.id.add);
        add.setText("Add Billing Plan");
        add.setOnClickListener(v -> askAmount());
        showPlans();
    }

    private void showPlans() {
        plans.clear();
        plans.addAll(currentGroup.getPaymentPlans());
        adapter.notifyDataSetChanged();
        TextView empty = findViewById(R.id.empty);
        empty.setText("No billing plan yet. Students pay the channel's subscription fee.");
        empty.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showPlanOptions(PaymentPlan plan) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Remove Plan", () -> showAlert("Remove the " + plan.getFormattedAmount() + " plan?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                removePlan(plan);
            }

            @Override
            public void onCancel() {
            }
        }, "REMOVE", "CANCEL")));
        showBottomSheet("Billing Plan", buttons, R.drawable.def_logo);
    }

    private void askAmount() {
        showTextProviderDialog("Amount to pay", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String amount) {
                if (Global.getIntegerValue(amount) < 1) {
                    toast("Please enter a valid amount");
                    return;
                }
                askDuration(amount);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void askDuration(String amount) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Every month", () -> askDescription(amount, "30")));
        buttons.add(new DynamicMenuButton("Every 3 months", () -> askDescription(amount, "90")));
        buttons.add(new DynamicMenuButton("Every 6 months", () -> askDescription(amount, "180")));
        buttons.add(new DynamicMenuButton("Every year", () -> askDescription(amount, "365")));
        showBottomSheet("Billing period", buttons, R.drawable.def_logo);
    }

    private void askDescription(String amount, String duration) {
        showTextProviderDialog("Plan description", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
            @Override
            public void onSelection(String description) {
                addPlan(amount, duration, description);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A reply of "OK" means the plan is saved; any other reply is shown as it is.
     */
    private void addPlan(String amount, String duration, String description) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addpaymentplan=true");
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("amount", amount);
        internetReader.addParams("duration", duration);
        internetReader.addParams("description", description);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Saving billing plan");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                toast("Billing plan added");
                reloadGroup();
            } else {
                showAlert(response);
            }
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    private void removePlan(PaymentPlan plan) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?deletepaymentplan=true");
        internetReader.addParams("id", plan.getId());
        internetReader.addParams("groupid", currentGroup.getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Removing billing plan");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                toast("Billing plan removed");
                reloadGroup();
            } else {
                showAlert(response);
            }
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    private void reloadGroup() {
        new ActionUtil(this).getGroup(currentGroup.getId(), group -> runOnUiThread(() -> {
            currentGroup = (Group) group;
            showPlans();
        }), true, true, true);
    }
}
