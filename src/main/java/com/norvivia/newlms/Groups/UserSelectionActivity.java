/*
 * Lets the user search for students and return one or several of them to the calling activity.
 * Typed text must pass a length or phone-number check, then an RxJava chain debounces it, drops
 * repeats and switches to a server lookup whose results refill userArrayList in place. In single
 * mode tapping a row returns that user at once. In multi mode checkboxes keep selectedUsers in
 * step with a row of chips, and the submit button returns them as a "data" extra built by
 * User.toString.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class UserSelectionActivity extends ManagedActivity {

    public ChipGroup chipsPrograms;
    Toolbar toolbar;

    /**
     * Set from the "multimode" extra; it decides whether the checkboxes and submit button are
     * visible and whether rows react to taps.
     */
    boolean multiMode=false;
    /**
     * Users chosen so far; in multi mode its order matches the chips in chipsPrograms, which
     * updateArray relies on when removing.
     */
    ArrayList<User> selectedUsers = new ArrayList<>();
    public MaterialSearchView materialSearchView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public DynamicRecyclerAdapter recyclerAdapter;
    public Button submit;
    Group channel;
    boolean isChannel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_selection);
        chipsPrograms = findViewById(R.id.chipsPrograms);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateTitle();
        // The assignment stores the flag and tests it. The channel is parsed only when the flag is
        // true; otherwise null is passed to the lookup.
        if(isChannel = getIntent().getBooleanExtra("channel", false)){
            try {
                channel = new Group(getIntent().getStringExtra("data"));
            } catch (JSONException ignored) {}
        }

        multiMode = getIntent().getBooleanExtra("multimode", false);

        submit = findViewById(R.id.submit);
        submit.setVisibility(multiMode?View.VISIBLE:View.INVISIBLE);
        submit.setOnClickListener(v-> returnData());

        materialSearchView = findViewById(R.id.search_view);
        materialSearchView.setHint("Type phone number or name");
        materialSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                findAllUsers(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                findAllUsers(newText);
                return true;
            }
        });
        loadSmartSearch();
        // Pulling down does not search again; it just stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(
                ()-> swipeRefreshLayout.setRefreshing(false)
        );


        String query = getIntent().getStringExtra("query");
        if(query != null) {
            // A "query" extra prefills the search box and runs the search; any repeated emission
            // of the same text is dropped by distinctUntilChanged.
            materialSearchView.setQuery(query, true);
            findAllUsers(query);
        }
    }

    public void updateTitle(){
        setTitle("Find students");
    }

    /**
     * Source of search texts; queries reach the server only through this subject.
     */
    public final PublishSubject<String> subject = PublishSubject.create();
    final ArrayList<User> userArrayList = new ArrayList<>();

    public void loadSmartSearch(){
        setUpRecycler(userArrayList);
        // The callback replaces the contents of userArrayList rather than the list itself, because
        // the adapter holds that instance.
        setUpSmartSearch(subject, list-> {
            userArrayList.clear();
            userArrayList.addAll((ArrayList<User>) list);
            recyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
    }


    void findAllUsers(String text) {
        Log.d("xxxxx","running find all users");
        // phone numbers are searched regardless of the length rule below
        if(isPhoneNumber(text)) {
            subject.onNext(text);
        }else if(text.length()>2){
            subject.onNext(text);
        }

    }


    /**
     * Waits 300 ms without new text and skips empty or repeated texts. switchMap makes a newer
     * query drop the results of the previous lookup. The subscription lasts for the activity, and
     * each result list is handed to the listener.
     */
    public void setUpSmartSearch(PublishSubject<String> searchPublishSubject, OnActionCompleteListener onActionCompleteListener) {
        Log.d("xxxxx","setting up smart search");
        searchPublishSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(text -> !text.isEmpty())
                .distinctUntilChanged()
                .switchMap(result -> findObject(result))
                .subscribe(result -> onActionCompleteListener.onComplete(result));
    }

    /**
     * Wraps the callback-based findStudents in a subject that emits when results arrive. A null
     * result only stops the spinner and emits nothing, so the list keeps its previous contents.
     */
    public Observable<Object> findObject(String query) {
        Log.d("xxxxx","running find object");
        PublishSubject<Object> subject = PublishSubject.create();
        FunctionCaller presenter = new FunctionCaller(getInstance());
        // Posted because debounce delivers on a background scheduler, so this runs off the UI
        // thread.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        presenter.findStudents(query, isChannel?channel:null, result -> {
            if(result == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            Log.d("xxxxx","students found");
            subject.onNext(result);
        }, true);

        return subject;

    }




    /**
     * Only texts longer than eight characters whose Application.getIntegerValue result is positive
     * count as phone numbers.
     */
    boolean isPhoneNumber(String query){
        if(query.length() > 8){
            return Application.getIntegerValue(query)>0;
        }
        return false;
    }


    public void setUpRecycler(ArrayList<?> list) {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerAdapter = new DynamicRecyclerAdapter(this, list) {
            @Override
            public void getView(int position, Object obj, View view) {
                UserSelectionActivity.this.setUpView(position, obj, view);
            }

            @Override
            public int getLayout() {
                return R.layout.user_selection_item;
            }

            @Override
            public boolean isFiltered(Object obj, String keyword) {
                return false;
            }
        };
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(recyclerAdapter.getVerticalLayoutManager());
    }

    /**
     * Binds one row. Checkbox state is looked up in selectedUsers by id, so a user picked earlier
     * stays checked when a new search returns a fresh object for them.
     */
    public void setUpView(int position, Object obj, View convertView) {
        User user = (User)obj;
        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        CheckBox checkBox = convertView.findViewById(R.id.checkBox);
        checkBox.setVisibility(multiMode?View.VISIBLE:View.GONE);
        CircleImageView img = convertView.findViewById(R.id.imageView);
        text1.setText(user.getFullName());
        subtitle.setText("@"+user.getEmail());
        checkBox.setChecked(confirmChecked(user));

        // The click has already toggled the box, so its current state is the new choice.
        checkBox.setOnClickListener(v-> {
            boolean isChecked =  checkBox.isChecked();
            checkBox.setChecked(isChecked);
            user.setChecked(isChecked);
            updateArray(user, isChecked);
        });

        global.loadWebImage(img, user.getImageUrl(), this);
        // Rows are tappable only in single mode, where a tap adds the user and returns at once.
        if(!multiMode) {
            convertView.setOnClickListener(v -> {
                selectedUsers.add(user);
                returnData();
            });
        }
    }


    public boolean confirmChecked(User user){
        for(User u: selectedUsers)
            if(u.getId().equals(user.getId()))
                return true;
        return false;
    }

    /**
     * Adding appends both a user and a chip, keeping the two in step. Removing deletes each entry
     * with the same id together with the chip at the same index.
     */
    public void updateArray(User user, boolean isChecked){
        if(isChecked){
            selectedUsers.add(user);
            addGroup(user.getFullName());
        }else {
            for(int i=0;i<selectedUsers.size();i++)
                if(user.getId().equals(selectedUsers.get(i).getId())){
                    selectedUsers.remove(i);
                    chipsPrograms.removeViewAt(i);
                }
        }
    }

    public void addGroup(String text) {
        // The chip only shows the name; its listener does nothing.
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.small_item_chip_category, null, false);
        chip.setText(text.trim());
        chip.setTextSize(10);
        chip.setOnCheckedChangeListener((button, isChecked) -> {

        });
        chipsPrograms.addView(chip);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_finder, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        try {
            // Binds the toolbar item to the search view and opens the search at once; a failure in
            // either step is ignored so the menu still shows.
            materialSearchView.setMenuItem(item);
        }catch (Exception ignored){}
        try {
            materialSearchView.showSearch(true);
        }catch (Exception ignored){}
        return true;
    }

    public void returnData(){
        // If nothing was ticked but the search left exactly one user, that user is returned.
        if(selectedUsers.size()==0 && userArrayList.size()==1){
            selectedUsers.add(userArrayList.get(0));
        }

        // With no selection no result is set, so the caller gets the default cancelled result when
        // the activity finishes.
        if(selectedUsers.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("data", User.toString(selectedUsers));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

}
