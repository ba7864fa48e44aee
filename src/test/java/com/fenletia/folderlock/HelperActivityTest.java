/*
 * Tests HelperActivity's routing at launch. With show_locker stored, it starts Locker, finishes,
 * and clears the flag. Without it, MainActivity is started later, so the second test polls for the
 * started intent.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static com.fenletia.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {

    @Test
    public void opensLockerOnceWhenShowLockerIsStored() {
        appPreferences().edit().putBoolean("show_locker", true).apply();

        Activity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();

        Intent started = shadowOf(helper).getNextStartedActivity();
        assertEquals(Locker.class.getName(), started.getComponent().getClassName());
        assertTrue(helper.isFinishing());
        // The default here is true, so reading false shows the flag was stored as false, not just
        // removed.
        assertFalse(appPreferences().getBoolean("show_locker", true));
    }

    @Test
    public void opensMainActivityWithoutShowLocker() throws InterruptedException {
        Activity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();

        // MainActivity is started from a background thread after a short wait.
        Intent started = null;
        long end = SystemClock.uptimeMillis() + 5000;
        while (started == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            // Each pass runs whatever the background thread has posted to the main looper before
            // checking for a started activity.
            idle();
            started = shadowOf(helper).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Unlike the locker path, the helper stays open here.
        assertFalse(helper.isFinishing());
    }
}
