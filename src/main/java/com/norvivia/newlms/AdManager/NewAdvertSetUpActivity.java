/*
 * Hosts a four-step advert wizard: image, audience, budget and schedule, and checkout content.
 * Each step is a fragment in a pager and is reached through one of four round buttons that also
 * set the title and the highlight. The activity holds the wizard's shared state in public fields:
 * creative, targeting lists, budget, dates, error messages, and pricing limits read from the
 * extras sent by NewAdvertActivity. Fragments sit in static fields that are reset in onCreate and
 * then created all together on first request. setTotal stores the computed total and asks the
 * content fragment to redraw.
 */
package com.norvivia.newlms.AdManager;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.YouCampusLevel;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.CustomViewPager;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.JazzyViewPager;

import java.io.File;
import java.util.ArrayList;

public class NewAdvertSetUpActivity extends ManagedActivity {
    DynamicTabAdapter dynamicTabAdapter;
    public CustomViewPager viewPager;
    /**
     * Button to page: gallery_bg 0, grouper_bg 1, credit_bg 2, editor_bg 3, so the declared order
     * differs from the page order.
     */
    View gallery_bg,  editor_bg,grouper_bg,credit_bg;

    /**
     * Static, but cleared in onCreate so each instance of this activity creates its own fragments.
     */
    static BaseFragment adImageFragment,adContentFragment,adAudienceFragment,adBudgetFragment;
    public String businessName="";
    public String adCreative="";
    public File selectedMedia;
    public String headline="";
    public String shortDescription="";
    public String callToAction="";
    public String actionData="";
    /**
     * Set here only through setTotal.
     */
    public int adTotal=0;
    public String actionDataError="";
    public String actionBudgetError="";
    public String actionDateError="";
    public String actionTotalBudgetError="";
    /**
     * These defaults, together with advertRate and minimumDailyBudget, are overwritten in onCreate
     * from the intent extras.
     */
    public int minimumPayment=500;
    public String actionType="";

    public String selectedSex="ALL";
    public int advertRate=1;
    public int minimumDailyBudget=100;

    public final ArrayList<YouCampusSchool> selectedSchools=new ArrayList<>();
    public final ArrayList<Group> selectedGroups=new ArrayList<>();
    public final ArrayList<YouCampusLevel> selectedLevels=new ArrayList<>();
    public int dailyBudget;
    public String startDate="";
    public String endDate="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nulling before setUpTabPager makes getFragment build new fragments instead of returning
        // ones created by an earlier instance of this activity.
        adImageFragment=null;
        adContentFragment=null;
        adAudienceFragment=null;
        adBudgetFragment=null;
        setTitle("Set Up Advert");

         actionType=getIntent().getStringExtra("type");
        setContentView(R.layout.activity_new_advert_set_up);
        TextView topic=(TextView)findViewById(R.id.topic);
        // Only the rate gets a floor: if it comes out as 0 it becomes 1. The two minimums keep
        // whatever value is read, including 0.
        advertRate=Global.getIntegerValue(getIntent().getStringExtra("rate"));
        minimumDailyBudget=Global.getIntegerValue(getIntent().getStringExtra("minimum"));
        minimumPayment=Global.getIntegerValue(getIntent().getStringExtra("minimumpayment"));
        if(advertRate==0){
            advertRate=1;
        }
        topic.setText("Marketing objective: "+getIntent().getStringExtra("title"));
        // setTextSize with a bare float uses scaled pixels, so this is 8sp.
        topic.setTextSize(8);
        setUpTabPager();
        setUpButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-clicks the current page's button, restoring its title and highlight. onResume also
        // follows onCreate, so on first start page 0 is highlighted.
        switchPosition();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    private void setUpButtons() {
        gallery_bg = (View) findViewById(R.id.gallery_bg);
        editor_bg = (View)findViewById(R.id.editor_bg);
        grouper_bg = (View) findViewById(R.id.grouper_bg);
        credit_bg =  (View) findViewById(R.id.credit_bg);
        // This does not advance; it only re-applies the button for the page already shown.
        findViewById(R.id.mover).setOnClickListener(v -> switchPosition());
        gallery_bg.setOnClickListener(v -> {
            setTitle("Set Up Advert");
           // Greying all four buttons first leaves exactly one dark button.
           resetColors();
           gallery_bg.setBackgroundResource(R.drawable.circle_dark);
           viewPager.setCurrentItem(0, true);
        });

        editor_bg.setOnClickListener(v -> {
            setTitle("Check Out");
            resetColors();
            editor_bg.setBackgroundResource(R.drawable.circle_dark);
            viewPager.setCurrentItem(3, true);
        });

        grouper_bg.setOnClickListener(v -> {
           setTitle("Select Audience");
            resetColors();
           grouper_bg.setBackgroundResource(R.drawable.circle_dark);
            viewPager.setCurrentItem(1, true);
        });

        credit_bg.setOnClickListener(v -> {
           setTitle("Budget and Schedule");
            resetColors();
            credit_bg.setBackgroundResource(R.drawable.circle_dark);
           viewPager.setCurrentItem(2, true);
        });




    }
    private void switchPosition() {
        // Any position outside 0 to 3 leaves titles and colours unchanged.
        switch (viewPager.getCurrentItem()){
            case 0:gallery_bg.performClick();break;

            case 1:grouper_bg.performClick();break;

            case 2:credit_bg.performClick();break;

            case 3:editor_bg.performClick();break;


        }
    }

    private void resetColors(){
        gallery_bg.setBackgroundResource(R.drawable.circle_grey);
        editor_bg.setBackgroundResource(R.drawable.circle_grey);
        grouper_bg.setBackgroundResource(R.drawable.circle_grey);
        credit_bg.setBackgroundResource(R.drawable.circle_grey);
    }

    void setUpTabPager(){
        viewPager =(CustomViewPager)findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // getItem delegates to getFragment, so the pager receives the shared static instances, and
        // no page titles are supplied.
        dynamicTabAdapter =new DynamicTabAdapter(this,getSupportFragmentManager(),viewPager,4) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {


                return null;
            }
        };
        dynamicTabAdapter.setDontDestroy(true);
        viewPager.setAdapter(dynamicTabAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPagingEnabled(false);
        // 4dp converted to pixels for this screen; at a density of 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);



    }

    // The step fragments are created once per activity instance
    private Fragment getFragment(int position) {
        // All four are created together whenever the first is null, so after any call none of them
        // is null.
        if(adImageFragment==null){
            adImageFragment=new AdImageFragment();
             adContentFragment=new AdContentFragment();
             adAudienceFragment=new AdAudienceFragment();
             adBudgetFragment=new AdBudgetFragment();
        }
        switch (position){
            case 0:return adImageFragment;


            case 1:return adAudienceFragment;

            case 2:return adBudgetFragment;

            case 3:return adContentFragment;




        }
        // Reached only for positions outside 0 to 3, which get a fresh AdImageFragment that is not
        // shared.
        return new AdImageFragment();


    }



    /**
     * The total is stored even if redrawing fails. Before getFragment has run, adContentFragment
     * is null, and the resulting exception is swallowed, so nothing is redrawn.
     */
    public void setTotal(int total) {
        adTotal=total;


        try{
            adContentFragment.refreshFragment();


        }catch (Exception e){

        }


    }
}
