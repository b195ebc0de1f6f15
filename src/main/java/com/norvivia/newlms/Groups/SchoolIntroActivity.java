/*
 * Shows one school's profile from the "data" intent extra: image slider, motto, address, decoded
 * long description and logo. Below that is a horizontal list of the school's groups fetched from
 * the server. loadSlider must run before loadSliderData because it assigns sliderLayout.
 * setUpRecycler must run before any loadGroups call because loadGroups uses the adapter. Groups
 * are fetched from setUpRecycler, again from the posted refresh runnable, and on every swipe
 * refresh. Each fetch replaces the same list in place.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolImage;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;

import java.util.ArrayList;

public class SchoolIntroActivity extends ManagedActivity {
    /**
     * Starts as an empty School only until onCreate replaces it with one parsed from the intent
     * extra.
     */
    School school = new School();

    TextView website, motto, about;
    ImageView imageView;

    SliderLayout sliderLayout;
    /**
     * The same list instance is handed to the adapter. loadGroups clears and refills it instead of
     * reassigning, so the adapter keeps seeing current data.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_intro);

        // Every view filled below reads from this School, so it has to be built before the slider
        // and text views are populated.
        school = new School(getIntent().getStringExtra("data"));

        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        setTitle(school.getName());
        // loadSlider assigns sliderLayout, which loadSliderData uses on its first line, so these
        // two calls cannot be swapped.
        loadSlider();
        loadSliderData(school.getSchoolImageArrayList());

        website = (TextView) findViewById(R.id.website);
        motto = (TextView) findViewById(R.id.motto);
        about = (TextView) findViewById(R.id.about);
        imageView = (ImageView) findViewById(R.id.imageView);

        // The long description passes through MyBase64.decodeToString before display, while motto
        // and address are shown as received.
        about.setText(MyBase64.decodeToString(school.getLong_desc()));
        website.setText(school.getAddress());
        motto.setText(school.getMotto());
        global.loadWebImage(imageView,school.getLogoUrl(),R.drawable.one_direction_blur,this);

        // Creates the adapter and also starts the first group fetch.
        setUpRecycler();

        findViewById(R.id.viewall).setOnClickListener(v->{
            showAllSchoolGroups();
        });

        // Posted to the view's queue so the refresh spinner is switched on once the layout is
        // attached. This starts a second fetch, which ends with the same list content.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups();
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadGroups();
        });

    }

    /**
     * Viewing every group is left to the current school singleton's viewChannels, given this
     * activity.
     */
    private void showAllSchoolGroups(){
        getCurrentSchoolSingleton().viewChannels(this);
    }

    /**
     * Old slides are removed first so that a repeat call does not duplicate images. The slider is
     * made visible even when the list is empty.
     */
    private void loadSliderData(ArrayList<SchoolImage> schoolImages){
        sliderLayout.removeAllSliders();
        for(SchoolImage schoolImage : schoolImages){
            addImageToSlider(schoolImage);
        }
        sliderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides fade, show a bottom-centre indicator and animated descriptions, and change every 4000
     * ms. The page listener's callbacks are empty.
     */
    private void loadSlider(){
        sliderLayout = (SliderLayout) findViewById(R.id.slider);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Fade);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Each image becomes a text slide captioned with the school motto. Any exception while
     * building it is swallowed, so only that slide is skipped.
     */
    void addImageToSlider(SchoolImage schoolImage){
        try {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.description(school.getMotto());
            textSliderView.image(schoolImage.getImageUrl());
            textSliderView.setScaleType(BaseSliderView.ScaleType.FitCenterCrop).setOnSliderClickListener(v->{
            });
            sliderLayout.addSlider(textSliderView);
        }catch (Exception e){}
    }

    private void setUpRecycler(){
        RecyclerView listView;
        listView= findViewById(R.id.others);
        // Each row binds a Group's name, channel number, subscription fee and image. A tap fetches
        // the full group by id through ActionUtil and opens it with viewGroup.
        listView.setAdapter(dynamicRecyclerAdapter= new DynamicRecyclerAdapter(this,groupArrayList) {
            @Override
            public void getView(int position, Object currentItem, View view) {
                TextView textView,textView1,textView2;
                ImageView imageView;

                textView=view.findViewById(R.id.name);
                textView1=view.findViewById(R.id.subtitle);
                textView2=view.findViewById(R.id.coins);
                imageView=view.findViewById(R.id.imageView21);

                Group group= (Group) currentItem;
                textView.setText(group.getName());
                textView1.setText(group.getChannelNumber());
                textView2.setText(group.getSubscriptionFee());
                global.loadWebImage(imageView, group.getImageUrl(),R.drawable.one_direction_blur,SchoolIntroActivity.this);

                view.setOnClickListener(v->{
                    new ActionUtil(SchoolIntroActivity.this).getGroup(group.getId(), object -> {
                        Group groupSelected = (Group) object;
                        groupSelected.viewGroup(SchoolIntroActivity.this);
                    },false,true);
                });
            }

            @Override
            public int getLayout() {
                return R.layout.group_item_medium;
            }

            @Override
            public boolean isFiltered(Object object, String keyword) {
                // Always false, so no item is hidden by keyword filtering.
                return false;
            }
        });

        listView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        loadGroups();
    }

    /**
     * Requests this user's view of the school's groups, with myid, schoolid and a limit of 20 sent
     * as parameters. On success the list is replaced, the section title appears and the spinner
     * stops. The error listener does nothing, so a failed request leaves the spinner running.
     */
    private void loadGroups(){
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid",getCurrentUser().getId());
        internetReader.setUrl("functions.php?schoolgroups=true");
        internetReader.addParams("schoolid",school.getId());
        internetReader.addParams("limit","20");
        internetReader.setOnInternetCompleteListener(response -> {
            // Clearing before addAll makes a refresh replace the rows rather than append to them.
            groupArrayList.clear();
            groupArrayList.addAll(Group.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            findViewById(R.id.other_title).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.setProgressMessage("Loading groups");
        // The blocking progress display is off, since the swipe-refresh spinner already shows
        // loading.
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(message->{

        });
        internetReader.start();
    }

}
