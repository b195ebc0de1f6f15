/*
 * Lists, adds and deletes the arms of the current school as one page of the shared settings base
 * class. getArray hands the base class the list the school singleton returns. addNewItem asks for
 * a name and posts it, then reloads the school settings before appending a local row. removeItem
 * either drops an unsaved row locally or asks the server to delete it. saveSettings does nothing,
 * because each change is sent to the server as soon as it is made.
 */
package com.norvivia.newlms.SchoolManager;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolArms;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

public class SchoolArmFragment extends AbstractSchoolSettingsFragment {
    ArrayList<SchoolArms> schoolArms;
    @Override
    public ArrayList<?> getArray() {
        // Keeps and returns the list the school singleton gives back; this method makes no copy.
        schoolArms=activity.getCurrentSchoolSingleton().getSchoolArmsArrayList();
        return schoolArms;
    }

    @Override
    public View setUpView(View view, Object o) {
        SchoolArms arms=(SchoolArms)o;
        TextView textView=view.findViewById(R.id.text1);
        textView.setText(arms.getArm());
        return view;
    }
    @Override
    protected void addNewItem(ArrayList<Object> array) {
         activity.showTextProviderDialog("Type New Arm Name", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
             @Override
             public void onSelection(String s) {
                 InternetReader internetReader=new InternetReader(activity);
                 internetReader.setUrl("schoolfunctions.php?createarm=true");
                 internetReader.addParams("arm", s);
                 internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
                 internetReader.setShowProgress(true);
                 internetReader.setProgressMessage("Creating new arm");
                 // The local row is added only after the create request completes and
                 // getSchoolSettings then calls back. The alert, the new row and the redraw all
                 // run inside that callback.
                 internetReader.setOnInternetCompleteListener(d -> new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
                     activity.showalert("New Arm Created");
                     // The new row has an empty id, which removeItem treats as not yet on the
                     // server, so deleting it before the next reload only removes it locally.
                     array.add(new SchoolArms("",s));
                     refreshPage();
                     listAdapter.notifyDataSetChanged();
                 }, true, true));
                 internetReader.setOnErrorListener(d-> activity.showalert(d));
                 internetReader.start();
             }
             @Override
             public void onCancel() { }
         });

    }
    @Override
    protected void removeItem(ArrayList<Object> array, Object object) {
        SchoolArms arms=(SchoolArms)object;
        // An empty id marks a row added on this page and not yet reloaded from the server; it is
        // removed from the list with no request.
        if (arms.getId().length()<1){
            array.remove(object);
            listAdapter.notifyDataSetChanged();
            return;
        }
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?removesubclass=true");
        internetReader.addParams("subclass", arms.getId());
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting arm");
        internetReader.setOnInternetCompleteListener(d -> {
            // Only the reply OK, in any letter case, starts the settings reload and the local
            // removal; after that check, the reply text is shown as an alert whatever it is.
            if (d.equalsIgnoreCase("OK")){
            new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
                activity.showalert("Arm deleted");
                array.remove(object);
                refreshPage();
                listAdapter.notifyDataSetChanged();
            }, true, true);
            }
            activity.showalert(d);
        });
        internetReader.setOnErrorListener(d-> activity.showalert(d));
        internetReader.start();
    }
    @Override
    public void saveSettings() { }
}
