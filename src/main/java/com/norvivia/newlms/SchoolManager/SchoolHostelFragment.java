/*
 * Lists, adds and deletes the current school's hostels as one page of the shared settings base
 * class. getArray hands back the singleton's hostel list. addNewItem asks for a name and, once the
 * create request returns and the school settings reload, appends a local row. removeItem drops a
 * row that has no id locally and otherwise asks the server to delete it. saveSettings has nothing
 * to do, since every change is sent at once.
 */
package com.norvivia.newlms.SchoolManager;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolHostel;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

public class SchoolHostelFragment extends AbstractSchoolSettingsFragment {
    ArrayList<SchoolHostel> array;
    @Override
    public ArrayList<?> getArray() {
        array=activity.getCurrentSchoolSingleton().getSchoolHostelArrayList();
        return array;
    }

    @Override
    public View setUpView(View view, Object o) {
        SchoolHostel hostel=(SchoolHostel)o;
        TextView textView=view.findViewById(R.id.text1);
        textView.setText(hostel.getName());
        return view;
    }

    @Override
    protected void addNewItem(ArrayList<Object> array) {
        // The dialog opens with an empty default and plain text input; cancelling sends nothing.
        activity.showTextProviderDialog("Type Hostel Name", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                InternetReader internetReader=new InternetReader(activity);
                internetReader.setUrl("schoolfunctions.php?createhostel=true");
                internetReader.addParams("hostel", s);
                internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Creating new hostel");
                internetReader.setOnInternetCompleteListener(d -> new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
                    activity.showalert("New Hostel Created");
                    // The local row has an empty id, so removing it before the next reload does
                    // not call the server.
                    array.add(new SchoolHostel("",s));
                    listAdapter.notifyDataSetChanged();
                    refreshPage();
                }, true, true));
                internetReader.setOnErrorListener(d-> activity.showalert(d));
                internetReader.start();
            }
            @Override
            public void onCancel() {

            }
        });
    }
    @Override
    protected void removeItem(ArrayList<Object> array, Object o) {
        SchoolHostel hostel=(SchoolHostel)o;
        // A row with an empty id was added on this page and never reloaded, so it is removed
        // locally with no request.
        if (hostel.getId().length()<1){
            array.remove(o);
            listAdapter.notifyDataSetChanged();
            return;
        }
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?deletehostel=true");
        internetReader.addParams("hostelid", hostel.getId());
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting hostel");
        internetReader.setOnInternetCompleteListener(d -> {
            // Only OK, ignoring case, triggers the reload and the local removal; after that check,
            // the reply is shown as an alert in every case.
            if (d.equalsIgnoreCase("OK")){
                new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
                    activity.showalert("Hostel deleted");
                    array.remove(o);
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
    public void saveSettings() {

    }
}
