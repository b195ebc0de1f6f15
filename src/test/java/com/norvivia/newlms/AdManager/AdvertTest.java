/*
 * Robolectric tests that set up a paid promotion after the #newadvert hashtag opens the advert
 * screen, start it, and list the user's promotions. The set-up activity keeps its four steps as
 * fragments in static fields: budget, audience, image and content. Clicking a step's background
 * shows that step, which the tests do before reaching into the fragment's views. The advertcharges
 * row inserted first supplies the budget rules, with a daily minimum of 500 and a total minimum of
 * 2000. Shared helpers choose a course, fill in the ad, set the end date and pick from list
 * dialogs, so both set-up tests reuse the same steps.
 */
package com.norvivia.newlms.AdManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.HashTagProcessor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.answer;
import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.press;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.texts;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting up a promotion from the #newadvert tag, starting it, and the list of my promotions. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    /**
     * A new server per test, stopped afterwards, so the adverts table starts empty each time.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The hashtag parser starts NewAdvertActivity from the home activity. Settling lets the
     * objectives list load before it is read.
     */
    NewAdvertActivity openFromTag(HomeActivity home) {
        new HashTagProcessor(home).parseHashTag("#newadvert");
        NewAdvertActivity adverts = (NewAdvertActivity) Screens.follow(home);
        Screens.settle();
        return adverts;
    }

    @Test
    public void aPromotionAsksForWhatIsMissingThenIsKeptWithItsChosenAudienceAndListed() throws Exception {
        server.store.insert("advertcharges", row("rate", "10", "minimum", "500", "minimumpayment", "2000"));
        JSONObject physics = server.store.insert("groups", row("name", "Physics 101", "members", "40"));
        JSONObject school = server.store.insert("youcampusschools", row("name", "University of Lagos"));
        server.store.insert("groups", row("name", "Chemistry", "members", "25"));
        HomeActivity home = signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        NewAdvertActivity adverts = openFromTag(home);
        // Six marketing objectives are offered. setUp always takes the first.
        assertEquals(6, ((ListView) adverts.findViewById(R.id.listView)).getAdapter().getCount());
        NewAdvertSetUpActivity setUp = setUp(adverts);
        assertEquals("Marketing objective: Product Promotion", ((TextView) setUp.findViewById(R.id.topic)).getText().toString());

        // Typing 300 into the budget shows the error straight away, below the daily minimum of 500
        // from the charges row.
        setUp.findViewById(R.id.credit_bg).performClick();
        Screens.settle();
        ((TextView) NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.editTextNumber)).setText("300");
        assertEquals("Daily budget cannot be less than ₦500",
                ((TextView) NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.budget_error)).getText().toString());

        setUp.findViewById(R.id.grouper_bg).performClick();
        Screens.settle();
        // The query matches only one of the two groups in the store, so exactly one is selected.
        pickCourse(setUp, "phys");
        assertEquals(1, setUp.selectedGroups.size());
        assertEquals("Physics 101", setUp.selectedGroups.get(0).getName());

        setUp.findViewById(R.id.editor_bg).performClick();
        Screens.settle();
        // Starting with the content step still empty raises a dialog asking for the business name
        // first.
        NewAdvertSetUpActivity.adContentFragment.getView().findViewById(R.id.start_promotion).performClick();
        assertTrue(waitForDialog("Enter a valid business name"));
        press(AlertDialog.BUTTON_POSITIVE);

        // the ad itself: name, photo, headline, tag line, call to action, WhatsApp number
        fillInTheAd(setUp);

        // an institution and a level besides the course
        setUp.findViewById(R.id.grouper_bg).performClick();
        // The school and level choices are made on the audience step through list dialogs.
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectSchool).performClick();
        pickFromList("University of Lagos");
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectLevel).performClick();
        pickFromList("200 Level");

        // 1000 a day for five days
        setUp.findViewById(R.id.credit_bg).performClick();
        ((TextView) NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.editTextNumber)).setText("1000");
        // A daily budget of 1000 over five days should give a total of 5000, checked below.
        endInFiveDays();

        setUp.findViewById(R.id.editor_bg).performClick();
        Screens.settle();
        NewAdvertSetUpActivity.adContentFragment.getView().findViewById(R.id.start_promotion).performClick();
        // The advert row appears only after the server call completes, so the test polls for it.
        assertTrue(Screens.waitFor(() -> server.store.find("adverts", a -> true) != null));
        // the user is told, and the set-up closes, so the advert is not sent twice
        assertTrue(Screens.waitFor(() -> "Your promotion has been received".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The set-up closes once the promotion has been received.
        assertTrue(setUp.isFinishing());
        assertEquals(1, server.store.table("adverts").size());
        JSONObject advert = server.store.find("adverts", a -> true);
        // Each audience field holds the id of the single choice. The "200 Level" choice is stored
        // as "2".
        assertEquals(physics.getString("id"), advert.getString("groups"));
        assertEquals(school.getString("id"), advert.getString("schools"));
        assertEquals("2", advert.getString("levels"));
        assertEquals("5000", advert.getString("total"));
        // The ad's photo was uploaded under the stored image name with the
        // "uploads/images/original/" prefix.
        assertTrue(server.uploads.containsKey("uploads/images/original/" + advert.getString("image")));

        // and it is listed among my promotions
        adverts.findViewById(R.id.newpromotion).performClick();
        // The list of the user's promotions shows the ad's headline and business name.
        AdvertListActivity mine = (AdvertListActivity) Screens.follow(adverts);
        assertTrue(Screens.waitFor(() -> Screens.text(mine).contains("Pass physics")));
        assertTrue(Screens.text(mine).contains("Ada's Lessons"));
    }

    /** The set-up of the first objective (Product Promotion). */
    static NewAdvertSetUpActivity setUp(NewAdvertActivity adverts) {
        ListView objectives = adverts.findViewById(R.id.listView);
        // The adapter builds the first row and it is clicked directly. The set-up starts after a
        // pause, so the test waits for it.
        objectives.getAdapter().getView(0, null, objectives).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(adverts).peekNextStartedActivity() != null));
        NewAdvertSetUpActivity setUp = (NewAdvertSetUpActivity) Screens.follow(adverts);
        Screens.settle();
        return setUp;
    }

    /** Picks the one course the search finds, on the audience step. */
    static void pickCourse(NewAdvertSetUpActivity setUp, String query) {
        // Opens the course picker, then submits the query so the search runs.
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectCourse).performClick();
        Activity picker = Screens.follow(setUp);
        ((MaterialSearchView) picker.findViewById(R.id.search_view)).setQuery(query, true);
        RecyclerView found = picker.findViewById(R.id.recycler);
        // Waits until the adapter holds one result and that row has been laid out, so
        // getChildAt(0) is the match.
        assertTrue(Screens.waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1));
        ((CheckBox) found.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        picker.findViewById(R.id.submit).performClick();
        Screens.settle();
    }

    /** The ad itself: name, photo, headline, tag line, call to action, WhatsApp number. */
    static void fillInTheAd(NewAdvertSetUpActivity setUp) throws Exception {
        // Each control on the image step opens a dialog. answer types the value and confirms it.
        View ad = NewAdvertSetUpActivity.adImageFragment.getView();
        ad.findViewById(R.id.username).performClick();
        answer("Ada's Lessons");
        ad.findViewById(R.id.imager).performClick();
        // The chooser request is taken, and a real PNG from the cache directory is returned
        // through it.
        ShadowActivity.IntentForResult chooser = shadowOf(setUp).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(setUp).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // selectedMedia is set once the picked file has been read, so the test waits before moving
        // on.
        assertTrue(Screens.waitFor(() -> setUp.selectedMedia != null));
        ad.findViewById(R.id.title).performClick();
        answer("Pass physics");
        ad.findViewById(R.id.name).performClick();
        answer("Evening classes");
        ad.findViewById(R.id.call_to_action).performClick();
        // The call to action is chosen from a list, not typed.
        pick("Shop Now");
        ad.findViewById(R.id.add_whatsapp).performClick();
        answer("2348061234567");
    }

    /** Sets the end date five days from today on the budget step. */
    static void endInFiveDays() {
        NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.end_setter).performClick();
        // The end-date control opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar rolls over months and years, so five days on from the 29th of a 31-day month
        // gives the 3rd of the next month.
        day.add(Calendar.DAY_OF_MONTH, 5);
        // Calendar.MONTH counts from zero, and DatePickerDialog expects the same, so no conversion
        // is needed.
        end.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The date is applied only when the positive button is clicked.
        end.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aBudgetRaisedByPlusButStillBelowTheMinimumIsRefusedAtStart() throws Exception {
        server.store.insert("advertcharges", row("rate", "10", "minimum", "500", "minimumpayment", "2000"));
        server.store.insert("groups", row("name", "Physics 101", "members", "40"));
        server.store.insert("youcampusschools", row("name", "University of Lagos"));
        NewAdvertSetUpActivity setUp = setUp(openFromTag(signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"))));

        // 300, then + to 400 a day, for five days: 2000 in all, but below the 500 a day minimum
        setUp.findViewById(R.id.credit_bg).performClick();
        Screens.settle();
        View budget = NewAdvertSetUpActivity.adBudgetFragment.getView();
        ((TextView) budget.findViewById(R.id.editTextNumber)).setText("300");
        // The plus control adds 100 to the daily figure, turning 300 into 400.
        budget.findViewById(R.id.img_add).performClick();
        assertEquals("400", ((TextView) budget.findViewById(R.id.editTextNumber)).getText().toString());
        // Over five days, 400 a day totals 2000. That meets the total minimum but not the daily
        // minimum of 500.
        endInFiveDays();

        setUp.findViewById(R.id.grouper_bg).performClick();
        Screens.settle();
        pickCourse(setUp, "phys");
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectSchool).performClick();
        pickFromList("University of Lagos");
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectLevel).performClick();
        pickFromList("200 Level");
        setUp.findViewById(R.id.gallery_bg).performClick();
        Screens.settle();
        fillInTheAd(setUp);
        setUp.findViewById(R.id.editor_bg).performClick();
        Screens.settle();
        // Every other step is complete, so the daily minimum alone blocks the start.
        NewAdvertSetUpActivity.adContentFragment.getView().findViewById(R.id.start_promotion).performClick();
        assertTrue(waitForDialog("Daily budget cannot be less than ₦500"));
        Screens.settle();
        // No advert row is created when the start is refused.
        assertEquals(0, server.store.table("adverts").size());
    }

    /** Picks the entry of that name in the list dialog shown last (ActionUtil.showObjectListDialog). */
    static void pickFromList(String name) {
        // The list dialog shows after a pause, so the test waits until the latest dialog holds
        // listView4.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView4) != null));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView4);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                // Clicking at position i passes i as both position and id. Settling lets the
                // dialog close and the choice apply.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        // Reached only when no entry contains the name.
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void myPromotionsAreAskedOfTheServerAndNoneShowsTheInvitation() throws Exception {
        HomeActivity home = signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        NewAdvertActivity adverts = openFromTag(home);
        adverts.findViewById(R.id.newpromotion).performClick();
        AdvertListActivity mine = (AdvertListActivity) Screens.follow(adverts);
        Screens.settle();
        // A user with no promotions gets an empty recycler, and the invitation text is shown.
        assertEquals(0, ((RecyclerView) mine.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(Screens.text(mine).contains("You don't have any promotions yet"));
    }
}
