/*
 * Robolectric tests that start ImagePagerActivity with an intent holding the photo paths, a start
 * position and an origin of "locked" or "filebrowser". They check paging, the slideshow, hiding
 * the bars, share, delete, lock and restore by reading the pager, toasts, started intents,
 * broadcasts and the files on disk. Each test gets a fresh temporary directory set as external
 * storage, and its photos are written under it. The start and open helpers build the activity
 * through setup(). Because the slideshow, delayed clicks and background work run on the main
 * looper, waitForPages, tap and waitSeconds advance it before any assertion.
 */
package com.fenletia.folderlock;

import static com.fenletia.TestSupport.appPreferences;
import static com.fenletia.TestSupport.assertButtonsDoNothingOnceTheLastPhotoIsGone;
import static com.fenletia.TestSupport.assertConfirmedDeleteRemovesShownPhoto;
import static com.fenletia.TestSupport.click;
import static com.fenletia.TestSupport.clickDialogButton;
import static com.fenletia.TestSupport.confirmRestore;
import static com.fenletia.TestSupport.idle;
import static com.fenletia.TestSupport.pager;
import static com.fenletia.TestSupport.returnPickedFolder;
import static com.fenletia.TestSupport.waitFor;
import static com.fenletia.TestSupport.waitSeconds;
import static com.fenletia.TestSupport.writeFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.fenletia.utils.FileBrowserActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The image pager, started with its image_list, pos and from_where
 * extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /**
     * Temporary directory that setUp sets as the external storage root; tearDown deletes it with
     * everything the test wrote, including picked folders such as Pictures.
     */
    private File storage;
    /**
     * Path of the .FolderLock folder under storage. Locked photos are written here, and the lock
     * test expects the moved file here; setUp only builds the path and creates no folder.
     */
    private File lockDir;

    @Before
    public void setUp() throws IOException {
        // A new directory per test keeps files from one test out of the next.
        storage = Files.createTempDirectory("storage").toFile();
        // Set before any activity is built, so paths the activity takes from external storage fall
        // inside this temporary directory.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Joined to storage only after the root exists, so it names a folder inside this test's
        // directory.
        lockDir = new File(storage, ".FolderLock");
    }

    @After
    public void tearDown() throws IOException {
        // Removes the whole tree, so a failed test leaves no photos behind for the next one.
        FileUtils.deleteDirectory(storage);
    }

    /**
     * The lock and restore tests later read "b.jpg" back as file content, so each file written
     * here is expected to contain its own name.
     */
    private static File[] photos(File dir) throws IOException {
        return writeFiles(dir, "a.jpg", "b.jpg", "c.jpg");
    }

    /**
     * Returns the built activity when a test needs no lifecycle control; start is used where a
     * test pauses or restarts it.
     */
    private static ImagePagerActivity open(File[] photos, int pos, String fromWhere) {
        return start(photos, pos, fromWhere).get();
    }

    private static ActivityController<ImagePagerActivity> start(File[] photos, int pos, String fromWhere) {
        // Paths are added in array order, so pos and the pager's item index both point into the
        // same ordering as the File array the test keeps.
        ArrayList<String> list = new ArrayList<>();
        for (File photo : photos) {
            list.add(photo.getAbsolutePath());
        }
        // The three extras are the only input the pager gets here: image_list is the page list,
        // pos the first page and from_where picks the locked or file-browser mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putStringArrayListExtra("image_list", list)
                .putExtra("pos", pos)
                .putExtra("from_where", fromWhere);
        // setup() runs create, start, resume and visible, so the pager and buttons exist when the
        // caller continues.
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
    }

    /** The lock and the restore run in an AsyncTask: idle the main looper until the page is gone. */
    private static void waitForPages(Activity activity, int count) {
        // Tests pass the count expected after one page is removed, for example 2 after starting
        // with 3 photos.
        waitFor(() -> pager(activity).getAdapter().getCount() == count);
    }

    /** A finger's tap: the image passes it on as a click once no second tap can follow. */
    private static void tap(View view) {
        // Both events use this time base, so the up comes 50 ms after the down at the same point
        // (10, 10) inside the view, which a gesture detector reads as one short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second is longer than a double-tap wait, so the single-tap click has been delivered
        // before the test checks the bars.
        waitSeconds(1);
    }

    private static int imageRes(Activity activity, int id) {
        // Robolectric's drawable shadow keeps the resource id the drawable was loaded from, which
        // lets icons be compared as R.mipmap ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesAndPlaysTheSlideshow() throws IOException {
        ImagePagerActivity activity = open(photos(lockDir), 1, "locked");
        // The pager opened at pos 1 from the intent.
        assertEquals(1, pager(activity).getCurrentItem());
        click(activity, R.id.button_forword);
        assertEquals(2, pager(activity).getCurrentItem());
        click(activity, R.id.button_previous);
        // From page 2 three previous clicks go to 1, then 0, then stay at 0, so previous does not
        // wrap round at the first page.
        click(activity, R.id.button_previous);
        click(activity, R.id.button_previous);
        assertEquals(0, pager(activity).getCurrentItem());

        // Starting the slideshow swaps the button icon to the stop icon and shows a toast.
        click(activity, R.id.slideplay);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.slideplay_started)));
        assertEquals(R.mipmap.stop_icon, imageRes(activity, R.id.slideplay));
        waitSeconds(2);
        // Two seconds of looper time move the page once, from 0 to 1.
        assertEquals(1, pager(activity).getCurrentItem());
        click(activity, R.id.slideplay);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.slideplay_stopped)));
        assertEquals(R.mipmap.play_icon, imageRes(activity, R.id.slideplay));
        // Four more seconds after stopping leave the page at 1, which shows no step is still
        // queued.
        waitSeconds(4);
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void aTapOnThePhotoHidesAndShowsTheBars() throws IOException {
        ImagePagerActivity activity = open(photos(lockDir), 0, "locked");
        // The pager opened at page 0, so its first child is that page's view, and the tap goes to
        // the image inside it.
        View image = pager(activity).getChildAt(0).findViewById(R.id.image);
        tap(image);
        // One tap hides both bar views, lid and lid1, as INVISIBLE rather than GONE; the second
        // tap shows them again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lid).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lid1).getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lid1).getVisibility());
    }

    @Test
    public void deleteActsOnThePhotoShownWhenTappedWhileTheSlideshowRuns() throws IOException {
        File[] photos = photos(lockDir);
        ImagePagerActivity activity = open(photos, 0, "locked");
        // The slideshow is running when delete is tapped with page 0 shown.
        click(activity, R.id.slideplay);
        click(activity, R.id.button_delete);
        // Three seconds let the slideshow move on while the dialog is open before the delete is
        // confirmed.
        waitSeconds(3);
        clickDialogButton(DialogAction.POSITIVE);
        // Only photos[0], shown at the tap, is deleted, not the page shown at confirmation.
        assertFalse(photos[0].exists());
        assertTrue(photos[1].exists() && photos[2].exists());
    }

    @Test
    public void theButtonsDoNothingOnceTheLastPhotoIsGone() throws IOException {
        // A one-photo list, so deleting it leaves the pager empty for the shared button check.
        ImagePagerActivity activity = open(writeFiles(lockDir, "a.jpg"), 0, "locked");
        assertButtonsDoNothingOnceTheLastPhotoIsGone(activity);
    }

    @Test
    public void leavingAgainAfterAShareAsksForThePasscode() throws IOException {
        // The controller is kept so the test can drive stop and restart by hand.
        ActivityController<ImagePagerActivity> controller = start(photos(lockDir), 1, "locked");
        click(controller.get(), R.id.button_share);
        // Leaving for the share chooser does not set show_locker.
        controller.pause().stop();
        assertFalse(appPreferences().getBoolean("show_locker", false));
        // A second trip to the background after the return does set it, so the share only excuses
        // one stop.
        controller.restart().resume().pause().stop();
        assertTrue(appPreferences().getBoolean("show_locker", false));
    }

    @Test
    public void sharesTheShownPhotoThroughTheFileProvider() throws IOException {
        ImagePagerActivity activity = open(photos(lockDir), 1, "locked");
        click(activity, R.id.button_share);
        // Share starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is passed as a content URI from the app's FileProvider authority, not as a
        // file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.fenletia.folderlock.provider", uri.getAuthority());
        // Page 1 is b.jpg, so the URI path ends with that locked file's folder and name.
        assertTrue(uri.getPath().endsWith("/.FolderLock/b.jpg"));
    }

    @Test
    public void deletesTheShownPhotoAfterConfirmation() throws IOException {
        File[] photos = photos(lockDir);
        assertConfirmedDeleteRemovesShownPhoto(open(photos, 1, "locked"), photos[1]);
    }

    @Test
    public void locksTheShownPhotoFromTheFileBrowser() throws Exception {
        // Photos in DCIM, outside .FolderLock, as the file browser would show them.
        File[] photos = photos(new File(storage, "DCIM"));
        ImagePagerActivity activity = open(photos, 1, "filebrowser");
        // In filebrowser mode the restore button shows the lock icon and locks the photo instead
        // of restoring it.
        assertEquals(R.mipmap.ic_lock, imageRes(activity, R.id.button_restore));
        click(activity, R.id.button_restore);
        // Locking runs in the background; the page count falling from 3 to 2 marks its end.
        waitForPages(activity, 2);
        assertFalse(photos[1].exists());
        // The photo is moved into .FolderLock with its content unchanged.
        assertEquals("b.jpg", FileUtils.readFileToString(new File(lockDir, "b.jpg"), StandardCharsets.UTF_8));
        // The first broadcast is the scanner request for the old path, so the gallery drops the
        // photo that left DCIM.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photos[1]), scan.getData());
    }

    @Test
    public void restoresTheShownPhotoToThePickedFolder() throws Exception {
        File[] photos = photos(lockDir);
        ImagePagerActivity activity = open(photos, 1, "locked");
        // In locked mode the same button shows the unlock icon.
        assertEquals(R.mipmap.ic_lock_open, imageRes(activity, R.id.button_restore));
        // confirmRestore accepts the restore dialog and returns the folder picker intent.
        Intent picker = confirmRestore(activity);
        assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
        // The picker opens at the storage root.
        assertEquals(storage.getAbsolutePath(), picker.getStringExtra("com.fenletia.folderlock.activity.directoryPath"));

        File pictures = new File(storage, "Pictures");
        // The target folder must exist; the next test shows that a missing one restores nothing.
        pictures.mkdirs();
        returnPickedFolder(activity, picker, pictures);
        waitForPages(activity, 2);
        // The toast is restore_to, a space, then the folder's absolute path.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.restore_to) + " " + pictures.getAbsolutePath()));
        assertFalse(photos[1].exists());
        File restored = new File(pictures, "b.jpg");
        assertEquals("b.jpg", FileUtils.readFileToString(restored, StandardCharsets.UTF_8));
        // The restored file is passed to the media scanner by its path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(restored.getAbsolutePath()));
    }

    @Test
    public void aFolderThatCannotBeWrittenRestoresNothing() throws IOException {
        File[] photos = photos(lockDir);
        ImagePagerActivity activity = open(photos, 1, "locked");
        Intent picker = confirmRestore(activity);
        // This folder is never created, so nothing can be written there.
        returnPickedFolder(activity, picker, new File(storage, "missing"));
        // Nothing runs in the background on this path, so one idle is enough.
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.change_loc)));
        assertTrue(photos[1].exists());
        // The photo stays on disk and all three pages remain.
        assertEquals(3, pager(activity).getAdapter().getCount());
    }
}
