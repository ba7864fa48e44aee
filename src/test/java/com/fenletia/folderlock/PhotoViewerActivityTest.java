package com.fenletia.folderlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Issue 7, item 12: the photo viewer the Locked folder tab opens on a locked photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    private File storage;
    private File[] photos;

    @Before
    public void setUp() throws IOException {
        // The restore treats a folder as internal storage when its second path segment holds
        // "emulated", as in /storage/emulated/0.
        storage = Files.createTempDirectory(Paths.get("/tmp"), "emulated").resolve("0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        File lockDir = new File(storage, ".FolderLock");
        photos = new File[]{new File(lockDir, "a.jpg"), new File(lockDir, "b.jpg"), new File(lockDir, "c.jpg")};
        for (File photo : photos) {
            FileUtils.writeStringToFile(photo, photo.getName(), StandardCharsets.UTF_8);
        }
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
        LockedFileExplorer.FILE_RESTORED_OR_DELETED = false;
    }

    @After
    public void tearDown() throws IOException {
        FileUtils.deleteDirectory(storage.getParentFile());
    }

    /** Opens the viewer as the Locked folder tab does: the photo list in AppContext, the name in the intent. */
    private PhotoViewerActivity open(String name) {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.setAllFiles(new ArrayList<>(Arrays.asList(photos)));
        Intent intent = new Intent(app, PhotoViewerActivity.class);
        intent.putExtra("SELECTED_PHOTO_FILE_NAME", name);
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog clickDialog(DialogAction which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void stepsAndPlaysTheSlideshow() {
        PhotoViewerActivity activity = open("b.jpg");
        assertEquals(1, pager(activity).getCurrentItem());
        // The slideshow starts as the viewer opens and moves a page every 2 s.
        waitSeconds(2);
        assertEquals(2, pager(activity).getCurrentItem());
        click(activity, R.id.slide_play);
        click(activity, R.id.button_previous);
        waitSeconds(4);
        assertEquals(1, pager(activity).getCurrentItem());
        click(activity, R.id.button_previous);
        click(activity, R.id.button_previous);
        assertEquals(0, pager(activity).getCurrentItem());
        click(activity, R.id.button_forward);
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void opensAtTheNamedPhotoIgnoringCaseElseAtTheFirst() {
        assertEquals(1, pager(open("B.JPG")).getCurrentItem());
        assertEquals(0, pager(open("missing.jpg")).getCurrentItem());
    }

    @Test
    public void theSlideshowStopsAfterTheLastPhotoAndCanStartAgain() {
        PhotoViewerActivity activity = open("c.jpg");
        waitSeconds(4);
        click(activity, R.id.button_previous);
        waitSeconds(2);
        assertEquals(1, pager(activity).getCurrentItem());
        // Stopped by itself, so this click starts it again rather than stopping it.
        click(activity, R.id.slide_play);
        waitSeconds(2);
        assertEquals(2, pager(activity).getCurrentItem());
    }

    @Test
    public void sharesTheShownPhotoThroughTheMediaScanner() {
        PhotoViewerActivity activity = open("b.jpg");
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
        click(activity, R.id.button_delete);
        clickDialog(DialogAction.NEGATIVE);
        assertTrue(photos[1].exists());
        click(activity, R.id.button_delete);
        MaterialDialog dialog = clickDialog(DialogAction.POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(photos[1].exists());
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertTrue(LockedFileExplorer.FILE_RESTORED_OR_DELETED);
    }

    @Test
    public void restoresTheShownPhotoToThePickedFolder() throws IOException {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.slide_play);
        click(activity, R.id.button_restore);
        clickDialog(DialogAction.POSITIVE);
        assertTrue(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                picker.getStringExtra("com.fenletia.folderlock.activity.directoryPath"));

        File pictures = new File(storage, "Pictures");
        pictures.mkdirs();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("com.fenletia.folderlock.activity.directoryPathRet", pictures.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(photos[1].exists());
        assertEquals("b.jpg", FileUtils.readFileToString(new File(pictures, "b.jpg"), StandardCharsets.UTF_8));
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.restore_to) + " " + pictures.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
    }

    @Test
    public void aFolderThatCannotBeWrittenKeepsThePhoto() {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.slide_play);
        click(activity, R.id.button_restore);
        clickDialog(DialogAction.POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("com.fenletia.folderlock.activity.directoryPathRet", new File(storage, "missing").getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.change_loc), ShadowToast.getTextOfLatestToast());
        assertTrue(photos[1].exists());
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
    }

    @Test
    public void backWithThePickerPendingClearsTheExportFlag() {
        PhotoViewerActivity activity = open("b.jpg");
        click(activity, R.id.button_restore);
        clickDialog(DialogAction.POSITIVE);
        assertTrue(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(MainActivity.IS_FILE_EXPORT_IN_PROGRESS);
        assertTrue(activity.isFinishing());
    }
}
