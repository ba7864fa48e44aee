/*
 * Robolectric tests for MainActivity. They cover the two tabs shown once all-files access is
 * granted, the storage-access dialog shown when it is not, back at the root with the rating popup
 * controlled by the "keyexit" default preference, back after a recreation, and back inside the
 * Locked folder tab. useEmulatedStorage and setAllFilesAccess set the storage and the access
 * answer that MainActivity reads when it starts or resumes, so they must be called before the
 * activity is built or resumed. startWithAccess returns only after the explorer's progress
 * container stops being visible.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.findFragment;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pressBack;
import static com.fenletia.TestSupport.setAllFilesAccess;
import static com.fenletia.TestSupport.useEmulatedStorage;
import static com.fenletia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used for default preferences, the package name and string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The storage that all-files access is checked for, and the explorer's root.
        useEmulatedStorage();
    }

    /** Starts MainActivity with storage access and waits for the explorer's first scan. */
    private MainActivity startWithAccess() {
        // Access is granted before the build, so the tabs are made during setup and the access
        // dialog does not open.
        setAllFilesAccess(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.importingFileContainer);
        // The first scan ends when its progress container stops being visible; before that the
        // explorer views are not ready.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    public void tabsThenBackAtRootShowsRatingUntilKeyexitThenFinishes() {
        MainActivity activity = startWithAccess();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Exactly two tabs, with the file browser first and the locked folder second.
        assertEquals(2, tabs.getTabCount());
        assertEquals("File browser", tabs.getTabAt(0).getText().toString());
        assertEquals("Locked folder", tabs.getTabAt(1).getText().toString());

        // With keyexit unset, back at the root opens the rating dialog instead of closing.
        pressBack(activity);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(activity.isFinishing());
        // notInlay stores keyexit true and closes the screen.
        rating.findViewById(R.id.notInlay).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertTrue(activity.isFinishing());

        // Clears the recorded dialogs, so the null check below is not satisfied or spoiled by the
        // earlier rating dialog.
        ShadowDialog.reset();
        MainActivity again = startWithAccess();
        pressBack(again);
        // With keyexit stored, back closes straight away with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutStorageAccessTheDialogExitsOrOpensSettingsUntilAccessIsGiven() {
        // Without access, setup opens the access dialog and builds no tabs.
        setAllFilesAccess(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storage access needed", dialog.getTitleView().getText().toString());
        assertEquals(0, tabs.getTabCount());
        // Back with no views built: nothing to go back in.
        pressBack(activity);
        // Back does not close the screen while only the dialog is up.
        assertFalse(activity.isFinishing());

        // Open settings: the app's all-files access screen. Back without access: the dialog again.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the system screen for this app's all-files access.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The data is "package:" followed by the package name, so the settings screen opens on
        // this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Resuming without access shows a new dialog instance, not the old one.
        controller.pause().resume();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals(0, tabs.getTabCount());

        // Back with access: the tabs.
        again.getActionButton(DialogAction.POSITIVE).performClick();
        // Access is granted before the resume that checks it again.
        setAllFilesAccess(true);
        controller.pause().resume();
        // The same TabLayout now has both tabs, so the views were built on resume.
        assertEquals(2, tabs.getTabCount());

        // Exit closes the app.
        setAllFilesAccess(false);
        // A separate activity built without access, to check the dialog's exit button.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        // Exit closes the dialog and finishes the activity.
        assertFalse(exit.isShowing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void afterARecreationBackAndTabReselectUseTheRestoredExplorers() {
        // keyexit is true so back at the root finishes at once; the test is about back after
        // recreation, not the rating popup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyexit", true).commit();
        setAllFilesAccess(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys the activity and builds a new one, and get() returns the new
        // instance.
        MainActivity activity = controller.recreate().get();
        View progress = activity.findViewById(R.id.importingFileContainer);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPopupRules() {
        // Four stars or more: keyexit stored, the store opened, the screen closed.
        MainActivity activity = startWithAccess();
        pressBack(activity);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(4);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is a market URI with this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());

        // Fewer stars: keyexit stored and the screen closed, with no store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity low = startWithAccess();
        pressBack(low);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(3);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        // Below four stars no activity is started.
        assertNull(shadowOf(low).getNextStartedActivity());
        assertTrue(low.isFinishing());

        // Maybe later closes the screen but keeps asking next time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity later = startWithAccess();
        pressBack(later);
        ShadowDialog.getLatestDialog().findViewById(R.id.maybelay).performClick();
        // Maybe later does not store keyexit, so the popup shows again on the next back at the
        // root.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertTrue(later.isFinishing());

        // Four stars with no store app: a toast says so, keyexit is stored and the screen closes.
        MainActivity noStore = startWithAccess();
        pressBack(noStore);
        // With activity checking on, Robolectric makes starting an intent that no activity
        // resolves throw, as it would with no store app.
        shadowOf(app).checkActivities(true);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(5);
        // The failure is caught and shown as the google_play toast, and keyexit is still stored.
        assertEquals(app.getString(R.string.google_play), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyexit", false));
        assertTrue(noStore.isFinishing());
    }

    @Test
    public void backInTheLockedFolderTabGoesToItsCategoriesFirst() throws Exception {
        // keyexit is true so the last back finishes without the rating popup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyexit", true).commit();
        File locked = new File(Environment.getExternalStorageDirectory(), ".FolderLock");
        locked.mkdirs();
        // One file in .FolderLock gives the locked tab an entry for its all files list.
        new File(locked, "note.txt").createNewFile();
        MainActivity activity = startWithAccess();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the tab attaches its fragment; idling lets the view be created before it is
        // looked up.
        idle();
        View lockedView = findFragment(activity, LockedFileExplorer.class).requireView();
        // Opening all files hides the category view.
        lockedView.findViewById(R.id.allFilesContainer).performClick();
        View categories = lockedView.findViewById(R.id.mainCategoryContainer);
        assertEquals(View.GONE, categories.getVisibility());

        pressBack(activity);
        // The first back in this tab only shows the categories again and keeps the screen open.
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // The second back reaches the root and finishes.
        assertTrue(activity.isFinishing());
    }
}
