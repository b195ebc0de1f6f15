/*
 * Shows one language-training topic as swipeable tabs, one SubTopicFragment per section, and lets
 * school owners add or replace audio lessons in the section being viewed. The topic arrives as
 * JSON in the "data" intent extra and is parsed once in onCreate. loadTabPager builds the pager,
 * and its page listener keeps currentSection in step with the visible tab. The options menu starts
 * a chain of dialogs that ends in onAudioRecorded. That method sends the audio to the server as a
 * new lesson or as a replacement for currentSubtopic, depending on isEditLesson.
 */
package com.norvivia.newlms.LanguageTraining;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Section;
import com.norvivia.newlms.Objects.SubTopic;
import com.norvivia.newlms.Objects.Topic;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicViewerActivity extends ManagedActivity {


    public SubTopic currentSubtopic;
    public boolean isEditLesson = false;
    Section currentSection;
    public Topic currentTopic;
    private JazzyViewPager viewPager;
    DynamicTabAdapter dynamicTabAdapter;
    private PagerSlidingTabStrip tabs;
    String newPostTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_viewer);

        // If the extra is not valid JSON the exception is swallowed and currentTopic stays null.
        try {

            currentTopic = new Topic(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }


        // Defaults the target section to the first one, so uploads work before any tab is swiped.
        // With no sections, get(0) throws, the catch leaves currentSection null, and
        // onOptionsItemSelected then asks the user to add a section.
        try {

            currentSection = (Section) currentTopic.getSectionArrayList().get(0);
        } catch (Exception e) {
        }

        setTitle(currentTopic.getTitle());
        loadTabPager();
        // The bottom button looks up the customer-care number and opens a WhatsApp chat with a
        // booking request that names the app and the user's account id.
        findViewById(R.id.bottom).setOnClickListener(v -> {
            getCustomerCareLine(Global.customerCareLine, line -> {
                sendWhatsAppMessage((String) line, "Hi " + getCurrentSchoolSingleton().getFixedAppName(this) + " I want to book a practise session with you. My ID is " + getMyAccountSingleton().getId());
            });
        });
    }




    @Override
    public void onBackPressed() {
        // The player is stopped after the default back handling runs.
        super.onBackPressed();
        stopPlayer();
    }

    /**
     * Builds the pager from the topic's section list. The tab count, each fragment's arguments and
     * each tab title all index that same list by position.
     */
    void loadTabPager() {

        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);


        dynamicTabAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, currentTopic.getSectionArrayList().size()) {

            @Override
            public Fragment getItem(int position) {
                SubTopicFragment fr = new SubTopicFragment();
                Bundle bundle = new Bundle();
                // Each page receives only the section's id and title; the fragment gets its
                // content from these arguments.
                bundle.putString("id", ((Section) currentTopic.getSectionArrayList().get(position)).getId());
                bundle.putString("title", ((Section) currentTopic.getSectionArrayList().get(position)).getTitle());
                fr.setArguments(bundle);
                return fr;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return ((Section) currentTopic.getSectionArrayList().get(position)).getTitle();
            }
        };


        viewPager.setAdapter(dynamicTabAdapter);

        // Converts 4 dp to pixels for the current screen density, so the gap between pages looks
        // the same on every device.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        dynamicTabAdapter.notifyDataSetChanged();

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // With fewer than three sections the tabs stretch to fill the strip; with three or more
        // they keep their natural width and the strip can scroll.
        tabs.setShouldExpand((currentTopic.getSectionArrayList().size() < 3));
        tabs.setViewPager(viewPager);
        tabs.setTextColor(getRealColor(R.color.colorPrimary));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the upload target in line with the tab the user is looking at.
                currentSection = (Section) currentTopic.getSectionArrayList().get(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only school owners get the add and manage-tabs actions. Everyone else gets no menu
        // items, but true is still returned.
        if (getMyAccountSingleton().isSchoolOwner()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.topic_viewer_menu, menu);

        }
        return true;
    }




    @Override
    public void onAudioRecorded(Attachment audio) {

        // isEditLesson is a public flag that this file never sets. When true, the audio replaces
        // currentSubtopic; otherwise it becomes a new lesson titled newPostTitle.
        if (isEditLesson) {

            editAudioLesson(audio, currentSubtopic);

        } else {

            uploadNewLesson(audio);
        }


    }


    private void editAudioLesson(Attachment audio, SubTopic currentSubtopic) {
        InternetReader i = new InternetReader(this);
        i.setUrl("functions.php?editlanguageaudio=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("sectionid", currentSection.getId());
        params.put("sid", currentSubtopic.getId());

        // If the file cannot be attached, the exception is ignored and the request still goes out
        // with just the parameters.
        try {
            i.addInputStreamBody(new File(audio.getFilePath()));
        } catch (Exception e) {
        }
        i.setParams(params);
        i.setOnInternetCompleteListener(o -> {
            toast("File uploaded");
            // Refreshes the pages so the changed lesson shows up.
            dynamicTabAdapter.notifyDataSetChanged();
        });
        i.setShowProgress(true);
        i.setOnErrorListener(errorCode -> toast("Could not connect"));
        i.setProgressMessage("Uploading audio...");
        i.uploadAllData();
    }

    private void uploadNewLesson(Attachment audio) {
        InternetReader i = new InternetReader(this);
        i.setUrl("functions.php?newlanguageaudio=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("sectionid", currentSection.getId());
        // newPostTitle is the text entered in the title dialog opened from the add action.
        params.put("title", newPostTitle);

        try {
            i.addInputStreamBody(new File(audio.getFilePath()));
        } catch (Exception e) {
        }
        i.setParams(params);
        i.setOnInternetCompleteListener(o -> {
            toast("File uploaded");
            dynamicTabAdapter.notifyDataSetChanged();
        });
        i.setShowProgress(true);
        i.setOnErrorListener(errorCode -> toast("Could not connect"));
        i.setProgressMessage("Uploading file");
        i.uploadAllData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // Needed because currentSection is null when the topic has no sections.
            if (currentSection == null) {
                toast("Please add a section first");
                return true;
            }
            showAlert("Add voice note to \"" + currentSection.getTitle() + "\"?", "ADD", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    showTextProviderDialog("Post Title", "", 8192, new StringSelectionListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSelection(String content) {
                            // The title is stored before it is checked, so an empty entry leaves
                            // an empty newPostTitle behind and stops the flow.
                            newPostTitle = content;
                            if (content.length() < 1) {
                                toast("Please enter a title");
                                return;
                            }

                            final ActionUtil actionUtil = new ActionUtil(TopicViewerActivity.this);
                            // The user either picks an existing audio file or records one. A
                            // picked file goes straight to onAudioRecorded, which creates a new
                            // lesson unless isEditLesson is set.
                            actionUtil.showFileSelectionOption(Attachment.AUDIO_FILTER,
                                    new DynamicMenuButton("Record Audio", () ->
                                            actionUtil.openAudioRecorder(false, true, "New Audio Lesson")),
                                    attachment -> onAudioRecorded((Attachment) attachment));

                        }
                    }, "CREATE", "CANCEL");

                }

                @Override
                public void onCancel() {

                }
            });

            return true;


        } else if (item.getItemId() == R.id.action_tabs) {

            // Opens the tab manager with the whole topic re-serialised. No return here, so
            // handling falls through to super.
            Intent in = new Intent(this, LanguageTabManagerActivity.class);
            in.putExtra("islanguage", true);
            in.putExtra("data", currentTopic.toString());
            startActivity(in);
        }
        return super.onOptionsItemSelected(item);
    }



}
