package com.norvivia.newlms.Payment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.AccountManager.LoginActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.FunctionCaller;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fees, fee items, subscriptions and wallet top-ups, as the payment screens run them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Assigned anew before each test and stopped after it, so rows inserted by one test are not
     * read by another through this field.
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

    // ---- helpers the payment, wallet and advert tests share ----

    /** Logs the user in through the log-in screen and returns the home screen it opens. */
    public static HomeActivity signIn(JSONObject user) {
        // The log-in activity is built through setup so its views exist before the phone and
        // password are typed.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phone)).setText(user.optString("phone"));
        ((TextView) login.findViewById(R.id.password)).setText(user.optString("password"));
        login.findViewById(R.id.login).performClick();
        // The home screen is only reached once log-in starts an activity; the assert fails the
        // test if nothing is started before waitFor gives up.
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The cast assumes log-in lands on HomeActivity; any other landing screen throws
        // ClassCastException here.
        return (HomeActivity) Screens.follow(login);
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlertDialog that is still showing, so a dismissed or
        // non-alert dialog reads as no dialog and the polling helpers keep waiting.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for a dialog whose text holds the given words. */
    public static boolean waitForDialog(String words) {
        // Matching is a substring test on the joined text of every TextView, so the words may be
        // in the title, the message or a list row, but not split across two views.
        return Screens.waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(words));
    }

    /** Picks an entry of the options sheet or list dialog showing. */
    public static void pick(String entry) {
        assertTrue(Screens.waitFor(() -> dialog() != null && dialog().getListView() != null));
        ListView list = dialog().getListView();
        // Each adapter item is compared through String.valueOf, so an entry matches only if the
        // item renders as exactly that text; the first match is clicked with a null view and its
        // position as the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        // Reached only when no item matched, which fails the calling test.
        throw new AssertionError("no entry " + entry);
    }

    /** Types the answer into the text dialog showing and presses its first button. */
    public static void answer(String text) {
        // The first EditText found depth-first in the dialog receives the text.
        assertTrue(Screens.waitFor(() -> dialog() != null && editText(dialog().getWindow().getDecorView()) != null));
        editText(dialog().getWindow().getDecorView()).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Assumes a dialog is showing, since dialog() returns null otherwise; settling afterwards lets
     * the button's follow-up work finish before the caller checks anything.
     */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        Screens.settle();
    }

    /**
     * Pre-order, depth-first search that returns the first EditText, or null when the tree holds
     * none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // EditTexts and buttons are TextViews too, so their text is collected as well; each view's
        // text ends with a newline.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    public static JSONObject row(String... pairs) throws Exception {
        JSONObject row = new JSONObject();
        // Arguments alternate key and value, and every value is stored as a string, so an amount
        // such as "8,000" reaches the server as text; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        return row;
    }

    // ---- M1: school fees through the payment wizard ----

    PaymentProcessorActivity openSchoolFees(HomeActivity home) {
        // as the portal's Payments > School Fees button does
        new FunctionCaller(home).getSchoolFees(o -> new FunctionCaller(home).openPayPortal(home.getMyAccountSingleton(), "", "", "School Fees"));
        // Waits for the pay portal to start an activity, then follows into it; settling lets the
        // wizard fill its steps.
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        PaymentProcessorActivity pay = (PaymentProcessorActivity) Screens.follow(home);
        Screens.settle();
        return pay;
    }

    void fillCard(PaymentProcessorActivity pay, String number) {
        // The card fields live on the fragment at index 2, the step reached after two presses of
        // next.
        DataFragment card = pay.dataFragments.get(2);
        card.cardnumber.setText(number);
        card.cvv.setText("408");
        card.expMonth.setText("12");
        card.expYear.setText("2030");
    }

    @Test
    public void schoolFeesAreTotalledTheCardIsNotChargedAndTheHistoryLoads() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        server.store.insert("schoolfees", row("school_id", "", "type", "Tuition", "amount", "50000", "description", "First term"));
        // This amount carries a thousands comma; the 58,000 total asserted below (50000 + 8000)
        // depends on the screen reading it as 8000.
        server.store.insert("schoolfees", row("school_id", "", "type", "Uniform", "amount", "8,000", "description", "Two sets"));
        // A payment from an earlier session that the history dialog must list as 45,000.
        server.store.insert("payments", row("school_id", "", "userid", ada.getString("id"), "type", "Tuition",
                "amount", "45000", "description", "Last session", "date", "2026-01-10"));
        PaymentProcessorActivity pay = openSchoolFees(signIn(ada));

        assertTrue(texts(pay.dataFragments.get(0).getView()).contains("Total: "));
        assertTrue(texts(pay.dataFragments.get(0).getView()).contains("58,000"));
        pay.findViewById(R.id.next_button).performClick();
        pay.findViewById(R.id.next_button).performClick();
        fillCard(pay, "4084084084084081");
        pay.findViewById(R.id.next_button).performClick();
        // The charge ends in a dialog saying the card was not charged, and no payment row for
        // 58000 is stored.
        assertTrue(waitForDialog("the card was not charged"));
        assertEquals(0, server.store.table("payments").stream().filter(p -> p.optString("amount").equals("58000")).count());

        press(AlertDialog.BUTTON_POSITIVE);
        // The settings menu item opens the payment history dialog.
        shadowOf(pay).clickMenuItem(R.id.action_settings);
        assertTrue(waitForDialog("Payment History"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("45,000"));
    }

    @Test
    public void aTellerSentAsProofAwaitsTheSchoolsConfirmation() throws Exception {
        server.store.insert("schoolfees", row("school_id", "", "type", "Tuition", "amount", "50000", "description", "First term"));
        PaymentProcessorActivity pay = openSchoolFees(signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1")));
        pay.findViewById(R.id.next_button).performClick();
        // The switch on the second step changes to paying by proof, so the third step offers a
        // proof field instead of card fields.
        pay.dataFragments.get(1).getView().findViewById(R.id.switch_payment).performClick();
        pay.findViewById(R.id.next_button).performClick();
        pay.dataFragments.get(2).proof.setText("TELLER 88231");
        pay.findViewById(R.id.next_button).performClick();

        assertTrue(waitForDialog("The school will confirm it before it counts as paid"));
        // The first proof row holds the fee total as its amount and the typed teller text as its
        // image, while the payments table stays empty.
        JSONObject proof = server.store.find("paymentproofs", p -> true);
        assertEquals("50000", proof.getString("amount"));
        assertEquals("TELLER 88231", proof.getString("image"));
        assertEquals(0, server.store.table("payments").size());
    }

    /** Opens the memory cards' payment from the home screen and sets two cards of the first price. */
    PaymentProcessorActivity buyTwoMemoryCards(JSONObject user) throws Exception {
        // One product at 1500, so the two cards set below total 3,000.
        server.store.insert("products", row("id", "p1", "name", "32GB memory card", "price", "1500"));
        HomeActivity home = signIn(user);
        new ActionUtil(home).buyMemoryCards();
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        PaymentProcessorActivity pay = (PaymentProcessorActivity) Screens.follow(home);
        Screens.settle();
        ListView list = pay.dataFragments.get(0).getView().findViewById(R.id.items_list);
        // getView with a null convert view builds a fresh row; clicking its parent view opens the
        // quantity dialog that answer fills with 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.parent).performClick();
        answer("2");
        return pay;
    }

    @Test
    public void memoryCardsArePricedFromTheServerAndEarlierPurchasesList() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // An earlier purchase at 1500 that the history dialog must list.
        server.store.insert("purchases", row("userid", ada.getString("id"), "type", "Product", "reference", "Product_a1",
                "description", "32GB memory card - 1", "amount", "1500", "date", "2026-02-01"));
        PaymentProcessorActivity pay = buyTwoMemoryCards(ada);
        assertTrue(((TextView) pay.dataFragments.get(0).getView().findViewById(R.id.items_total)).getText().toString().contains("3,000"));

        shadowOf(pay).clickMenuItem(R.id.action_settings);
        assertTrue(waitForDialog("Payment History"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("1,500"));
    }

    @Test
    public void payingFromAShortWalletShowsTheBalance() throws Exception {
        // A balance of 1000 is below the 3000 total, so paying from the wallet answers with the
        // balance dialog.
        PaymentProcessorActivity pay = buyTwoMemoryCards(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("balance", "1000"));
        pay.findViewById(R.id.next_button).performClick();
        pay.dataFragments.get(1).getView().findViewById(R.id.pay_wallet).performClick();
        assertTrue(waitForDialog("Amount to be paid is greater than your available balance"));
    }

    @Test
    public void payingFromAWalletThatCoversItIsAnsweredUnpaidAndTakesNothing() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("balance", "5000");
        // The server's own purchaseitem endpoint is kept and wrapped, so the request is answered
        // as before while its reply text is recorded in the one-element array the lambda can write
        // to.
        StandInServer.Endpoint purchase = server.endpoint("functions.php", "purchaseitem");
        String[] answered = {null};
        server.on("functions.php", "purchaseitem", r -> answered[0] = purchase.answer(r));
        PaymentProcessorActivity pay = buyTwoMemoryCards(ada);
        pay.findViewById(R.id.next_button).performClick();
        pay.dataFragments.get(1).getView().findViewById(R.id.pay_wallet).performClick();
        assertTrue(Screens.waitFor(() -> answered[0] != null));
        // Even though 5000 covers the 3000 total, the reply reports the purchase unpaid; the
        // balance stays 5000 and no purchase row is stored.
        assertEquals("Payment not confirmed. The 3000 remains unpaid, and your wallet balance stays 5000.", answered[0]);
        assertEquals("5000", ada.getString("balance"));
        assertEquals(0, server.store.table("purchases").size());
    }

    @Test
    public void aShortCardNumberIsRefusedBeforeAnyCharge() throws Exception {
        server.store.insert("schoolfees", row("school_id", "", "type", "Tuition", "amount", "50000", "description", "First term"));
        PaymentProcessorActivity pay = openSchoolFees(signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1")));
        pay.findViewById(R.id.next_button).performClick();
        pay.findViewById(R.id.next_button).performClick();
        // A five-digit number must be refused with a toast before any request, checked after
        // settling.
        fillCard(pay, "40840");
        pay.findViewById(R.id.next_button).performClick();
        Screens.settle();
        assertEquals("Card Numbers seems invalid", ShadowToast.getTextOfLatestToast());
    }

    // ---- M3: the school's fee items ----

    @Test
    public void aFeeItemAddedAndSavedIsKeptForTheSchool() throws Exception {
        signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        // The manage screen is built directly rather than reached from the home screen.
        ManagePaymentsActivity manage = Robolectric.buildActivity(ManagePaymentsActivity.class).setup().get();
        // With no fee items stored, the screen opens a notice whose positive button leads to the
        // add form.
        assertTrue(waitForDialog("No payment has been added yet"));
        press(AlertDialog.BUTTON_POSITIVE);
        // The form's text, text2 and text3 fields take the type, the amount and the description.
        View form = dialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.text)).setText("Tuition");
        ((EditText) form.findViewById(R.id.text2)).setText("50000");
        ((EditText) form.findViewById(R.id.text3)).setText("First term");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());

        // Saving asks for confirmation first; only after it is accepted is the fee row stored on
        // the server.
        shadowOf(manage).clickMenuItem(R.id.save);
        assertTrue(waitForDialog("Would you like to update"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitForDialog("School payment data updated successfully"));
        JSONObject fee = server.store.find("schoolfees", f -> true);
        assertEquals("Tuition", fee.getString("type"));
        assertEquals("50000", fee.getString("amount"));
        assertEquals("First term", fee.getString("description"));
    }

    @Test
    public void aFeeItemCannotBeAddedWithoutItsDescription() throws Exception {
        signIn(Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        ManagePaymentsActivity manage = Robolectric.buildActivity(ManagePaymentsActivity.class).setup().get();
        assertTrue(waitForDialog("No payment has been added yet"));
        // The notice is dismissed so the add form is reached through the menu instead.
        dialog().dismiss();
        shadowOf(manage).clickMenuItem(R.id.action_add);
        View form = dialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.text)).setText("Tuition");
        ((EditText) form.findViewById(R.id.text2)).setText("50000");
        // The add button stays disabled until all three fields hold text; the description is still
        // empty here.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) form.findViewById(R.id.text3)).setText("First term");
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // and the next fee's dialog does not take the first fee's description
        press(AlertDialog.BUTTON_POSITIVE);
        // A second form with only type and amount filled must keep its button disabled, showing
        // the description starts empty, and the list still holds just the first fee.
        shadowOf(manage).clickMenuItem(R.id.action_add);
        View next = dialog().getWindow().getDecorView();
        ((EditText) next.findViewById(R.id.text)).setText("Uniform");
        ((EditText) next.findViewById(R.id.text2)).setText("8000");
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(1, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());
    }

    // ---- M2: a wallet top-up by card or bank transfer ----

    @Test
    public void aWalletTopUpShowsTheBankAccountsAndTheCardIsNotCharged() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("balance", "1000");
        // The bank account whose text step1 must show between asterisks.
        server.store.insert("bankaccounts", row("school_id", "", "account", "0123456789 First Bank, NewLMS Ltd"));
        HomeActivity home = signIn(ada);
        // Recharging opens an options sheet; choosing the bank account leads to a text dialog for
        // the amount.
        home.findViewById(R.id.rechargewallet).performClick();
        pick("From Bank Account");
        answer("2000");
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Activity pay = Screens.follow(home);
        assertTrue(pay instanceof SubscriptionPaymentActivity);
        assertTrue(((TextView) pay.findViewById(R.id.amount)).getText().toString().contains("2,000"));
        assertTrue(((TextView) pay.findViewById(R.id.step1)).getText().toString().contains("*0123456789 First Bank, NewLMS Ltd*"));

        pay.findViewById(R.id.recharge).performClick();
        // The recharge button opens a card dialog; its fields are filled once the cardnumber view
        // is present.
        assertTrue(Screens.waitFor(() -> dialog() != null && dialog().findViewById(R.id.cardnumber) != null));
        ((TextView) dialog().findViewById(R.id.cardnumber)).setText("4084084084084081");
        ((TextView) dialog().findViewById(R.id.cvv)).setText("408");
        ((TextView) dialog().findViewById(R.id.expmonth)).setText("12");
        ((TextView) dialog().findViewById(R.id.expyear)).setText("2030");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitForDialog("the card was not charged"));
        // The top-up leaves an unpaid transaction row for this user, and the balance stays at
        // 1000.
        assertEquals("unpaid", server.store.find("transactions", t -> t.optString("userid").equals(ada.optString("id"))).getString("status"));
        assertEquals("1000", ada.getString("balance"));
    }
}
