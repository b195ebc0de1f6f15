/*
 * Shows a prospectus page for either a school or a channel group, chosen by the boolean intent
 * extras "view" and "channel". onCreate picks the source: an external school is fetched by the
 * "id" extra and then its settings before loadPage runs, an external channel is parsed from the
 * "group" extra by loadChannel, and otherwise loadPage uses the signed-in school. Both paths first
 * bind and size the views in loadActivity, then fill the text fields and add image slides through
 * loadSlider. Tapping a slide opens a gallery built by toListItems. The isChannel flag also
 * switches sharing, calling, messaging and the identifiers reported to SocialActivity.
 */
package com.norvivia.newlms.SchoolManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Item;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolImage;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.NewGalleryActivity;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.SocialActivity;
import com.norvivia.newlms.Utils.User;
import com.yydcdut.rxmarkdown.RxMDTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SchoolProspectusActivity extends SocialActivity {
    SliderLayout sliderLayout;
    ImageView imageView;
    ArrayList<SchoolImage> images;
    TextView website, motto;
    RxMDTextView about;
    /**
     * isExternal decides whether getCurrentSchool returns the fetched currentSchool. isChannel
     * routes page actions to currentGroup instead of the school.
     */
    boolean isExternal = false, isChannel = false;
    School currentSchool = new School();

    Group currentGroup = new Group();

    @Override
    public String getObjectId() {
        return isChannel ? "channel_" + currentGroup.getId() : "myschool_" + getCurrentSchool().getId();
    }

    @Override
    public void shareText() {
        // Channel pages share nothing.
        if (isChannel) return;
        shareEverywhere(getCurrentSchool().getLong_desc());
    }

    @Override
    public String getPageTitle() {
        return getCurrentSchool().getName();
    }

    @Override
    public String getOwnerId() {
        return isChannel ? currentGroup.getAdminId() : "";
    }

    @Override
    public String getEvent() {
        return (isChannel ? "group" : "school") + " prospectus";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_prospectus);
        isExternal = getIntent().getBooleanExtra("view", false);
        isChannel = getIntent().getBooleanExtra("channel", false);

        // A channel only loads when "view" is also true; with "channel" alone the school page is
        // shown.
        if (isExternal) {
            if (isChannel) {
                loadChannel();
            } else {
                new ActionUtil(this).getSchool(null, getIntent().getStringExtra("id"), result -> {
                    // If the result is not a School, the cast failure is toasted and currentSchool
                    // keeps its earlier value, yet the settings fetch below still runs on it.
                    try {
                        currentSchool = (School) result;
                    } catch (final Exception E) {
                        toast(E.toString());
                    }
                    // Settings are fetched only after the school arrives because they are applied
                    // to that object, and loadPage runs only after both have arrived.
                    new ActionUtil(this).getSchoolSettings(currentSchool, result1 -> {
                        currentSchool.updateSettings(result1 + "");
                        loadPage();
                    }, true, true);
                }, true);
            }
        } else {
            loadPage();
        }
    }


    @Override
    public School getCurrentSchool() {
        // External pages use the school fetched in onCreate. Otherwise the shared singleton is
        // read, after first assigning myCurrentSchool from the parent's getCurrentSchool when the
        // singleton is null.
        if (isExternal) return currentSchool;
        if (super.getCurrentSchoolSingleton() == null) {
            this.myCurrentSchool = super.getCurrentSchool();
        }
        return super.getCurrentSchoolSingleton();
    }

    void loadActivity() {
        website = (TextView) findViewById(R.id.website);
        motto = (TextView) findViewById(R.id.motto);
        about = (RxMDTextView) findViewById(R.id.about);
        imageView = (ImageView) findViewById(R.id.imageView);
        sliderLayout = (SliderLayout) findViewById(R.id.slider);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Fade);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(10000);
        ViewGroup.LayoutParams layout = sliderLayout.getLayoutParams();
        layout.height = getHeight() / 2;
        sliderLayout.setLayoutParams(layout);
        loadTheme();
    }

    void loadChannel() {
        loadActivity();
        try {
            // If the "group" JSON fails to parse, currentGroup stays the empty Group created with
            // the field.
            currentGroup = new Group(getIntent().getStringExtra("group"));
        } catch (final JSONException E) {
        }
        about.loadText(this, currentGroup.getLong_desc());
        website.setText("Address: " + currentGroup.getAddress());
        motto.setText("Motto: " + currentGroup.getShort_desc());
        setTitle(currentGroup.getName());
        global.loadWebImage(imageView, currentGroup.getImageUrl(), R.drawable.one_direction_blur, this);
        // Only image strings longer than one character get a slide, so a group without an image
        // adds no slider entry.
        if (currentGroup.getImage().length() > 1)
            loadSlider(sliderLayout, currentGroup.getImageUrl(), "Our Logo", 0);
    }

    void loadPage() {
        loadActivity();
        about.setText(getCurrentSchool().getLong_desc());
        website.setText("Address: " + getCurrentSchool().getAddress());
        motto.setText("Motto: " + getCurrentSchool().getMotto());

        about.setOnLinkClickedListener((autoLinkMode, matchedText) -> onTagClicked(autoLinkMode, matchedText));

        setTitle(getCurrentSchool().getName());
        global.loadWebImage(imageView, getCurrentSchool().getLogoUrl(), R.drawable.user, this);
        // i counts only the slides actually added, and each slide gets it as its gallery position.
        // For example, with three images where the second has an empty image string, the slides
        // get positions 0 and 1, and the logo then gets 2.
        int i = 0;
        images = getCurrentSchool().getSchoolImageArrayList();
        for (final SchoolImage image : images) {
            if (image.getImage().length() > 1) {
                loadSlider(sliderLayout, image.getImageUrl(),
                        image.getDescriptionIfEmptyForPublic(getCurrentSchool()), i);
                i++;
            }
        }

        // The logo is appended after the school images, taking the next position.
        if (getCurrentSchool().getLogo().length() > 1) {
            loadSlider(sliderLayout, getCurrentSchool().getLogoUrl(), "Our Logo", i);
        }
    }


    void loadSlider(SliderLayout slider, String imageurl, String description, final int position) {
        TextSliderView textSliderView = new TextSliderView(getApplicationContext());
        textSliderView
                .description(description)
                .image(imageurl)
                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                .setOnSliderClickListener(slider1 -> {
                    // Taps on channel slides are ignored. For schools, the gallery is built from
                    // the images field at the time of the tap.
                    if (isChannel) return;
                    Intent intent = new Intent(SchoolProspectusActivity.this, NewGalleryActivity.class);
                    intent.putExtra("data", Item.toString(toListItems(images)));
                    intent.putExtra("position", position);
                    startActivity(intent);
                });
        slider.addSlider(textSliderView);
    }

    /**
     * Builds the gallery list from every image passed in, each item carrying the image's public
     * description, URL and id, then appends the school logo with image id "-1", so three images
     * give four items.
     */
    public List<Item> toListItems(ArrayList<SchoolImage> images) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            Item item = new Item(images.get(i).getDescriptionIfEmptyForPublic(getCurrentSchool()), images.get(i).getImageUrl(), false);
            item.setImageId(images.get(i).getId());
            items.add(item);
        }
        final Item item = new Item("School Logo", getCurrentSchool().getLogoUrl(), false);
        item.setImageId("-1");
        items.add(item);
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_prospectus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_call) {
            // Call and message both branch on isChannel. A channel calls the group's phone number
            // and messages its admin after loading that user; a school calls its phone and opens
            // an email to its address.
            if (isChannel) {
                call(currentGroup.getPhoneNumber());
                return true;
            }
            call(getCurrentSchool().getPhone());
            return true;
        }
        if (id == R.id.action_msg) {
            if (isChannel) {
                new ActionUtil(this).getUser(currentGroup.getAdminId(), "Loading profile", result -> ((User) result).sendMessage(SchoolProspectusActivity.this));
                return true;
            }
            new FunctionCaller(this).sendEmail(getCurrentSchool().getEmail());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
