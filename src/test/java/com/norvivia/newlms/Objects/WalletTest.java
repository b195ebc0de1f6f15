package com.norvivia.newlms.Objects;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.answer;
import static com.norvivia.newlms.Payment.PaymentTest.pick;
import static com.norvivia.newlms.Payment.PaymentTest.press;
import static com.norvivia.newlms.Payment.PaymentTest.row;
import static com.norvivia.newlms.Payment.PaymentTest.signIn;
import static com.norvivia.newlms.Payment.PaymentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet from the side bar: a recharge PIN, and a transfer to another user. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    StandInServer server;
    JSONObject ada, bola;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Balances are strings: the payer starts at 1000 and the payee at 0.
        ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("balance", "1000");
        bola = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("balance", "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String shownBalance(HomeActivity home) {
        // Reads the balance as the home screen shows it, which may include grouping separators.
        return ((TextView) home.findViewById(R.id.walletbalance)).getText().toString();
    }

    @Test
    public void aRechargePinCreditsTheWallet() throws Exception {
        // An issued PIN worth 500; with a starting balance of 1000, the result is 1500.
        server.store.insert("rechargepins", row("pin", "7311-2046", "amount", "500"));
        HomeActivity home = signIn(ada);
        home.findViewById(R.id.rechargewallet).performClick();
        pick("Use Scratch Card or Pin");
        answer("7311-2046");

        assertTrue(waitForDialog("Your wallet has been recharged with 500. Your new balance is 1500"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1500", ada.getString("balance"));
        // The screen shows the new balance with a grouping comma, as "1,500".
        assertTrue(Screens.waitFor(() -> shownBalance(home).contains("1,500")));
    }

    @Test
    public void aPinNotIssuedRechargesNothing() throws Exception {
        HomeActivity home = signIn(ada);
        home.findViewById(R.id.rechargewallet).performClick();
        pick("Use Scratch Card or Pin");
        answer("1234-5678");

        assertTrue(waitForDialog("Invalid recharge pin"));
        // No `rechargepins` row matches, so the balance stays unchanged.
        assertEquals("1000", ada.getString("balance"));
    }

    @Test
    public void aTransferIsConfirmedThenMovesTheMoneyAndShowsTheNewBalance() throws Exception {
        HomeActivity home = signIn(ada);
        home.findViewById(R.id.transfer).performClick();
        Activity finder = Screens.follow(home);
        ((MaterialSearchView) finder.findViewById(R.id.search_view)).setQuery("Bola", true);
        RecyclerView found = finder.findViewById(R.id.recycler);
        // Waits until the search has exactly one match and its row is laid out before clicking it.
        assertTrue(Screens.waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1));
        found.getChildAt(0).performClick();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        // Hands the finder's result back to the home screen by hand, as the host would on return.
        shadowOf(home).receiveResult(asked, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());

        answer("300");
        assertTrue(waitForDialog("You are about to transfer"));
        // Nothing moves before the transfer is confirmed.
        assertEquals("1000", ada.getString("balance"));
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(waitForDialog("You have transferred 300 to Bola Ade. Your new balance is 700"));
        // 1000 minus 300 leaves 700 for the payer, and the payee goes from 0 to 300.
        assertEquals("700", ada.getString("balance"));
        assertEquals("300", bola.getString("balance"));
        assertTrue(shownBalance(home).contains("700"));
    }
}
