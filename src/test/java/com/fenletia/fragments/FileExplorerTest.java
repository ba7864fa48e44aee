/*
 * Drives the File browser tab over a small emulated storage tree. setUp writes the tree with
 * all-files access on, and it is deleted after each test. Checks read the header texts and the
 * RecyclerView rows on screen. Scans run off the main thread, so open, click and waitForScan wait
 * until the progress view is gone before reading. The h2000dp qualifier gives a tall screen, so
 * every row fits and is a child of the list that rows() walks.
 */
package com.fenletia.fragments;

import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pressBack;
import static com.fenletia.TestSupport.setAllFilesAccess;
import static com.fenletia.TestSupport.storePasscodeAfterFirstLaunch;
import static com.fenletia.TestSupport.useEmulatedStorage;
import static com.fenletia.TestSupport.waitFor;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.folderlock.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The File browser tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileExplorerTest extends ExplorerTabTestBase {

    /**
     * Root of the emulated storage for this test; tearDown deletes the whole tree.
     */
    private File storage;

    @Before
    public void setUp() throws IOException {
        storage = useEmulatedStorage();
        setAllFilesAccess(true);
        // Files under .secret and Android are written so the tests can show those folders are left
        // out of listings.
        writeFiles(storage, "DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "DCIM/Camera/notes.txt",
                "Music/song.mp3", "Music/intro.mp3", "report.pdf", ".secret/hidden.jpg", "Android/data/cache.jpg");
        storePasscodeAfterFirstLaunch("1234");
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage);
    }

    /** Opens MainActivity on its File browser tab and waits for the All listing. */
    private void open() {
        // Calling open again builds a new MainActivity, which then reads the sort order stored
        // before.
        openFileBrowserTab();
        waitForScan();
    }

    private void waitForScan() {
        waitFor(this::progressGone);
    }

    private void click(int id) {
        explorer.requireView().findViewById(id).performClick();
        waitForScan();
    }

    /** The rows shown, each as "name count". */
    private List<String> rows() {
        RecyclerView list = explorer.requireView().findViewById(R.id.fileExplorerRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The count view shows an item count for a folder and a size for a file, giving rows
            // such as "Music 2 items" and "report.pdf 0KB".
            rows.add(((TextView) row.findViewById(R.id.folderName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.folderCount)).getText());
        }
        return rows;
    }

    /** The names of the rows shown. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // The name is the text before the first space, so a name containing a space would be
            // cut short. None of the test files has one.
            names.add(row.substring(0, row.indexOf(' ')));
        }
        return names;
    }

    /** Opens the sort panel from the toolbar, checks the two choices and applies them. */
    private void sort(int criterion, int order) {
        // performIdentifierAction runs item_sort as a tap would, and the sort panel has to be
        // visible before its radio buttons are clicked.
        toolbarMenu().performIdentifierAction(R.id.item_sort, 0);
        assertEquals(View.VISIBLE, explorer.requireView().findViewById(R.id.filerView).getVisibility());
        explorer.requireView().findViewById(criterion).performClick();
        explorer.requireView().findViewById(order).performClick();
        explorer.requireView().findViewById(R.id.applySorting).performClick();
        idle();
    }

    @Test
    public void allListsTheRootOpensFoldersSearchesAndSorts() {
        open();
        assertEquals("All", text(R.id.selectedFileCategoryTV));
        // The root holds three items: Music, DCIM and report.pdf. The hidden .secret and the
        // Android folder are not counted.
        assertEquals("3 items", text(R.id.itemCountHeaderTV));
        // By item count, descending, until another order is stored; .secret and Android are left out.
        assertEquals(Arrays.asList("Music 2 items", "DCIM 1 item", "report.pdf 0KB"), rows());

        tap("DCIM");
        // Opening a folder scans, so the test waits for the header path before reading rows.
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM"));
        assertEquals(Arrays.asList("Camera 3 items"), rows());
        pressBack(activity);
        assertEquals("All", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Music 2 items", "DCIM 1 item", "report.pdf 0KB"), rows());

        // Photos lists DCIM/Camera with a.jpg and b.png, two items. hidden.jpg and cache.jpg sit
        // in left-out folders and are not counted.
        click(R.id.photoContainer);
        assertEquals("Photos", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 2 items"), rows());
        // The folder lists the photos its row counted, not notes.txt beside them.
        tap("Camera");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("Photos/Camera"));
        assertEquals("2 items", text(R.id.itemCountHeaderTV));
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.png")), new HashSet<>(names()));
        pressBack(activity);
        waitForScan();
        assertEquals("Photos", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 2 items"), rows());

        click(R.id.allFilesContainer);
        MenuItem search = toolbarMenu().findItem(R.id.item_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MUS", true);
        waitFor(() -> text(R.id.itemCountHeaderTV).equals("1 item"));
        assertEquals(Arrays.asList("Music 2 items"), rows());
        // Back collapses the search, and the full three-item listing returns.
        pressBack(activity);
        waitFor(() -> text(R.id.itemCountHeaderTV).equals("3 items"));

        sort(R.id.folderNameRB, R.id.ascendingRB);
        assertEquals(Arrays.asList("DCIM", "Music", "report.pdf"), names());
        // A new screen starts with the stored choice.
        open();
        assertTrue(((RadioButton) explorer.requireView().findViewById(R.id.folderNameRB)).isChecked());
        assertTrue(((RadioButton) explorer.requireView().findViewById(R.id.ascendingRB)).isChecked());
        assertEquals(Arrays.asList("DCIM", "Music", "report.pdf"), names());
    }

    @Test
    public void eachCategoryListsTheFoldersHoldingItsFiles() throws IOException {
        // Download gets one apk and one pdf. The jpg under .thumbnails and the mp3 under
        // Android/media are in left-out folders and add to no category.
        writeFiles(storage, "Movies/clip.mp4", "Download/app.apk", "Download/manual.pdf",
                "DCIM/.thumbnails/t.jpg", "Android/media/x.mp3", ".FolderLock/budget.pdf");
        open();
        click(R.id.photoContainer);
        assertEquals(Arrays.asList("Camera 2 items"), rows());
        click(R.id.videoContainer);
        assertEquals("Videos", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Movies 1 item"), rows());
        click(R.id.audioContainer);
        assertEquals("Audios", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Music 2 items"), rows());
        click(R.id.documentContainer);
        // report.pdf makes the storage root itself one of the folders holding documents; its count
        // takes in the locked budget.pdf, its list leaves every dot folder out.
        assertEquals("Documents", text(R.id.selectedFileCategoryTV));
        // The root row is named "0", the last part of the storage path. notes.txt counts as a
        // document, which puts Camera in this list. The rows are compared as sets because this
        // check fixes no order.
        assertEquals(new HashSet<>(Arrays.asList("0 4 items", "Download 1 item", "Camera 1 item")), new HashSet<>(rows()));
        tap("0");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("Documents/0"));
        assertEquals(new HashSet<>(Arrays.asList("report.pdf", "manual.pdf", "notes.txt")), new HashSet<>(names()));
        pressBack(activity);
        waitForScan();
        assertEquals("Documents", text(R.id.selectedFileCategoryTV));
        assertEquals(new HashSet<>(Arrays.asList("0 4 items", "Download 1 item", "Camera 1 item")), new HashSet<>(rows()));
        click(R.id.applicationContainer);
        assertEquals("Applications", text(R.id.selectedFileCategoryTV));
        assertEquals("1 item", text(R.id.itemCountHeaderTV));
        assertEquals(Arrays.asList("Download 1 item"), rows());
        tap("Download");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("Applications/Download"));
        assertEquals(Arrays.asList("app.apk"), names());
    }

    @Test
    public void foldersOpenOnlyWithItemsAndBackGoesUpOneLevel() throws IOException {
        // Empty has no items, so tapping its row opens nothing and the next tap on DCIM goes from
        // the root.
        assertTrue(new File(storage, "Empty").mkdir());
        // Android inside DCIM is counted in DCIM's root row as a second item, but it is not listed
        // once DCIM is opened.
        FileUtils.writeStringToFile(new File(storage, "DCIM/Android/x.txt"), "x", StandardCharsets.UTF_8);
        open();
        assertTrue(rows().containsAll(Arrays.asList("DCIM 2 items", "Empty 0 items")));
        tap("Empty");
        tap("DCIM");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM"));
        // Like the root, an opened folder leaves its Android folder out.
        assertEquals(Arrays.asList("Camera 3 items"), rows());
        tap("Camera");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM/Camera"));
        assertEquals("3 items", text(R.id.itemCountHeaderTV));
        pressBack(activity);
        // Back leaves one level at a time: Camera goes to All/DCIM, then DCIM goes to All.
        assertEquals("All/DCIM", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 3 items"), rows());
        pressBack(activity);
        assertEquals("All", text(R.id.selectedFileCategoryTV));
    }

    @Test
    public void sortsByNameOrCountEitherWayAndRescansInTheStoredOrder() {
        open();
        // In ascending count, report.pdf comes first, then DCIM with 1 item, then Music with 2.
        // The file ranks below both folders.
        sort(R.id.photoCountRB, R.id.ascendingRB);
        assertEquals(Arrays.asList("report.pdf", "DCIM", "Music"), names());
        // Descending by name puts report.pdf, Music, DCIM, since r comes after M and M after D.
        sort(R.id.folderNameRB, R.id.descendingRB);
        assertEquals(Arrays.asList("report.pdf", "Music", "DCIM"), names());
        // A rescan from All keeps the stored order. That is why the ascending count is applied
        // again before the last rescan.
        click(R.id.allFilesContainer);
        assertEquals(Arrays.asList("report.pdf", "Music", "DCIM"), names());
        sort(R.id.photoCountRB, R.id.ascendingRB);
        click(R.id.allFilesContainer);
        assertEquals(Arrays.asList("report.pdf", "DCIM", "Music"), names());
    }

    @Test
    public void aRescanHandsItsNewRowsOverOnTheMainThreadAndAnUnreadableFolderCountsAsEmpty() throws Exception {
        open();
        // The adapter is read before the rescan so its row count can be checked before the main
        // thread runs.
        FileExplorer.FileManagerAdapter adapter = ((FileExplorer) explorer).fileManagerAdapter;
        // A link to a folder that is gone: listFiles gives null for it, as for a folder it may not read.
        Files.createSymbolicLink(new File(storage, "Gone").toPath(), new File(storage, "Removed").toPath());
        explorer.requireView().findViewById(R.id.allFilesContainer).performClick();
        CountDownLatch scanned = new CountDownLatch(1);
        ((FileExplorer) explorer).runAsync(scanned::countDown);
        assertTrue(scanned.await(10, TimeUnit.SECONDS));
        // The scan is done on its thread, yet the list shown keeps its rows until the main thread runs.
        assertEquals(3, adapter.getItemCount());
        waitForScan();
        // After the main thread runs, the dangling link Gone is listed as a folder with 0 items.
        assertEquals(new HashSet<>(Arrays.asList("Music 2 items", "DCIM 1 item", "Gone 0 items", "report.pdf 0KB")), new HashSet<>(rows()));
    }
}
