/*
 * Base screen that lists school users in a searchable grid, filtered by class, arm, term and
 * subject. Subclasses supply the network fetch (connect), the parsing (parseData), the per-user
 * menu options and which filters matter. Filters are kept in settings so the screen reopens on the
 * last choice. Each fetched response is cached under a key built from the current filters:
 * loadPreviousData shows the cached copy at once, and loadData later replaces it with fresh data.
 * All rows come from the shared students list, and setUpRecycler rebuilds the adapter over it
 * after each load.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public abstract class AbstractUserViewActivityMy extends ManagedActivity {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    public final ArrayList<User> students = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    protected String currentClass = "";
    protected String currentSubClass = "";
    protected String currentTerm = "";
    protected String currentSubject = "";
    protected String currentHostel = "";
    protected String currentRoom = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The recycler is set up before the swipe layout is looked up, so the screen shows
        // whatever is already in students.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_view_students);
        setUpRecycler();
        setTitle(myCurrentSchool.getName());
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        currentClass = getSettings("class");
        currentSubClass = getSettings("subclass");
        currentTerm = getSettings("term");
        currentSubject = getSettings("subject");

        // Staff lists skip the filter checks: cached data is shown first, then a fresh fetch runs
        // and the title is set to "All Staff".
        if (getUserType().equalsIgnoreCase("TEACHER")) {
            loadPreviousData();
            mSwipeRefreshLayout.post(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
                connect(data -> {
                    loadData(data);
                });
                setTitle("All Staff");
            });
        } else {


            // Any filter the subclass requires but has no saved value forces the chooser. doFinish
            // is true, so cancelling it closes the screen because nothing could be listed.
            if ((currentClass.equals("") && showClass()) || (currentSubClass.equals("") && showArms()) || (currentTerm.equals("") && showTerms()) || (currentSubject.equals("") && showSubjects())) {

                showClassDialog(true);
            } else {
                // Posting to the layout lets the refresh spinner show once the view is attached.
                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    connect(data -> {
                        loadData(data);
                    });
                    setTitle(myCurrentSchool.findClassById(currentClass) + " " + myCurrentSchool.findArmById(currentSubClass));
                });
            }
        }

        // Pull-to-refresh fetches again with the current filters and keeps the current title.
        mSwipeRefreshLayout.setOnRefreshListener(() ->
        {
            connect(data -> {
                loadData(data);
            });
        }
        );

    }

    public Class<?> getProfileViewClass() {
        return SchoolUserProfileViewActivity.class;
    }

    /**
     * Handles every fetch response in four steps: stop the spinner, cache the raw string under the
     * current filter key, parse it, and rebuild the list. The response is cast to String, so
     * connect must deliver a String.
     */
    private void loadData(Object data) {
        mSwipeRefreshLayout.setRefreshing(false);
        String dt = (String) data;
        saveData(dt);
        // The list returned by parseData is not used here. The adapter reads the students field,
        // so parseData must fill that field for rows to appear.
        parseData(dt);
        setUpRecycler();

    }

    /**
     * A new adapter is created on every call, which resets any search filter that was active.
     */
    void setUpRecycler() {

        RecyclerView recyclerView = findViewById(R.id.recycler);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, students) {


            @Override
            public void getView(int currentPosition, Object currentItem, View itemView) {
                final User user = (User) currentItem;

                ((TextView) itemView.findViewById(R.id.name)).setText(user.getFullName());
                final ImageView imageView = itemView.findViewById(R.id.imageView21);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The photo height is set to a third of getHeight() for each bound row.
                params.height = getHeight() / 3;
                imageView.setLayoutParams(params);

                final ImageView topImageView = itemView.findViewById(R.id.imageView8);


                // Student rows show the matric number, or the parent email when that number is
                // blank. The class/arm line is set and then hidden, and the third line comes from
                // getSecondSubtitleText.
                if (getUserType().equalsIgnoreCase("STUDENT")) {

                    ((TextView) itemView.findViewById(R.id.likes)).setText(user.getCurrentSchoolSettings().getMatricNumber());

                    if (user.getCurrentSchoolSettings().getMatricNumber().trim().length() < 1) {

                        ((TextView) itemView.findViewById(R.id.likes)).setText(user.getParentEmail());
                    }

                    TextView textView2 = itemView.findViewById(R.id.comments);
                    textView2.setText(user.getCurrentSchoolSettings().getClassAndArmDescription(myCurrentSchool));
                    textView2.setVisibility(View.GONE);

                    ((TextView) itemView.findViewById(R.id.textView31)).setText(getSecondSubtitleText(currentItem));

                    if (isTopImageShown()) {
                        topImageView.setVisibility(View.VISIBLE);
                        topImageView.setImageResource(getTopImageResource(currentItem));
                        // The listener goes on the main photo, not on the overlay icon, and
                        // receives the overlay so subclasses can change it.
                        imageView.setOnClickListener(v -> topImageClickListener(currentItem, topImageView));
                    } else {
                        topImageView.setVisibility(View.GONE);
                    }
                } else {
                    ((TextView) itemView.findViewById(R.id.likes)).setText(user.getPhone());
                    ((TextView) itemView.findViewById(R.id.comments)).setText(user.getEmail());
                    ((TextView) itemView.findViewById(R.id.textView31)).setText(user.getAddress());

                    // Falls back to the username when the staff member has no address.
                    if (user.getAddress().length() < 1) {

                        ((TextView) itemView.findViewById(R.id.textView31)).setText(user.getUsername());
                    }

                    // For staff rows, tapping the photo opens the same options sheet as the
                    // options button.
                    imageView.setOnClickListener(v -> itemView.findViewById(R.id.bottomOptions).performClick());
                }
                itemView.findViewById(R.id.bottomOptions).setOnClickListener(v -> showBottomSheet(user.getFullName(), getOptions(user), imageView.getDrawable()));

                if (user.hasNoImage()) {
                    imageView.setImageResource(R.drawable.user);
                } else {
                    global.loadWebImage(imageView, user.getImageUrl(), AbstractUserViewActivityMy.this, R.drawable.user, 150);
                }

                // Called last so a subclass can override the overlay visibility chosen above.
                setViewState(user, topImageView);
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                User item = (User) object;
                // Name and phone are lowercased, but the query is used as given, so matching is
                // case-insensitive only when the query is lowercase.
                return (item.getFullName().toLowerCase().contains(query) || item.getPhone().toLowerCase().indexOf(query) > -1);
            }

            @Override
            public int getLayout() {
                return R.layout.student_view_recycler_item;
            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getDynamicGridLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);

    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void topImageClickListener(Object object, ImageView top) {
    }

    /**
     * Subclasses fetch the list for the current filters and pass the raw response to the listener.
     */
    public abstract void connect(OnActionCompleteListener onActionCompleteListener);

    /**
     * The four flags showClass, showTerms, showArms and showSubjects decide which fields the
     * chooser asks for and which empty saved settings force it to open at start.
     */
    public abstract boolean showClass();

    public abstract boolean showTerms();

    public void setViewState(User user, ImageView topImageView) {

    }

    public abstract boolean showArms();

    public abstract boolean showSubjects();

    /**
     * Hostel and room flags are only passed on to the chooser.
     */
    public abstract boolean showHostels();


    public abstract boolean showRooms();

    public abstract ArrayList<DynamicMenuButton> getOptions(Object object);

    protected abstract String getSecondSubtitleText(Object object);

    public int getTopImageResource(Object object) {
        return R.drawable.ic_received_indicator;
    }

    public boolean isTopImageShown() {
        return false;
    }


    public abstract String getUserType();


    public abstract ArrayList<User> parseData(String data);

    /**
     * Turns the chosen display names back into ids, saves four of them, then shows the cached list
     * for the new filters before fetching fresh data. The hostel id is kept in memory but not
     * saved.
     */
    public void showClassDialog(boolean doFinish) {

        FunctionCaller functionCaller = new FunctionCaller(this);
        functionCaller.showSubjectOrClassChooserDialog(showClass(), showArms(), showTerms(), showSubjects(), showHostels(), showRooms(), new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String s, String s1, String s2, String s3, String s4, String s5) {

                currentClass = myCurrentSchool.findClassId(s2);
                currentSubClass = myCurrentSchool.findArmId(s3);
                currentTerm = myCurrentSchool.findTermId(s1);
                currentHostel = myCurrentSchool.findHostelId(s4);
                currentSubject = myCurrentSchool.findSubjectId(s);
                // Logs the chosen arm name and the id it resolved to.
                Log.d("jgjgjjgjjg", "selected arm " + s3 + " found >>>>" + currentSubClass);
                saveSettings("class", currentClass);
                saveSettings("subclass", currentSubClass);
                saveSettings("subject", currentSubject);
                saveSettings("term", currentTerm);

                mSwipeRefreshLayout.post(() -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadPreviousData();
                    connect(data -> {

                        loadData(data);
                    });
                    setTitle(s2 + " " + s3);
                });
            }

            @Override
            public void onNothingSelected() {

                // On cancel the screen closes only when the dialog was opened at startup.
                if (doFinish) {
                    finish();
                }
            }
        });
    }

    private void loadPreviousData() {
        String dat = getSavedData();
        parseData(dat);
        setUpRecycler();


    }

    /**
     * The cache key is the user type followed by class, arm and subject (the subject appears
     * twice), joined by underscores, for example "STUDENT_3_1_7_7". Term is not part of the key.
     * saveData builds the same string, so the two must stay in step.
     */
    public String getSavedData() {
        String st = getUserType() + "_" + currentClass + "_" + currentSubClass + "_" + currentSubject + "_" + currentSubject;
        return getSettings(st);
    }

    public void saveData(String data) {

        String st = getUserType() + "_" + currentClass + "_" + currentSubClass + "_" + currentSubject + "_" + currentSubject;
        saveSettings(st, data);

    }

    /**
     * Public refresh: fetches again and sets the title from the current class and arm ids.
     */
    public void reload() {

        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            connect(data -> {
                loadData(data);
            });
            setTitle(myCurrentSchool.findClassById(currentClass) + " " + myCurrentSchool.findArmById(currentSubClass));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_view_students, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                try {

                    // The null check covers a search typed before the adapter exists. Any filter
                    // error is shown as a toast.
                    if (dynamicRecyclerAdapter != null) {
                        dynamicRecyclerAdapter.getFilter().filter(s);
                    }
                } catch (Exception e) {

                    toast(e.toString());
                }
                return true;
            }
        });
        // Search configuration is taken from RecordClassScoreActivity's component.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(new ComponentName(this, RecordClassScoreActivity.class)));
        searchView.setIconifiedByDefault(false);
        // Attendance is offered only to teachers and admins.
        menu.findItem(R.id.action_attendance).setVisible(getCurrentSchoolSingleton().isTeacher() || getCurrentSchoolSingleton().isAdmin());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_class) {
            // doFinish is false here, so cancelling keeps the current list.
            showClassDialog(false);
            return true;
        } else if (id == R.id.action_attendance) {
            startActivity(RollCallActivityMy.class);
            return true;
        } else if (id == R.id.action_grade) {
            startActivity(RecordClassScoreActivity.class);
            return true;
        } else if (id == R.id.action_promote) {
            // Promote is consumed without doing anything.
            return true;
        } else if (id == R.id.action_reportcard) {

            FunctionCaller functionCaller = new FunctionCaller(this);
            // Asks only for class and term and passes their ids to the report card viewer.
            functionCaller.showSubjectOrClassChooserDialog(true, false, true, false, new SchoolSettingSelectionListener() {
                @Override
                public void onSelected(String s, String s1, String s2, String s3, String s4, String s5) {

                    Intent intent = new Intent(AbstractUserViewActivityMy.this, MultipleReportCardViewer.class);
                    intent.putExtra("class", myCurrentSchool.findClassId(s2));
                    intent.putExtra("term", myCurrentSchool.findTermId(s1));
                    startActivity(intent);
                }

                @Override
                public void onNothingSelected() {

                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
