package com.norvivia.newlms.PocketMoney;

import android.app.Activity;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.SchoolManager.SchoolSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;

/** P11: pocket money from the portal's Payments; spending beyond the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class PocketMoneyTest {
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
    public void spendingIsTakenFromTheBalanceButNeverBeyondIt() throws Exception {
        JSONObject school = SchoolSteps.school(server);
        JSONObject tola = SchoolSteps.member(server, school, "Tola", "Ade", "08030000001", "2", new JSONArray().put("6"), "", "").put("school_owner", "true");
        server.store.insert("pocket_money", new JSONObject().put("user_id", tola.getString("id")).put("school_id", school.getString("id"))
                .put("type", "credit").put("amount", "5000").put("description", "Deposit").put("date", "2026-01-05 10:00:00"));

        Activity portal = SchoolSteps.portal("08030000001");
        SchoolSteps.row(portal, R.id.recycler, "Payments").performClick();
        SchoolSteps.pick("My Pocket Money");
        Activity money = SchoolSteps.next(portal);
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(money).contains("5,000")));

        money.findViewById(R.id.spend).performClick();
        SchoolSteps.type("7000", "Trip");
        assertTrue(Screens.waitFor(() -> "The pocket money balance is too low for this spending".equals(Screens.dialogMessage())));
        money.findViewById(R.id.spend).performClick();
        SchoolSteps.type("1500", "Books");
        assertTrue(Screens.waitFor(() -> SchoolSteps.text(money).contains("3,500")));
        assertTrue(SchoolSteps.text(money).contains("Books"));
    }
}
