/*
 * Shows one subject's page: the teachers assigned to it, each with labels for the classes they
 * have, plus controls to add a teacher, add classes, remove a teacher or remove one class. Assign
 * and remove-teacher go through addTeacher and updateInfo; after a successful request,
 * activity.loadActivity() refetches subjects and rebuilds every page, which recreates this
 * fragment. Single-class removal goes through removeClassAccess and only adjusts labels locally.
 * The fragment depends on the activity's subjects and staffs lists, and index is its position in
 * subjects.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAssignmentFragment extends Fragment {


    ViewGroup root;
    ListView lv;
    ClassTeacherAdapter classTeacherAdapter;
    Global global;
    TeacherAssignmentActivity activity;
    Subject currentSubject;
    int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root=(ViewGroup)inflater.inflate(R.layout.class_creator_fragment,container,false);
        Bundle b=getArguments();
        // The activity's adapter stores the position as a string, so it is parsed back to an int
        // here.
        index=Integer.parseInt(b.getString("position"));
        activity=(TeacherAssignmentActivity)getActivity();

        // Taken from the ManagedActivity instance and used only for loading teacher images.
        global=ManagedActivity.getInstance().global;
        // Needs the activity's subjects list to be filled, so the view stays empty until then; the
        // adapter is built only after that load finishes.
        if(activity.subjects==null){
            return root;
        }
        currentSubject=activity.subjects.get(index);
        Button add=(Button)root.findViewById(R.id.button3);
        add.setText("Add New Teacher");
        lv=(ListView)root.findViewById(R.id.listView);
        loadListView();

        add.setOnClickListener(obj->{
            // Picking a staff member opens the class checker. An empty assignment id is passed
            // because this creates a new assignment, and the follow-up is posted to the UI thread.
            new ActionUtil(activity).showObjectListDialog(activity.staffs, "Select Teacher", ob->{
               User user=(User)ob;
               activity.runOnUiThread(()->addTeacher(user,"",currentSubject.getId(),true));
            }, "getFullName","getPhone","getImage");
        });

        return root;
    }

    void loadListView(){
        classTeacherAdapter=new ClassTeacherAdapter(currentSubject.getTeachers(),activity);
        lv.setAdapter(classTeacherAdapter);
    }

    /**
     * When checkClassArray is true, a class checker is shown, pre-ticked with the classes the user
     * already teaches, and the ticked set is sent as an assignment. When it is false, the
     * assignment with the given id is removed and no class data is sent.
     */
    void addTeacher(User user,String teacherSubjectAssignmentId,String subject,boolean checkClassArray){
        if(checkClassArray){
            ArrayList<SchoolClass>classSelectionArrayList=setUpClassSelectionArray(activity.getCurrentSchoolSingleton().getSchoolClassArrayList(),user);
            // Seeded with the pre-ticked classes, so the classes a teacher already has stay in the
            // request unless unticked. For example, a teacher with A who ticks B sends [A, B].
            ArrayList<SchoolClass>class_to_assign=new ArrayList<>();
            for(SchoolClass schoolClass:classSelectionArrayList){
                if(schoolClass.isChecked()){
                    class_to_assign.add(schoolClass);
                }
            }

            new ActionUtil(activity).showObjectCheckerDialog(classSelectionArrayList, "Select Class(es)", (obj,isChecked)->{
                SchoolClass schoolClass=(SchoolClass)obj;
                if(isChecked){
                    class_to_assign.add(schoolClass);
                }else{
                    // Removes the same SchoolClass instance taken from classSelectionArrayList, so
                    // the match is found.
                    class_to_assign.remove(schoolClass);
                }
            }, "getSchoolclass","isChecked", (obj)->{

                // Builds a body such as [{"class_id":"7"},{"class_id":"9"}]. The request is sent
                // even when the array is empty.
                JSONArray jsonArray=new JSONArray();

                try {
                    for(SchoolClass schoolClass:class_to_assign){
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("class_id",schoolClass.getId());
                        jsonArray.put(jsonObject);
                    }
                }catch (Exception e){

                }

                updateInfo(user.getId(),teacherSubjectAssignmentId,subject,checkClassArray,jsonArray);


            });
        }else{
            updateInfo(user.getId(),teacherSubjectAssignmentId,subject,checkClassArray,null);
        }

    }
    /**
     * Sets the checked flags in place on the school's shared class list and returns that same
     * list.
     */
    private ArrayList<SchoolClass> setUpClassSelectionArray(ArrayList<SchoolClass> classSelectionArrayList, User user) {
        for(SchoolClass schoolClass:classSelectionArrayList){
            schoolClass.setChecked(user.teachesClass(schoolClass.getId()));
        }
        return classSelectionArrayList;
    }


    /**
     * The add flag picks the endpoint and the progress text. jsonArray is read only when add is
     * true, so removal can pass null.
     */
    void updateInfo(String uid,String id,String subject,boolean add,JSONArray jsonArray){
        InternetReader internetReader=new InternetReader(getContext());
        internetReader.setUrl("schoolfunctions.php?assignteacher=true");
        if(!add){
            internetReader.setUrl("schoolfunctions.php?removeassign=true");
        }
        internetReader.addParams("school_id",activity.getCurrentSchoolSingleton().getId());
        internetReader.addParams("subject",subject);
        internetReader.addParams("teacher_id",uid);
        internetReader.addParams("assign_id",id);
        if(add){
            internetReader.addParams("classdata",jsonArray.toString());
        }
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Adding new teacher");
        if(!add){
            internetReader.setProgressMessage("Removing teacher");
        }
        // A successful reply triggers a full reload in the activity. The response text itself is
        // not inspected.
        internetReader.setOnInternetCompleteListener(obj->{
            activity.loadActivity();
        });
        internetReader.setOnErrorListener(obj->{
            ManagedActivity.getInstance().showalert(obj);
        });
        internetReader.start();
    }


    /**
     * One row per teacher, built on the subject's teacher list as it stood when loadListView ran.
     */
    class ClassTeacherAdapter extends MyBaseAdapter {
        ArrayList<User>teachers;
        ManagedActivity activity;

        public ClassTeacherAdapter(ArrayList<User> teachers, ManagedActivity activity) {
            super(teachers, activity);
            this.teachers=teachers;
            this.activity=activity;
        }

        @Override
        public int getLayout(int position) {
            return R.layout.class_creator_item;
        }

        @Override
        public View getView(View item, int position) {

            TextView teacherName=(TextView)item.findViewById(R.id.name);
            ImageView img=(ImageView)item.findViewById(R.id.senderImage);
            ImageView menu=(ImageView)item.findViewById(R.id.imageView18);

            User teacher=teachers.get(position);

            teacherName.setText(teacher.getFullName());

            AutoLabelUI autoLabelUI=(AutoLabelUI)item.findViewById(R.id.autoLabel);

            // After removal, the label is added back at labelPosition in two cases: when the user
            // cancels, and when the request fails and the listener receives null.
            autoLabelUI.setOnRemoveLabelListener((label, labelPosition)->{
                activity.showAlert("Would you like to remove "+teacher.getFullName()+" from "+label.getText()+"?", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        // labelPosition indexes getAccessibleClasses(), which works because the
                        // labels below are added in that list's order.
                        removeClassAccess(teacher.getTeacherSubjectAssignmentId(),teacher.getAccessibleClasses().get(labelPosition),o->{

                            if(o==null){
                                autoLabelUI.addLabel(label.getText(),labelPosition);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        autoLabelUI.addLabel(label.getText(),labelPosition);
                    }
                },"Remove","Cancel");
            });

            // i makes each label's position equal its index in getAccessibleClasses(), which the
            // remove listener relies on.
            int i=0;
            for(String classes:teacher.getAccessibleClasses()){
                // The label shows whatever findClassById returns for the stored class id.
                autoLabelUI.addLabel(activity.getCurrentSchoolSingleton().findClassById(classes),i);
                i++;
            }

            global.loadWebImage(img,teacher.getImageUrl(),activity,teacher.getFullName());

            menu.setOnClickListener(obj->{
                PopupMenu popupMenu=new PopupMenu(activity,obj);
                popupMenu.setOnMenuItemClickListener(item1 -> {

                    switch (item1.getItemId()){
                        case R.id.addclass:
                            // Reuses the assign path with an empty assignment id, and the checker
                            // is pre-ticked with this teacher's classes.
                            addTeacher(teacher,"",currentSubject.getId(), true);
                            break;
                        case R.id.remove:
                            activity.showAlert("Click OK to delete", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {
                                    // Passes the existing assignment id with false, so updateInfo
                                    // calls the remove endpoint.
                                    addTeacher(teacher,teacher.getTeacherSubjectAssignmentId(), currentSubject.getId(),false);
                                }

                                @Override
                                public void onCancel() {
                                    return;
                                }
                            },"Delete","Cancel");
                            // Only the remove branch reports the click as handled. The addclass
                            // branch breaks out and returns false.
                            return true;
                    }


                    return false;
                });
                popupMenu.inflate(R.menu.teacher_ass_pop_menu);
                // The shared menu resource also holds start and end items, which this page hides.
                popupMenu.getMenu().findItem(R.id.end).setVisible(false);
                popupMenu.getMenu().findItem(R.id.start).setVisible(false);

                popupMenu.show();
            });

            return item;

        }
    }

    /**
     * The listener receives the server response on success and null on a connection error. Callers
     * treat null as failure.
     */
    final void removeClassAccess(String ass_id,String class_id, OnActionCompleteListener listener){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?removeclassassignment=true");
        internetReader.addParams("assign_id",ass_id);
        internetReader.addParams("class_id",class_id);
        internetReader.addParams("schoolid",activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Removing teacher from class");
        internetReader.setOnInternetCompleteListener(response->{
            try {
                // Exceptions thrown by the listener or the alert are ignored, so a failing
                // callback cannot break the request handler.
                listener.onComplete(response);
                activity.showalert(response);
            }catch (Exception e){

            }
        });
        internetReader.setOnErrorListener(response->{
            activity.toast("Could not connect");
            listener.onComplete(null);
        });
        internetReader.start();
    }
    /**
     * Same flow as removeClassAccess, but sends only the class and school, with no assignment id.
     */
    private void addClassAccess(String classid,OnActionCompleteListener listener){
        InternetReader internetReader=new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?addclassassignment=true");
        internetReader.addParams("class_id",classid);
        internetReader.addParams("schoolid",activity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Add teacher to class");
        internetReader.setOnInternetCompleteListener(response->{
            try {
                listener.onComplete(response);
                activity.showalert(response);
            }catch (Exception e){

            }
        });
        internetReader.setOnErrorListener(response->{
            activity.toast("Could not connect");
            listener.onComplete(null);
        });
        internetReader.start();
    }


}
