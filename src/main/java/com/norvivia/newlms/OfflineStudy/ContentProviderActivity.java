/*
 * Screen that lists libraries and opens the chosen one. With loadOnline as initialised, onCreate
 * loads the Database on a background task, then builds the list adapter and fills four fixed
 * memory-card entries. In the online branch, the cached server list for the account is parsed,
 * shown with an extra hosting entry whose id is "-1", and refreshed by swipe. Tapping an offline
 * row clears the trial flag, may update the database version, runs the entry's callback and opens
 * OfflineVideoActivity. Tapping an online row opens VideoHomeActivityMy. The single
 * contentProviders list is handed to the adapter and is cleared or appended in place, and adapter
 * refreshes follow those changes.
 */
package com.norvivia.newlms.OfflineStudy;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.SDCardScanner;
import com.norvivia.newlms.Utils.SuccessFailActionCompleteListener;
import com.norvivia.newlms.Utils.TaskLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentProviderActivity extends ManagedActivity {
    /**
     * Final, so the same list instance stays attached to the adapter while loadOfflineContents
     * clears it and parseCPs appends to it.
     */
    final ArrayList<ContentProvider> contentProviders = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicRecyclerAdapter adapter;
    Button button;
    Database dbHelper;
    /**
     * As initialised, onCreate takes the offline branch.
     */
    boolean loadOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_provider_fragment);
        setTitle("Offline Study");
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        button = findViewById(R.id.button3);
        dbHelper = new Database(global, this);
        // Only parseCPs enables the button, and parseCPs runs only in the online branch.
        button.setEnabled(false);
        findViewById(R.id.purchase).setOnClickListener(v -> {
            // In demo mode the purchase button shows an alert and does not start a purchase.
            if(getCurrentSchoolSingleton().isDemoMode(this)){
                showAlert("Content development is still in progress. Please check back later");
                return;
            }
            new ActionUtil(this).buyMemoryCards();
        });
        if(loadOnline){
            loadPage();
            // A swipe fetches again and passes the parsed list to parseCPs.
            swipeRefreshLayout.setOnRefreshListener(() -> getContentProviders(swipeRefreshLayout, o -> {
                parseCPs(o);
            }));
            // Shows the last saved server list right away; the key is the account id plus
            // "providers", the same key getContentProviders writes.
            parseCPs(parseContentProviders(global.readrec(getMyAccountSingleton().getId() + "providers")));//load from saved record
        }else{
            swipeRefreshLayout.setOnRefreshListener(() -> {
                loadOfflineContents();
                // The offline reload runs synchronously, so the spinner stops at once; adapter can
                // still be null if the user swipes before the background load finishes.
                swipeRefreshLayout.setRefreshing(false);
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            });
            new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
                @Override
                public Object runTask() {
                    // Runs off the UI thread on a new Database instance, separate from dbHelper.
                    new Database(global, ContentProviderActivity.this).load();
                    return null;
                }

                @Override
                public void onComplete(Object result) {
                    // The adapter is created first and the entries are filled in after it.
                    loadRecycler();
                    loadOfflineContents();
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgress(int percentCompleted) {

                }
            }).start();
        }
    }

    /**
     * Expects the ArrayList<ContentProvider> returned by parseContentProviders (an unchecked
     * cast), then appends the id "-1" hosting entry last, which rows treat as the call-to-host
     * action.
     */
    private void parseCPs(Object result) {
        ContentProvider contentProvider = new ContentProvider();
        contentProvider.setName("Host your e-Learning Videos Here.");
        contentProvider.setSubtitle("Tap to Apply");
        contentProvider.setId("-1");
        contentProviders.addAll((ArrayList<ContentProvider>) result);
        contentProviders.add(contentProvider);
        dbHelper.load();
        loadRecycler();

        button.setEnabled(true);
    }

    void loadOfflineContents(){
        contentProviders.clear();
        // Reset here before any row is tapped; each entry's callback sets it again on click.
        Application.isSeniorSchool = true;//by default
        // Arguments are id, label, icon, tag file, version, compulsory subject, min GB and max GB.
        // For example, the 8GB entry accepts a measured size above 6 GB and up to 8 GB. All three
        // senior entries share ss.db, so an existing tag file marks all three available.
        contentProviders.add(new ContentProvider("3", "Senior Secondary School (8GB)",  R.drawable.sdcard, "ss.db", "2015", "Biology", 6, 8, result -> Application.isSeniorSchool = true));
        contentProviders.add(new ContentProvider("4", "Senior Secondary School (16GB)",  R.drawable.sdcard, "ss.db","2018", "Biology", 8, 16, result -> Application.isSeniorSchool = true));
        contentProviders.add(new ContentProvider("5", "Senior Secondary School (32GB)",  R.drawable.sdcard, "ss.db", "2017", "Biology", 16, 32, result -> {
            global.saverec("sdclass", "4");
            Application.isSeniorSchool = true;
        }));
        contentProviders.add(new ContentProvider("1", "Junior Secondary School",  R.drawable.sdcard, "jss.db", "j2015", "Basic Science", 3, 8, result -> Application.isSeniorSchool = false));
        // In demo mode the list is skipped: index 2 (the 32GB senior entry, id "5") opens directly
        // without running its click callback, and this screen closes.
        if(getCurrentSchoolSingleton().isDemoMode(this)){
            Application.isProductTrialMode = false;
            startOfflineVideos(contentProviders.get(2));
            finish();
        }
    }


    void startOfflineVideos(ContentProvider contentProvider){
        Intent focus = new Intent(this, OfflineVideoActivity.class);
        // OfflineVideoActivity receives the entry id under "key" and the label under "name".
        focus.putExtra("key", contentProvider.getId());
        focus.putExtra("name", contentProvider.getName());
        startActivity(focus);
    }

    void loadPage(){
        // Posted so the spinner is set after the layout is ready. The empty listener discards the
        // parsed result, so only the saved record is updated.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);

            getContentProviders(swipeRefreshLayout, o -> {

            });
        });
    }

    void loadRecycler(){
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // A new adapter is created on each call and stored in the field that search filtering and
        // refresh use.
        recyclerView.setAdapter(adapter = new DynamicRecyclerAdapter(this, contentProviders) {
            @Override
            public void getView(int index, Object item, View itemView) {
                ContentProvider contentProvider = (ContentProvider) item;
                TextView textView = itemView.findViewById(R.id.name), subTitle = itemView.findViewById(R.id.subtitle);
                textView.setText(contentProvider.getName());
                ImageView image = itemView.findViewById(R.id.state);
                // Availability is checked again on every bind, so a rebind after a scan shows new
                // results; sdCardSize stays cached once it is nonzero.
                boolean availableInPhone = contentProvider.isAvailableInPhone(ContentProviderActivity.this);
                subTitle.setText((availableInPhone)? contentProvider.getSubtitle() : "Memory Card Not Available in Device");
                image.setImageResource(availableInPhone? R.drawable.ic_verified : R.drawable.cancel);
                ImageView img = itemView.findViewById(R.id.imageView21);
                // Only online entries load a web image; the hosting entry falls back to the sdcard
                // icon and other entries to a different placeholder.
                if(!contentProvider.isOffline()){
                    global.loadWebImage(img, contentProvider.getImage(), contentProvider.getId().equals("-1")? R.drawable.sdcard: R.drawable.thinkingmaths, ContentProviderActivity.this);
                }

                itemView.setOnClickListener(v -> {
                    if(contentProvider.isOffline()) {
                        Application.isProductTrialMode = false;
                        // Entries built with version "0", such as the four-argument constructor's,
                        // skip the database version update.
                        if(!contentProvider.getVersionCode().equals("0")) {
                            dbHelper.load();
                            dbHelper.updateDbVersion(contentProvider.getVersionCode());
                        }
                        if(contentProvider.onActionCompleteListener != null){
                            contentProvider.onActionCompleteListener.onComplete("");
                        }
                        // Entries marked non-default run only their callback and do not open the
                        // video screen.
                        if(contentProvider.isDefault()) {
                            startOfflineVideos(contentProvider);
                        }
                    }else {
                        // The hosting entry starts a call to the customer care line and does not
                        // open a library.
                        if(contentProvider.getId().equals("-1")){
                            startVideoHostingApplication();
                            return;
                        }
                        // Online libraries pass their subjects as the raw JSON array text.
                        Intent focus = new Intent(getApplicationContext(), VideoHomeActivityMy.class);
                        focus.putExtra("id", contentProvider.getId());
                        focus.putExtra("title", contentProvider.getName());
                        focus.putExtra("subjects", contentProvider.getJsonSubjectsArray());
                        startActivity(focus);
                    }
                });
            }

            @Override
            public boolean isFiltered(Object object, String text) {
                ContentProvider provider = (ContentProvider) object;
                // Case-insensitive substring match on the library name.
                return provider.getName().toLowerCase().contains(text.toLowerCase());
            }

            @Override
            public int getLayout() {
                return R.layout.content_provider_item_flat;
            }
        });
        recyclerView.setLayoutManager(adapter.getVerticalLayoutManager());
    }

    private void startVideoHostingApplication() {
        call(Global.customerCareLine);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_providers, menu);
        // Add and edit items are shown only to accounts whose role is editor.
        menu.findItem(R.id.addprovider).setVisible(getMyAccountSingleton().getAppRole().isEditor());
        menu.findItem(R.id.editprovider).setVisible(getMyAccountSingleton().getAppRole().isEditor());
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_dist));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    // Exceptions are swallowed, for example when the adapter is still null before
                    // the list loads.
                    adapter.getFilter().filter(newText);
                }catch (Exception e){
                    //
                }
                return true;
            }
        });
        // Customize searchView
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(new ComponentName(this, ContentProviderActivity.class)));
        searchView.setIconifiedByDefault(false);
        // Assumes current activity is the searchable activity

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.addprovider) {
            // The dialog returns a name and an image; the new provider is created with an empty id
            // and group, then loadPage fetches again.
            new FunctionCaller(this).showEmailProviderDialog("Provider Name", "Provider Image", (name, image) -> {
                new ContentProviderActions(this).addProvider("", name, image, true, "",  result -> {
                    loadPage();
                });
            });
        }
        if(id == R.id.scan){
            // After a successful folder check, the rows are rebound so that each entry's
            // availability is evaluated again.
            new SDCardScanner(this).verifyFolders(-1, true, new SuccessFailActionCompleteListener() {
                @Override
                public void onSuccess() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail() {
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    public void getContentProviders(SwipeRefreshLayout searchView, OnActionCompleteListener onInternetActionListener) {
        // A null group means no groupid parameter is sent.
        getContentProviders(null, searchView, onInternetActionListener);
    }

    public void getContentProviders(String groupID, SwipeRefreshLayout swipeRefreshLayout, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getcontentproviders=true");
        if (groupID != null)
            internetReader.addParams("groupid", groupID);
        // The progress dialog is shown only when there is no swipe spinner to show progress
        // instead.
        internetReader.setShowProgress(swipeRefreshLayout == null);
        internetReader.setProgressMessage("Loading library. Please wait");
        internetReader.setOnInternetCompleteListener(json -> {
            if(swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            // The raw response is saved before parsing, so the cache keeps the server text even if
            // parsing yields nothing.
            global.saverec(getMyAccountSingleton().getId() + "providers", json);
            onActionCompleteListener.onComplete(parseContentProviders(json));
        });
        internetReader.setOnErrorListener(result -> {
            if(swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect.");
        });
        internetReader.start();
    }


    /**
     * Invalid JSON gives an empty list; a bad element stops the loop but keeps the entries parsed
     * before it. Each element becomes an online ContentProvider.
     */
    public ArrayList<ContentProvider> parseContentProviders(String json){
        ArrayList<ContentProvider> contentProviders = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            contentProviders.clear();
            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                contentProviders.add(new ContentProvider(jsonObject));
            }
        }catch (Exception ex){
            //
        }
        return contentProviders;
    }

}
