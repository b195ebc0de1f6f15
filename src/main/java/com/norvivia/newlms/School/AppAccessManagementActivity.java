/*
 * Lists the users who hold an app role for the current school and lets the role be changed.
 * loadActivity must run first, since it builds the adapter over userArrayList and sets up the
 * EndlessListView whose load-more action is loadNotifications. That method appends the server's
 * users for the list's current position and count. Tapping a row offers removing the role or
 * viewing the profile, and the add menu item picks a user and assigns one of four roles. Both
 * paths go through updateAppRole, which posts to the server and, on an "OK" reply, sets the role
 * locally before running its completion callback.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppAccessManagementActivity extends ManagedActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessListView listView;
    DynamicListAdapter notificationAdapter;
    /**
     * Shared by the adapter, the paging callbacks and role removal; being final, it is only ever
     * changed in place.
     */
    final ArrayList<User> userArrayList = new ArrayList<>();
    School currentSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_access_management);
        currentSchool = getCurrentSchoolSingleton();
        // For an aggregator, a copy of the current school takes the fixed id, so the shared
        // singleton keeps its own.
        if (getCurrentSchoolSingleton().isAggregator(this)) {
            currentSchool = new School(currentSchool.toString());
            currentSchool.setId(currentSchool.getFixedId(this));

        }
        setTitle("App Access Management");
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView);
        TextView top, bottom;
        top = findViewById(R.id.empty_top);
        top.setText("No students yet");
        bottom = findViewById(R.id.empty_bottom);
        bottom.setVisibility(View.GONE);
        findViewById(R.id.empty_Layout).setOnClickListener(v -> {

        });
        loadActivity();

    }

    void loadActivity() {
        // Each row shows a User's name, institution, avatar and role; if binding throws, the
        // exception is swallowed and the row is returned as far as it was filled.
        notificationAdapter = new DynamicListAdapter(userArrayList, this) {


            @Override
            public View setUpView(View view, Object object, int position) {
                try {
                    TextView time = view.findViewById(R.id.sender_time);
                    TextView title = view.findViewById(R.id.title), senderName = view.findViewById(R.id.senderName);
                    User k = (User) object;
                    title.setText(k.getFullName());
                    senderName.setText(k.getInstitutionName());
                    CircleImageView userImage = view.findViewById(R.id.senderImage);
                    global.loadWebImage(userImage, Image.checkHttp(k.getImageUrl()), R.drawable.user, AppAccessManagementActivity.this);
                    time.setText(k.getRole());
                    view.setOnClickListener(view1 -> showUserOptions(k));
                } catch (Exception e) {
                }
                return view;
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.user_view_item_new;
            }

            @Override
            public boolean isFiltered(Object object, String constrain) {
                return false;
            }
        };
        listView.setAdapter(notificationAdapter);
        // Posted so the spinner and first load start only after the layout is attached.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        listView.setLoadMoreAction(() -> loadNotifications());
        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
    }

    @Override
    public void refreshUI() {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
    }

    private void showUserOptions(User k) {
        ArrayList<DynamicMenuButton> events = new ArrayList<>();
        // Sends an empty role with save false, which selects the removeapprole endpoint; the user
        // leaves the list only after an OK reply.
        events.add(new DynamicMenuButton("Remove Role", () -> {
            updateAppRole("", k, false, obj -> {
                userArrayList.remove(k);
                notificationAdapter.notifyDataSetChanged();
            });
        }));

        events.add(new DynamicMenuButton("View Profile", () -> {
            new ActionUtil(this).getUser(k.getId(), "Loading profile", objec -> {
                User user = (User) objec;
                user.viewProfile(this);
            }, false);
        }));

        showBottomSheet("Select Option", events, R.drawable.def_logo);

    }


    public void loadNotifications() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setUrl("functions.php?loadallaccess=true");
        // Paging parameters come from the list itself, its current position and data count.
        internetReader.addParams("position", listView.getPosition());
        internetReader.addParams("maximum", listView.getDataCount());
        internetReader.addParams("schoolid", currentSchool.getId());
        internetReader.addParams("youcampusid", getMyAccountSingleton().getInstitution());
        internetReader.setOnInternetCompleteListener(result -> {

            // notifyLoadingStarted runs before new rows are added and onLoadingComplete after
            // them, both on the same list, whether or not parsing succeeds.
            listView.notifyLoadingStarted(userArrayList);


            try {
                // A reply that User.parse cannot handle leaves the list unchanged and shows a
                // toast; the spinner is still stopped below.
                userArrayList.addAll(User.parse(result));

                notificationAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                toast("Could not connect");
            }
            listView.onLoadingComplete(userArrayList);
            swipeRefreshLayout.setRefreshing(false);
            // The empty layout is hidden once any row exists; with none it stays visible and its
            // text is reset. Nothing here shows it again once hidden.
            if (userArrayList.size() > 0) {
                findViewById(R.id.empty_Layout).setVisibility(View.GONE);

            } else {
                TextView top;
                top = findViewById(R.id.empty_top);
                top.setText("No students yet");

            }
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        // On a network error the spinner stops, a toast appears and the list shows a loading
        // error; no rows are added.
        internetReader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            listView.showLoadingError();
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_access, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Typing is consumed without filtering. Returning false on submit lets SearchView run its
        // default action, sending the query as a search to RecordClassScoreActivity through the
        // searchable info set below.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newstrring) {
                return true;
            }

        });
        SearchManager searchManager
                = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(
                        new ComponentName(this,
                                RecordClassScoreActivity.class)));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            // The finder returns a list, and only its first user is used. That user is not added
            // to userArrayList here, so a new role holder appears only after a later reload, and
            // each role's callback is empty.
            new ActionUtil(this).showUserFinder(obj -> {
                User k = ((ArrayList<User>) obj).get(0);
                ArrayList<DynamicMenuButton> events = new ArrayList<>();
                events.add(new DynamicMenuButton("Make Instructor", () -> {
                    updateAppRole("INSTRUCTOR", k, true, objec -> {
                    });
                }));
                events.add(new DynamicMenuButton("Make Marketer", () -> {
                    updateAppRole("MARKETER", k, true, objec -> {

                    });
                }));
                events.add(new DynamicMenuButton("Make Investor", () -> {
                    updateAppRole("INVESTOR", k, true, objec -> {

                    });
                }));

                events.add(new DynamicMenuButton("Make Admin", () -> {
                    updateAppRole("ADMIN", k, true, objec -> {

                    });
                }));
                showBottomSheet("Select Role", events, R.drawable.def_logo);

            }, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * role is the value sent and save picks the endpoint: true for updateapprole, false for
     * removeapprole. Example: save=false with role "" posts to removeapprole and shows "Removing "
     * plus the user's full name. The school id is taken from the singleton, not from
     * currentSchool.
     */
    public void updateAppRole(String role, User k, boolean save, OnActionCompleteListener action) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("functions.php?updateapprole=true");
        reader.setProgressMessage("Adding " + k.getFullName() + " as " + role.toLowerCase());
        if (!save) {
            reader.setUrl("functions.php?removeapprole=true");
            reader.setProgressMessage("Removing " + k.getFullName());
        }
        Map<String, String> vals = new HashMap<>();
        vals.put("userid", k.getId());
        vals.put("role", role);

        vals.put("schoolid", getCurrentSchoolSingleton().getId());
        reader.setParams(vals);
        reader.setShowProgress(true);
        reader.setOnInternetCompleteListener(result -> {
            // Any reply other than OK, in any case, is shown as an alert and triggers a full
            // reload; the callback is not run.
            if (!result.equalsIgnoreCase("OK")) {
                showAlert(result);
                refreshUI();
                return;
            }
            if (save) {
                showAlert(k.getFullName() + "'s role has been updated");
            } else {
                showAlert(k.getFullName() + " has been removed");
            }
            // On success the role is set on the user and the rows are redrawn before the callback
            // runs, so Remove Role's callback acts on the updated user.
            k.setRole(role);
            notificationAdapter.notifyDataSetChanged();


            action.onComplete(null);
        });

        // Network errors only show an alert; the callback is not run and the list is left as it
        // is.
        reader.setOnErrorListener(error -> showAlert(error));
        reader.start();
    }
}
