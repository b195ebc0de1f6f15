/*
 * Shows the people the current user has referred, and lets the user share the app or link someone
 * by profile ID. Each list load sends the user's id to functions.php?getreferredusers=true and
 * parses the reply with User.parse into userArrayList. The recycler adapter reads that list
 * directly. After the load, the empty layout is shown or hidden and the swipe spinner stops. The
 * same list backs both the adapter and the empty-state check, so it is cleared and refilled in
 * place rather than replaced. Reloads come from the swipe gesture, from refreshUI, and from
 * pressing OK after a manual referral.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReferAndEarnActivity extends ManagedActivity {

    /**
     * Views and the adapter are set up before refreshUI runs, because the first load's callbacks
     * touch swipeRefreshLayout, the adapter and the empty layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        recyclerView = findViewById(R.id.listView);
        setTitle("Refer and Earn");
        ((TextView)findViewById(R.id.empty_top)).setText("You have not referred anyone yet");
        emptyBottom = findViewById(R.id.empty_bottom);
        emptyBottom.setTextSize(12);
        // The default message set two lines below stays unless this request's reply arrives after
        // it and overwrites emptyBottom.
        getCommissionMessage();

        emptyBottom.setText("We pay you 10% on the first order of everyone you share this app with.\nTap to share with a friend now and find out how it works");

        // Hidden until a load finishes, so the empty message does not flash before the list is
        // known; tapping it, like tapping the card, opens sharing.
        findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setOnClickListener(view -> shareApp());
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        setUpRecycler();
        findViewById(R.id.card).setOnClickListener(view -> shareApp());
        refreshUI();
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage());
    }

    /**
     * Fetches the commission text for the current user without a progress dialog; on failure it
     * stops any spinner and re-evaluates the empty layout.
     */
    void getCommissionMessage(){
         InternetReader come = new InternetReader(this);
        come.setUrl("functions.php?getcommissionmessage=true");
        come.addParams("myid", getCurrentUser().getId());
        come.setOnInternetCompleteListener(s -> emptyBottom.setText(s));
        come.setProgressMessage("Loading ad");
        come.setShowProgress(false);
        come.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false); loadEmptyLayout();
        });

        come.start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked separately and the event is still passed to super, so the return
        // value always comes from the base class.
        int id = item.getItemId();

        if (id == R.id.action_add) {
            addNewUser();
        }


        if(id == R.id.action_share){
            shareApp();
        }

        if(id == R.id.action_copy){
            copyToClipBoard(getDownloadPath(), "Link copied to clipboard");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a profile ID and does nothing on blank input. The server's reply is shown as-is,
     * and pressing OK reloads the list through refreshUI.
     */
    private void addNewUser() {

        showTextProviderDialog("Type Profile ID Here", "", 1, new StringSelectionListener() {
            @Override
            public void onSelection(String value) {
                if(value.length()>0){
                    InternetReader getstud = new InternetReader(ReferAndEarnActivity.this);
                    getstud.setUrl("functions.php?addreferreemanually=true");
                    getstud.addParams("myid", getCurrentUser().getId());
                    getstud.addParams("uniqueid", value);
                    getstud.setOnInternetCompleteListener(s ->
                            showAlert(s, new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    refreshUI();
                                }

                                @Override
                                public void onCancel() {

                                }
                            },"OK"));
                    getstud.setProgressMessage("Linking user to your account");
                    getstud.setShowProgress(true);
                    getstud.setOnErrorListener(s -> {
                        toast("Could not connect");
                        swipeRefreshLayout.setRefreshing(false);
                        // Same effect as loadEmptyLayout: the empty layout shows only when no
                        // referrals are loaded.
                        findViewById(R.id.empty_Layout).setVisibility(userArrayList.size()>0?View.GONE:View.VISIBLE);
                    });

                    getstud.start();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    @Override
    public void refreshUI() {
        // Posting to the view's queue defers setRefreshing(true) until the view processes its
        // queue, so the spinner shows while the first load runs.
        swipeRefreshLayout.post(() -> {swipeRefreshLayout.setRefreshing(true);
            loadPage();});
    }

    void setUpRecycler(){
        // The adapter keeps the userArrayList reference, so loadPage must refill that same list
        // before notifying it.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, userArrayList) {
            @Override
            public void getView(int position, Object object, View view) {
                TextView message = view.findViewById(R.id.title);
                TextView time = view.findViewById(R.id.sender_time);
                TextView status = view.findViewById(R.id.status_txt);
                LinearLayout sBack = view.findViewById(R.id.status_back);
                TextView senderAddress = view.findViewById(R.id.sender_address);
                TextView cardText = view.findViewById(R.id.cardText);
                CircleImageView senderImage = view.findViewById(R.id.senderImage);
                User user = (User) object;
                message.setText(user.getFullName());
                status.setText(user.getStatus());
                time.setText(Global.formatDate(user.getRegistrationDate()));
                ReferAndEarnActivity.this.global.loadWebImage(senderImage, Image.checkHttp(user.getImage()), R.drawable.user, ReferAndEarnActivity.this);

                // Shows "-" when the first transaction's integer value is below 1, for example "0"
                // gives "-", while "2500" is formatted as currency.
                senderAddress.setText(Global.getIntegerValue(user.getFirstTransaction())<1?"-":Global.formatCurrency(user.getFirstTransaction()));

            }

            @Override
            public int getLayout() {
                return R.layout.refer_earn_item;
            }

            @Override
            public boolean isFiltered(Object object, String searchExpression) {
                // No item is filtered out for any search expression.
                return false;
            }

        };

        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
    }

    private void loadPage() {
        InternetReader getstud = new InternetReader(this);
        getstud.setUrl("functions.php?getreferredusers=true");
        getstud.addParams("myid", getCurrentUser().getId());
        getstud.setOnInternetCompleteListener(s -> {
            // Clear plus addAll replace the contents in place; assigning a new list object would
            // leave the adapter showing the old one.
            userArrayList.clear();
            userArrayList.addAll(User.parse(s));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            loadEmptyLayout();
            swipeRefreshLayout.setRefreshing(false);
        });
        getstud.setProgressMessage("Loading ad");
        getstud.setShowProgress(false);
        getstud.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);loadEmptyLayout();});

        getstud.start();
    }
    /**
     * Final so the adapter and loadEmptyLayout keep referring to the same list.
     */
    final ArrayList<User> userArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyBottom;
    private void loadEmptyLayout() {
        if (userArrayList.size() > 0) {
            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }
    }
}
