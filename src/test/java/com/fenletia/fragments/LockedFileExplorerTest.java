package com.fenletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.folderlock.AppContext;
import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.PhotoViewerActivity;
import com.fenletia.folderlock.R;
import com.fenletia.folderlock.Settings;
import com.fenletia.utils.FileBrowserActivity;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Issue 7, items 10 and 11: the Locked folder tab of MainActivity, its restore and its delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // tall enough for every row of the list to be laid out
public class LockedFileExplorerTest {

    private File storage;
    private File lockDir;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private LockedFileExplorer explorer;

    @Before
    public void setUp() throws IOException {
        // The restore treats a folder as internal storage when its second path segment holds
        // "emulated", as in /storage/emulated/0. The folder picker opens in its Download folder.
        storage = Files.createTempDirectory(Paths.get("/tmp"), "emulated").resolve("0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir("0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        lockDir = new File(storage, ".FolderLock");
        for (String name : new String[]{"Trip/beach.jpg", "Trip/sea.png", "face.jpg", "song.mp3", "notes.txt", "movie.mp4", "tool.apk"}) {
            FileUtils.writeStringToFile(new File(lockDir, name), name, StandardCharsets.UTF_8);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preference", Context.MODE_PRIVATE)
                .edit().putString("Password", "1234").putBoolean("First_launch", true).commit();
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage.getParentFile());
    }

    /** Opens MainActivity on its Locked folder tab and waits for the category counts. */
    private void openLockedTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).view.performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LockedFileExplorer) {
                explorer = (LockedFileExplorer) fragment;
            }
        }
        waitFor(() -> text(R.id.allAppsTV).endsWith(" )"));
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

    private String text(int id) {
        return ((TextView) explorer.requireView().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return explorer.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        explorer.requireView().findViewById(id).performClick();
        idle();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** The row of the list that shows name. */
    private View row(String name) {
        RecyclerView list = explorer.requireView().findViewById(R.id.fileExplorerRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folderName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    private void longPress(String name) {
        row(name).performLongClick();
        idle();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private MenuItem settingsItem() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_setting);
    }

    private String selection() {
        TextView title = activity.findViewById(R.id.toolbar_title);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    private static void dialogButton(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        idle();
    }

    /** Selects the named rows of All Files, taps restore and confirms: the folder picker starts. */
    private ShadowActivity.IntentForResult restore(String... names) {
        click(R.id.allFilesContainer);
        longPress(names[0]);
        for (int i = 1; i < names.length; i++) {
            tap(names[i]);
        }
        menu(R.id.item_restore);
        dialogButton(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    @Test
    public void countsCategoriesListsThemAndOpensItems() {
        openLockedTab();
        assertEquals("All ( 6 )", text(R.id.allFilesTV));
        assertEquals("Photos ( 3 )", text(R.id.allPhotosTV));
        assertEquals("Videos ( 1 )", text(R.id.allVideosTV));
        assertEquals("Audios ( 1 )", text(R.id.allAudiosTV));
        assertEquals("Documents ( 1 )", text(R.id.allDocumentsTV));
        assertEquals("Applications ( 1 )", text(R.id.allAppsTV));

        click(R.id.photoContainer);
        assertEquals("Photos", text(R.id.categoryTV));
        assertEquals("3 items", text(R.id.itemCountHeaderTV));
        tap("sea.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        int page = ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem();
        assertEquals("sea.png", ((AppContext) viewer.getApplication()).getAllFiles().get(page).getName());

        back();
        assertTrue(shown(R.id.mainCategoryContainer));
        click(R.id.allFilesContainer);
        tap("Trip");
        assertEquals("All Files/Trip", text(R.id.categoryTV));
        assertEquals("2 items", text(R.id.itemCountHeaderTV));
        back();
        assertEquals("All Files", text(R.id.categoryTV));
        tap("notes.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.fenletia.folderlock.provider/external_files/.FolderLock/notes.txt", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void comingBackAfterTheViewerDeletedAPhotoRecounts() {
        openLockedTab();
        click(R.id.photoContainer);
        tap("face.jpg");
        ActivityController<PhotoViewerActivity> viewer =
                Robolectric.buildActivity(PhotoViewerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        main.pause().stop();
        viewer.get().findViewById(R.id.button_delete).performClick();
        dialogButton(DialogAction.POSITIVE);
        viewer.get().getOnBackPressedDispatcher().onBackPressed();
        viewer.pause().stop().destroy();
        main.restart().start().resume();
        waitFor(() -> shown(R.id.mainCategoryContainer) && text(R.id.allPhotosTV).equals("Photos ( 2 )"));
        assertEquals("All ( 5 )", text(R.id.allFilesTV));
        assertFalse(new File(lockDir, "face.jpg").exists());
    }

    @Test
    public void restoresTheSelectedItemsToThePickedFolder() {
        openLockedTab();
        ShadowActivity.IntentForResult picker = restore("face.jpg", "Trip");
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, picker.intent).setup().get();
        shadowOf(browser).clickMenuItem(R.id.menu_select);
        shadowOf(activity).receiveResult(picker.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        waitFor(() -> shown(R.id.mainCategoryContainer) && text(R.id.allPhotosTV).equals("Photos ( 0 )"));

        File download = new File(storage, "Download");
        assertEquals("Restoring to " + download, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(download, "face.jpg").isFile());
        assertTrue(new File(download, "Trip/beach.jpg").isFile());
        assertTrue(new File(download, "Trip/sea.png").isFile());
        assertFalse(new File(lockDir, "face.jpg").exists());
        assertFalse(new File(lockDir, "Trip").exists());
        assertEquals("All ( 4 )", text(R.id.allFilesTV));
        assertNull(selection());
    }

    @Test
    public void deletesTheSelectedItemsOnlyAfterConfirmation() {
        openLockedTab();
        click(R.id.allFilesContainer);
        longPress("Trip");
        tap("song.mp3");
        menu(R.id.item_delete);
        dialogButton(DialogAction.NEGATIVE);
        assertTrue(new File(lockDir, "Trip/sea.png").exists());
        assertTrue(new File(lockDir, "song.mp3").exists());

        menu(R.id.item_delete);
        dialogButton(DialogAction.POSITIVE);
        // Each deleted item queues its own recount; the last one leaves these counts.
        waitFor(() -> shown(R.id.mainCategoryContainer) && selection() == null
                && text(R.id.allFilesTV).equals("All ( 4 )") && text(R.id.allPhotosTV).equals("Photos ( 1 )")
                && text(R.id.allAudiosTV).equals("Audios ( 0 )"));
        assertFalse(new File(lockDir, "Trip").exists());
        assertFalse(new File(lockDir, "song.mp3").exists());
        assertTrue(new File(lockDir, "face.jpg").exists());
    }

    @Test
    public void selectionCountsRowsAndBackLeavesIt() {
        openLockedTab();
        // Before any list is open, restore does nothing; settings opens Settings.
        menu(R.id.item_restore);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        menu(R.id.item_setting);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.allFilesContainer);
        menu(R.id.item_delete);
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        longPress("face.jpg");
        assertEquals("1 of 6 selected", selection());
        assertFalse(settingsItem().isVisible());
        tap("Trip");
        assertEquals("2 of 6 selected", selection());
        assertEquals("All Files", text(R.id.categoryTV));
        tap("Trip");
        tap("face.jpg");
        assertEquals("0 of 6 selected", selection());
        menu(R.id.item_restore);
        assertNull(ShadowDialog.getLatestDialog());

        // Back ends the selection and stays in the list; taps open rows again.
        back();
        assertNull(selection());
        assertTrue(settingsItem().isVisible());
        assertTrue(shown(R.id.categoryContainer));
        tap("Trip");
        assertEquals("All Files/Trip", text(R.id.categoryTV));
    }

    @Test
    public void aCancelledOrUnwritablePickKeepsTheFilesLocked() {
        openLockedTab();
        ShadowActivity.IntentForResult picker = restore("face.jpg");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(new File(lockDir, "face.jpg").exists());

        back();
        picker = restore("face.jpg");
        File gone = new File(storage, "Gone");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(FileBrowserActivity.returnDirectoryParameter, gone.getPath()));
        idle();
        assertEquals("This folder cannot be written to. Please choose another location.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(lockDir, "face.jpg").exists());
        assertFalse(gone.exists());
    }
}
