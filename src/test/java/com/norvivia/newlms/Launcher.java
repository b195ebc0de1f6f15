/*
 * Starts the StandInServer, builds and sets up SplashActivity under Robolectric, then follows each
 * activity the current screen starts and prints its class name, title and visible text. The server
 * is stopped at the end.
 */
package com.norvivia.newlms;

import android.app.Activity;

import com.norvivia.newlms.DashBoard.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * The start, as the host does it: the stand-in server, the app pointed at it, SplashActivity launched, and each
 * activity it opens followed; prints what each screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = Screens.startServer();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most five hops are followed. The loop ends early when Screens.follow finds no started
        // activity, so a chain of screens that keeps opening new ones cannot run forever.
        for (int i = 0; i < 5; i++) {
            Activity next = Screens.follow(screen);
            if (next == null) break;
            screen = next;
            Screens.settle();
            System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            System.out.println(Screens.text(screen));
        }
        server.stop();
    }
}
