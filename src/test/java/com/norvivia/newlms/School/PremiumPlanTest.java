package com.norvivia.newlms.School;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Payment.SubscriptionPaymentActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The premium plan page that a global-registration app shows in place of a channel it has not paid for. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPlanTest {
    /**
     * A new server for every test: setUp starts it and tearDown stops it, so rows stored by one
     * test never reach another.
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

    @Test
    public void aChannelOutsideThePlanOpensThePremiumPageWhosePaymentStaysUnpaid() throws Exception {
        // The registration message is stored Base64-encoded, and the premium page must show it
        // decoded ("All lessons, one plan"). The single benefit row supplies the second list entry
        // checked below.
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1")
                .put("global_registration", "true").put("premium", "false").put("premium_fee", "5000")
                .put("registration_message", Base64.getEncoder().encodeToString("All lessons, one plan".getBytes(StandardCharsets.UTF_8)))
                .put("benefits", new JSONArray().put(row("benefit", "Past questions", "detail", "Every subject since 2010")));
        // The channel's own fee is 2000, while the premium page must show the plan's fee of 5000
        // from the user's premium_fee, not this one.
        JSONObject physics = server.store.insert("groups", row("name", "Physics", "preview", "", "subscription_fee", "2000"));
        // A bank account row with an empty school_id, which the payment step draws its transfer
        // details from.
        server.store.insert("bankaccounts", row("school_id", "", "account", "0123456789 First Bank, NewLMS Ltd"));
        HomeActivity home = signIn(ada);

        // Opening a channel the plan does not cover asks the home screen to start another
        // activity; the wait below polls until that request exists.
        new Group(physics).viewGroup(home);
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity premium = Screens.follow(home);
        assertTrue(premium instanceof SchoolRegistrationActivity);
        // premium_fee "5000" must be shown with a thousands separator, as "5,000".
        assertTrue(((TextView) premium.findViewById(R.id.cost)).getText().toString().contains("5,000"));
        ListView list = premium.findViewById(R.id.mylist);
        // Row 0 holds the decoded registration message and row 1 the benefit's detail text, each
        // built through the adapter's getView.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("All lessons, one plan"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Every subject since 2010"));

        premium.findViewById(R.id.premium).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(premium).peekNextStartedActivity() != null));
        Activity pay = Screens.follow(premium);
        assertTrue(pay instanceof SubscriptionPaymentActivity);
        // The payment screen is told what it sells through the "product" extra.
        assertEquals("premium_plan", pay.getIntent().getStringExtra("product"));
        assertTrue(((TextView) pay.findViewById(R.id.step1)).getText().toString().contains("5,000"));
        // Reaching the payment screen is not a payment: the stored account keeps premium "false".
        assertEquals("false", ada.getString("premium"));
    }
}
