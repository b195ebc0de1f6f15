/*
 * Lets the user view, add, delete and save a school's fee items. Fees arrive as JSON arrays, first
 * from an intent extra keyed by the current school's id and then from a server fetch that runs on
 * start and on swipe-to-refresh. parseData turns each array into SchoolFees objects and attaches a
 * new ManagePaymentsAdapter over them. New items come from a three-field dialog whose text is kept
 * in activity fields, and the adapter's delete edits the same list. Save sends the whole list back
 * to the server as JSON.
 */
package com.norvivia.newlms.Payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class ManagePaymentsActivity extends ManagedActivity {
    /**
     * Backing list for the adapter. parseData appends to whatever list this field holds, so a
     * caller that wants a replacement must assign a new list first, as loadSchoolFees does.
     */
    ArrayList<SchoolFees> schoolFees = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    ManagePaymentsAdapter managePaymentsAdapter;
    /**
     * Holds the most recently created add dialog; both button handlers dismiss it through this
     * field.
     */
    AlertDialog textProviderDialog;
    /**
     * Current text of the dialog's three fields, written by its text watchers and read by the OK
     * button. They are reset to empty after OK or Cancel.
     */
    String nameText = "", amountText = "", descText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_payments);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> loadSchoolFees());
        setTitle("Manage School Payments");
        listView = findViewById(R.id.listView);
        // This adapter is never set on the list view; only parseData sets one, and that is what
        // lets loadSchoolFees detect a failed parse by comparing adapter identity.
        managePaymentsAdapter = new ManagePaymentsAdapter(this, schoolFees);
        // Posted so the refresh spinner is turned on after layout; the fetch therefore starts
        // after the parseData call below has already shown the intent data.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadSchoolFees();
        });
        // Shows the data passed in the intent straight away; if it cannot be parsed, parseData
        // swallows the error and the list stays empty until the fetch returns.
        parseData(getIntent().getStringExtra("school_fees_" + getCurrentSchoolSingleton().getId()));
    }

    private void loadSchoolFees() {
        new FunctionCaller(this).getSchoolFees(value -> {
            // Keeps the old list and adapter so a failed parse can be undone. For example, if the
            // server returns text that is not a JSON array, parseData throws before it creates an
            // adapter, the identity check holds, and the field is pointed back at the list still
            // on screen.
            ArrayList<SchoolFees> previousFees = schoolFees;
            ManagePaymentsAdapter previousAdapter = managePaymentsAdapter;
            schoolFees = new ArrayList<>();
            parseData((String) value);
            if (managePaymentsAdapter == previousAdapter) {
                // Parsing failed, so keep the list the current adapter shows.
                schoolFees = previousFees;
            }
            // Stops the spinner on every response, whether parsing worked or not.
            swipeRefreshLayout.setRefreshing(false);
        }, true, false);
    }

    /**
     * Appends each array element to the current list, then attaches a new adapter over that list.
     * Any exception is caught and dropped, so elements parsed before a bad one stay in the list,
     * but no new adapter is attached.
     */
    void parseData(String value) {
        try {
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i++) {
                schoolFees.add(new SchoolFees(jsonArray.getJSONObject(i)));
            }
            managePaymentsAdapter = new ManagePaymentsAdapter(this, schoolFees);
            listView.setAdapter(managePaymentsAdapter);
            // With an empty array the user is asked to add a first fee; choosing Close finishes
            // the activity.
            if (schoolFees.size() < 1) {
                showAlert("No payment has been added yet. Click \"Add\" to start", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        showTextProviderDialog(new OnSetSchoolFeesListener() {
                            @Override
                            public void onSetSchoolFees(String amount, String type, String description) {
                                // SchoolFees takes type first while the listener delivers amount
                                // first, so the arguments are reordered here.
                                schoolFees.add(new SchoolFees(type, amount, description));
                                managePaymentsAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }, "Add New", "Close");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_payments, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save) {
            savePayments();
            return true;
        }
        if (id == R.id.action_add) {
            showTextProviderDialog(new OnSetSchoolFeesListener() {
                @Override
                public void onSetSchoolFees(String amount, String type, String description) {
                    schoolFees.add(new SchoolFees(type, amount, description));
                    managePaymentsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks for confirmation, then posts the school id, the user's account id and the full list as
     * a JSON array to the school-payment save endpoint, showing a progress message while it runs.
     */
    private void savePayments() {
        showAlert("Would you like to update this school payment data with the information entered?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(ManagePaymentsActivity.this);
                internetReader.setUrl("schoolfunctions.php?saveschoolpayment=true");
                internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
                internetReader.addParams("myid", getMyAccountSingleton().getId());
                // The JSON is built when Update is tapped, so it includes every add and delete
                // made up to then.
                internetReader.addParams("data", getPaymentsAsJson());
                internetReader.setOnInternetCompleteListener(value -> showalert("School payment data updated successfully"));
                internetReader.setProgressMessage("Updating school payments. Please wait");
                internetReader.setShowProgress(true);
                // Any error the reader reports is shown as a connection failure.
                internetReader.setOnErrorListener(s -> showalert("Could not connect"));
                internetReader.start();
            }

            private String getPaymentsAsJson() {
                JSONArray jsonArray = new JSONArray();
                for (SchoolFees s : schoolFees) {
                    jsonArray.put(s.getAsJSONObject());
                }
                return jsonArray.toString();
            }

            @Override
            public void onCancel() {

            }
        }, "Update", "Cancel");
    }

    @Override
    public void onBackPressed() {
        // Back goes to the inherited double_press_back; the default back handling is not called
        // here.
        double_press_back();
    }


    /**
     * Builds and shows a dialog with name, amount and description fields that can only be left
     * through its buttons. OK passes the name as type, along with the amount and description, to
     * the listener; Cancel calls onCancel. Both clear the shared text fields.
     */
    public void showTextProviderDialog(OnSetSchoolFeesListener listener) {
        //Inflating the user interface
        final View view = LayoutInflater.from(this).inflate(R.layout.new_school_fee_item, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final TextInputLayout textInputLayout = view.findViewById(R.id.wrap);
        final EditText editText = view.findViewById(R.id.text);
        final EditText amount = view.findViewById(R.id.text2);
        final EditText desc = view.findViewById(R.id.text3);
        dialog.setView(view)
                .setPositiveButton("OK", (dialogInterface, which) -> {
                    // Guards an OK press with a blank field. Because the dialog closes on any
                    // button press, a new dialog is shown for the same listener instead.
                    if (nameText.length() < 1 ||
                            amountText.length() < 1 ||
                            descText.length() < 1) {
                        showTextProviderDialog(listener);
                        return;
                    } else {
                        textProviderDialog.dismiss();
                        // Copies the values before clearing the fields, so the listener still
                        // receives what was typed.
                        String typed = nameText, typedAmount = amountText, typedDesc = descText;
                        nameText = amountText = descText = "";
                        listener.onSetSchoolFees(typedAmount, typed, typedDesc);
                    }
                })
                .setNegativeButton("Cancel", (dialogInterface, which) -> {
                    textProviderDialog.dismiss();
                    nameText = amountText = descText = "";
                    listener.onCancel();
                });

//        create and show
        textProviderDialog = dialog.create();
        try {
            textProviderDialog.show();
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception e) {
        }

        // The button is fetched only after show, because AlertDialog creates its buttons when the
        // dialog is shown.
        final Button button = textProviderDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Each watcher stores its field's text and rechecks all three fields, so the button
        // follows every keystroke. For example, clearing the amount disables OK even when the name
        // and description are filled.
        addNoTextDisabledListener(editText, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object value) {
                nameText = (String) value;
                button.setEnabled(nameText.length() > 0 &&
                        amountText.length() > 0 &&
                        descText.length() > 0);
            }
        });


        addNoTextDisabledListener(amount, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object value) {
                amountText = (String) value;
                button.setEnabled(nameText.length() > 0 &&
                        amountText.length() > 0 &&
                        descText.length() > 0);
            }
        });

        addNoTextDisabledListener(desc, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object value) {
                descText = (String) value;
                button.setEnabled(nameText.length() > 0 &&
                        amountText.length() > 0 &&
                        descText.length() > 0);
            }
        });
        // The button starts disabled, so OK is unavailable until the watchers see text in all
        // three fields.
        button.setEnabled(false);

    }

    /**
     * Passes the whole current text to the listener as a String on every change, from
     * onTextChanged; the other two callbacks do nothing.
     */
    void addNoTextDisabledListener(EditText editText, OnActionCompleteListener stringSelectionListener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stringSelectionListener.onComplete(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
