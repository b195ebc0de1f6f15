/*
 * Lets a school rename five labels it uses (class, subclass, admission number, term and subject),
 * pre-filled from the current school, and posts all five to the server when Save is pressed. The
 * window ignores outside touches, so it closes only through normal navigation.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

public class TextCustomizationActivity extends ManagedActivity {

    EditText className,subclassName,admissionNum,termName,subjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_customization);
        // Keeps the window open when the user touches outside it, which onTouchEvent also
        // enforces.
        setFinishOnTouchOutside(false);

        className=(EditText)findViewById(R.id.classname);
        subclassName=(EditText)findViewById(R.id.subclass);
        admissionNum=(EditText)findViewById(R.id.admission_num);
        termName=(EditText)findViewById(R.id.term);
        subjectName=(EditText)findViewById(R.id.subjectName);

        className.setText(getCurrentSchoolSingleton().getClassName());
        subclassName.setText(getCurrentSchoolSingleton().getSubClassName());
        admissionNum.setText(getCurrentSchoolSingleton().getAdmissionNumName());
        termName.setText(getCurrentSchoolSingleton().getTermName());
        subjectName.setText(getCurrentSchoolSingleton().getSubjectName());


        Button save=(Button)findViewById(R.id.button6);
        save.setOnClickListener(view->{
            // Every field needs at least two characters. "A" is rejected, while "Form" passes.
            // Whitespace counts, so two spaces pass.
            if( className.getText().toString().length() <= 1 ||
                    subclassName.getText().toString().length() <= 1 ||
                    admissionNum.getText().toString().length() <= 1 ||
                    termName.getText().toString().length() <= 1 ||
                    subjectName.getText().toString().length() <= 1 ){
                showalert("Please supply all requested data");
                return;
            }

            updateSettings();
        });
    }

    void updateSettings(){
        InternetReader internetReader=new InternetReader(this);
        // All five texts are sent as typed, with no trimming. The success callback only shows a
        // confirmation.
        internetReader.setUrl("schoolfunctions.php?updatesettings=true");
        internetReader.addParams("school_id",getCurrentSchoolSingleton().getId());
        internetReader.addParams("classname",className.getText().toString());
        internetReader.addParams("subclassname",subclassName.getText().toString());
        internetReader.addParams("admissionnumname",admissionNum.getText().toString());
        internetReader.addParams("termname",termName.getText().toString());
        internetReader.addParams("subjectname",subjectName.getText().toString());

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating Custom Settings");
        internetReader.setOnInternetCompleteListener(response->{
            showalert("Text customizations updated");
        });

        internetReader.setOnErrorListener(obj->{
            showalert(obj);
        });

        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unlike TeacherAssignmentActivity, this activity inflates a real menu resource.
        getMenuInflater().inflate(R.menu.menu_text_customization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // swallow touches outside the dialog window
        int masked = event.getAction() ;
        // Compares the raw action code, so ACTION_OUTSIDE is reported as handled and never reaches
        // the default handling.
        if (MotionEvent.ACTION_OUTSIDE == masked)
        {
            return true;        }
        return super.onTouchEvent(event);

    }
}
