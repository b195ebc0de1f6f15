/*
 * Lists a school's dashboard categories in a pull-to-refresh list and lets school owners create,
 * rename, re-level and delete them through requests to the server's functions.php endpoint.
 * refreshUI shows the spinner and calls loadData, which fetches the categories for the current
 * account and school and refills the shared list the adapter renders. Owners open the edit flows
 * with a long press on a row, and they add categories from the options menu. Every edit or add
 * request ends either in an alert that reloads the list when dismissed, or in a toast when the
 * connection fails.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.DashboardCategory;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

public class DashboardManagerActivity extends ManagedActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list object is final and is handed to the adapter in onCreate; loadData clears and
     * refills this same list and then notifies the adapter, instead of assigning a new list.
     */
    final ArrayList<DashboardCategory> dashboardCategories = new ArrayList<>();

    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_manager);

        RecyclerView recyclerView = findViewById(R.id.recycler);

        swipeRefreshLayout =
                findViewById(R.id.activity_main_swipe_refresh_layout);

        TextView empty_top = findViewById(R.id.empty_top);
        TextView empty_bottom = findViewById(R.id.empty_bottom);
        empty_top.setText("No data for dashboard found");
        empty_bottom.setText("Tap to refresh");

        // Each row shows the category name and a bitmap built from that name; the row's listeners
        // capture that row's category.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, dashboardCategories) {
            @Override
            public void getView(int position, Object root, View view) {
                TextView title = view.findViewById(R.id.title);
                DashboardCategory category = (DashboardCategory) root;
                title.setText(category.getName());
                ((ImageView) view.findViewById(R.id.side_image)).setImageBitmap(Global.getFirstTextDrawable(category.getName(),false));

                // A plain tap does nothing; only the long press below starts any action.
                view.setOnClickListener(view1 -> {

                });

                // Only school owners get the edit options
                view.setOnLongClickListener(view1 -> {
                    // For non-owners the long press is consumed by returning true, so nothing is
                    // shown and no other handler gets the event.
                    if (!getMyAccountSingleton().isSchoolOwner())
                        return true;
                    showEditOptions(category);
                    vibrate();
                    return true;
                });
            }

            @Override
            public boolean isFiltered(Object o, String query) {
                return ((Group) o).getName().toLowerCase().contains(query);
            }

            @Override
            public int getLayout() {
                return R.layout.dashboard_item;
            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        // refreshUI posts on swipeRefreshLayout, so the field must be assigned above before this
        // call or the post would fail on a null reference.
        refreshUI();

        swipeRefreshLayout.setOnRefreshListener(this::loadData);
    }
    /**
     * Builds the owner's bottom sheet with three actions; each one opens a dialog or confirmation
     * before anything is sent to the server.
     */
    private void showEditOptions(DashboardCategory dashboardCategory) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Rename Category", () -> editCategory(dashboardCategory)));

        buttons.add(new DynamicMenuButton("Category Level", () -> editCategoryLevel(dashboardCategory)));

        buttons.add(new DynamicMenuButton("Delete Category", () -> {
            removeCategoryLevel(dashboardCategory);
        }));

        showBottomSheet("Options", buttons, R.drawable.def_logo);
    }
    /**
     * Asks for confirmation, then deletes the whole category on the server by its id; cancelling
     * sends nothing.
     */
    private void removeCategoryLevel(DashboardCategory dashboardCategory) {
        showAlert("Delete category?", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(DashboardManagerActivity.this);
                internetReader.setUrl("functions.php?removedashboardcategory=true");
                internetReader.addParams("id", dashboardCategory.getId());
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Deleting category");
                // The list reloads on any completed reply; the reply text is not checked here as
                // it is in the edit and add flows.
                internetReader.setOnInternetCompleteListener(s -> refreshUI());
                internetReader.setOnErrorListener(volleyError -> {
                    toast("Could not connect");
                });
                internetReader.start();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void editCategory(DashboardCategory dashboardCategory) {
        showTextProviderDialog("Name of Category", dashboardCategory.getName(), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                // The empty third argument goes out as the "levels" parameter; the level itself is
                // changed only through editCategoryLevel.
                uploadEditedDept(dashboardCategory, name, "");
            }

            @Override
            public void onCancel() {

            }
        });
    }
    private void editCategoryLevel(DashboardCategory dashboardCategory) {
        // Uses a number-only keyboard, pre-filled with the current level, and passes the entered
        // text unchanged to uploadEditedLevel.
        showTextProviderDialog("Category Level", dashboardCategory.getLevel(), InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                uploadEditedLevel(dashboardCategory, name);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Sends the new name for the category id; an empty name is rejected locally with a toast and
     * never reaches the server.
     */
    private void uploadEditedDept(DashboardCategory dashboardCategory, String name, String levels) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editdashboardcategory=true");
        internetReader.addParams("name", name);
        internetReader.addParams("levels", levels);
        internetReader.addParams("id", dashboardCategory.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing category name");
        internetReader.setOnInternetCompleteListener(s -> {
            // Success is the plain reply "OK" compared without case, so "ok" also counts; any
            // other body, such as a server error message, is shown word for word in an alert and
            // the list is not reloaded.
            if (s.equalsIgnoreCase("OK")) {
                showAlert("Category updated successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        // The reload happens only when the user presses the alert's OK button.
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "OK");
            } else {
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(volleyError -> {
            toast("Could not connect");
        });
        internetReader.start();
    }
    private void uploadEditedLevel(DashboardCategory dashboardCategory, String name) {
        // Only emptiness is checked here, so the toast reuses the name message; beyond that the
        // level text is limited only by the numeric keyboard.
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?updatedashboardcategorylevel=true");
        internetReader.addParams("level", name);
        internetReader.addParams("id", dashboardCategory.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Editing category level");
        internetReader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                showAlert("Category updated successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "OK");
            } else {
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(volleyError -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getMyAccountSingleton().isSchoolOwner())
            getMenuInflater().inflate(R.menu.menu_youcampus_schools, menu);
        // Returns true even when nothing was inflated, which is the case for non-owners.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == R.id.add) {
            // Opens an empty name prompt with Save and Cancel buttons; a submitted name goes to
            // addNewCategory, which rejects an empty one.
            showTextProviderDialog("Category Name", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String name) {
                    addNewCategory(name);
                }

                @Override
                public void onCancel() {

                }
            }, "Save", "Cancel");

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void addNewCategory(String name) {
        if (name.isEmpty()) {
            toast("Please enter a valid name");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?newdashboardcategory=true");
        internetReader.addParams("name", name);
        // The new category is created under the school id from the current-school singleton, the
        // same sid that loadData sends.
        internetReader.addParams("sid", getCurrentSchoolSingleton().getFixedSchoolID(this));
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new category");
        internetReader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                showAlert("New Category created successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "OK");
            } else {
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(volleyError -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    /**
     * Fetches every category for this account and school in one request; there is no paging.
     */
    private void loadData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?getdashboardcategories=true");
        internetReader.addParams("id", getMyAccountSingleton().getId());
        internetReader.addParams("sid", getCurrentSchoolSingleton().getFixedSchoolID(this));
        // No progress dialog is shown because the swipe spinner marks the load; both the success
        // path and the error path turn that spinner off.
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading quiz");
        internetReader.setOnInternetCompleteListener(s -> {
            // Clearing before addAll replaces the contents, so repeated refreshes do not duplicate
            // rows.
            dashboardCategories.clear();
            dashboardCategories.addAll(DashboardCategory.parse(s));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setOnErrorListener(volleyError -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public void refreshUI() {
        // The spinner and the load are posted to the view's message queue, so when refreshUI is
        // called from onCreate they run after onCreate returns.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        });
        // The parent's refreshUI runs at once, before the posted load has started.
        super.refreshUI();
    }
}
