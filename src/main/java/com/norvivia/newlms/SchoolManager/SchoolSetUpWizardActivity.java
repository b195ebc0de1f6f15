/*
 * Guides a new school administrator through setup steps shown as text views with check marks. Each
 * onResume reloads the school settings and only then calls setUpFlow, which recolors the steps,
 * shows the marks and attaches click handlers, so returning from a step's screen re-evaluates
 * progress. A step is reachable only when the one before it counts as done: step 1 is read from a
 * stored flag, and steps 2 and 3 need the school to have subjects and classes. The later steps
 * follow step 3. Finishing logs the user in and switches to the school portal home.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.AccountManager.NewSchoolActivity;
import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.LoginListener;

public class SchoolSetUpWizardActivity extends ManagedActivity {
    /**
     * The fourth and fifth entries are bound to the layout's done3b/step3b and done3c/step3c
     * views.
     */
    ImageView done1, done2, done3, done4, done5, donelast;
    TextView step1, step2, step3, step4, step5, lastStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_set_up_wizard);

        TextView msg = (TextView) findViewById(R.id.welcomemsg);
        TextView firstname = (TextView) findViewById(R.id.title);

        firstname.setText("Hello " + getMyAccountSingleton().getFirstname());

        done1 = (ImageView) findViewById(R.id.done1);
        done2 = (ImageView) findViewById(R.id.done2);
        done3 = (ImageView) findViewById(R.id.done3);
        done4 = (ImageView) findViewById(R.id.done3b);
        done5 = (ImageView) findViewById(R.id.done3c);
        donelast = (ImageView) findViewById(R.id.done4);
        step1 = (TextView) findViewById(R.id.step1);
        step2 = (TextView) findViewById(R.id.step2);
        step3 = (TextView) findViewById(R.id.step3);
        step4 = (TextView) findViewById(R.id.step3b);
        step5 = (TextView) findViewById(R.id.step3c);
        lastStep = (TextView) findViewById(R.id.step4);


        msg.setText("Welcome to " + getString(R.string.app_name) + ". We are super excited to have you here. \n\n" +
                "We designed " + getString(R.string.app_name) + " mobile app to help you manage your school efficiently, " +
                "be it a nursery, primary, secondary school or even a university. \n\n" +
                "Please follow the steps below to set up the school.");
    }

    public void setUpFlow() {
        Log.d("ggggg", "refreshing flow");

        setTitle(getCurrentSchoolSingleton().getName());
        // A step turns blue once the step before it is done and stays gray otherwise, marking
        // which steps can be tapped.
        step2.setTextColor(isStep1Done() ? getRealColor(R.color.blue) : getRealColor(R.color.gray));
        step3.setTextColor(isStep2Done() ? getRealColor(R.color.blue) : getRealColor(R.color.gray));
        step4.setTextColor(isStep3Done() ? getRealColor(R.color.blue) : getRealColor(R.color.gray));
        step5.setTextColor(isStep4Done() ? getRealColor(R.color.blue) : getRealColor(R.color.gray));
        lastStep.setTextColor(isStep5Done() ? getRealColor(R.color.blue) : getRealColor(R.color.gray));

        done1.setVisibility(isStep1Done() ? View.VISIBLE : View.GONE);
        done2.setVisibility(isStep2Done() ? View.VISIBLE : View.GONE);
        done3.setVisibility(isStep3Done() ? View.VISIBLE : View.GONE);
        done4.setVisibility(isStep4Done() ? View.GONE : View.GONE);
        done5.setVisibility(isStep5Done() ? View.GONE : View.GONE);

        // Step 1 is always open, since nothing comes before it.
        step1.setOnClickListener(v -> startActivity(NewSchoolActivity.class));
        step2.setOnClickListener(v -> {
            if (isStep1Done()) {
                FragmentHosterActivity.startActivity(SchoolSetUpWizardActivity.this, new SchoolSubjectSelectionFragment(), "Select Subjects");
            }
        });
        step3.setOnClickListener(v -> {
            if (isStep2Done()) {
                FragmentHosterActivity.startActivity(SchoolSetUpWizardActivity.this, new SchoolClassFragment(), "Select classes");
            }
        });
        step4.setOnClickListener(v -> {
            if (isStep3Done()) {
                Intent intent = new Intent(this, NewUserActivity.class);
                intent.putExtra("type", "TEACHER");
                startActivity(intent);
            }
        });
        step5.setOnClickListener(v -> {
            if (isStep4Done()) {
                Intent intent = new Intent(this, NewUserActivity.class);
                intent.putExtra("type", "STUDENT");
                startActivity(intent);
            }
        });
        lastStep.setOnClickListener(v -> {
            if (isStep5Done()) {
                // onFail does nothing, leaving the wizard on screen. On success the wizard closes
                // itself before opening the portal home.
                Login(new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        finish();
                        startActivity(SchoolPortalHomeActivity.class);
                    }

                    @Override
                    public void onFail(String message) {

                    }
                });
            }
        });
    }

    /**
     * Steps 4 and 5 add no condition of their own, so they count as done whenever step 3 does.
     */
    private boolean isStep5Done() {
        return isStep4Done();
    }

    private boolean isStep4Done() {
        return isStep3Done();
    }

    private boolean isStep3Done() {
        // Each check includes the previous one, so a school with classes but no subjects still
        // fails step 3.
        return isStep2Done() && getCurrentSchoolSingleton().getSchoolClassArrayList().size() > 0;
    }

    private boolean isStep2Done() {
        return isStep1Done() && getCurrentSchoolSingleton().getSchoolSubjectArrayList().size() > 0;
    }

    private boolean isStep1Done() {
        // Reads the stored "step1done" record, passing an empty default for when it has not been
        // written, and converts it with Application.toBoolean.
        return Application.toBoolean(global.readrec("step1done", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUpFlow runs only in this callback, so the step colors and click handlers are set
        // after the settings load, not in onCreate.
        new ActionUtil(this).getSchoolSettings(result -> setUpFlow(), true, true);
    }
}
