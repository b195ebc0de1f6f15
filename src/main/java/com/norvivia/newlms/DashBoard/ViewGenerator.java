/*
 * Builds the dashboard card for one Timeline section. getView takes the section and an inflated
 * post layout, resets every optional part, hides the card when the section has no items, then
 * switches on the section's type string to a setUp method that fills the card. Most setUp methods
 * build an anonymous DynamicRecyclerAdapter: getLayout picks the item layout and getView binds one
 * item, and the adapter is then attached to the card's recycler with a horizontal, vertical or
 * grid layout manager. Channel tiles go through the static setUpChannelView and setUpPrices. The
 * adapter fields hold the most recently built adapter of each kind, and list-refresh callbacks
 * read them at run time.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.DashBoard.SingleSchool.SliderAdapter;
import com.norvivia.newlms.Exams.QuizCategoryActivity;
import com.norvivia.newlms.Exams.SchoolExams.SchoolCourseExamListActivity;
import com.norvivia.newlms.Exams.SubjectList;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.DepartmentViewActivity;
import com.norvivia.newlms.Groups.NewEventActivity;
import com.norvivia.newlms.Groups.StarLevelsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.Messages;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Event;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Timeline.InputManager.NewStatusUpdateActivity;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.ProgressImageView;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.Util;
import com.norvivia.newlms.Utils.VideoAdvertProcessor;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

public class ViewGenerator {
    /**
     * Reassigned by every setUpChannels call. Tiles read this field when they bind and pass it to
     * setUpPrices, so with several channel lists on screen, an add-course refresh targets
     * whichever list was built last.
     */
    DynamicRecyclerAdapter channelsAdapter;
    /**
     * Set by setUpLargeChannels and handed to setUpPrices, so that joining a course from a large
     * tile redraws the large list.
     */
    DynamicRecyclerAdapter largeChannelsAdapter;

    /**
     * Set by setUpChannelList for "channel_list" sections, and used the same way as the other
     * channel adapters when a course is added.
     */
    DynamicRecyclerAdapter channelListAdapter;

    /**
     * Kept between binds of the message-count box so that a later bind can dismiss the previous
     * alert before showing a new one, or when the count drops to zero.
     */
    Snackbar snackbar;
    /**
     * Passed to setUpPrices and to Department.viewChannels. It is false unless the two-argument
     * constructor is used.
     */
    boolean showCourseButton = false;
    /**
     * Host screen used for inflating chips, starting activities, showing dialogs and bottom
     * sheets, and reading the school and account singletons.
     */
    ManagedActivity managedActivity;

    /**
     * Leaves showCourseButton at its default of false.
     */
    public ViewGenerator(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    public ViewGenerator(ManagedActivity managedActivity, boolean showCourseButton) {
        this.showCourseButton = showCourseButton;
        this.managedActivity = managedActivity;
    }

    /**
     * The chosen layout depends only on whether the current school treats the channel page as its
     * home page. The post argument is not consulted. getPaddedLayout, by contrast, returns the
     * no-padding layout unconditionally.
     */
    public int getLayout(Timeline post) {
        return managedActivity.getCurrentSchoolSingleton().isChannelHomePage(managedActivity) ? R.layout.post_layout_no_padding :  R.layout.post_layout;
    }

    /**
     * Expects v to come from one of the post layouts, because it looks up title, title_bottom,
     * viewAll, chipsPrograms, recycler, slider and parentLayout without null checks. It returns
     * the same view it was given.
     */
    public View getView(Timeline post, View v, OnActionCompleteListener onActionCompleteListener) {
        TextView textView = v.findViewById(R.id.title);
        TextView titleBottomView = v.findViewById(R.id.title_bottom);
        textView.setText(post.getTitle());
        textView.setVisibility(View.VISIBLE);
        // The optional parts are all switched off first, so a view last bound to a different
        // section type does not keep that type's recycler, chips or slider visible. Each case
        // below turns back on only what it needs.
        v.findViewById(R.id.viewAll).setVisibility(View.GONE);
        v.findViewById(R.id.title_bottom).setVisibility(View.GONE);
        v.findViewById(R.id.chipsPrograms).setVisibility(View.GONE);
        v.findViewById(R.id.recycler).setVisibility(View.GONE);
        v.findViewById(R.id.slider).setVisibility(View.GONE);

        // A section with an empty data array hides the whole card. For example, size 0 sets v,
        // parentLayout and the title to GONE. The switch still runs, and several cases set
        // parentLayout visible again, but v itself stays GONE.
        v.setVisibility(post.getDataArray().size() > 0 ? View.VISIBLE : View.GONE);

        v.findViewById(R.id.parentLayout).setVisibility(

                post.getDataArray().size() < 1 ? View.GONE : View.VISIBLE);

        textView.setVisibility(post.getDataArray().size() < 1 ? View.GONE : View.VISIBLE);

        // Matching is exact and case-sensitive. A type not listed here falls to the default and
        // keeps the reset state from above.
        switch (post.getType()) {
            // "askme" and "PERFORMANCE" share the performance box.
            case "askme":
            case "PERFORMANCE":
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                setUpPerformanceBox(post, v);
                break;
            // The margins of parentLayout are zeroed before the slider is filled, so the slider
            // spans the card's full width.
            case "slider":
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                adjustSliderPadding(v);
                setUpSlider(post, v);
                break;
            case "category":
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.title_top).setVisibility(View.VISIBLE);
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                setUpCategoryList(post, v);
                break;
            // An announcement card has no title. Its content is an advert published into
            // parentLayout once the asynchronous request returns, so the card can stay empty until
            // then.
            case "announcement":
                textView.setVisibility(View.GONE);
                v.findViewById(R.id.title_top).setVisibility(View.GONE);
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                loadDynamicAd(v);
                break;
            // The title is set again here even though it was set at the top of getView. This case
            // shows both the title and its top bar regardless of the earlier empty-data check.
            case "featured_channel_list":
                textView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.title_top).setVisibility(View.VISIBLE);
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                textView.setText(post.getTitle());
                setUpFeaturedChannelList(post, v);
                break;

            // The title appears only when it is non-empty. For example, a title of "" hides both
            // the text and title_top, while "Popular" shows both.
            case "channel_list":
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                setUpChannelList(post, v);
                if (post.getTitle().length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.title_top).setVisibility(View.VISIBLE);
                    textView.setText(post.getTitle());
                } else {
                    textView.setVisibility(View.GONE);
                    v.findViewById(R.id.title_top).setVisibility(View.GONE);
                }
                Log.d("asdfasfsadfs", "dta is running " );
                break;
            case "paymentbox":
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                setUpPaymentBox(post, v);
                break;
            case "messagecount":
                v.findViewById(R.id.parentLayout).setVisibility(View.VISIBLE);
                setUpAskView(post, v);
                break;
            // News items go into the card's own recycler with a horizontal layout. See setUpNews.
            case "news":
                v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
                setUpNews(post, v, onActionCompleteListener);
                break;
            // The caption is built from the school's channel name. For example, "Course" gives
            // "Posts from your courses".
            case "h_post":
                RecyclerView recycler_1 = v.findViewById(R.id.recycler);
                titleBottomView.setVisibility(View.VISIBLE);
                titleBottomView.setText("Posts from your " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toLowerCase() + "s");
                SetUpHorizontalNews(post, v, onActionCompleteListener, recycler_1);
                break;
            // Arguments true and false mean horizontal and not large. The four-argument
            // setUpChannels fills in resize false and gridCount 1.
            case "course":
                RecyclerView recycler = v.findViewById(R.id.recycler);
                v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
                titleBottomView.setVisibility(View.GONE);
                setUpChannels((ArrayList<Group>) post.getDataArray(), recycler, true, false);
                break;
            // Large tiles nearly fill the screen height, so the host's floating button and
            // question box are hidden while this section is shown.
            case "large_course":
                RecyclerView recycler_works = v.findViewById(R.id.recycler);
                recycler_works.setVisibility(View.VISIBLE);
                titleBottomView.setVisibility(View.GONE);
                setUpLargeChannels((ArrayList<Group>) post.getDataArray(), recycler_works);
                managedActivity.hideFAB();
                managedActivity.hideQuestionBox();
                break;
            case "departments":
                RecyclerView recycler_10 = v.findViewById(R.id.recycler);
                setUpDepartments((ArrayList<Department>) post.getDataArray(), recycler_10);
                break;

            case "question":
                RecyclerView recycler_recent = v.findViewById(R.id.recycler);
                v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
                setUpQuizCategories((ArrayList<QuizCategory>) post.getDataArray(), recycler_recent);
                break;
            // "advert" keeps the title and uses small tiles. "advert_full" hides the title and
            // uses full advert items.
            case "advert":
                textView.setVisibility(View.VISIBLE);
                setUpAdverts(post, v);
                break;
            case "advert_full":
                textView.setVisibility(View.GONE);
                setUpFullAdverts(post, v);
                break;
            case "events":
                setUpEvents(post, v);
                break;
            case "studyplan":
                setUpStudyPlans(post, v);
                break;
            // Unknown types are left as reset above.
            default:

                break;
        }
        return v;
    }

    /**
     * The callback ignores its argument and reads the static VideoAdvertProcessor.currentAdvert.
     * It publishes into parentLayout only when that advert's id is non-empty.
     */
    private void loadDynamicAd(View v) {
        VideoAdvertProcessor.getAdvert("", false, o -> {
            if (!VideoAdvertProcessor.currentAdvert.getId().equalsIgnoreCase("")) {
                NewFullPostActivity.publishAdvert(v.findViewById(R.id.parentLayout), VideoAdvertProcessor.currentAdvert, "SOURCE_PASTQUESTIONPAGE");
            }
        });
    }

    /**
     * Assigned when a news or advert list is built, and reassigned to a news list's own adapter
     * when that list's "more" button is tapped. The option callbacks in showOptions and
     * showMoreOptions call notifyDataSetChanged on whatever this field holds when they complete.
     */
    DynamicRecyclerAdapter timelineAdapter;

    /**
     * Each tile is sized to almost the full screen height and laid out horizontally. The adapter
     * is returned so callers can keep a reference to it.
     */
    public DynamicRecyclerAdapter setUpLargeChannels(ArrayList<Group> dataArray, RecyclerView recycler) {
        largeChannelsAdapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.featured_channel_item_largest;
            }

            @Override
            public void getView(int position, Object o, View v) {
                // resize is false, so the gridCount of 1 here has no effect on size.
                setUpChannelView(managedActivity, position, o, v, false, 1);

                // The tile height is the host's reported height minus 220dp. For example, with
                // getHeight of 2000px and 220dp converting to 550px, the tile is 1450px tall. The
                // width is not changed.
                v.findViewById(R.id.parent).getLayoutParams().height = managedActivity.getHeight() - ImageLoadingUtils.dpToPx(220, managedActivity);

                Group course = (Group) o;
                setUpPrices(course, showCourseButton, v, largeChannelsAdapter);

                TextView label = v.findViewById(R.id.label);
                TextView viewMore = v.findViewById(R.id.view_more);

                // For example, a channel name of "Course" gives "ADD COURSE" and "Tap to View More
                // Courses".
                label.setText("ADD " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity).toUpperCase());
                viewMore.setText("Tap to View More " + managedActivity.getCurrentSchoolSingleton().getChannelName(managedActivity) + "s");

                // This replaces the click listener set inside setUpChannelView, because it runs
                // after it. Tapping any large tile therefore opens the channel list rather than
                // the single channel.
                v.setOnClickListener(v13 -> managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity));

                // An id of "-1" marks the see-more tile. It shows the see_more panel in place of
                // the course card. Every other id shows the card.
                if (course.getId().equalsIgnoreCase("-1")) {
                    v.findViewById(R.id.see_more).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.card).setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.see_more).setVisibility(View.GONE);
                    v.findViewById(R.id.card).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(largeChannelsAdapter);
        recycler.setLayoutManager(largeChannelsAdapter.getHorizontalLayoutManager());
        return largeChannelsAdapter;
    }

    /**
     * Builds a list of edit-style channel tiles. The layout manager is chosen from the section's
     * style, not fixed.
     */
    private void setUpChannelList(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setVisibility(View.VISIBLE);
        channelListAdapter = new DynamicRecyclerAdapter(managedActivity, post.getDataArray()) {
            @Override
            public int getLayout() {
                return R.layout.featured_channel_item_new_edit;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Group course = (Group) o;
                // resize is false, so the gridCount of 0 is never used as a divisor.
                setUpChannelView(managedActivity, position, o, v, false, 0);
                setUpPrices(course, showCourseButton, v, channelListAdapter);
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        setUpRecycler(post, recycler, channelListAdapter);
    }

    /**
     * Convenience overload for callers that have no showCourseButton flag. It passes false.
     */
    public static void setUpPrices(Group course, View v, DynamicRecyclerAdapter channelsAdapter) {
        setUpPrices(course, false, v, channelsAdapter);
    }

    /**
     * Binds the owner, the billing text, the special-comment badge, the promo countdown and the
     * prices for a channel tile. The whole body runs inside one try. A layout missing any of these
     * ids, or a null field, stops binding at that point without crashing, leaving the later fields
     * unset. The showCourseButton parameter is not read in the body.
     */
    public static void setUpPrices(Group course, boolean showCourseButton, View v, DynamicRecyclerAdapter channelsAdapter) {
        try {
            TextView owner = v.findViewById(R.id.owner);
            owner.setText(course.getOwner());
            // This is a static method, so it reaches the host through
            // ManagedActivity.getInstance() instead of a parameter. The owner line appears only if
            // the school enables channel creators.
            owner.setVisibility(ManagedActivity.getInstance().getCurrentSchoolSingleton().showChannelCreator(ManagedActivity.getInstance()) ? View.VISIBLE : View.GONE);

            View addToCourse = v.findViewById(R.id.addtocourse);
            TextView addToCourseText = v.findViewById(R.id.addtocoursetext);
            TextView billing = v.findViewById(R.id.billing_text);

            ManagedActivity managedActivity = ManagedActivity.getInstance();

            billing.setText(course.getBillingDescription().toLowerCase());
            showAddCourseBtn(managedActivity, course);
            addToCourse.setVisibility(View.GONE);


            // If the user is neither in the group by account record nor flagged as a member on the
            // course, the tap joins the group. It then marks the course as a member and refreshes
            // the given adapter, so the button redraws as "TAP TO OPEN". Otherwise, the tap
            // fetches the group and opens it.
            addToCourse.setOnClickListener(v12 -> {
                if (!managedActivity.getMyAccountSingleton().isInGroup(managedActivity, course.getId()) && !course.isMember()) {
                    new ActionUtil(managedActivity).addMemberToGroup(managedActivity.getMyAccountSingleton(), course.getId(), o -> {
                        course.setIsMember(true);
                        channelsAdapter.notifyDataSetChanged();
                        // The alert's onSelect fetches the group and opens it. onCancel does
                        // nothing, which leaves the user on the current list.
                        managedActivity.showAlert("Course added successfully", "VIEW", "ADD MORE", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                new ActionUtil(managedActivity).getGroup(course.getId(), o -> {
                                    ((Group) o).viewGroup(managedActivity);
                                }, false, true, true, true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    }, false, true);
                } else {
                    new ActionUtil(managedActivity).getGroup(course.getId(), o -> ((Group) o).viewGroup(managedActivity), false, true, true, true);
                }
            });

            // Membership is checked in two ways: the account's group list, and the course's own
            // member flag. Either one counts. Secondary schools get "SUBJECTS" wording in place of
            // "COURSES".
            if (managedActivity.getMyAccountSingleton().isInGroup(managedActivity, course.getId()) || course.isMember()) {
                addToCourse.setBackgroundColor(managedActivity.getRealColor(R.color.gray));
                addToCourseText.setText("TAP TO OPEN");
            } else {
                addToCourse.setBackgroundColor(managedActivity.getRealColor(R.color.review_green));
                addToCourseText.setText("ADD TO MY COURSES");
                if (managedActivity.getCurrentSchoolSingleton().isSecondary(managedActivity)) {
                    addToCourseText.setText("ADD TO MY SUBJECTS");
                }
            }

            addToCourse.setBackgroundColor(managedActivity.getMyAccountSingleton().isInGroup(managedActivity, course.getId()) || course.isMember() ? managedActivity.getRealColor(R.color.gray) : managedActivity.getRealColor(R.color.review_green));

            TextView bestseller_desc = v.findViewById(R.id.bestseller_desc);
            bestseller_desc.setText(course.getSpecialComment());

            // Defaults for this bind: the countdown is hidden, and the badge and description are
            // shown. The checks below then narrow this.
            v.findViewById(R.id.cv_countdownViewTest1).setVisibility(View.GONE);
            v.findViewById(R.id.bestseller).setVisibility(View.VISIBLE);
            v.findViewById(R.id.bestseller_desc).setVisibility(View.VISIBLE);

            // An empty special comment hides the badge. For example, a comment of "" has length 0,
            // so bestseller is GONE.
            if (course.getSpecialComment().length() < 1) {
                v.findViewById(R.id.bestseller).setVisibility(View.GONE);
            }

            // For coming-soon courses, the time left is in milliseconds. For example, 90000 starts
            // a 1 minute 30 second countdown, while 0 or a negative value first hides both the
            // badge and the countdown.
            if (course.isComingSoon()) {
                long timeLeft = course.getPromoTimeLeft();
                v.findViewById(R.id.bestseller).setVisibility(timeLeft > 0 ? View.VISIBLE : View.GONE);
                Log.d("sldkjaksdjkasd", course.getName() + ">>>" + timeLeft);
                v.findViewById(R.id.cv_countdownViewTest1).setVisibility(timeLeft > 0 ? View.VISIBLE : View.GONE);
                try {
                    final CountdownView mCvCountdownViewTest1 = v.findViewById(R.id.cv_countdownViewTest1);
                    mCvCountdownViewTest1.start(timeLeft); // Millisecond


                    // This runs whenever start() does not throw, so for every coming-soon course
                    // the badge is then shown and the description hidden, including courses whose
                    // time left is zero or negative.
                    v.findViewById(R.id.bestseller).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.bestseller_desc).setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            }

            // The coins view shows the short description, not a number derived here.
            TextView coins = v.findViewById(R.id.coins);
            coins.setText(course.getShort_desc());

            TextView new_price = v.findViewById(R.id.new_price);
            new_price.setText(course.getFormattedSubscriptionFee());


            TextView old_price = v.findViewById(R.id.old_price);
            old_price.setText(course.getFormattedOldPrice());


            // The prices are compared as integers. For example, an old price of "5000" against a
            // fee of "3000" shows the old price. Equal or lower old prices hide it, and a free
            // course then also hides the new price.
            if (Application.getIntegerValue(course.getOldPrice()) > Application.getIntegerValue(course.getSubscriptionFee())) {
                old_price.setVisibility(View.VISIBLE);
            } else {
                old_price.setVisibility(View.GONE);
                if (course.isFree())
                    new_price.setVisibility(View.GONE);
            }
            // OR-ing the flag keeps the view's other paint flags. Setting it again on every bind
            // has no further effect.
            old_price.setPaintFlags(old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns true when the school enables an add-course button or when the course is free.
     */
    private static boolean showAddCourseBtn(ManagedActivity managedActivity, Group course) {
        return managedActivity.getCurrentSchoolSingleton().showAdCourseButton(managedActivity) || course.isFree();
    }

    /**
     * Builds small "new" tiles without resizing, using the section's grid count. setUpRecycler
     * runs afterwards and replaces the fixed grid manager that setUpChannels installs for
     * non-horizontal lists with one chosen by the section's style.
     */
    private void setUpFeaturedChannelList(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setVisibility(View.VISIBLE);
        DynamicRecyclerAdapter adapter = setUpChannels((ArrayList<Group>) post.getDataArray(), recycler, false, false, false, post.getGridCount(), true);
        setUpRecycler(post, recycler, adapter);
    }

    /**
     * Each department becomes one chip. The chip group is cleared first, so rebinding the same
     * view does not stack duplicate chips.
     */
    private void setUpCategoryList(Timeline post, View v) {
        v.findViewById(R.id.chipsPrograms).setVisibility(View.VISIBLE);
        ArrayList<Department> dataArray = (ArrayList<Department>) post.getDataArray();
        ChipGroup chipsPrograms = v.findViewById(R.id.chipsPrograms);

        try {
            chipsPrograms.removeAllViews();
        } catch (Exception ignored) {

        }

        for (Department resource : dataArray) {

            // The chip is inflated without a parent. Its layout parameters come from the ChipGroup
            // when addView attaches it.
            final Chip newChip = (Chip) managedActivity.getLayoutInflater().inflate(R.layout.item_chip_category, null, false);

            newChip.setText(resource.getName());

            // OnCheckedChangeListener fires on both checking and unchecking, so every toggle of a
            // chip opens that department's channels.
            newChip.setOnCheckedChangeListener((buttonView, isChecked) -> resource.viewChannels(managedActivity, showCourseButton));

            chipsPrograms.addView(newChip);
        }
    }

    /**
     * The style is matched ignoring case. "horizontal", an empty style and any unrecognised style
     * all get a horizontal manager. "grid" passes {gridCount + 1, gridCount}, for example {3, 2}
     * for a grid count of 2.
     */
    private void setUpRecycler(Timeline post, RecyclerView recycler, DynamicRecyclerAdapter adapter) {
        recycler.setAdapter(adapter);
        if (post.getStyle().equalsIgnoreCase("horizontal")) {
            recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
        } else if (post.getStyle().equalsIgnoreCase("vertical")) {
            recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        } else if (post.getStyle().equalsIgnoreCase("grid")) {
            recycler.setLayoutManager(adapter.getDynamicGridLayoutManager(new int[]{post.getGridCount() + 1, post.getGridCount()}));
        } else {
            recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
        }
    }

    /**
     * Shows only the slider container for this card. The title and recycler are hidden, and the
     * section's items become the slides.
     */
    private void setUpSlider(Timeline post, View v) {
        TextView title = v.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        v.findViewById(R.id.recycler).setVisibility(View.GONE);
        v.findViewById(R.id.slider).setVisibility(View.VISIBLE);


        SliderView sliderView = v.findViewById(R.id.imageSlider);

        adjustTopPadding(v);
        SliderAdapter adapter = new SliderAdapter(managedActivity, sliderView);
        sliderView.setSliderAdapter(adapter);

        // The data array is passed untyped, so the slider adapter receives whatever item objects
        // the section holds.
        adapter.renewItems((ArrayList) post.getDataArray());

        sliderView.setIndicatorAnimation(IndicatorAnimationType.DROP);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Once startAutoCycle is called, the slider advances by itself every 4 seconds.
        sliderView.setScrollTimeInSec(4); // scroll delay in seconds
        sliderView.startAutoCycle();
        sliderView.invalidate();
    }

    /**
     * Sets the left and right margins of title_top to a dp value converted to pixels. With padding
     * 0 the result is 0, so all four margins end up as 0. The cast needs a LinearLayout parent and
     * is not guarded here.
     */
    void adjustTopPadding(View v) {
        int padding = 0;
        LinearLayout info = v.findViewById(R.id.title_top);
        LinearLayout.LayoutParams infoparams = (LinearLayout.LayoutParams) info.getLayoutParams();
        int valInDp = Util.dpToPx(managedActivity.getResources(), padding);
        infoparams.setMargins(valInDp, 0, valInDp, 0);
        info.setLayoutParams(infoparams);
    }

    /**
     * Same as adjustTopPadding but for parentLayout, and wrapped in a try, so a layout whose
     * parentLayout lacks LinearLayout parameters is left unchanged.
     */
    void adjustSliderPadding(View v) {
        try {
            int padding = 0;
            LinearLayout info = v.findViewById(R.id.parentLayout);
            LinearLayout.LayoutParams infoparams = (LinearLayout.LayoutParams) info.getLayoutParams();
            int valInDp = Util.dpToPx(managedActivity.getResources(), padding);
            infoparams.setMargins(valInDp, 0, valInDp, 0);
            info.setLayoutParams(infoparams);
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows one performance box. The card and both title bars are hidden, and the figures are read
     * by key from the section itself rather than from its data array.
     */
    private void setUpPerformanceBox(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler);

        v.findViewById(R.id.card).setVisibility(View.GONE);
        v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
        v.findViewById(R.id.title_bottom).setVisibility(View.GONE);
        v.findViewById(R.id.title_top).setVisibility(View.GONE);

        // The single placeholder item exists only so that the adapter creates exactly one row. Its
        // value is never read.
        ArrayList<String> dataArray = new ArrayList<>();
        dataArray.add("1");
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.performance_box;
            }

            @Override
            public void getView(int position, Object o, View v) {
                // The timer is restarted and its tick listener replaced every time this row binds.
                startTimer(v.findViewById(R.id.time));
                ((TextView) v.findViewById(R.id.questions)).setText(post.get("questions"));
                ((TextView) v.findViewById(R.id.answered)).setText(post.get("answered"));
                ((TextView) v.findViewById(R.id.viewed)).setText(post.get("viewed"));
                ((TextView) v.findViewById(R.id.channels)).setText(post.get("channels"));


                TextView progress = v.findViewById(com.norvivia.app.diction.R.id.progress);

                // Any failure from here, such as a stage that does not parse, stops the level
                // colouring and badges partway. The tap listener below is still set.
                try {

                    progress.setText(post.get("level"));

                    // The stage lights the badges cumulatively. For example, stage 3 shows novice,
                    // amateur, senior and enthusiast, and leaves the other four as inactive. Stage
                    // 7 or higher lights all eight, and a negative stage lights none.
                    int userLevelDegree = Global.getIntegerValue(post.get("stage"));

                    progress.setTextColor(managedActivity.getRealColor(ProgressImageView.getColor(userLevelDegree)));

                    ((TextView) v.findViewById(R.id.stage)).setText(ProgressImageView.getLevelAsString(userLevelDegree));


                    ((TextView) v.findViewById(R.id.stage)).setTextColor(managedActivity.getRealColor(ProgressImageView.getColor(userLevelDegree)));

                    ((ImageView) v.findViewById(R.id.novice)).setImageResource(userLevelDegree >= 0 ? R.drawable.novice : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.amateur)).setImageResource(userLevelDegree >= 1 ? R.drawable.amateur : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.senior)).setImageResource(userLevelDegree >= 2 ? R.drawable.senior : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.enthusiast)).setImageResource(userLevelDegree >= 3 ? R.drawable.enthusiast : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.professional)).setImageResource(userLevelDegree >= 4 ? R.drawable.professional : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.expert)).setImageResource(userLevelDegree >= 5 ? R.drawable.expert : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.leader)).setImageResource(userLevelDegree >= 6 ? R.drawable.leader : R.drawable.inactive);
                    ((ImageView) v.findViewById(R.id.veteran)).setImageResource(userLevelDegree >= 7 ? R.drawable.veteran : R.drawable.inactive);


                } catch (Exception ignored) {

                }

                // Tapping the box opens the star-levels screen.
                v.setOnClickListener(view -> managedActivity.startActivity(StarLevelsActivity.class));
            }

            // Starts the shared UsageTimer and installs this row's tick listener on it. On each
            // tick, the formatted time is posted with runOnUiThread, so the TextView is updated on
            // the main thread whatever thread calls onTick.
            private void startTimer(View time) {

                UsageTimer.getInstance().start(managedActivity).setTimerTickListener(new TimerTickListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onTick() {
                        managedActivity.runOnUiThread(() -> {
                            // Errors while writing the time, for instance if the view is not a
                            // TextView, are ignored so that ticks keep running.
                            try {
                                ((TextView) time).setText(UsageTimer.getInstance().getFormattedTime());
                            } catch (Exception ignored) {
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };

        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Shows one payment box built from the section's title, "image" and "amount" values. It uses
     * the same single-placeholder pattern as the performance box.
     */
    private void setUpPaymentBox(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler);

        v.findViewById(R.id.card).setVisibility(View.GONE);
        v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
        v.findViewById(R.id.title_bottom).setVisibility(View.GONE);
        v.findViewById(R.id.title_top).setVisibility(View.GONE);

        ArrayList<String> dataArray = new ArrayList<>();
        dataArray.add("1");
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.payment_box;
            }

            @Override
            public void getView(int position, Object o, View v) {
                ((TextView) v.findViewById(R.id.box)).setText(post.getTitle());
                ImageView imageView = v.findViewById(R.id.image);
                // The same image value is used for the full-screen viewer and for the thumbnail
                // loaded below.
                imageView.setOnClickListener(v1 -> managedActivity.viewImage(Image.checkHttp(post.get("image"))));
                managedActivity.global.loadWebImage(imageView, Image.checkHttp(post.get("image")) , R.drawable.one_direction_blur, managedActivity);

                // The tap recharges the wallet by the section's "amount" string, passed through
                // unparsed.
                v.findViewById(R.id.action).setOnClickListener(v1 -> new ActionUtil(managedActivity).rechargeWallet(post.get("amount"), "App subscription", false, false, "premium_plan"));
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };

        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Shows the user's own row with the unread-message count. That count is carried as text in the
     * section's title.
     */
    private void setUpAskView(Timeline post, View v) {

        RecyclerView recycler = v.findViewById(R.id.recycler);

        v.findViewById(R.id.card).setVisibility(View.GONE);
        v.findViewById(R.id.recycler).setVisibility(View.VISIBLE);
        v.findViewById(R.id.title_bottom).setVisibility(View.GONE);
        v.findViewById(R.id.title_top).setVisibility(View.GONE);

        ArrayList<String> dataArray = new ArrayList<>();
        dataArray.add("1");
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {

            @Override
            public int getLayout() {
                return R.layout.askme_item;
            }

            @Override
            public void getView(int position, Object o, View v) {

                TextView username = v.findViewById(R.id.username);
                TextView unread = v.findViewById(R.id.unread);
                v.findViewById(R.id.username).setOnClickListener(v1 -> managedActivity.getMyAccountSingleton().viewProfile(managedActivity));

                unread.setText(post.getTitle());

                // A title such as "3" shows a snackbar reading "You have 3 new …". A count of 0
                // dismisses any snackbar left from an earlier bind.
                if (Global.getIntegerValue(post.getTitle()) > 0) {
                    showNewMessageAlert(Global.getIntegerValue(post.getTitle()));
                } else {
                    if (snackbar != null)
                        snackbar.dismiss();
                }

                username.setText(managedActivity.getMyAccountSingleton().getFullName());

                CircleImageView image = v.findViewById(R.id.postimage);
                managedActivity.global.loadWebImage(image, managedActivity.getMyAccountSingleton().getImageUrl(), managedActivity, R.drawable.one_direction_blur, 20);
                // The subtitle opens the status composer, and the search button opens post search.
                // Both go through showUpdateOptions.
                v.findViewById(R.id.subtitle).setOnClickListener(v1 -> showUpdateOptions(true));

                v.findViewById(R.id.searchbtn).setOnClickListener(v1 -> showUpdateOptions(false));
            }

            // true starts a new status update. false opens the search view for posts.
            private void showUpdateOptions(boolean open) {

                if (open) {
                    new StatusUpdater(managedActivity, false, false, "").setUp(true);
                } else {
                    managedActivity.showSearchView("POST", "Find lessons");
                }
            }

            // Dismisses the previous snackbar first, so at most one unread alert from this
            // generator is on screen. The coordinator layout is made visible because the snackbar
            // is attached to it. LENGTH_INDEFINITE keeps the alert up until it is dismissed or its
            // OPEN action is used.
            private void showNewMessageAlert(int unreadMessages) {

                try {

                    if (snackbar != null)
                        snackbar.dismiss();

                    managedActivity.findViewById(R.id.myCoordinatorLayout).setVisibility(View.VISIBLE);
                    snackbar = Snackbar.make(managedActivity.findViewById(R.id.myCoordinatorLayout), "You have " + unreadMessages + " new " + Post.formatReturnText(unreadMessages, "message"), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OPEN", view -> managedActivity.startActivity(Messages.class));
                    snackbar.show();
                } catch (Exception ignored) {
                }
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };

        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Returns the no-padding post layout regardless of school settings.
     */
    public int getPaddedLayout() {
        return R.layout.post_layout_no_padding;
    }

    /**
     * Lays out a section's news items as small horizontal cards. The caption under the title is
     * made visible here.
     */
    public void SetUpHorizontalNews(Timeline post, View v, OnActionCompleteListener onActionCompleteListener, RecyclerView recycler) {
        v.findViewById(R.id.title_bottom).setVisibility(View.VISIBLE);
        ArrayList<News> dataArray = (ArrayList<News>) post.getDataArray();
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return News.getSmallViewType();
            }

            @Override
            public void getView(int position, Object o, View v) {
                News news = (News) o;
                // Each item is given the section's position before it draws itself.
                news.setPositionInArray(post.getPositionInArray());
                news.setUpView(managedActivity, v);
                v.findViewById(R.id.more).setOnClickListener(v1 -> {
                    // Stored before showOptions is called, because the option callbacks read the
                    // field only when they complete.
                    ViewGenerator.this.timelineAdapter = this;
                    showOptions(news, dataArray, onActionCompleteListener);
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Each study-plan Post shows its title and its group's name. A tap fetches the full news item
     * by id and then opens its content.
     */
    private void setUpStudyPlans(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler);

        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, post.getDataArray()) {
            @Override
            public int getLayout() {
                return R.layout.study_plan_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Post p = (Post) o;
                TextView groupName = v.findViewById(R.id.groupname);
                TextView title = v.findViewById(R.id.title);
                TextView subtitle = v.findViewById(R.id.subtitle);
                groupName.setText(p.getTitle());
                title.setText(p.getGroup().getName());
                v.setOnClickListener(view -> News.getNews(p.getId(), managedActivity, o1 -> ((News) o1).viewContent(managedActivity)));
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
        // With nested scrolling disabled, the outer list handles the scroll gestures instead of
        // this inner horizontal list.
        ViewCompat.setNestedScrollingEnabled(v.findViewById(R.id.recycler), false);
    }

    /**
     * Events go into recycler2 inside the card. The regular recycler is hidden. With no events the
     * method returns early, leaving the card visible and recycler2 without an adapter from this
     * call.
     */
    private void setUpEvents(Timeline post, View v) {
        RecyclerView recycler = v.findViewById(R.id.recycler2);
        v.findViewById(R.id.card).setVisibility(View.VISIBLE);
        v.findViewById(R.id.recycler).setVisibility(View.GONE);

        if (post.getDataArray().size() < 1) {
            return;
        }

        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, post.getDataArray()) {
            @Override
            public int getLayout() {
                return R.layout.new_event_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Event p = (Event) o;
                TextView title = v.findViewById(R.id.title);
                TextView groupName = v.findViewById(R.id.groupname);
                TextView subtitle = v.findViewById(R.id.subtitle);
                title.setText(p.getTitle());
                groupName.setText(p.getGroupName());
                subtitle.setText(Global.formatDateWithDay(p.getDate()));
                v.setOnClickListener(view -> p.view(managedActivity));

                // The divider is hidden only under the last item. For example, with 3 events,
                // positions 0 and 1 show the line and position 2 hides it.
                v.findViewById(R.id.line).setVisibility(position == post.getDataArray().size() - 1 ? View.GONE : View.VISIBLE);

                // A long press offers edit and delete in a bottom sheet, and returning true
                // consumes the press.
                v.setOnLongClickListener(view -> {
                    ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();

                    menuButtons.add(new DynamicMenuButton("Edit Event", () -> {
                        Intent intent = new Intent(managedActivity, NewEventActivity.class);
                        // The event is passed as its string form, with an edit flag, to the event
                        // editor.
                        intent.putExtra("data", p.toString());
                        intent.putExtra("edit", true);
                        managedActivity.startActivity(intent);
                    }));

                    menuButtons.add(new DynamicMenuButton("Delete Event", () -> {
                        // The deletion runs in the onCancel callback. onSelect does nothing.
                        managedActivity.showAlert("This action cannot be undone", "CANCEL", "DELETE", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                            }

                            @Override
                            public void onCancel() {
                                p.delete(managedActivity);
                            }
                        });
                    }));

                    managedActivity.showBottomSheet("Event Options", menuButtons, R.drawable.def_logo);
                    return true;
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        ViewCompat.setNestedScrollingEnabled(v.findViewById(R.id.recycler), false);
    }

    /**
     * Builds full-width advert items. The title and view-all are hidden, and the view-all click is
     * a no-op. An empty list returns before timelineAdapter is replaced.
     */
    private void setUpFullAdverts(Timeline post, View v) {
        ArrayList<Advert> dataArray = (ArrayList<Advert>) post.getDataArray();
        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setVisibility(View.VISIBLE);
        v.findViewById(R.id.viewAll).setVisibility(View.GONE);
        v.findViewById(R.id.title).setVisibility(View.GONE);
        v.findViewById(R.id.title_top).setVisibility(View.GONE);

        v.findViewById(R.id.viewAll).setOnClickListener(view -> {

        });

        if (post.getDataArray().size() < 1) {
            return;
        }

        timelineAdapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.ad_timeline_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Advert postType = (Advert) o;
                TextView username = v.findViewById(R.id.username);
                TextView title = v.findViewById(R.id.title);
                TextView name = v.findViewById(R.id.name);
                AutoLinkTextView content = v.findViewById(R.id.content);

                TextView actionButton = v.findViewById(R.id.action_btn);
                ImageView image = v.findViewById(R.id.postimage);
                ImageView image360 = v.findViewById(R.id.imageView21);

                title.setText(postType.getTitle());
                name.setText(postType.getSubtitle());
                actionButton.setText(postType.getActionButton());
                // The excerpt is rendered through fromHtml on bind. The content and business name
                // come straight from the Advert.
                content.setText(ManagedActivity.fromHtml(postType.getExcerpt()));
                username.setText(postType.getBusinessName());

                // Tapping the text toggles between the excerpt and the full content
                content.setOnClickListener(v1 -> {
                    // The text chosen depends on the advert's flag, not on what is currently
                    // shown. With the flag true, the tap shows the full content and clears the
                    // flag. With the flag false, it shows the excerpt and sets the flag.
                    content.setText(postType.isExcerptShown() ? postType.getContent() : postType.getExcerpt());
                    postType.setExcerptShown(!postType.isExcerptShown());
                });

                // Tapped hashtags, mentions and links in the content are routed to
                // HashTagProcessor.
                content.setAutoLinkOnClickListener((autoLinkMode, matchedText) -> new HashTagProcessor(managedActivity).process(autoLinkMode, matchedText));

                managedActivity.global.loadWebImage(image, Image.checkHttp(postType.getBusinessLogo()), R.drawable.one_direction_blur, managedActivity);
                managedActivity.global.loadWebImage(image360, Image.checkHttp(postType.getImage()), R.drawable.one_direction_blur, managedActivity);


                // Tapping the item anywhere else hands the advert to its own load method.
                v.setOnClickListener(view -> postType.load(managedActivity));
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(timelineAdapter);
        recycler.setLayoutManager(timelineAdapter.getHorizontalLayoutManager());
        ViewCompat.setNestedScrollingEnabled(v.findViewById(R.id.recycler), false);
    }

    /**
     * Builds small advert tiles. Each Advert binds its own view. The title stays visible, and an
     * empty list returns before timelineAdapter is replaced.
     */
    private void setUpAdverts(Timeline post, View v) {
        ArrayList<Advert> dataArray = (ArrayList<Advert>) post.getDataArray();
        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setVisibility(View.VISIBLE);
        v.findViewById(R.id.viewAll).setVisibility(View.GONE);
        v.findViewById(R.id.title).setVisibility(View.VISIBLE);
        v.findViewById(R.id.title_top).setVisibility(View.VISIBLE);

        v.findViewById(R.id.viewAll).setOnClickListener(view -> {

        });

        if (post.getDataArray().size() < 1) {
            return;
        }

        timelineAdapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.featured_channel_item_small;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Advert postType = (Advert) o;
                postType.setUpView(managedActivity, v);
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(timelineAdapter);
        recycler.setLayoutManager(timelineAdapter.getHorizontalLayoutManager());
        ViewCompat.setNestedScrollingEnabled(v.findViewById(R.id.recycler), false);
    }

    /**
     * Shows school tiles with name, motto and first image in a grid built from {2, 2}. A tap
     * fetches the school for the current user's id and opens its prospectus.
     */
    public void setUpSchools(ArrayList<School> dataArray, RecyclerView recycler) {
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.featured_school_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                School course = (School) o;
                TextView title = v.findViewById(R.id.title);
                TextView name = v.findViewById(R.id.name);
                ImageView image = v.findViewById(R.id.imageView21);

                title.setText(course.getName());
                name.setText(course.getMotto());

                managedActivity.global.loadWebImage(image, course.getFirstImageUrl(), R.drawable.one_direction_blur, managedActivity);

                v.setOnClickListener(view -> new ActionUtil(managedActivity).getSchool(managedActivity.getMyAccountSingleton().getId(), course.getId(), o1 -> ((School) o1).viewProspectus(managedActivity), true, true));
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);

        // Every add, remove, move and change animation is set to 1000ms on the overshoot animator
        // before the layout manager is attached.
        recycler.setItemAnimator(new OvershootInRightAnimator());
        recycler.getItemAnimator().setAddDuration(1000);
        recycler.getItemAnimator().setRemoveDuration(1000);
        recycler.getItemAnimator().setMoveDuration(1000);
        recycler.getItemAnimator().setChangeDuration(1000);
        recycler.setLayoutManager(adapter.getDynamicGridLayoutManager(new int[]{2, 2}));
    }

    /**
     * Returns nothing and asks for large tiles. It delegates with isLarge true.
     */
    public void setUpChannels(ArrayList<Group> dataArray, RecyclerView recycler, boolean isHorizontal) {
        setUpChannels(dataArray, recycler, isHorizontal, true);
    }

    /**
     * Fills in resize false and gridCount 1, so tiles keep their layout size.
     */
    public DynamicRecyclerAdapter setUpChannels(ArrayList<Group> dataArray, RecyclerView recycler, boolean isHorizontal, boolean isLarge) {
        return setUpChannels(dataArray, recycler, isHorizontal, isLarge, false, 1);
    }

    /**
     * Fills in isNewView false, giving the small or large layout.
     */
    public DynamicRecyclerAdapter setUpChannels(ArrayList<Group> dataArray, RecyclerView recycler, boolean isHorizontal, boolean isLarge, boolean resize, int gridCount) {
        return setUpChannels(dataArray, recycler, isHorizontal, isLarge, resize, gridCount, false);
    }


    /**
     * Builds channel tiles and stores the adapter in channelsAdapter. Layout choice checks isLarge
     * first, then isNewView. For example, true and true gives the large layout, false and true
     * gives small-new, and false and false gives small.
     */
    public DynamicRecyclerAdapter setUpChannels(ArrayList<Group> dataArray, RecyclerView recycler, boolean isHorizontal, boolean isLarge, boolean resize, int gridCount, boolean isNewView) {

        channelsAdapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                if (isLarge) {
                    return R.layout.featured_channel_item_large;
                }
                if (isNewView) {
                    return R.layout.featured_channel_item_small_new;
                }
                return R.layout.featured_channel_item_small;
            }

            @Override
            public void getView(int position, Object o, View v) {
                // When resize is true, gridCount divides the screen width inside setUpChannelView,
                // so it must be non-zero in that case.
                setUpChannelView(managedActivity, position, o, v, resize, gridCount);

                Group course = (Group) o;
                setUpPrices(course,  showCourseButton, v, channelsAdapter);

                // A long press offers admin options. Once the server removal completes, the tile's
                // item is taken out of this list and the adapter refreshed. The press is consumed
                // even when no menu is shown.
                v.setOnLongClickListener(v13 -> {
                    showGroupAdminOptions(course, o1 -> {
                        dataArray.remove(o);
                        notifyDataSetChanged();
                    });
                    return true;
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(channelsAdapter);
        if (isHorizontal) {
            recycler.setLayoutManager(channelsAdapter.getHorizontalLayoutManager());
        } else {
            // Non-horizontal channel lists always get a grid built from {3, 2}.
            recycler.setLayoutManager(channelsAdapter.getDynamicGridLayoutManager(new int[]{3, 2}));
        }
        return channelsAdapter;
    }


    /**
     * Only school owners get the vibration and the menu. For anyone else the long press does
     * nothing visible.
     */
    private void showGroupAdminOptions(Group p, OnActionCompleteListener onActionCompleteListener) {
        if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
            managedActivity.vibrate();

            ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();

            menuButtons.add(new DynamicMenuButton("Remove from Dashboard", () -> {
                removeFromDashboard(p, onActionCompleteListener);
            }));

            managedActivity.showBottomSheet("Options", menuButtons, R.drawable.def_logo);

        }
    }

    /**
     * Sends the group id to the server with a progress message. On success, the listener gets ""
     * whatever the response contains. On a connection error, only a toast is shown and the list is
     * left unchanged.
     */
    private void removeFromDashboard(Group p, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?removechannelfromcategory=true");
        reader.addParams("gid", p.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Removing from dashboard");
        reader.setOnInternetCompleteListener(data -> onActionCompleteListener.onComplete(""));

        reader.setOnErrorListener(data -> managedActivity.toast("Could not connect"));

        reader.start();
    }


    /**
     * Binds one channel tile and its tap action. The object must be a Group. Negative ids from
     * "-1" to "-4" are shortcut tiles with fixed images and text. Any other id is a real channel
     * whose image is loaded from the web.
     */
    public static void setUpChannelView(ManagedActivity managedActivity, int position, Object o, View v, boolean resize, int gridCount) {
        Group course = (Group) o;
        TextView title = v.findViewById(R.id.title);
        TextView name = v.findViewById(R.id.name);
        ImageView image = v.findViewById(R.id.imageView21);

        title.setText(course.getName());

        // The tile is made square, with side equal to the width divided by gridCount. For example,
        // 1080px over 3 gives 360px. Without resize, the layout's own size is kept.
        if (resize) {
            int side = managedActivity.getWidth() / gridCount;
            v.findViewById(R.id.parent).getLayoutParams().width = side;
            v.findViewById(R.id.parent).getLayoutParams().height = side;
        }

        // The subtitle takes the coming-soon text for coming-soon channels. Otherwise it shows the
        // channel number when the school shows numbers, and the short description when it does
        // not.
        name.setText(course.isComingSoon() ? course.getComingSoonText(managedActivity) : managedActivity.getCurrentSchoolSingleton().showChannelNumbers(managedActivity) ?course.getChannelNumber() : course.getShort_desc());

        // Negative ids are shortcut tiles: view all, create new, exams and prospectus
        if (course.getId().equalsIgnoreCase("-1")) {
            // Shortcut tiles use bundled drawables centred with 5dp padding instead of a web
            // image. For example, a channel name of "Course" gives "Tap to view all courses".
            name.setText("Tap to view all " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase() + "s");
            image.setImageResource(R.drawable.courses);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = ImageLoadingUtils.dpToPx(5, managedActivity);
            image.setPadding(pad, pad, pad, pad);
        } else if (course.getId().equalsIgnoreCase("-2")) {
            name.setText("Tap to create new " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase());
            image.setImageResource(R.drawable.add_course_new);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = ImageLoadingUtils.dpToPx(5, managedActivity);
            image.setPadding(pad, pad, pad, pad);
        } else if (course.getId().equalsIgnoreCase("-3")) {
            name.setText("Tap to view");
            // The exams tile's icon depends on whether the school has special exams.
            image.setImageResource(managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity) ? R.drawable.notes : R.drawable.jamb);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = ImageLoadingUtils.dpToPx(5, managedActivity);
            image.setPadding(pad, pad, pad, pad);
        } else if (course.getId().equalsIgnoreCase("-4")) {
            name.setText("Tap to view");
            image.setImageResource(R.drawable.prospectus);
            int pad = ImageLoadingUtils.dpToPx(5, managedActivity);
            image.setPadding(pad, pad, pad, pad);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // Only real channels load a web image, with the blur drawable as placeholder.
            managedActivity.global.loadWebImage(image, course.getImageUrl(), R.drawable.one_direction_blur, managedActivity);
        }

        v.setOnClickListener(view -> {
            if (course.getId().equalsIgnoreCase("-1")) {
                // The host is flagged for refresh before the channel list opens.
                managedActivity.setShouldRefresh(true);
                managedActivity.getCurrentSchoolSingleton().viewChannels(managedActivity);
            } else if (course.getId().equalsIgnoreCase("-2")) {
                new ActionUtil(managedActivity).createNewChannel(managedActivity);
            } else if (course.getId().equalsIgnoreCase("-3")) {
                // Aggregator schools and schools with special exams open the school exam list. All
                // others open the quiz categories.
                managedActivity.startActivity(managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity) || managedActivity.getCurrentSchoolSingleton().hasSpecialExams(managedActivity) ? SchoolCourseExamListActivity.class : QuizCategoryActivity.class);
            } else if (course.getId().equalsIgnoreCase("-4")) {
                // the prospectus tile has no action
            } else {
                // Coming-soon channels are blocked with an alert unless the school has a cart or
                // the user is a school owner. For example, a school owner can open a coming-soon
                // channel here.
                if (course.isComingSoon() && !managedActivity.getCurrentSchoolSingleton().hasCart(managedActivity)  && !managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                    managedActivity.showAlert("We are still putting together great content for this channel. You will be notified as soon as we are live");
                    return;
                }
                // The group is fetched by id before it is opened, and the refresh flag is set only
                // once the fetch returns.
                new ActionUtil(managedActivity).getGroup(course.getId(), o1 -> {
                    managedActivity.setShouldRefresh(true);
                    ((Group) o1).viewGroup(managedActivity);
                }, false, true);
            }
        });
    }

    /**
     * Shows quiz category tiles. A tap on id "-2" opens the snake-and-ladder game mode, id "-5"
     * does nothing, and any other id opens its subjects in study mode.
     */
    public void setUpQuizCategories(ArrayList<QuizCategory> dataArray, RecyclerView recycler) {
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.featured_quiz_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                QuizCategory topic = (QuizCategory) o;
                TextView topicText = v.findViewById(R.id.topic);
                TextView subtopicText = v.findViewById(R.id.subtopic);
                ImageView image = v.findViewById(R.id.image);

                topicText.setText(topic.getName());
                subtopicText.setText(topic.getDescription());

                managedActivity.global.loadWebImage(image, topic.getImageURL(), R.drawable.one_direction_blur, managedActivity);

                v.setOnClickListener(view -> {
                    if (topic.getId().equalsIgnoreCase("-2")) {
                        Intent intent = new Intent(managedActivity, QuizCategoryActivity.class);
                        intent.putExtra("mode", "game");
                        intent.putExtra("subtitle", "Snake and Ladder");
                        intent.putExtra("game", true);
                        managedActivity.startActivity(intent);
                    } else if (!topic.getId().equalsIgnoreCase("-5")) {
                        Intent intent = new Intent(managedActivity, SubjectList.class);
                        intent.putExtra("mode", "study");
                        intent.putExtra("id", topic.getId());
                        intent.putExtra("subtitle", "Revision Quizzes");
                        managedActivity.startActivity(intent);
                    }
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Shows department name tiles. A tap flags the host for refresh and passes the department's
     * string form to its view screen.
     */
    public void setUpDepartments(ArrayList<Department> dataArray, RecyclerView recycler) {
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return R.layout.department_item;
            }

            @Override
            public void getView(int position, Object o, View v) {
                Department topic = (Department) o;
                TextView topicText = v.findViewById(R.id.topic);

                topicText.setText(topic.getName());

                v.setOnClickListener(view -> {
                    managedActivity.setShouldRefresh(true);
                    Intent intent = new Intent(managedActivity, DepartmentViewActivity.class);
                    intent.putExtra("data", topic.toString());
                    managedActivity.startActivity(intent);
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(adapter.getHorizontalLayoutManager());
    }

    /**
     * Builds horizontal news cards and stores the adapter in timelineAdapter. The large button on
     * each card is hidden, and the view-all click is a no-op.
     */
    public void setUpNews(Timeline post, View v, OnActionCompleteListener onActionCompleteListener) {
        ArrayList<News> dataArray = (ArrayList<News>) post.getDataArray();
        RecyclerView recycler = v.findViewById(R.id.recycler);

        v.findViewById(R.id.viewAll).setVisibility(View.GONE);
        v.findViewById(R.id.title).setVisibility(View.GONE);

        v.findViewById(R.id.viewAll).setOnClickListener(view -> {

        });

        timelineAdapter = new DynamicRecyclerAdapter(managedActivity, dataArray) {
            @Override
            public int getLayout() {
                return News.getViewType();
            }

            @Override
            public void getView(int position, Object o, View v) {
                News news = (News) o;

                Log.d("asdlkjfalskfja", "news>>" + news.getTitle() + ">>>" + news.getImage());

                news.setPositionInArray(post.getPositionInArray());
                news.setUpView(managedActivity, v);

                v.findViewById(R.id.largebtn).setVisibility(View.GONE);

                v.findViewById(R.id.more).setOnClickListener(v1 -> {
                    // Restores this adapter as the target for option callbacks, because another
                    // section built later may have overwritten the field.
                    ViewGenerator.this.timelineAdapter = this;
                    showOptions(news, dataArray, onActionCompleteListener);
                });
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        recycler.setAdapter(timelineAdapter);
        recycler.setLayoutManager(timelineAdapter.getHorizontalLayoutManager());
        ViewCompat.setNestedScrollingEnabled(v.findViewById(R.id.recycler), false);

    }

    /**
     * Fetches the full news item and stores its string form in the local database under the news
     * id. The toast is shown at once, before the fetch returns.
     */
    private void savePost(News news) {
        new ActionUtil(managedActivity).fetchNews(news.getId(), o -> {
            News p = (News) o;
            new DatabaseHelper(managedActivity).insertNote(news.getId(), p.toString());
        }, false, "");

        managedActivity.toast("Post saved for later");
    }

    /**
     * In draft view the menu offers open, publish and delete. Each of these fetches the draft by
     * id first. Otherwise the menu offers save, copy link, report and "See More...". Any action
     * that removes a post takes it out of the given list, refreshes timelineAdapter and calls the
     * listener with "".
     */
    private void showOptions(News p, ArrayList<News> dataArray, OnActionCompleteListener onActionCompleteListener) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();

        if (managedActivity.isDraftView()) {
            dynamicMenuButtons.add(new DynamicMenuButton("Open Draft", () -> {
                new ActionUtil(managedActivity).fetchNotification(p.getId(), o2 -> {
                    Post post = (Post) o2;
                    Intent intent = new Intent(managedActivity, NewStatusUpdateActivity.class);
                    intent.putExtra("edit", "true");
                    intent.putExtra("draft", true);
                    intent.putExtra("post", post.toString());
                    intent.putExtra("type", post.getType());
                    // The editor's result comes back to the host under request code 2250.
                    managedActivity.startActivityForResult(intent, 2250);
                }, true);
            }));

            dynamicMenuButtons.add(new DynamicMenuButton("Publish Draft", () -> {
                new ActionUtil(managedActivity).fetchNotification(p.getId(), o -> {
                    Post draft = (Post) o;
                    // Publishing uses the fetched draft and its gallery id. The list is changed
                    // only after publishing completes.
                    new FunctionCaller(managedActivity).publishDraft(o1 -> {
                        dataArray.remove(p);
                        // timelineAdapter is set to the adapter of the list whose options menu
                        // was opened, so the refresh targets that list.
                        timelineAdapter.notifyDataSetChanged();
                        onActionCompleteListener.onComplete("");
                    }, draft.getGalleryId(), draft);
                }, true);
            }));

            dynamicMenuButtons.add(new DynamicMenuButton("Delete Draft", () -> {
                new ActionUtil(managedActivity).fetchNotification(p.getId(), o -> {
                    new FunctionCaller(managedActivity).deletePost((Post) o, o1 -> {
                        dataArray.remove(p);
                        timelineAdapter.notifyDataSetChanged();
                        onActionCompleteListener.onComplete("");
                    });
                }, true);
            }));
        } else {
            Log.d("asldf;jslkdfj", p.getIsGroup() + ">><<" + p.getGroupId() + ">><" + Group.isAdmin(managedActivity, p.getGroupId()));

            dynamicMenuButtons.add(new DynamicMenuButton("Save Post", () -> savePost(p)));

            dynamicMenuButtons.add(new DynamicMenuButton("Copy Link", () -> managedActivity.copyToClipBoard(p.getLink(), "Link copied to clipboard")));

            // Once the report completes, the post is removed locally.
            dynamicMenuButtons.add(new DynamicMenuButton("Report Post", () -> {
                new ActionUtil(managedActivity).reportPost(p.getId(), new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object o) {
                        dataArray.remove(p);
                        timelineAdapter.notifyDataSetChanged();
                        onActionCompleteListener.onComplete("");
                    }
                });
            }));

            dynamicMenuButtons.add(new DynamicMenuButton("See More...", () -> showMoreOptions(p, dataArray, onActionCompleteListener)));
        }

        managedActivity.showBottomSheet("Post Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * Builds the second page of post options by role. Group admins and app managers get Go Live.
     * The author or a school owner gets Edit, Delete and, on non-discussion PDF posts, Add Voice
     * Note. Only school owners get Update Section. "See Less..." returns to showOptions.
     */
    void showMoreOptions(News p, ArrayList<News> dataArray, OnActionCompleteListener onActionCompleteListener) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();

        if (Group.isAdmin(managedActivity, p.getGroupId()) || managedActivity.getMyAccountSingleton().isAppManager()) {
            dynamicMenuButtons.add(new DynamicMenuButton("Go Live", () -> p.startLiveClass(managedActivity)));
        }

        if (p.isMine(managedActivity) || managedActivity.getMyAccountSingleton().isSchoolOwner()) {
            dynamicMenuButtons.add(new DynamicMenuButton("Edit Post", () -> p.editNews(managedActivity)));

        }

        if (p.isMine(managedActivity) || managedActivity.getMyAccountSingleton().isSchoolOwner()) {

            if (managedActivity.getMyAccountSingleton().isSchoolOwner())
                dynamicMenuButtons.add(new DynamicMenuButton("Update Section", () -> {
                    // The callback's value is the new section name. It becomes the post's subtitle
                    // before timelineAdapter is refreshed.
                    new ActionUtil(managedActivity).updatePostSection(p.getGroupId(), p.getId(), o -> {
                        managedActivity.toast("Section updated. Refresh to see changes");
                        p.setSubTitle((String) o);
                        timelineAdapter.notifyDataSetChanged();
                    });
                }));

            dynamicMenuButtons.add(new DynamicMenuButton("Delete Post", () -> {
                managedActivity.showAlert("This action cannot be undone", "CANCEL", "DELETE", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                    }

                    @Override
                    public void onCancel() {
                        // The deletion runs in the onCancel callback. The list change is posted to
                        // the UI thread, because the delete callback's thread is not fixed here.
                        p.delete(managedActivity, o -> managedActivity.runOnUiThread(() -> {
                            dataArray.remove(p);
                            timelineAdapter.notifyDataSetChanged();
                            onActionCompleteListener.onComplete("");
                        }));
                    }
                });

            }));
        }

        Log.d("fjalskjflasdfj", "news data" + p.isDiscussion() + ">>>" + p.getAttachmentType());

        if (p.isMine(managedActivity) || managedActivity.getMyAccountSingleton().isSchoolOwner()) {
            // The attachment type is compared ignoring case, so "pdf" and "PDF" both qualify.
            if (!p.isDiscussion() && p.getAttachmentType().equalsIgnoreCase("PDF")) {
                dynamicMenuButtons.add(new DynamicMenuButton("Add Voice Note", () -> new ActionUtil(managedActivity).updateNewsWithVoice(p)));
            }
        }

        dynamicMenuButtons.add(new DynamicMenuButton("See Less...", () -> showOptions(p, dataArray, onActionCompleteListener)));

        managedActivity.showBottomSheet("More Post Options", dynamicMenuButtons, R.drawable.def_logo);
    }
}
