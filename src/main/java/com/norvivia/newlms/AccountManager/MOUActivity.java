/*
 * Guides a tutor through registration as a horizontal list of four steps: accept the terms, fill
 * in study and bank details, submit the request, and create a first channel. setUpChannelHelp
 * rebuilds the step list from current state whenever something changes: the accept and cancel
 * buttons, every keystroke in the form, and a finished submission. Acceptance and submission are
 * kept through saveSettings under acceptagreement and agreementsubmitted, so they outlast the
 * screen. The terms text is fetched from the server and decoded from Base64 when the screen opens
 * and on every swipe-to-refresh. Details passed in the data extra prefill the form and mark the
 * request as already submitted.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.SetupStatus;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.ProfileRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MOUActivity extends ManagedActivity {

    /**
     * Created on the first setUpChannelHelp call. Later calls only notify it, because it holds the
     * same list that is cleared and refilled.
     */
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    EditText course, level, faculty, institution, account_name, account_number, bank_name;
    View scrollView, scrollView2;
    /**
     * Set to true only when the data extra parses fully; isFormSubmitted then treats the request
     * as already sent.
     */
    boolean isEdit = false;
    /**
     * Final so the adapter always points at the same list; setUpChannelHelp clears and refills it
     * rather than replacing it.
     */
    final ArrayList<SetupStatus> setupStatusArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mou);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        setTitle("TUTOR REGISTRATION");
        // Posting to the layout lets the refresh spinner show once the view is attached, and then
        // the terms are loaded.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getData();
        });
        swipeRefreshLayout.setOnRefreshListener(() -> getData());

        // Accepting stores the flag and redraws the steps, so the terms step shows as done. Cancel
        // stores false and closes.
        findViewById(R.id.accept).setOnClickListener(view -> {
            saveSettings("acceptagreement", "true");
            setUpChannelHelp();
        });

        findViewById(R.id.cancel).setOnClickListener(view -> {
            saveSettings("acceptagreement", "false");
            finish();
        });

        NestedScrollView scrollView1 = (NestedScrollView) findViewById(R.id.scroll);
        scrollView1.setNestedScrollingEnabled(true);

        scrollView = findViewById(R.id.scroll);
        scrollView2 = findViewById(R.id.scrollView2);
        level = (EditText) findViewById(R.id.level);
        course = (EditText) findViewById(R.id.course);
        faculty = (EditText) findViewById(R.id.faculty);
        institution = (EditText) findViewById(R.id.institution);
        bank_name = (EditText) findViewById(R.id.bank_name);
        account_number = (EditText) findViewById(R.id.account_number);
        account_name = (EditText) findViewById(R.id.account_name);
        // Every field change redraws the steps, so the details step turns done as soon as all
        // seven fields have text.
        addListeners(level, course, faculty, institution, bank_name, account_name, account_number);
        // Expects a JSON array whose first object holds all seven keys. A missing extra, bad JSON
        // or a missing key throws; fields set before that point stay filled and isEdit stays
        // false.
        try {
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("data"));
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            level.setText(jsonObject.getString("level"));
            course.setText(jsonObject.getString("course"));
            faculty.setText(jsonObject.getString("faculty"));
            institution.setText(jsonObject.getString("institution"));
            account_number.setText(jsonObject.getString("account_number"));
            account_name.setText(jsonObject.getString("account_name"));
            bank_name.setText(jsonObject.getString("bank_name"));
            isEdit = true;
        } catch (Exception e) {
            // no existing details passed in: this is a new registration
        }
        // Needed when nothing was prefilled, because then no text watcher has fired yet. With
        // prefilled data the watchers have already called it during setText.
        setUpChannelHelp();
    }

    private void addListeners(EditText... editInputTexts) {
        for (EditText editText : editInputTexts) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setUpChannelHelp();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Hides the view first so the fade-in starts from invisible, then shows it over 1000 ms. The
     * animation listener does nothing.
     */
    void showView(View view) {
        view.setVisibility(View.INVISIBLE);
        new FadeInAnimation(view).setDuration(1000).setListener(animation -> {
        }).animate();
    }

    /**
     * Each step carries a title, a description, a button label, a done flag worked out now, and
     * the action its button runs. Because the flags are worked out only at build time, the list
     * must be rebuilt after any change to settings, form or groups.
     */
    public void setUpChannelHelp() {
        setupStatusArrayList.clear();
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle);

        setupStatusArrayList.add(new SetupStatus("Terms & Conditions",
                "Read through and accept our terms and conditions of service before proceeding",
                "VIEW TERMS",
                Global.toBoolean(getSettings("acceptagreement", "false")),
                o -> {
                    // The terms and the details form share the screen: opening one hides the
                    // other.
                    scrollView2.setVisibility(View.GONE);
                    showView(scrollView);
                }));

        setupStatusArrayList.add(new SetupStatus("Upload Account Details",
                "We need your account details to pay you at the end of each month",
                "ADD DETAILS",
                isFormedCompletelyFilled(),
                o -> {
                    scrollView.setVisibility(View.GONE);
                    showView(scrollView2);
                }));

        setupStatusArrayList.add(new SetupStatus("Submit Request",
                "We'd review your request and get back to you within 24hrs",
                "SUBMIT",
                isFormSubmitted(),
                o -> processAgreement()));

        setupStatusArrayList.add(new SetupStatus("Create First Channel",
                "Tutorials are organized in channels. Create a channel to get started",
                "Create Channel",
                isChannelCreated(),
                o -> {
                    // The channel step needs only accepted terms and a full form, not a submitted
                    // request. This activity is finished before channel creation starts.
                    if (isEverythingOK()) {
                        finish();
                        new ActionUtil(MOUActivity.this).createNewChannel(MOUActivity.this);
                    } else toast("Please complete all steps");
                }));

        if (dynamicRecyclerAdapter == null) {
            dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, setupStatusArrayList) {
                @Override
                public void getView(int position, Object item, View view) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.state);
                    SetupStatus setupStatus = (SetupStatus) item;
                    // Done steps show the ic_verified icon and pending steps the gray one.
                    imageView.setImageResource(setupStatus.isDone() ? R.drawable.ic_verified : R.drawable.ic_verified_gray);
                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                    Button button = (Button) view.findViewById(R.id.button);
                    title.setText(setupStatus.getTitle());
                    subtitle.setText(setupStatus.getDescription());
                    button.setText(setupStatus.getAction().toUpperCase());
                    // The button runs the step's action with an empty string argument.
                    button.setOnClickListener(view1 -> setupStatus.getOnActionCompleteListener().onComplete(""));
                }

                @Override
                public int getLayout() {
                    return R.layout.status_item;
                }

                @Override
                public boolean isFiltered(Object object, String constraint) {
                    return false;
                }
            };


            // The adapter supplies the horizontal layout manager, so the steps scroll sideways.
            recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
            recyclerView.setAdapter(dynamicRecyclerAdapter);
        } else dynamicRecyclerAdapter.notifyDataSetChanged();


    }

    /**
     * True when any group in the account's list is owned by the current account id; an empty list
     * gives false.
     */
    private boolean isChannelCreated() {
        ArrayList<Group> groups = getMyAccountSingleton().getGroups(MOUActivity.this);
        for (Group group : groups) {
            if (group.isOwner(getMyAccountSingleton().getId())) return true;
        }
        return false;
    }

    /**
     * Editing existing details counts as submitted even when the setting was never stored.
     */
    private boolean isFormSubmitted() {
        return Global.toBoolean(getSettings("agreementsubmitted", "false")) || isEdit;
    }

    /**
     * Only checks that each of the seven fields is non-empty; the content itself is not validated.
     */
    private boolean isFormedCompletelyFilled() {
        return course.getText().length() > 0 &&
                level.getText().length() > 0 &&
                institution.getText().length() > 0 &&
                faculty.getText().length() > 0 &&
                account_name.getText().length() > 0 &&
                account_number.getText().length() > 0 &&
                bank_name.getText().length() > 0;
    }

    private boolean isEverythingOK() {
        return isFormedCompletelyFilled() && Global.toBoolean(getSettings("acceptagreement", "false"));
    }

    /**
     * Once the terms are accepted and the form is full, the profile picture step runs first, and
     * its callback posts all seven fields with the account id. Whatever the server replies is
     * shown in an alert. Pressing CLOSE logs in again, and only after that login stores
     * agreementsubmitted, redraws the steps and posts a sticky ProfileRefreshEvent so that
     * subscribers registered later still receive it.
     */
    private void processAgreement() {
        if (isEverythingOK()) {
            new ActionUtil(MOUActivity.this).addUserProfilePictureFirst(aBoolean -> {
                InternetReader internetReader = new InternetReader(this);
                internetReader.setUrl("functions.php?acceptagreement=true");
                internetReader.addParams("myid", getCurrentUser().getId());
                internetReader.addParams("level", level.getText().toString());
                internetReader.addParams("faculty", faculty.getText().toString());
                internetReader.addParams("course", course.getText().toString());
                internetReader.addParams("institution", institution.getText().toString());
                internetReader.addParams("bank_name", bank_name.getText().toString());
                internetReader.addParams("account_name", account_name.getText().toString());
                internetReader.addParams("account_number", account_number.getText().toString());
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Submitting request");
                internetReader.setOnInternetCompleteListener(response -> showAlert(response, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        Login(new LoginListener() {
                            @Override
                            public void onLoggedIn() {
                                saveSettings("agreementsubmitted", "true");
                                setUpChannelHelp();

                                EventBus.getDefault().postSticky(new ProfileRefreshEvent());
                            }

                            @Override
                            public void onFail(String response) {

                            }
                        }, true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "CLOSE"));
                internetReader.setOnErrorListener(o -> toast("Could not connect"));
                internetReader.start();
            });

        } else toast("Please complete all steps");
    }


    /**
     * Fetches the agreement text without a progress dialog, because the swipe spinner already
     * shows progress. The reply is decoded from Base64 into the content view, and the bottom view
     * appears only after a successful load. On error the spinner is stopped so the user can swipe
     * again.
     */
    private void getData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?agreement=true");
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(response -> {
            TextView textView = (TextView) findViewById(R.id.content);
            textView.setText(MyBase64.decodeToString(response));
            swipeRefreshLayout.setRefreshing(false);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        });

        internetReader.setOnErrorListener(o -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }
}
