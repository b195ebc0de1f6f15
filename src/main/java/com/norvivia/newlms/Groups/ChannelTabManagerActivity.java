/*
 * Shows a group's sections (tabs) in a list and lets the user create, rename, reorder or delete
 * them on the server. The group comes in as JSON in the "data" intent extra, and its tabs are
 * copied into groupTabs, the list that backs the adapter. Each edit posts to a functions.php
 * endpoint through InternetReader. When the reply is "OK" in any letter case, reloadPage fetches
 * the group again, refills groupTabs in place, and refreshes both the adapter and the empty-state
 * panel. Any other reply is shown to the user as a toast.
 */
package com.norvivia.newlms.Groups;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONException;

public class ChannelTabManagerActivity extends ManagedActivity {
    Group group;
    public ListView listView;
    public DynamicListAdapter adapter;
    /**
     * The adapter holds this exact list instance, so it is only ever cleared and refilled, never
     * reassigned; a new list would leave the adapter drawing stale data.
     */
    final ArrayList<GroupTab> groupTabs = new ArrayList<>();
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_tab_manager);
        listView = findViewById(R.id.listView);
        final    TextView emptyTextTop = findViewById(R.id.empty_top);
        final    TextView emptyTextBot  = findViewById(R.id.empty_bottom);
        emptyTextTop.setText("You haven't created any section yet");
        emptyTextBot.setText("Tap to create one now. Eg. \"Video Lessons\", \"Audio Lessons\", \"Past Questions...\"");
        View emptyBtn = findViewById(R.id.signupx);
        // The empty-state button opens the same create-tab dialog as the "add" menu item.
        emptyBtn.setOnClickListener(v -> createNewTab());
        // Shown by default; setUpEmptyLayout hides it as soon as the group turns out to have tabs.
        findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // The spinner is stopped only in reloadPage's success callback, so a failed group fetch
        // leaves it spinning.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            reloadPage();
        });
        
        // Must run after listView is looked up, because setUpActivity attaches the adapter to it.
        setUpActivity();
    }

    public void setUpActivity(){
        try {
            group = new Group(getIntent().getStringExtra("data"));
        } catch (JSONException ignored) {}

        setTitle(group.getName());
        // The later call wins, so the screen title shows "Channel Sections" rather than the group
        // name.
        setTitle("Channel Sections");
        // Tabs are loaded before the adapter is built, so the first draw already shows them and
        // the empty panel is set correctly.
        groupTabs.addAll(group.getGroupTabs());
        setUpEmptyLayout();

        adapter = new DynamicListAdapter(groupTabs, this) {
            @Override
            public View setUpView(View view, Object mainObject, int position) {
                final GroupTab tab = (GroupTab) mainObject;
                TextView nameView = view.findViewById(R.id.text1);
                nameView.setText(tab.getName());
                // Tapping a row opens a bottom sheet whose three actions all act on this row's
                // tab.
                view.setOnClickListener(v -> {
                    ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
                    buttons.add(new DynamicMenuButton("Rename Tab", () -> {
                        showTextProviderDialog("Type New Name", tab.getName(), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSelection(String selection) {
                                renameTab(tab, selection);
                            }
                        });
                    }));
                    // The current level is prefilled, and whatever text is entered goes to the
                    // server unchanged, with no numeric check on this side.
                    buttons.add(new DynamicMenuButton("Update Tab Order", () -> showTextProviderDialog("Type New Tab Level", tab.getLevel(), InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSelection(String selection) {
                            updateTabLevel(tab, selection);
                        }
                    })));
                    // In the alert, the "Delete" button fires onSelect and so removeTab, while
                    // "Cancel" does nothing.
                    buttons.add(new DynamicMenuButton("Delete Tab", () -> showAlert("Click delete to remove this tab", new OnAlertButtonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSelect() {
                            removeTab(tab);
                        }
                    }, "Delete", "Cancel")));
                    showBottomSheet(tab.getName(), buttons, R.drawable.def_logo);
                });
                return view;
            }

            @Override
            public int getView(int position, Object mainObject) {
                // Every row inflates the same item layout, which holds just the name text.
                return R.layout.settings_fragment_item;
            }

            @Override
            public boolean isFiltered(Object mainObject, String filter) {
                // No item is ever reported as filtered.
                return false;
            }


        };
        listView.setAdapter(adapter);

    }
    /**
     * Sends tabid and level to the settablevel endpoint with a progress message. On "OK" it toasts
     * and reloads the list. Any other reply text is toasted as-is, and a connection error gives a
     * fixed "Could not connect." toast.
     */
    public void updateTabLevel(final GroupTab tab, final String newLevel) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?settablevel=true");
        internetReader.addParams("tabid",tab.getId());
        internetReader.addParams("level",newLevel);
        internetReader.setProgressMessage("Updating tab order. Please wait");
        internetReader.setOnErrorListener(e -> toast("Could not connect."));
        internetReader.setOnInternetCompleteListener(responseText -> {
            // Because the literal is the receiver, a null response simply fails the match and
            // falls through to the toast.
            if ("OK".equalsIgnoreCase(responseText)) {
                toast("Tab order updated");
                reloadPage();
            } else toast(responseText);
        });
        internetReader.start();
    }
    /**
     * Follows the same request-and-reply pattern as updateTabLevel, but sends the new name to the
     * edittab endpoint.
     */
    public void renameTab(final GroupTab tab, final String newName) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?edittab=true");
        internetReader.addParams("tabid",tab.getId());
        internetReader.addParams("name",newName);
        internetReader.setProgressMessage("Renaming tab. Please wait");
        internetReader.setOnErrorListener(e -> toast("Could not connect."));
        internetReader.setOnInternetCompleteListener(responseText -> {
            if ("OK".equalsIgnoreCase(responseText)) {
                toast("Tab Renamed");
                reloadPage();
            } else toast(responseText);
        });
        internetReader.start();
    }
    /**
     * Follows the same pattern, sending only the tab id to the deletetab endpoint.
     */
    public void removeTab(final GroupTab tab) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?deletetab=true");
        internetReader.addParams("tabid",tab.getId());
        internetReader.setProgressMessage("Removing tab. Please wait");
        internetReader.setOnErrorListener(e -> toast("Could not connect."));
        internetReader.setOnInternetCompleteListener(responseText -> {
            if ("OK".equalsIgnoreCase(responseText)) {
                toast("Tab Removed");
                reloadPage();
            } else toast(responseText);
        });
        internetReader.start();
    }
    /**
     * Follows the same pattern, but the request is keyed by the group's id, because a new tab does
     * not have an id of its own yet.
     */
    public void addTab(final String name) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addtab=true");
        internetReader.addParams("groupid",group.getId());
        internetReader.addParams("name",name);
        internetReader.setProgressMessage("Creating new tab. Please wait");
        internetReader.setOnErrorListener(e -> toast("Could not connect."));
        internetReader.setOnInternetCompleteListener(responseText -> {
            if ("OK".equalsIgnoreCase(responseText)) {
                toast("New Tab Created");
                reloadPage();
            } else toast(responseText);
        });
        internetReader.start();
    }
    @SuppressLint("NotifyDataSetChanged")
    public void reloadPage() {
        // Fetches the group by id again, and the callback replaces the group field with the fresh
        // copy.
        new ActionUtil(this).getGroup(group.getId(), serializableObject -> {
            group = (Group)serializableObject;
            // Clearing and refilling keeps the adapter's list reference valid, and
            // notifyDataSetChanged then redraws every row.
            groupTabs.clear();
            groupTabs.addAll(group.getGroupTabs());
            setUpEmptyLayout();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
    }
    void  setUpEmptyLayout(){
        // For example, 0 tabs gives VISIBLE and the prompt shows, while 3 tabs give GONE.
        int vis = groupTabs.size() > 0  ? View.GONE : View.VISIBLE;
        findViewById(R.id.empty_Layout).setVisibility(vis);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        // The "done" item is hidden, so "add" is the only menu item this screen handles.
        menu.findItem(R.id.done).setVisible(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.add) {
            createNewTab();
        }
        // The superclass still runs after "add" is handled, so other items keep their default
        // behaviour.
        return super.onOptionsItemSelected(item);
    }
    private void createNewTab() {
        showTextProviderDialog("Type Tab Name", "",InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelection(String selection) {
                addTab(selection);
            }
        });
    }
    /**
     * Back leaves through exitWithEmptyIntent instead of the default back handling.
     */
    public void onBackPressed() {
        exitWithEmptyIntent();
    }

}
