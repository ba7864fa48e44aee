package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static com.fenletia.TestSupport.waitSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Coming back from the background to a protected screen asks for the passcode.
 * ProcessLifecycleOwner is a process-wide singleton that androidx.startup attaches once, so all of
 * this job runs in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReauthTest {

    /** The app goes to the background, which ProcessLifecycleOwner reports after its delay, and back. */
    private static void toBackgroundAndBack(ActivityController<?> controller) {
        controller.pause().stop();
        waitSeconds(1);
        controller.restart().resume();
    }

    @Test
    public void returnFromBackgroundToProtectedScreenOpensLockerThenMain() {
        Application app = RuntimeEnvironment.getApplication();
        appPreferences().edit().putString("Password", "1357").commit();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.fenletia.folderlock.androidx-startup");

        // A screen that is not protected comes back from the background as it was.
        ActivityController<LaunchFirst> launchFirst = Robolectric.buildActivity(LaunchFirst.class).setup();
        toBackgroundAndBack(launchFirst);
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        launchFirst.pause().stop();
        toBackgroundAndBack(settings);

        Intent reauth = shadowOf(app).getNextStartedActivity();
        assertEquals(Locker.class.getName(), reauth.getComponent().getClassName());
        assertTrue(reauth.getBooleanExtra(Locker.EXTRA_REAUTH, false));

        Locker locker = Robolectric.buildActivity(Locker.class, reauth).setup().get();
        LockerTest.tap(locker, "1357", "Ok");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(locker.isFinishing());
    }
}
