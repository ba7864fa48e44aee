package com.fenletia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Helper for checking app storage permission across API levels.
 */
public final class StoragePermissionHelper {

    private StoragePermissionHelper() {
    }

    /**
     * Returns true if the app has storage access: on Android 11+ (R / API 30+) uses
     * {@link Environment#isExternalStorageManager()}, otherwise checks both READ and WRITE_EXTERNAL_STORAGE.
     */
    public static boolean hasStorageAccess(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
