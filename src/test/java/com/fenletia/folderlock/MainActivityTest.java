package com.fenletia.folderlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.fenletia.fragments.LockedFileExplorer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The storage that all-files access is checked for, and the explorer's root.
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated/0").toPath());
    }

    private void setStorageAccess(boolean granted) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts MainActivity with storage access and waits for the explorer's first scan. */
    private MainActivity startWithAccess() throws InterruptedException {
        setStorageAccess(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.importingFileContainer);
        long end = SystemClock.uptimeMillis() + 10000;
        while (progress.getVisibility() == View.VISIBLE && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.getVisibility() == View.VISIBLE);
        return activity;
    }

    private void back(MainActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsThenBackAtRootShowsRatingUntilKeyexitThenFinishes() throws InterruptedException {
        MainActivity activity = startWithAccess();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("File browser", tabs.getTabAt(0).getText().toString());
        assertEquals("Locked folder", tabs.getTabAt(1).getText().toString());

        back(activity);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(activity.isFinishing());
        rating.findViewById(R.id.notInlay).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertTrue(activity.isFinishing());

        ShadowDialog.reset();
        MainActivity again = startWithAccess();
        back(again);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutStorageAccessTheDialogExitsOrOpensSettingsUntilAccessIsGiven() {
        setStorageAccess(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storage access needed", dialog.getTitleView().getText().toString());
        assertEquals(0, tabs.getTabCount());

        // Open settings: the app's all-files access screen. Back without access: the dialog again.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        controller.pause().resume();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals(0, tabs.getTabCount());

        // Back with access: the tabs.
        again.getActionButton(DialogAction.POSITIVE).performClick();
        setStorageAccess(true);
        controller.pause().resume();
        assertEquals(2, tabs.getTabCount());

        // Exit closes the app.
        setStorageAccess(false);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(exit.isShowing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void ratingPopupRules() throws InterruptedException {
        // Four stars or more: keyexit stored, the store opened, the screen closed.
        MainActivity activity = startWithAccess();
        back(activity);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(4);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());

        // Fewer stars: keyexit stored and the screen closed, with no store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity low = startWithAccess();
        back(low);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(3);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertNull(shadowOf(low).getNextStartedActivity());
        assertTrue(low.isFinishing());

        // Maybe later closes the screen but keeps asking next time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity later = startWithAccess();
        back(later);
        ShadowDialog.getLatestDialog().findViewById(R.id.maybelay).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertTrue(later.isFinishing());
    }

    @Test
    public void backInTheLockedFolderTabGoesToItsCategoriesFirst() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyexit", true).commit();
        File locked = new File(Environment.getExternalStorageDirectory(), ".FolderLock");
        locked.mkdirs();
        new File(locked, "note.txt").createNewFile();
        MainActivity activity = startWithAccess();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View lockedView = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LockedFileExplorer).findFirst().get().requireView();
        lockedView.findViewById(R.id.allFilesContainer).performClick();
        View categories = lockedView.findViewById(R.id.mainCategoryContainer);
        assertEquals(View.GONE, categories.getVisibility());

        back(activity);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
