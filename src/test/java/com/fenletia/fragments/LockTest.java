/*
 * Checks, under Robolectric, that locking from MainActivity's file browser tab moves the selected
 * items into the .FolderLock folder of an emulated storage. The storage holds three top-level
 * items: DCIM (two images and a note under Camera), Music (two mp3 files) and report.pdf. Each
 * test opens the tab with open(), starts a selection with a long-press, adds rows with plain taps
 * and calls lock(). lock() waits for the listing to return to All with the selection title hidden,
 * and only then are the files on disk checked. The passcode is stored in setUp before any test
 * builds the activity, and tearDown deletes the whole storage so tests never share files.
 */
package com.fenletia.fragments;

import static com.fenletia.TestSupport.findFragment;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pressBack;
import static com.fenletia.TestSupport.setAllFilesAccess;
import static com.fenletia.TestSupport.storePasscodeAfterFirstLaunch;
import static com.fenletia.TestSupport.useEmulatedStorage;
import static com.fenletia.TestSupport.waitFor;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenletia.folderlock.R;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * Locking from the File browser tab of MainActivity, and the
 * interstitial offered after a lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LockTest extends ExplorerTabTestBase {

    /**
     * Root of the emulated storage, recreated by setUp and deleted by tearDown for each test.
     */
    private File storage;
    /**
     * Locked items land here under the path they had relative to the listing they were locked
     * from.
     */
    private File lockDir;

    @Before
    public void setUp() throws IOException {
        storage = useEmulatedStorage();
        // Access to all files is granted so the explorer can list and move files in the emulated
        // storage.
        setAllFilesAccess(true);
        lockDir = new File(storage, ".FolderLock");
        // At All these give exactly three rows (DCIM, Music and report.pdf), which is the "of 3"
        // in the selection titles below.
        writeFiles(storage, "DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "DCIM/Camera/notes.txt",
                "Music/song.mp3", "Music/intro.mp3", "report.pdf");
        // Done in setUp so the passcode is already stored when a test opens the activity.
        storePasscodeAfterFirstLaunch("1234");
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage);
    }

    /** Opens MainActivity on its File browser tab and waits for the All listing. */
    private void open() {
        openFileBrowserTab();
        // Waiting on the header text as well as the progress indicator keeps the check from
        // passing before the first listing has filled the header.
        waitFor(() -> progressGone() && text(R.id.itemCountHeaderTV).length() > 0);
    }

    private String toolbarTitle() {
        TextView title = activity.findViewById(R.id.toolbar_title);
        // Returns "" rather than stale text while the title is hidden, so callers can test for the
        // end of a selection by comparing with "".
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
    }

    /** Taps the lock item of the toolbar and waits until the explorer has listed All again. */
    private void lock() {
        toolbarMenu().performIdentifierAction(R.id.item_lock, 0);
        // The move runs in the background, so this waits for all three signs that it has finished:
        // no progress, the category back at All, and no selection title.
        waitFor(() -> progressGone() && text(R.id.selectedFileCategoryTV).equals("All") && toolbarTitle().isEmpty());
    }

    @Test
    public void lockMovesTheSelectionIntoFolderLockAndTheLockedTab() {
        open();
        toolbarMenu().performIdentifierAction(R.id.item_lock, 0);
        // With nothing selected, the lock item only shows this toast and moves nothing.
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());

        // The long-press starts the selection with DCIM; the later tap adds report.pdf, giving 2
        // of the 3 rows.
        longPress("DCIM");
        assertEquals("1 of 3 selected", toolbarTitle());
        tap("report.pdf");
        assertEquals("2 of 3 selected", toolbarTitle());
        lock();
        // Music is the only row left once DCIM and report.pdf are gone, hence "1 item".
        waitFor(() -> row("DCIM") == null);
        assertEquals("1 item", text(R.id.itemCountHeaderTV));
        // A folder keeps its inner path: DCIM/Camera/a.jpg in storage becomes
        // .FolderLock/DCIM/Camera/a.jpg.
        assertTrue(new File(lockDir, "DCIM/Camera/a.jpg").isFile());
        assertTrue(new File(lockDir, "report.pdf").isFile());
        assertFalse(new File(storage, "DCIM").exists());
        assertFalse(new File(storage, "report.pdf").exists());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        // Tab index 1 is the locked tab; idling lets its fragment be added before findFragment
        // looks it up.
        idle();
        Fragment locked = findFragment(activity, LockedFileExplorer.class);
        TextView all = locked.requireView().findViewById(R.id.allFilesTV);
        // The locked tab counts top-level items, so DCIM and report.pdf give 2 even though DCIM
        // holds three files.
        waitFor(() -> all.getText().toString().equals("All ( 2 )"));
    }

    @Test
    public void interstitialAfterALockShowsNothingAndTheAppGoesOn() {
        open();
        longPress("report.pdf");
        lock();
        // After a lock no activity is started, no dialog is shown and MainActivity keeps running.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // A second lock in the same session must still move files, so the first lock left the tab
        // usable.
        longPress("Music");
        lock();
        assertTrue(new File(lockDir, "Music/song.mp3").isFile());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockInACategoryMovesOnlyThatCategorysFilesOfTheFolder() throws IOException {
        // A third image extension, so the category filter is checked on .jpg, .png and .jpeg
        // alike.
        writeFiles(storage, "DCIM/Camera/c.jpeg");
        open();
        // In the Photos category, Camera is a row of its own rather than a child of DCIM, so the
        // locked paths start at Camera/.
        explorer.requireView().findViewById(R.id.photoContainer).performClick();
        waitFor(() -> progressGone() && row("Camera") != null);
        longPress("Camera");
        lock();
        assertTrue(new File(lockDir, "Camera/a.jpg").isFile());
        assertTrue(new File(lockDir, "Camera/b.png").isFile());
        assertTrue(new File(lockDir, "Camera/c.jpeg").isFile());
        // notes.txt is not a photo, so locking Camera from Photos leaves it in DCIM/Camera while
        // the three images move.
        assertFalse(new File(lockDir, "Camera/notes.txt").exists());
        assertFalse(new File(storage, "DCIM/Camera/a.jpg").exists());
        assertTrue(new File(storage, "DCIM/Camera/notes.txt").isFile());
    }

    @Test
    public void tapsToggleRowsAndBackEndsTheSelectionFirst() {
        open();
        tap("DCIM");
        // Outside a selection, a tap on a folder opens it; the category path then reads All/DCIM.
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM"));
        longPress("Camera");
        assertEquals("1 of 1 selected", toolbarTitle());
        tap("Camera");
        // A tap on a selected row deselects it; the title still counts over the one row in this
        // folder.
        assertEquals("0 of 1 selected", toolbarTitle());
        tap("Camera");
        // Camera is selected again, and back ends that selection instead of leaving the DCIM
        // folder.
        pressBack(activity);
        assertEquals("", toolbarTitle());
        assertEquals("All/DCIM", text(R.id.selectedFileCategoryTV));
        toolbarMenu().performIdentifierAction(R.id.item_lock, 0);
        // Back cleared the selection as well as ending it, so lock only shows the toast and the
        // file stays put.
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "DCIM/Camera/a.jpg").isFile());
    }

    @Test
    public void aFileThatCannotBeCopiedStaysWhereItWas() throws IOException {
        // The locked Music folder holds a folder named song.mp3: song.mp3 can be neither renamed nor copied there.
        writeFiles(lockDir, "Music/song.mp3/old.mp3");
        open();
        longPress("Music");
        lock();
        // song.mp3 is still a file in Music, and the folder of the same name in the lock folder
        // keeps its content.
        assertTrue(new File(storage, "Music/song.mp3").isFile());
        assertTrue(new File(lockDir, "Music/song.mp3/old.mp3").isFile());
    }
}
