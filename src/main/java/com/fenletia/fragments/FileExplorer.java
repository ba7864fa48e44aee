/*
 * Lists the folders and files of either primary shared storage or a removable card. The listing is
 * either a plain folder tree or the set of folders that hold photos, videos, audio, documents or
 * applications. Selected entries are moved into a ".FolderLock" folder under the primary storage
 * root. Clicks on the category and storage views queue a FileExplorerActionTask on one worker
 * thread through runAsync. The scan*Body methods gather a file array and pass it to showAllFiles,
 * which rebuilds data and posts tasks to the main looper that hand the rows to FileManagerAdapter
 * and set the header. Current folder, category label and category type are fields shared by
 * scanning, back navigation and locking, and card deletes go through the DocumentFile tree the
 * user grants in the system picker.
 */
package com.fenletia.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.fenletia.dataprovider.FileExplorerDataProvider;
import com.fenletia.folderlock.AdManager;
import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;
import com.fenletia.utils.FileCopyUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Fragment whose view lifecycle drives everything else. onViewCreated wires the views, finds both
 * storage roots, restores the sort radios and requests the first listing, then registers the menu.
 * onDestroyView stops the worker thread. Back presses are routed in through updateFileBrowser,
 * whose string result tells the caller whether to leave.
 */
public class FileExplorer extends Fragment implements View.OnClickListener {

    /**
     * Sorting panel, shown together with alphaLayer as a dimming layer; updateFileBrowser and
     * hideSortingView hide both and clear isSortingViewVisible.
     */
    LinearLayout filerView;
    /**
     * Picks which root and current-folder pair the scans, back navigation, moves and deletes use.
     * Only onClick assigns it, from the two storage buttons.
     */
    STORAGE_SELECTION_STATE storage_selection_state;
    FileManagerAdapter fileManagerAdapter;
    /**
     * Folder that a card grant is checked against in handleSdCardPermissionResult; the granted
     * tree's last name part is compared with this path's last name part. Starts null.
     */
    String selectedDir = null;
    private LinearLayout importingFileContainer;
    private TextView movingFileLabel;
    private TextView itemCountHeaderTV, selectedFileCategoryTV;
    private TextView noItemFound;
    RelativeLayout allFilesContainer;
    private RelativeLayout photoContainer, videoContainer, audioContainer, documentContainer, applicationContainer;
    private LinearLayout storageSelectionContainer;
    private View storageSelectionSeparator;
    RelativeLayout alphaLayer;
    private TextView sdStorage,internalStorage;
    private RecyclerView fileExplorerRecyclerView;
    private RadioGroup radioGroupCriteria, radioGroupOrder;
    /**
     * Header label of the current view. updateFileBrowser cuts it at its last "/" when going up,
     * so "Documents/0" becomes "Documents", and a label with no "/" marks the top of a view.
     */
    String selectedCategory;
    /**
     * Set by the scans to "All", "Photo", "Video", "Audio", "Documents" or "Application". It
     * decides how showAllFiles counts folder rows, how updateFileBrowser reloads, and how
     * lockFileAndFolders moves a selected folder.
     */
    String selectedCategoryMimeType;
    /**
     * Current folder on primary storage. Each scan resets it to ROOT_DIRECTORY_PATH, and back
     * navigation replaces it with its parent.
     */
    String CHOSEN_DIR_PATH;
    /**
     * Card counterpart of CHOSEN_DIR_PATH, reset to ROOT_SD_CARD_PATH by the scans and moved to
     * its parent by back navigation.
     */
    String CHOSEN_SD_CARD_DIR_PATH;
    /**
     * isLongPressed marks selection mode and isSortingViewVisible the open sorting panel. The
     * other two mirror the radio choices, but showAllFiles sorts by the saved preference values,
     * not by these fields.
     */
    boolean isLongPressed = false, isFolderNameRBSelected = true, isAscendingSelected = true, isSortingViewVisible = false;
    /**
     * One row per entry of the current listing, built anew by each showAllFiles.
     */
    ArrayList<FileExplorerDataProvider> data;
    SearchView searchView;
    /**
     * Set by publishResults to whether the last query was non-empty, so a back press first clears
     * an active search before leaving the folder.
     */
    private boolean isFileManagerSearchActivated = false;
    /**
     * Preference store read again by each showAllFiles call for the keys "IS_FILE_NAME_SELECTED"
     * and "IS_ASCENDING".
     */
    SharedPreferences sortingPhotoPref;
    MenuItem searchMenuItem, sortMenuItem;
    /**
     * Set in displayData from getExternalStorageDirectory; back navigation on primary storage
     * stops here.
     */
    private String ROOT_DIRECTORY_PATH;
    /**
     * Null when external storage is not mounted or no removable volume path is found. In that case
     * the storage selector stays hidden, so SD_CARD cannot be chosen.
     */
    String ROOT_SD_CARD_PATH;
    /**
     * Tree from the last card grant, or a folder inside it once handleSdCardPermissionResult walks
     * down to selectedDir. Null until a grant arrives. moveFile and lockFileAndFolders delete card
     * entries through it.
     */
    DocumentFile documentFile = null;
    /**
     * Registered in initViews, which runs from onViewCreated before the fragment starts; AndroidX
     * only allows registerForActivityResult before the STARTED state.
     */
    private ActivityResultLauncher<Intent> sdCardPermissionLauncher;
    /**
     * Single worker thread created lazily by ensureExecutor; it is null again after onDestroyView
     * until the next runAsync.
     */
    private ExecutorService executorService;
    /**
     * Static, so it outlives this fragment. onFilesLocked sets it to true after each lock run.
     */
    public static boolean NEED_TO_UPDATE_LOCKED_FOLDER;

    /**
     * The Fragment base class inflates fragment_file_explorer for this fragment, so onViewCreated
     * receives that layout.
     */
    public FileExplorer() {
        super(R.layout.fragment_file_explorer);
    }

    /**
     * Chooses primary storage or the card for every path-dependent branch. For example, it selects
     * CHOSEN_DIR_PATH or CHOSEN_SD_CARD_DIR_PATH, and rename or copy in directoryMove.
     */
    public enum STORAGE_SELECTION_STATE {
        PRIMARY_STORAGE,
        SD_CARD
    }

