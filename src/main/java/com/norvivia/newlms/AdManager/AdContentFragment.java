/*
 * The last page of the ad setup flow. It shows the running total kept on NewAdvertSetUpActivity,
 * and it checks that activity's form fields when start_promotion is tapped. The checks run in page
 * order. The first failure shows an alert and sends the pager back to the page that holds that
 * field. Only when every check passes does uploadAdvert send the photo and the form values as one
 * request; an "OK" reply closes the activity. refreshFragment re-reads the total into the same
 * label, so the shown cost changes only when it is called after setUpView.
 */
package com.norvivia.newlms.AdManager;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.YouCampusLevel;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.HashMap;
import java.util.Map;

public class AdContentFragment extends BaseFragment {

    TextView total_cost;
    NewAdvertSetUpActivity adSetUpActivity;
    @Override
    public void setUpView(View view) {
        // The cast ties this fragment to NewAdvertSetUpActivity; under any other host activity it
        // throws ClassCastException.
        adSetUpActivity = (NewAdvertSetUpActivity) managedActivity;
        total_cost = root.findViewById(R.id.total_cost);
        total_cost.setText(Global.formatCurrency(String.valueOf(adSetUpActivity.adTotal)));
        root.findViewById(R.id.start_promotion).setOnClickListener((v)->{


            // The else-if chain stops at the first failing check, so one tap shows at most one
            // alert. The first seven checks belong to page 0, the next three to page 1 and the
            // last three to page 2.
            if(adSetUpActivity.businessName.length() < 1){
                managedActivity.showAlert("Enter a valid business name");
                moveToPage(0);
            }
            else if(adSetUpActivity.selectedMedia == null){
                managedActivity.showAlert("Please add a photo for the ad");
                moveToPage(0);
            }
            else if(adSetUpActivity.headline.length() < 1){
                managedActivity.showAlert("Enter a valid headline for your ad");
                moveToPage(0);
            }
            else if(adSetUpActivity.shortDescription.length() < 1){
                managedActivity.showAlert("Enter a valid short description for your ad");
                moveToPage(0);
            }
            else if(adSetUpActivity.callToAction.length() < 1){
                managedActivity.showAlert("Enter a valid Call to Action for your ad");
                moveToPage(0);
            }
            else if(adSetUpActivity.actionData.length() < 1){
                managedActivity.showAlert("Please complete the form");
                moveToPage(0);
            }
            else if(adSetUpActivity.actionDataError.length() > 0){
                managedActivity.showAlert(adSetUpActivity.actionDataError);
                moveToPage(0);
            }


            else if(adSetUpActivity.selectedSchools.size() < 1){
                managedActivity.showAlert("Please selected at least 1 institution");
                moveToPage(1);
            }
            else if(adSetUpActivity.selectedGroups.size() < 1){
                managedActivity.showAlert("Please selected at least 1 course");
                moveToPage(1);
            }
            else if(adSetUpActivity.selectedLevels.size() < 1){
                managedActivity.showAlert("Please selected at least 1 level");
                moveToPage(1);
            }



            else if(adSetUpActivity.actionBudgetError.length() > 0){
                managedActivity.showAlert(adSetUpActivity.actionBudgetError);
                moveToPage(2);
            }
            else if(adSetUpActivity.actionDateError.length() > 0){
                managedActivity.showAlert(adSetUpActivity.actionDateError);
                moveToPage(2);
            }
            else if(adSetUpActivity.actionTotalBudgetError.length() > 0){
                managedActivity.showAlert(adSetUpActivity.actionTotalBudgetError);
                moveToPage(2);
            }
            else {
                uploadAdvert();
            }
        });
    }
    /**
     * Called from the start_promotion handler once every check has passed.
     */
    void uploadAdvert(){
        InternetReader reader = new InternetReader(managedActivity);
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading Ad");
        reader.setUrl("functions.php?uploadnewad=true");

        try {
            reader.addInputStreamBody(adSetUpActivity.selectedMedia);
        }
        catch (Exception e){
        }

        reader.setOnInternetCompleteListener((data)->{
            // The reply is compared ignoring case, so "ok" also counts as success; any other body
            // is shown to the user as an alert.
            if ("OK".equalsIgnoreCase(data)) {
                managedActivity.toast("Your promotion has been received");
                managedActivity.finish();
            } else {
                managedActivity.showalert(data);
            }
        });
        reader.setOnErrorListener((error)->{
        managedActivity.showalert("Could not connect.");
        });


        // adCreative holds the full text the user typed, because AdImageFragment stores it before
        // cutting the preview to 200 characters.
        Map<String, String> params = new HashMap<>();
        params.put("businessname", adSetUpActivity.businessName);
        params.put("headline", adSetUpActivity.headline);
        params.put("shortdesc", adSetUpActivity.shortDescription);
        params.put("creative", adSetUpActivity.adCreative);
        params.put("cta", adSetUpActivity.callToAction);
        params.put("actiondata", adSetUpActivity.actionData);

        params.put("sex", adSetUpActivity.selectedSex);
        // groups, levels and schools are sent as the selected ids, separated by commas.
        String groups = "", levels = "", schools = "";
        // The separator is added only once the string already has an id, so ids 4 and 9 become
        // "4,9" with no leading comma.
        for (Group group : adSetUpActivity.selectedGroups) groups += (groups.isEmpty() ? "" : ",") + group.getId();
        for (YouCampusLevel level : adSetUpActivity.selectedLevels) levels += (levels.isEmpty() ? "" : ",") + level.getId();
        for (YouCampusSchool school : adSetUpActivity.selectedSchools) schools += (schools.isEmpty() ? "" : ",") + school.getId();
        params.put("groups", groups);
        params.put("levels", levels);
        params.put("schools", schools);

        // dailyBudget and adTotal are sent in their String.valueOf form, not the currency format
        // used for the label.
        params.put("dailybudget",String.valueOf(adSetUpActivity.dailyBudget));
        params.put("start_date", adSetUpActivity.startDate);
        params.put("end_date", adSetUpActivity.endDate);
        params.put("total", String.valueOf(adSetUpActivity.adTotal));

        // The params must be set before uploadAllData starts the request.
        reader.setParams(params);
        reader.uploadAllData();
    }
    @Override
    public void refreshFragment() {
        Log.d("asdfasdfasdfasd", "updating date to " + adSetUpActivity.adTotal);
        total_cost.setText(Global.formatCurrency(String.valueOf(adSetUpActivity.adTotal)));
    }
    @Override
    public int getLayout() {
        return R.layout.ad_content_fragment;
    }

    /**
     * The pager moves to the page with animation. The matching tab background is also clicked so
     * its tab follows the pager. A position outside 0 to 2 moves only the pager.
     */
    private void moveToPage(int pos){
        adSetUpActivity.viewPager.setCurrentItem(pos, true);
        if(pos == 0){
            adSetUpActivity.gallery_bg.performClick();
        }
        if(pos == 1){
            adSetUpActivity.grouper_bg.performClick();
        }
        if(pos == 2){
            adSetUpActivity.credit_bg.performClick();
        }
    }
}
