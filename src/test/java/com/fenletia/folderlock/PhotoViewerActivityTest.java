/*
 * Robolectric tests for PhotoViewerActivity, opened the way the Locked folder tab opens it: the
 * photo list is put into AppContext and the chosen file name into the intent. They check the start
 * position, the slideshow that starts when the viewer opens, share through the media scanner,
 * delete, restore and the back key. Results are read from files on disk, the pager, toasts, and
 * two static flags, MainActivity.IS_FILE_EXPORT_IN_PROGRESS and
 * LockedFileExplorer.FILE_RESTORED_OR_DELETED. Static fields keep their values between tests in
 * one JVM, so setUp writes three new photos under .FolderLock and resets both flags before every
 * test.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.assertButtonsDoNothingOnceTheLastPhotoIsGone;
import static com.fenletia.TestSupport.assertConfirmedDeleteRemovesShownPhoto;
import static com.fenletia.TestSupport.click;
import static com.fenletia.TestSupport.clickDialogButton;
import static com.fenletia.TestSupport.confirmRestore;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pager;
import static com.fenletia.TestSupport.returnPickedFolder;
import static com.fenletia.TestSupport.useEmulatedTempStorage;
import static com.fenletia.TestSupport.waitSeconds;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.fenletia.fragments.LockedFileExplorer;
import com.fenletia.utils.FileBrowserActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo viewer the Locked folder tab opens on a locked photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    /**
     * The storage root that useEmulatedTempStorage returns; tearDown deletes its parent directory.
     */
    private File storage;
    /**
     * a.jpg, b.jpg and c.jpg in list order, so index 1 is b.jpg; one test cuts the array to its
     * first photo before opening.
     */
    private File[] photos;

    @Before
    public void setUp() throws IOException {
        storage = useEmulatedTempStorage();
        photos = writeFiles(new File(storage, ".FolderLock"), "a.jpg", "b.jpg", "c.jpg");
        // Reset so a value left by an earlier restore or delete test cannot pass or fail this one.
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
        LockedFileExplorer.FILE_RESTORED_OR_DELETED = false;
    }

    @After
    public void tearDown() throws IOException {
        // Deletes the parent of storage, not just storage itself.
        FileUtils.deleteDirectory(storage.getParentFile());
    }

    /** Opens the viewer as the Locked folder tab does: the photo list in AppContext, the name in the intent. */
    private PhotoViewerActivity open(String name) {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Arrays.asList alone is fixed-size; the ArrayList copy gives a list that can grow and
        // shrink.
        app.setAllFiles(new ArrayList<>(Arrays.asList(photos)));
        Intent intent = new Intent(app, PhotoViewerActivity.class);
        // The name is matched without case, and an unknown name opens the first photo.
        intent.putExtra("SELECTED_PHOTO_FILE_NAME", name);
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    @Test
    public void stepsAndPlaysTheSlideshow() {
        PhotoViewerActivity activity = open("b.jpg");
        // b.jpg is index 1 in the list.
        assertEquals(1, pager(activity).getCurrentItem());
        // The slideshow starts as the viewer opens and moves a page every 2 s.
        waitSeconds(2);
        // After 2 s the running slideshow moves from 1 to 2.
        assertEquals(2, pager(activity).getCurrentItem());
        // The slideshow is running, so this click stops it.
        click(activity, R.id.slide_play);
        click(activity, R.id.button_previous);
        waitSeconds(4);
        // Four more seconds leave the page at 1, which shows the slideshow is stopped.
        assertEquals(1, pager(activity).getCurrentItem());
        click(activity, R.id.button_previous);
        click(activity, R.id.button_previous);
        // From 1, two previous clicks go to 0 and then stay at 0, with no wrap.
        assertEquals(0, pager(activity).getCurrentItem());
        click(activity, R.id.button_forward);
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void opensAtTheNamedPhotoIgnoringCaseElseAtTheFirst() {
        assertEquals(1, pager(open("B.JPG")).getCurrentItem());
        // "missing.jpg" matches no photo, so the viewer opens at 0.
        assertEquals(0, pager(open("missing.jpg")).getCurrentItem());
    }

    @Test
    public void theSlideshowStopsAfterTheLastPhotoAndCanStartAgain() {
        PhotoViewerActivity activity = open("c.jpg");
        // Opened at the last photo, the slideshow has no page to move to and stops by itself.
        waitSeconds(4);
        click(activity, R.id.button_previous);
        waitSeconds(2);
        // After previous, two more seconds leave the page at 1.
        assertEquals(1, pager(activity).getCurrentItem());
        // Stopped by itself, so this click starts it again rather than stopping it.
        click(activity, R.id.slide_play);
        waitSeconds(2);
        // The restarted slideshow moves from 1 to 2 after 2 s.
        assertEquals(2, pager(activity).getCurrentItem());
    }

    @Test
    public void sharesTheShownPhotoThroughTheMediaScanner() {
        PhotoViewerActivity activity = open("b.jpg");
        // Stopping the slideshow keeps b.jpg shown when share is tapped.
        click(activity, R.id.slide_play);
        click(activity, R.id.button_share);
        // The chooser is started from the scan callback, which Robolectric's scanner never calls.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[1].getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/*"));
    }

    @Test
    public void deletesTheShownPhotoAfterConfirmation() {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.slide_play);
        assertConfirmedDeleteRemovesShownPhoto(activity, photos[1]);
        // Delete also sets the flag that the Locked folder tab reads.
        assertTrue(LockedFileExplorer.FILE_RESTORED_OR_DELETED);
    }

    @Test
    public void restoresTheShownPhotoToThePickedFolder() throws IOException {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.slide_play);
        Intent picker = confirmRestore(activity);
        // The flag is set as soon as the picker is started, while the pick is pending.
        assertTrue(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
        // The picker opens at the external storage root.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                picker.getStringExtra("com.fenletia.folderlock.activity.directoryPath"));

        File pictures = new File(storage, "Pictures");
        pictures.mkdirs();
        returnPickedFolder(activity, picker, pictures);
        idle();

        assertFalse(photos[1].exists());
        assertEquals("b.jpg", FileUtils.readFileToString(new File(pictures, "b.jpg"), StandardCharsets.UTF_8));
        // The restored photo is removed from the pager, so 3 pages become 2.
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.restore_to) + " " + pictures.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The flag is cleared once the restore is done.
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
    }

    @Test
    public void restoreAndDeleteActOnThePhotoShownWhenTappedWhileTheSlideshowRuns() {
        // The slideshow starts at a.jpg, index 0.
        PhotoViewerActivity activity = open("a.jpg");
        click(activity, R.id.button_restore);
        // The slideshow moves on while the dialog waits; the restore must still act on a.jpg,
        // shown when restore was tapped.
        waitSeconds(3);
        clickDialogButton(DialogAction.POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        waitSeconds(3);
        File pictures = new File(storage, "Pictures");
        pictures.mkdirs();
        returnPickedFolder(activity, picker, pictures);
        idle();
        // a.jpg, shown at the tap, is restored, not a later page.
        assertTrue(new File(pictures, "a.jpg").exists());

        click(activity, R.id.slide_play);
        click(activity, R.id.button_delete);
        waitSeconds(3);
        clickDialogButton(DialogAction.POSITIVE);
        // After the restore the list is b.jpg and c.jpg; b.jpg, shown when delete was tapped, is
        // the one deleted.
        assertFalse(photos[1].exists());
        assertTrue(photos[2].exists());
    }

    @Test
    public void theButtonsDoNothingOnceTheLastPhotoIsGone() {
        // Only a.jpg is given to the viewer; b.jpg and c.jpg stay on disk but are not in the list.
        photos = Arrays.copyOf(photos, 1);
        PhotoViewerActivity activity = open("a.jpg");
        assertButtonsDoNothingOnceTheLastPhotoIsGone(activity);
    }

    @Test
    public void aFolderThatCannotBeWrittenKeepsThePhoto() {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.slide_play);
        Intent picker = confirmRestore(activity);
        returnPickedFolder(activity, picker, new File(storage, "missing"));
        idle();

        // A missing folder gives the change_loc toast and does not move the photo.
        assertEquals(activity.getString(R.string.change_loc), ShadowToast.getTextOfLatestToast());
        assertTrue(photos[1].exists());
        assertEquals(3, pager(activity).getAdapter().getCount());
        // The flag is cleared on failure as well.
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
    }

    @Test
    public void backWithThePickerPendingClearsTheExportFlag() {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.button_restore);
        clickDialogButton(DialogAction.POSITIVE);
        // The restore dialog is confirmed and the picker is pending, so the flag is set.
        assertTrue(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back while the pick is pending clears the flag and closes the viewer.
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        assertTrue(activity.isFinishing());
    }
}
