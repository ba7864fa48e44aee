/*
 * Checks, under Robolectric, FileBrowserActivity opened with INTENT_ACTION_SELECT_DIR as a folder
 * picker for restores. It lists only the visible subfolders of the current folder, goes into one
 * on a tap and up on the Up item, and finishes with the current path in returnDirectoryParameter
 * when Select is chosen. rows() reads each adapter item as a string so tests compare plain lists,
 * and tap() clicks a row found by that text. One test adds two storage volumes and rebuilds the
 * activity so it shows a storage chooser first.
 */
package com.fenletia.utils;

import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenletia.folderlock.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder picker that restores start.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private File storage;
    /**
     * The folder the picker opens in; every path it returns in the first test lies under it.
     */
    private File download;
    private FileBrowserActivity browser;

    @Before
    public void setUp() throws IOException {
        // On SDK 35 the picker opens in the shared Download folder.
        storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        download = new File(storage, "Download");
        // Three visible folders, one plain file and one hidden folder; only Album, work and Zoo
        // may show as rows.
        writeFiles(download, "work/plan.txt", "Zoo/z.txt", "Album/Summer/pic.jpg", "notes.txt", ".hidden/a.txt");
        // Opened as the restores open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .setAction(FileBrowserActivity.INTENT_ACTION_SELECT_DIR);
        browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage);
    }

    private List<String> rows() {
        ListAdapter adapter = ((ListView) browser.findViewById(R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // An item's toString is its row text, which is what the tests compare against.
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    private void tap(String row) {
        // The row is found by its text, so a name must appear only once in the listing.
        shadowOf((ListView) browser.findViewById(R.id.list)).performItemClick(rows().indexOf(row));
        idle();
    }

    private void menu(int id) {
        shadowOf(browser).clickMenuItem(id);
        idle();
    }

    @Test
    public void listsFoldersGoesInAndUpAndReturnsTheChosenOne() {
        // Folders only, hidden ones left out, sorted by name whatever the case.
        assertEquals(List.of("Album", "work", "Zoo"), rows());
        tap("Album");
        // Album holds only the folder Summer, and Summer's picture file is not listed.
        assertEquals(List.of("Summer"), rows());
        menu(R.id.menu_up);
        assertEquals(List.of("Album", "work", "Zoo"), rows());
        tap("Album");
        tap("Summer");
        // A folder without subfolders shows a message, which is no choice.
        assertEquals(List.of("Empty folder"), rows());
        // The message row takes a tap without choosing anything, so the activity keeps running.
        tap("Empty folder");
        assertFalse(browser.isFinishing());

        menu(R.id.menu_select);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The result is the full path of the folder shown when Select is chosen:
        // Download/Album/Summer.
        assertEquals(new File(download, "Album/Summer").getPath(),
                shadowOf(browser).getResultIntent().getStringExtra(FileBrowserActivity.returnDirectoryParameter));
    }

    @Test
    public void withACardUpAndSelectWaitForTheStorageChoice() throws IOException {
        File card = new File(storage, "card");
        writeFiles(card, "Music/song.mp3");
        StorageManager storageManager = browser.getSystemService(StorageManager.class);
        // A primary volume over the whole storage and a removable one over card, both mounted.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Rebuilt with the same intent after the volumes are added, so the new activity sees both.
        browser = Robolectric.buildActivity(FileBrowserActivity.class, browser.getIntent()).setup().get();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.storageChooser).getVisibility());

        // Before a storage is chosen, Up and Select do nothing.
        menu(R.id.menu_up);
        menu(R.id.menu_select);
        assertFalse(browser.isFinishing());

        // Choosing the SD card lists its top folder, Music.
        browser.findViewById(R.id.sdStorage).performClick();
        assertEquals(List.of("Music"), rows());
        menu(R.id.menu_select);
        // Select right after choosing the card returns the card's root.
        assertEquals(card.getPath(),
                shadowOf(browser).getResultIntent().getStringExtra(FileBrowserActivity.returnDirectoryParameter));
    }

    @Test
    public void upStopsAtTheRootAndHomeCancels() {
        // Twenty Up presses go well past the depth of the temporary path, so the listing reaches
        // the root.
        for (int i = 0; i < 20; i++) {
            menu(R.id.menu_up);
        }
        // At the root, the first segment of storage's path shows as a row: for /tmp/storage1 that
        // is "tmp".
        assertTrue(rows().contains(storage.getPath().split("/")[1]));
        menu(android.R.id.home);
        assertTrue(browser.isFinishing());
        // The home button finishes the picker with RESULT_CANCELED instead of returning a folder.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
    }
}
