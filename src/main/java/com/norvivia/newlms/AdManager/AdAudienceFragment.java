/*
 * Lets the user define an advert's audience by picking institutions, courses and levels, each
 * shown as a chip in its own ChipGroup, plus a sex filter from three radio buttons. The selections
 * live in lists and fields on the hosting NewAdvertSetUpActivity rather than in the fragment, so
 * setUpView rebuilds every chip group from those lists each time the view is created. Picks arrive
 * from an institution picker, a level list dialog and a sticky GroupSelectionEvent for courses,
 * and each is skipped if its id is already selected. Tapping a chip asks for confirmation, then
 * removes the entry by index and rebuilds that group so chip positions stay aligned with list
 * indices.
 */
package com.norvivia.newlms.AdManager;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.GroupSelectionEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.YouCampusLevel;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdAudienceFragment extends BaseFragment {
    /**
     * Chip i in each group mirrors entry i of the matching selection list in adSetUpActivity; the
     * removal callbacks depend on that alignment.
     */
    ChipGroup chipsPrograms,interestchipsPrograms,levelChipsPrograms;
    /**
     * Host activity that owns all the selections, so they outlive this fragment's views.
     */
    NewAdvertSetUpActivity adSetUpActivity;
    @Override
    public int getLayout() {
        return R.layout.ad_audience_fragment;
    }

    @Override
    public void refreshFragment() {

    }
    /**
     * Request code sent with the ChannelPickerActivity launch to identify its result.
     */
    final int GET_GROUP_STRING_CODE = 1902;
    @Override
    public void setUpView(final View root) {
        chipsPrograms = root.findViewById(R.id.chipsPrograms);
        interestchipsPrograms = root.findViewById(R.id.interestchipsPrograms);
        levelChipsPrograms = root.findViewById(R.id.levelChipsPrograms);
        // Any exception from clearing a group is ignored so setup carries on.
        try {
            chipsPrograms.removeAllViews();
        } catch (Exception ignored) {}
        try {
            interestchipsPrograms.removeAllViews();
        } catch (Exception ignored) {}
        try {
            levelChipsPrograms.removeAllViews();
        } catch (Exception ignored) {}
        // Must be assigned before the reloads below, which read the selection lists from it.
        adSetUpActivity = (NewAdvertSetUpActivity)managedActivity;
        reloadSchools();
        reloadGroups();
        reloadLevels();

        this.root.findViewById(R.id.selectSchool).setOnClickListener(view -> {
            ActionUtil actionUtil = new ActionUtil(managedActivity);
            actionUtil.selectInstitution(o -> {
                YouCampusSchool selectedItem = (YouCampusSchool) o;
                // Duplicates are rejected by id, ignoring case. The chip is added before the list
                // entry, so the current size is exactly the new entry's index: with two schools
                // already chosen, the new chip gets position 2.
                if(!arrayContains(adSetUpActivity.selectedSchools,selectedItem))
                {
                    addInstitution(selectedItem.getName(),adSetUpActivity.selectedSchools.size());
                    adSetUpActivity.selectedSchools.add(selectedItem);
                }
            },false,true,true);
        });
        RadioButton radioButtonAll = this.root.findViewById(R.id.radioButtonAll);
        RadioButton radioButtonMen = this.root.findViewById(R.id.radioButtonMen);
        RadioButton radioButtonWomen = this.root.findViewById(R.id.radioButtonWomen);
        // Only the change to checked writes selectedSex, so the unchecked callback of the
        // previously selected button never overwrites the new value.
        radioButtonAll.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b)
                adSetUpActivity.selectedSex = "ALL";
        });
        radioButtonWomen.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b)
                adSetUpActivity.selectedSex = "F";
        });
        radioButtonMen.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b)
                adSetUpActivity.selectedSex = "M";
        });
        this.root.findViewById(R.id.selectLevel).setOnClickListener(view -> {
            selectLevel();
        });
        this.root.findViewById(R.id.selectCourse).setOnClickListener(view -> {
            selectCourses();
        });
        chipsPrograms.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int i) {

            }

        });
    }
    private void selectCourses()
    {
        Intent intent = new Intent(managedActivity, ChannelPickerActivity.class);
        managedActivity.startActivityForResult(intent,GET_GROUP_STRING_CODE);
    }
    /**
     * Being sticky, a course selection posted before this fragment subscribed is still delivered,
     * on the main thread.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupSelectionEvent event) {
        // Removing the sticky copy stops the same selection from being delivered again the next
        // time a subscriber registers.
        GroupSelectionEvent stickyEvent = EventBus.getDefault().getStickyEvent(GroupSelectionEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);

        }
        // Each group not yet selected by id gets a chip at index equal to the current list size
        // and is then appended, keeping chip and list indices equal.
        for(Group key:event.getGroups())
        {
            if(!groupContains(adSetUpActivity.selectedGroups,key))
            {
                addCourse(key.getName(),adSetUpActivity.selectedGroups.size());
                adSetUpActivity.selectedGroups.add(key);
            }
        }
    }
    private void selectLevel()
    {
        ActionUtil actionUtil = new ActionUtil(managedActivity);
        // A chosen default level not already selected by id is appended as a chip and a list entry
        // with matching index.
        actionUtil.showObjectListDialog(YouCampusLevel.getDefaultLevels(), "Select Level", o -> {
            YouCampusLevel selectedItem = (YouCampusLevel) o;
            if(!levelArrayContains(adSetUpActivity.selectedLevels,selectedItem))
            {
                addLevel(selectedItem.getName(),adSetUpActivity.selectedLevels.size());
                adSetUpActivity.selectedLevels.add(selectedItem);
            }
        },"getName","getSubTitle","",false,true);
    }
    /**
     * Linear scan comparing ids case-insensitively; returns false on an empty list.
     */
    private boolean arrayContains(ArrayList<YouCampusSchool> listData,YouCampusSchool whatToCompare)
    {
        for(YouCampusSchool data:listData)
        {
            if(data.getId().equalsIgnoreCase(whatToCompare.getId()))
                return true;
        }
        return false;
    }
    private boolean groupContains(ArrayList<Group> listData,Group whatToCompare)
    {
        for(Group data:listData)
        {
            if(data.getId().equalsIgnoreCase(whatToCompare.getId()))
                return true;
        }
        return false;
    }
    private boolean levelArrayContains(ArrayList<YouCampusLevel> listData,YouCampusLevel whatToCompare)
    {
        for(YouCampusLevel data:listData)
        {
            if(data.getId().equalsIgnoreCase(whatToCompare.getId()))
                return true;
        }
        return false;
    }
    /**
     * Any check-state change on the chip, that is a tap, opens the removal prompt for the
     * institution at list index position.
     */
    private void addInstitution(String name,int position)
    {

        Chip chipView =  (Chip) managedActivity.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);

        chipView.setText(name);
        chipView.setOnCheckedChangeListener((compoundButton, b) -> {
            managedActivity.showAlert("Remove this institution?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Both removals are by index, with remove(int) on the list. The reload then
                    // rebuilds every chip so the captured positions are renumbered: removing index
                    // 0 of three makes the old 1 and 2 become 0 and 1.
                    chipsPrograms.removeViewAt(position);
                    adSetUpActivity.selectedSchools.remove(position);
                    reloadSchools();

                }

                @Override
                public void onCancel() {

                }
            },"REMOVE","CANCEL");
        });
        chipsPrograms.addView(chipView);
    }
    private void addCourse(String name,int position)
    {

        Chip chipView =  (Chip) managedActivity.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);

        chipView.setText(name);
        chipView.setOnCheckedChangeListener((compoundButton, b) -> {

            managedActivity.showAlert("Remove this course?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Same index removal and renumbering as for institutions, applied to courses.
                    interestchipsPrograms.removeViewAt(position);
                    adSetUpActivity.selectedGroups.remove(position);
                    reloadGroups();

                }

                @Override
                public void onCancel() {

                }
            },"REMOVE","CANCEL");
        });
        interestchipsPrograms.addView(chipView);
    }
    private void addLevel(String name,int position)
    {

        Chip chipView =  (Chip) managedActivity.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);

        chipView.setText(name);
        chipView.setOnCheckedChangeListener((compoundButton, b) -> {
            managedActivity.showAlert("Remove this level?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    levelChipsPrograms.removeViewAt(position);
                    adSetUpActivity.selectedLevels.remove(position);
                    reloadLevels();

                }

                @Override
                public void onCancel() {

                }
            },"REMOVE","CANCEL");
        });
        levelChipsPrograms.addView(chipView);
    }
    /**
     * Recreates one chip per selected level, numbered from 0 in list order, so each removal
     * callback targets its own entry.
     */
    final void reloadLevels()
    {
        levelChipsPrograms.removeAllViews();
        int incrementer = 0;
        for(YouCampusLevel selectedItem:adSetUpActivity.selectedLevels)
        {
            addLevel(selectedItem.getName(),incrementer);
            incrementer++;
        }
    }
    final void reloadGroups()
    {
        interestchipsPrograms.removeAllViews();
        int incrementer = 0;
        for(Group selectedItem:adSetUpActivity.selectedGroups)
        {
            addCourse(selectedItem.getName(),incrementer);
            incrementer++;
        }
    }
    final void reloadSchools()
    {
        chipsPrograms.removeAllViews();
        int incrementer = 0;
        for(YouCampusSchool selectedItem:adSetUpActivity.selectedSchools)
        {
            addInstitution(selectedItem.getName(),incrementer);
            incrementer++;
        }
    }
}
