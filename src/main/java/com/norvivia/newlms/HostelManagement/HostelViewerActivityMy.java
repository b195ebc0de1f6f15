/*
 * Shows the current school's students with their hostel and room, loaded either by class alone or
 * by class and hostel, and lets the user save the edited assignments. The isByClass flag picks the
 * mode: it drives showClass, whether connect sends the hostel filter, and the title of the
 * view-mode menu item. Menu actions change the flag and reopen the class dialog, and connect posts
 * the query and hands the response to the listener supplied by the base screen. saveHostels turns
 * the students list into one JSON array and sends it in a single request.
 */
package com.norvivia.newlms.HostelManagement;

import android.view.Menu;
import android.view.MenuItem;

import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManageUsers.UserMenuGenerator;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostelViewerActivityMy extends ActivityViewUsersMy {

    /**
     * True loads by class only; false also filters by the current hostel.
     */
    boolean isByClass = true;

    @Override
    public String getUserType() {
        return "STUDENT";
    }

    @Override
    public boolean showClass() {
        return isByClass;
    }

    @Override
    public boolean showHostels() {
        return true;
    }

    @Override
    public boolean showRooms() {
        return true;
    }

    @Override
    public boolean showSubjects() {
        return false;
    }

    @Override
    public boolean showArms() {
        return false;
    }

    @Override
    public boolean showTerms() {
        return false;
    }

    @Override
    public ArrayList<DynamicMenuButton> getOptions(Object object) {
        // The row object is cast to User; options are appended in order: hostel, then general,
        // then other.
        final User user = (User) object;
        final ArrayList<DynamicMenuButton>options = new ArrayList<>();
        UserMenuGenerator userMenuGenerator = new UserMenuGenerator(this,
                getMyAccountSingleton(),user,getCurrentSchoolSingleton(),getUserType());
        userMenuGenerator.getHostelOptions(user, options, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object o) {}
        });
        userMenuGenerator.getGeneralOptions(user, options);
        userMenuGenerator.getOtherOptions(user, options);
        return options;
    }

    @Override
    protected String getSecondSubtitleText(Object object) {
        User user = (User) object;
        // The second subtitle line shows the student's hostel and room for the current school.
        return user.getCurrentSchoolSettings().getHostelAndRoom(getCurrentSchoolSingleton());
    }

    @Override
    public void connect(final OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?getstudentshostel=true");
        internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
        internetReader.addParams("class", currentClass);
        // The class is always sent; the hostel filter is added only when isByClass is false.
        if(!isByClass)
            internetReader.addParams("hostel", currentHostel);
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(object -> {
            // Rebuilding the menu makes the view-mode item's title follow isByClass before the
            // listener receives the data.
            invalidateOptionsMenu();
            onActionCompleteListener.onComplete(object);
        });
        internetReader.setOnErrorListener(object -> {
            // On failure the mode flag is flipped, reversing a toggle made by the view-mode menu
            // item; the spinner stops and the error text is shown.
            isByClass = !isByClass;
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(object);
        });
        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_hostel, menu);
        // The item's title names the mode not currently shown, e.g. "View By Hostel" while viewing
        // by class.
        if(isByClass)
            menu.findItem(R.id.action_view).setTitle("View By Hostel");
        else
            menu.findItem(R.id.action_view).setTitle("View By Class");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_post) {
            showAlert("Do you want to save the hostels?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    saveHostels();
                }

                @Override
                public void onCancel() {}
            },"Save","Cancel");
        }else if(id == R.id.action_view){
            // Switches mode, then reopens the class dialog so a new selection triggers a reload.
            isByClass = !isByClass;
            showClassDialog(false);
        }else if(id == R.id.action_view_others){
            // This item always returns to class mode, whatever mode was active.
            isByClass = true;
            showClassDialog(false);
        }
        // The base class still handles the item after these branches.
        return super.onOptionsItemSelected(item);
    }

    private void saveHostels() {
        JSONArray array = new JSONArray();
        try {
            // Each student becomes one object with user_id, hostel and room, read from their
            // current school settings.
            for (User user : students) {
                JSONObject object = new JSONObject();
                object.put("user_id", user.getId());
                object.put("hostel", user.getCurrentSchoolSettings().getHostel());
                object.put("room", user.getCurrentSchoolSettings().getRoom());
                array.put(object);
            }
            // The whole array goes as the "data" parameter with the school id, with a progress
            // dialog while it uploads.
            InternetReader internetReader = new InternetReader(this);
            internetReader.setUrl("schoolfunctions.php?updatehostels=true");
            internetReader.addParams("data", array.toString());
            internetReader.addParams("school_id", getCurrentSchoolSingleton().getId());
            internetReader.setShowProgress(true);
            internetReader.setProgressMessage("Updating hostels");
            internetReader.setOnInternetCompleteListener(object -> showalert("Hostels updated successfully"));
            internetReader.setOnErrorListener(object -> showalert(object));
            internetReader.start();
        } catch (Exception e) {

        }
    }
}
