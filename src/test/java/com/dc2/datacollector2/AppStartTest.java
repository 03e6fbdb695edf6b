/*
 * Starts the app from the manifest's launcher under Robolectric and checks that the first screen
 * is LoginActivity with its login button present, printing the screen's simple name to the test
 * output.
 */
package com.dc2.datacollector2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.dc2.datacollector2.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the manifest's launcher activity under Robolectric, printing the screen it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        Activity screen = TestSupport.startApp();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.buttonLogin));
    }
}
