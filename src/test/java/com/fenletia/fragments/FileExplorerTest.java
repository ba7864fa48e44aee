package com.fenletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Issue 7, item 8: the File browser tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FileExplorerTest {

    private File storage;
    private MainActivity activity;
    private FileExplorer explorer;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        storage = ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        for (String name : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "DCIM/Camera/notes.txt",
                "Music/song.mp3", "Music/intro.mp3", "report.pdf", ".secret/hidden.jpg", "Android/data/cache.jpg"}) {
            FileUtils.writeStringToFile(new File(storage, name), name, StandardCharsets.UTF_8);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preference", Context.MODE_PRIVATE)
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
        waitForScan();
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

    /** A tile or storage tab shows the progress view until its scan has posted the list. */
    private void waitForScan() {
        waitFor(() -> explorer.requireView().findViewById(R.id.importingFileContainer).getVisibility() != View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) explorer.requireView().findViewById(id)).getText().toString();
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
            rows.add(((TextView) row.findViewById(R.id.folderName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.folderCount)).getText());
        }
        return rows;
    }

    /** The names of the rows shown. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            names.add(row.substring(0, row.indexOf(' ')));
        }
        return names;
    }

    private void tap(String name) {
        RecyclerView list = explorer.requireView().findViewById(R.id.fileExplorerRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folderName)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the sort panel from the toolbar, checks the two choices and applies them. */
    private void sort(int criterion, int order) {
        menu().performIdentifierAction(R.id.item_sort, 0);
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
        assertEquals("3 items", text(R.id.itemCountHeaderTV));
        // By item count, descending, until another order is stored; .secret and Android are left out.
        assertEquals(Arrays.asList("Music 2 items", "DCIM 1 item", "report.pdf 0KB"), rows());

        tap("DCIM");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("All/DCIM"));
        assertEquals(Arrays.asList("Camera 3 items"), rows());
        back();
        assertEquals("All", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Music 2 items", "DCIM 1 item", "report.pdf 0KB"), rows());

        click(R.id.photoContainer);
        assertEquals("Photos", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 2 items"), rows());
        // The folder lists the photos its row counted, not notes.txt beside them.
        tap("Camera");
        waitFor(() -> text(R.id.selectedFileCategoryTV).equals("Photos/Camera"));
        assertEquals("2 items", text(R.id.itemCountHeaderTV));
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.png")), new HashSet<>(names()));
        back();
        waitForScan();
        assertEquals("Photos", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 2 items"), rows());

        click(R.id.allFilesContainer);
        MenuItem search = menu().findItem(R.id.item_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MUS", true);
        waitFor(() -> text(R.id.itemCountHeaderTV).equals("1 item"));
        assertEquals(Arrays.asList("Music 2 items"), rows());
        back();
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
        for (String name : new String[]{"Movies/clip.mp4", "Download/app.apk", "Download/manual.pdf",
                "DCIM/.thumbnails/t.jpg", "Android/media/x.mp3"}) {
            FileUtils.writeStringToFile(new File(storage, name), name, StandardCharsets.UTF_8);
        }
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
        // report.pdf makes the storage root itself one of the folders holding documents.
        assertEquals("Documents", text(R.id.selectedFileCategoryTV));
        assertEquals(new HashSet<>(Arrays.asList("0 3 items", "Download 1 item", "Camera 1 item")), new HashSet<>(rows()));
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
        assertTrue(new File(storage, "Empty").mkdir());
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
        back();
        assertEquals("All/DCIM", text(R.id.selectedFileCategoryTV));
        assertEquals(Arrays.asList("Camera 3 items"), rows());
        back();
        assertEquals("All", text(R.id.selectedFileCategoryTV));
    }

    @Test
    public void sortsByNameOrCountEitherWayAndRescansInTheStoredOrder() {
        open();
        sort(R.id.photoCountRB, R.id.ascendingRB);
        assertEquals(Arrays.asList("report.pdf", "DCIM", "Music"), names());
        sort(R.id.folderNameRB, R.id.descendingRB);
        assertEquals(Arrays.asList("report.pdf", "Music", "DCIM"), names());
        click(R.id.allFilesContainer);
        assertEquals(Arrays.asList("report.pdf", "Music", "DCIM"), names());
        sort(R.id.photoCountRB, R.id.ascendingRB);
        click(R.id.allFilesContainer);
        assertEquals(Arrays.asList("report.pdf", "DCIM", "Music"), names());
    }
}
