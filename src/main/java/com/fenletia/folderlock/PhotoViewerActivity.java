/*
 * Shows the files from the application object's getAllFiles list as a swipeable full-screen
 * gallery, opening at the file named in the launching intent. The user can step through them, run
 * a two-second slideshow, share, delete, or restore the shown file to a chosen folder. A restore
 * goes through a folder picker. A folder on emulated storage gets a plain File copy and delete,
 * and any other folder is written through a DocumentFile tree the user has granted; if no grant is
 * persisted, a second launcher asks for one. The adapter, the click handler and both result
 * callbacks share allPhotos and the pager position. Every removal drops the current index and
 * calls notifyDataSetChanged so all pages are rebuilt.
 */
package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.fenletia.fragments.LockedFileExplorer;
import com.fenletia.utils.FileBrowserActivity;
import com.fenletia.utils.FileCopyUtils;
import com.fenletia.utils.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick, which branches on the view id, serves all
 * six toolbar buttons.
 */
public class PhotoViewerActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Page i of the pager always shows allPhotos.get(i), so any removal from this list must be
    * followed by notifyDataSetChanged on the adapter.
    */
   private List<File> allPhotos;
   private PhotoViewerAdapter photoViewerAdapter;
   private ViewPager pager;
   /**
    * Starting page, set in onCreate to the index of the first file whose name matches the intent
    * extra; it stays 0 when nothing matches.
    */
   private int selectedPos = 0;
   /**
    * Absolute path returned by the folder picker. The SD card permission callback reads it too, so
    * it relies on the pick callback having stored it first.
    */
   private String selectedDir;
   /**
    * Slideshow state: 0 while stopped, 1 while running. Clicks on slide_play toggle it, and the
    * slideshow runnable resets it at the end.
    */
   private int state;
   /**
    * pickDirectoryLauncher receives the folder picked for a restore; sdCardPermissionLauncher
    * receives the tree the user grants in the system storage picker.
    */
   private ActivityResultLauncher pickDirectoryLauncher;
   private ActivityResultLauncher sdCardPermissionLauncher;
   private ImageView slide_play;
   private Handler handler;
   /**
    * Page index the slideshow last moved to; each tick advances it by one.
    */
   private int slidePosition;
   /**
    * Pending slideshow step, kept in a field so that stop, back and end-of-list can pass it to
    * removeCallbacks.
    */
   private Runnable runnable;
   AppContext appContext;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_photo_viewer);
      appContext = (AppContext) getApplicationContext();
      if (appContext != null) {
         allPhotos = appContext.getAllFiles();
      }
      Intent intent = getIntent();
      String selectedFileName = intent.getStringExtra("SELECTED_PHOTO_FILE_NAME");
      if (allPhotos != null && !allPhotos.isEmpty()) {
         for (int i = 0; i < allPhotos.size(); i++) {
            // Matching is by file name only and ignores case, so the first entry with that name
            // wins. A missing extra gives null, for which equalsIgnoreCase returns false, and the
            // viewer then opens at page 0.
            if (allPhotos.get(i).getName().equalsIgnoreCase(selectedFileName)) {
               selectedPos = i;
               break;
            }
         }
      }
      // initViews must run before performClick, as it assigns slide_play. The launchers must be
      // registered here in onCreate, before the activity is started, as AndroidX requires.
      initViews();
      registerLauncher();
      pager = findViewById(R.id.pager);
      photoViewerAdapter = new PhotoViewerAdapter();
      // The adapter reads allPhotos directly, so the list must be loaded before this point;
      // setCurrentItem then jumps to the matched page.
      pager.setAdapter(photoViewerAdapter);
      pager.setCurrentItem(selectedPos);
      // With state still 0, this click takes the start branch, so the slideshow begins running as
      // soon as the viewer opens.
      slide_play.performClick();
      // Registered with this activity as owner, so the callback is removed automatically when the
      // activity is destroyed.
      getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
   }

   /**
    * Looks up the six toolbar buttons and points each at this activity's onClick. slide_play is
    * kept in a field because onCreate, the stop logic and the back handling all use it.
    */
   private void initViews() {
      ImageView restore = findViewById(R.id.button_restore);
      ImageView delete = findViewById(R.id.button_delete);
      ImageView share = findViewById(R.id.button_share);
      ImageView previous = findViewById(R.id.button_previous);
      slide_play = findViewById(R.id.slide_play);
      ImageView forward = findViewById(R.id.button_forward);
      restore.setOnClickListener(this);
      delete.setOnClickListener(this);
      share.setOnClickListener(this);
      previous.setOnClickListener(this);
      slide_play.setOnClickListener(this);
      forward.setOnClickListener(this);
   }

   /**
    * Registers both result callbacks. The pick callback either moves the file directly or hands
    * off to the permission request. The permission callback repeats the SD card tree resolution on
    * the newly granted URI, persists the grant, and then performs the move.
    */
   @SuppressLint("WrongConstant")
   private void registerLauncher() {
      pickDirectoryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
              result -> {
                 // A cancelled picker, or a result with no data, leaves everything unchanged,
                 // including the export flag set before launch.
                 if (result.getResultCode() == RESULT_OK) {
                    Intent i = result.getData();
                    if (i != null) {
                       selectedDir = i.getStringExtra("com.fenletia.folderlock.activity.directoryPathRet");
                       // Directories outside the emulated storage are written through the SD card tree permission
                       if (!Uri.parse(selectedDir).getPathSegments().get(1).contains("emulated")) {
                          // The most recently persisted grant. Null means no tree has been granted
                          // yet, so the user must be asked before anything can be written.
                          Uri uri = getSDCardPermissionUri();
                          System.out.println("persistedSdCardUri : " + uri);
                          String sdCardPath = getExternalStoragePath(PhotoViewerActivity.this, true);
                          // With no grant, the restore is suspended here. It resumes in
                          // sdCardPermissionLauncher's callback once the user picks a tree, and
                          // that callback reads the selectedDir stored above.
                          if (uri == null) {
                             MainActivity.isPermissionDialogInitiated = true;
                             MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                             takeCardUriPermission(sdCardPath);
                             return;
                          }
                          // Starts at the granted tree. The branches below either walk down to
                          // selectedDir or confirm the tree is already that folder.
                          DocumentFile sdCardDocument = DocumentFile.fromTreeUri(PhotoViewerActivity.this, uri);
                          try {
                             // Decoding makes the encoded ":" and "/" in the tree id visible. For
                             // example, a tree id "ABCD-1234%3ADCIM" decodes to "ABCD-1234:DCIM",
                             // and "ABCD-1234%3ADCIM%2FCamera" decodes into the extra segment
                             // "Camera".
                             Uri decodedUri = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8"));
                             System.out.println("uri : " + decodedUri.toString());
                             List<String> decodedSegments = decodedUri.getPathSegments();
                             String lastItem = decodedSegments.get((decodedSegments.size() - 1));
                             System.out.println("uri : " + lastItem);
                             String path;
                             Uri relativeUri;
                             // A colon in the last segment means it is the volume id, optionally
                             // followed by a folder name; without a colon, the segment is already
                             // a folder name.
                             if (lastItem.contains(":")) {
                                // String.split drops trailing empty strings, so "ABCD-1234:" gives
                                // one part (the grant is the volume root), while "ABCD-1234:DCIM"
                                // gives two.
                                String lastItemParts[] = lastItem.split(":");
                                if (lastItemParts.length == 1) {
                                   // When the root grant is itself the chosen folder,
                                   // sdCardDocument stays the root and no walk is needed.
                                   if (!selectedDir.equalsIgnoreCase(sdCardPath)) {
                                      int sdPathIndex = selectedDir.indexOf(sdCardPath);
                                      // Strips the volume path plus its separator. For example,
                                      // selectedDir "/storage/ABCD-1234/DCIM/Camera" with
                                      // sdCardPath "/storage/ABCD-1234" gives "DCIM/Camera", whose
                                      // segments are DCIM and Camera.
                                      path = selectedDir.substring((sdPathIndex + sdCardPath.length() + 1));
                                      relativeUri = Uri.parse(path);
                                      List<String> relativeSegments = relativeUri.getPathSegments();
                                      for (int j = 0; j < relativeSegments.size(); j++) {
                                         // Descends one level per segment, replacing the document
                                         // with its child of that name, so the loop ends at the
                                         // document for selectedDir.
                                         sdCardDocument = sdCardDocument.findFile(relativeSegments.get(j));
                                      }
                                   }
                                } else {
                                   // For "ABCD-1234:DCIM", directoryName is "DCIM". It is
                                   // compared, ignoring case, with the last name in selectedDir
                                   // only.
                                   String directoryName = lastItemParts[lastItemParts.length - 1];
                                   File selectedDirectory = new File(selectedDir);
                                   if (!directoryName.equalsIgnoreCase(selectedDirectory.getName())) {
                                      String wrong_permission_title = getResources().getString(R.string.sd_wrong_permission_title);
                                      String wrong_permission_msg = getResources().getString(R.string.sd_wrong_permission_msg);
                                      String wrong_permission_ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                      String wrong_permission_cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                                      // Non-cancelable, so the user must choose. OK asks for a new
                                      // grant; Cancel just closes the dialog and the restore is
                                      // abandoned.
                                      MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                                              .title(wrong_permission_title)
                                              .content(wrong_permission_msg)
                                              .positiveText(wrong_permission_ok)
                                              .negativeText(wrong_permission_cancel)
                                              .cancelable(false)
                                              .titleColorRes(R.color.colorPrimaryDark)
                                              .contentColor(getResources().getColor(R.color.dialog_content_color))
                                              .dividerColorRes(R.color.colorPrimaryDark)
                                              .backgroundColorRes(R.color.dialog_bg_color)
                                              .positiveColorRes(R.color.colorPrimaryDark)
                                              .negativeColorRes(android.R.color.black)
                                              .buttonRippleColorRes(R.color.colorPrimaryDark)
                                              .build();
                                      // Sets the same flags as a first request and relaunches the
                                      // tree picker, so the permission callback gets another
                                      // chance to match selectedDir.
                                      infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
                                         infoDialog.cancel();
                                         MainActivity.isPermissionDialogInitiated = true;
                                         MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                                         takeCardUriPermission(sdCardPath);
                                      });
                                      infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> infoDialog.cancel());
                                      infoDialog.show();
                                      // Returning here skips the flag reset at the end of the
                                      // callback, so IS_FILE_EXPORT_IN_PROGRESS stays true while
                                      // the dialog is shown.
                                      return;
                                   } else {
                                      Log.d("PhotoViewerActivity", "User granted the directory right selected by user");
                                   }
                                }
                             } else {
                                // Reached when the decoded id contained a "/", as in
                                // "ABCD-1234:DCIM/Camera", where lastItem is "Camera" and is
                                // compared with the final folder name of selectedDir.
                                File selectedDirectory = new File(selectedDir);
                                if (!lastItem.equalsIgnoreCase(selectedDirectory.getName())) {
                                   String wrong_permission_title = getResources().getString(R.string.sd_wrong_permission_title);
                                   String wrong_permission_msg = getResources().getString(R.string.sd_wrong_permission_msg);
                                   String wrong_permission_ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                   String wrong_permission_cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                                   MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                                           .title(wrong_permission_title)
                                           .content(wrong_permission_msg)
                                           .positiveText(wrong_permission_ok)
                                           .negativeText(wrong_permission_cancel)
                                           .cancelable(false)
                                           .titleColorRes(R.color.colorPrimaryDark)
                                           .contentColor(getResources().getColor(R.color.dialog_content_color))
                                           .dividerColorRes(R.color.colorPrimaryDark)
                                           .backgroundColorRes(R.color.dialog_bg_color)
                                           .positiveColorRes(R.color.colorPrimaryDark)
                                           .negativeColorRes(android.R.color.black)
                                           .buttonRippleColorRes(R.color.colorPrimaryDark)
                                           .build();
                                   infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
                                      infoDialog.cancel();
                                      MainActivity.isPermissionDialogInitiated = true;
                                      MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                                      takeCardUriPermission(sdCardPath);
                                   });
                                   infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> infoDialog.cancel());
                                   infoDialog.show();
                                   return;
                                } else {
                                   Log.d("PhotoViewerActivity", "User granted the directory right selected by user");
                                }
                             }
                          } catch (UnsupportedEncodingException e) {
                             // UTF-8 is a charset every Java platform must support, so this
                             // handler is not expected to run. If it did, the move below would
                             // still use the tree resolved up to that point.
                             e.fillInStackTrace();
                          }
                          Toast toast = Toast.makeText(this, this.getResources().getString(R.string.restore_to) + " " + selectedDir, Toast.LENGTH_LONG);
                          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                          toast.show();
                          // The path is read before the list removal below, because the move runs
                          // later in a scan callback that keeps its own File for this path.
                          String selectedPhotoPath = allPhotos.get(pager.getCurrentItem()).getAbsolutePath();
                          moveFileToDocument(selectedPhotoPath, sdCardDocument);
                          LockedFileExplorer.FILE_RESTORED_OR_DELETED = true;
                          // The entry is dropped right away without waiting for the asynchronous
                          // copy. The current index still points at it because nothing has changed
                          // the pager since the path was read.
                          allPhotos.remove(pager.getCurrentItem());
                          photoViewerAdapter.notifyDataSetChanged();
                          AdManager.getInstance().showInterstitialIfAvailable(this);
                          // This return skips the reset, so after an SD card restore the export
                          // flag stays set.
                          return;
                       } else {
                          File selectedDirectory = new File(selectedDir);
                          // Plain File access is used on emulated storage; canWrite decides
                          // whether the move is tried at all.
                          if (selectedDirectory.canWrite()) {
                             Toast toast = Toast.makeText(this, this.getResources().getString(R.string.restore_to) + " " + selectedDir, Toast.LENGTH_LONG);
                             toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                             toast.show();
                             String selectedPhotoPath = allPhotos.get(pager.getCurrentItem()).getAbsolutePath();
                             File sourceFile = new File(selectedPhotoPath);
                             // The destination keeps the source name, for example
                             // "/storage/emulated/0/Pictures" plus "/" plus "a.jpg".
                             String fullPath = selectedDir + File.separator + sourceFile.getName();
                             File destinationFile = new File(fullPath);
                             // The list changes only when moveFile returns true, which happens
                             // when the copy succeeded, even if the source could not then be
                             // deleted.
                             if (moveFile(sourceFile, destinationFile)) {
                                LockedFileExplorer.FILE_RESTORED_OR_DELETED = true;
                                allPhotos.remove(pager.getCurrentItem());
                                photoViewerAdapter.notifyDataSetChanged();
                             }
                             AdManager.getInstance().showInterstitialIfAvailable(this);
                          } else {
                             // Nothing is moved. The toast asks the user to pick another location,
                             // and the flag is still cleared below.
                             Toast toast = Toast.makeText(this, this.getResources().getString(R.string.change_loc), Toast.LENGTH_LONG);
                             toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                             toast.show();
                          }
                       }
                       // Reached by the emulated-storage path only, because every SD card path
                       // returns before this point.
                       MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
                    }
                 }
              });
      // Runs after the system storage picker returns a tree. Its name checks match the pick
      // callback's, but they apply to the newly chosen URI, and the grant is persisted before the
      // move.
      sdCardPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
              result -> {
                 if (result.getResultCode() == RESULT_OK) {
                    Intent i = result.getData();
                    if (i != null) {
                       // The tree URI the user just granted, which has not yet been persisted.
                       Uri uri = i.getData();
                       System.out.println("uri : " + uri);
                       System.out.println("persistedSdCardUri : " + uri);
                       String sdCardPath = getExternalStoragePath(PhotoViewerActivity.this, true);
                       DocumentFile sdCardDocument = DocumentFile.fromTreeUri(PhotoViewerActivity.this, uri);
                       try {
                          Uri decodedUri = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8"));
                          System.out.println("uri : " + decodedUri.toString());
                          List<String> decodedSegments = decodedUri.getPathSegments();
                          String lastItem = decodedSegments.get((decodedSegments.size() - 1));
                          System.out.println("uri : " + lastItem);
                          Uri relativeUri;
                          String path;
                          if (lastItem.contains(":")) {
                             String lastItemParts[] = lastItem.split(":");
                             if (lastItemParts.length == 1) {
                                // Same walk as in the pick callback: a root grant is followed down
                                // through the segments of selectedDir below the volume path.
                                if (!selectedDir.equalsIgnoreCase(sdCardPath)) {
                                   int sdPathIndex = selectedDir.indexOf(sdCardPath);
                                   path = selectedDir.substring((sdPathIndex + sdCardPath.length() + 1));
                                   relativeUri = Uri.parse(path);
                                   List<String> relativeSegments = relativeUri.getPathSegments();
                                   for (int j = 0; j < relativeSegments.size(); j++) {
                                      sdCardDocument = sdCardDocument.findFile(relativeSegments.get(j));
                                   }
                                }
                             } else {
                                String directoryName = lastItemParts[lastItemParts.length - 1];
                                File selectedDirectory = new File(selectedDir);
                                // A grant for a folder whose name differs from selectedDir's last
                                // name is refused again, and the user is offered another try.
                                if (!directoryName.equalsIgnoreCase(selectedDirectory.getName())) {
                                   String wrong_permission_title = getResources().getString(R.string.sd_wrong_permission_title);
                                   String wrong_permission_msg = getResources().getString(R.string.sd_wrong_permission_msg);
                                   String wrong_permission_ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                   String wrong_permission_cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                                   MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                                           .title(wrong_permission_title)
                                           .content(wrong_permission_msg)
                                           .positiveText(wrong_permission_ok)
                                           .negativeText(wrong_permission_cancel)
                                           .cancelable(false)
                                           .titleColorRes(R.color.colorPrimaryDark)
                                           .contentColor(getResources().getColor(R.color.dialog_content_color))
                                           .dividerColorRes(R.color.colorPrimaryDark)
                                           .backgroundColorRes(R.color.dialog_bg_color)
                                           .positiveColorRes(R.color.colorPrimaryDark)
                                           .negativeColorRes(android.R.color.black)
                                           .buttonRippleColorRes(R.color.colorPrimaryDark)
                                           .build();
                                   infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
                                      infoDialog.cancel();
                                      MainActivity.isPermissionDialogInitiated = true;
                                      MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                                      takeCardUriPermission(sdCardPath);
                                   });
                                   infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> infoDialog.cancel());
                                   infoDialog.show();
                                   // Returning before takePersistableUriPermission means a refused
                                   // tree is not persisted, so getSDCardPermissionUri still
                                   // returns null or the earlier grant.
                                   return;
                                } else {
                                   Log.d("PhotoViewerActivity", "User granted the directory right selected by user");
                                }
                             }
                          } else {
                             File selectedDirectory = new File(selectedDir);
                             if (!lastItem.equalsIgnoreCase(selectedDirectory.getName())) {
                                String wrong_permission_title = getResources().getString(R.string.sd_wrong_permission_title);
                                String wrong_permission_msg = getResources().getString(R.string.sd_wrong_permission_msg);
                                String wrong_permission_ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                String wrong_permission_cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                                MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                                        .title(wrong_permission_title)
                                        .content(wrong_permission_msg)
                                        .positiveText(wrong_permission_ok)
                                        .negativeText(wrong_permission_cancel)
                                        .cancelable(false)
                                        .titleColorRes(R.color.colorPrimaryDark)
                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                        .dividerColorRes(R.color.colorPrimaryDark)
                                        .backgroundColorRes(R.color.dialog_bg_color)
                                        .positiveColorRes(R.color.colorPrimaryDark)
                                        .negativeColorRes(android.R.color.black)
                                        .buttonRippleColorRes(R.color.colorPrimaryDark)
                                        .build();
                                infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
                                   infoDialog.cancel();
                                   MainActivity.isPermissionDialogInitiated = true;
                                   MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
                                   takeCardUriPermission(sdCardPath);
                                });
                                infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> infoDialog.cancel());
                                infoDialog.show();
                                return;
                             } else {
                                Log.d("PhotoViewerActivity", "User granted the directory right selected by user");
                             }
                          }
                       } catch (UnsupportedEncodingException e) {
                          e.fillInStackTrace();
                       }
                       // Gives this package read and write access to the tree so that the
                       // DocumentFile writes below are allowed.
                       grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                       int takeFlags = i.getFlags();
                       // Keeps only the read and write bits from the result flags, since
                       // takePersistableUriPermission accepts just those.
                       takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                       // Persisting the grant lets getSDCardPermissionUri find it on the next
                       // restore, so the picker is skipped next time.
                       getContentResolver().takePersistableUriPermission(uri, takeFlags);
                       Toast toast = Toast.makeText(this, this.getResources().getString(R.string.restore_to) + " " + selectedDir, Toast.LENGTH_LONG);
                       toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                       toast.show();
                       // As in the pick callback, the path is captured before the entry is
                       // removed, and the copy finishes asynchronously.
                       String selectedPhotoPath = allPhotos.get(pager.getCurrentItem()).getAbsolutePath();
                       moveFileToDocument(selectedPhotoPath, sdCardDocument);
                       LockedFileExplorer.FILE_RESTORED_OR_DELETED = true;
                       allPhotos.remove(pager.getCurrentItem());
                       photoViewerAdapter.notifyDataSetChanged();
                       AdManager.getInstance().showInterstitialIfAvailable(this);
                    }
                 }
              });
   }

   /**
    * Returns the URI of the last entry in the persisted-permission list, or null when the list is
    * empty. With several grants, the list order decides which one is used, not which volume it
    * belongs to.
    */
   public Uri getSDCardPermissionUri() {
      List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
      if (!uriPermissions.isEmpty()) {
         return uriPermissions.get(uriPermissions.size() - 1).getUri();
      }
      return null;
   }

   @Override
   public void onClick(View v) {
      // Once every photo is deleted or restored, all six buttons do nothing.
      if (allPhotos.isEmpty()) {
         return;
      }
      if (v.getId() == R.id.button_restore) {
         // A running slideshow would move the pager on before the restore acts on the shown photo.
         if (state == 1) {
            // Called with state 1, this takes the stop branch of slide_play, so the pending
            // slideshow step is cancelled before the dialog opens.
            onClick(slide_play);
         }
         MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                 .title(getResources().getString(R.string.Confirm))
                 .content(getResources().getString(R.string.unhide_message))
                 .positiveText(R.string.ok)
                 .negativeText(R.string.Cancel)
                 .positiveColorRes(R.color.colorPrimaryDark)
                 .negativeColorRes(R.color.colorPrimary)
                 .build();
         infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            if (infoDialog.isShowing()) {
               infoDialog.dismiss();
            }
            // Set before the picker launches. The pick callback clears it on the emulated-storage
            // path, and the back handling clears it too.
            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;
            Intent intent = new Intent(this, FileBrowserActivity.class);
            intent.setAction("com.fenletia.folderlock.activity.SELECT_DIRECTORY_ACTION");
            // The picker starts at the primary external storage root. The chosen path comes back
            // in the directoryPathRet extra.
            intent.putExtra("com.fenletia.folderlock.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
            pickDirectoryLauncher.launch(intent);
         });
         infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            if (infoDialog.isShowing()) {
               infoDialog.dismiss();
            }
         });
         infoDialog.show();
      } else if (v.getId() == R.id.button_delete) {
         if (state == 1) {
            onClick(slide_play);
         }
         MaterialDialog infoDialog = new MaterialDialog.Builder(PhotoViewerActivity.this)
                 .title(getResources().getString(R.string.Confirm))
                 .content(getResources().getString(R.string.delete_message))
                 .positiveText(R.string.ok)
                 .negativeText(R.string.Cancel)
                 .positiveColorRes(R.color.colorPrimaryDark)
                 .negativeColorRes(R.color.colorPrimary)
                 .build();
         infoDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(view -> {
            if (infoDialog.isShowing()) {
               infoDialog.dismiss();
            }
            // Both the delete and the removal read pager.getCurrentItem() before the list changes,
            // so they refer to the same entry. The entry is removed whether or not delete
            // succeeded.
            allPhotos.get(pager.getCurrentItem()).delete();
            LockedFileExplorer.FILE_RESTORED_OR_DELETED = true;
            allPhotos.remove(pager.getCurrentItem());
            photoViewerAdapter.notifyDataSetChanged();
         });
         infoDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(view -> {
            if (infoDialog.isShowing()) {
               infoDialog.dismiss();
            }
         });
         infoDialog.show();
      } else if (v.getId() == R.id.button_share) {
         String selectedImage = allPhotos.get(pager.getCurrentItem()).getAbsolutePath();
         // Scanning the file obtains a content URI for it, which is what the share intent carries.
         // The chooser opens only when the scan reports back.
         MediaScannerConnection.scanFile(getApplicationContext(),
                 new String[]{selectedImage},
                 new String[]{"image/*"},
                 (path, uri) -> {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share image using"));
                 });
      } else if (v.getId() == R.id.button_previous) {
         int currentPos = pager.getCurrentItem();
         // On page 0 nothing happens. Otherwise the pager and selectedPos move back one page.
         if (currentPos > 0) {
            pager.setCurrentItem(currentPos - 1);
            selectedPos = currentPos - 1;
         }
      } else if (v.getId() == R.id.slide_play) {
         if (state == 0) {
            // Starting: the icon switches to stop, and steps begin from the page currently shown.
            state = 1;
            slide_play.setBackgroundResource(R.mipmap.stop_icon);
            slidePosition = pager.getCurrentItem();
            // A Handler made on the UI thread here posts the step back to that thread, so the
            // pager is changed on the UI thread.
            handler = new Handler();
            runnable = new Runnable() {
               @Override
               public void run() {
                  // With 3 photos starting at page 0, the ticks request pages 1, 2 and 3;
                  // ViewPager clamps 3 to the last page, and at the next tick 3 < 3 fails, so the
                  // slideshow stops itself.
                  if (slidePosition < allPhotos.size()) {
                     slidePosition++;
                     pager.setCurrentItem(slidePosition);
                     selectedPos = slidePosition;
                     // The step reschedules itself every 2000 ms until the end test fails or
                     // removeCallbacks cancels it.
                     handler.postDelayed(this, 2000);
                  } else {
                     if (handler != null) {
                        handler.removeCallbacks(runnable);
                        slide_play.setBackgroundResource(R.mipmap.play_icon);
                        state = 0;
                     }
                  }
               }
            };
            // The first step runs 2000 ms after start, so the starting page stays on screen for
            // one full interval.
            handler.postDelayed(runnable, 2000);
         } else {
            // Stopping: handler is null only if the slideshow never started, in which case there
            // is nothing to cancel.
            if (handler != null) {
               handler.removeCallbacks(runnable);
               slide_play.setBackgroundResource(R.mipmap.play_icon);
               state = 0;
            }
         }
      } else if (v.getId() == R.id.button_forward) {
         int currentPos = pager.getCurrentItem();
         // A valid page index is always below size. On the last page the request is one past the
         // end, which ViewPager clamps, so the page stays where it is.
         if (currentPos < allPhotos.size()) {
            pager.setCurrentItem(currentPos + 1);
            selectedPos = currentPos + 1;
         }
      }
   }

   /**
    * Returns the absolute path of the first storage volume whose removable flag equals
    * isRemovable, or null when no volume matches or no path can be read. The method used depends
    * on the API level.
    */
   @TargetApi(Build.VERSION_CODES.N)
   public static String getExternalStoragePath(Context context, boolean isRemovable) {
      StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
      // From API 30, StorageVolume.getDirectory gives the path directly. Volumes that report no
      // directory are skipped and the search continues.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         List storageVolumes = storageManager.getStorageVolumes();
         for (int i = 0; i < storageVolumes.size(); i++) {
            StorageVolume storageVolume = (StorageVolume) storageVolumes.get(i);
            if (isRemovable == storageVolume.isRemovable()) {
               File directory = storageVolume.getDirectory();
               if (directory != null) {
                  return directory.getAbsolutePath();
               }
            }
         }
         return null;
      } else {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24, the public volume list does not exist, so the reflective lookup does
            // the whole search.
            return getExternalStoragePathWithReflection(context, isRemovable);
         }
         // Below API 30 a matching volume's path is only available through reflection
         List storageVolumes = storageManager.getStorageVolumes();
         for (int i = 0; i < storageVolumes.size(); i++) {
            StorageVolume storageVolume = (StorageVolume) storageVolumes.get(i);
            if (isRemovable == storageVolume.isRemovable()) {
               // Once any public volume matches, the path is taken from the reflective lookup,
               // which repeats the removable test over its own list.
               return getExternalStoragePathWithReflection(context, isRemovable);
            }
         }
         return null;
      }
   }

   /**
    * Looks up StorageManager.getVolumeList, StorageVolume.getPath and isRemovable by name and
    * returns the first path whose removable flag matches. Any failure in lookup or invocation is
    * caught, and the result is then null.
    */
   private static String getExternalStoragePathWithReflection(Context context, boolean isRemovable) {
      StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
      try {
         Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
         Method liststorages = storageManager.getClass().getMethod("getVolumeList");
         Method getPath = storageVolumeClass.getMethod("getPath");
         Method isRemovableMtd = storageVolumeClass.getMethod("isRemovable");
         Object result = liststorages.invoke(storageManager);

         // The volume list comes back typed as Object, so java.lang.reflect.Array is used to read
         // its length and its elements.
         for (int i = 0; i < Array.getLength(result); i++) {
            Object storageVolumeElement = Array.get(result, i);
            String path = (String) getPath.invoke(storageVolumeElement);
            boolean isRemovableResult = ((Boolean) isRemovableMtd.invoke(storageVolumeElement)).booleanValue();
            if (isRemovable == isRemovableResult) {
               return path;
            }
         }
      } catch (Exception ex) {
         ex.fillInStackTrace();
      }
      return null;
   }

   /**
    * Takes everything after the last "." as the extension and asks MimeTypeMap for its type. For
    * example, "photo.jpg" gives "jpg". A name with no dot makes lastIndexOf return -1, so the
    * whole name is used.
    */
   public static String getMimeType(String url) {
      String mimeType = null;
      String extension = url.substring(url.lastIndexOf(".") + 1);
      System.out.println("mimeType : " + extension);
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      mimeType = mime.getMimeTypeFromExtension(extension);
      // When the map has no entry, mimeType is null, and every return below passes that null back.
      if (mimeType == null) {
         String imageExtensions[] = {"png", "jpg", "bmp", "gif"};
         List imageExtensionsList = new ArrayList<>(Arrays.asList(imageExtensions));
         String videoExtensions[] = {"mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg"};
         List videoExtensionList = new ArrayList<>(Arrays.asList(videoExtensions));
         String audioExtensions[] = {"aac", "amr", "flac", "m4a", "mp3", "ogg", "wav"};
         List audioExtensionList = new ArrayList<>(Arrays.asList(audioExtensions));
         String docExtensions[] = {"doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite"};
         List extList = new ArrayList<>(Arrays.asList(docExtensions));
         String appExtensions[] = {"apk", "exe", "jar", "lbr", "bin", "arr"};
         List appExtensionList = new ArrayList<>(Arrays.asList(appExtensions));
         if (imageExtensionsList.contains(extension)) {
            return mimeType;
         } else if (videoExtensionList.contains(extension)) {
            return mimeType;
         } else if (audioExtensionList.contains(extension)) {
            return mimeType;
         } else if (extList.contains(extension)) {
            return mimeType;
         } else if (appExtensionList.contains(extension)) {

         }
      }
      return mimeType;
   }

   /**
    * Copies the single file at sourcePath into sdCardDocument and deletes the source. All work happens
    * in the scan callback, after this method has returned.
    */
   private void moveFileToDocument(String sourcePath, DocumentFile sdCardDocument) {
      final File sourceFile = new File(sourcePath);
      // Scanning with null MIME types lets the scanner choose the type. The callback receives a
      // content URI for the file, or null, and all of the copy work runs there.
      MediaScannerConnection.scanFile(PhotoViewerActivity.this,
              new String[]{sourceFile.getAbsolutePath()},
              null,
              (path, uri) -> {
                 String name = sourceFile.getName();
                 ContentResolver resolver = getContentResolver();
                 String mimeType = null;
                 // Without a content URI, the type falls back to the extension lookup in
                 // getMimeType, which can also give null.
                 if (uri == null) {
                    mimeType = getMimeType(name);
                 } else {
                    mimeType = resolver.getType(uri);
                 }
                 System.out.println("mimeType : " + mimeType);
                 // For example, "IMG_1.jpg" becomes "IMG_1", so the display name passed to
                 // createFile carries no extension and the type comes from mimeType.
                 int index = name.lastIndexOf(".");
                 if (index != -1) {
                    name = name.substring(0, index);
                 }
                 // Create the target document inside the granted SD card tree. A failed creation
                 // leaves newFile null
                 DocumentFile newFile = sdCardDocument.createFile(mimeType, name);
                 try {
                    // The new document is written through the content resolver, since files in a
                    // granted tree are reached by URI, not by path.
                    OutputStream output = resolver.openOutputStream(newFile.getUri());
                    if (output != null) {
                       FileCopyUtils.copyToStream(sourceFile, output);
                       // The source is deleted only after the copy returns without throwing, so a
                       // failed write leaves the original in place.
                       sourceFile.delete();
                    }
                 } catch (Exception e) {
                    // Any failure, from opening the stream or from copying, is caught here, and
                    // the source file stays where it was.
                    e.fillInStackTrace();
                 }
              });
   }

   /**
    * Copy first, then delete. A failed copy keeps the source and returns false. A failed delete
    * leaves both files and logs a warning.
    */
   private boolean moveFile(File sourceFile, File destinationFile) {
      try {

         FileCopyUtils.bufferedCopy(sourceFile, destinationFile);

         if (!sourceFile.delete()) {
            Log.w("PhotoViewerActivity", "Unable to delete source file after move: "
                    + sourceFile.getAbsolutePath());
         }
      } catch (IOException e) {
         Log.e("PhotoViewerActivity", "Unable to move file: "
                 + sourceFile.getAbsolutePath(), e);
         return false;
      }
      return true;
   }

   /**
    * From API 24 only: finds the storage volume that holds selectedStorage and asks the user for
    * access to it through sdCardPermissionLauncher. On older versions nothing is launched.
    */
   public void takeCardUriPermission(String selectedStorage) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         File selectedStorageFile = new File(selectedStorage);
         StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
         StorageVolume sv = sm.getStorageVolume(selectedStorageFile);
         Intent intent;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29, the volume's open-document-tree intent is used, with the write grant
            // flag added to the request.
            intent = sv.createOpenDocumentTreeIntent();
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         } else {
            // On API 24 to 28, createAccessIntent(null) asks for access to the volume's root.
            intent = sv.createAccessIntent(null);
         }
         try {
            // If no activity can handle the intent, the exception is caught and no result callback
            // follows.
            sdCardPermissionLauncher.launch(intent);
         } catch (ActivityNotFoundException exception) {
            exception.fillInStackTrace();
         }
      }
   }

   /**
    * Builds one page per entry in allPhotos, each an inflated row whose TouchImageView Glide fills
    * from the file path. getCount reads the list size each time it is called.
    */
   public class PhotoViewerAdapter extends PagerAdapter {
      private PhotoViewerAdapter() {
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // The object passed in is the page view returned by instantiateItem, so removing it from
         // the container is enough.
         container.removeView((View) object);
      }

      @Override
      public int getCount() {
         return allPhotos.size();
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         View view = getLayoutInflater().inflate(R.layout.photo_viewer_pager_row, container, false);
         TouchImageView imageView = view.findViewById(R.id.image);
         String imagePath = allPhotos.get(position).getAbsolutePath();
         Glide.with(PhotoViewerActivity.this).load(imagePath).into(imageView);
         // Adds the inflated page to the container before returning it, as instantiateItem must.
         // The returned view also serves as the page key.
         container.addView(view, 0);
         return view;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // Page key and page view are the same object, so identity decides which view belongs to
         // which page.
         return view.equals(object);
      }

      @Override
      public int getItemPosition(Object object) {
         // Reporting POSITION_NONE for every page makes notifyDataSetChanged rebuild them all, so
         // pages rebind to the shifted indices after a removal.
         return POSITION_NONE;
      }
   }

   /**
    * Back handling clears the export flag, cancels any pending slideshow step so it cannot move
    * the pager after finish, and then closes the viewer.
    */
   OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
         MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
         if (handler != null) {
            handler.removeCallbacks(runnable);
         }
         PhotoViewerActivity.this.finish();
      }
   };
}
