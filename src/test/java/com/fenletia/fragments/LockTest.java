package com.fenletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Issue 7, items 9 and 16: locking from the File browser tab of MainActivity, and the
 * interstitial offered after a lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LockTest {

    private File storage;
    private File lockDir;
    private MainActivity activity;
    private FileExplorer explorer;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        storage = ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        lockDir = new File(storage, ".FolderLock");
        for (String name : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "DCIM/Camera/notes.txt",
                "Music/song.mp3", "Music/intro.mp3", "report.pdf"}) {
            FileUtils.writeStringToFile(new File(storage, name), name, StandardCharsets.UTF_8);
        }
        app.getSharedPreferences("app_preference", Context.MODE_PRIVATE)
                .edit().putString("Password", "1234").putBoolean("First_launch", true).commit();
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage);
    }

    /** Opens MainActivity on its File browser tab and waits for the All listing. */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileExplorer) {
                explorer = (FileExplorer) fragment;
            }
        }
        waitFor(() -> progressGone() && text(R.id.itemCountHeaderTV).length() > 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean progressGone() {
        return explorer.requireView().findViewById(R.id.importingFileContainer).getVisibility() != View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) explorer.requireView().findViewById(id)).getText().toString();
    }

    private View row(String name) {
        RecyclerView list = explorer.requireView().findViewById(R.id.fileExplorerRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folderName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private void longPress(String name) {
        row(name).performLongClick();
        idle();
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    private String toolbarTitle() {
        TextView title = activity.findViewById(R.id.toolbar_title);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    /** Taps the lock item of the toolbar and waits until the explorer has listed All again. */
    private void lock() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_lock, 0);
        waitFor(() -> progressGone() && text(R.id.selectedFileCategoryTV).equals("All") && toolbarTitle().isEmpty());
    }

    @Test
    public void lockMovesTheSelectionIntoFolderLockAndTheLockedTab() {
        open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_lock, 0);
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());

        longPress("DCIM");
        assertEquals("1 of 3 selected", toolbarTitle());
        tap("report.pdf");
        assertEquals("2 of 3 selected", toolbarTitle());
        lock();
        waitFor(() -> row("DCIM") == null);
        assertEquals("1 item", text(R.id.itemCountHeaderTV));
        assertTrue(new File(lockDir, "DCIM/Camera/a.jpg").isFile());
        assertTrue(new File(lockDir, "report.pdf").isFile());
        assertFalse(new File(storage, "DCIM").exists());
        assertFalse(new File(storage, "report.pdf").exists());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        idle();
        Fragment locked = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof LockedFileExplorer).findFirst().get();
        TextView all = locked.requireView().findViewById(R.id.allFilesTV);
        waitFor(() -> all.getText().toString().equals("All ( 2 )"));
    }

    @Test
    public void interstitialAfterALockShowsNothingAndTheAppGoesOn() {
        open();
        longPress("report.pdf");
        lock();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        longPress("Music");
        lock();
        assertTrue(new File(lockDir, "Music/song.mp3").isFile());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockInACategoryMovesOnlyThatCategorysFilesOfTheFolder() {
        open();
        explorer.requireView().findViewById(R.id.photoContainer).performClick();
        waitFor(() -> progressGone() && row("Camera") != null);
        longPress("Camera");
        lock();
        assertTrue(new File(lockDir, "Camera/a.jpg").isFile());
        assertTrue(new File(lockDir, "Camera/b.png").isFile());
        assertFalse(new File(lockDir, "Camera/notes.txt").exists());
        assertFalse(new File(storage, "DCIM/Camera/a.jpg").exists());
        assertTrue(new File(storage, "DCIM/Camera/notes.txt").isFile());
    }

    @Test
    public void tapsToggleRowsAndBackEndsTheSelectionFirst() {
        open();
        tap("DCIM");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM"));
        longPress("Camera");
        assertEquals("1 of 1 selected", toolbarTitle());
        tap("Camera");
        assertEquals("0 of 1 selected", toolbarTitle());
        tap("Camera");
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("", toolbarTitle());
        assertEquals("All/DCIM", text(R.id.selectedFileCategoryTV));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_lock, 0);
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "DCIM/Camera/a.jpg").isFile());
    }
}
