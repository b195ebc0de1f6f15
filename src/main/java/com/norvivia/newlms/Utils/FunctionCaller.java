/*
 * Gathers the app's server calls and shared dialogs behind one helper bound to a ManagedActivity.
 * Most network methods build an InternetReader with a relative script URL and form parameters,
 * attach a success and an error callback, then start it. Results reach the caller through
 * OnActionCompleteListener or a similar callback, usually behind a progress dialog. Several
 * replies are cached in fields (staff list, prices, activation codes, school fees) and reused
 * until replaced, and some are also written to Global records. The dialog builders keep their
 * AlertDialog in a field, so that button handlers and selection listeners created earlier in the
 * same call can enable, disable or dismiss it later.
 */
package com.norvivia.newlms.Utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.AccessibleSubject;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.EmailSelectionListener;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolRole;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.OfflineStudy.Runner;
import com.norvivia.newlms.Payment.PaymentProcessorActivity;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-activity state. Every method reaches the server, the UI and stored records through the
 * ManagedActivity and Global captured at construction.
 */
public class FunctionCaller {
    /**
     * Staff list filled by parseStaffData. Null means not loaded yet; once it is set, getAllStaff
     * returns it without a request.
     */
    ArrayList<User> staffs;
    /**
     * Dialogs are kept in fields so that lambdas written before create() can reach them. Each new
     * chooser or email dialog replaces the previous reference.
     */
    AlertDialog subjectChooserDialog, textProviderDialog;
    ManagedActivity managedActivity;
    /**
     * Positive button of the activity's textProviderDialog, fetched again on every keystroke in
     * the password dialog.
     */
    Button okButton = null;
    /**
     * Validity flags for the current, new and confirmation password fields. The update button is
     * enabled only while all three are false.
     */
    boolean hasError1 = true, hasError2 = true, hasError3 = true;
    /**
     * Raw server replies cached as strings. Empty means not fetched yet; any non-empty value is
     * returned without a new request (for school fees, unless a refresh is forced).
     */
    public String prices = "";
    public String activationcodes = "";
    public String schoolfees = "";
    String[] products = new String[]{"js1", "js2", "js3", "ss1", "ss2", "ss3"};

    School myCurrentSchool;
    Global global;

    /**
     * Copies the activity's school and Global references once. Methods that use myCurrentSchool
     * keep working with that school object even if the activity later points its own field
     * elsewhere.
     */
    public FunctionCaller(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
        this.myCurrentSchool = managedActivity.myCurrentSchool;
        this.global = managedActivity.global;
    }


