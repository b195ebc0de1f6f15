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
    public void aCardForSomeoneWithoutAPhotoAsksForOneFirst() throws Exception {
        JSONObject owner = Screens.addUser(server, "Bola", "Ade", "08039876543", "pass123").put("school_owner", "true");
        JSONObject ada = Screens.addUser(server, "Ada", "Obi", "08031234567", "secret1");
        HomeActivity home = PaymentTest.signIn(owner);
        new User(ada).viewIDCard(home);
        IDCardViewer card = (IDCardViewer) Screens.follow(home);
        assertTrue(Screens.waitFor(() -> "You should add a profile picture first".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(card.getTitle().toString().contains("Ada Obi"));
    }
}
