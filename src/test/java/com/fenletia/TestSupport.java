package com.fenletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.folderlock.R;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers the Robolectric tests share: the main looper, storage, preferences, screens and dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Work on background threads posts to the main looper: idle it until condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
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

    /** ShadowEnvironment's emulated/0, made the external storage as /storage/emulated/0 is on a phone. */
    public static File useEmulatedStorage() {
        File storage = ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /**
     * A new /tmp/emulated.../0, made the external storage. The restore treats a folder as internal
     * storage when its second path segment holds "emulated", as in /storage/emulated/0.
     */
    public static File useEmulatedTempStorage() throws IOException {
        File storage = Files.createTempDirectory(Paths.get("/tmp"), "emulated").resolve("0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /** Grants or denies all-files access, the MANAGE_EXTERNAL_STORAGE app op. */
    public static void setAllFilesAccess(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Writes each named file under dir, holding its name as text. */
    public static File[] writeFiles(File dir, String... names) throws IOException {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            FileUtils.writeStringToFile(files[i], names[i], StandardCharsets.UTF_8);
        }
        return files;
    }

    public static SharedPreferences appPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    public static SharedPreferences securityAnswers() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("security_questions", Context.MODE_PRIVATE);
    }

    /** Stores a passcode past the first launch, as an app in use has them. */
    public static void storePasscodeAfterFirstLaunch(String passcode) {
        appPreferences().edit().putString("Password", passcode).putBoolean("First_launch", true).commit();
    }

    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    public static void pressBack(ComponentActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks a button of the latest dialog and returns that dialog. */
    public static MaterialDialog clickDialogButton(DialogAction which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(which).performClick();
        idle();
        return dialog;
    }

    public static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** Taps delete on a photo screen of three photos: declining keeps photo, confirming deletes it and its page. */
    public static void assertConfirmedDeleteRemovesShownPhoto(Activity activity, File photo) {
        click(activity, R.id.button_delete);
        clickDialogButton(DialogAction.NEGATIVE);
        assertTrue(photo.exists());
        click(activity, R.id.button_delete);
        MaterialDialog dialog = clickDialogButton(DialogAction.POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(photo.exists());
        assertEquals(2, pager(activity).getAdapter().getCount());
    }

    /** Deletes the only photo of a photo screen: then share, restore and delete open nothing. */
    public static void assertButtonsDoNothingOnceTheLastPhotoIsGone(Activity activity) {
        click(activity, R.id.button_delete);
        clickDialogButton(DialogAction.POSITIVE);
        assertEquals(0, pager(activity).getAdapter().getCount());
        click(activity, R.id.button_share);
        click(activity, R.id.button_restore);
        click(activity, R.id.button_delete);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps restore on a photo screen and confirms: returns the folder picker's intent. */
    public static Intent confirmRestore(Activity activity) {
        click(activity, R.id.button_restore);
        clickDialogButton(DialogAction.POSITIVE);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Hands the folder picker's answer, folder, back to the activity that started it. */
    public static void returnPickedFolder(Activity activity, Intent picker, File folder) {
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("com.fenletia.folderlock.activity.directoryPathRet", folder.getAbsolutePath()));
    }
}