    /*
     *Returns either a list of {@link User} or null.
     */
    public void getReferredStudents(OnActionCompleteListener onActionCompleteListener) {

        // Posts the user's id to the referral query. Each array element that the User constructor
        // rejects is skipped, so the list can be shorter than the reply. A reply that is not a
        // JSON array falls into the outer catch with no callback. A network error toasts and then
        // calls back with null, as the comment above describes.
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getrefs=true");
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setOnInternetCompleteListener(data -> {
            ArrayList<User> myList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try {
                        myList.add(new User(jsonObject));
                    } catch (Exception exception) {
                    }

                }

                // The listener is called once, after the whole array has been walked.
                onActionCompleteListener.onComplete(myList);
            } catch (JSONException e) {
            }
        });

        // The null result lets callers tell a connection failure apart from an empty referral
        // list.
        internetReader.setOnErrorListener(errorMessage -> {
            managedActivity.toast("Could not connect");
            onActionCompleteListener.onComplete(null);
        });
        internetReader.start();
    }

    /**
     * Fetches withdrawal details and passes the raw reply string on unchanged. When loadFromCache
     * is set, the reader is told to use the "withdetails" cache entry instead of starting a fresh
     * request.
     */
    public void loadReferralEarningDetails(OnActionCompleteListener onActionCompleteListener, boolean showProgress, boolean loadFromCache) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getwithdrawaldetails=true");
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setShowProgress(showProgress);
        internetReader.setProgressMessage("Loading referral bonus details");
        internetReader.setOnInternetCompleteListener(data -> {
            onActionCompleteListener.onComplete(data);
        });

        internetReader.setOnErrorListener(errorMessage -> {
            // Choosing retry calls this method again with the same three arguments. Repeated
            // failures therefore keep coming back to the alert until the user picks the other
            // option, which does nothing.
            managedActivity.showRetryExitAlert(errorMessage, new StringSelectionListener() {
                @Override
                public void onSelection(String chosenValue) {

                    loadReferralEarningDetails(onActionCompleteListener, showProgress, loadFromCache);
                }

                @Override
                public void onCancel() {

                }
            });
        });

        if (loadFromCache) {
            internetReader.loadFromCache("withdetails");
        } else {
            internetReader.start();
        }
    }

    /**
     * In this overload hideArmAll comes before addTerm, unlike the other overloads. It always
     * fetches settings and never shows hostel or room number.
     */
    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean hideArmAll, boolean addTerm, boolean addSubject, SchoolSettingSelectionListener schoolSettingSelectionListener) {
        showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, false, false, schoolSettingSelectionListener, true, hideArmAll);
    }

    /**
     * Shows the chosen spinners without hostel or room number, with settings fetching on and the
     * arm's "no selection" position allowed.
     */
    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean addTerm, boolean addSubject, SchoolSettingSelectionListener schoolSettingSelectionListener) {
        showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, false, false, schoolSettingSelectionListener, true);
    }

    /**
     * Same as the full form but with fetchSettings false, so a school with no settings still opens
     * the dialog at once.
     */
    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean addTerm, boolean addSubject, boolean addHostel, boolean addRoomNumber, SchoolSettingSelectionListener schoolSettingSelectionListener) {
        showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false);
    }

    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean addTerm, boolean addSubject, boolean addHostel, boolean addRoomNumber, SchoolSettingSelectionListener schoolSettingSelectionListener, boolean fetchSettings) {
        showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, fetchSettings, false);
    }

    /**
     * Adds fromQuestionBank as false.
     */
    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean addTerm, boolean addSubject, boolean addHostel, boolean addRoomNumber, SchoolSettingSelectionListener schoolSettingSelectionListener, boolean fetchSettings, boolean hideArmAll) {

        showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, fetchSettings, hideArmAll, false);
    }

    /**
     * Builds the subject/class/term chooser. When the school has no settings and fetchSettings is
     * true, it first loads them through ActionUtil and then re-enters with fetchSettings false, so
     * the load runs at most once per call. The re-entry uses the nine-argument form, so
     * fromQuestionBank is false in the rebuilt dialog.
     */
    public void showSubjectOrClassChooserDialog(boolean addClass, boolean addArm, boolean addTerm, boolean addSubject, boolean addHostel, boolean addRoomNumber, SchoolSettingSelectionListener schoolSettingSelectionListener, boolean fetchSettings, boolean hideArmAll, boolean fromQuestionBank) {
        if (myCurrentSchool.hasNoSettings() && fetchSettings) {
            new ActionUtil(managedActivity).getSchoolSettings(onActionCompleteListener -> {

                showSubjectOrClassChooserDialog(addClass,
                        addArm,
                        addTerm,
                        addSubject,
                        addHostel,
                        addRoomNumber,
                        schoolSettingSelectionListener, false, hideArmAll);
            }, true, fromQuestionBank);
        } else {

            // Subject plus class turns on the cascade: OK starts disabled, and classes are filled
            // only after a subject is picked.
            boolean smartFilter = addSubject && addClass;
            LayoutInflater li = LayoutInflater.from(managedActivity);
            // Inflated with a null parent because the view becomes the dialog's content through
            // setView.
            View promptsView = li.inflate(R.layout.subject_chooser, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(managedActivity);
            Spinner subject = promptsView.findViewById(R.id.subject);
            Spinner classes = promptsView.findViewById(R.id.classes);
            Spinner term = promptsView.findViewById(R.id.term);
            Spinner hostel = promptsView.findViewById(R.id.hostel);
            EditText roomNumber = promptsView.findViewById(R.id.roomNumber);
            Spinner arm = promptsView.findViewById(R.id.arm);

            // Each flag only hides its widget. Hidden spinners are still filled below, and the OK
            // handler still reads their selected item.
            if (!addSubject) {
                subject.setVisibility(View.GONE);

            }
            if (!addClass) {
                classes.setVisibility(View.GONE);
            }
            if (!addArm) {
                arm.setVisibility(View.GONE);
            }
            if (!addTerm) {
                term.setVisibility(View.GONE);
            }
            if (!addRoomNumber) {
                roomNumber.setVisibility(View.GONE);
            }
            if (!addHostel) {
                hostel.setVisibility(View.GONE);
            }
            // Chooses the subject source. The full school subject list is used when the class-name
            // test passes or fromQuestionBank is set; otherwise only the subjects this user can
            // access are offered.
            boolean isFromQuestionManager = ManagedActivity.class.getSimpleName().contains(QuestionManagerActivity.class.getSimpleName());
            isFromQuestionManager = isFromQuestionManager || fromQuestionBank;
            boolean showAllSubjects = isFromQuestionManager;
            String[] subs = isFromQuestionManager ? myCurrentSchool.getSchoolSubjectList(true) : myCurrentSchool.getAccessibleSchoolSubjectList(true);
            // Each spinner restores its last position from a per-school record, such as
            // "subjects_" followed by the school id. The OK handler writes these records, and
            // Application.getIntegerValue turns the stored text back into an index.
            managedActivity.addItemsOnSpinner(subject, subs, Application.getIntegerValue(global.readrec("subjects_" + myCurrentSchool.getId())));
            managedActivity.addItemsOnSpinner(term, myCurrentSchool.getSchoolTermList(true), Application.getIntegerValue(global.readrec("terms_" + myCurrentSchool.getId())));
            managedActivity.addItemsOnSpinner(classes, myCurrentSchool.getSchoolClassList(true), Application.getIntegerValue(global.readrec("classes_" + myCurrentSchool.getId())));
            managedActivity.addItemsOnSpinner(arm, myCurrentSchool.getSchoolArmsList(true, hideArmAll), Application.getIntegerValue(global.readrec("arms_" + myCurrentSchool.getId())));
            managedActivity.addItemsOnSpinner(hostel, myCurrentSchool.getSchoolHostelList(true), Application.getIntegerValue(global.readrec("hostel_" + myCurrentSchool.getId())));

            // Evaluator run whenever a selection changes. It can only enable OK, never disable it;
            // disabling is left to the listeners that see position 0. Its argument is ignored.
            OnActionCompleteListener onActionCompleteListener = o -> {

                Log.e("xxxxx", "evaluating >>>");
                // Arm passes at any position (> -1) when hideArmAll is false, but needs position 1
                // or higher when it is true, since position 0 becomes an empty arm in the result.
                // The other spinners need a position past 0, and the room number needs at least
                // one character. Fields that were not requested always pass.
                if (isValid(addArm, arm.getSelectedItemPosition() > (hideArmAll ? 0 : -1)) &&
                        isValid(addTerm, term.getSelectedItemPosition() > 0) &&
                        isValid(addClass, classes.getSelectedItemPosition() > 0) &&
                        isValid(addHostel, hostel.getSelectedItemPosition() > 0) &&
                        isValid(addSubject, subject.getSelectedItemPosition() > 0) &&
                        isValid(addRoomNumber, roomNumber.getText().length() > 0)) {
                    Log.e("xxxxx", "true >>>");

                    // Reads the field that is assigned after create(). The evaluator only runs
                    // once the dialog exists and is shown, so the field is set by then.
                    subjectChooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {

                    Log.e("xxxxx", "false >>>");
                }
            };

            alertDialogBuilder
                    .setView(promptsView)
                    .setPositiveButton(
                            "OK",
                            (dialog, id) -> {
                                // OK re-checks the requested spinners in the order arm (only when
                                // hideArmAll is set), class, term, subject, hostel. The first one
                                // found at position 0 reopens a fresh dialog with fetchSettings
                                // false and the same listener; that dialog starts from the saved
                                // records again.
                                if (hideArmAll && addArm && arm.getSelectedItemPosition() < 1) {
                                    showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false, hideArmAll, fromQuestionBank);
                                } else if (addClass && classes.getSelectedItemPosition() < 1) {
                                    showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false, hideArmAll, fromQuestionBank);
                                } else if (addTerm && term.getSelectedItemPosition() < 1) {
                                    showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false, hideArmAll, fromQuestionBank);
                                } else if (addSubject && subject.getSelectedItemPosition() < 1) {
                                    showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false, hideArmAll, fromQuestionBank);
                                } else if (addHostel && hostel.getSelectedItemPosition() < 1) {
                                    showSubjectOrClassChooserDialog(addClass, addArm, addTerm, addSubject, addHostel, addRoomNumber, schoolSettingSelectionListener, false, hideArmAll, fromQuestionBank);
                                } else {
                                    // On success the listener gets six strings in the order
                                    // subject, term, class, arm, hostel, room. Arm position 0
                                    // becomes an empty string; every other spinner passes its item
                                    // text, even when hidden.
                                    subjectChooserDialog.dismiss();
                                    String armSelected = arm.getSelectedItem().toString();
                                    schoolSettingSelectionListener.onSelected(subject.getSelectedItem().toString(), term.getSelectedItem().toString(), classes.getSelectedItem().toString(), arm.getSelectedItemPosition() == 0 ? "" : armSelected, hostel.getSelectedItem().toString(), roomNumber.getText().toString());
                                    // Positions are saved after the callback, so the next chooser
                                    // for this school opens on the same choices.
                                    global.saverec("arms_" + myCurrentSchool.getId(), arm.getSelectedItemPosition() + "");
                                    global.saverec("subjects_" + myCurrentSchool.getId(), subject.getSelectedItemPosition() + "");
                                    global.saverec("classes_" + myCurrentSchool.getId(), classes.getSelectedItemPosition() + "");
                                    global.saverec("terms_" + myCurrentSchool.getId(), term.getSelectedItemPosition() + "");
                                    global.saverec("hostel_" + myCurrentSchool.getId(), hostel.getSelectedItemPosition() + "");
                                }
                            })
                    .setNegativeButton(
                            "Cancel",
                            (dialog, id) -> {
                                // Cancel reports onNothingSelected, so the caller still hears back
                                // when no choice is made.
                                subjectChooserDialog.dismiss();
                                schoolSettingSelectionListener.onNothingSelected();
                            });

            subjectChooserDialog = alertDialogBuilder.create();
            try {
                // show() must come before the getButton calls below, because an AlertDialog has no
                // buttons until it is shown. A failure here is reported in a toast instead of
                // being thrown.
                subjectChooserDialog.show();

                // Outside taps and the back key are turned off, so the dialog closes only through
                // OK or Cancel.
                subjectChooserDialog.setCanceledOnTouchOutside(false);
                subjectChooserDialog.setCancelable(false);
            } catch (Exception exception) {
                managedActivity.toast(exception.toString());
            }
            if (smartFilter) {
                subjectChooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            // Each requested spinner gets a listener that disables OK at position 0 and otherwise
            // calls the evaluator. Arm passes allowEmpty, so its position 0 also goes to the
            // evaluator, which then applies the hideArmAll rule.
            if (addTerm) {
                addNoSelectionDisableListener(term, subjectChooserDialog, onActionCompleteListener);
            }

            if (addHostel) {
                addNoSelectionDisableListener(hostel, subjectChooserDialog, onActionCompleteListener);
            }
            if (addArm) {
                addNoSelectionDisableListener(arm, subjectChooserDialog, onActionCompleteListener, true);
            }
            if (addClass) {
                addNoSelectionDisableListener(classes, subjectChooserDialog, onActionCompleteListener);
            }
            if (addSubject) {
                addNoSelectionDisableListener(subject, subjectChooserDialog, onActionCompleteListener);
            }

            // Classes stay hidden until a subject is picked, then list only that subject's classes
            if (smartFilter) {
                // These listeners replace the ones attached just above for subject and classes,
                // because a Spinner keeps only one OnItemSelectedListener.
                classes.setVisibility(View.GONE);
                subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // Position 0 of subject disables OK. Any other position refills classes,
                        // shows them and reruns the evaluator.
                        if (addSubject) {
                            if (position == 0) {
                                subjectChooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else if (showAllSubjects) {
                                // With the full subject list there is no per-subject filter, so
                                // every class of the school is offered.
                                managedActivity.addItemsOnSpinner(classes, myCurrentSchool.getSchoolClassList(true), Application.getIntegerValue(global.readrec("classes_" + myCurrentSchool.getId())));
                                classes.setVisibility(View.VISIBLE);

                                onActionCompleteListener.onComplete(position);
                            } else {
                                // Position minus one maps the spinner index back to the
                                // accessible-subject list, which assumes one extra entry at the
                                // front of the spinner. For example, position 3 picks index 2, the
                                // third accessible subject, and classes are limited to those open
                                // for it.
                                AccessibleSubject selectedSubject = myCurrentSchool.getAccessibleSubjectArrayList().get(position - 1);
                                managedActivity.addItemsOnSpinner(classes, myCurrentSchool.getAccessibleSchoolClassList(selectedSubject, true), Application.getIntegerValue(global.readrec("classes_" + myCurrentSchool.getId())));
                                classes.setVisibility(View.VISIBLE);

                                onActionCompleteListener.onComplete(position);
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });

                classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Class position 0 disables OK. Any real class reruns the evaluator, which
                        // enables OK only if every requested field now passes.
                        if (position == 0) {
                            if (smartFilter) {
                                subjectChooserDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        } else {

                            onActionCompleteListener.onComplete(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });
            }
            // A first evaluator pass after all listeners are attached, so OK is enabled from the
            // start when the restored positions already meet every requirement.
            onActionCompleteListener.onComplete(null);
        }
    }

    /**
     * Default form: position 0 counts as no selection.
     */
    public void addNoSelectionDisableListener(Spinner spinner, AlertDialog subjectChooserDialog, OnActionCompleteListener onActionCompleteListener) {
        addNoSelectionDisableListener(spinner, subjectChooserDialog, onActionCompleteListener, false);
    }

    /**
     * Attaches a selection listener to one spinner. Position 0 disables the dialog's positive
     * button unless allowEmpty is set; any other position passes its index to the evaluator.
     * Exceptions thrown inside are swallowed, so a selection never ends the dialog.
     */
    public void addNoSelectionDisableListener(Spinner spinner, AlertDialog alertDialog, OnActionCompleteListener onActionCompleteListener, boolean allowEmpty) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (position == 0 && !allowEmpty) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        onActionCompleteListener.onComplete(position);
                    }
                } catch (Exception exception) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }

    /**
     * Convenience form with a no-op callback.
     */
    public void loadQuizzes() {
        loadQuizzes(onActionCompleteListener -> {
        });
    }

    /**
     * Lists the user's question banks. Each reply element becomes a User used as a plain holder:
     * id and first name hold the topic, state shows "subject - class", and address, religion and
     * LGA carry subject, class and term for the intent extras read back in the picker.
     */
    public void loadQuizzes(OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getquizlist=true");
        internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading Question Bank");
        internetReader.setOnInternetCompleteListener(data -> {
            try {
                JSONArray jsonArray = new JSONArray(data);
                ArrayList<User> myList = new ArrayList<>();
                // A fixed first row with id "0" lets the user start a new bank from the same list.
                User user = new User();
                user.setFirstName("New Question Bank");
                user.setId("0");
                user.setState("Tap to create a new question bank");
                myList.add(user);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    User quiz = new User();
                    quiz.setId(jsonObject.getString("topic"));
                    quiz.setFirstName(jsonObject.getString("topic"));
                    // getString throws on a missing key, so one incomplete element ends the whole
                    // parse in the catch below, with no dialog and no callback.
                    quiz.setState(jsonObject.getString("subject") + " - " + jsonObject.getString("class"));
                    quiz.setAddress(jsonObject.getString("subject"));
                    quiz.setReligion(jsonObject.getString("class"));
                    quiz.setLGA(jsonObject.getString("term"));

                    myList.add(quiz);

                }

                if (myList.size() < 1) {
                    managedActivity.showAlert("You have not created any quiz yet", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {

                            createNewBank();
                            onActionCompleteListener.onComplete("");
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Create New");
                } else {

                    // The callback fires with null before the choice is acted on, so the caller
                    // learns the picker was used. Row id "0" opens the name prompt; any other row
                    // opens QuestionManagerActivity with that topic and its stored subject, class
                    // and term.
                    new ActionUtil(managedActivity).showObjectListDialog(myList, "Select Quiz", o -> {
                        onActionCompleteListener.onComplete(null);
                        User selectedUser = (User) o;
                        if (selectedUser.getId().equalsIgnoreCase("0")) {
                            createNewBank();
                        } else {

                            Intent intent = new Intent(managedActivity, QuestionManagerActivity.class);
                            intent.putExtra("topic", selectedUser.getId());
                            intent.putExtra("shareable", true);
                            intent.putExtra("class", selectedUser.getReligion());
                            intent.putExtra("subject", selectedUser.getAddress());
                            intent.putExtra("term", selectedUser.getLGA());
                            managedActivity.startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
            }
        });

        // On a network error an alert offers Retry, which starts a new load through the no-op
        // callback form.
        internetReader.setOnErrorListener(errorMessage -> managedActivity.showAlert("Could not connect", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                loadQuizzes(onActionCompleteListener -> {
                });
            }

            @Override
            public void onCancel() {

            }
        }, "Retry", "Cancel"));
        internetReader.start();
    }

    /**
     * Asks for a quiz name and opens QuestionManagerActivity with that topic and a blank subject,
     * class and term. Cancel does nothing.
     */
    void createNewBank() {
        managedActivity.showTextProviderDialog("Enter Quiz Name", "", 1, new StringSelectionListener() {
            @Override
            public void onSelection(String chosenValue) {
                Intent intent = new Intent(managedActivity, QuestionManagerActivity.class);
                intent.putExtra("topic", chosenValue);
                intent.putExtra("shareable", true);
                intent.putExtra("class", "");
                intent.putExtra("subject", "");
                intent.putExtra("term", "");
                managedActivity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Hands composing over to an installed mail app. The message/rfc822 type limits the chooser to
     * email handlers; with none installed, the ActivityNotFoundException becomes a toast.
     */
    public void sendEmailFromPhone(String email) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        try {
            managedActivity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(managedActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Convenience form with a no-op callback.
     */
    public void changePassword(User user, String newPassword) {
        changePassword(user, newPassword, onActionCompleteListener -> {
        });
    }

    /**
     * Sends the new password together with the account's id and email. Only a reply of exactly
     * "OK" (case ignored) counts as success: the callback runs first and the confirmation alert
     * follows. Any other reply is shown as an alert and the callback is skipped.
     */
    public void changePassword(User user, String newPassword, OnActionCompleteListener actionComplete) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?changestudentpassword=true");
        internetReader.addParams("password", newPassword);
        internetReader.addParams("student_id", user.getId());
        internetReader.addParams("email", user.getEmail());
        internetReader.addParams("subject", "New Password");
        internetReader.addParams("message", user.getId());
        internetReader.addParams("name", user.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating password");
        internetReader.setOnInternetCompleteListener(reply -> {
            if (!reply.equalsIgnoreCase("OK")) {
                managedActivity.showalert(reply);
                return;
            }
            actionComplete.onComplete(reply);

            managedActivity.showalert("Password updated");

        });
        // Connection errors only show the message; the callback is not called.
        internetReader.setOnErrorListener(errorMessage -> managedActivity.showalert(errorMessage));
        internetReader.start();
    }

    /**
     * Reads the chat-teacher list through loadFromCache and parses it with User.parseUsers into a
     * fresh list, which goes to the listener. Errors are silent and no progress is shown.
     */
    public void getChatTeacher(OnObjectLoadedListener onObjectLoadedListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getchatteachers=true");
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Updating password");
        internetReader.setOnInternetCompleteListener(data -> {
            onObjectLoadedListener.onObjectLoaded(User.parseUsers(data, new ArrayList<User>()));
        });
        internetReader.setOnErrorListener(errorMessage -> {

        });
        internetReader.loadFromCache();
    }

    /**
     * Opens the subject/message dialog and sends what the user types to the given address.
     */
    public void sendEmail(String email) {

        showEmailProviderDialog((subject, message) -> sendEmail(email, subject, message));
    }

    /**
     * Posts the mail fields, using the current school's name as the sender name. Any reply counts
     * as sent, and only a connection error shows a failure.
     */
    public void sendEmail(String email, String subject, String message) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.addParams("email", email);
        internetReader.addParams("subject", subject);
        internetReader.addParams("message", message);
        internetReader.addParams("name", myCurrentSchool.getName());
        internetReader.setShowProgress(true);
        internetReader.setUrl("schoolfunctions.php?sendemail=true");
        internetReader.setProgressMessage("Sending email. Please wait.");
        internetReader.setOnInternetCompleteListener(data -> {
            managedActivity.showalert("E-mail was sent successfully");
        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.showalert(errorMessage));
        internetReader.start();
    }

    /**
     * Uses "Subject" and "Message" as hints and empty starting text.
     */
    public void showEmailProviderDialog(EmailSelectionListener onEmailSelected) {
        showEmailProviderDialog("Subject", "Message", onEmailSelected);
    }

    /**
     * Keeps the given hints and starts both boxes empty.
     */
    public void showEmailProviderDialog(String subject, String message, EmailSelectionListener onEmailSelected) {
        showEmailProviderDialog(subject, message, "", "", onEmailSelected);
    }

    /**
     * Mind the argument order: the two hints come first, then messagetext fills the message box
     * and subjecttext the subject box. A null subject hint hides the subject field, but its text
     * still goes to the listener (empty unless prefilled).
     */
    public void showEmailProviderDialog(String subject, String message, String messagetext, String subjecttext, EmailSelectionListener onEmailSelected) {
        LayoutInflater li = LayoutInflater.from(managedActivity);
        View promptsView = li.inflate(R.layout.emailprovider, null);
        EditText email = promptsView.findViewById(R.id.text);
        EditText messages = promptsView.findViewById(R.id.message);
        TextInputLayout wrap = promptsView.findViewById(R.id.wrap);
        TextInputLayout wrapmessage = promptsView.findViewById(R.id.messages);
        if (subject == null) {
            email.setVisibility(View.GONE);
        } else {
            wrap.setHint(subject);
        }
        wrapmessage.setHint(message);
        email.setText(subjecttext);
        messages.setText(messagetext);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(managedActivity);
        alertDialogBuilder
                .setView(promptsView)
                .setPositiveButton(
                        "Send",
                        (dialog, id) -> {
                            // Dismisses before calling back, so a listener that opens another
                            // dialog does not stack it on this one.
                            textProviderDialog.dismiss();
                            onEmailSelected.onCompleted(email.getText().toString(), messages.getText().toString());
                        })
                .setNegativeButton(
                        "Cancel",
                        (dialog, id) -> {
                            textProviderDialog.dismiss();
                        });

        // Stored in the shared field so the button handlers can dismiss it. Errors from show() are
        // ignored.
        textProviderDialog = alertDialogBuilder.create();
        try {
            textProviderDialog.show();
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception exception) {

        }
    }

    /**
     * Three-field change-password dialog. All flags are reset to true first, so state left from an
     * earlier dialog cannot enable the button.
     */
    public void showPasswordDialog(User user) {
        hasError1 = true;
        hasError2 = true;
        hasError3 = true;
        LayoutInflater li = LayoutInflater.from(managedActivity);
        View promptsView = li.inflate(R.layout.password_dialog_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(managedActivity);

        EditText password = promptsView.findViewById(R.id.text);
        EditText password2 = promptsView.findViewById(R.id.text2);
        EditText password3 = promptsView.findViewById(R.id.text3);
        TextInputLayout wrap = promptsView.findViewById(R.id.wrap);
        TextInputLayout wrap2 = promptsView.findViewById(R.id.wrap2);
        TextInputLayout wrap3 = promptsView.findViewById(R.id.wrap3);
        // The dialog lives in managedActivity.textProviderDialog, so these watchers fetch its
        // button from there on each keystroke.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton = managedActivity.textProviderDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Compared with the password Global keeps from login. A mismatch shows an error
                // and blocks the update.
                if (!password.getText().toString().equals(global.getLoginPassword())) {
                    wrap.setErrorEnabled(true);
                    hasError1 = true;
                    wrap.setError("The password provided is incorrect");
                } else {
                    hasError1 = false;
                    wrap.setErrorEnabled(false);
                }
                // The button reflects all three flags together. A field left untouched keeps its
                // initial true flag and blocks.
                okButton.setEnabled(!(hasError1 || hasError2 || hasError3));
            }
        });

        password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton = managedActivity.textProviderDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                String pass = password2.getText().toString();
                // Minimum length is 4: "abc" shows the error, "abcd" clears it. The match flag is
                // recomputed here as well, so editing the new password after the confirmation
                // updates the mismatch state.
                if (pass.length() < 4) {
                    wrap2.setErrorEnabled(true);
                    wrap2.setError("Password should have at least 4 characters");
                    hasError2 = true;
                } else {
                    wrap2.setErrorEnabled(false);
                    hasError2 = false;

                }
                hasError3 = !pass.equals(password3.getText().toString());
                okButton.setEnabled(!(hasError1 || hasError2 || hasError3));

            }
        });
        password3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton = managedActivity.textProviderDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                String pass = password3.getText().toString();

                String pass2 = password2.getText().toString();
                // Matching is checked only once the confirmation has four or more characters.
                // Shorter input leaves hasError3 and the button as they were.
                if (pass.length() >= 4) {
                    if (!pass2.equals(pass)) {
                        wrap3.setErrorEnabled(true);
                        wrap3.setError("Passwords do not match");
                        hasError3 = true;
                    } else {
                        wrap3.setErrorEnabled(false);
                    }
                    hasError3 = !pass2.equals(pass);
                    Log.d("xxxxx", hasError1 + " " + hasError2 + " " + hasError3);
                    okButton.setEnabled(!(hasError1 || hasError2 || hasError3));
                }
            }
        });

        alertDialogBuilder
                .setView(promptsView)
                .setPositiveButton(
                        "Update Password",
                        (dialog, id) -> {
                            // Closes the keyboard before dismissing, so it does not stay open over
                            // the activity.
                            managedActivity.closeKeyboard(promptsView);
                            managedActivity.textProviderDialog.dismiss();
                            // The new password is written to Global only when the edited account
                            // is the signed-in user, keeping the stored login credential in step.
                            // This runs only after an OK reply, because changePassword calls back
                            // only then.
                            changePassword(user, password2.getText().toString(), ignored -> {
                                if (user.getId().equals(managedActivity.getMyAccountSingleton().getId())) {
                                    global.savePassword(password2.getText().toString());
                                }
                            });
                        })
                .setNegativeButton(
                        "Cancel",
                        (dialog, id) -> {
                            managedActivity.textProviderDialog.dismiss();
                        });
        managedActivity.textProviderDialog = alertDialogBuilder.create();
        try {
            managedActivity.textProviderDialog.show();
            managedActivity.textProviderDialog.setCanceledOnTouchOutside(false);
            managedActivity.textProviderDialog.setCancelable(false);
            // Starts disabled; only the text watchers can enable it.
            managedActivity.textProviderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception exception) {

        }
    }

    /**
     * Asks the server to send a reset code. A reply containing "OK" goes to Application.split on
     * "|", and the element at index 1 is passed to the callback. Any other reply is shown as an
     * alert.
     */
    public void resetPassword(String userid, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?resetpassword=true");
        internetReader.addParams("id", userid);
        internetReader.addParams("getmail", "true");
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Sending password reset code to registered email address");
        internetReader.setOnInternetCompleteListener(data -> {
            if (data.contains("OK")) {
                onActionCompleteListener.onComplete(Application.split(data, "|")[1]);
            } else {
                managedActivity.showalert(data);
            }
        });

        internetReader.setOnErrorListener(errorMessage -> managedActivity.showalert(errorMessage));
        internetReader.start();
    }

    /**
     * Returns the cached list at once when present. Otherwise it fetches the current school's
     * staff, caches it through parseStaffData and then calls back. Errors only show an alert.
     */
    public void getAllStaff(OnObjectLoadedListener objectLoadedListener) {
        if (staffs != null) {
            objectLoadedListener.onObjectLoaded(staffs);
        } else {

            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setUrl("schoolfunctions.php?getstaff=true");
            internetReader.addParams("school_id", myCurrentSchool.getId());
            internetReader.setShowProgress(true);
            internetReader.setProgressMessage("Loading Staff List");
            internetReader.setOnInternetCompleteListener(data -> {
                parseStaffData(data);
                objectLoadedListener.onObjectLoaded(staffs);
            });

            internetReader.setOnErrorListener(errorMessage -> managedActivity.showalert(errorMessage));
            internetReader.start();
        }
    }

    /**
     * Replaces the cache with a new list before parsing. A malformed reply therefore leaves an
     * empty or partial list rather than null, and getAllStaff will not fetch again.
     */
    public void parseStaffData(String jsonString) {
        staffs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                staffs.add(new User(jsonObject));
            }
        } catch (JSONException e) {
        }
    }

    public void getStaffAndSetRoles() {

    }

    public void modifyRoles(User user, OnActionCompleteListener onActionCompleteListener) {
    }

    /**
     * Linear search by role id. Returns the matching object from availablerole, or null when no id
     * matches.
     */
    private SchoolRole findRole(ArrayList<SchoolRole> availablerole, SchoolRole role) {
        for (SchoolRole schoolRole : availablerole) {
            if (schoolRole.getId().equals(role.getId())) {
                return schoolRole;
            }
        }
        return null;
    }

    /**
     * Sends the role string for the user in the current school. Any reply counts as success and
     * the callback gets null; errors only toast and never call back.
     */
    void updateRoles(User user, String roles, OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?setroles=true");
        internetReader.addParams("school_id", myCurrentSchool.getId());
        internetReader.addParams("id", user.getId());
        internetReader.addParams("roles", roles);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating roles for selected staff");
        internetReader.setOnInternetCompleteListener(data -> {
            managedActivity.toast("Roles updated successfully");
            onActionCompleteListener.onComplete(null);
        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Loads all school roles with their checked state for this user. Each "status" string becomes
     * the checked flag through Application.toBoolean.
     */
    public void getDefaultRoles(User user, OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getdefaultroles=true");
        internetReader.addParams("school_id", myCurrentSchool.getId());
        internetReader.addParams("userid", user.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading School Roles");
        internetReader.setOnInternetCompleteListener(data -> {
            try {
                JSONArray jsonArray = new JSONArray(data);
                ArrayList<SchoolRole> roles = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SchoolRole role = new SchoolRole(jsonObject.getString("id"), jsonObject.getString("name"));
                    role.setChecked(Application.toBoolean(jsonObject.getString("status")));
                    roles.add(role);
                }
                onActionCompleteListener.onComplete(roles);
            } catch (Exception exception) {
                // On a parse failure or a network error, getStaffAndSetRoles runs instead and the
                // listener is not called.
                getStaffAndSetRoles();
            }
        });
        internetReader.setOnErrorListener(errorMessage -> {
            getStaffAndSetRoles();
            managedActivity.showalert(errorMessage);
        });
        internetReader.start();
    }

    /**
     * Only the field is checked before fetching. The reply is also saved under the "prices"
     * record, which this method never reads back.
     */
    public void getPrices(OnActionCompleteListener onActionCompleteListener) {
        if (prices.length() > 0) {
            onActionCompleteListener.onComplete(prices);
        } else {

            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setUrl("functions.php?getprices=true");
            internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
            internetReader.setProgressMessage("Loading all products");
            internetReader.setShowProgress(true);
            internetReader.setOnInternetCompleteListener(data -> {

                prices = data;
                global.saverec("prices", data);
                onActionCompleteListener.onComplete(data);
            });
            internetReader.setOnErrorListener(errorMessage -> {
                if (prices.length() > 0) {
                    onActionCompleteListener.onComplete(prices);
                } else {
                    managedActivity.showalert("Could not connect");
                }
            });
            internetReader.start();
        }
    }


    /**
     * Same caching pattern as getPrices, with the request carrying the user's id and app role, and
     * the reply saved under "activationcodes".
     */
    public void getActivationCodePrices(OnActionCompleteListener onActionCompleteListener) {
        if (activationcodes.length() > 0) {
            onActionCompleteListener.onComplete(activationcodes);
        } else {

            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setUrl("fusionadmin.php?getactivationcodeprices=true");
            internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
            internetReader.addParams("usertype", managedActivity.getMyAccountSingleton().getAppRole().getRoleInFusionMobile());
            internetReader.setProgressMessage("Loading Activation Codes");
            internetReader.setShowProgress(true);
            internetReader.setOnInternetCompleteListener(data -> {

                activationcodes = data;
                global.saverec("activationcodes", data);
                onActionCompleteListener.onComplete(data);
            });
            internetReader.setOnErrorListener(errorMessage -> {
                if (activationcodes.length() > 0) {
                    onActionCompleteListener.onComplete(activationcodes);
                } else {
                    managedActivity.showalert("Could not connect");
                }
            });
            internetReader.start();
        }
    }

    /**
     * Uses the cache when filled and shows progress.
     */
    public void getSchoolFees(OnActionCompleteListener onActionCompleteListener) {
        getSchoolFees(onActionCompleteListener, false);
    }

    /**
     * Shows progress.
     */
    public void getSchoolFees(OnActionCompleteListener onActionCompleteListener, boolean forceRefresh) {
        getSchoolFees(onActionCompleteListener, forceRefresh, true);
    }

    /**
     * Fetches when forced or when nothing is cached; otherwise the cached string goes back
     * synchronously. The field is shared across schools, while the saved record is keyed by school
     * id.
     */
    public void getSchoolFees(OnActionCompleteListener onActionCompleteListener, boolean forceRefresh, boolean showProgress) {
        if (forceRefresh || schoolfees.length() <= 0) {
            InternetReader internetReader = new InternetReader(managedActivity);
            internetReader.setUrl("schoolfunctions.php?getschoolfees=true");
            internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
            internetReader.addParams("school_id", myCurrentSchool.getId());
            internetReader.setProgressMessage("Getting current school payments");
            internetReader.setShowProgress(showProgress);
            internetReader.setOnInternetCompleteListener(data -> {

                schoolfees = data;
                global.saverec("school_fees_" + myCurrentSchool.getId(), data);
                onActionCompleteListener.onComplete(data);
            });
            internetReader.setOnErrorListener(errorMessage -> {
                // A forced refresh that fails first says so, then still delivers the cached value
                // when there is one.
                if (forceRefresh) {
                    managedActivity.showalert("Could not refresh");
                }
                if (schoolfees.length() > 0) {
                    onActionCompleteListener.onComplete(schoolfees);
                } else {
                    managedActivity.showalert("Could not connect");
                }
            });
            internetReader.start();
        } else {
            onActionCompleteListener.onComplete(schoolfees);
        }
    }

    /**
     * Lists the user's payments in a picker. Each row reuses User fields: first name holds the
     * type, address the reference, email the description, and state the formatted amount and date.
     */
    public void getPurchaseHistory(String productid) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getpurchasehistory=true");
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());

        internetReader.setOnInternetCompleteListener(data -> {

            try {
                ArrayList<User> itemSes = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    User itemse = new User();
                    itemse.setFirstName(jsonObject.getString("type"));
                    itemse.setAddress(jsonObject.getString("reference"));
                    itemse.setEmail(jsonObject.getString("description"));
                    itemse.setState(Application.formatCurrency(jsonObject.getString("amount")) + " - " + Application.formatDate(jsonObject.getString("date")));
                    itemSes.add(itemse);
                }
                new ActionUtil(managedActivity).showObjectListDialog(itemSes, "Payment History", new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object variable) {
                        User selectedUser = (User) variable;
                        // Only rows whose type is "Activation Code" (case ignored) react to a tap;
                        // the others close silently.
                        if (selectedUser.getFirstname().equalsIgnoreCase("Activation Code")) {

                            managedActivity.showAlert("Would you like to re-download the activation codes?", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    String reference = selectedUser.getAddress();
                                    // The reference and the URL-encoded full name are added to
                                    // InternetReader.webhost. The file is saved as the reference
                                    // plus ".pdf".
                                    String url = InternetReader.webhost + "activation.php?ref=" + reference + "&name=" + InternetReader.encode(managedActivity.getMyAccountSingleton().getFullName());
                                    Log.d("xxxxx", url);
                                    new ActionUtil(managedActivity).downloadFile(url, "Activation Codes", "E-Learning Product Activation Codes", reference + ".pdf", onActionCompleteListener -> {
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, "Download", "Cancel");
                        }
                    }
                }, true);
            } catch (Exception exception) {

            }
        });
        internetReader.setProgressMessage("Loading payment history");
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(errorMessage -> {
        });
        internetReader.start();
    }

    /**
     * Opens the payment screen with the payer's details and the price, duration, product type and
     * the signed-in user's id. The result returns to the activity's onActivityResult under request
     * code 610.
     */
    public void openPayPortal(User user, String price, String durationOfSubscription, String producttype) {
        Intent intent = new Intent(managedActivity, PaymentProcessorActivity.class);
        intent.putExtra("id", user.getId());
        intent.putExtra("amount", price);
        intent.putExtra("firstname", user.getFirstname());
        intent.putExtra("lastname", user.getLastname());
        intent.putExtra("phone", user.getPhone());
        intent.putExtra("email", user.getEmail());
        intent.putExtra("duration", durationOfSubscription);
        intent.putExtra("myid", managedActivity.getMyAccountSingleton().getId());
        intent.putExtra("type", producttype);
        managedActivity.startActivityForResult(intent, 610);
    }


    /**
     * Builds the full request URL with the encoded code, the device key from generateUnique and
     * the phone number. Success passes the raw reply on; an error only toasts and the listener is
     * not told.
     */
    public void deActivateCode(String phone, String code, StringRequestSuccessFailListener stringRequestSuccessFailListener) {
        String url = "https://lms-host.example/functions/initializer.php?" + InternetReader.encode("code") + "=" + InternetReader.encode(code) + "&" + InternetReader.encode("deactivate") + "=true&id=" + generateUnique() + "&phone=" + phone + "&json=true";
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFullUrl(url);
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setOnInternetCompleteListener(data -> {
            stringRequestSuccessFailListener.onSuccess(data);
        });
        internetReader.setProgressMessage("Deactivating product. Please wait");
        internetReader.setShowProgress(true);

        internetReader.setOnErrorListener(errorMessage -> {
            managedActivity.toast("Could not connect");
        });
        internetReader.start();
    }


    /**
     * Same URL shape as deActivateCode, but with activate. Here failures do reach the caller
     * through onFail.
     */
    public void activateProduct(String code, String phone, StringRequestSuccessFailListener stringRequestSuccessFailListener) {

        String api = "https://lms-host.example/functions/initializer.php?" + InternetReader.encode("code") + "=" + InternetReader.encode(code) + "&" + InternetReader.encode("activate") + "=true&id=" + generateUnique() + "&phone=" + phone + "&json=true";
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFullUrl(api);
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("json", "true");
        internetReader.setOnInternetCompleteListener(data -> {
            stringRequestSuccessFailListener.onSuccess(data);
        });
        internetReader.setProgressMessage("Activating application. Please wait");
        internetReader.setShowProgress(true);

        internetReader.setOnErrorListener(errorMessage -> {
            stringRequestSuccessFailListener.onFail(errorMessage);
        });

        internetReader.start();
    }

    /**
     * Returns a key stored in Global. On first use it is created with Runner.getLicenseKey, seeded
     * with the current time in milliseconds, and saved, so later calls return the same value.
     */
    public String generateUnique() {
        try {
            String key = global.readrec("acububad");
            if (key.length() < 1) {
                key = new Runner().getLicenseKey(System.currentTimeMillis() + "");
                global.saverec("acububad", key);
            }
            return key;
        } catch (Exception exception) {
            // If reading or checking the record throws, a new key is generated and overwrites the
            // stored one.
            String key = new Runner().getLicenseKey(System.currentTimeMillis() + "");
            global.saverec("acububad", key);
            return key;
        }
    }

    /**
     * Fetches one assessment by id for this user and school and hands the reply to
     * parseAssignmentData. Errors only toast.
     */
    public void getAssignment(String assignmentid, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading assessment");
        internetReader.setUrl("schoolfunctions.php?getmyassignment=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        params.put("id", assignmentid);
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(data -> {
            parseAssignmentData(data, onActionCompleteListener);

        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.toast("Could not connect."));
        internetReader.start();
    }

    /**
     * Same parameters as getAssignment but a different query, no progress, and the reply passed on
     * unparsed.
     */
    public void getAssignmentData(String assignmentid, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading assessment");
        internetReader.setUrl("schoolfunctions.php?getassignmentdata=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        params.put("id", assignmentid);
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(data -> {
            onActionCompleteListener.onComplete(data);
        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.toast("Could not connect."));
        internetReader.start();
    }

    /**
     * Passes the raw referral-payment reply to the callback. Errors only toast.
     */
    public void getReferralPayments(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading payment details");
        internetReader.setUrl("schoolfunctions.php?getrefpayments=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        params.put("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(data -> {
            onActionCompleteListener.onComplete(data);
        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.toast("Could not connect."));
        internetReader.start();
    }

    /**
     * Builds an Assignment for each element but delivers only the first. An empty array (get(0)
     * throws), bad JSON or a failing constructor all fall into the catch, which delivers an empty
     * Assignment, so the callback receives an object on both paths.
     */
    public void parseAssignmentData(String data, OnActionCompleteListener onActionCompleteListener) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<Assignment> assignments = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                assignments.add(new Assignment(managedActivity, jsonObject));
            }
            onActionCompleteListener.onComplete((assignments.get(0)));
        } catch (Exception e) {
            onActionCompleteListener.onComplete(new Assignment());
        }
    }

    /**
     * Short form with a duration of "1" and an empty product code.
     */
    public void processPayment(String ref, boolean fromWallet, String activity, String price, String phone, String firstname, String lastname, String desc, String purchaseid, String purchasetype, String imageview, OnActionCompleteListener actionComplete) {
        processPayment("1", ref, fromWallet, activity, price, phone, firstname, lastname, desc, purchaseid, purchasetype, imageview, actionComplete, "");
    }

    /**
     * Posts a purchase. An activity of "School Fees" (case ignored) sends it to the
     * payment-history script; any other value uses the purchase script. The signed-in id goes out
     * as both id and myid, and purchaseid as userid.
     */
    public void processPayment(String duration, String ref, boolean fromWallet, String activity, String price, String phone, String firstname, String lastname, String desc, String purchaseid, String purchasetype, String imageview, OnActionCompleteListener actionComplete, String productode) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?purchaseitem=true");
        if (activity.equalsIgnoreCase("School Fees")) {
            internetReader.setUrl("schoolfunctions.php?savepaymenthistory=true");
        }
        internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("amount", price);
        internetReader.addParams("duration", duration);
        internetReader.addParams("phone", phone);
        internetReader.addParams("firstname", firstname);
        internetReader.addParams("lastname", lastname);
        internetReader.addParams("desc", desc);
        internetReader.addParams("ref", ref);
        internetReader.addParams("product", productode);
        internetReader.addParams("fromwallet", String.valueOf(fromWallet));
        internetReader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.addParams("userid", purchaseid);
        internetReader.addParams("type", purchasetype);
        internetReader.addParams("image", imageview);
        internetReader.setProgressMessage("Submitting request");
        internetReader.setShowProgress(true);
        // Retry resubmits with exactly the same arguments, including the same ref.
        internetReader.setOnErrorListener(errorMessage -> managedActivity.showAlert("Could not connect", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                processPayment(duration, ref, fromWallet, activity, price, phone, firstname, lastname, desc, purchaseid, purchasetype, imageview, actionComplete, productode);
            }

            @Override
            public void onCancel() {

            }
        }, "Retry", "Cancel"));
        internetReader.setOnInternetCompleteListener(data -> {
            actionComplete.onComplete(data);
        });
        // Sent through uploadAllData rather than start(); the raw reply goes to the callback.
        internetReader.uploadAllData();
    }

    /**
     * Shows progress while saving.
     */
    public void saveReferrer(String referrer, OnActionCompleteListener onActionCompleteListener) {
        saveReferrer(referrer, true, onActionCompleteListener);
    }

    /**
     * Saves the referrer for the signed-in user. A reply of exactly "OK" (case ignored) shows a
     * verify alert. Any other reply is shown only when progress is on, so silent callers get no
     * feedback.
     */
    public void saveReferrer(String referrer, boolean showProgress, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?updatereferral=true");
        internetReader.addParams("id", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("refid", referrer);
        internetReader.setShowProgress(showProgress);
        internetReader.setProgressMessage("Updating referral details");
        internetReader.setOnInternetCompleteListener(data -> {

            if (data.equalsIgnoreCase("OK")) {
                managedActivity.showAlert("Referral details updated. Click \"Verify\" to verify this account on WhatsApp", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                        // Verify looks up the support number, opens a WhatsApp message quoting
                        // both ids, and logs in again with the stored phone and password. The
                        // caller is called back only after that login succeeds.
                        managedActivity.getCustomerCareLine(Global.customerCareLine, result -> {
                            String whatsAppNumber = (String) result;
                            managedActivity.sendWhatsAppMessage(whatsAppNumber, "I just registered this account with userid: " + managedActivity.getMyAccountSingleton().getId() + ". My ID is " + referrer);
                        });
                        managedActivity.Login(managedActivity.getMyAccountSingleton().getPhone(), managedActivity.getMyAccountSingleton().getRawPassword(), new LoginListener() {
                            @Override
                            public void onLoggedIn() {
                                onActionCompleteListener.onComplete(null);
                            }

                            @Override
                            public void onFail(String message) {

                            }
                        }, showProgress);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "VERIFY", "CANCEL");
            } else {
                if (showProgress) {
                    managedActivity.showalert(data);
                }
            }

        });
        internetReader.setOnErrorListener(errorMessage -> managedActivity.showalert(errorMessage));
        internetReader.start();
    }

    /**
     * Normalises a number to a "234" prefix with no plus sign. For example, "+234801" stays
     * "234801", "0801" becomes "234801" (one leading zero dropped), and "801" becomes "234801".
     * Null input throws.
     */
    public static String formatWhatsApp(String phone) {
        phone = phone.replace("+", "");
        if (!phone.startsWith("234")) {
            if (phone.startsWith("0")) {
                phone = "234" + phone.substring(1);
            } else {
                phone = "234" + phone;
            }
        }
        return phone;
    }

    /**
     * Publishes a draft. groupid is the post's group id when the post came from a group, otherwise
     * empty. Errors are silent.
     */
    public void publishDraft(OnActionCompleteListener onActionCompleteListener, String postid, Post post) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?publishpostdraft=true");
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("postid", postid);
        if (post.isFromGroup()) {
            internetReader.addParams("groupid", post.getGroup().getId());
        } else {
            internetReader.addParams("groupid", "");
        }
        Log.d("fgffgfgfgfgf", postid + ">>>>>");
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Publishing post");
        internetReader.setOnInternetCompleteListener(data -> {
            onActionCompleteListener.onComplete(data);
        });
        internetReader.setOnErrorListener(errorMessage -> {

        });
        internetReader.start();
    }

    /**
     * Prompts with the post's current level as the default and sends the new value. An "OK" reply
     * toasts a confirmation; anything else toasts the reply text.
     */
    public void updatePostPosition(Post post) {
        managedActivity.showTextProviderDialog("Type new position", post.getLevel(), 1, new StringSelectionListener() {
            @Override
            public void onSelection(String chosenValue) {

                InternetReader internetReader = new InternetReader(managedActivity);
                internetReader.setUrl("functions.php?setpostlevel=true");
                internetReader.addParams("postid", post.getId());
                internetReader.addParams("level", chosenValue);
                internetReader.setProgressMessage("Updating post order. Please wait");
                internetReader.setOnErrorListener(errorMessage -> {
                    managedActivity.toast("Could not connect.");
                });
                internetReader.setOnInternetCompleteListener(data -> {
                    if ("OK".equalsIgnoreCase(data)) {
                        managedActivity.toast("Post order updated");
                    } else {
                        managedActivity.toast(data);
                    }

                });
                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * After confirmation, deletes by the post's real id, sent under the post owner's id. The draft
     * flag is added only while the activity is in draft view, and the raw reply goes to the
     * callback.
     */
    public void deletePost(Post post, OnActionCompleteListener onActionCompleteListener) {
        managedActivity.showAlert("Click OK to delete post", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(managedActivity);
                internetReader.setOnInternetCompleteListener(data -> onActionCompleteListener.onComplete(data));
                Map<String, String> params = new HashMap<>();
                params.put("myid", post.getUser().getId());
                params.put("postid", post.getRealId());
                if (managedActivity.isDraftView()) {
                    params.put("draft", "true");
                }
                internetReader.setParams(params);
                internetReader.setUrl("functions.php?deletepost=true");
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Deleting post");
                internetReader.setOnErrorListener(errorMessage -> managedActivity.toast("Could not connect."));
                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        }, "OK", "Cancel");
    }

    /**
     * Uses "Select Student" as the picker title.
     */
    public void findUser(String search, OnActionCompleteListener onActionCompleteListener) {
        findUser(search, onActionCompleteListener, "Select Student");
    }

    /**
     * Searches students and shows the results in a picker with the given title. The picked row
     * goes to the listener.
     */
    public void findUser(String search, OnActionCompleteListener onActionCompleteListener, String title) {
        findStudents(search, o -> new ActionUtil(managedActivity).showObjectListDialog((ArrayList) o, title, onActionCompleteListener));
    }

    /**
     * No group filter and no progress.
     */
    public void findStudents(String search, OnActionCompleteListener onActionCompleteListener) {
        findStudents(search, onActionCompleteListener, false);
    }

    public void findStudents(String search, OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        findStudents(search, null, onActionCompleteListener, showProgress);
    }

    /**
     * Queries shorter than two characters are refused with a toast and no callback. A non-null
     * group narrows the search. Parsing works like getReferredStudents: rejected rows are skipped,
     * a non-array reply gives no callback, and a network error gives null after a toast.
     */
    public void findStudents(String search, Group group, OnActionCompleteListener onActionCompleteListener, boolean showProgress) {
        if (search.length() < 2) {
            managedActivity.toast("Search query is too short");
            return;
        }
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?findstudent=true");
        internetReader.addParams("school_id", myCurrentSchool.getId());
        internetReader.addParams("query", search);
        internetReader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        if (group != null) {
            internetReader.addParams("group", group.getId());
        }
        internetReader.setShowProgress(showProgress);
        internetReader.setOnInternetCompleteListener(data -> {
            ArrayList<User> myList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try {
                        myList.add(new User(jsonObject));
                    } catch (Exception exception) {
                    }

                }

                onActionCompleteListener.onComplete(myList);
            } catch (JSONException e) {
            }
        });

        internetReader.setOnErrorListener(errorMessage -> {
            managedActivity.toast("Could not connect");
            onActionCompleteListener.onComplete(null);
        });
        internetReader.start();
    }

    /**
     * True when the field was not requested or its check passed. A requested field whose check
     * failed gives false. The parameter names come from the arm check, but the method serves every
     * field.
     */
    private boolean isValid(boolean addArm, boolean graterThanZero) {

        boolean canProceed;
        if (!addArm) {
            canProceed = true;
        } else if (addArm && graterThanZero) {
            canProceed = true;
        } else {
            canProceed = !addArm && !graterThanZero;
        }
        return canProceed;
    }
}
