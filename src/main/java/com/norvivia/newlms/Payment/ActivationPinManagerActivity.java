/*
 * Sells activation pins: onCreate builds a list bound to the products field and starts loadPins,
 * which fills it from the server's price list. Tapping a row goes through askQuantity to buy,
 * which works out the total. After login and the account lookup, buy hands everything to the
 * payment screen as extras. The finished purchase comes back as a sticky event carrying its
 * reference, and the menu opens the purchase history for activation pins.
 */
package com.norvivia.newlms.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.RechargePinPurchaseEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * "Purchase Activation Pins": lists the kinds of activation pin on sale
 * (FunctionCaller.getActivationCodePrices), asks how many of the tapped kind are wanted, and pays
 * for them in SubscriptionPaymentActivity's pin flow (isactivationpin: the payment, then
 * functions.php?purchasepins and the download of the codes). The menu shows past purchases.
 */
public class ActivationPinManagerActivity extends ManagedActivity {

    final ArrayList<Product> products = new ArrayList<>();
    DynamicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_pin_manager);
        setTitle("Purchase Activation Pins");
        ListView listView = findViewById(R.id.listView);
        // The adapter holds the same products list that loadPins refills, so notifyDataSetChanged
        // is enough to show new prices; filtering is off, so every row is always listed.
        adapter = new DynamicListAdapter(products, this) {
            @Override
            public View setUpView(View convertView, Object object, int position) {
                Product product = (Product) object;
                ((TextView) convertView.findViewById(R.id.name)).setText(product.getName());
                ((TextView) convertView.findViewById(R.id.price)).setText(Global.formatCurrency(product.getPrice()) + " per pin");
                // The click is bound each time a row is bound, so a recycled row buys the product
                // it currently shows.
                convertView.setOnClickListener(v -> askQuantity(product));
                return convertView;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.activation_pin_item;
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                return false;
            }
        };
        listView.setAdapter(adapter);
        loadPins();
    }

    void loadPins() {
        new FunctionCaller(this).getActivationCodePrices(result -> {
            // Cleared before parsing so a reload replaces the list rather than adding to it; if
            // the reply is not a JSON array, or a row fails, only the rows read before the failure
            // remain.
            products.clear();
            try {
                JSONArray jsonArray = new JSONArray((String) result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    products.add(new Product(jsonArray.getJSONObject(i)));
                }
            } catch (Exception ignored) {

            }
            adapter.notifyDataSetChanged();
            // The empty message shows whenever nothing was parsed, including when the request
            // returned unreadable data.
            findViewById(R.id.empty).setVisibility(products.size() > 0 ? View.GONE : View.VISIBLE);
        });
    }

    void askQuantity(Product product) {
        showTextProviderDialog("How many " + product.getName() + " pins?", "1", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String selection) {
                int quantity = Global.getIntegerValue(selection);
                // Quantities below 1 are refused here, so no payment is started for zero or
                // negative counts.
                if (quantity < 1) {
                    toast("Please enter a valid quantity");
                    return;
                }
                buy(product, quantity);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    void buy(Product product, int quantity) {
        // The price text loses its commas and the Global.naira sign before parsing; for example, a
        // price of "1,500" with quantity 3 gives 3 x 1500 = 4500, sent as the "total" extra.
        int total = quantity * Global.getIntegerValue(product.getPrice().replace(",", "").replace(Global.naira, "").trim());
        // The payment screen opens only once the user is logged in and the account numbers have
        // arrived, since both feed its extras.
        ProcessAfterLogin(o -> new ActionUtil(this).getAccountNumbers(accounts -> {
            Intent intent = new Intent(this, SubscriptionPaymentActivity.class);
            intent.putExtra("total", String.valueOf(total));
            intent.putExtra("account", (String) accounts);
            intent.putExtra("showduration", false);
            intent.putExtra("showwallet", true);
            intent.putExtra("isactivationpin", true);
            intent.putExtra("pintype", product.getId());
            intent.putExtra("pinquantity", String.valueOf(quantity));
            intent.putExtra("description", quantity + " x " + product.getName());
            startActivity(intent);
        }));
    }

    /**
     * A pin purchase finished in the payment screen: its reference is shown once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RechargePinPurchaseEvent event) {
        // Sticky events reach the screen even if they were posted while it was in the background;
        // removing this one first keeps the same reference from being shown again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        toast("Pins purchased. Reference: " + event.getReference());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activation_pin_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            new FunctionCaller(this).getPurchaseHistory(PaymentProcessorActivity.ACTIVATION);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
