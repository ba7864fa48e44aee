/*
 * Lists a hidden folder at the root of external storage, either as a grid of per-category counts
 * or as a list of rows, and moves selected rows back out of it. Counts are computed on one
 * background thread and posted to the main thread. A tap on a category or folder rebuilds the
 * shared data list and makes a new adapter over it. A long press starts selection mode, which
 * every path reads through isLongPressed and each row's flag. handlePickedDirectory moves rows to
 * internal storage with file calls, or to a card through a document-tree grant that
 * takeCardUriPermission requests and handleSdCardPicked checks before copying.
 */
package com.fenletia.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.fenletia.dataprovider.FileExplorerDataProvider;
import com.fenletia.folderlock.AdManager;
import com.fenletia.folderlock.AppContext;
import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.PhotoViewerActivity;
import com.fenletia.folderlock.R;
import com.fenletia.utils.FileCopyUtils;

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
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class LockedFileExplorer extends Fragment implements View.OnClickListener{

    /**
     * Two panes that are toggled against each other: the first holds the category grid with its
     * counts, the second the header and the list. Every view switch in this class sets one of them
     * VISIBLE and the other GONE.
     */
    LinearLayout mainCategoryContainer, categoryContainer;

    /**
     * itemCountHeaderTV shows how many rows the current list has; categoryTV shows
     * selectedCategoryLabel, the breadcrumb of the current listing.
     */
    private TextView itemCountHeaderTV, categoryTV;

    private RecyclerView fileExplorerRecyclerView;

    /**
     * Replaced by a new instance each time showAllFiles fills data, so it is null until the first
     * non-empty listing; callers check for null before notifying it.
     */
    LockedFileAdapter lockedFileAdapter;

    /**
     * Rows of the current listing, shared by the adapter, the selection code and both move paths.
     * Each row carries its own selection flag, so clearing a selection means walking this list. It
     * stays null until showAllFiles first runs with a non-empty listing.
     */
    ArrayList<FileExplorerDataProvider> data;

    /**
     * Application object cast to AppContext; set in displayData and used to hand the photo list to
     * the viewer activity.
     */
    private AppContext appContext;

    /**
     * Overlay shown while the card copy runs on the worker thread.
     */
    private LinearLayout movingFileContainer;

    /**
     * ROOT_DIR_PATH is the locked folder; CHOSEN_DIR_PATH is the folder the list currently shows.
     * The grid and every category list keep CHOSEN_DIR_PATH equal to the root, and only tapping a
     * folder row moves it deeper, one name at a time.
     */
    String ROOT_DIR_PATH, CHOSEN_DIR_PATH;

    /**
     * True while the list is in selection mode. Set only by a long press on a row, and cleared by
     * updateLockedFolder or when a move finishes.
     */
    boolean isLongPressed = false;

    /**
     * selectedCategoryLabel is the header text and grows by "/" plus a folder name on each step
     * into a folder, e.g. "All Files" then "All Files/Trips"; updateLockedFolder trims it back at
     * the last "/". selectedCategoryMimeType records which tile opened the list (All, Photo,
     * Video, Audio, Documents or Application) and decides which photos the viewer receives.
     */
    private String selectedCategoryLabel, selectedCategoryMimeType;

    /**
     * Its result goes to handlePickedDirectory.
     */
    ActivityResultLauncher<Intent> pickDirectoryLauncher;
    /**
     * Destination path returned by the directory picker. handlePickedDirectory stores it, and
     * handleSdCardPicked reads it later, after the card grant returns, to compare folder names and
     * locate the target folder.
     */
    private String selectedDir = null;

    /**
     * Public and static, so code outside this fragment can raise it; onResume clears it, recounts
     * every category and returns to the grid.
     */
    public static boolean FILE_RESTORED_OR_DELETED = false;

    /**
     * Raised here after each change to the locked folder; no method of this class clears it.
     */
    public static boolean NEED_TO_UPDATE_FILE_EXPLORER = false;

    /**
     * Settings item captured in MainMenuProvider.onCreateMenu; hidden while rows are selected and
     * shown again when the selection is cleared.
     */
    MenuItem item_setting;

    /**
     * Category labels in the grid, each written as a label plus " ( n )" by the parse methods
     * through the setters below.
     */
    private TextView allFilesTV, allPhotosTV, allVideosTV, allAudiosTV, allDocumentsTV, allAppsTV;

    /**
     * Its result goes to handleSdCardPicked and carries the tree URI the user granted.
     */
    private ActivityResultLauncher<Intent> sdCardPermissionLauncher;

    /**
     * Single-thread executor for counting and card copies; created lazily by ensureExecutor and
     * shut down together with the view.
     */
    private  ExecutorService executorService;

    /**
     * Passing the layout id to the Fragment constructor lets the default onCreateView inflate it,
     * so no onCreateView override is needed.
     */
    public LockedFileExplorer(){

        super(R.layout.fragment_locked_file_explorer);
    }

    MenuProvider menuProvider = new MainMenuProvider();

    /**
     * Inflates the main menu and keeps a handle on the settings item so selection mode can hide
     * it.
     */
    private class MainMenuProvider implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            menuInflater.inflate(R.menu.main_menu, menu);

            item_setting = menu.findItem(R.id.action_settings);
        }

        /**
         * Returning false for settings leaves that item unhandled so another menu handler can act
         * on it; every other item is reported as handled here.
         */
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

            int id = menuItem.getItemId();

            if(id == R.id.action_settings)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Takes one step back and returns "exit" only when nothing is left to undo. First it leaves
     * selection mode, clearing every row's flag and the toolbar count; otherwise, at the root, it
     * closes the list back to the grid, and only when the grid already shows does it report
     * "exit"; below the root it lists the parent folder and trims the header. Example: showing
     * root/Trips under "All Files/Trips", one call lists root as "All Files", a second shows the
     * grid, a third returns "exit".
     */
    @SuppressLint("NotifyDataSetChanged")
    public String updateLockedFolder() {

        boolean shouldExit = false;

        if(isLongPressed)
        {
            isLongPressed = false;

            for (int i = 0; i < data.size(); i++)
            {
                data.get(i).setFileSelected(false);
            }

            if(lockedFileAdapter != null)
            {
                lockedFileAdapter.notifyDataSetChanged();
            }

            item_setting.setVisible(true);

            ((MainActivity) requireActivity()).removeSelectionAtToolbar();

            shouldExit = false;
        }
        else
        {
            // Category lists always run at the root, so backing out of Photos, Videos or any other
            // tile lands here and returns to the grid at once.
            if(CHOSEN_DIR_PATH.equals(ROOT_DIR_PATH))
            {
                if(mainCategoryContainer.getVisibility() == View.VISIBLE)
                {
                    shouldExit = true;
                }
                else
                {
                    mainCategoryContainer.setVisibility(View.VISIBLE);

                    categoryContainer.setVisibility(View.GONE);

                    shouldExit = false;
                }
            }
            else
            {
                CHOSEN_DIR_PATH = new File(CHOSEN_DIR_PATH).getParent();

                File[] files = new File(CHOSEN_DIR_PATH).listFiles();

                // Cuts the last "/name" step, so the label and CHOSEN_DIR_PATH move up together,
                // one level per call.
                selectedCategoryLabel = selectedCategoryLabel.substring(0, selectedCategoryLabel.lastIndexOf("/"));

                showAllFiles(files);

                shouldExit = false;
            }
        }
        if (shouldExit) {
            return "exit";
        } else {
            return "no exit";
        }
    }

    /**
     * Finds the views and routes all six category tiles to this fragment's onClick. The list gets
     * a vertical LinearLayoutManager here, but its adapter is attached later by showAllFiles.
     */
    private void initViews(View view){

        mainCategoryContainer = view.findViewById(R.id.mainCategoryContainer);

        RelativeLayout allFilesContainer = view.findViewById(R.id.allFilesContainer);
        RelativeLayout photoContainer = view.findViewById(R.id.photoContainer);
        RelativeLayout videoContainer = view.findViewById(R.id.videoContainer);
        RelativeLayout audioContainer = view.findViewById(R.id.audioContainer);
        RelativeLayout documentContainer = view.findViewById(R.id.documentContainer);
        RelativeLayout applicationContainer = view.findViewById(R.id.applicationContainer);

        allFilesContainer.setOnClickListener(this);
        photoContainer.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        audioContainer.setOnClickListener(this);
        documentContainer.setOnClickListener(this);
        applicationContainer.setOnClickListener(this);

        allFilesTV = view.findViewById(R.id.allFilesTV);
        allPhotosTV = view.findViewById(R.id.allPhotosTV);
        allVideosTV = view.findViewById(R.id.allVideosTV);
        allAudiosTV = view.findViewById(R.id.allAudiosTV);
        allDocumentsTV = view.findViewById(R.id.allDocumentsTV);
        allAppsTV = view.findViewById(R.id.allAppsTV);

        categoryContainer = view.findViewById(R.id.categoryContainer);

        categoryTV = view.findViewById(R.id.categoryTV);
        itemCountHeaderTV = view.findViewById(R.id.itemCountHeaderTV);

        fileExplorerRecyclerView = view.findViewById(R.id.fileExplorerRecyclerView);
        Context context = requireActivity().getApplicationContext();
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        fileExplorerRecyclerView.setLayoutManager(manager);

        movingFileContainer = view.findViewById(R.id.movingFileContainer);
    }

    /**
     * Order matters: initViews runs first because displayData and every later callback use the
     * views it finds, the launchers are registered next so results have a handler, and the menu
     * provider is tied to this view's lifecycle last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        registerLauncher();

        displayData();

        registerMenu();

    }

    /**
     * Returning from another activity clears the export flag unless a card permission request set
     * isPermissionDialogInitiated; in that case the flag stays up until the card move finishes. A
     * raised FILE_RESTORED_OR_DELETED starts a recount and a return to the grid on the worker
     * thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!MainActivity.isPermissionDialogInitiated)
        {
            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
        }

        if(FILE_RESTORED_OR_DELETED)
        {
            FILE_RESTORED_OR_DELETED = false;

            NEED_TO_UPDATE_FILE_EXPLORER = true;

            runAsync(() -> {

                    reparseAllAndResetDir();
            });
        }

    }

    /**
     * Setters for the grid labels. They touch views, so the parse methods call them only through a
     * Handler on the main looper.
     */
    void setAppCountTextView(String countText){

        allAppsTV.setText(countText);
    }

    void setAllFilesTextView(String countText){

        allFilesTV.setText(countText);
    }

    void setPhotoCountTextView(String countText){

        allPhotosTV.setText(countText);
    }

    void setVideoCountTextView(String countText){

        allVideosTV.setText(countText);
    }

    void setAudioCountTextView(String countText){

        allAudiosTV.setText(countText);
    }

    void setDocumentCountTextView(String countText){

        allDocumentsTV.setText(countText);
    }

    /**
     * Builds the locked folder path under the external storage root and creates it with mkdirs
     * when missing, starts the list at the root, loads an interstitial, and counts every category
     * on the worker thread so the grid fills in without blocking the main thread.
     */
    private void displayData(){

        ROOT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ".FolderLock";

        File file = new File(ROOT_DIR_PATH);

        if(!file.exists())
        {
            file.mkdirs();
        }

        CHOSEN_DIR_PATH = ROOT_DIR_PATH;

        appContext = (AppContext) requireActivity().getApplicationContext();

        setupInterstitialAds();

        requestInterstitial();

        runAsync(() -> {
                parseAllCategoryCounts();
        });
    }

    /**
     * Loads an interstitial through AdManager, passing the application context rather than the
     * activity.
     */
    private void setupInterstitialAds(){

        AdManager.getInstance().loadInterstitial(requireActivity().getApplicationContext());
    }

    private void requestInterstitial(){

        AdManager.getInstance().loadInterstitial(requireActivity().getApplicationContext());
    }

    /**
     * Queues a task on the fragment's worker. With a single thread, tasks run one at a time in
     * submission order, so a recount queued after a card copy sees the copy's result.
     */
    final void runAsync(Runnable task){
        ensureExecutor();
        executorService.execute(task);
    }

    /**
     * Creates the executor on first use or after shutdownExecutor ran; every caller of runAsync in
     * this class is on the main thread.
     */
    private void ensureExecutor(){
        if(executorService == null || executorService.isShutdown())
        {
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones; nulling the field makes the
     * next runAsync build a fresh executor.
     */
    private void shutdownExecutor(){

        if(executorService != null && !executorService.isShutdown())
        {
            executorService.shutdownNow();
        }
        executorService = null;
    }

    /**
     * Stops background work with the view, since the queued tasks post updates to views that
     * belong to it.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        shutdownExecutor();
    }

    /**
     * Counts photos anywhere under the locked folder: listFiles walks subfolders (third argument
     * true) and keeps files whose names end in a dot plus one of the extensions, matched with
     * case, so "IMG.JPG" is not counted. The label text is built off the main thread and only
     * setText is posted to the main looper.
     */
    final void parsePhotoFiles() {
        String[] extensions = new String[]{"png", "jpg", "bmp", "gif"};

        Collection<File> list = FileUtils.listFiles(new File(ROOT_DIR_PATH), extensions, true);
        File[] filesImage = list.toArray(new File[0]);

        String holderText = getResources().getString(R.string.Pictures) + " ( " + filesImage.length + " )";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setPhotoCountTextView(holderText);
        });
    }

    /**
     * Unlike the other counts this one is not recursive: it counts entries directly in the locked
     * folder, files and folders alike. With one folder holding 3 photos beside one loose text
     * file, All shows ( 2 ) while Pictures shows ( 3 ). A missing or unreadable folder makes
     * listFiles return null and shows ( 0 ).
     */
    final void parseAllFiles(){
        File[] files = new File(ROOT_DIR_PATH).listFiles();
        String label = getResources().getString(R.string.file_category_all);
        String holderText;

        if(files != null && files.length > 0){
            holderText = label + " ( " + files.length + " )";
        } else {
            holderText = label + " ( 0 )";
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setAllFilesTextView(holderText);
        });
    }

    /**
     * Rebuilds data from the given entries and shows them in a new adapter, with the header set to
     * selectedCategoryLabel and an item count. A null or empty array changes nothing, so the
     * previous list, header and pane stay on screen; tapping a tile with no matches therefore
     * leaves the grid showing. Files get a name, size and category from their extension; folders
     * get a count of their direct children.
     */
    private void showAllFiles(File[] files){

        if(files != null && files.length > 0)
        {
            if(data != null)
            {
                data.clear();
            }
            else
            {
                data = new ArrayList<>();
            }

            for(File myFile : files)
            {
                FileExplorerDataProvider fileExplorerDataProvider = new FileExplorerDataProvider();

                String filePath = myFile.getAbsolutePath();
                String fileName = myFile.getName();
                fileExplorerDataProvider.setFilePath(filePath);

                if(myFile.isFile())
                {
                    fileExplorerDataProvider.setFileName(fileName);
                    fileExplorerDataProvider.setFileSize(getSize(myFile.length()));

                    // The extension is everything after the last dot, compared against the
                    // lowercase lists below: "clip.mp4" gives "mp4" and becomes Video, while a
                    // name with no dot yields lastIndexOf -1, so the whole name is compared.
                    String mimeType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

                    String[] photo = new String[]{"png","jpg","bmp","gif"};

                    ArrayList<String> photolist = new ArrayList<>(Arrays.asList(photo));

                    String[] video = new String[]{"mp4","webm","mkv","flv","gifv","avi","wmv","3gp","mpg","mpeg"};

                    ArrayList<String> videolist = new ArrayList<>(Arrays.asList(video));

                    String[] audio = new String[]{"aac","amr","flac","m4a","mp3","ogg","wav"};

                    ArrayList<String> audiolist = new ArrayList<>(Arrays.asList(audio));

                    String[] documents = new String[]{"doc", "xml", "html", "htm", "fb2", "docx","odt","sxw", "pdf", "ps", "rtf","sylk","svg","psd","txt","wpd","wp","wp7", "zip","rar","tar","gz","db", "sqlite"};

                    ArrayList<String> documentlist = new ArrayList<>(Arrays.asList(documents));

                    String[] application = new String[]{"apk","exe","jar","lbr","bin", "arr"};

                    ArrayList<String> applist = new ArrayList<>(Arrays.asList(application));

                    // Checked in this order and the first list holding the extension wins; no
                    // extension appears in two of these lists.
                    if(photolist.contains(mimeType))
                    {
                        fileExplorerDataProvider.setMimeType("Photo");
                    }
                    else if(videolist.contains(mimeType))
                    {
                        fileExplorerDataProvider.setMimeType("Video");
                    }
                    else if(audiolist.contains(mimeType))
                    {
                        fileExplorerDataProvider.setMimeType("Audio");
                    }
                    else if(documentlist.contains(mimeType))
                    {
                        fileExplorerDataProvider.setMimeType("Documents");
                    }
                    else if(applist.contains(mimeType))
                    {
                        fileExplorerDataProvider.setMimeType("Application");
                    }
                    else
                    {
                        fileExplorerDataProvider.setMimeType("Documents");
                    }
                }
                else
                {
                    // Folders store their direct child count as a string; the adapter parses it
                    // back to choose "item" or "items" and to decide whether the folder can be
                    // opened. An unreadable folder gives null from listFiles and counts as 0.
                    fileExplorerDataProvider.setFolderName(fileName);
                    File file = new File(filePath);
                    File[] childFiles = file.listFiles();

                    if(childFiles != null && childFiles.length > 0)
                    {
                        String childCount = String.valueOf(childFiles.length);
                        fileExplorerDataProvider.setFileCount(childCount);
                    }
                    else
                    {
                        fileExplorerDataProvider.setFileCount(String.valueOf(0));
                    }

                    fileExplorerDataProvider.setMimeType("Folder");
                }

                // The pattern gives the abbreviated month, day, year and 24-hour time in the
                // device's default locale.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm");
                String date = dateFormat.format(new Date(myFile.lastModified()));

                fileExplorerDataProvider.setDate(date);

                fileExplorerDataProvider.setFileSelected(false);

                data.add(fileExplorerDataProvider);
            }

            // A new adapter rather than a notify, since data was cleared and refilled; the adapter
            // reads data directly on every bind.
            lockedFileAdapter = new LockedFileAdapter();
            fileExplorerRecyclerView.setAdapter(lockedFileAdapter);

            mainCategoryContainer.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);

            categoryTV.setText(selectedCategoryLabel);

            int count = data.size();

            String holderText = "";
            // Singular only for exactly one row: 1 gives "1 item" and 2 gives "2 items"; 0 cannot
            // occur here because empty input returned early.
            if(count == 1)
            {
                holderText = count + " " + getResources().getString(R.string.item);
            }
            else
            {
                holderText = count + " " + getResources().getString(R.string.items);
            }

            itemCountHeaderTV.setText(holderText);
        }
    }

    // Whole KB, MB or GB, the fraction is cut off
    private String getSize(double size)
    {
        // Each larger unit is used only when the value is above 1024 of the smaller one, so
        // exactly 1024 KB prints as "1024KB". Example: 5,000,000 bytes gives k = 4882.8, above
        // 1024, so m = 4.77 and the result is "4MB"; 500 bytes gives k = 0.49 and "0KB".
        double k = size/1024.0;

        if(k > 1024.0)
        {
            double m = k/1024.0;

            if(m > 1024.0)
            {
                String[] sizeInArray = String.valueOf(m/1024.0).split("\\.");
                return sizeInArray[0] + "GB";
            }

            String[] sizeInArray = String.valueOf(m).split("\\.");
            return sizeInArray[0] + "MB";
        }

        String[] sizeInArray = String.valueOf(k).split("\\.");
        return sizeInArray[0] + "KB";
    }

    /**
     * Same recursive count as parsePhotoFiles with the video list; the lists here match those in
     * showAllFiles and onClick, so the grid count equals the number of rows the Videos tile lists.
     */
    final void parseVideoFiles() {
        String[] extensions = new String[]{"mp4","webm","mkv","flv","gifv","avi","wmv","3gp","mpg","mpeg"};

        Collection<File> list = FileUtils.listFiles(new File(ROOT_DIR_PATH), extensions, true);
        File[] filesVideo = list.toArray(new File[0]);

        String holderText = getResources().getString(R.string.Videos) + " ( " + filesVideo.length + " )";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setVideoCountTextView(holderText);
        });
    }

    /**
     * Same recursive count with the audio extensions.
     */
    final void parseAudioFiles() {
        String[] extensions = new String[]{"aac","amr","flac","m4a","mp3","ogg","wav"};

        Collection<File> list = FileUtils.listFiles(new File(ROOT_DIR_PATH), extensions, true);
        File[] filesAudio = list.toArray(new File[0]);

        String holderText = getResources().getString(R.string.audios) + " ( " + filesAudio.length + " )";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setAudioCountTextView(holderText);
        });
    }

    /**
     * Same recursive count with the document extensions; files with unlisted extensions are not
     * counted here, although showAllFiles shows them as Documents.
     */
    final void parseDocumentFiles() {
        String[] extensions = new String[]{"doc", "xml", "html", "htm", "fb2", "docx","odt","sxw", "pdf", "ps", "rtf","sylk","svg","psd","txt","wpd","wp","wp7", "zip","rar","tar","gz","db", "sqlite"};
        Collection<File> list = FileUtils.listFiles(new File(ROOT_DIR_PATH), extensions, true);
        File[] filesDoc = list.toArray(new File[0]);
        String holderText = getResources().getString(R.string.documents) + " ( " + filesDoc.length + " )";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setDocumentCountTextView(holderText);
        });
    }

    /**
     * Same recursive count with the application extensions.
     */
    final void parseApplicationFiles() {
        String[] extensions = new String[]{"apk","exe","jar","lbr","bin", "arr"};
        Collection<File> list = FileUtils.listFiles(new File(ROOT_DIR_PATH), extensions, true);
        File[] filesApp = list.toArray(new File[0]);
        String holderText = getResources().getString(R.string.application) + " ( " + filesApp.length + " )";

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {

                setAppCountTextView(holderText);
        });
    }

    /**
     * Adds the provider to the activity's menu host tied to this view's lifecycle: its items
     * appear only while the view is RESUMED, and the provider is removed when the view is
     * destroyed.
     */
    private void registerMenu(){

        requireActivity().addMenuProvider(new LockedFileExplorerMenuProvider(this), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Every tile resets CHOSEN_DIR_PATH to the root. All Files lists the root's direct entries, so
     * folders appear and can be opened; the other five list matching files from the whole tree in
     * one flat list and never show folder rows. Label and category are set before showAllFiles
     * because it writes the label into the header.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.allFilesContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;
            File[] filesAll = new File(CHOSEN_DIR_PATH).listFiles();
            selectedCategoryLabel = "All Files";
            selectedCategoryMimeType = "All";
            showAllFiles(filesAll);
        }
        else if(view.getId() == R.id.photoContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            String[] extensions = new String[]{"png", "jpg", "bmp", "gif"};

            File rootDir = new File(ROOT_DIR_PATH);
            Collection<File> matches = FileUtils.listFiles(rootDir, extensions, true);
            File[] allFiles  = matches.toArray(new File[0]);

            selectedCategoryLabel = "Photos";
            selectedCategoryMimeType = "Photo";
            showAllFiles(allFiles);
        }
        else if(view.getId() == R.id.videoContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            String[] extensions = new String[]{"mp4","webm","mkv","flv","gifv","avi","wmv","3gp","mpg","mpeg"};

            File rootDir = new File(ROOT_DIR_PATH);
            Collection<File> matches = FileUtils.listFiles(rootDir, extensions, true);
            File[] allFiles  = matches.toArray(new File[0]);

            selectedCategoryLabel = "Videos";
            selectedCategoryMimeType = "Video";
            showAllFiles(allFiles);
        }
        else if(view.getId() == R.id.audioContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            String[] extensions = new String[]{"aac","amr","flac","m4a","mp3","ogg","wav"};

            File rootDir = new File(ROOT_DIR_PATH);
            Collection<File> matches = FileUtils.listFiles(rootDir, extensions, true);
            File[] allFiles  = matches.toArray(new File[0]);

            selectedCategoryLabel = "Audio";
            selectedCategoryMimeType = "Audio";
            showAllFiles(allFiles);
        }
        else if(view.getId() == R.id.documentContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            String[] extensions = new String[]{"doc", "xml", "html", "htm", "fb2", "docx","odt","sxw", "pdf", "ps", "rtf","sylk","svg","psd","txt","wpd","wp","wp7", "zip","rar","tar","gz","db", "sqlite"};

            File rootDir = new File(ROOT_DIR_PATH);
            Collection<File> matches = FileUtils.listFiles(rootDir, extensions, true);
            File[] allFiles  = matches.toArray(new File[0]);

            selectedCategoryLabel = "Documents";
            selectedCategoryMimeType = "Documents";
            showAllFiles(allFiles);
        }
        else if(view.getId() == R.id.applicationContainer)
        {
            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            String[] extensions = new String[]{"apk","exe","jar","lbr","bin", "arr"};

            File rootDir = new File(ROOT_DIR_PATH);
            Collection<File> matches = FileUtils.listFiles(rootDir, extensions, true);
            File[] allFiles  = matches.toArray(new File[0]);

            selectedCategoryLabel = "Apps";
            selectedCategoryMimeType = "Application";
            showAllFiles(allFiles);
        }
    }

    @SuppressLint({"WrongConstant", "NotifyDataSetChanged"})
    private void registerLauncher(){

        // Each launcher forwards its result to a handler method; both use the generic
        // start-for-result contract, so the handlers read the result code and returned Intent
        // themselves.
        pickDirectoryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handlePickedDirectory(result));

        sdCardPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleSdCardPicked(result));
    }

    /**
     * Moves a tree by copying: folders are created at the target and walked child by child, files
     * are copied through a 1 KB buffer, and each source entry is deleted after its copy. A
     * folder's own delete succeeds only once its children are gone. Called when directoryMove
     * returns false, so it copies whatever renaming left in the source; files already at the
     * target are overwritten.
     */
    public void copyDirectory(File sourceLocation , File targetLocation) throws IOException {

        if(sourceLocation.isDirectory())
        {
            if(!targetLocation.exists())
            {
                if(!targetLocation.mkdirs())
                {
                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                }

            }

            String[] children = sourceLocation.list();
            for(int i = 0;i<children.length;i++)
            {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        }
        else
        {
            File directory = targetLocation.getParentFile();
            if(directory != null && !directory.exists() && !directory.mkdirs())
            {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            // try-with-resources closes both streams even when a read or write throws; the
            // exception then skips the delete below, so the source survives a failed copy.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation))
            {
                byte[]buf = new byte[1024];
                int length;

                while ((length = in.read(buf) ) > 0)
                {
                    out.write(buf, 0, length);
                }
            }
        }
        sourceLocation.delete();
    }

    /**
     * Moves a tree by renaming each file into des, creating folders as needed and deleting a
     * same-named file first. flag turns false on the first failure and, by short-circuit, no later
     * file or subfolder is touched after that. src is deleted at the end either way, which only
     * succeeds once it is empty. renameTo works only within one file system and reports failure by
     * returning false, which the caller answers with copyDirectory.
     */
    public boolean directoryMove(File src , File des) {

        boolean flag = true;

        if (!des.exists()) {
            flag = des.mkdirs();
        }

        if (flag) {

            for (File sub : Objects.requireNonNull(src.listFiles())) {

                if (sub.isDirectory()) {

                    File subDes = new File(des, sub.getName());

                    if (flag && directoryMove(sub, subDes)) {
                        flag = true;
                    } else {
                        flag = false;
                    }

                } else {

                    File desFile = new File(des, sub.getName());

                    if (desFile.exists()) {
                        if (flag && desFile.delete()) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                    }

                    if (flag && sub.renameTo(desFile)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }

            }

            src.delete();
        }

        return flag;

    }

    /**
     * Asks the user for access to the volume that holds cardPath; the answer arrives in
     * handleSdCardPicked. On Q and later the tree picker opens at that volume; from N to P,
     * createAccessIntent(null) requests the whole volume. Below N nothing is launched. cardPath
     * must lie on a mounted volume.
     */
    public void takeCardUriPermission(String cardPath){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            StorageManager storageManager;
            storageManager = (StorageManager) requireActivity().getSystemService(Context.STORAGE_SERVICE);

            File file = new File(cardPath);
            // getStorageVolume finds the volume containing the path, and the intents below are
            // built from that volume so the picker targets it rather than internal storage.
            StorageVolume storageVolume = storageManager.getStorageVolume(file);

            Intent intent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                intent = storageVolume.createOpenDocumentTreeIntent();
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = storageVolume.createAccessIntent(null);
            }

            sdCardPermissionLauncher.launch(intent);
        }
    }

    /**
     * The negative button of each wrong-folder dialog only closes it: the export flags, the
     * selection and selectedDir stay as they were, and nothing is moved.
     */
    static void cancelNewGrantWrongTopFolderDialog(MaterialDialog materialDialog, View view){

        materialDialog.cancel();
    }

    /**
     * Closes the dialog and asks again for access to the card. Both flags are raised before
     * leaving the app, so onResume keeps the export flag when the user returns. The wrong-folder
     * dialogs are named by where they appear: "NewGrant" in handleSdCardPicked, "SavedGrant" in
     * handlePickedDirectory; "TopFolder" when the granted segment holds a colon, "NestedFolder"
     * when it is a deeper folder's plain name.
     */
    void acceptNewGrantWrongTopFolderDialog(MaterialDialog materialDialog, String cardPath){

        materialDialog.cancel();

        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(cardPath);
    }

    static void cancelNewGrantWrongNestedFolderDialog(MaterialDialog materialDialog, View view){

        materialDialog.cancel();
    }

    /**
     * Same steps as acceptNewGrantWrongTopFolderDialog.
     */
    void acceptNewGrantWrongNestedFolderDialog(MaterialDialog materialDialog, String cardPath){

        materialDialog.cancel();

        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(cardPath);
    }

    static void cancelSavedGrantWrongTopFolderDialog(MaterialDialog materialDialog, View view){

        materialDialog.cancel();
    }

    /**
     * Same steps as acceptNewGrantWrongTopFolderDialog.
     */
    void acceptSavedGrantWrongTopFolderDialog(MaterialDialog materialDialog, String cardPath){

        materialDialog.cancel();

        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(cardPath);
    }

    static void cancelSavedGrantWrongNestedFolderDialog(MaterialDialog materialDialog, View view){

        materialDialog.cancel();
    }

    /**
     * Same steps as acceptNewGrantWrongTopFolderDialog.
     */
    void acceptSavedGrantWrongNestedFolderDialog(MaterialDialog materialDialog, String cardPath){

        materialDialog.cancel();

        MainActivity.isPermissionDialogInitiated = true;
        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

        takeCardUriPermission(cardPath);
    }

    /**
     * Returns the path of the first storage volume whose removability equals is_removable, or null
     * when none matches. On R and later the public getDirectory is read and volumes without one,
     * which are unmounted, are skipped. From N to Q a matching volume only confirms that one
     * exists and the path comes from the reflective lookup, which scans again; below N that lookup
     * is used directly. With is_removable true and no card present, every branch returns null.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static String getExternalStoragePath(Context mContext, boolean is_removable) {

        StorageManager sm = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            List<StorageVolume> storageVolumeList = sm.getStorageVolumes();

            for(int i=0;i<storageVolumeList.size();i++)
            {
                StorageVolume storageVolume = storageVolumeList.get(i);

                if (is_removable == storageVolume.isRemovable())
                {
                    File directory = storageVolume.getDirectory();
                    if (directory != null)
                    {
                        return directory.getAbsolutePath();
                    }
                }
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            List<StorageVolume> storageVolumeList = sm.getStorageVolumes();

            for(int i=0;i<storageVolumeList.size();i++)
            {
                StorageVolume storageVolume = storageVolumeList.get(i);

                if (is_removable == storageVolume.isRemovable())
                {
                    return getExternalStoragePathWithReflection(mContext, is_removable);
                }
            }
        }
        else
        {
            return getExternalStoragePathWithReflection(mContext, is_removable);
        }
        return null;
    }

    /**
     * Calls StorageManager.getVolumeList and StorageVolume.getPath, which are not public API,
     * through reflection, and returns the path of the first volume whose isRemovable matches. Any
     * reflective failure is caught and gives null, the same result as finding no match.
     */
    private static String getExternalStoragePathWithReflection(Context mContext, boolean is_removable){

        StorageManager storageManager = (StorageManager) mContext
                .getSystemService(Context.STORAGE_SERVICE);

        Class storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);

            for (int i = 0; i < length; i++)
            {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);

                if (is_removable == ((boolean) isRemovable.invoke(storageVolumeElement))) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Depth first: every child is removed before its folder, because File.delete only removes
     * empty folders. Failures are not reported, so a caller that needs the outcome checks exists()
     * afterwards, as moveDirectoryAndFiles does.
     */
    public void deleteRecursive(File files) {

        if (files.isDirectory()) {
            for (File child : Objects.requireNonNull(files.listFiles())) {
                deleteRecursive(child);
            }
        }
        files.delete();
    }

    /**
     * Starts the card copy on the worker thread, keeping the content-provider calls and the
     * copying off the main thread.
     */
    private void MoveDirectoryAndFilesAsync(DocumentFile targetDir){
        runAsync(() -> moveDirectoryAndFilesInBackground(targetDir));
    }

    /**
     * Runs on the worker. Every step is posted to the main looper in order, so the main thread
     * sees: overlay shown, then the count labels, the grid and finishMoveUpdate queued by
     * moveDirectoryAndFiles, and only then the overlay hidden, because moveDirectoryAndFiles
     * returns only after every row is handled.
     */
    void moveDirectoryAndFilesInBackground(DocumentFile targetDir){

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::showMovingFileContainerNow);

        moveDirectoryAndFiles(0, targetDir);

        Handler hideHandler = new Handler(Looper.getMainLooper());
        hideHandler.post(this::hideMovingFileContainerNow);
    }

    // Copies each selected entry into the granted SD card tree, then refreshes the counts
    @SuppressLint("NotifyDataSetChanged")
    private void moveDirectoryAndFiles(int index, DocumentFile targetDir)
    {
        // Base case, reached once index passes the last row, or on the first call when the list
        // has no rows. Recount, flag resets and selection clearing run here on the worker thread;
        // all view work is posted to the main thread.
        if (index >= data.size())
        {
            NEED_TO_UPDATE_FILE_EXPLORER = true;

            parseAllFiles();
            parsePhotoFiles();
            parseVideoFiles();
            parseAudioFiles();
            parseDocumentFiles();
            parseApplicationFiles();

            CHOSEN_DIR_PATH = ROOT_DIR_PATH;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(this::showMainCategoriesNow);

            // Selection is cleared on the rows themselves; finishMoveUpdate, posted next, redraws
            // the list and the toolbar to match.
            isLongPressed = false;

            for (int i = 0; i < data.size(); i++)
            {
                data.get(i).setFileSelected(false);
            }

            // Both flags go down only after every row is handled, so an onResume that runs during
            // the copy keeps the export flag set.
            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;

            MainActivity.isPermissionDialogInitiated = false;

            Handler finishHandler = new Handler(Looper.getMainLooper());
            finishHandler.post(this::finishMoveUpdate);
        }
        else
        {
            // Each call handles one row and then calls itself with index + 1, selected or not, so
            // rows are visited in list order and the call depth grows by one per row.
            FileExplorerDataProvider provider = data.get(index);

            if(provider.isFileSelected())
            {
                String filePath = provider.getFilePath();

                File selectedFile = new File(filePath);

                // A folder is rebuilt on the card by moveDirectorySd first and removed from the
                // locked folder only when every file of it was copied.
                if (selectedFile.isDirectory())
                {
                    if (moveDirectorySd(targetDir, selectedFile))
                    {
                        deleteRecursive(selectedFile);
                        if(selectedFile.exists())
                        {
                            selectedFile.delete();
                        }
                    }
                }
                else
                {
                    String fileName = selectedFile.getName();
                    ContentResolver contentResolver = requireActivity().getContentResolver();

                    String mimeType = getMimeType(fileName);
                    System.out.println("mimeType : " + mimeType);

                    // createFile takes the MIME type separately, so the display name is passed
                    // without its extension. For example, "photo.jpg" becomes
                    // createFile("image/jpeg", "photo"); a name without a dot is passed whole.
                    String newFileName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;

                    DocumentFile documentFile = targetDir.createFile(mimeType, newFileName);

                    OutputStream os;

                    try {
                        os = contentResolver.openOutputStream(documentFile.getUri());

                        // Copied in chunks and closed by copyToStream; the locked file is deleted
                        // only when the whole copy succeeded.
                        FileCopyUtils.copyToStream(selectedFile, os);
                        selectedFile.delete();
                    } catch (Exception e)
                    {

                        e.fillInStackTrace();
                    }
                }

                // Advances past this row whether or not its copy succeeded; a file that failed
                // stays in the locked folder and keeps its flag until the base case clears it.
                moveDirectoryAndFiles(index+1, targetDir);
            }
            else
            {
                moveDirectoryAndFiles(index+1, targetDir);
            }
        }
    }

    /**
     * Creates a folder named like dir under targetDir and copies each file into it, recursing into
     * subfolders so the tree keeps its shape. Nothing is deleted here; it returns false when any
     * copy failed, and the caller removes the source folder only on true.
     */
    private boolean moveDirectorySd(DocumentFile targetDir, File dir){

        boolean copied = true;

        String newFileName = dir.getName();

        // createDirectory adds a folder under targetDir, and this level's files go into that new
        // document, so each recursive call passes its own folder down.
        DocumentFile newDoc = targetDir.createDirectory(newFileName);

        for (File file : Objects.requireNonNull(dir.listFiles())) {

            if (file.isDirectory()) {
                // The recursive call comes first in the expression, so every subfolder is still
                // copied after an earlier failure; copied only remembers that one happened.
                copied = moveDirectorySd(newDoc, file) && copied;
            } else {
                String fileName = file.getName();

                String mimeType = getMimeType(fileName);
                System.out.println("mimeType : " + mimeType);

                // The extension is dropped for the same reason as in moveDirectoryAndFiles: the
                // type is passed to createFile separately.
                String displayName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;

                DocumentFile documentFile = newDoc.createFile(mimeType, displayName);

                OutputStream os;

                try {
                    os = requireActivity().getContentResolver().openOutputStream(documentFile.getUri());

                    FileCopyUtils.copyToStream(file, os);
                } catch (Exception e)
                {
                    e.fillInStackTrace();
                    // A failed file marks the whole folder as incomplete, but the loop goes on
                    // with the remaining files.
                    copied = false;
                }
            }
        }
        return copied;
    }

    /**
     * Copy first, delete second, so the data is never gone from both places. A copy that throws
     * leaves the source untouched and is only logged; a source that cannot be deleted after a good
     * copy is logged as a warning and stays in the locked folder.
     */
    private void moveFile(File source, File target) {

        try {
            FileCopyUtils.bufferedCopy(source, target);
            if (!source.delete()) {
                Log.w("LockedFileExplorer","Unable to delete source file after move: " + source.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.e("LockedFileExplorer","Unable to move file: " + source.getAbsolutePath(), e);
        }
    }

    /**
     * Returns the URI of the last entry in the app's persisted permission grants, or null when
     * none is held. Which folder it covers is checked afterwards by handlePickedDirectory through
     * its folder name.
     */
    public Uri getSDCardPermissionUri(){

        List<UriPermission> persistedUriPermissions = requireActivity().getContentResolver().getPersistedUriPermissions();
        if(!persistedUriPermissions.isEmpty())
        {
            return persistedUriPermissions.get(persistedUriPermissions.size() - 1).getUri();
        }
        return null;
    }

    /**
     * Posted from the worker by reparseAllAndResetDir to switch back to the grid; the caller
     * resets CHOSEN_DIR_PATH before posting.
     */
    void resetMainCategoriesView(){

        mainCategoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.GONE);
    }

    /**
     * Posted from the worker at the end of a card move; same pane switch as
     * resetMainCategoriesView.
     */
    void showMainCategoriesNow(){

        mainCategoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.GONE);
    }

    /**
     * Shown before and hidden after the card copy by moveDirectoryAndFilesInBackground.
     */
    void showMovingFileContainerNow(){

        movingFileContainer.setVisibility(View.VISIBLE);
    }

    void hideMovingFileContainerNow(){

        movingFileContainer.setVisibility(View.GONE);
    }

    /**
     * Main-thread end of a card move: redraws the rows whose flags the worker cleared, removes the
     * selection count from the toolbar, and asks AdManager to show an interstitial if one is
     * available.
     */
    @SuppressLint("NotifyDataSetChanged")
    void finishMoveUpdate(){

        if(lockedFileAdapter != null)
        {
            lockedFileAdapter.notifyDataSetChanged();
        }
        ((MainActivity) requireActivity()).removeSelectionAtToolbar();
        AdManager.getInstance().showInterstitialIfAvailable(requireActivity());

    }

    /**
     * Run on the worker by onResume after FILE_RESTORED_OR_DELETED was raised: recounts every
     * category, puts CHOSEN_DIR_PATH back at the root and posts the switch to the grid.
     */
    void reparseAllAndResetDir(){

        parseAllFiles();
        parsePhotoFiles();
        parseVideoFiles();
        parseAudioFiles();
        parseDocumentFiles();
        parseApplicationFiles();

        CHOSEN_DIR_PATH = ROOT_DIR_PATH;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::resetMainCategoriesView);
    }

    /**
     * Initial count, queued on the worker by displayData; unlike reparseAllAndResetDir it leaves
     * the current folder and the panes alone.
     */
    void parseAllCategoryCounts(){

        parseAllFiles();
        parsePhotoFiles();
        parseVideoFiles();
        parseAudioFiles();
        parseDocumentFiles();
        parseApplicationFiles();
    }

    /**
     * Switches panes on the calling thread, so it must be called on the main thread; selection
     * state is left as it is.
     */
    public void navigateToHome(){

        CHOSEN_DIR_PATH = ROOT_DIR_PATH;

        mainCategoryContainer.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.GONE);
    }

    /**
     * Result of the card permission request. On OK it takes the granted tree URI, checks that its
     * last folder name matches selectedDir, or for a whole-volume grant walks down from the card
     * root to selectedDir, then makes the grant persistent and starts the copy. A mismatch shows a
     * dialog offering to ask again and returns without persisting or moving anything. Any other
     * result code does nothing and leaves the flags as they were.
     */
    void handleSdCardPicked(ActivityResult result){

        if(result.getResultCode() == Activity.RESULT_OK)
        {
            Intent intentFromResult = result.getData();
            if(intentFromResult != null)
            {
                Uri persistedSdCardUri = intentFromResult.getData();

                System.out.println("uri : " + persistedSdCardUri);

                System.out.println("persistedSdCardUri : " + persistedSdCardUri);

                String sdCardExternalStoragePath = null;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    StorageManager storageManager =
                            requireActivity().getSystemService(StorageManager.class);

                    List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();

                    // Same two-volume rule as in handlePickedDirectory: the second entry is taken
                    // as the card, and with any other count the first removable volume is.
                    if(storageVolumeList.size() == 2)
                    {
                        StorageVolume storageVolume = storageVolumeList.get(1);
                        sdCardExternalStoragePath = Objects.requireNonNull(storageVolume.getDirectory()).getAbsolutePath();
                    }
                    else
                    {
                        sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                    }
                }
                else
                {
                    sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                }

                // Wraps the tree URI as the document at its top; the whole-volume branch below may
                // replace it with a subfolder found by name.
                DocumentFile targetDir = DocumentFile.fromTreeUri(requireActivity(), persistedSdCardUri);

                try {
                    // The tree URI is percent-encoded, so it is decoded before its folder part is
                    // read.
                    String decoded = URLDecoder.decode(persistedSdCardUri.toString(), "UTF-8");
                    Uri uri = Uri.parse(decoded);
                    System.out.println("uri : " + uri.toString());

                    List<String> segments = uri.getPathSegments();

                    // Example: a grant of the Music folder on volume ABCD-1234 decodes to a path
                    // ending in /tree/ABCD-1234:Music; the last segment holds a colon and splits
                    // into ABCD-1234 and Music, so Music is compared with the name of selectedDir.
                    // A whole-volume grant ends in ABCD-1234: and splits into one part, because
                    // split drops the trailing empty string.
                    int indexValue = segments.size() - 1;
                    String segmentValue = segments.get(indexValue);

                    System.out.println("uri : " + segmentValue);

                    if(segmentValue.contains(":"))
                    {
                        String[] segmentParts = segmentValue.split(":");
                        if(segmentParts.length == 1)
                        {
                            // The whole volume was granted: walk down to the selected folder
                            if(!selectedDir.equalsIgnoreCase(sdCardExternalStoragePath))
                            {
                                // Example: selectedDir /storage/ABCD-1234/Music/Rock with card
                                // path /storage/ABCD-1234 (18 characters) starts the sub-path at 0
                                // + 18 + 1 = 19, giving Music/Rock; its segments Music and Rock
                                // are then looked up one by one with findFile, each inside the
                                // previous one.
                                int sdCardExternalStoragePathStart = selectedDir.indexOf(sdCardExternalStoragePath);
                                int startSubPath = sdCardExternalStoragePathStart + sdCardExternalStoragePath.length() + 1;

                                String subPath = selectedDir.substring(startSubPath);
                                Uri subPathUri = Uri.parse(subPath);
                                List<String> subPathSegments = subPathUri.getPathSegments();
                                for(int j = 0;j<subPathSegments.size();j++)
                                {
                                    String pathSegmentValue = subPathSegments.get(j);
                                    targetDir = targetDir.findFile(pathSegmentValue);
                                }
                            }
                        }
                        else
                        {
                            // Compared by name only, ignoring case: the granted folder's last name
                            // must equal the last name of selectedDir.
                            if(!segmentParts[segmentParts.length - 1].equalsIgnoreCase(new File(selectedDir).getName()))
                            {
                                String title = getResources().getString(R.string.sd_wrong_permission_title);
                                String message = getResources().getString(R.string.sd_wrong_permission_msg);
                                String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);

                                // Not cancelable, so the dialog closes only through its two
                                // buttons: the positive one asks for the grant again on the card
                                // root, the negative one just closes it.
                                MaterialDialog materialDialog = new MaterialDialog.Builder(requireActivity())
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

                                // Copied into an effectively final local because the button
                                // lambdas capture it.
                                String finalSdCardExternalStoragePath = sdCardExternalStoragePath;

                                materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                                        acceptNewGrantWrongTopFolderDialog(materialDialog, finalSdCardExternalStoragePath);
                                });

                                materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {

                                        cancelNewGrantWrongTopFolderDialog(materialDialog, v);
                                });

                                materialDialog.show();
                                // Returns before takePersistableUriPermission, so this wrong grant
                                // is not made persistent by this call.
                                return;
                            }
                            else
                            {
                                Log.d("LockedFileExplorer", "User granted the directory right selected by user");
                            }
                        }
                    }
                    else
                    {
                        // No colon in the last segment means the grant is a folder below the top
                        // level, e.g. a path ending in ABCD-1234:Music/Rock gives Rock, which is
                        // compared with selectedDir's name the same way.
                        if(!segmentValue.equalsIgnoreCase(new File(selectedDir).getName()))
                        {
                            String title = getResources().getString(R.string.sd_wrong_permission_title);
                            String message = getResources().getString(R.string.sd_wrong_permission_msg);
                            String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                            String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);

                            MaterialDialog materialDialog = new MaterialDialog.Builder(requireActivity())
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

                            String finalSdCardExternalStoragePath = sdCardExternalStoragePath;

                            materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                                    acceptNewGrantWrongNestedFolderDialog(materialDialog, finalSdCardExternalStoragePath);
                            });

                            materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {

                                    cancelNewGrantWrongNestedFolderDialog(materialDialog, v);
                            });

                            materialDialog.show();
                            return;
                        }
                        else
                        {
                            Log.d("LockedFileExplorer", "User granted the directory right selected by user");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.fillInStackTrace();
                }

                // takePersistableUriPermission keeps the grant across restarts, so the next export
                // finds it through getSDCardPermissionUri; takeFlags keeps only the read and write
                // bits that the returned intent actually carries.
                requireActivity().grantUriPermission(requireActivity().getPackageName(), persistedSdCardUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                int takeFlags = intentFromResult.getFlags()
                        & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                requireActivity().getContentResolver().takePersistableUriPermission(persistedSdCardUri, takeFlags);

                String message = getResources().getString(R.string.restore_to) + " " + selectedDir;
                Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 20);
                toast.show();

                // The toast shows before the copy starts; the copy itself runs on the worker.
                MoveDirectoryAndFilesAsync(targetDir);
            }
        }
    }

    /**
     * Result of the destination picker, which returns a plain path in an extra. Parsing the path
     * splits it at each slash, and the second segment picks the route:
     * /storage/emulated/0/Download gives emulated and is moved right here on the main thread with
     * file calls, while /storage/ABCD-1234/Music gives ABCD-1234 and goes through the card grant,
     * either asking for one or reusing the saved one. Any result other than OK does nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    void handlePickedDirectory(ActivityResult result){

        if(result.getResultCode() == Activity.RESULT_OK)
        {
            Intent intentFromResult = result.getData();
            if(intentFromResult != null)
            {
                // Kept in the field because handleSdCardPicked needs it after the permission round
                // trip.
                selectedDir = intentFromResult.getStringExtra("com.fenletia.folderlock.activity.directoryPathRet");
                System.out.println("selectedDir : " + selectedDir);

                Uri selectedDirUri = Uri.parse(selectedDir);
                List<String> selectedDirSegments = selectedDirUri.getPathSegments();
                String volumeName = selectedDirSegments.get(1);
                String checkEmulated = "emulated";
                if(volumeName.contains(checkEmulated))
                {
                    File directory = new File(selectedDir);
                    // canWrite confirms the folder can take new files before anything is moved;
                    // otherwise a toast with the change_loc text is shown and no file is touched.
                    if(directory.canWrite())
                    {
                        String message = getResources().getString(R.string.restore_to) + " " + selectedDir;
                        Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 20);
                        toast.show();

                        for(int i=0;i<data.size();i++)
                        {
                            FileExplorerDataProvider provider = data.get(i);

                            if(provider.isFileSelected())
                            {
                                String filePath = provider.getFilePath();

                                File selectedFile = new File(filePath);

                                System.out.println("filePath : " + filePath);

                                // Folders are created at the target first, then moved by renaming;
                                // any failure falls back to copyDirectory, which copies and
                                // deletes what is still left in the source. Plain files go through
                                // moveFile, which copies and then deletes.
                                if (selectedFile.isDirectory())
                                {
                                    String newPath = selectedDir + File.separator + selectedFile.getName();

                                    File newDirectory = new File(newPath);

                                    if(!newDirectory.exists())
                                    {
                                        newDirectory.mkdirs();
                                    }

                                    boolean moved = directoryMove(selectedFile, newDirectory);

                                    if(!moved)
                                    {
                                        try {
                                            copyDirectory(selectedFile, newDirectory);
                                        } catch (IOException e) {

                                            e.fillInStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    String newPath = selectedDir + File.separator + selectedFile.getName();
                                    File newFile = new File(newPath);
                                    moveFile(selectedFile, newFile);
                                }
                            }
                        }

                        // Same finish as the card path, but done inline because this handler
                        // already runs on the main thread; the parse methods still post their
                        // label updates, so the counts appear a moment later.
                        NEED_TO_UPDATE_FILE_EXPLORER = true;

                        parseAllFiles();
                        parsePhotoFiles();
                        parseVideoFiles();
                        parseAudioFiles();
                        parseDocumentFiles();
                        parseApplicationFiles();

                        CHOSEN_DIR_PATH = ROOT_DIR_PATH;

                        mainCategoryContainer.setVisibility(View.VISIBLE);

                        categoryContainer.setVisibility(View.GONE);

                        isLongPressed = false;

                        for (int i = 0; i < data.size(); i++)
                        {
                            data.get(i).setFileSelected(false);
                        }

                        if(lockedFileAdapter != null)
                        {
                            lockedFileAdapter.notifyDataSetChanged();
                        }

                        ((MainActivity) requireActivity()).removeSelectionAtToolbar();

                        AdManager.getInstance().showInterstitialIfAvailable(requireActivity());
                    }
                    else
                    {
                        String message = getResources().getString(R.string.change_loc);
                        Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                    // Cleared whether or not the move ran, since no grant request is pending on
                    // this route.
                    MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;
                }
                else
                {
                    // A saved grant is reused when one exists; otherwise the card root is resolved
                    // and the user is asked for access, and handleSdCardPicked continues once the
                    // answer arrives.
                    Uri persistedSdCardUri = getSDCardPermissionUri();

                    System.out.println("persistedSdCardUri : " + persistedSdCardUri);

                    String sdCardExternalStoragePath = null;

                    if(persistedSdCardUri == null)
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        {
                            StorageManager storageManager =
                                    requireActivity().getSystemService(StorageManager.class);

                            List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();

                            // On R and later, with exactly two volumes the second entry is taken as
                            // the card. With any other count the first removable volume is.
                            if(storageVolumeList.size() == 2)
                            {
                                StorageVolume storageVolume = storageVolumeList.get(1);
                                sdCardExternalStoragePath = Objects.requireNonNull(storageVolume.getDirectory()).getAbsolutePath();
                            }
                            else
                            {
                                sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                            }
                        }
                        else
                        {
                            sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                        }

                        // Same flag pair the accept handlers raise before leaving for the system
                        // picker.
                        MainActivity.isPermissionDialogInitiated = true;
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                        takeCardUriPermission(sdCardExternalStoragePath);
                    }
                    else
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        {
                            StorageManager storageManager =
                                    requireActivity().getSystemService(StorageManager.class);

                            List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();

                            if(storageVolumeList.size() == 2)
                            {
                                StorageVolume storageVolume = storageVolumeList.get(1);
                                sdCardExternalStoragePath = Objects.requireNonNull(storageVolume.getDirectory()).getAbsolutePath();
                            }
                            else
                            {
                                sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                            }
                        }
                        else
                        {
                            sdCardExternalStoragePath = getExternalStoragePath(requireActivity(), true);
                        }

                        // From here the checks mirror handleSdCardPicked against the saved grant,
                        // but the dialogs' positive buttons call the SavedGrant handlers and the
                        // grant is not persisted again.
                        DocumentFile targetDir = DocumentFile.fromTreeUri(requireActivity(), persistedSdCardUri);

                        try
                        {
                            String decoded = URLDecoder.decode(persistedSdCardUri.toString(), "UTF-8");
                            Uri uri = Uri.parse(decoded);
                            System.out.println("uri : " + uri.toString());

                            List<String> segments = uri.getPathSegments();

                            int indexValue = segments.size() - 1;
                            String segmentValue = segments.get(indexValue);

                            System.out.println("uri : " + segmentValue);

                            if(segmentValue.contains(":"))
                            {
                                String[] segmentParts = segmentValue.split(":");
                                if(segmentParts.length == 1)
                                {
                                    // The whole volume was granted: walk down to the selected folder
                                    if(!selectedDir.equalsIgnoreCase(sdCardExternalStoragePath))
                                    {
                                        int sdCardExternalStoragePathStart = selectedDir.indexOf(sdCardExternalStoragePath);
                                        int startSubPath = sdCardExternalStoragePathStart + sdCardExternalStoragePath.length() + 1;

                                        String subPath = selectedDir.substring(startSubPath);
                                        Uri subPathUri = Uri.parse(subPath);
                                        List<String> subPathSegments = subPathUri.getPathSegments();
                                        for(int j = 0;j<subPathSegments.size();j++)
                                        {
                                            String pathSegmentValue = subPathSegments.get(j);

                                            targetDir = targetDir.findFile(pathSegmentValue);
                                        }
                                    }
                                }
                                else
                                {
                                    if(!segmentParts[segmentParts.length - 1].equalsIgnoreCase(new File(selectedDir).getName()))
                                    {
                                        String title = getResources().getString(R.string.sd_wrong_permission_title);
                                        String message = getResources().getString(R.string.sd_wrong_permission_msg);
                                        String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                        String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);

                                        MaterialDialog materialDialog = new MaterialDialog.Builder(requireActivity())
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

                                        String finalSdCardExternalStoragePath = sdCardExternalStoragePath;

                                        materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                                                acceptSavedGrantWrongTopFolderDialog(materialDialog, finalSdCardExternalStoragePath);
                                        });

                                        materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {

                                                cancelSavedGrantWrongTopFolderDialog(materialDialog, v);
                                        });

                                        materialDialog.show();
                                        return;
                                    }
                                    else
                                    {
                                        Log.d("LockedFileExplorer", "User granted the directory right selected by user");
                                    }
                                }
                            }
                            else
                            {
                                if(!segmentValue.equalsIgnoreCase(new File(selectedDir).getName()))
                                {
                                    String title = getResources().getString(R.string.sd_wrong_permission_title);
                                    String message = getResources().getString(R.string.sd_wrong_permission_msg);
                                    String ok = getResources().getString(R.string.sd_wrong_permission_ok);
                                    String cancel = getResources().getString(R.string.sd_wrong_permission_cancel);

                                    MaterialDialog materialDialog = new MaterialDialog.Builder(requireActivity())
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

                                    String finalSdCardExternalStoragePath = sdCardExternalStoragePath;

                                    materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                                            acceptSavedGrantWrongNestedFolderDialog(materialDialog, finalSdCardExternalStoragePath);
                                    });

                                    materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {

                                            cancelSavedGrantWrongNestedFolderDialog(materialDialog, v);
                                    });

                                    materialDialog.show();
                                    return;
                                }
                                else
                                {
                                    Log.d("LockedFileExplorer", "User granted the directory right selected by user");
                                }
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.fillInStackTrace();
                        }

                        // Reached when the saved grant matched; the copy then starts on the worker
                        // exactly as after a new grant.
                        String message = getResources().getString(R.string.restore_to) + " " + selectedDir;
                        Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 20);
                        toast.show();

                        MoveDirectoryAndFilesAsync(targetDir);
                    }
                }
            }
        }
    }

    /**
     * Looks up the standard MIME type for the text after the last dot, e.g. "photo.jpg" gives
     * "jpg" and then "image/jpeg"; a name without a dot is looked up whole. The result is null
     * when MimeTypeMap has no entry for the extension.
     */
    public static String getMimeType(String fileName) {

        String mimeType = fileName.substring(fileName.lastIndexOf(".") + 1);
        System.out.println("mimeType : " + mimeType);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);

        if(type == null)
        {
            String[] photo = new String[]{"png","jpg","bmp","gif"};

            ArrayList<String> photolist = new ArrayList<>(Arrays.asList(photo));

            String[] video = new String[]{"mp4","webm","mkv","flv","gifv","avi","wmv","3gp","mpg","mpeg"};

            ArrayList<String> videolist = new ArrayList<>(Arrays.asList(video));

            String[] audio = new String[]{"aac","amr","flac","m4a","mp3","ogg","wav"};

            ArrayList<String> audiolist = new ArrayList<>(Arrays.asList(audio));

            String[] documents = new String[]{"doc", "xml", "html", "htm", "fb2", "docx","odt","sxw", "pdf", "ps", "rtf","sylk","svg","psd","txt","wpd","wp","wp7", "zip","rar","tar","gz","db", "sqlite"};

            ArrayList<String> documentlist = new ArrayList<>(Arrays.asList(documents));

            String[] application = new String[]{"apk","exe","jar","lbr","bin", "arr"};

            ArrayList<String> applist = new ArrayList<>(Arrays.asList(application));

            if(photolist.contains(mimeType))
            {
                ;
            }
            else if(videolist.contains(mimeType))
            {
                ;
            }
            else if(audiolist.contains(mimeType))
            {
                ;
            }
            else if(documentlist.contains(mimeType))
            {
                ;
            }
            else if(applist.contains(mimeType))
            {
                ;
            }
        }
        return type;
    }

    /**
     * Turns a path into a content URI that another app can open with a read grant. A missing file
     * gives null without calling the provider. getUriForFile throws when the path lies outside the
     * provider's configured roots or no provider has the authority package name plus ".provider";
     * that is logged and also turned into null, so callers just skip the launch.
     */
    public static Uri getUriFromFile(String filePath, Context ctx) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        try {
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
        } catch (Exception e) {
            Log.e("LockedFileExplorer", "getUriFromFile failed for " + filePath, e);
            return null;
        }
    }

    /**
     * Binds the rows of the fragment's data list directly and keeps no copy, so every change to
     * data must be followed by a notify or a new adapter. Row taps open, navigate or toggle
     * selection; a long press starts selection mode.
     */
    public class LockedFileAdapter extends RecyclerView.Adapter<LockedFileAdapter.ViewHolder>
    {
        /**
         * Private, so only the fragment creates adapters, which it does in showAllFiles.
         */
        private LockedFileAdapter()
        {
        }

        @Override
        public int getItemCount()
        {
            // Reads data live; it is non-null here because showAllFiles creates it before making
            // an adapter.
            return data.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflated with the parent for layout parameters but not attached; RecyclerView
            // attaches the row itself.
            View view = getLayoutInflater().inflate(R.layout.file_explorer_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        @SuppressLint("Range")
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position)
        {
            // Rows are recycled, so every branch sets the thumbnail and both text views again
            // instead of relying on what the reused view showed.
            String mimeType = data.get(position).getMimeType();
            String filePath = data.get(position).getFilePath();

            if(mimeType.equalsIgnoreCase("Folder"))
            {
                holder.thumbnail.setImageResource(R.mipmap.folder);

                holder.folderName.setText(data.get(position).getFolderName());

                String fileCount = data.get(position).getFileCount();

                String holderText;
                // The count was stored as a decimal string by showAllFiles, so parseInt accepts
                // it; exactly 1 gives "1 item", anything else the plural.
                if(Integer.parseInt(fileCount) == 1)
                {
                    holderText = fileCount + " " + getResources().getString(R.string.item);
                }
                else
                {
                    holderText = fileCount + " " + getResources().getString(R.string.items);
                }

                holder.folderCount.setText(holderText);
            }
            else
            {
                if(mimeType.equalsIgnoreCase("Photo"))
                {
                    // Glide loads from the path off the main thread; the same call serves videos
                    // below, where Glide takes a frame as the thumbnail.
                    Glide.with(requireActivity()).load(filePath).into(holder.thumbnail);
                }
                else if(mimeType.equalsIgnoreCase("Video"))
                {
                    Glide.with(requireActivity()).load(filePath).into(holder.thumbnail);
                }
                else if(mimeType.equalsIgnoreCase("Audio"))
                {
                    try
                    {
                        // Looks up the track's album id in MediaStore by its exact file path; a
                        // file MediaStore has no row for leaves albumId null and shows the plain
                        // music icon.
                        Cursor cursor = requireActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{"_data", "title", "album_id"}, "_data = ?", new String[]{filePath}, "title ASC");

                        String albumId;
                        if(cursor != null && cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            albumId = cursor.getString(cursor.getColumnIndex("album_id"));
                            System.out.println("albumId : " + albumId);
                        }
                        else
                        {
                            albumId = null;
                        }
                        if(cursor != null)
                        {
                            cursor.close();
                        }

                        if(albumId == null)
                        {
                            Drawable musicIcon = getResources().getDrawable(R.drawable.music);
                            DrawableCompat.setTint(musicIcon, requireActivity().getResources().getColor(R.color.icon_color));
                            holder.thumbnail.setImageDrawable(musicIcon);
                        }
                        else
                        {
                            // The album art URI is the album id appended to the album-art content
                            // URI; fallback covers a null model and error a failed load, both with
                            // the tinted music icon.
                            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                                    Long.parseLong(albumId));

                            Drawable musicIcon = getResources().getDrawable(R.drawable.music);
                            DrawableCompat.setTint(musicIcon, requireActivity().getResources().getColor(R.color.icon_color));

                            Glide.with(requireActivity()).load(albumArtUri).fallback(musicIcon).error(musicIcon).into(holder.thumbnail);
                        }
                    }
                    catch (SQLiteException e)
                    {
                        // Query errors land here; the IllegalArgumentException catch below also
                        // takes a non-numeric album id, since NumberFormatException extends it.
                        e.fillInStackTrace();
                        Drawable musicIcon = getResources().getDrawable(R.drawable.music);
                        DrawableCompat.setTint(musicIcon, getResources().getColor(R.color.icon_color));
                        holder.thumbnail.setImageDrawable(musicIcon);
                    }
                    catch (IllegalArgumentException e)
                    {
                        e.fillInStackTrace();
                        Drawable musicIcon = getResources().getDrawable(R.drawable.music);
                        DrawableCompat.setTint(musicIcon, getResources().getColor(R.color.icon_color));
                        holder.thumbnail.setImageDrawable(musicIcon);
                    }
                }
                else if(mimeType.equalsIgnoreCase("Documents"))
                {
                    // Documents and every unlisted extension share this tinted outline icon.
                    Drawable documentIcon = getResources().getDrawable(R.drawable.file_document_outline);
                    DrawableCompat.setTint(documentIcon, getResources().getColor(R.color.icon_color));
                    holder.thumbnail.setImageDrawable(documentIcon);
                }
                else if(mimeType.equalsIgnoreCase("Application"))
                {
                    Drawable applicationIcon = getResources().getDrawable(R.drawable.application);
                    DrawableCompat.setTint(applicationIcon, getResources().getColor(R.color.icon_color));
                    holder.thumbnail.setImageDrawable(applicationIcon);
                }

                holder.folderName.setText(data.get(position).getFileName());

                holder.folderCount.setText(data.get(position).getFileSize());
            }

            holder.dateTV.setText(data.get(position).getDate());

            // Both overlays follow the row's own flag, so a recycled view never keeps another
            // row's check mark.
            if(data.get(position).isFileSelected())
            {
                holder.alphaLayer.setVisibility(View.VISIBLE);
                holder.checkLayer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.alphaLayer.setVisibility(View.INVISIBLE);
                holder.checkLayer.setVisibility(View.INVISIBLE);
            }

            // position is captured at bind time; every change in this class calls
            // notifyDataSetChanged or builds a new adapter, which rebinds each row, so the
            // captured index matches the row on screen.
            holder.folderRootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onClick(View view) {

                    // In selection mode a tap only toggles the row and passes the selected and
                    // total counts to the toolbar, e.g. 2 and 5; it never opens anything.
                    if(isLongPressed)
                    {
                        data.get(position).setFileSelected(!data.get(position).isFileSelected());

                        int selectedCount = 0;
                        for(int i = 0; i < data.size(); i++)
                        {
                            if(data.get(i).isFileSelected())
                            {
                                selectedCount++;
                            }
                        }

                        ((MainActivity) requireActivity()).setSelectionAtToolbar(selectedCount, data.size());

                        LockedFileAdapter.this.notifyDataSetChanged();
                        return;
                    }

                    if(mimeType.equalsIgnoreCase("Folder"))
                    {
                        String folderName = data.get(position).getFolderName();

                        // Empty folders do not open, which matches showAllFiles ignoring empty
                        // input. Opening one appends its name to both CHOSEN_DIR_PATH and the
                        // label, keeping them one level in step.
                        if(Integer.parseInt(data.get(position).getFileCount()) > 0)
                        {
                            CHOSEN_DIR_PATH = CHOSEN_DIR_PATH + File.separator + folderName;

                            File[] files = new File(CHOSEN_DIR_PATH).listFiles();

                            selectedCategoryLabel = selectedCategoryLabel + "/" + folderName;

                            showAllFiles(files);
                        }
                    }
                    else if(mimeType.equalsIgnoreCase("Photo"))
                    {
                        // From All Files the viewer gets the photos beside the tapped one in its
                        // own folder, not recursive; from Photos it gets every photo in the locked
                        // tree. Both hand the list over through AppContext and put only the tapped
                        // file's name in the intent.
                        if(selectedCategoryMimeType.equalsIgnoreCase("All"))
                        {
                            String photoPath = data.get(position).getFilePath();
                            // Parent folder by cutting at the last slash, e.g. root/Trips/a.jpg
                            // gives root/Trips.
                            String parentPath = photoPath.substring(0, photoPath.lastIndexOf("/"));

                            String[] photo = new String[]{"png", "jpg", "bmp", "gif"};

                            Collection<File> photoList = FileUtils.listFiles(new File(parentPath), photo, false);
                            File[] files = photoList.toArray(new File[0]);

                            ArrayList<File> allFiles = new ArrayList<>(Arrays.asList(files));

                            // An empty result, or no AppContext, leaves whatever list AppContext
                            // held before.
                            if(files.length > 0 && appContext != null)
                            {
                                appContext.setAllFiles(allFiles);
                            }

                            String name = new File(photoPath).getName();

                            // Raised before leaving for another activity; onResume lowers it again
                            // on return unless a card permission request is pending.
                            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                            Intent intent = new Intent(requireActivity(), PhotoViewerActivity.class);
                            intent.putExtra("SELECTED_PHOTO_FILE_NAME", name);
                            startActivity(intent);
                        }
                        else if(selectedCategoryMimeType.equalsIgnoreCase("Photo"))
                        {
                            String photoPath = data.get(position).getFilePath();

                            String[] photo = new String[]{"png", "jpg", "bmp", "gif"};

                            // Searches from ROOT_DIR_PATH rather than the tapped photo's folder,
                            // since the Photos list spans the whole tree.
                            Collection<File> photoList = FileUtils.listFiles(new File(ROOT_DIR_PATH), photo, true);
                            File[] files = photoList.toArray(new File[0]);

                            ArrayList<File> allFiles = new ArrayList<>(Arrays.asList(files));

                            if(files.length > 0 && appContext != null)
                            {
                                appContext.setAllFiles(allFiles);
                            }

                            String name = new File(photoPath).getName();

                            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                            Intent intent = new Intent(requireActivity(), PhotoViewerActivity.class);
                            intent.putExtra("SELECTED_PHOTO_FILE_NAME", name);
                            startActivity(intent);
                        }
                    }
                    else if(mimeType.equalsIgnoreCase("Video"))
                    {
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                        // getUriFromFile returns null for a missing file or a path the provider
                        // rejects, and then nothing is launched.
                        Uri uriFromFile = getUriFromFile(data.get(position).getFilePath(), requireActivity());

                        if(uriFromFile != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The read grant lets the receiving app open the content URI; the type
                            // only steers which apps are offered.
                            intent.setDataAndType(uriFromFile, "video/*");
                            startActivity(intent);
                        }
                    }
                    else if(mimeType.equalsIgnoreCase("Audio"))
                    {
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                        Uri uriFromFile = getUriFromFile(data.get(position).getFilePath(), requireActivity());

                        if(uriFromFile != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uriFromFile, "audio/*");
                            startActivity(intent);
                        }
                    }
                    else if(mimeType.equalsIgnoreCase("Documents"))
                    {
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                        Uri uriFromFile = getUriFromFile(data.get(position).getFilePath(), requireActivity());

                        if(uriFromFile != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Documents and applications use the wildcard type, leaving the choice
                            // of app entirely to the system.
                            intent.setDataAndType(uriFromFile, "*/*");
                            startActivity(intent);
                        }
                    }
                    else if(mimeType.equalsIgnoreCase("Application"))
                    {
                        MainActivity.IS_FILE_EXPORT_IN_PROGRESS = true;

                        Uri uriFromFile = getUriFromFile(data.get(position).getFilePath(), requireActivity());

                        if(uriFromFile != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uriFromFile, "*/*");
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Holds a row's views and turns a long press anywhere on the row into selection mode; taps
         * are handled by the listener that onBindViewHolder sets on folderRootContainer.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener
        {
            LinearLayout folderRootContainer;
            ImageView thumbnail;
            TextView folderName;
            TextView dateTV;
            TextView folderCount;
            RelativeLayout alphaLayer;
            RelativeLayout checkLayer;

            public ViewHolder(View view)
            {
                super(view);

                view.setOnLongClickListener(this);

                folderRootContainer = view.findViewById(R.id.folderRootContainer);
                thumbnail = view.findViewById(R.id.thumbnail);
                folderName = view.findViewById(R.id.folderName);
                dateTV = view.findViewById(R.id.dateTV);
                folderCount = view.findViewById(R.id.folderCount);
                alphaLayer = view.findViewById(R.id.alphaLayer);
                checkLayer = view.findViewById(R.id.checkLayer);
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public boolean onLongClick(View view)
            {
                // Selection mode starts and the pressed row toggles, so a long press on an already
                // selected row unselects it; getAdapterPosition gives the row's current index in
                // data.
                isLongPressed = true;

                int adapterPosition = getAdapterPosition();

                data.get(adapterPosition).setFileSelected(!data.get(adapterPosition).isFileSelected());

                LockedFileAdapter.this.notifyDataSetChanged();

                // Settings stays hidden for the whole selection; updateLockedFolder shows it again
                // when the selection is cleared.
                item_setting.setVisible(false);

                int selectedCount = 0;
                for(int i = 0; i < data.size(); i++)
                {
                    if(data.get(i).isFileSelected())
                    {
                        selectedCount++;
                    }
                }

                ((MainActivity) requireActivity()).setSelectionAtToolbar(selectedCount, data.size());

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        }
    }
}
