package com.norvivia.newlms.PocketMoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Payment.PaymentProcessorActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DoubleStringSelectionListener;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A student's pocket money at the school (the "data" extra is the student, from
 * ActionUtil.loadPocketMoney): the balance and the deposits and spendings that made it
 * (schoolfunctions.php?getpocketmoney). "Deposit" pays into it through the payment wizard
 * (PaymentProcessorActivity, type Pocket Money); the school's admin can also record money the
 * student spent (schoolfunctions.php?spendpocketmoney).
 */
public class PocketMoneyActivity extends ManagedActivity {

    static final int DEPOSIT_REQUEST = 610;

    User student;
    final ArrayList<JSONObject> transactions = new ArrayList<>();
    DynamicListAdapter adapter;
    TextView balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_money);
        try {
            student = new User(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            student = getMyAccountSingleton();
        }
        setTitle("Pocket Money");
        getSupportActionBar().setSubtitle(student.getFullName());
        balance = findViewById(R.id.balance);
        ListView listView = findViewById(R.id.listView);
        adapter = new DynamicListAdapter(transactions, this) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                JSONObject transaction = (JSONObject) object;
                boolean isSpending = transaction.optString("type").equalsIgnoreCase("debit");
                TextView amount = convertView.findViewById(R.id.amount);
                amount.setText((isSpending ? "-" : "+") + Global.formatCurrency(transaction.optString("amount")));
                amount.setTextColor(getRealColor(isSpending ? R.color.red : R.color.darkgreen));
                ((TextView) convertView.findViewById(R.id.description)).setText(transaction.optString("description"));
                ((TextView) convertView.findViewById(R.id.date)).setText(Global.formatDate(transaction.optString("date")));
                return convertView;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.pocket_money_item;
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                return false;
            }
        };
        listView.setAdapter(adapter);
        findViewById(R.id.deposit).setOnClickListener(v -> new FunctionCaller(this).openPayPortal(student, "", "", PaymentProcessorActivity.POCKETMONEY));
        View spend = findViewById(R.id.spend);
        spend.setVisibility(getCurrentSchoolSingleton().isAdmin() ? View.VISIBLE : View.GONE);
        spend.setOnClickListener(v -> recordSpending());
        loadPocketMoney();
    }

    void loadPocketMoney() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getpocketmoney=true");
        internetReader.addParams("userid", student.getId());
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading pocket money");
        internetReader.setOnInternetCompleteListener(response -> {
            transactions.clear();
            try {
                JSONObject jsonObject = new JSONObject(response);
                balance.setText(Global.formatCurrency(jsonObject.optString("balance", "0")));
                JSONArray jsonArray = jsonObject.getJSONArray("transactions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    transactions.add(jsonArray.getJSONObject(i));
                }
            } catch (Exception e) {
                showalert(response);
            }
            adapter.notifyDataSetChanged();
            findViewById(R.id.empty).setVisibility(transactions.size() > 0 ? View.GONE : View.VISIBLE);
        });
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    void recordSpending() {
        showDoubleTextProviderDialog("Amount spent", "What was it spent on?", "", "", InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT, new DoubleStringSelectionListener() {
            @Override
            public void onSelection(String amount, String description, String unused) {
                if (Global.getIntegerValue(amount) < 1) {
                    toast("Please enter a valid amount");
                    return;
                }
                InternetReader internetReader = new InternetReader(PocketMoneyActivity.this);
                internetReader.setUrl("schoolfunctions.php?spendpocketmoney=true");
                internetReader.addParams("userid", student.getId());
                internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
                internetReader.addParams("myid", getMyAccountSingleton().getId());
                internetReader.addParams("amount", String.valueOf(Global.getIntegerValue(amount)));
                internetReader.addParams("description", description);
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Recording spending");
                internetReader.setOnInternetCompleteListener(response -> {
                    if (response.equalsIgnoreCase("OK")) {
                        loadPocketMoney();
                        return;
                    }
                    showalert(response);
                });
                internetReader.setOnErrorListener(error -> toast("Could not connect"));
                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEPOSIT_REQUEST && resultCode == RESULT_OK) loadPocketMoney();
    }
}