    /**
     * Looks up the views and attaches listeners. The six category containers and the two storage
     * labels all route to onClick. The radio listeners get code 0 for the criteria group and 1 for
     * the order group. alphaLayer and filerView start invisible, so the sorting panel opens only
     * when asked.
     */
    @SuppressLint("WrongConstant")
    private void initViews(View view) {

        allFilesContainer = view.findViewById(R.id.allFilesContainer);
        allFilesContainer.setOnClickListener(this);
        photoContainer = view.findViewById(R.id.photoContainer);
        photoContainer.setOnClickListener(this);
        videoContainer = view.findViewById(R.id.videoContainer);
        videoContainer.setOnClickListener(this);
        audioContainer = view.findViewById(R.id.audioContainer);
        audioContainer.setOnClickListener(this);
        documentContainer = view.findViewById(R.id.documentContainer);
        documentContainer.setOnClickListener(this);
        applicationContainer = view.findViewById(R.id.applicationContainer);
        applicationContainer.setOnClickListener(this);
        noItemFound = view.findViewById(R.id.noItemFound);
        selectedFileCategoryTV = view.findViewById(R.id.selectedFileCategoryTV);
        itemCountHeaderTV = view.findViewById(R.id.itemCountHeaderTV);
        fileExplorerRecyclerView = view.findViewById(R.id.fileExplorerRecyclerView);
        storageSelectionContainer = view.findViewById(R.id.storageSelectionContainer);
        storageSelectionSeparator = view.findViewById(R.id.storageSelectionSeperator);
        internalStorage = view.findViewById(R.id.internalStorage);
        internalStorage.setOnClickListener(this);
        sdStorage = view.findViewById(R.id.sdStorage);
        sdStorage.setOnClickListener(this);
        alphaLayer = view.findViewById(R.id.alphaLayer);
        alphaLayer.setVisibility(View.INVISIBLE);
        filerView = view.findViewById(R.id.filerView);
        filerView.setVisibility(View.INVISIBLE);
        alphaLayer.setOnClickListener(new SettingsClickListener(this, 3));
        radioGroupCriteria = view.findViewById(R.id.radioGroupCriteria);
        radioGroupOrder = view.findViewById(R.id.radioGroupOrder);
        radioGroupCriteria.setOnCheckedChangeListener(new FileExplorerRadioListener(this, 0));
        radioGroupOrder.setOnCheckedChangeListener(new FileExplorerRadioListener(this, 1));
        Button applySorting = view.findViewById(R.id.applySorting);
        applySorting.setOnClickListener(new FileExplorerSortClickListener(this));
        importingFileContainer = view.findViewById(R.id.importingFileContainer);
        movingFileLabel = view.findViewById(R.id.movingFileLabel);
        sdCardPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ExplorerResultCallback(this, 2));
    }

    /**
     * Resolves the two storage roots, shows the storage selector only when a card root exists, and
     * restores the sort radios from preferences. It then requests the first listing. It must run
     * after initViews, because it checks radios and clicks views that initViews looked up.
     */
    private void displayData() {
        ROOT_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        final String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            // The card root is looked for only when primary external storage reports
            // MEDIA_MOUNTED; any other state leaves it null.
            ROOT_SD_CARD_PATH = getExternalStoragePath(requireActivity(), true);
        } else {
            ROOT_SD_CARD_PATH = null;
        }

        if (ROOT_SD_CARD_PATH == null) {
            storageSelectionContainer.setVisibility(View.GONE);
            storageSelectionSeparator.setVisibility(View.GONE);
        } else {
            storageSelectionContainer.setVisibility(View.VISIBLE);
            storageSelectionSeparator.setVisibility(View.VISIBLE);
        }
        sortingPhotoPref = requireActivity().getSharedPreferences("SHORTING_PHOTO_PREF", Context.MODE_PRIVATE);
        // Both keys default to false, so without saved values the radios show count-based sorting
        // in descending order.
        boolean isFileNameSelected = sortingPhotoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAscendingSelected = sortingPhotoPref.getBoolean("IS_ASCENDING", false);
        // RadioGroup.check notifies the listener set in initViews when the checked id changes.
        if (isFileNameSelected) {
            radioGroupCriteria.check(R.id.folderNameRB);
        } else {
            radioGroupCriteria.check(R.id.photoCountRB);
        }

        if (isAscendingSelected) {
            radioGroupOrder.check(R.id.ascendingRB);
        } else {
            radioGroupOrder.check(R.id.descendingRB);
        }
        final Context context = requireActivity();
        Objects.requireNonNull(context);

        final Context applicationContext = context.getApplicationContext();
        // The layout manager is set before the first listing is requested, so the adapter attached
        // later has one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(applicationContext);
        fileExplorerRecyclerView.setLayoutManager(linearLayoutManager);
        // performClick runs onClick at once. That sets PRIMARY_STORAGE and then clicks
        // allFilesContainer, so the first listing is the All view of primary storage.
        internalStorage.performClick();
    }

    private void registerMenu() {
        // The provider is bound to the view lifecycle, so it shows only while RESUMED and is
        // removed with the view.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    /**
     * Builds a new single-thread executor on first use or after shutdownExecutor, so runAsync
     * works again after the view is recreated.
     */
    private void ensureExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones. The field is then nulled so
     * ensureExecutor makes a fresh one.
     */
    private void shutdownExecutor() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        executorService = null;
    }

    /**
     * Tasks run one at a time in the order queued, so a scan and a lock never run at the same
     * time.
     */
    final void runAsync(Runnable task) {
        ensureExecutor();
        executorService.execute(task);
    }

    /**
     * Built with the fragment and registered by registerMenu for each new view.
     */
    MenuProvider menuProvider = new FileExplorerMenuProvider(this);

    /**
     * Handles a back press in priority order: close the sorting panel, leave selection mode, clear
     * the search, and go up one folder. It returns "exit" only at the top of a view: the current
     * path equals the storage root and the label holds no "/". Every other path returns "no exit".
     */
    @SuppressLint("NotifyDataSetChanged")
    public String updateFileBrowser() {
        if (isSortingViewVisible) {
            isSortingViewVisible = false;
            alphaLayer.setVisibility(View.GONE);
            filerView.setVisibility(View.GONE);
            return "no exit";
        } else if (isLongPressed) {
            isLongPressed = false;
            if (fileManagerAdapter != null) {
                ArrayList<FileExplorerDataProvider> dataFiltered = fileManagerAdapter.getDataFiltered();
                for (int i = 0; i < dataFiltered.size(); i++) {
                    dataFiltered.get(i).setFileSelected(false);
                }
                if (fileManagerAdapter != null) {
                    fileManagerAdapter.notifyDataSetChanged();
                }
                ((MainActivity) requireActivity()).removeSelectionAtToolbar();
                showMenu();
            }


        } else if (isFileManagerSearchActivated) {
            // An empty filter query restores the full data list; publishResults also clears the
            // flag, but it is cleared here at once.
            if (fileManagerAdapter != null) {
                fileManagerAdapter.getFilter().filter("");
            }
            isFileManagerSearchActivated = false;

        } else {
            // Below the root, the label needs a "/" because substring cuts at its last one.
            if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
                // The storage root opened as a row of a category view ("Documents/0") is a folder
                // like any other: its label holds a "/".
                if (CHOSEN_DIR_PATH.equals(ROOT_DIRECTORY_PATH) && !selectedCategory.contains("/")) {
                    return "exit";
                } else {
                    // Going up trims both the label and the path. For example, "Documents/0"
                    // becomes "Documents" and "/storage/emulated/0/Music" becomes
                    // "/storage/emulated/0".
                    selectedCategory = selectedCategory.substring(0, selectedCategory.lastIndexOf("/"));
                    CHOSEN_DIR_PATH = new File(CHOSEN_DIR_PATH).getParent();
                    // In All mode the parent is listed here on the calling thread. showAllFiles
                    // still posts its view updates through the main looper.
                    if (selectedCategoryMimeType.equalsIgnoreCase("All")) {
                        File chosenDirectory = new File(CHOSEN_DIR_PATH);
                        File[] files = chosenDirectory.listFiles();
                        ArrayList<File> myFiles = new ArrayList<>(Arrays.asList(files));

                        // Filter out hidden files and the "Android" folder
                        for (int i = myFiles.size() - 1; i >= 0; i--) {
                            // Walking backwards lets remove(i) drop an entry without shifting the
                            // ones not yet visited. Only folders are dropped here: those named
                            // "Android" in any case, or starting with "." or "-". Hidden plain
                            // files are skipped later by showAllFiles.
                            File file = myFiles.get(i);
                            if (file.isDirectory()) {
                                String name = file.getName();
                                if (name.startsWith(".") || name.equalsIgnoreCase("Android") || (name.startsWith("-"))) {
                                    myFiles.remove(i);
                                }
                            }
                        }
                        showAllFiles(myFiles.toArray(new File[myFiles.size()]));
                    } else {
                        // In a category view, clicking the category again rescans that category
                        // from the storage root, so the list returns to its folder view.
                        if (selectedCategoryMimeType.equalsIgnoreCase("Photo")) {
                            photoContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Video")) {
                            videoContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Audio")) {
                            audioContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Documents")) {
                            documentContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Application")) {
                            applicationContainer.performClick();
                        }
                    }
                }
            } else {
                // Card twin of the primary branch. It compares and trims CHOSEN_SD_CARD_DIR_PATH
                // against ROOT_SD_CARD_PATH in the same way.
                if (CHOSEN_SD_CARD_DIR_PATH.equals(ROOT_SD_CARD_PATH) && !selectedCategory.contains("/")) {
                    return "exit";
                } else {
                    selectedCategory = selectedCategory.substring(0, selectedCategory.lastIndexOf("/"));
                    CHOSEN_SD_CARD_DIR_PATH = new File(CHOSEN_SD_CARD_DIR_PATH).getParent();
                    if (selectedCategoryMimeType.equalsIgnoreCase("All")) {
                        File chosenDirectory = new File(CHOSEN_SD_CARD_DIR_PATH);
                        File[] files = chosenDirectory.listFiles();
                        ArrayList<File> myFiles = new ArrayList<>(Arrays.asList(files));

                        // Filter out hidden files and the "Android" folder
                        for (int i = myFiles.size() - 1; i >= 0; i--) {
                            File file = myFiles.get(i);
                            if (file.isDirectory()) {
                                String name = file.getName();
                                if (name.startsWith(".") || name.equalsIgnoreCase("Android") || (name.startsWith("-"))) {
                                    myFiles.remove(i);
                                }
                            }
                        }
                        showAllFiles(myFiles.toArray(new File[myFiles.size()]));
                    } else {
                        if (selectedCategoryMimeType.equalsIgnoreCase("Photo")) {
                            photoContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Video")) {
                            videoContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Audio")) {
                            audioContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Documents")) {
                            documentContainer.performClick();
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Application")) {
                            applicationContainer.performClick();
                        }
                    }
                }
            }
        }
        return "no exit";
    }

    /**
     * Shows the search and sort items together. Both items must already be assigned before this is
     * called.
     */
    private void showMenu() {
        searchMenuItem.setVisible(true);
        sortMenuItem.setVisible(true);
    }

    /**
     * Hidden while rows are being selected; updateFileBrowser and onFilesLocked bring the items
     * back through showMenu.
     */
    private void hideMenu() {
        searchMenuItem.setVisible(false);
        sortMenuItem.setVisible(false);
    }

    /**
     * The order matters: the views must exist before displayData checks radios and clicks views,
     * and the menu is added last.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        displayData();
        registerMenu();
    }

    /**
     * Stops the worker together with the view, so tasks still queued are dropped and do not run
     * against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shutdownExecutor();
    }

    /**
     * Clears the export flag on each resume unless a permission dialog has started. The two
     * permission-confirm methods set both flags before launching the picker, so coming back from
     * the picker keeps the export flag set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!MainActivity.isPermissionDialogInitiated) {
            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
        }
    }

    /**
     * Binds rows from dataFiltered, which is either the full data list or the subset left by a
     * search. It also supplies the name filter and the long-press selection.
     */
    public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.ViewHolder> implements Filterable {

        /**
         * Taken from data when the adapter is built. refreshFileList swaps it for each later
         * listing, and publishResults swaps it for each search.
         */
        ArrayList<FileExplorerDataProvider> dataFiltered = data;

        public FileManagerAdapter() {
        }

        /**
         * Inflating with the parent but without attaching lets the RecyclerView add the row itself
         * while the row keeps its layout parameters.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View rowView = getLayoutInflater().inflate(R.layout.file_explorer_row, viewGroup, false);
            return new ViewHolder(rowView);
        }

        /**
         * Fills a row by its type. Folder rows show a folder icon, name and item count; file rows
         * show a type icon or thumbnail, name and size. Every row shows a date and the selection
         * overlay.
         */
        @Override
        @SuppressLint("Range")
        public void onBindViewHolder(ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            String mimeType = dataFiltered.get(position).getMimeType();
            String filePath = dataFiltered.get(position).getFilePath();
            boolean isFromSDCard = dataFiltered.get(position).isFromSDCard();
            Drawable drawable;
            if (mimeType.equalsIgnoreCase("Folder")) {
                viewHolder.thumbnail.setImageResource(R.mipmap.folder);
                String folderName = dataFiltered.get(position).getFolderName();
                viewHolder.folderName.setText(folderName);
                String fileCount = dataFiltered.get(position).getFileCount();
                // The count is a string, so it is parsed to choose the label. For example, "1"
                // gets the singular item string, while "0" or "5" get the plural.
                fileCount += " " + (Integer.parseInt(fileCount) == 1 ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
                viewHolder.folderCount.setText(fileCount);

            } else {
                // Photos and videos hand the file path to Glide, which loads a thumbnail into the
                // row's image view.
                if (mimeType.equalsIgnoreCase("Photo")) {
                    Glide.with(requireActivity()).load(filePath).into(viewHolder.thumbnail);
                } else if (mimeType.equalsIgnoreCase("Video")) {
                    Glide.with(requireActivity()).load(filePath).into(viewHolder.thumbnail);
                } else if (mimeType.equalsIgnoreCase("Audio")) {
                    try {
                        // Looks up the MediaStore audio row whose DATA column equals this file
                        // path, to find its album id.
                        Cursor cursor = requireActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, MediaStore.Audio.Media.TITLE + " ASC");
                        String albumId = null;
                        if (cursor != null && cursor.getCount() > 0) {
                            // When several rows match, only the first one, sorted by title, is
                            // used.
                            cursor.moveToFirst();
                            // get album id
                            albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            System.out.println("albumId : " + albumId);
                        }
                        // close the cursor, also when it holds no row
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (albumId == null) {
                            drawable = getResources().getDrawable(R.drawable.music);
                            DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                            viewHolder.thumbnail.setImageDrawable(drawable);
                        } else {
                            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), Long.parseLong(albumId));
                            drawable = getResources().getDrawable(R.drawable.music);
                            DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                            Glide.with(requireActivity()).load(uri).fallback(drawable).error(drawable).into(viewHolder.thumbnail);
                        }
                    } catch (SQLiteException e) {
                        e.fillInStackTrace();
                        drawable = getResources().getDrawable(R.drawable.music);
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                        viewHolder.thumbnail.setImageDrawable(drawable);
                    } catch (IllegalArgumentException e) {
                        drawable = getResources().getDrawable(R.drawable.music);
                        DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                        viewHolder.thumbnail.setImageDrawable(drawable);
                    }
                } else if (mimeType.equalsIgnoreCase("Documents")) {
                    drawable = getResources().getDrawable(R.drawable.file_document_outline);
                    DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                    viewHolder.thumbnail.setImageDrawable(drawable);
                } else if (mimeType.equalsIgnoreCase("Application")) {
                    drawable = getResources().getDrawable(R.drawable.application);
                    DrawableCompat.setTint(drawable, getResources().getColor(R.color.icon_color));
                    viewHolder.thumbnail.setImageDrawable(drawable);
                }
                // File rows reuse the folderName and folderCount views for the file name and its
                // size text from getSize.
                String fileName = dataFiltered.get(position).getFileName();
                viewHolder.folderName.setText(fileName);
                String fileSize = dataFiltered.get(position).getFileSize();
                viewHolder.folderCount.setText(fileSize);
            }

            String date = dataFiltered.get(position).getDate();
            viewHolder.dateTV.setText(date);

            // Both overlays follow the row's selection flag, so a rebind after a toggle shows the
            // current state.
            if (dataFiltered.get(position).isFileSelected()) {
                viewHolder.alphaLayer.setVisibility(View.VISIBLE);
                viewHolder.checkLayer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alphaLayer.setVisibility(View.INVISIBLE);
                viewHolder.checkLayer.setVisibility(View.INVISIBLE);
            }

            // The listener holds the position and type from this bind. notifyDataSetChanged
            // rebinds rows, so the values stay current after a list swap.
            viewHolder.folderRootContainer.setOnClickListener(new FileExplorerRowClickListener(this, position, mimeType));
        }

        @Override
        public int getItemCount() {
            return dataFiltered.size();
        }

        /**
         * Returns a new Filter on each call. Search and updateFileBrowser both drive the list
         * through filter(), whose two halves run on different threads.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // publishResults runs on the main thread, so dataFiltered and the search flag are
                    // swapped and the count header updated there.
                    dataFiltered = (ArrayList) filterResults.values;
                    // An empty query ends search mode, and any other query starts it.
                    isFileManagerSearchActivated = charSequence.length() > 0;
                    notifyDataSetChanged();
                    // The header counts the filtered rows, so during a search it shows the number
                    // of matches, for example "3 items".
                    int folderCountInt = dataFiltered.size();
                    System.out.println("folderCountInt : " + folderCountInt);
                    String folderCount = String.valueOf(folderCountInt);
                    // use the singular label only for exactly one item
                    folderCount += " " + (folderCountInt == 1 ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
                    itemCountHeaderTV.setText(folderCount);
                }

                @Override
                public FilterResults performFiltering(CharSequence charSequence) {
                    // performFiltering runs on a worker thread and leaves the adapter's fields to
                    // publishResults. An empty query gives the full data and ends search mode.
                    // Otherwise the result holds the rows whose file name contains the query,
                    // ignoring case, so "img" matches "IMG_01.jpg".
                    String charString = charSequence.toString();
                    System.out.println("charString : " + charString);
                    System.out.println("charString : " + isFileManagerSearchActivated);
                    FilterResults filterResults = new FilterResults();
                    if (charString.isEmpty() || charSequence.length() == 0) {
                        filterResults.values = getExplorer().data;
                    } else {
                        ArrayList<FileExplorerDataProvider> matches = new ArrayList();
                        // Walks data, not dataFiltered, so each query filters the whole listing
                        // rather than the previous matches.
                        Iterator<FileExplorerDataProvider> it = data.iterator();
                        while (it.hasNext()) {
                            FileExplorerDataProvider row = it.next();

                            if (row.getFileName().toLowerCase().contains(charString.toLowerCase())) {
                                matches.add(row);
                            }
                        }
                        filterResults.values = matches;
                    }
                    return filterResults;
                }
            };
        }

        /**
         * Holds one row's views. Long presses on any part of the row go through onLongClick.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
            ImageView thumbnail;
            TextView dateTV, folderName, folderCount;
            RelativeLayout alphaLayer, checkLayer, sdLayer;
            LinearLayout folderRootContainer;

            public ViewHolder(View view) {
                super(view);
                view.setOnLongClickListener(this);
                folderRootContainer = view.findViewById(R.id.folderRootContainer);
                thumbnail = view.findViewById(R.id.thumbnail);
                folderName = view.findViewById(R.id.folderName);
                dateTV = view.findViewById(R.id.dateTV);
                folderCount = view.findViewById(R.id.folderCount);
                alphaLayer = view.findViewById(R.id.alphaLayer);
                checkLayer = view.findViewById(R.id.checkLayer);
                sdLayer = view.findViewById(R.id.sdLayer);
            }

            /**
             * Each long press enters selection mode and flips the pressed row. It then counts the
             * selected rows among those shown and passes both numbers to the toolbar. For example,
             * two selected of seven shown gives (2, 7).
             */
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public boolean onLongClick(View view) {
                isLongPressed = true;
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                    searchMenuItem.collapseActionView();
                }
                int position = getAdapterPosition();
                dataFiltered.get(position).setFileSelected(!dataFiltered.get(position).isFileSelected());
                notifyDataSetChanged();
                hideMenu();
                int selectedCount = 0;
                for (int i = 0; i < dataFiltered.size(); i++) {
                    if (dataFiltered.get(i).isFileSelected()) {
                        selectedCount++;
                    }
                }
                ((MainActivity) requireActivity()).setSelectionAtToolbar(selectedCount, dataFiltered.size());
                return true;
            }
        }

        /**
         * Read by updateFileBrowser and lockFileAndFolders, so only rows in the current, possibly
         * filtered, list are cleared or locked.
         */
        public ArrayList<FileExplorerDataProvider> getDataFiltered() {
            return dataFiltered;
        }

        public void setDataFiltered(ArrayList<FileExplorerDataProvider> dataFiltered) {
            this.dataFiltered = dataFiltered;
        }

        /**
         * Lets the anonymous Filter reach the fragment's data list.
         */
        final FileExplorer getExplorer() {
            return FileExplorer.this;
        }
    }

    /**
     * Turns a File array into one row per non-hidden entry. Files get a type and size; folders get
     * an item count that depends on selectedCategoryMimeType. It then sorts the rows by the saved
     * preferences and posts the list refresh and header to the main looper. A null or empty array
     * posts the task with code 8 and leaves data as it was.
     */
    @SuppressLint("NotifyDataSetChanged")
    final void showAllFiles(File[] files) {
        // data is rebuilt as a new list. The adapter keeps reading the old one on the main thread
        // until the posted refreshFileList hands it the new rows.
        if (files != null && files.length > 0) {
            data = new ArrayList<>();
            for (File file : files) {
                if (!file.isHidden()) {
                    FileExplorerDataProvider fileExplorerDataProvider = new FileExplorerDataProvider();
                    String absolutePath = file.getAbsolutePath();
                    String fileName = file.getName();
                    fileExplorerDataProvider.setFilePath(absolutePath);
                    Uri uri = Uri.parse(absolutePath);
                    // The second path segment tells primary storage from the card. For example,
                    // "/storage/emulated/0/a.jpg" gives "emulated", so false, and
                    // "/storage/1A2B-3C4D/a.jpg" gives "1A2B-3C4D", so true.
                    boolean isFromSDCard = !uri.getPathSegments().get(1).contains("emulated");

                    if (file.isFile()) {
                        fileExplorerDataProvider.setFileName(fileName);
                        fileExplorerDataProvider.setFromSDCard(isFromSDCard);
                        fileExplorerDataProvider.setFileSize(getSize(file.length()));

                        // Takes the text after the last ".". "clip.mp4" gives "mp4", a name with
                        // no "." gives the whole name, and "photo.JPG" gives "JPG", which no list
                        // holds because the lists are lowercase.
                        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                        final String[] _img_exts = new String[]{"png", "jpeg", "jpg", "bmp", "gif"};

                        final ArrayList<String> listImage = new ArrayList<>(Arrays.asList(_img_exts));

                        final String[] _video_exts = new String[]{"mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg"};

                        final ArrayList<String> listVideo = new ArrayList<>(Arrays.asList(_video_exts));

                        final String[] _music_exts = new String[]{"aac", "amr", "flac", "m4a", "mp3", "ogg", "wav"};

                        final ArrayList<String> listMusic = new ArrayList<>(Arrays.asList(_music_exts));

                        final String[] _doc_exts = new String[]{"doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite"};

                        final ArrayList<String> listDocument = new ArrayList<>(Arrays.asList(_doc_exts));

                        final String[] _application_ext = new String[]{"apk", "exe", "jar", "lbr", "bin", "arr"};

                        final ArrayList<String> listApplication = new ArrayList<>(Arrays.asList(_application_ext));
                        // The first list holding the extension sets the type. Anything no list
                        // holds is shown as Documents.
                        if (listImage.contains(extension)) {
                            fileExplorerDataProvider.setMimeType("Photo");
                        } else if (listVideo.contains(extension)) {
                            fileExplorerDataProvider.setMimeType("Video");
                        } else if (listMusic.contains(extension)) {
                            fileExplorerDataProvider.setMimeType("Audio");
                        } else if (listDocument.contains(extension)) {
                            fileExplorerDataProvider.setMimeType("Documents");
                        } else if (listApplication.contains(extension)) {
                            fileExplorerDataProvider.setMimeType("Application");
                        } else {
                            fileExplorerDataProvider.setMimeType("Documents");
                        }

                        // File rows also carry the count "0", so every row has a count string that
                        // compareByFileCount* can parse.
                        fileExplorerDataProvider.setFileCount(String.valueOf(0));
                    } else {
                        fileExplorerDataProvider.setFolderName(fileName);
                        fileExplorerDataProvider.setFileName(fileName);
                        fileExplorerDataProvider.setFromSDCard(isFromSDCard);

                        // In All mode a folder's count is its direct children without names
                        // starting with ".". For example, a folder holding ".nomedia" and two
                        // photos counts 2.
                        if (selectedCategoryMimeType.equalsIgnoreCase("All")) {
                            File directory = new File(absolutePath);
                            File[] subFiles = directory.listFiles();
                            if (subFiles == null) {
                                // A folder whose listing returns null counts as empty.
                                subFiles = new File[0];
                            }
                            List<File> subFileList;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From API 24 the children pass NonNullFilePredicate before
                                // counting; older versions copy the array as is.
                                subFileList = Arrays.stream(subFiles)
                                        .filter(new NonNullFilePredicate())
                                        .collect(Collectors.toList());
                            } else {
                                subFileList = new ArrayList<>(Arrays.asList(subFiles));
                            }


                            // Filter out hidden files
                            for (int i = subFileList.size() - 1; i >= 0; i--) {
                                File currentFile = subFileList.get(i);
                                if (currentFile.getName().startsWith(".")) {
                                    subFileList.remove(i);
                                }
                            }
                            subFiles = subFileList.toArray(new File[subFileList.size()]);

                            final int folderCount = subFiles.length;

                            if (folderCount > 0) {
                                fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));
                            } else {
                                fileExplorerDataProvider.setFileCount(String.valueOf(0));
                            }
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Photo")) {
                            SuffixFileFilter myPhotoFileFilter = new SuffixFileFilter(".png", ".jpeg", ".jpg", ".bmp", ".gif");
                            IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
                                return !pathname.getName().equalsIgnoreCase("Android");
                            });
                            AndFileFilter combinedFilter = new AndFileFilter(myPhotoFileFilter, notAndroidFilter);
                            File directory = new File(absolutePath);
                            File[] regExpPhotofilteredList = FileUtils.listFiles(directory, combinedFilter, notAndroidFilter).toArray(new File[0]);
                            int folderCount = regExpPhotofilteredList.length;
                            fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Video")) {
                            SuffixFileFilter myVideoFileFilter = new SuffixFileFilter("mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg");
                            IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
                                return !pathname.getName().equalsIgnoreCase("Android");
                            });
                            AndFileFilter combinedFilter = new AndFileFilter(myVideoFileFilter, notAndroidFilter);
                            File directory = new File(absolutePath);
                            File[] regExpVideoFilteredList = FileUtils.listFiles(directory, combinedFilter, notAndroidFilter).toArray(new File[0]);
                            int folderCount = regExpVideoFilteredList.length;
                            fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));
                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Audio")) {
                            SuffixFileFilter myAudioFileFilter = new SuffixFileFilter("aac", "amr", "flac", "m4a", "mp3", "ogg", "wav");
                            IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
                                return !pathname.getName().equalsIgnoreCase("Android");
                            });
                            AndFileFilter combinedFilter = new AndFileFilter(myAudioFileFilter, notAndroidFilter);
                            File directory = new File(absolutePath);
                            File[] regExpAudioFilteredList = FileUtils.listFiles(directory, combinedFilter, notAndroidFilter).toArray(new File[0]);
                            int folderCount = regExpAudioFilteredList.length;
                            fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));

                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Documents")) {
                            SuffixFileFilter myDocFileFilter = new SuffixFileFilter("doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite");
                            IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
                                return !pathname.getName().equalsIgnoreCase("Android");
                            });
                            AndFileFilter combinedFilter = new AndFileFilter(myDocFileFilter, notAndroidFilter);
                            File directory = new File(absolutePath);
                            File[] regExpDocFilteredList = FileUtils.listFiles(directory, combinedFilter, notAndroidFilter).toArray(new File[0]);
                            int folderCount = regExpDocFilteredList.length;
                            fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));

                        } else if (selectedCategoryMimeType.equalsIgnoreCase("Application")) {
                            SuffixFileFilter myApplicationFileFilter = new SuffixFileFilter("apk", "exe", "jar", "lbr", "bin", "arr");
                            IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
                                return !pathname.getName().equalsIgnoreCase("Android");
                            });
                            AndFileFilter combinedFilter = new AndFileFilter(myApplicationFileFilter, notAndroidFilter);
                            File directory = new File(absolutePath);
                            File[] regExpApplicationFilteredList = FileUtils.listFiles(directory, combinedFilter, notAndroidFilter).toArray(new File[0]);
                            int folderCount = regExpApplicationFilteredList.length;
                            fileExplorerDataProvider.setFileCount(String.valueOf(folderCount));

                        }
                        // Folder rows get the type "Folder" whatever the category, which is what
                        // onBindViewHolder checks to choose the folder layout.
                        fileExplorerDataProvider.setMimeType("Folder");
                    }

                    // The last-modified time is formatted as abbreviated month, day, year and
                    // 24-hour time in the device's default locale.
                    String dateString = new SimpleDateFormat("MMM d, yyyy HH:mm").format(new Date(file.lastModified()));
                    fileExplorerDataProvider.setDate(dateString);
                    fileExplorerDataProvider.setFileSelected(false);
                    data.add(fileExplorerDataProvider);
                }
            }
            // The sort comes from the saved preferences, not from the radio fields, so the listing
            // keeps the last saved order.
            boolean isFileNameSelected = sortingPhotoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
            boolean isAscendingSelected = sortingPhotoPref.getBoolean("IS_ASCENDING", false);
            if (isFileNameSelected) {
                if (isAscendingSelected) {
                    // Name sorting needs API 24 for the comparator helpers. Below that, the rows
                    // keep listing order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Comparator nameAscending = CompatUtils.byFileNameFold(new FileNameFunction());
                        Collections.sort(data, nameAscending);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Descending name order reverses the byFileName comparator, while
                        // ascending uses byFileNameFold.
                        Comparator nameComparator = CompatUtils.byFileName(new FileNameFunction());
                        Collections.sort(data, nameComparator.reversed());
                    }
                }
            } else {
                // Non-name sorting uses FileExplorerComparator with codes 2 and 3 for the
                // ascending and descending choices.
                if (isAscendingSelected) {
                    Collections.sort(data, new FileExplorerComparator(2));
                } else {
                    Collections.sort(data, new FileExplorerComparator(3));
                }
            }

            // data is fully built and sorted before this post, because the posted task runs on the
            // main thread and the adapter reads that list from there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new FileExplorerActionTask(this, 7));

            // set header text
            final int folderCount = data.size();
            String headerText = String.valueOf(folderCount);
            // use the singular label only for exactly one item
            headerText += " " + (folderCount == 1 ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new FileExplorerTask(this, headerText, 4));
        } else {
            new Handler(Looper.getMainLooper()).post(new FileExplorerActionTask(this, 8));
        }
    }

    /**
     * Shows the top folder of the chosen storage. It posts the label, resets that storage's
     * current path to its root, lists it and drops hidden, "Android" and "-" folders.
     * selectedCategoryMimeType is set to "All" before showAllFiles, which counts folders by it.
     */
    void scanAllFilesBody() {
        selectedCategory = getResources().getString(R.string.file_category_all);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FileExplorerTask(this, selectedCategory, 3));
        File[] files;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
            File chosenDirectory = new File(CHOSEN_DIR_PATH);
            // A root that cannot be listed gives an empty array, so showAllFiles posts its
            // empty-state task instead of failing.
            files = safeListFiles(chosenDirectory);
            ArrayList<File> myFiles = new ArrayList<>(Arrays.asList(files));
            // Filter out hidden files and the "Android" folder
            for (int i = myFiles.size() - 1; i >= 0; i--) {
                File file = myFiles.get(i);
                if (file.isDirectory()) {
                    String name = file.getName();
                    if (name.startsWith(".") || name.equalsIgnoreCase("Android") || (name.startsWith("-"))) {
                        myFiles.remove(i);
                    }
                }
            }
            files = myFiles.toArray(new File[myFiles.size()]);
        } else {
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
            File chosenDirectory = new File(CHOSEN_SD_CARD_DIR_PATH);
            files = safeListFiles(chosenDirectory);
            ArrayList<File> myFiles = new ArrayList<>(Arrays.asList(files));
            // Filter out hidden files and the "Android" folder
            for (int i = myFiles.size() - 1; i >= 0; i--) {
                File file = myFiles.get(i);
                if (file.isDirectory()) {
                    String name = file.getName();
                    if (name.startsWith(".") || name.equalsIgnoreCase("Android") || (name.startsWith("-"))) {
                        myFiles.remove(i);
                    }
                }
            }
            files = myFiles.toArray(new File[myFiles.size()]);
        }
        selectedCategoryMimeType = "All";
        showAllFiles(files);
    }

    /**
     * Finds every folder on the chosen storage that directly holds a photo and lists those
     * folders. The walk covers the whole tree except "Android" folders. Files under any folder
     * whose name contains "." are dropped, and each parent folder appears once.
     */
    void scanPhotoFilesBody() {
        SuffixFileFilter myPhotoFileFilter = new SuffixFileFilter(".png", ".jpeg", ".jpg", ".bmp", ".gif");
        // The filter rejects any entry named "Android" in any letter case; as the folder filter of
        // the walk below, it keeps that folder out of the scan.
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
            return !pathname.getName().equalsIgnoreCase("Android");
        });
        // combinedFilter joins the extension list with the Android-name check. listFiles applies it
        // to the files of every folder below the root that notAndroidFilter lets the walk enter.
        AndFileFilter combinedFilter = new AndFileFilter(myPhotoFileFilter, notAndroidFilter);
        File[] regExpPhotofilteredList;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            File rootDirectory = new File(ROOT_DIRECTORY_PATH);
            // The walk starts at the storage root, and the current path of that storage is reset
            // to the root, so back navigation starts from the top.
            regExpPhotofilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
        } else {
            File rootDirectory = new File(ROOT_SD_CARD_PATH);
            regExpPhotofilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
        }
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < regExpPhotofilteredList.length; i++) {
            File photoFile = regExpPhotofilteredList[i];
            if (photoFile == null) {
                System.out.println("photoFile : null");
                continue;
            }
            // exclude hidden files and folders
            if (photoFile.isHidden()) {
                continue;
            }
            final String filePath = photoFile.getAbsolutePath();
            String fileName = filePath;
            // Every segment but the file name is checked for a ".".
            // "/storage/emulated/0/DCIM/Camera/a.jpg" is kept, while
            // "/storage/emulated/0/.thumbs/a.jpg" and "/storage/emulated/0/com.app/x.jpg" are
            // dropped.
            String[] segments = fileName.split("/");
            boolean include = true;
            for (int j = 0; j < segments.length - 1; j++) {
                String item = segments[j];
                if (item.contains(".")) {
                    include = false;
                    break;
                }
            }
            if (include) {
                newList.add(filePath);
            }
        }
        // Files are replaced by their parent folders, and the HashSet removes repeats, so a folder
        // with 50 photos becomes one row. The set's order is arbitrary, and showAllFiles sorts the
        // rows.
        ArrayList<File> photoFoldersArrayList = new ArrayList();
        for (int i = newList.size() - 1; i >= 0; i--) {
            String path = newList.get(i);
            File photoFile = new File(path);
            File parentPhotoFile = photoFile.getParentFile();
            photoFoldersArrayList.add(parentPhotoFile);

        }
        Set<File> set = new HashSet<>(photoFoldersArrayList);
        photoFoldersArrayList.clear();
        photoFoldersArrayList.addAll(set);
        selectedCategory = getResources().getString(R.string.Pictures);
        Handler handler = new Handler(Looper.getMainLooper());
        // The label goes to the header through a FileExplorerTask with code 1 on the main looper.
        handler.post(new FileExplorerTask(this, selectedCategory, 1));
        // The type is set before showAllFiles, which counts each folder's photos recursively when
        // the type is "Photo".
        selectedCategoryMimeType = "Photo";
        showAllFiles(photoFoldersArrayList.toArray(new File[photoFoldersArrayList.size()]));
    }

    /**
     * Same steps as scanPhotoFilesBody for video extensions. These suffixes have no leading ".",
     * so a name matches when it ends in those letters.
     */
    void scanVideoFilesBody() {
        SuffixFileFilter myVideoFileFilter = new SuffixFileFilter("mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg");
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
            return !pathname.getName().equalsIgnoreCase("Android");
        });
        AndFileFilter combinedFilter = new AndFileFilter(myVideoFileFilter, notAndroidFilter);
        File[] regExpVideoFilteredList;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            File rootDirectory = new File(ROOT_DIRECTORY_PATH);
            regExpVideoFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
        } else {
            File rootDirectory = new File(ROOT_SD_CARD_PATH);
            regExpVideoFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
        }
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < regExpVideoFilteredList.length; i++) {
            File videoFile = regExpVideoFilteredList[i];
            if (videoFile == null) {
                System.out.println("videoFile : null");
                continue;
            }
            // exclude hidden files and folders
            if (videoFile.isHidden()) {
                continue;
            }
            final String filePath = videoFile.getAbsolutePath();
            String fileName = filePath;
            String[] segments = fileName.split("/");
            boolean include = true;
            for (int j = 0; j < segments.length - 1; j++) {
                String item = segments[j];
                if (item.contains(".")) {
                    include = false;
                    break;
                }
            }
            if (include) {
                newList.add(filePath);
            }
        }
        ArrayList<File> videoFoldersArrayList = new ArrayList();
        for (int i = newList.size() - 1; i >= 0; i--) {
            String path = newList.get(i);
            File videoFile = new File(path);
            File parentVideoFile = videoFile.getParentFile();
            videoFoldersArrayList.add(parentVideoFile);

        }
        Set<File> set = new HashSet<>(videoFoldersArrayList);
        videoFoldersArrayList.clear();
        videoFoldersArrayList.addAll(set);
        selectedCategory = getResources().getString(R.string.Videos);
        Handler handler = new Handler(Looper.getMainLooper());
        // The videos label is posted with code 6, and the type "Video" is set before showAllFiles
        // counts the folders.
        handler.post(new FileExplorerTask(this, selectedCategory, 6));
        selectedCategoryMimeType = "Video";

        showAllFiles(videoFoldersArrayList.toArray(new File[videoFoldersArrayList.size()]));
    }

    /**
     * Same steps as scanPhotoFilesBody for audio extensions, ending with the label posted under
     * code 0 and the type "Audio".
     */
    void scanAudioFilesBody() {
        SuffixFileFilter myAudioFileFilter = new SuffixFileFilter("aac", "amr", "flac", "m4a", "mp3", "ogg", "wav");
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
            return !pathname.getName().equalsIgnoreCase("Android");
        });
        AndFileFilter combinedFilter = new AndFileFilter(myAudioFileFilter, notAndroidFilter);
        File[] regExpAudioFilteredList;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            File rootDirectory = new File(ROOT_DIRECTORY_PATH);
            regExpAudioFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
        } else {
            File rootDirectory = new File(ROOT_SD_CARD_PATH);
            regExpAudioFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
        }
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < regExpAudioFilteredList.length; i++) {
            File audioFile = regExpAudioFilteredList[i];
            if (audioFile == null) {
                System.out.println("audioFile : null");
                continue;
            }
            // exclude hidden files and folders
            if (audioFile.isHidden()) {
                continue;
            }
            final String filePath = audioFile.getAbsolutePath();
            String fileName = filePath;
            String[] segments = fileName.split("/");
            boolean include = true;
            for (int j = 0; j < segments.length - 1; j++) {
                String item = segments[j];
                if (item.contains(".")) {
                    include = false;
                    break;
                }
            }
            if (include) {
                newList.add(filePath);
            }
        }
        ArrayList<File> audioFoldersArrayList = new ArrayList();
        for (int i = newList.size() - 1; i >= 0; i--) {
            String path = newList.get(i);
            File audioFile = new File(path);
            File parentAudioFile = audioFile.getParentFile();
            audioFoldersArrayList.add(parentAudioFile);
        }
        Set<File> set = new HashSet<>(audioFoldersArrayList);
        audioFoldersArrayList.clear();
        audioFoldersArrayList.addAll(set);
        selectedCategory = getResources().getString(R.string.audios);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FileExplorerTask(this, selectedCategory, 0));
        selectedCategoryMimeType = "Audio";

        showAllFiles(audioFoldersArrayList.toArray(new File[audioFoldersArrayList.size()]));
    }

    /**
     * Same steps as scanPhotoFilesBody for the document extensions, ending with the label posted
     * under code 2 and the type "Documents".
     */
    void scanDocumentFilesBody() {
        SuffixFileFilter myDocFileFilter = new SuffixFileFilter("doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite");
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
            return !pathname.getName().equalsIgnoreCase("Android");
        });
        AndFileFilter combinedFilter = new AndFileFilter(myDocFileFilter, notAndroidFilter);
        File[] regExpDocFilteredList;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            File rootDirectory = new File(ROOT_DIRECTORY_PATH);
            regExpDocFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
        } else {
            File rootDirectory = new File(ROOT_SD_CARD_PATH);
            regExpDocFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
        }
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < regExpDocFilteredList.length; i++) {
            File docFile = regExpDocFilteredList[i];
            if (docFile == null) {
                System.out.println("documentFile : null");
                continue;
            }
            // exclude hidden files and folders
            if (docFile.isHidden()) {
                continue;
            }
            final String filePath = docFile.getAbsolutePath();
            String fileName = filePath;
            String[] segments = fileName.split("/");
            boolean include = true;
            for (int j = 0; j < segments.length - 1; j++) {
                String item = segments[j];
                if (item.contains(".")) {
                    include = false;
                    break;
                }
            }
            if (include) {
                newList.add(filePath);
            }
        }

        ArrayList<File> docFoldersArrayList = new ArrayList();
        for (int i = newList.size() - 1; i >= 0; i--) {
            String path = newList.get(i);
            File docFile = new File(path);
            File parentDocFile = docFile.getParentFile();
            docFoldersArrayList.add(parentDocFile);
        }
        Set<File> set = new HashSet<>(docFoldersArrayList);
        docFoldersArrayList.clear();
        docFoldersArrayList.addAll(set);
        selectedCategory = getResources().getString(R.string.documents);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FileExplorerTask(this, selectedCategory, 2));
        selectedCategoryMimeType = "Documents";

        showAllFiles(docFoldersArrayList.toArray(new File[docFoldersArrayList.size()]));
    }

    /**
     * Same steps as scanPhotoFilesBody for the application extensions, ending with the label
     * posted under code 5 and the type "Application".
     */
    void scanApplicationFilesBody() {
        SuffixFileFilter myApplicationFileFilter = new SuffixFileFilter("apk", "exe", "jar", "lbr", "bin", "arr");
        IOFileFilter notAndroidFilter = FileFilterUtils.asFileFilter((File pathname) -> {
            return !pathname.getName().equalsIgnoreCase("Android");
        });
        AndFileFilter combinedFilter = new AndFileFilter(myApplicationFileFilter, notAndroidFilter);
        File[] regExpApplicationFilteredList;
        if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
            File rootDirectory = new File(ROOT_DIRECTORY_PATH);
            regExpApplicationFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_DIR_PATH = ROOT_DIRECTORY_PATH;
        } else {
            File rootDirectory = new File(ROOT_SD_CARD_PATH);
            regExpApplicationFilteredList = FileUtils.listFiles(rootDirectory, combinedFilter, notAndroidFilter).toArray(new File[0]);
            CHOSEN_SD_CARD_DIR_PATH = ROOT_SD_CARD_PATH;
        }
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < regExpApplicationFilteredList.length; i++) {
            File applicationFile = regExpApplicationFilteredList[i];
            if (applicationFile == null) {
                System.out.println("applicationFile : null");
                continue;
            }
            // exclude hidden files and folders
            if (applicationFile.isHidden()) {
                continue;
            }
            final String filePath = applicationFile.getAbsolutePath();
            String fileName = filePath;
            String[] segments = fileName.split("/");
            boolean include = true;
            for (int j = 0; j < segments.length - 1; j++) {
                String item = segments[j];
                if (item.contains(".")) {
                    include = false;
                    break;
                }
            }
            if (include) {
                newList.add(filePath);
            }
        }

        ArrayList<File> newAllApplications = new ArrayList();

        for (int i = newList.size() - 1; i >= 0; i--) {
            String path = newList.get(i);

            File appFile = new File(path);
            File parentAppFile = appFile.getParentFile();
            newAllApplications.add(parentAppFile);
        }
        Set<File> set = new HashSet<>(newAllApplications);
        newAllApplications.clear();
        newAllApplications.addAll(set);
        selectedCategory = getResources().getString(R.string.application);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FileExplorerTask(this, selectedCategory, 5));
        selectedCategoryMimeType = "Application";
        File[] allApplications = newAllApplications.toArray(new File[newAllApplications.size()]);
        System.out.println("newAllApplications : " + allApplications.length);
        showAllFiles(allApplications);
    }

    /**
     * Moves each selected row of the current list into ".FolderLock" under the primary storage
     * root, then posts the task with code 6. A file moves alone. In All mode a folder's whole tree
     * moves. In a category view only the folder's direct files of that type move, and the emptied
     * source folder is removed.
     */
    private void lockFileAndFolders() {

        // These arrays feed the non-recursive FileUtils.listFiles calls below, which match names
        // ending in "." plus one of the extensions.
        final String[] _img_exts = new String[]{"png", "jpeg", "jpg", "bmp", "gif"};

        final String[] _video_exts = new String[]{"mp4", "webm", "mkv", "flv", "gifv", "avi", "wmv", "3gp", "mpg", "mpeg"};

        final String[] _music_exts = new String[]{"aac", "amr", "flac", "m4a", "mp3", "ogg", "wav"};

        final String[] _doc_exts = new String[]{"doc", "xml", "html", "htm", "fb2", "docx", "odt", "sxw", "pdf", "ps", "rtf", "sylk", "svg", "psd", "txt", "wpd", "wp", "wp7", "zip", "rar", "tar", "gz", "db", "sqlite"};

        final String[] _application_ext = new String[]{"apk", "exe", "jar", "lbr", "bin", "arr"};

        if (fileManagerAdapter != null) {
            ArrayList<FileExplorerDataProvider> dataFiltered = fileManagerAdapter.getDataFiltered();
            if (dataFiltered != null && !dataFiltered.isEmpty()) {
                for (int i = 0; i < dataFiltered.size(); i++) {
                    FileExplorerDataProvider myData = dataFiltered.get(i);
                    if (myData.isFileSelected()) {
                        if (new File(myData.getFilePath()).isFile()) {
                            final File srcFile = new File(myData.getFilePath());

                            // The target folder is on primary storage even when the source is on
                            // the card, and mkdirs creates it on first use.
                            String _destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".FolderLock";

                            File destinationFile = new File(_destPath);

                            if (!destinationFile.exists()) {
                                destinationFile.mkdirs();
                            }

                            String destinationFilePath = _destPath + File.separator + srcFile.getName();

                            File finalDestinationFile = new File(destinationFilePath);
                            moveFile(srcFile, finalDestinationFile);
                        } else {
                            String srcFolderPath = myData.getFilePath();
                            System.out.println("srcFolderPath : " + srcFolderPath);
                            String srcFolderName = myData.getFolderName();

                            String _destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".FolderLock";

                            File destinationFile = new File(_destPath);

                            if (!destinationFile.exists()) {
                                destinationFile.mkdirs();
                            }

                            // The folder keeps its name under the target, so
                            // "/storage/emulated/0/Pictures/Trip" goes to ".FolderLock/Trip".
                            String destinationFilePath = _destPath + File.separator + srcFolderName;

                            File destFolder = new File(destinationFilePath);
                            if (!destFolder.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                destFolder.mkdirs();
                            }

                            if (selectedCategoryMimeType.equalsIgnoreCase("All")) {
                                final File srcFolder = new File(srcFolderPath);
                                final File finalDestFolder = new File(destinationFilePath);
                                // In All mode the whole tree moves. directoryMove renames on
                                // primary storage and copies on the card, and copyDirectory runs
                                // only when directoryMove reports failure. The card folder is
                                // deleted only once one of them copied it all.
                                boolean isMoveSuccessful = directoryMove(srcFolder, finalDestFolder);
                                // copyDirectory runs only when directoryMove reports a failure; an
                                // IOException from it leaves isMoveSuccessful false.
                                if (!isMoveSuccessful) {
                                    try {
                                        copyDirectory(srcFolder, finalDestFolder);
                                        isMoveSuccessful = true;
                                    } catch (IOException e) {
                                        e.fillInStackTrace();
                                    }
                                }

                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    if (documentFile != null && isMoveSuccessful) {
                                        if (documentFile.exists()) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                }
                            } else if (selectedCategoryMimeType.equalsIgnoreCase("Photo")) {
                                // Listing is not recursive, so only photos directly in the folder
                                // move, and subfolders and their files stay where they are.
                                File[] photofilteredList = FileUtils.listFiles(
                                        new File(srcFolderPath),
                                        _img_exts,
                                        false
                                ).toArray(new File[0]);

                                ArrayList<File> listOfPhotos = new ArrayList<>(Arrays.asList(photofilteredList));

                                // Filter out hidden files
                                for (int j = listOfPhotos.size() - 1; j >= 0; j--) {
                                    File file = listOfPhotos.get(j);
                                    if (file.getName().startsWith(".")) {
                                        listOfPhotos.remove(j);
                                    }
                                }
                                photofilteredList = listOfPhotos.toArray(new File[listOfPhotos.size()]);

                                // Each photo keeps its file name inside the target folder and
                                // moves through moveFile, which removes the source only after a
                                // successful copy.
                                for (File srcPhotoFile : photofilteredList) {
                                    String destinationPhotoFolderPath = destFolder.getAbsolutePath() + File.separator + srcPhotoFile.getName();
                                    File finalPhotoDestinationFile = new File(destinationPhotoFolderPath);
                                    moveFile(srcPhotoFile, finalPhotoDestinationFile);
                                }

                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    // Like File.delete below, the granted card folder goes only
                                    // once the moves have emptied it.
                                    if (documentFile != null) {
                                        if (documentFile.exists() && documentFile.listFiles().length == 0) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                } else {
                                    // File.delete removes a folder only when it is empty, so a
                                    // folder that still holds other files stays.
                                    final File srcFolder = new File(srcFolderPath);
                                    srcFolder.delete();
                                }
                            } else if (selectedCategoryMimeType.equalsIgnoreCase("Video")) {
                                // Same steps as the Photo branch with the video extensions: direct
                                // files only, then the source folder is removed once it is empty.
                                final File[] videofilteredList = FileUtils.listFiles(
                                        new File(srcFolderPath),
                                        _video_exts,
                                        false
                                ).toArray(new File[0]);

                                ArrayList<File> listOfVideos = new ArrayList<>(Arrays.asList(videofilteredList));

                                // Filter out hidden files
                                for (int j = listOfVideos.size() - 1; j >= 0; j--) {
                                    File file = listOfVideos.get(j);
                                    if (file.getName().startsWith(".")) {
                                        listOfVideos.remove(j);
                                    }
                                }
                                File[] videoList = listOfVideos.toArray(new File[listOfVideos.size()]);

                                for (File srcVideoFile : videoList) {
                                    String destinationVideoFolderPath = destFolder.getAbsolutePath() + File.separator + srcVideoFile.getName();
                                    File finalVideoDestinationFile = new File(destinationVideoFolderPath);
                                    moveFile(srcVideoFile, finalVideoDestinationFile);
                                }
                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    if (documentFile != null) {
                                        if (documentFile.exists() && documentFile.listFiles().length == 0) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                } else {
                                    final File srcFolder = new File(srcFolderPath);
                                    srcFolder.delete();
                                }
                            } else if (selectedCategoryMimeType.equalsIgnoreCase("Audio")) {
                                // Same steps as the Photo branch with the audio extensions.
                                final File[] audiofilteredList = FileUtils.listFiles(
                                        new File(srcFolderPath),
                                        _music_exts,
                                        false
                                ).toArray(new File[0]);

                                ArrayList<File> listOfAudios = new ArrayList<>(Arrays.asList(audiofilteredList));

                                // Filter out hidden files
                                for (int j = listOfAudios.size() - 1; j >= 0; j--) {
                                    File file = listOfAudios.get(j);
                                    if (file.getName().startsWith(".")) {
                                        listOfAudios.remove(j);
                                    }
                                }
                                File[] audioList = listOfAudios.toArray(new File[listOfAudios.size()]);

                                for (File srcAudioFile : audioList) {
                                    String destinationAudioFolderPath = destFolder.getAbsolutePath() + File.separator + srcAudioFile.getName();
                                    File finalAudioDestinationFile = new File(destinationAudioFolderPath);
                                    moveFile(srcAudioFile, finalAudioDestinationFile);
                                }
                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    if (documentFile != null) {
                                        if (documentFile.exists() && documentFile.listFiles().length == 0) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                } else {
                                    final File srcFolder = new File(srcFolderPath);
                                    srcFolder.delete();
                                }
                            } else if (selectedCategoryMimeType.equalsIgnoreCase("Documents")) {
                                // Same steps as the Photo branch with the document extensions.
                                final File[] documentfilteredList = FileUtils.listFiles(
                                        new File(srcFolderPath),
                                        _doc_exts,
                                        false
                                ).toArray(new File[0]);
                                ArrayList<File> listOfDocuments = new ArrayList<>(Arrays.asList(documentfilteredList));

                                // Filter out hidden files
                                for (int j = listOfDocuments.size() - 1; j >= 0; j--) {
                                    File file = listOfDocuments.get(j);
                                    if (file.getName().startsWith(".")) {
                                        listOfDocuments.remove(j);
                                    }
                                }
                                File[] documentList = listOfDocuments.toArray(new File[listOfDocuments.size()]);

                                for (File srcDocumentFile : documentList) {
                                    String destinationDocumentFolderPath = destFolder.getAbsolutePath() + File.separator + srcDocumentFile.getName();
                                    File finalDocumentDestinationFile = new File(destinationDocumentFolderPath);
                                    moveFile(srcDocumentFile, finalDocumentDestinationFile);
                                }
                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    if (documentFile != null) {
                                        if (documentFile.exists() && documentFile.listFiles().length == 0) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                } else {
                                    final File srcFolder = new File(srcFolderPath);
                                    srcFolder.delete();
                                }
                            } else if (selectedCategoryMimeType.equalsIgnoreCase("Application")) {
                                // Same steps as the Photo branch with the application extensions.
                                final File[] applicationfilteredList = FileUtils.listFiles(
                                        new File(srcFolderPath),
                                        _application_ext,
                                        false
                                ).toArray(new File[0]);

                                ArrayList<File> listOfApplications = new ArrayList<>(Arrays.asList(applicationfilteredList));

                                // Filter out hidden files
                                for (int j = listOfApplications.size() - 1; j >= 0; j--) {
                                    File file = listOfApplications.get(j);
                                    if (file.getName().startsWith(".")) {
                                        listOfApplications.remove(j);
                                    }
                                }
                                File[] applicationList = listOfApplications.toArray(new File[listOfApplications.size()]);

                                for (File srcApplicationFile : applicationList) {
                                    String destinationApplicationFolderPath = destFolder.getAbsolutePath() + File.separator + srcApplicationFile.getName();
                                    File finalApplicationDestinationFile = new File(destinationApplicationFolderPath);
                                    moveFile(srcApplicationFile, finalApplicationDestinationFile);
                                }
                                if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                                    if (documentFile != null) {
                                        if (documentFile.exists() && documentFile.listFiles().length == 0) {
                                            boolean isDeleted = documentFile.delete();
                                            System.out.println("isDeleted : " + isDeleted);
                                        }
                                    }


                                } else {
                                    final File srcFolder = new File(srcFolderPath);
                                    srcFolder.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Posted once after all selected rows are handled, whether or not each move succeeded.
        new Handler(Looper.getMainLooper()).post(new FileExplorerActionTask(this, 6));
    }

    /**
     * Moves a file from one destination location to another.
     *
     * @param sourceFile Source file to move from.
     * @param destinationFile destination file to move to.
     */
    private void moveFile(final File sourceFile, final File destinationFile) {
        try {
            // The source is removed only when the copy returns normally. An IOException is logged
            // and the source stays in place.
            FileCopyUtils.bufferedCopy(sourceFile, destinationFile);

            // On primary storage, delete also removes the MediaStore row for the path. File.delete
            // is a second attempt when that helper reports the file still exists.
            if (storage_selection_state == STORAGE_SELECTION_STATE.PRIMARY_STORAGE) {
                // Try to delete the source file and its MediaStore entry
                if (!delete(requireActivity(), sourceFile)) {
                    sourceFile.delete();
                }
            } else {
                // DELETE FILE FROM SD CARD HERE
                if (documentFile != null) {
                    // findFile searches only the direct children of documentFile by name. A file
                    // inside a nested folder, or a name not found there, falls back to
                    // File.delete.
                    final DocumentFile sourceDocFile = documentFile.findFile(sourceFile.getName());
                    if (sourceDocFile != null && sourceDocFile.exists()) {
                        sourceDocFile.delete();
                    } else {
                        sourceFile.delete();
                    }
                } else {
                    sourceFile.delete();
                }
            }
        } catch (IOException exception) {
            Log.e("FileExplorer", "Unable to move file: " + sourceFile.getAbsolutePath(), exception);
        }
    }

    /**
     * Runs after a lock. It sets the static flag, requests a fresh All listing of the current
     * storage, leaves selection mode and restores the menu items, then offers an interstitial.
     */
    void onFilesLocked() {
        NEED_TO_UPDATE_LOCKED_FOLDER = true;
        allFilesContainer.performClick();
        isLongPressed = false;
        ((MainActivity) requireActivity()).removeSelectionAtToolbar();
        showMenu();
        AdManager.getInstance().showInterstitialIfAvailable(requireActivity());
    }

    /**
     * Called from the lock item and once the card grant is persisted; the lock itself runs on the
     * executor.
     */
    final void lockFilesAndFoldersAsync() {
        // Code 9 is queued on the worker, so the lock waits behind any scan already queued.
        runAsync(new FileExplorerActionTask(this, 9));
    }

    /**
     * Brackets the lock with two main-looper posts. lockFileAndFolders posts code 6 before
     * returning, so the main thread receives code 10, then 6, then 11.
     */
    void lockFilesInBackground() {
        new Handler(Looper.getMainLooper()).post(new FileExplorerActionTask(this, 10));
        lockFileAndFolders();
        new Handler(Looper.getMainLooper()).post(new FileExplorerActionTask(this, 11));
    }

    void showImportingProgress() {
        importingFileContainer.setVisibility(View.VISIBLE);
    }

    void hideImportingProgress() {
        importingFileContainer.setVisibility(View.GONE);
    }

    /**
     * Closes the sorting panel and its dimming layer, leaving both INVISIBLE.
     */
    void hideSortingView(View view) {
        isSortingViewVisible = false;
        alphaLayer.setVisibility(View.INVISIBLE);
        filerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the two criteria ids change the field; any other id leaves it as it was.
     */
    void onCriteriaChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.folderNameRB) {
            isFolderNameRBSelected = true;
            return;
        }
        if (checkedId == R.id.photoCountRB) {
            isFolderNameRBSelected = false;
        }
    }

    /**
     * Only the ascending and descending ids change the field; any other id leaves it as it was.
     */
    void onOrderChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.ascendingRB) {
            isAscendingSelected = true;
            return;
        }
        if (checkedId == R.id.descendingRB) {
            isAscendingSelected = false;
        }
    }

    /**
     * listFiles returns null for a path that is not a folder or cannot be read; this turns that
     * into an empty array.
     */
    private File[] safeListFiles(File directory) {
        File[] files = directory.listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * The storage buttons set the state and highlight, then chain into the All listing, so
     * switching storage starts at the root All view. Each category click shows the progress
     * container, hides movingFileLabel and queues task code 0 to 5 on the worker.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.internalStorage) {
            internalStorage.setBackgroundResource(R.drawable.storage_selected);
            sdStorage.setBackgroundResource(R.drawable.storage_unselected);
            storage_selection_state = STORAGE_SELECTION_STATE.PRIMARY_STORAGE;
            allFilesContainer.performClick();
        } else if (view.getId() == R.id.sdStorage) {
            internalStorage.setBackgroundResource(R.drawable.storage_unselected);
            sdStorage.setBackgroundResource(R.drawable.storage_selected);
            storage_selection_state = STORAGE_SELECTION_STATE.SD_CARD;
            allFilesContainer.performClick();
        } else if (view.getId() == R.id.allFilesContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 0));
        } else if (view.getId() == R.id.photoContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 1));
        } else if (view.getId() == R.id.videoContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 2));
        } else if (view.getId() == R.id.audioContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 3));
        } else if (view.getId() == R.id.documentContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 4));
        } else if (view.getId() == R.id.applicationContainer) {
            importingFileContainer.setVisibility(View.VISIBLE);
            movingFileLabel.setVisibility(View.INVISIBLE);
            runAsync(new FileExplorerActionTask(this, 5));
        }
    }

    /**
     * Runs on the main thread once a listing is built. The first call creates the adapter, which
     * takes data as it is at that moment. Later calls hand it the new data, which also discards
     * any search subset.
     */
    void refreshFileList() {
        fileExplorerRecyclerView.setVisibility(View.VISIBLE);
        noItemFound.setVisibility(View.INVISIBLE);
        if (fileManagerAdapter != null) {
            fileManagerAdapter.setDataFiltered(data);
            fileManagerAdapter.notifyDataSetChanged();
        } else {
            fileManagerAdapter = new FileManagerAdapter();
            fileExplorerRecyclerView.setAdapter(fileManagerAdapter);
        }

        selectedFileCategoryTV.setText(selectedCategory);
    }

    /**
     * Shows the header text and hides the progress container, which ends the loading state that
     * onClick started.
     */
    void updateItemCountHeader(String headerText) {
        itemCountHeaderTV.setText(headerText);
        importingFileContainer.setVisibility(View.INVISIBLE);
        movingFileLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state: the list is hidden and the message shown, and the progress container is put
     * away as in updateItemCountHeader.
     */
    void showNoItemsMessage() {
        fileExplorerRecyclerView.setVisibility(View.INVISIBLE);
        noItemFound.setVisibility(View.VISIBLE);
        importingFileContainer.setVisibility(View.INVISIBLE);
        movingFileLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The six setCategoryText* methods all write the header label in the same way.
     */
    void setCategoryTextForAll(String text) {
        selectedFileCategoryTV.setText(text);
    }

    void setCategoryTextForPhotos(String text) {
        selectedFileCategoryTV.setText(text);
    }

    void setCategoryTextForVideos(String text) {
        selectedFileCategoryTV.setText(text);
    }

    void setCategoryTextForAudios(String text) {
        selectedFileCategoryTV.setText(text);
    }

    void setCategoryTextForDocuments(String text) {
        selectedFileCategoryTV.setText(text);
    }

    void setCategoryTextForApplications(String text) {
        selectedFileCategoryTV.setText(text);
    }

    /**
     * Counts are compared as numbers, so "10" comes before "3" in descending order, where text
     * order would put "3" first. A count that is not a number throws NumberFormatException.
     */
    static int compareByFileCountDescending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        final int firstCount = Integer.parseInt(first.getFileCount());
        final int secondCount = Integer.parseInt(second.getFileCount());
        return Integer.compare(secondCount, firstCount);
    }

    static int compareByFileCountAscending(FileExplorerDataProvider first, FileExplorerDataProvider second) {
        final int firstCount = Integer.parseInt(first.getFileCount());
        final int secondCount = Integer.parseInt(second.getFileCount());
        return Integer.compare(firstCount, secondCount);
    }

    /**
     * Moves a folder tree by walking it. On primary storage each file is renamed; on the card it
     * is copied, and the card source is removed separately by the caller. A file already at the
     * target is deleted first. Once isSuccess is false, later deletes and renames are skipped,
     * while card copies still run.
     */
    public boolean directoryMove(File src, File dst) {
        //noinspection ResultOfMethodCallIgnored
        boolean isSuccess = !dst.exists() ? dst.mkdirs() : true;
        if (isSuccess) {
            File[] files = safeListFiles(src);
            for (File srcFile : files) {
                File destFile = new File(dst, srcFile.getName());
                if (srcFile.isDirectory()) {
                    if (isSuccess) {
                        // A failing subfolder makes the whole result false, and later sibling
                        // subfolders are skipped by the isSuccess check.
                        if (directoryMove(srcFile, destFile)) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    }
                } else {
                    // On the card an existing target goes through delete, which also removes its
                    // MediaStore row; on primary storage File.delete is used.
                    if (destFile.exists()) {
                        if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                            if (isSuccess) {
                                if (delete(requireActivity(), destFile)) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                            }
                        } else {
                            if (isSuccess) {
                                if (destFile.delete()) {
                                    isSuccess = true;
                                } else {
                                    isSuccess = false;
                                }
                            }
                        }
                    }
                    // On the card a copy error is logged and makes the result false; on primary
                    // storage a failed renameTo does the same.
                    if (storage_selection_state == STORAGE_SELECTION_STATE.SD_CARD) {
                        try {
                            FileCopyUtils.bufferedCopy(srcFile, destFile);
                        } catch (IOException exception) {
                            Log.e("FileExplorer", "Unable to copy file: " + srcFile.getAbsolutePath(), exception);
                            isSuccess = false;
                        }
                    } else {
                        if (isSuccess) {
                            if (srcFile.renameTo(destFile)) {
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                        }
                    }
                }
            }
            //noinspection ResultOfMethodCallIgnored
            src.delete();
        }
        // The src.delete above runs whether or not the children moved. It only removes src when it
        // is empty, so after a card copy the source folder stays.
        return isSuccess;
    }

    /**
     * Copies sourceFile to destinationFile recursively and deletes each source after copying it.
     * The walk is depth-first, so a folder's delete is attempted only after its children. A failed
     * mkdirs or stream copy throws IOException and stops the walk, leaving that source in place.
     */
    public void copyDirectory(File sourceFile, File destinationFile) throws IOException {
        if (sourceFile.isDirectory()) {
            // if directory not exists, create it.
            if (!destinationFile.exists()) {
                boolean isFolderCreated = destinationFile.mkdirs();
                if (!isFolderCreated) {
                    throw new IOException("Cannot create dir " + destinationFile.getAbsolutePath());
                }
            }

            // list all the directory contents.
            String[] files = sourceFile.list();

            // Each child name builds matching source and target paths, and the recursion handles
            // folders and files alike.
            for (String file : files) {
                // construct the source file structure.
                File srcFile = new File(sourceFile, file);
                // construct the dest file structure.
                File destFile = new File(destinationFile, file);
                // recursive copy.
                copyDirectory(srcFile, destFile);
            }
        } else {
            // if file parent directory not exists, create it.
            File parentDestinationFile = destinationFile.getParentFile();

            if (parentDestinationFile != null) {
                if (!parentDestinationFile.exists()) {
                    boolean isFolderCreated = parentDestinationFile.mkdirs();
                    if (!isFolderCreated) {
                        throw new IOException("Cannot create dir " + parentDestinationFile.getAbsolutePath());
                    }
                }
            }

            // copy the content.
            try (InputStream inputStream = new FileInputStream(sourceFile); OutputStream outputStream = new FileOutputStream(destinationFile)) {
                // Reads up to 1 KB at a time. read returns -1 at end of file, which ends the loop;
                // both streams are closed by try-with-resources before any rethrow.
                byte[] buffer = new byte[1024]; // 1024 bytes (1 KB) buffer
                int length;
                //reading bytes in form of chunks and writing in buffer(1024 bytes)
                while ((length = inputStream.read(buffer)) > 0) {
                    //writing bytes in the destination file
                    outputStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.fillInStackTrace();
                throw e;
            }
        }
        // after all processing when everything is completely done
        // delete the source folder
        sourceFile.delete();

    }

    /**
     * Returns the last entry of the persisted grant list, or null when no grant is held.
     */
    public Uri getSDCardPermissionUri() {
        List<UriPermission> list = requireActivity().getContentResolver().getPersistedUriPermissions();
        Uri uri = null;
        if (!list.isEmpty()) {
            uri = list.get(list.size() - 1).getUri();
        }
        return uri;
    }

    /**
     * Closes the dialog and sets both flags so onResume keeps the export flag while the picker is
     * open, then launches the picker for the chosen folder.
     */
    void onImportPermissionConfirmed(MaterialDialog dialog, String selectedDir, View view) {
        dialog.cancel();

        //Block the request at MainActivity as part of true false check
        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(selectedDir);
    }

    /**
     * Handles the picker result. Only RESULT_OK with an intent continues. It finds the card root,
     * turns the tree into documentFile, and checks that the granted folder matches selectedDir. A
     * mismatch opens a dialog and stops. A match persists the grant and starts the lock.
     */
    void handleSdCardPermissionResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                Uri persistedSdCardUri;
                String sdCardPath = null;
                persistedSdCardUri = intent.getData();
                System.out.println("uri : " + persistedSdCardUri);
                System.out.println("persistedSdCardUri : " + persistedSdCardUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    StorageManager sm = requireActivity().getSystemService(StorageManager.class);
                    // emulated 0 = internal storage
                    // emulated xxxx-xxxx = sd card
                    List volumes = sm.getStorageVolumes();
                    // On API 30 and later, when exactly two volumes are listed, the second entry is
                    // used as the card. With one volume, or three or more, the first removable
                    // volume is, as for the scans' card root.
                    if (volumes.size() == 2) {
                        // The second listed volume's directory is used; requireNonNull throws when
                        // that volume has no mounted directory.
                        StorageVolume cardVolume = (StorageVolume) volumes.get(1);
                        File cardDirectory = cardVolume.getDirectory();
                        sdCardPath = Objects.requireNonNull(cardDirectory).getAbsolutePath();
                    } else {
                        sdCardPath = getExternalStoragePath(requireActivity(), true);
                    }
                } else {
                    sdCardPath = getExternalStoragePath(requireActivity(), true);
                }
                // documentFile is replaced by the new tree before the checks below, so even a
                // rejected grant leaves the tree set.
                documentFile = DocumentFile.fromTreeUri(requireActivity(), persistedSdCardUri);
                try {
                    // The decoded tree uri keeps the volume and folder in its last segments. A
                    // single-level grant ends in "1A2B-3C4D:Music", while "1A2B-3C4D:Music/Rock"
                    // splits into segments ending in "Rock", which has no ":" and goes to the else
                    // branch.
                    String persistedSdCardUriString = URLDecoder.decode(persistedSdCardUri.toString(), "UTF-8");
                    final Uri uri = Uri.parse(persistedSdCardUriString);
                    System.out.println("uri : " + uri.toString());
                    List<String> segments = uri.getPathSegments();
                    String lastSegment = segments.get(segments.size() - 1);
                    System.out.println("uri : " + lastSegment);
                    if (lastSegment.contains(":")) {
                        String[] uriPathSplit = lastSegment.split(":");
                        // A root grant "1A2B-3C4D:" splits to one part, because String.split drops
                        // trailing empty strings. In that case documentFile is walked down from
                        // the root to selectedDir.
                        if (uriPathSplit.length == 1) {
                            // The condition is for those User(s) who select root directory
                            if (!selectedDir.equalsIgnoreCase(sdCardPath)) {
                                // selectedDir = /storage/xxxx-xxxx/xxx/xxx/Downloads
                                // sdCardPath = /storage/xxxx-xxxx
                                String newSelectedDirPath = selectedDir.substring(selectedDir.indexOf(sdCardPath) + sdCardPath.length() + 1);
                                // The loop calls findFile once per segment of the path relative to the
                                // card root, in order from the root. With selectedDir
                                // "/storage/1A2B-3C4D/Music/Rock" and sdCardPath
                                // "/storage/1A2B-3C4D", the relative path is "Music/Rock", and the
                                // calls get "Music" and then "Rock".
                                List<String> pathSegments = Uri.parse(newSelectedDirPath).getPathSegments();
                                // Each findFile step goes one folder deeper and returns null when
                                // no child has that name.
                                for (int i = 0; i < pathSegments.size(); i++) {
                                    documentFile = documentFile.findFile(pathSegments.get(i));
                                }
                            }
                        } else {
                            // The text after the last ":" is the granted folder. "1A2B-3C4D:Music"
                            // gives "Music", which must equal the last name of selectedDir.
                            String selectedDirName = uriPathSplit[uriPathSplit.length - 1];
                            if (selectedDirName.equalsIgnoreCase(new File(selectedDir).getName())) {
                                // User granted the directory right selected by user
                                Log.d("FileExplorer : ", "User granted the directory right selected by user");
                            } else {
                                // User grant the wrong directory permission
                                String title = getResources().getString(R.string.sd_wrong_permission_title);
                                String message = getResources().getString(R.string.sd_wrong_permission_msg_import);
                                String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                                // The dialog cannot be dismissed by tapping outside. Its positive
                                // button gets sdCardPath and code 0, and the early return skips
                                // persisting the grant and the lock.
                                MaterialDialog wrongPermissionDialog = new MaterialDialog.Builder(requireActivity())
                                        .title(title)
                                        .content(message)
                                        .positiveText(ok)
                                        .negativeText(cancel)
                                        .cancelable(false)
                                        .titleColorRes(R.color.colorPrimaryDark)
                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                        .dividerColorRes(R.color.colorPrimaryDark)
                                        .backgroundColorRes(R.color.dialog_bg_color)
                                        .positiveColorRes(R.color.colorPrimaryDark)
                                        .negativeColorRes(android.R.color.black)
                                        .buttonRippleColorRes(R.color.colorPrimaryDark)
                                        .build();

                                wrongPermissionDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new FileExplorerDialogClickListener(this, wrongPermissionDialog, sdCardPath, 0));
                                wrongPermissionDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(wrongPermissionDialog, 4));
                                wrongPermissionDialog.show();
                                return;
                            }
                        }
                    } else {
                        // Here the last segment is the folder name itself, compared without case
                        // against the last name of selectedDir.
                        if (lastSegment.equalsIgnoreCase(new File(selectedDir).getName())) {
                            Log.d("FileExplorer", "User granted the directory right selected by user");
                        } else {
                            // User grant the wrong directory permission
                            String title = getResources().getString(R.string.sd_wrong_permission_title);
                            String message = getResources().getString(R.string.sd_wrong_permission_msg_import);
                            String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                            String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);
                            // Same dialog as the colon case, with code 1 for the positive button
                            // and 5 for the negative; the return again skips the lock.
                            MaterialDialog wrongPermissionDialog = new MaterialDialog.Builder(requireActivity())
                                    .title(title)
                                    .content(message)
                                    .positiveText(ok)
                                    .negativeText(cancel)
                                    .cancelable(false)
                                    .titleColorRes(R.color.colorPrimaryDark)
                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                    .dividerColorRes(R.color.colorPrimaryDark)
                                    .backgroundColorRes(R.color.dialog_bg_color)
                                    .positiveColorRes(R.color.colorPrimaryDark)
                                    .negativeColorRes(android.R.color.black)
                                    .buttonRippleColorRes(R.color.colorPrimaryDark)
                                    .build();

                            wrongPermissionDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new FileExplorerDialogClickListener(this, wrongPermissionDialog, sdCardPath, 1));
                            wrongPermissionDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new DialogClickListener(wrongPermissionDialog, 5));
                            wrongPermissionDialog.show();
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.fillInStackTrace();
                }
                // The app grants the uri to its own package, then persists only the read and write
                // bits present in the result intent's flags. With that grant held, the lock is
                // queued.
                requireActivity().grantUriPermission(requireActivity().getPackageName(), persistedSdCardUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                int takeFlags = intent.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                requireActivity().getContentResolver().takePersistableUriPermission(persistedSdCardUri, takeFlags);
                // START THE FILE LOCK ACTION HERE
                lockFilesAndFoldersAsync();
            }
        }
    }

    /**
     * Returns the path of the first volume whose removable flag equals is_removable, or null when
     * none matches.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static String getExternalStoragePath(Context context, boolean is_removable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // List all storage volumes (secondary shared/external storages)
            for (Object volumeObject : sm.getStorageVolumes()) {
                // From API 30 the public getDirectory is used, and volumes without a directory are
                // skipped.
                StorageVolume volume = (StorageVolume) volumeObject;
                if (is_removable == volume.isRemovable()) {
                    File path = volume.getDirectory();
                    if (path != null) {
                        return path.getAbsolutePath(); // Return full path
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 to 29 the public list only confirms that a matching volume exists; the
            // path itself comes from the reflection lookup.
            for (Object volume : sm.getStorageVolumes()) {
                if (is_removable == ((StorageVolume) volume).isRemovable()) {
                    return getExternalStoragePathWithReflection(context, is_removable);
                }
            }
        } else {
            return getExternalStoragePathWithReflection(context, is_removable);
        }
        return null;
    }

    /**
     * Calls the hidden getVolumeList and getPath through reflection and returns the first volume
     * whose removable flag matches. Any exception, such as a method not found, gives null.
     */
    private static String getExternalStoragePathWithReflection(Context context, boolean is_removable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return null;
    }

    /**
     * Starts the picker for the volume holding selectedDir. From API 29 it opens the document tree
     * picker with the write flag added. On API 24 to 28 createAccessIntent(null) asks for the
     * whole volume. Below API 24 nothing is launched.
     */
    public void takeCardUriPermission(String selectedDir) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) requireActivity().getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = sm.getStorageVolume(new File(selectedDir));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = volume.createOpenDocumentTreeIntent();
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = volume.createAccessIntent(null);
            }
            try {
                // With no activity to handle the intent, the exception is dropped and no grant
                // flow starts.
                sdCardPermissionLauncher.launch(intent);
            } catch (ActivityNotFoundException exception) {
                exception.fillInStackTrace();
            }
        }
    }

    /**
     * Same steps as onImportPermissionConfirmed: close the dialog, set both flags and open the
     * picker for selectedDir.
     */
    void onMovePermissionConfirmed(MaterialDialog dialog, String selectedDir, View view) {
        dialog.cancel();

        //Block the request at MainActivity as part of true false check
        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(selectedDir);
    }

    /**
     * Both dismiss helpers only cancel the dialog.
     */
    static void dismissDialog(MaterialDialog dialog, View view) {
        dialog.cancel();
    }

    static void dismissPermissionDialog(MaterialDialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Keeps the whole-number part without rounding. For example, 1536 bytes gives 1.5 and so
     * "1KB", 500 bytes gives "0KB", and 5,000,000 bytes gives 4.77 MB and so "4MB".
     */
    private String getSize(double size) {
        double kb = size / 1024;
        String finalSize;
        if (kb > 1024) {
            double mb = kb / 1024;
            if (mb > 1024) {
                double gb = mb / 1024;
                String[] split = String.valueOf(gb).split("\\.");
                finalSize = "" + split[0] + "GB";
            } else {
                String[] split = String.valueOf(mb).split("\\.");
                finalSize = "" + split[0] + "MB";
            }
        } else {
            String[] split = String.valueOf(kb).split("\\.");
            finalSize = "" + split[0] + "KB";
        }
        return finalSize;
    }

    /**
     * Deletes the file, then removes the MediaStore row whose DATA equals its path, ignoring any
     * error there. The result is whether the file is now absent, so a file that was already gone
     * counts as deleted.
     */
    public boolean delete(final Context context, final File file) {
        boolean isDeleteSuccessful = file.delete();
        if (isDeleteSuccessful) {
            final String[] where = {file.getAbsolutePath()};

            try {
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", where);
            } catch (Exception exception) {
                // MediaStore cleanup failures are ignored
            }
        }
        return !file.exists();
    }
}
