/*
 * Lets an editor manage the tabs (sections) of one language topic. setUpActivity parses the topic
 * from the "data" intent extra as JSON, seeds sectionArrayList with its sections and binds them to
 * the inherited list view. Tapping a row opens a bottom sheet to rename, reorder or delete that
 * tab, and the options menu's add item asks for a new tab name. Each change is sent to a
 * functions.php endpoint; when the server replies "OK", ignoring case, reloadPage fetches the tab
 * list again by topic id, and any other reply is shown as a toast.
 */
package com.norvivia.newlms.LanguageTraining;

import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Groups.ChannelTabManagerActivity;
import com.norvivia.newlms.Objects.Section;
import com.norvivia.newlms.Objects.Topic;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageTabManagerActivity extends ChannelTabManagerActivity {
    /**
     * Kept final and changed only in place (clear plus addAll), so the adapter built on it keeps
     * seeing the same list after every reload.
     */
    final ArrayList<Section> sectionArrayList = new ArrayList<>();
    /**
     * Set in setUpActivity; its id is later sent as "topicid" when reloading and as "groupid" when
     * adding a tab, so those calls depend on setup having run first.
     */
    Topic currentLanguageTopic;

    @Override
    public void setUpActivity() {
        try {
            currentLanguageTopic = new Topic(new JSONObject(getIntent().getStringExtra("data")));
            sectionArrayList.addAll(currentLanguageTopic.getSectionArrayList());
        } catch (JSONException e) {

        }
        setTitle(currentLanguageTopic.getTitle());
        // The adapter is stored in the inherited field, so reloadPage can notify it once the list
        // contents have been replaced.
        adapter = new DynamicListAdapter(sectionArrayList, this) {
            @SuppressWarnings("unchecked")
            @Override
            public View setUpView(View view, Object object, int position) {
                final Section section = (Section) object;
                ((TextView) view.findViewById(R.id.text1)).setText(section.getTitle());
                // The menu is rebuilt on every tap, and each button captures this row's section,
                // so rename, reorder and delete act only on the tab that was tapped.
                view.setOnClickListener(v -> {
                    ArrayList<DynamicMenuButton> itemList = new ArrayList<>();
                    itemList.add(new DynamicMenuButton("Rename Tab", () -> showTextProviderDialog("Type New Name", section.getTitle(), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                        @Override
                        public void onSelection(String inputValue) {
                            renameTab(section, inputValue);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })));
                    // The dialog is prefilled with the tab's current level, and the typed text is
                    // sent to the server unchanged as the "level" parameter; the new order appears
                    // only after the reload.
                    itemList.add(new DynamicMenuButton("Update Tab Order", () -> showTextProviderDialog("Type New Tab Level", section.getLevel(), InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                        @Override
                        public void onSelection(String inputValue) {
                            updateTabLevel(section, inputValue);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })));
                    // Only the "Delete" button (onSelect) removes the tab; "Cancel" does nothing.
                    itemList.add(new DynamicMenuButton("Delete Tab", () -> showAlert("Click delete to remove this tab", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            removeTab(section);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Delete", "Cancel")));

                    showBottomSheet(section.getTitle(), itemList, R.drawable.def_logo);
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String filter) {
                return false;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.settings_fragment_item;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void reloadPage() {
        // Progress display is turned off here, and on success the swipe-refresh spinner is
        // stopped, so a pull-to-refresh shows only that spinner.
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getlanguagetabs=true");
        reader.addParams("topicid", currentLanguageTopic.getId());
        reader.setProgressMessage("Updating tab order. Please wait");
        reader.setShowProgress(false);
        reader.setOnErrorListener(s -> toast("Could not connect."));
        reader.setOnInternetCompleteListener(s -> {
            // The old list is cleared before the parsed result is added, so renamed or deleted
            // tabs do not linger next to the fresh entries.
            sectionArrayList.clear();
            sectionArrayList.addAll(Section.parse(s));
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        });
        reader.start();
    }

    /**
     * Same request pattern as renameTab, removeTab and addTab: build a reader, set the endpoint
     * and parameters, then on an "OK" reply toast a confirmation and reload.
     */
    public void updateTabLevel(Section section, String newLevel) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?setlanguagetablevel=true");
        reader.addParams("tabid", section.getId());
        reader.addParams("level", newLevel);
        reader.setProgressMessage("Updating tab order. Please wait");
        reader.setOnErrorListener(s -> toast("Could not connect."));
        reader.setOnInternetCompleteListener(s -> {
            // equalsIgnoreCase means "ok" or "Ok" also count as success, but "OK " with trailing
            // whitespace does not and would be toasted as a message.
            if ("OK".equalsIgnoreCase(s)) {
                toast("Tab order updated");
                reloadPage();
            } else {
                toast(s);
            }
        });
        reader.start();
    }

    public void renameTab(Section section, String newName) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?editlanguagetab=true");
        reader.addParams("tabid", section.getId());
        reader.addParams("name", newName);
        reader.setProgressMessage("Renaming tab. Please wait");
        reader.setOnErrorListener(s -> toast("Could not connect."));
        reader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)) {
                toast("Tab Renamed");
                reloadPage();
            } else {
                toast(s);
            }
        });
        reader.start();
    }

    public void removeTab(Section section) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?deletelanguagetab=true");
        reader.addParams("tabid", section.getId());
        reader.setProgressMessage("Removing tab. Please wait");
        reader.setOnErrorListener(s -> toast("Could not connect."));
        reader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)) {
                toast("Tab Removed");
                reloadPage();
            } else {
                toast(s);
            }
        });
        reader.start();
    }

    @Override
    public void addTab(String tabName) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?addlanguagetab=true");
        // The same topic id is sent here under "groupid", while reloadPage sends it as "topicid";
        // each endpoint expects its own parameter name.
        reader.addParams("groupid", currentLanguageTopic.getId());
        reader.addParams("name", tabName);
        reader.setProgressMessage("Creating new tab. Please wait");
        reader.setOnErrorListener(s -> toast("Could not connect."));
        reader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)) {
                toast("New Tab Created");
                reloadPage();
            } else {
                toast(s);
            }
        });
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        // The "done" item from the shared tab menu is hidden, leaving "add" as the only item this
        // screen handles itself.
        menu.findItem(R.id.done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // An empty default means the user starts from a blank name; on confirmation the text
            // goes straight to addTab.
            showTextProviderDialog("Type Tab Name", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String inputValue) {
                    addTab(inputValue);
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }
        // Any other menu item falls through to the parent activity's handling.
        return super.onOptionsItemSelected(item);
    }
}
