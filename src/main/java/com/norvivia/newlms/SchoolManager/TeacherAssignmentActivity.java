/*
 * Downloads the school's subject-to-teacher map and its staff list, then builds one swipeable tab
 * per subject, each page being a TeacherAssignmentFragment. loadActivity() chains the two
 * requests. Subjects are always refetched, staff only when not yet cached, and the pager is built
 * only inside the innermost callback, once both lists are set. Fragments read the subjects and
 * staffs fields directly and pick their subject by the tab position passed in their arguments.
 * currentFragment remembers the selected tab, so a rebuild after an assignment change reopens the
 * same page.
 */
package com.norvivia.newlms.SchoolManager;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAssignmentActivity extends ManagedActivity {
    private PagerSlidingTabStrip tabs;

    private JazzyViewPager viewPager;
    /**
     * Index of the last selected tab. The page-change listener writes it and
     * loadActivity(subjects) reapplies it on every rebuild.
     */
    int currentFragment = 0;
    public TeacherAssignmentActivity teacherAssignmentActivity;
    DynamicTabAdapter teacherAssignmentTabAdapter;
    /**
     * Null means the staff list was never fetched. Once set, getAllStaff answers from it and no
     * longer hits the server.
     */
    ArrayList<User>staffs=null;
    /**
     * Shared with the fragments, which return an empty view while this is still null.
     */
    ArrayList<Subject>subjects=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_assignment);
        setTitle("Assign Teachers to "+getCurrentSchoolSingleton().getSubjectName());
        teacherAssignmentActivity=this;
        loadActivity();
    }

    public void loadActivity(){
        // Passing refresh=true forces a fresh subject map, so assignments changed by a fragment
        // show up after it calls loadActivity(). If either request fails, only an alert is shown
        // and the pager is not built.
        getSubjects(obj->{

            getAllStaff(ob->{
                this.staffs=(ArrayList<User>)ob;
                loadActivity((ArrayList<Subject>) obj);
            });

        },true);

    }

    public void getAllStaff(OnObjectLoadedListener listener){
        // The cached list is handed back synchronously, before getAllStaff returns.
        if(this.staffs!=null){
            listener.onObjectLoaded(this.staffs);
            return;
        }
        InternetReader internetReader= new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getstaff=true");
        internetReader.addParams("school_id",myCurrentSchool.getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading Staff List");
        internetReader.setOnInternetCompleteListener(response->{
            parseStaffData(response);
            listener.onObjectLoaded(this.staffs);
        });
        internetReader.setOnErrorListener(response->{
            showalert(response);
        });
        internetReader.start();
    }

    public void parseStaffData(String json){
        // The list is replaced before parsing. A JSONException stops the loop and keeps the users
        // read so far, and the caller still receives that partial list.
        staffs=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                staffs.add(new User(jsonObject));
            }
        } catch (JSONException e) {

        }
    }

    public void getSubjects(OnObjectLoadedListener listener,boolean refresh){
        // Only a call with refresh=false may reuse the cached list. loadActivity always passes
        // true.
        if(!refresh && this.subjects!=null){
            listener.onObjectLoaded(this.subjects);
            return;
        }

        InternetReader internetReader= new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getsubjectmap=true");
        internetReader.addParams("school_id",getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading School "+getCurrentSchoolSingleton().getSubjectName()+"s");
        internetReader.setOnInternetCompleteListener(response->{
            parseSubjectData(response);
            listener.onObjectLoaded(subjects);
        });
        internetReader.setOnErrorListener(response->{
            showalert(response);
        });
        internetReader.start();
    }

    void parseSubjectData(String json){
        subjects=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // Each element must carry "id", "subject" and a "teachers" array, and each teacher
                // needs "uid" and a "classes" array. If a key is missing, parsing stops there and
                // that subject is not added.
                Subject subject=new Subject(jsonObject.getString("id"),jsonObject.getString("subject"));
                JSONArray jsonArray1=jsonObject.getJSONArray("teachers");
                for(int j=0;j<jsonArray1.length();j++){
                    JSONObject jsonObject1=jsonArray1.getJSONObject(j);
                    JSONArray classArray=jsonObject1.getJSONArray("classes");
                    subject.addTeacher(new User(jsonObject1),classArray,jsonObject1.getString("uid"));
                }
                subjects.add(subject);
            }
        }catch (JSONException e){

        }

    }

    void loadActivity(ArrayList<Subject> subjects){
        viewPager = (JazzyViewPager)findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);


        // The page count is fixed at construction from subjects.size(). The position travels to
        // the fragment as a string and is parsed back there.
        teacherAssignmentTabAdapter=new DynamicTabAdapter(this,getSupportFragmentManager(),viewPager, subjects.size()) {
            @Override
            public Fragment getItem(int position) {
                TeacherAssignmentFragment teacherAssignmentFragment=new TeacherAssignmentFragment();
                Bundle b=new Bundle();
                b.putString("position",String.valueOf(position));
                teacherAssignmentFragment.setArguments(b);
                return teacherAssignmentFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the list passed in, which is the same list the subjects field
                // holds after parseSubjectData.
                return subjects.get(position).getName();
            }
        };
        viewPager.setAdapter(teacherAssignmentTabAdapter);

        // Converts 4 dp to pixels, for example 8 px on a screen with density 2.0.
        int margin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setCurrentItem(currentFragment);

        //add custom tabs to sliding tab strip view
        PagerSlidingTabStrip pagerSlidingTabStrip=findViewById(R.id.tabs);
        tabs=pagerSlidingTabStrip;
        tabs.setShouldExpand(true);
        tabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getDarkerTheme()));

        tabs.setViewPager(viewPager);
        // The tab strip takes the pager's page listener for itself and forwards page events here,
        // so the selection is tracked on the strip.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int arg0) {
                currentFragment =arg0;

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
