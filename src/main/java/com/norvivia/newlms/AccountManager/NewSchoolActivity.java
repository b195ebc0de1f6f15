/*
 * Creates a school account, or updates the current one when the "edit" intent extra is true. In
 * edit mode the form is prefilled from the current school singleton. onCreate wires the form:
 * picking a state refills the local-government spinner, the image card takes a logo from the
 * camera, and the theme field and swatch open a color picker. Save from the menu runs
 * createSchool, which validates every field, compresses a newly picked logo in the background and
 * then calls uploadData to post the form. On an "OK" reply, uploadData reloads the school list and
 * sets the current school. The theme field is shared state: the picker writes a hex string into
 * it, and loadTheme and the upload read it back.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.io.File;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class NewSchoolActivity extends ManagedActivity {

    EditText name, address, theme, motto, description, phone, email;
    LinearLayout color;
    Spinner state, lga, subscription;
    /**
     * Logo captured by the camera callback; it stays null until a picture is taken, and null means
     * no new logo is uploaded.
     */
    File file;
    /**
     * Read once from the intent. It switches the form's prefill, the endpoint, the progress text
     * and the success path between creating and updating.
     */
    boolean isEdit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_school);
        setTitle("Create New School");
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("edit", false);
        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.phone);
        email = (EditText)findViewById(R.id.email);
        motto = (EditText)findViewById(R.id.motto);
        address = (EditText)findViewById(R.id.address);
        description = (EditText)findViewById(R.id.description);
        state = (Spinner)findViewById(R.id.state);
        lga = (Spinner)findViewById(R.id.lga);
        subscription = (Spinner)findViewById(R.id.subscription);
        theme = (EditText)findViewById(R.id.theme);
        color = (LinearLayout)findViewById(R.id.color);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        CardView image = (CardView) findViewById(R.id.image);
        // subscriptionType is declared further down but is an instance field initializer, so it is
        // already filled when onCreate runs.
        addItemsOnSpinner(subscription, subscriptionType);

        // The camera callback shows the bitmap and keeps the file, which later decides both the
        // logo check on save and whether compression runs.
        image.setOnClickListener(v ->
                openMyCamera(false, (imge, bitmap, url) -> {
                    imageView.setImageBitmap(bitmap);
                    file = imge;
                }));

        theme.setOnClickListener(view->showColorPicker());
        color.setOnClickListener(view->showColorPicker());

        // Lookup failures are swallowed, so the state spinner can stay empty and the later
        // selections simply fail quietly.
        try{
            addItemsOnSpinner(state, new ActionUtil(this).getStates(true));
        }catch (Exception e){}
        try{
            addItemsOnSpinner(lga,
                    new ActionUtil(this).getLocalGovts(state.getSelectedItemPosition()));

        }catch (Exception e){}
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the state list is rejected by createSchool, so the lookup is
                // shifted by one: choosing the state at position 3 loads getLocalGovts(2).
                String[] arr = new ActionUtil(NewSchoolActivity.this).getLocalGovts(position-1);
                addItemsOnSpinner(lga, arr);
                try{
                    // After each refill, the stored LGA of the current school is reselected when
                    // it is found in the new array; any failure leaves the refilled list as it is.
                    lga.setSelection(findInArray(arr, getCurrentSchoolSingleton().getLga()));
                }catch (Exception e){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (isEdit){
            setTitle(getCurrentSchoolSingleton().getName());
            try{
                // This first selection comes from the user's account; the school's own state set
                // further down overrides it in edit mode.
                state.setSelection(Application.getIntegerValue(global.getMyAccount().getState()));
            }catch (Exception e){}
            name.setText(getCurrentSchoolSingleton().getName());
            int idd = Application.getIntegerValue(getCurrentSchoolSingleton().getLga());
            try {
                // Clamps a stored index that does not fit the list: a stored 12 with only 10
                // entries selects entry 0.
                idd = idd >= lga.getAdapter().getCount() ? 0 : idd;
                lga.setSelection(idd);
            } catch (Exception e) { }
            phone.setText(getCurrentSchoolSingleton().getPhone());
            description.setText(getCurrentSchoolSingleton().getLong_desc());
            theme.setText(getCurrentSchoolSingleton().getTheme());
            email.setText(getCurrentSchoolSingleton().getEmail());
            motto.setText(getCurrentSchoolSingleton().getMotto());
            address.setText(getCurrentSchoolSingleton().getAddress());
            global.loadWebImage(imageView, getCurrentSchoolSingleton().getLogoUrl(), this);
            try {
                // The theme is stored as a color string; parseColor throws on anything it cannot
                // read, and that leaves the swatch unchanged.
                color.setBackgroundColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));
            }catch (Exception e){}

            int id = Application.getIntegerValue(getCurrentSchoolSingleton().getState());
            try {
                // Same clamp as the LGA, against the full state list; an out-of-range stored state
                // falls back to position 0, which createSchool will reject.
                id = id >= new ActionUtil(this).getStates(true).length ? 0 : id;
                state.setSelection(id);
            } catch (Exception e) { }
            id = Application.getIntegerValue(getCurrentSchoolSingleton().getSubscriptionType());
            try {
                // Stored subscription values are indexes into subscriptionType; an index of 4 or
                // more falls back to 0, "Free".
                id = id >= subscriptionType.length ? 0 : id;
                subscription.setSelection(id);
            } catch (Exception e) { }
        }
    }

    void showColorPicker(){
        // The picker opens on opaque black. onOk drops the alpha byte and formats six uppercase
        // hex digits, so 0xFF1A2B3C becomes "#1A2B3C" in the theme field.
        new AmbilWarnaDialog(this, 0xff000000,
                false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int colour) {
                String aString = String.format("#%06X", (0xFFFFFF & colour));
                theme.setText(aString);
                color.setBackgroundColor(colour);
                loadTheme();
            }
        }).show();
    }

    /**
     * Returns a shade of the given color with its HSV value cut to 80%; "#FF0000" has value 1.0,
     * which becomes 0.8, giving about "#CC0000". An unparseable string throws, and loadTheme
     * catches that.
     */
    public String getDarkerTheme(String colorA) {
        int colorr = Color.parseColor(colorA);
        float[] hsv = new float[3];
        Color.colorToHSV(colorr, hsv);
        hsv[2] *= 0.8f; // value component
        colorr = Color.HSVToColor(hsv);
        return String.format("#%06X", (0xFFFFFF & colorr));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_school, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Edits the welcome message in a large text dialog prefilled with the decoded current
        // message. It posts the text with the school id separately from the main form, so it needs
        // an existing school.
        if (id == R.id.msg) {
            getLargeFormattedText(getCurrentSchoolSingleton().getDecodedWelcomeMessage(),
                    "Enter Welcome Message", new StringSelectionListener() {
                @Override
                public void onSelection(String str) {
                    InternetReader internetReader = new InternetReader(NewSchoolActivity.this);
                    internetReader.setUrl("schoolfunctions.php?setwelcomemsg=true");
                    internetReader.addParams("id", getCurrentSchoolSingleton().getId());
                    internetReader.addParams("msg", str);
                    internetReader.setShowProgress(true);
                    internetReader.setProgressMessage("Updating welcome message");
                    internetReader.setOnInternetCompleteListener(str1-> toast("Welcome message updated"));
                    internetReader.setOnErrorListener(str1-> toast("Could not connect"));
                    internetReader.start();
                }
                @Override
                public void onCancel() {}
            });
            return true;
        }else if (id == R.id.save){
            // A logo is only required when creating; in edit mode the existing logo is kept if no
            // new picture was taken.
            if (file == null && !isEdit)  {
                toast("Add a logo for the school");
                return super.onOptionsItemSelected(item);
            }
            String photo = "";
            // With no file the call throws and is ignored, leaving photo empty; createSchool
            // treats an empty path as "no new logo".
            try{ photo = file.getAbsolutePath();}catch (Exception e){}
            createSchool(photo);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The spinner position, not the label, is what gets uploaded as subscription_type and read
     * back in edit mode.
     */
    String[] subscriptionType = new String[] {
            "Free",
            "Basic",
            "Professional",
            "Ultimate"
    };

    /**
     * Checks the fields in a fixed order and stops at the first empty one with a toast. For the
     * state and LGA spinners, position 0 counts as empty.
     */
    private void createSchool(String photo) {
        if (name.getText().length() < 1 ) {toast("Enter the school name"); return;}
        if (address.getText().length() < 1 ) {toast("Enter the school address"); return;}
        if (file == null && !isEdit) {toast("Add a logo for the school"); return;}
        if (theme.getText().length() < 1 ) {toast("Enter the school color"); return;}
        if (state.getSelectedItemPosition() < 1 ) {toast("Enter the state"); return;}
        if (lga.getSelectedItemPosition() < 1 ) {toast("Enter the local government"); return;}
        if (motto.getText().length() < 1 ) {toast("Enter the school motto"); return;}
        if (description.getText().length() < 1 ) {toast("Enter the school description"); return;}
        if (phone.getText().length() < 1 ) {toast("Enter the school phone number"); return;}
        if (email.getText().length() < 1 ) {toast("Enter the school email address"); return;}
        // Compression runs off the UI thread. onPostExecute uploads the compressed file, and any
        // exception there is dropped without a message.
        if (!photo.isEmpty()) {
            new ImageCompressionAsyncTask(){
                @Override
                protected void onPostExecute(File file) {
                    try {
                        uploadData(file);
                    }catch (Exception e){
                    }
                }
            }.execute(photo);
        }else uploadData(null);
    }

    /**
     * The endpoint defaults to creating and is replaced by the update endpoint plus school_id in
     * edit mode. "photo" is first sent empty and overwritten with the file name only when a file
     * is attached alongside the form.
     */
    void uploadData(File file1){
        try {
            InternetReader internetReader = new InternetReader(this);
            internetReader.setUrl("schoolfunctions.php?newschool=true");
            if(isEdit) {
                internetReader.setUrl("schoolfunctions.php?updateschool=true");
                internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
            }
            internetReader.addParams("photo", "");
            if (file1 != null) {
                internetReader.addInputStreamBody(file1);
                internetReader.addParams("photo", file1.getName());
            }
            internetReader.addParams("name", name.getText().toString());
            internetReader.addParams("userid", getMyAccountSingleton().getId());
            internetReader.addParams("address", address.getText().toString());
            internetReader.addParams("theme", theme.getText().toString());
            // State and subscription are sent as spinner positions, while the LGA is sent as the
            // selected item's text.
            internetReader.addParams("state", String.valueOf(state.getSelectedItemPosition()));
            internetReader.addParams("phone", phone.getText().toString());
            internetReader.addParams("email", email.getText().toString());
            internetReader.addParams("lga", lga.getSelectedItem().toString());
            internetReader.addParams("motto", motto.getText().toString());
            internetReader.addParams("long_desc", description.getText().toString());
            internetReader.addParams("subscription_type",
                    String.valueOf(subscription.getSelectedItemPosition()));
            internetReader.setShowProgress(true);
            internetReader.setProgressMessage("Creating new school");
            if (isEdit) internetReader.setProgressMessage("Editing school account details");
            internetReader.setOnInternetCompleteListener(str->{
                // Only a reply equal to "OK", ignoring case, counts as success; any other reply
                // text is shown to the user as an alert.
                if (str.equalsIgnoreCase("OK")) {
                    if (isEdit) {
                        showAlert("School data successfully updated.", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                ActionUtil actionUtil = new ActionUtil(NewSchoolActivity.this);
                                // After an update, the school list is refreshed, then this school
                                // is fetched again by id and made current. A failed cast is
                                // ignored, but loadCurrentSchool still runs.
                                actionUtil.getSchoolList(schools->{
                                    new ActionUtil(NewSchoolActivity.this).getSchool( getCurrentSchoolSingleton().getId(), school ->{
                                        try {
                                            setCurrentSchool((School) school);
                                        } catch (Exception ignored) {
                                        }
                                        loadCurrentSchool();
                                    }, true);
                                }, true, true);
                            }
                            @Override
                            public void onCancel() {

                            }
                        }, "OK");
                    }else showAlert("School created successfully",
                            new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    toast("Loading newly registered school");
                                    // Records that the first setup step is done before reloading
                                    // the schools.
                                    global.saverec("step1done", "true");
                                    ActionUtil actionUtil = new ActionUtil(NewSchoolActivity.this);
                                    actionUtil.getSchoolList(schools->{
                                        ArrayList<School> savedSchools =
                                                new ActionUtil(NewSchoolActivity.this).getSavedSchools();
                                        // Takes the first saved school as the newly created one
                                        // and makes it current. The screen only closes after the
                                        // user confirms the follow-up alert.
                                        setCurrentSchool(savedSchools.get(0));
                                        loadCurrentSchool();
                                        showAlert("Your newly created school has been loaded. Please set up the classes and arms",
                                                new OnAlertButtonClickListener() {
                                                    @Override
                                                    public void onSelect() {
                                                        finish();
                                                    }
                                                    @Override
                                                    public void onCancel() { }
                                                }, "OK");
                                    }, true, true);
                                }
                                @Override
                                public void onCancel() { }
                            }, "OK");
                }else showalert(str);
            });
            internetReader.setOnErrorListener(str->showalert(str));
            internetReader.uploadAllData();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread because it is also reached from dialog callbacks. It colors the action
     * bar with the theme string, and on Lollipop and later the status bar with its darker shade.
     * An unparseable theme leaves the colors unchanged.
     */
    @Override
    public void loadTheme() {
        runOnUiThread(()->{
            try{getSupportActionBar().setBackgroundDrawable(new
                    ColorDrawable(Color.parseColor(theme.getText().toString())));}catch (Exception e){}
            try {
                if (isHigherthanVersion4()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.parseColor(getDarkerTheme(theme.getText().toString())));
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        double_press_back();
    }
}
