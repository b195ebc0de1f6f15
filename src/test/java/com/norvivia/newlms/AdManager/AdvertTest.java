package com.norvivia.newlms.AdManager;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Timeline.HashTagProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting up a promotion from the #newadvert tag, and the list of my promotions. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    NewAdvertActivity openFromTag(HomeActivity home) {
        new HashTagProcessor(home).parseHashTag("#newadvert");
        NewAdvertActivity adverts = (NewAdvertActivity) Screens.follow(home);
        Screens.settle();
        return adverts;
    }

    @Test
    public void aPromotionTakesTheServersChargesAndItsChosenChannelsAndAsksForWhatIsMissing() throws Exception {
        server.store.insert("advertcharges", row("rate", "10", "minimum", "500", "minimumpayment", "2000"));
        server.store.insert("groups", row("name", "Physics 101", "members", "40"));
        server.store.insert("groups", row("name", "Chemistry", "members", "25"));
        HomeActivity home = signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        NewAdvertActivity adverts = openFromTag(home);
        ListView objectives = adverts.findViewById(R.id.listView);
        assertEquals(6, objectives.getAdapter().getCount());
        objectives.getAdapter().getView(0, null, objectives).performClick();

        assertTrue(Screens.waitFor(() -> shadowOf(adverts).peekNextStartedActivity() != null));
        NewAdvertSetUpActivity setUp = (NewAdvertSetUpActivity) Screens.follow(adverts);
        Screens.settle();
        assertEquals("Marketing objective: Product Promotion", ((TextView) setUp.findViewById(R.id.topic)).getText().toString());

        setUp.findViewById(R.id.credit_bg).performClick();
        Screens.settle();
        ((TextView) NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.editTextNumber)).setText("300");
        assertEquals("Daily budget cannot be less than ₦500",
                ((TextView) NewAdvertSetUpActivity.adBudgetFragment.getView().findViewById(R.id.budget_error)).getText().toString());

        setUp.findViewById(R.id.grouper_bg).performClick();
        Screens.settle();
        NewAdvertSetUpActivity.adAudienceFragment.getView().findViewById(R.id.selectCourse).performClick();
        Activity picker = Screens.follow(setUp);
        ((MaterialSearchView) picker.findViewById(R.id.search_view)).setQuery("phys", true);
        RecyclerView found = picker.findViewById(R.id.recycler);
        assertTrue(Screens.waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1));
        ((CheckBox) found.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        picker.findViewById(R.id.submit).performClick();
        Screens.settle();
        assertEquals(1, setUp.selectedGroups.size());
        assertEquals("Physics 101", setUp.selectedGroups.get(0).getName());

        setUp.findViewById(R.id.editor_bg).performClick();
        Screens.settle();
        NewAdvertSetUpActivity.adContentFragment.getView().findViewById(R.id.start_promotion).performClick();
        assertTrue(waitForDialog("Enter a valid business name"));
    }

    @Test
    public void myPromotionsAreAskedOfTheServerAndNoneShowsTheInvitation() throws Exception {
        HomeActivity home = signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        NewAdvertActivity adverts = openFromTag(home);
        adverts.findViewById(R.id.newpromotion).performClick();
        AdvertListActivity mine = (AdvertListActivity) Screens.follow(adverts);
        Screens.settle();
        assertEquals(0, ((RecyclerView) mine.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(Screens.text(mine).contains("You don't have any promotions yet"));
    }
}
