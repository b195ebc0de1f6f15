package com.norvivia.newlms.Timeline;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The very tall screen qualifier gives the list room to lay out every seeded post, so its children
 * include all three rows and not only those that fit a phone screen.
 */
@Config(qualifiers = "h3000dp")
@RunWith(RobolectricTestRunner.class)
public class HashTagTest {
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
    public void tappingAHashtagInAPostShowsThePostsUnderIt() throws Exception {
        TimelineScreens.signIn(server, "Ada", "Obi");
        TimelineScreens.addPost(server, "Chika", "Lab work tomorrow #physics", false);
        TimelineScreens.addPost(server, "Emeka", "Past questions for #physics revision", false);
        TimelineScreens.addPost(server, "Ngozi", "Essay due #english", false);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_timeline);
        assertTrue(TimelineScreens.shows(home, "Lab work tomorrow"));

        // a tap on the hashtag in the post's text
        ListView list = home.findViewById(R.id.recycler);
        TextView text = null;
        // A ListView has children only for rows it has laid out, so the scan walks those and keeps
        // the last one whose content contains the text; if none match, text stays null and the
        // cast below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            if (content != null && content.getText().toString().contains("Lab work")) text = content;
        }
        Spanned spanned = (Spanned) text.getText();
        // Adding 2 puts the offset inside the tag, so getSpans with an empty range picks the span
        // covering the word; in "Lab work tomorrow #physics" the tag starts at 18, giving 20.
        int at = spanned.toString().indexOf("#physics") + 2;
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(text);

        Activity tagged = Screens.follow(home);
        assertTrue(tagged instanceof HashTagViewerActivity);
        assertEquals("#physics", tagged.getTitle().toString());
        assertTrue(TimelineScreens.shows(tagged, "Past questions for #physics revision"));
        // The tapped post itself must also be listed, while the post tagged with a different word
        // must not.
        assertTrue(Screens.text(tagged).contains("Lab work tomorrow #physics"));
        assertFalse(Screens.text(tagged).contains("Essay due"));
    }
}
