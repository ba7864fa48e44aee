/*
 * Checks where the splash leads: to LaunchFirst on a fresh install, or to Locker once First_launch
 * is stored. It also checks that the start button on LaunchFirst stores First_launch and opens
 * Locker. runSplash builds SplashActivity, runs the main looper past its timer, and returns the
 * Intent the splash started.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash and the first-launch screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Starts the splash, lets its one-second timer and the app-open ad stand-in run, and returns what it starts. */
    private static Intent runSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of main looper time covers the one-second timer with a 100 ms margin. A shorter
        // wait would leave the splash running and fail the isFinishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void freshInstallSplashOpensLaunchFirst() {
        assertEquals(LaunchFirst.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void storedFirstLaunchSplashOpensLocker() {
        // Storing the flag is all it takes to send the splash to Locker instead of LaunchFirst.
        appPreferences().edit().putBoolean("First_launch", true).commit();
        assertEquals(Locker.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void launchFirstStartStoresFirstLaunchAndOpensLocker() {
        Intent intent = runSplash();
        // LaunchFirst is built from the Intent the splash started, as it would be in the app.
        Activity launchFirst = Robolectric.buildActivity(LaunchFirst.class, intent).setup().get();
        launchFirst.findViewById(R.id.button_start).performClick();

        assertTrue(appPreferences().getBoolean("First_launch", false));
        Intent next = shadowOf(launchFirst).getNextStartedActivity();
        assertEquals(Locker.class.getName(), next.getComponent().getClassName());
    }
}
