/*
 * Checks MainActivity's Locked folder tab under Robolectric: its category counts, its lists,
 * opening items, restoring items through FileBrowserActivity as a folder picker, and deleting
 * them. setUp fills .FolderLock of a temporary emulated storage with seven files, grants
 * MANAGE_EXTERNAL_STORAGE and points the public storage directory at that storage so the picker
 * opens in its Download folder. openLockedTab builds the activity, switches to the tab and waits
 * until the counts are filled. restore() selects rows, confirms the dialog and returns the picker
 * intent, which a test answers with receiveResult or returnPickedFolder. A static export flag on
 * MainActivity is cleared before each test.
 */
package com.fenletia.fragments;

import static com.fenletia.TestSupport.clickDialogButton;
import static com.fenletia.TestSupport.findFragment;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pager;
import static com.fenletia.TestSupport.pressBack;
import static com.fenletia.TestSupport.returnPickedFolder;
import static com.fenletia.TestSupport.storePasscodeAfterFirstLaunch;
import static com.fenletia.TestSupport.useEmulatedTempStorage;
import static com.fenletia.TestSupport.waitFor;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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

/**
 * The Locked folder tab of MainActivity, its restore and its delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // tall enough for every row of the list to be laid out
public class LockedFileExplorerTest extends ExplorerTabTestBase {

    /**
     * Root of the temporary emulated storage; its parent is deleted after each test.
     */
    private File storage;
    private File lockDir;
    /**
     * Kept so a test can pause, stop and later restart MainActivity around another activity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws IOException {
        // The folder picker opens in the Download folder of this storage.
        storage = useEmulatedTempStorage();
        // The picker starts in Download under the public storage directory, so that folder falls
        // inside this temporary storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir("0");
        // Granted on the application, where the app's check for all-files access looks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        lockDir = new File(storage, ".FolderLock");
        // Six top-level items (Trip, face.jpg, song.mp3, notes.txt, movie.mp4 and tool.apk) give
        // "All ( 6 )", while Photos counts three because beach.jpg and sea.png inside Trip are
        // counted too.
        writeFiles(lockDir, "Trip/beach.jpg", "Trip/sea.png", "face.jpg", "song.mp3", "notes.txt", "movie.mp4", "tool.apk");
        storePasscodeAfterFirstLaunch("1234");
        // Being static, the flag is reset here so a value left by an earlier test cannot change
        // this one.
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
    }

    @After
    public void tearDown() throws IOException {
        // Deleting the parent of storage removes storage along with it.
        FileUtils.deleteDirectory(storage.getParentFile());
    }

    /** Opens MainActivity on its Locked folder tab and waits for the category counts. */
    private void openLockedTab() {
        // setup() runs the activity through create, start and resume before the tab is switched.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).view.performClick();
        idle();
        explorer = findFragment(activity, LockedFileExplorer.class);
        // The Applications label ends in " )" only once its count has been written, so the counts
        // are known to be filled.
        waitFor(() -> text(R.id.allAppsTV).endsWith(" )"));
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
     */
    private boolean shown(int id) {
        return explorer.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        explorer.requireView().findViewById(id).performClick();
        // Idles so work posted by the click runs before the test goes on.
        idle();
    }

    private void menu(int id) {
        // performIdentifierAction returns false when no handler takes the item, so the assert
        // fails a test whose menu item was not handled.
        assertTrue(toolbarMenu().performIdentifierAction(id, 0));
        idle();
    }

    private MenuItem settingsItem() {
        return toolbarMenu().findItem(R.id.item_setting);
    }

    private String selection() {
        TextView title = activity.findViewById(R.id.toolbar_title);
        // Returns null rather than "" while the title is hidden, so tests write assertNull for "no
        // selection".
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    /** Selects the named rows of All Files, taps restore and confirms: the folder picker starts. */
    private ShadowActivity.IntentForResult restore(String... names) {
        click(R.id.allFilesContainer);
        // The first name starts the selection with a long-press and the rest are added by taps, so
        // names needs at least one element.
        longPress(names[0]);
        for (int i = 1; i < names.length; i++) {
            tap(names[i]);
        }
        menu(R.id.item_restore);
        // After the positive button the app starts the picker for a result, which this captures
        // and checks.
        clickDialogButton(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    @Test
    public void countsCategoriesListsThemAndOpensItems() {
        openLockedTab();
        // Counts by extension: face, beach and sea give 3 photos, and movie.mp4, song.mp3,
        // notes.txt and tool.apk give one each.
        assertEquals("All ( 6 )", text(R.id.allFilesTV));
        assertEquals("Photos ( 3 )", text(R.id.allPhotosTV));
        assertEquals("Videos ( 1 )", text(R.id.allVideosTV));
        assertEquals("Audios ( 1 )", text(R.id.allAudiosTV));
        assertEquals("Documents ( 1 )", text(R.id.allDocumentsTV));
        assertEquals("Applications ( 1 )", text(R.id.allAppsTV));

        click(R.id.photoContainer);
        assertEquals("Photos", text(R.id.categoryTV));
        // The Photos list includes both images inside Trip, so the category lists files, not
        // top-level items.
        assertEquals("3 items", text(R.id.itemCountHeaderTV));
        tap("sea.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The viewer is built from the intent the tap started; its current page must be the tapped
        // photo within the list held by AppContext.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        int page = pager(viewer).getCurrentItem();
        assertEquals("sea.png", ((AppContext) viewer.getApplication()).getAllFiles().get(page).getName());

        // Back from a category list returns to the main category view.
        pressBack(activity);
        assertTrue(shown(R.id.mainCategoryContainer));
        click(R.id.allFilesContainer);
        tap("Trip");
        // A tap on a folder outside a selection opens it; its two images give "2 items", and back
        // returns to All Files.
        assertEquals("All Files/Trip", text(R.id.categoryTV));
        assertEquals("2 items", text(R.id.itemCountHeaderTV));
        pressBack(activity);
        assertEquals("All Files", text(R.id.categoryTV));
        tap("notes.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A non-image file opens through ACTION_VIEW with a content URI of the app's provider,
        // path relative to storage, and a read grant so the viewing app can open it.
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
        // The viewer now covers MainActivity, so main is paused and stopped as it would be on a
        // device.
        main.pause().stop();
        viewer.get().findViewById(R.id.button_delete).performClick();
        clickDialogButton(DialogAction.POSITIVE);
        viewer.get().getOnBackPressedDispatcher().onBackPressed();
        viewer.pause().stop().destroy();
        // Resuming recounts: deleting face.jpg takes Photos from 3 to 2 and All from 6 to 5.
        main.restart().start().resume();
        waitFor(() -> shown(R.id.mainCategoryContainer) && text(R.id.allPhotosTV).equals("Photos ( 2 )"));
        assertEquals("All ( 5 )", text(R.id.allFilesTV));
        assertFalse(new File(lockDir, "face.jpg").exists());
    }

    @Test
    public void restoresTheSelectedItemsToThePickedFolder() {
        openLockedTab();
        // Select is chosen without moving, so the picker returns the Download folder it opened in.
        ShadowActivity.IntentForResult picker = restore("face.jpg", "Trip");
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, picker.intent).setup().get();
        shadowOf(browser).clickMenuItem(R.id.menu_select);
        shadowOf(activity).receiveResult(picker.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // Photos reaches 0 because face.jpg and both images in Trip left the lock folder.
        waitFor(() -> shown(R.id.mainCategoryContainer) && text(R.id.allPhotosTV).equals("Photos ( 0 )"));

        File download = new File(storage, "Download");
        assertEquals("Restoring to " + download, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(download, "face.jpg").isFile());
        assertTrue(new File(download, "Trip/beach.jpg").isFile());
        assertTrue(new File(download, "Trip/sea.png").isFile());
        assertFalse(new File(lockDir, "face.jpg").exists());
        assertFalse(new File(lockDir, "Trip").exists());
        // song.mp3, notes.txt, movie.mp4 and tool.apk remain, hence 4.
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
        // The negative button cancels, so neither item is deleted.
        clickDialogButton(DialogAction.NEGATIVE);
        assertTrue(new File(lockDir, "Trip/sea.png").exists());
        assertTrue(new File(lockDir, "song.mp3").exists());

        menu(R.id.item_delete);
        clickDialogButton(DialogAction.POSITIVE);
        // Each deleted item queues its own recount; the last one leaves these counts.
        waitFor(() -> shown(R.id.mainCategoryContainer) && selection() == null
                && text(R.id.allFilesTV).equals("All ( 4 )") && text(R.id.allPhotosTV).equals("Photos ( 1 )")
                && text(R.id.allAudiosTV).equals("Audios ( 0 )"));
        // After the delete, face.jpg, notes.txt, movie.mp4 and tool.apk remain, which gives the
        // waited-for All 4, Photos 1 and Audios 0.
        assertFalse(new File(lockDir, "Trip").exists());
        assertFalse(new File(lockDir, "song.mp3").exists());
        assertTrue(new File(lockDir, "face.jpg").exists());
    }

    @Test
    public void selectionCountsRowsAndBackLeavesIt() {
        openLockedTab();
        // Before any list is open, restore does nothing; settings opens Settings.
        menu(R.id.item_restore);
        // With no list open, restore shows neither a dialog nor a toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        menu(R.id.item_setting);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.allFilesContainer);
        menu(R.id.item_delete);
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        longPress("face.jpg");
        // The count runs over the six rows of All Files, and the settings item is hidden while a
        // selection is active.
        assertEquals("1 of 6 selected", selection());
        assertFalse(settingsItem().isVisible());
        tap("Trip");
        assertEquals("2 of 6 selected", selection());
        // During a selection, a tap on Trip selects it instead of opening it, so the category
        // stays All Files.
        assertEquals("All Files", text(R.id.categoryTV));
        tap("Trip");
        tap("face.jpg");
        // Deselecting every row keeps the selection mode with a count of 0, and restore then shows
        // no dialog.
        assertEquals("0 of 6 selected", selection());
        menu(R.id.item_restore);
        assertNull(ShadowDialog.getLatestDialog());

        // Back ends the selection and stays in the list; taps open rows again.
        pressBack(activity);
        // Back ends the selection and brings the settings item back while the list stays open.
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
        // A cancelled pick leaves the files in the lock folder.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(new File(lockDir, "face.jpg").exists());

        // Ends the selection left by the cancelled restore, so the next restore() starts from
        // none.
        pressBack(activity);
        picker = restore("face.jpg");
        File gone = new File(storage, "Gone");
        // The picked folder does not exist, so the app refuses it with a toast instead of creating
        // it.
        returnPickedFolder(activity, picker.intent, gone);
        idle();
        assertEquals("This folder cannot be written to. Please choose another location.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(lockDir, "face.jpg").exists());
        assertFalse(gone.exists());
    }
}
