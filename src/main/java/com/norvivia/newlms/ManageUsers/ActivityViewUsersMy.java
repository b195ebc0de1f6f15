/*
 * Lists the current school's students, or its staff when the launch "type" is TEACHER, filtered by
 * the selected class and arm, by filling in the hooks of AbstractUserViewActivityMy. connect
 * fetches the raw list from the server using the inherited currentClass and currentSubClass
 * selections, parseData turns that JSON into User objects, and getOptions builds each row's action
 * menu. The show* flags turn on only the class and arm filters, and the options menu hides the
 * student-only actions for staff.
 */
package com.norvivia.newlms.ManageUsers;

import android.util.Log;
import android.view.Menu;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

public class ActivityViewUsersMy extends AbstractUserViewActivityMy {
    /**
     * Replaced on every getOptions call, so it only ever refers to the generator of the most
     * recently built row.
     */
    UserMenuGenerator userMenuGenerator;
    @Override
    public ArrayList<DynamicMenuButton> getOptions(Object obj) {
        User user = ((User)obj);
        // A new generator is built per row because it is tied to that row's user and the current
        // user type.
        userMenuGenerator = new UserMenuGenerator(this,getMyAccountSingleton(),user,getCurrentSchoolSingleton(),getUserType());
        ArrayList<DynamicMenuButton> arrayList = (new ArrayList<>());
        // When any generated action completes, the whole adapter is redrawn so the changed user
        // shows up in the list.
        arrayList.addAll(userMenuGenerator.getOptions(object -> dynamicRecyclerAdapter.notifyDataSetChanged()));
        return arrayList;
    }

    @Override
    protected String getSecondSubtitleText(Object obj) {
        return ((User)obj).getCurrentSchoolSettings().getClassAndArmDescription(getCurrentSchoolSingleton());
    }

    @Override
    public boolean showClass() {
        return true;
    }

    @Override
    public boolean showSubjects() {
        return false;
    }
    @Override
    public boolean showArms() {
        return true;
    }

    @Override
    public boolean showHostels() {
        return false;
    }

    @Override
    public boolean showRooms() {
        return false;
    }

    @Override
    public boolean showTerms() {
        return false;
    }

    @Override
    public String getUserType() {
        // The launching intent must carry a "type" extra, because connect and onCreateOptionsMenu
        // call equalsIgnoreCase on this value.
        return getIntent().getStringExtra("type");
    }

    @Override
    public void connect(OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getstudents=true");
        // The staff endpoint replaces the students one for "TEACHER" in any letter case; every
        // other type keeps the students endpoint.
        if(getUserType().equalsIgnoreCase("TEACHER")){
            reader.setUrl("schoolfunctions.php?getstaff=true");
        }
        reader.addParams("school_id",getCurrentSchoolSingleton().getId());
        reader.addParams("class",currentClass);
        reader.addParams("subclass",currentSubClass);
        Log.d("jgjgjjgjjg","selection "+getCurrentSchoolSingleton().getId()+">>>"+currentClass +">>>>"+currentSubClass);
        reader.setShowProgress(false);
        // The raw response string is handed on unparsed; it becomes users later through parseData.
        reader.setOnInternetCompleteListener(s -> onActionCompleteListener.onComplete(s));
        reader.setOnErrorListener(err->{
            // Stops the pull-to-refresh spinner, since a failed request brings no data that would
            // otherwise end it.
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(err);
        });
        reader.start();
    }

    @Override
    public ArrayList<User> parseData(String json) {
        return  User.parseUsers(json,students);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The superclass must already have put these item ids in the menu, because findItem
        // returns null for an id the menu does not contain.
        if (getUserType().equalsIgnoreCase("TEACHER")){
            menu.findItem(R.id.action_class).setVisible(false);
            menu.findItem(R.id.action_attendance).setVisible(false);
            menu.findItem(R.id.action_reportcard).setVisible(false);
            menu.findItem(R.id.action_grade).setVisible(false);
            menu.findItem(R.id.action_promote).setVisible(false);
            menu.findItem(R.id.action_yearbook).setVisible(false);
            menu.findItem(R.id.action_datasheet).setVisible(false);
        }
        return  true;
    }

}
