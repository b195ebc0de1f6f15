/*
 * Shows the signed-in user's cart as a list of groups loaded from the server, with a running
 * total, a blinking checkout arrow and an optional promotional advert. refreshUI starts the swipe
 * spinner and calls loadCart, which refills groupArrayList in place, toggles the empty layout and
 * calls calculateTotal. The checkout card hands that total to checkOut, which goes through the
 * login step, fetches account numbers and opens the payment screen with the cart items as JSON.
 * Removing a row edits the list locally, while the advert checkbox changes the cart on the server
 * and then reloads it through refreshUI.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.HomeFragmentViewerActivity;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class CartViewerActivity extends ManagedActivity {

    /**
     * The adapter holds this same list instance, so every load and removal mutates it in place
     * rather than assigning a new list.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    AnimationTimer animationTimer;
    /**
     * Created while the activity is built on the main thread, so AnimationTimer runs there.
     */
    Handler handler = new Handler();
    View arrow;
    /**
     * Starts true, so the first tick flips it to false and shows the arrow.
     */
    boolean isVisible = true;
    /**
     * Whole-number sum of the listed subscription fees; recomputed by calculateTotal after every
     * load or removal and read by the checkout button.
     */
    int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_viewer);
        setTitle("Your Cart");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        TextView empty_top = (TextView) findViewById(R.id.empty_top);
        TextView empty_bottom = (TextView) findViewById(R.id.empty_bottom);

        empty_top.setText("Oops. No items in your cart yet");
        empty_bottom.setText("Tap to browse courses");

        // The empty layout stays hidden until a load finishes, and the advert stays hidden until
        // the promo request succeeds.
        findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        findViewById(R.id.advert).setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setOnClickListener(view -> startActivity(HomeFragmentViewerActivity.class));
        // The total is read when the card is tapped, so it reflects the latest calculateTotal.
        findViewById(R.id.cardx).setOnClickListener(view -> checkOut(String.valueOf(total)));


        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public void getView(int i, Object o, View view) {
                Group group = (Group) o;
                TextView title = view.findViewById(R.id.title);
                TextView username = view.findViewById(R.id.name);

                ImageView image = view.findViewById(R.id.imageView21);

                // Each field is set in its own try, so one failing field still lets the rest of
                // the row fill.
                try {
                    title.setText(group.getName());
                } catch (Exception ignored) {
                }
                try {
                    username.setText(group.getChannelNumber());
                } catch (Exception ignored) {
                }
                try {
                    TextView view1 = view.findViewById(R.id.coins);
                    view1.setText(Global.removeQuots(group.getShort_desc()));

                } catch (Exception ignored) {
                }


                ViewGenerator.setUpPrices(group, view, dynamicRecyclerAdapter);


                global.loadWebImage(image, group.getImageUrl(), R.drawable.one_direction_blur, ManagedActivity.getInstance());

                // Tapping a row opens the bottom sheet of actions for that group.
                view.setOnClickListener(view1 -> showOptions(group));

            }

            @Override
            public boolean isFiltered(Object o, String cs) {
                // Only the name is lowercased; cs is compared exactly as it is passed in.
                return ((Group) o).getName().toLowerCase().contains(cs);
            }

            @Override
            public int getLayout() {
                return R.layout.featured_channel_item_new;
            }
        };

        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        // The first load goes through refreshUI so the spinner shows; later pulls call loadCart
        // directly.
        refreshUI();
        swipeRefreshLayout.setOnRefreshListener(() -> loadCart());

        startArrowAnimation();
        getPromoAdvert();
        NestedScrollView scroller = (NestedScrollView) findViewById(R.id.scroller);

    }

    /**
     * Requests one promo group without a progress dialog; errors and parse failures are ignored,
     * so the advert simply stays hidden.
     */
    public void getPromoAdvert() {


        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getcartpromo=true");
        reader.addParams("myid", getCurrentUser().getId());
        reader.addParams("base64", "true");
        reader.addParams("force", "true");
        reader.setShowProgress(false);

        reader.setProgressMessage("Removing item from cart");
        reader.setOnInternetCompleteListener(data -> {

            try {
                // Only the first parsed group is used; an empty result throws in get(0) and is
                // swallowed.
                setUpAdvert((Group) Group.parse(data).get(0));
            } catch (Exception ex) {
            }
        });

        reader.setOnErrorListener(s -> {
        });

        reader.start();
    }

    /**
     * Fills the advert card and makes it visible; the long description arrives base64-encoded and
     * is decoded here.
     */
    private void setUpAdvert(final Group group) {
        findViewById(R.id.advert).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.advert_title);
        TextView oldAmount = (TextView) findViewById(R.id.advert_amount_old);
        TextView sub = (TextView) findViewById(R.id.advert_shortmsg);
        TextView msg = (TextView) findViewById(R.id.advert_longmsg);
        TextView amount = (TextView) findViewById(R.id.advert_amount);
        ImageView image = (ImageView) findViewById(R.id.advert_image);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox2);

        title.setText("Yes, Add " + group.getName());
        sub.setText(group.getShort_desc());
        msg.setText(MyBase64.decodeToString(group.getLong_desc()));
        amount.setText("Only " + Global.formatCurrency(group.getSubscriptionFee()));
        oldAmount.setText(Global.formatCurrency(group.getOldPrice()));
        // OR-ing in the strike-through flag keeps the view's existing paint flags.
        oldAmount.setPaintFlags(oldAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        global.loadWebImage(image,
                group.getImageUrl(), R.drawable.one_direction_blur,
                this);


        // Checking adds the promo group and unchecking removes it; either way the whole cart
        // reloads, so the list and total include or drop that group.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                new ActionUtil(this).addToCart(group, o -> {

                    toast("Course added to cart");
                    refreshUI();
                });

            } else {

                new ActionUtil(this).removeFromToCart(group, true, o -> {
                    toast("Course removed from cart");
                    refreshUI();
                });

            }

        });
    }

    /**
     * The timer and arrow view are created lazily on the first call; each call posts the timer 300
     * ms ahead, and the timer calls back here, forming the loop.
     */
    private void startArrowAnimation() {
        if (animationTimer == null) {
            animationTimer = new AnimationTimer();
            arrow = findViewById(R.id.arrow);
        }
        handler.postDelayed(animationTimer, 300);
    }

    /**
     * Builds a two-action bottom sheet for the tapped group.
     */
    private void showOptions(final Group group) {
        final ArrayList<DynamicMenuButton> itemInfos = new ArrayList<>();

        itemInfos.add(new DynamicMenuButton("View Course", () -> {

            // Fetches the full group by id before showing its preview.
            new ActionUtil(this).getGroup(group.getId(), o ->
                    ((Group) o).showPreview(this),
                    false, true
            );

        }));

        // Removes the row locally on success without reloading; the total follows the rows left.
        itemInfos.add(new DynamicMenuButton("Remove from Cart", () ->
                new ActionUtil(this).removeFromToCart(group, false, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        groupArrayList.remove(group);
                        if (groupArrayList.isEmpty()) {
                            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
                        }
                        dynamicRecyclerAdapter.notifyDataSetChanged();
                        calculateTotal();
                    }
                })
        ));

        showBottomSheet("Cart Options", itemInfos, R.drawable.def_logo);
    }

    /**
     * Replaces the whole list with the server's cart for the current account; both the success and
     * error paths stop the spinner.
     */
    private void loadCart() {
        InternetReader reader = new InternetReader(this);
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setUrl("functions.php?getcartitems=true");
        reader.setOnInternetCompleteListener(data -> {

            groupArrayList.clear();
            groupArrayList.addAll(Group.parse(data));
            // The empty layout is hidden when items arrive and shown when the result is empty.
            if (groupArrayList.size() > 0) {
                findViewById(R.id.empty_Layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            calculateTotal();
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.setProgressMessage("Loading groups");
        reader.setShowProgress(false);
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            // On failure the existing rows are kept; the empty layout appears only if nothing was
            // loaded before.
            if (groupArrayList.size() < 1) {
                findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
            }
        });
        reader.start();
    }

    /**
     * Resets total before summing, so repeated calls don't accumulate. For example, fees "1500"
     * and "2500" give 4000, which is then shown formatted as currency.
     */
    private void calculateTotal() {
        TextView grandTotal = findViewById(R.id.total_amount);
        total = 0;
        for (Group group : groupArrayList) {
            Application.getIntegerValue(group.getSubscriptionFee());
            total += Global.getIntegerValue(group.getSubscriptionFee());
        }
        grandTotal.setText(Application.formatCurrency("" + total));
    }

    /**
     * Does nothing unless total parses to more than zero, so an empty cart never reaches payment.
     * After the login step it opens the payment screen with the cart flags, then finishes this
     * activity straight after launching.
     */
    void checkOut(final String total) {
        if (Application.getIntegerValue(total) > 0) {
            ProcessAfterLoginOrCreateAccount(o -> new ActionUtil(this).getAccountNumbers(o1 -> {
                Intent intent = new Intent(this, SubscriptionPaymentActivity.class);
                intent.putExtra("total", total);
                intent.putExtra("account", (String) o1);
                intent.putExtra("description", getProductsAsJson(groupArrayList));
                intent.putExtra("warning", true);
                intent.putExtra("iscart", true);
                intent.putExtra("ismgtfee", true);
                intent.putExtra("canpayoffline", true);
                intent.putExtra("showduration", false);
                intent.putExtra("showwallet", true);
                startActivityForResult(intent, 2349);
                finish();
            }));

        }
    }

    /**
     * Each group's toString is stored as a string element, so the result is an array of strings
     * rather than nested objects. On an exception, the groups added so far are still returned.
     */
    private String getProductsAsJson(ArrayList<Group> groups) {
        JSONArray array = new JSONArray();
        try {
            for (Group game : groups) {
                array.put(game.toString());
            }
        } catch (Exception ignored) {
        }
        return array.toString();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback ends the loop, because the timer only re-posts itself from
        // run.
        handler.removeCallbacks(animationTimer);
        super.onDestroy();
    }

    @Override
    public void refreshUI() {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadCart();
        });
    }

    // Blinks the checkout arrow by toggling its visibility every 300 ms
    class AnimationTimer implements Runnable {

        @Override
        public void run() {
            isVisible = !isVisible;
            // Example: with isVisible true before the tick, it becomes false and the arrow is set
            // VISIBLE; the next tick hides it.
            CartViewerActivity.this.runOnUiThread(() -> arrow.setVisibility(!isVisible ? View.VISIBLE : View.INVISIBLE));
            // Reschedules itself, giving a 300 ms toggle until the activity is destroyed.
            startArrowAnimation();
        }
    }
}
