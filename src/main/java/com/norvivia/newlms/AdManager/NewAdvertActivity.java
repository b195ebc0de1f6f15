/*
 * Shows a fixed menu of advertising objectives. Tapping one fetches the account's ad charge from
 * the server and then opens NewAdvertSetUpActivity. The list is built locally, not downloaded, so
 * a refresh only rebuilds the same six entries. The tap handler reads rate, minimum and
 * minimumpayment from the JSON reply and passes them on as string extras, together with the
 * objective's code and its display title. The newpromotion button opens AdvertListActivity
 * instead.
 */
package com.norvivia.newlms.AdManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Groups.StoreSetting;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAdvertActivity extends ManagedActivity {
    ListView listView;
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each entry keeps the objective code as its name, a description as its value, and an icon
     * drawable.
     */
    final ArrayList<StoreSetting> advertTypes=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_advert);
        setTitle("Create Promotion");
        findViewById(R.id.newpromotion).setOnClickListener(v->startActivity(AdvertListActivity.class));
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        listView=(ListView)findViewById(R.id.listView);
        loadActivity();
        // This runs after loadActivity, so it replaces the refresh listener that loadActivity
        // installed; a pull now goes through refreshUI.
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);


    }



    @Override
    public void refreshUI() {
        // fetchAndParseItems is synchronous and turns the spinner off again itself, so the spinner
        // only flashes.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            fetchAndParseItems();
        });
    }
    void loadActivity(){
        dynamicListAdapter =new DynamicListAdapter(advertTypes, this) {
            @Override
            public View setUpView(View view, Object obj, int position) {

                TextView name=view.findViewById(R.id.name);
                TextView description=view.findViewById(R.id.message);
                ImageView imager=view.findViewById(R.id.imager);
                TextView action=view.findViewById(R.id.action);

                StoreSetting storeSetting=(StoreSetting) obj;

                // Codes without a label show an empty name.
                name.setText(getFullName(storeSetting.getName()));

                description.setText(storeSetting.getValue());
                action.setText(storeSetting.getActivity());
                imager.setImageResource(storeSetting.getDrawable());
                // Every tap makes a new request, so the rate is never cached and always reflects
                // the server's current answer.
                view.setOnClickListener(v -> {
                    getAdvertRate(new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object obj) {
                            try{
                                // The reply must be a JSON object containing all three keys. Bad
                                // JSON or a missing key throws a JSONException, which is caught
                                // and ignored, so nothing opens and no message is shown.
                                JSONObject jsonObject=new JSONObject((String)obj);
                                String rate=jsonObject.getString("rate");
                                String minimum=jsonObject.getString("minimum");
                                String minimumpayment=jsonObject.getString("minimumpayment");
                                Intent intent=new Intent(NewAdvertActivity.this,NewAdvertSetUpActivity.class);
                                // "type" carries the raw code, e.g. "PRODUCT_PROMOTION", while
                                // "title" carries its label, "Product Promotion"; the set-up
                                // screen stores the first as actionType and shows the second.
                                intent.putExtra("type",storeSetting.getName());
                                intent.putExtra("rate",rate);
                                intent.putExtra("minimum",minimum);
                                intent.putExtra("minimumpayment",minimumpayment);
                                intent.putExtra("title",getFullName(storeSetting.getName()));
                                startActivity(intent);


                            }
                            catch (JSONException ignored){

                            }
                        }
                    });

                });

                return view;
            }
            // The comparison ignores case, so "video_views" also maps to "Video Views". Labels
            // exist for eight codes, while the list offers only six of them.
            private String getFullName(String name){
                if(name.equalsIgnoreCase("PRODUCT_PROMOTION")){
                    return "Product Promotion";

                }else if(name.equalsIgnoreCase("WEBSITE_TRAFFIC")){
                    return "Website Traffic";
                }else if(name.equalsIgnoreCase("WHATSAPP_TRAFFIC")){
                    return "WhatsApp Traffic";
                }else if(name.equalsIgnoreCase("APP_DOWNLOADS")){
                    return "App Installs";
                }else if(name.equalsIgnoreCase("EVENT_RESPONSES")){
                    return "Event Responses";
                }else if(name.equalsIgnoreCase("POST_ENGAGEMENT")){
                    return "Post Engagement";
                }else if(name.equalsIgnoreCase("VIDEO_VIEWS")){
                    return "Video Views";
                }else if(name.equalsIgnoreCase("CHANNEL_PROMOTION")){
                    return "Channel Promotion";
                }
                return "";
            }

            @Override
            public int getView(int position, Object obj) {
                // Every row uses the same layout.
                return R.layout.store_settings_item_new;
            }


            @Override
            public boolean isFiltered(Object obj, String keyword) {
                // Filtering never hides a row.
                return false;
            }
        };

        listView.setAdapter(dynamicListAdapter);
        // The first fill is posted so the spinner is visible on the UI thread before the list is
        // built.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            fetchAndParseItems();
        });
        swipeRefreshLayout.setOnRefreshListener(this::fetchAndParseItems);
    }
    /**
     * The account id is the only parameter. The raw reply string goes to the listener, and on
     * error the error object is shown as a toast and the listener is not called.
     */
    void getAdvertRate(OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader=new InternetReader(this );
        internetReader.setUrl("functions.php?getadvertcharge=true");
        internetReader.addParams("myid",getMyAccountSingleton().getId());;
        internetReader.setShowProgress(true);
       internetReader.setProgressMessage("Getting ad setting");
        internetReader.setOnInternetCompleteListener(obj -> {
            onActionCompleteListener.onComplete(obj);
        });
        internetReader.setOnErrorListener(obj -> {
            toast(obj);
        });
        internetReader.start();
    }
    private void fetchAndParseItems() {
        // Nothing is fetched here. The list is cleared and the six objectives are re-added in a
        // fixed order, so repeated refreshes never duplicate rows.
        advertTypes.clear();

        advertTypes.add(new StoreSetting("PRODUCT_PROMOTION", "Get more people to see your product",R.drawable.shopping_bag));
        advertTypes.add(new StoreSetting("WHATSAPP_TRAFFIC", "Get more people to message you on WhatsApp",R.drawable.whatsapp_icon));
        advertTypes.add(new StoreSetting("WEBSITE_TRAFFIC", "Send more people to your website",R.drawable.www));
        advertTypes.add(new StoreSetting("APP_DOWNLOADS", "Get more people to install your App",R.drawable.app_shield));
        advertTypes.add(new StoreSetting("CHANNEL_PROMOTION", "Get more people to see and join your channel",R.drawable.subscribe));
        advertTypes.add(new StoreSetting("VIDEO_VIEWS", "Promote your video to get people's attention",R.drawable.video_camera));


        dynamicListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }
}
