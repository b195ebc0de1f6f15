/*
 * Manages which classes the current school offers, as one page of the shared settings base class.
 * getArray copies the school singleton's classes into a local list. Adding opens a checklist of
 * every class the server returns, each ticked if the school already has it. Ticking a class sends
 * a create request and unticking sends a remove request. Each successful change reloads the school
 * settings before the page is redrawn.
 */
package com.norvivia.newlms.SchoolManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolClassFragment extends AbstractSchoolSettingsFragment {
    /**
     * schoolClasses is this page's list, refilled from the singleton on every getArray;
     * schoolClassArrayList below holds the full server catalogue for the checklist dialog.
     */
    final ArrayList<SchoolClass>schoolClasses=new ArrayList<>();
    final ArrayList<SchoolClass>schoolClassArrayList=new ArrayList<>();
    @Override
    public ArrayList<?> getArray() {
        // Clearing first keeps repeated getArray calls from doubling the entries.
        schoolClasses.clear();
        schoolClasses.addAll(activity.getCurrentSchoolSingleton().getSchoolClassArrayList());
        return schoolClasses;
    }
    @Override
    public View setUpView(View view, Object o) {
        SchoolClass schoolClass=(SchoolClass)o;
        TextView textView=view.findViewById(R.id.text1);
        textView.setText(schoolClass.getSchoolclass());
        return view;
    }
    /**
     * newClass is posted as the class parameter, and loadList passes a class id here. After the
     * settings reload, a row with an empty id and newClass as its label is appended to the
     * inherited objects list until the page refreshes.
     */
    void addNewClass(String newClass){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?createclass=true");
        internetReader.addParams("class", newClass);
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Creating new class");
        internetReader.setOnInternetCompleteListener(d -> new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
            activity.showalert("New Class Created");
            objects.add(new SchoolClass("",newClass));
            listAdapter.notifyDataSetChanged();
            refreshPage();
        }, true, true));
        internetReader.setOnErrorListener(d-> activity.showalert(d));
        internetReader.start();
    }
    void getAllClasses(){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?getallclasses=true");
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading class list");
        // The catalogue is parsed inside the getSchoolSettings callback, so isInClass is asked
        // only after that call returns.
        internetReader.setOnInternetCompleteListener(d -> new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
            try {
                schoolClassArrayList.clear();
                JSONArray jsonArray=new JSONArray(d);
                // Each entry needs id and class keys. Bad JSON or a missing key throws, the empty
                // catch swallows it, and the dialog is then not shown.
                for (int x=0; x<jsonArray.length(); x++){
                    JSONObject jsonObject=jsonArray.getJSONObject(x);
                    SchoolClass schoolClass = new SchoolClass(jsonObject.getString("id"),jsonObject.getString("class"));
                    schoolClass.setChecked(activity.getCurrentSchoolSingleton().isInClass(schoolClass.getId()));
                    schoolClassArrayList.add(schoolClass);
                }
               loadList();
            }catch (Exception e){}
        }, true, true));
        internetReader.setOnErrorListener(d-> activity.showalert(d));
        internetReader.start();
    }
    private void loadList(){
        // Shows the catalogue with check marks. The two trailing strings are SchoolClass method
        // names handed to the dialog helper, and each toggle acts at once rather than waiting for
        // a confirm.
        new ActionUtil(activity).showObjectCheckerDialog(schoolClassArrayList, "All Subjects", (o, selected) -> {
            SchoolClass schoolClass=(SchoolClass)o;
            if (selected){
                addNewClass(schoolClass.getId());
            }else {
                // Unticking deletes the class with a callback that does nothing, so only
                // listAdapter and refreshPage inside removeClass update the page.
                removeClass(schoolClass, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {

                    }
                });
            }
        }, "getSchoolclass","isChecked");
    }
    @Override
    protected void addNewItem(ArrayList<Object> objects) {
        getAllClasses();
    }
    @Override
    protected void removeItem(ArrayList<Object> objects, Object obj) {
        SchoolClass schoolClass=(SchoolClass)obj;
        // An empty id means a row added locally and not yet reloaded; it is dropped without a
        // request.
        if (schoolClass.getId().length()<1){
            objects.remove(obj);
            listAdapter.notifyDataSetChanged();
            return;
        }
        // The server delete goes through removeClass, whose callback runs only after an OK reply
        // and the settings reload.
        removeClass(schoolClass, new OnActionCompleteListener() {
            @Override
            public void onComplete(final Object o) {
                objects.remove(o);
            }
        });
    }
    void removeClass(SchoolClass schoolClass, OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?removeclass=true");
        internetReader.addParams("class",schoolClass.getId());
        internetReader.addParams("school_id", activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Deleting class");
        internetReader.setOnInternetCompleteListener(d -> {
            // Only OK, ignoring case, counts as success: the callback fires after the reload, and
            // the return skips the alert. Any other reply is shown as text.
            if (d.equalsIgnoreCase("OK")) {
                new ActionUtil(activity).getSchoolSettings(schoolSettings -> {
                    activity.showalert("Class deleted");
                    listAdapter.notifyDataSetChanged();
                    refreshPage();
                    onActionCompleteListener.onComplete(d);
                }, true, true);
                return;
            }
            activity.showalert(d);
        });
        internetReader.setOnErrorListener(d-> activity.showalert(d));
        internetReader.start();
    }
    @Override
    public void saveSettings() { }
}
