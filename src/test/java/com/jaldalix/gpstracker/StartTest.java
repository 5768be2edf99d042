package com.jaldalix.gpstracker;

import android.app.Activity;

import com.jaldalix.gpstracker.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * A new user who opens the app from the launcher reaches the welcome screen's two ways in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserSeesGetStartedAndLogIn() throws Exception {
        Activity screen = Start.launch();
        // No signIn here, so the launcher's hand-on ends on WelcomeActivity.
        assertTrue(screen instanceof WelcomeActivity);
        assertTrue(screen.findViewById(R.id.btnGetStarted).isShown());
        assertTrue(screen.findViewById(R.id.link_login).isShown());
    }
}
