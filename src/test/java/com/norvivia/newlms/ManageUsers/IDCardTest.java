/*
 * Tests the ID card screen opened through User.viewIDCard from a signed-in owner's home screen.
 * The first test serves Ada a photo, gives her a card role, waits for the card to be composed,
 * then saves it and checks the file written under the app's download path. The second gives Ada no
 * photo and expects a toast asking for one, while the screen's title still names her.
 */
package com.norvivia.newlms.ManageUsers;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Payment.PaymentTest;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A student's ID card, as the per-person menu's View ID Card opens it. */
@RunWith(RobolectricTestRunner.class)
public class IDCardTest {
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
    public void theCardWithThePhotoIsSavedToTheDevice() throws Exception {
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1").put("photo", "ada.png");
        // A blank 120 by 160 PNG is served at the uploads path that ends in Ada's photo name,
        // ada.png.
        java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(120, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(photo, "png", png);
        server.uploads.put("uploads/images/original/ada.png", png.toByteArray());
        // The role row is keyed by Ada's user id, and getRoleForIDCard is expected to return its
        // role, PREFECT.
        server.store.insert("idcardroles", new JSONObject().put("id", ada.getString("id")).put("schoolid", "").put("role", "PREFECT"));
        HomeActivity home = PaymentTest.signIn(owner);
        new User(ada).viewIDCard(home);
        IDCardViewer card = (IDCardViewer) Screens.follow(home);
        // editedBitmap is only set once the card image has been composed, so saving before this
        // wait would have nothing to write.
        assertTrue(Screens.waitFor(() -> card.editedBitmap != null));
        assertEquals("PREFECT", card.user.getRoleForIDCard());

        org.robolectric.Shadows.shadowOf(card).clickMenuItem(com.norvivia.newlms.R.id.action_save);
        assertEquals("ID Card Saved to Device", ShadowToast.getTextOfLatestToast());
        // The file is found by prefix and suffix: the full name joined to "Image-", ending in
        // ".jpg". Exactly one non-empty match is required.
        java.io.File[] saved = new java.io.File(com.norvivia.newlms.Global.getAppDownloadPath(), "IncomeTracker")
                .listFiles((dir, name) -> name.startsWith("Ada ObiImage-") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void aCardForSomeoneWithoutAPhotoAsksForOneFirst() throws Exception {
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        HomeActivity home = PaymentTest.signIn(owner);
        new User(ada).viewIDCard(home);
        IDCardViewer card = (IDCardViewer) Screens.follow(home);
        // With no photo field set on Ada, the screen shows this toast instead of composing a card.
        assertTrue(Screens.waitFor(() -> "You should add a profile picture first".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(card.getTitle().toString().contains("Ada Obi"));
    }
}
