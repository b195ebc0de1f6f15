package com.norvivia.newlms.PocketMoney;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Payment.PaymentTest;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;
import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static com.norvivia.newlms.Payment.PaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A student's pocket money: the balance made of deposits and spendings, and the admin recording a spending. */
@RunWith(RobolectricTestRunner.class)
public class PocketMoneyTest {
    /**
     * Replaced in every setUp, so rows inserted by one test never reach another.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's startServer begin from an empty store.
        server.stop();
    }

    /** Signs the user in and opens the pocket money of the student as the portal's Payments sheet does. */
    PocketMoneyActivity open(JSONObject me, JSONObject student) throws Exception {
        // The first argument is the account that signs in and the second is the student whose
        // money is shown, so one helper covers both a student viewing their own balance and an
        // admin viewing a student's.
        HomeActivity home = PaymentTest.signIn(me);
        new ActionUtil(home).loadPocketMoney(new User(student));
        PocketMoneyActivity screen = (PocketMoneyActivity) Screens.follow(home);
        // The balance arrives from the server after the screen opens, so reading it before this
        // wait would give an empty string.
        assertTrue(Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.balance)).getText().length() > 0));
        return screen;
    }

    /**
     * Tests match with contains because the text holds the number with grouping commas and
     * possibly other wording around it.
     */
    static String balance(PocketMoneyActivity screen) {
        return ((TextView) screen.findViewById(R.id.balance)).getText().toString();
    }

    @Test
    public void theBalanceIsTheDepositsLessTheSpendings() throws Exception {
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        // One credit of 5000 and one debit of 1200 for the same user; school_id is left empty.
        server.store.insert("pocketmoney", row("userid", ada.getString("id"), "school_id", "", "type", "credit",
                "amount", "5000", "description", "Deposit by parent", "date", "2026-01-10"));
        server.store.insert("pocketmoney", row("userid", ada.getString("id"), "school_id", "", "type", "debit",
                "amount", "1200", "description", "Tuck shop", "date", "2026-01-12"));
        PocketMoneyActivity screen = open(ada, ada);

        // 5000 less 1200 is 3800, which the screen formats with a thousands comma as "3,800".
        assertTrue(balance(screen).contains("3,800"));
        // Both the credit and the debit appear as list rows, one per stored entry.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(Screens.text(screen).contains("Tuck shop"));
    }

    @Test
    public void theAdminRecordsASpendingAndTheBalanceFalls() throws Exception {
        // Setting school_owner on the returned record makes the signed-in user act as the admin
        // who may record a spending.
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        server.store.insert("pocketmoney", row("userid", ada.getString("id"), "school_id", "", "type", "credit",
                "amount", "5000", "description", "Deposit by parent", "date", "2026-01-10"));
        PocketMoneyActivity screen = open(owner, ada);

        screen.findViewById(R.id.spend).performClick();
        AlertDialog dialog = PaymentTest.dialog();
        // Index 0 is the amount field and index 1 the description, in the order the dialog's view
        // tree holds them.
        firstEdit(dialog, 0).setText("1500");
        firstEdit(dialog, 1).setText("Books");
        PaymentTest.press(AlertDialog.BUTTON_POSITIVE);

        // 5000 less the 1500 just recorded is 3500, shown as "3,500". The wait covers the post to
        // the server and the reload that follows.
        assertTrue(Screens.waitFor(() -> balance(screen).contains("3,500")));
        // Only a credit was seeded, so the single debit row found here is the one the dialog
        // created.
        JSONObject spent = server.store.find("pocketmoney", t -> t.optString("type").equals("debit"));
        assertEquals("1500", spent.getString("amount"));
        assertEquals("Books", spent.getString("description"));
    }

    @Test
    public void aSpendingOfNothingIsRefused() throws Exception {
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        PocketMoneyActivity screen = open(owner, Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1"));
        screen.findViewById(R.id.spend).performClick();
        firstEdit(PaymentTest.dialog(), 0).setText("0");
        PaymentTest.press(AlertDialog.BUTTON_POSITIVE);
        // The refusal shows a toast, and the empty table on the next line shows it happens before
        // any request reaches the server.
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.table("pocketmoney").size());
    }

    /**
     * Collects every EditText in the dialog and returns the one at the given position. It throws
     * IndexOutOfBoundsException if the dialog holds fewer fields.
     */
    static EditText firstEdit(AlertDialog dialog, int index) {
        java.util.List<EditText> edits = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), edits);
        return edits.get(index);
    }

    /**
     * Walks the tree depth first, adding a view before any of its children, so fields come out in
     * layout order.
     */
    static void collect(android.view.View view, java.util.List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }
}
