/*
 * Lets the user browse device storage and hands back a chosen directory or file path as the
 * activity result. onCreate sets up the edge-to-edge layout and toolbar, reads the intent action
 * to pick directory or file mode, then looks for a second storage volume; if one is found a
 * storage chooser is shown, otherwise the browser is built at once. setUpFileBrowser fixes the
 * starting directory, splits it into pathDirsList, fills fileList with accepted entries and wraps
 * that list in an adapter. Tapping a folder or choosing Up edits path and pathDirsList together
 * and refills the same fileList, and a pick ends the activity through setResult and finish.
 */
package com.fenletia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenletia.folderlock.R;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressLint("UseValueOf")
public class FileBrowserActivity extends AppCompatActivity {

    // Keys for intent extras
    public static final String returnDirectoryParameter = "com.fenletia.folderlock.activity.directoryPathRet";
    /**
     * Extra key under which returnFileFinishActivity stores the absolute path of the picked file.
     */
    public static final String returnFileParameter = "com.fenletia.folderlock.activity.filePathRet";
    public static final String startDirectoryParameter = "com.fenletia.folderlock.activity.directoryPath";
    public static final String showCannotReadParameter = "com.fenletia.folderlock.activity.showCannotRead";
    /**
     * Extra key whose string value, if present, limits listed regular files to names ending with
     * it; parseIntent reads it into filterFileExtension.
     */
    public static final String filterExtension = "com.fenletia.folderlock.activity.filterExtension";
    /**
     * parseIntent falls back to directory mode for any action other than
     * INTENT_ACTION_SELECT_FILE, so this action gives directory selection.
     */
    public static final String INTENT_ACTION_SELECT_DIR = "com.fenletia.folderlock.activity.SELECT_DIRECTORY_ACTION";
    /**
     * parseIntent compares the action with this value ignoring case to switch to file mode.
     */
    public static final String INTENT_ACTION_SELECT_FILE = "com.fenletia.folderlock.activity.SELECT_FILE_ACTION";
    /**
     * Mount path of a second storage volume found in onCreate; when non-null, selectInitialStorage
     * shows the internal/SD chooser before any listing.
     */
    String sdPath;

    private static final String TAG = "FileBrowserActivity";
    private static final int SELECT_DIRECTORY = 1;
    private static final int SELECT_FILE = 2;
    /**
     * Mode set by parseIntent and static, so it is shared by every instance of the activity; while
     * it is still -1, acceptEntry lets every entry through.
     */
    private static int currentAction = -1;

    /**
     * Orders items by name, lowercased with the default locale; for example "beta" sorts after
     * "Alpha" because "alpha" comes before "beta".
     */
    public static class ItemFileNameComparator implements Comparator<Item> {
        private ItemFileNameComparator() {
        }

        @Override
        public int compare(Item lhs, Item rhs) {
            return lhs.file.toLowerCase(Locale.getDefault()).compareTo(rhs.file.toLowerCase(Locale.getDefault()));
        }
    }

    private static final String LOGTAG = "F_PATH";

    /**
     * Backing list of the adapter; loadFileList clears and refills it in place, so callers only
     * need notifyDataSetChanged and no new adapter.
     */
    private final List<Item> fileList = new ArrayList<>();
    /**
     * Path segments of the shown directory; entering a folder appends its name, and
     * loadDirectoryUp removes the last one.
     */
    ArrayList<String> pathDirsList = new ArrayList<>();
    /**
     * Directory currently listed; it stays null until setInitialDirectory runs, which is why the
     * menu actions check it.
     */
    private File path = null;
    private String chosenFile;
    private boolean showHiddenFilesAndDirs = false;
    /**
     * True when fileList holds only the "empty directory" placeholder, so a tap on that row is not
     * taken as a file pick.
     */
    private boolean directoryShownIsEmpty = false;
    private String filterFileExtension = null;

    ListView listView;
    ArrayAdapter<Item> adapter;

    private LinearLayout storageChooser;
    private TextView internalStorage;
    private TextView sdStorage;

    /**
     * Tells setInitialDirectory whether to start on primary storage (true) or on the removable
     * volume (false).
     */
    private boolean primaryStorageSelection = true;

    /**
     * Listing filter: names starting with a dot and unreadable entries are rejected in both modes.
     * Directory mode keeps only directories; file mode keeps directories on readability alone, and
     * keeps regular files only when they also end with filterFileExtension if one is set, e.g.
     * with ".txt" "a.txt" passes and "a.pdf" does not.
     */
    private boolean acceptEntry(File dir, String name) {
        boolean accepted = false;
        File entry = new File(dir, name);
        boolean isReadable = entry.canRead() && !entry.getName().startsWith(".");

        if (currentAction == SELECT_DIRECTORY) {
            accepted = entry.isDirectory() && isReadable;
        } else if (currentAction == SELECT_FILE) {
            // Non-file entries skip the extension test, so folders stay listed and the user can
            // still navigate into them.
            if (!entry.isFile() || filterFileExtension == null) {
                accepted = isReadable;
            } else {
                accepted = isReadable && entry.getName().endsWith(filterFileExtension);
            }
        } else {
            accepted = true;
        }
        return accepted;
    }

    private String[] listAcceptedNames() {
        // File.list returns null when path is not a directory or cannot be listed; loadFileList
        // then throws through requireNonNull.
        return path.list((dir, name) -> acceptEntry(dir, name));
    }

    /**
     * One row of the list: the bare entry name and a drawable resource id, where -1 means no icon
     * is drawn.
     */
    public static class Item {
        public String file;
        public int icon;

        public Item(String file, Integer icon, boolean selectable) {
            this.file = file;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }
    }

    /**
     * Insets listener for the root layout: pads left, top and right by the system bar insets so
     * content clears the status bar under edge-to-edge, and keeps the current bottom padding
     * because a separate view fills the bottom inset.
     */
    private static WindowInsetsCompat setInsetsPadding(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(
                systemBarInsets.left,
                systemBarInsets.top,
                systemBarInsets.right,
                view.getPaddingBottom()
        );
        return insets;
    }

    /**
     * Sets the bottom spacer's height to the bottom system bar inset and paints it the primary
     * colour, so the list ends above the navigation bar with a coloured strip behind that bar.
     */
    private WindowInsetsCompat setInsetsHeight(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = systemBarInsets.bottom;
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        return insets;
    }

    /**
     * Edge-to-edge is enabled before setContentView so the inset listeners installed afterwards
     * receive the full system bar insets.
     */
    private void initFullScreen() {
        EdgeToEdge.enable(this);
        setContentView(R.layout.file_browser);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            // Passing 0 with this mask clears the light-status-bar appearance, so status bar icons
            // are drawn light; the else branch clears the older flag with the same effect.
            if(controller != null) controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        View rootLayout = findViewById(R.id.root_file_browser);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, FileBrowserActivity::setInsetsPadding);

        Window window = getWindow();

        // From API 29 the system's contrast scrim on both bars is turned off; any throwable is
        // ignored so setup still continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                window.setStatusBarContrastEnforced(false);
            } catch (Throwable ignored) {
            }
            try {
                window.setNavigationBarContrastEnforced(false);
            } catch (Throwable ignored) {
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.bottom_inset_view), this::setInsetsHeight);
    }

    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
    }

    /**
     * Tapping a readable folder appends its name to pathDirsList, moves path into it, refills
     * fileList and notifies the adapter. Tapping a file returns its absolute path and finishes,
     * unless the row is the empty-directory placeholder. The adapter must exist before this runs,
     * as setUpFileBrowser ensures.
     */
    private void initializeFileListView() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                chosenFile = fileList.get(which).file;
                File selected = new File(path + "/" + chosenFile);
                Log.d(LOGTAG, "Clicked:" + chosenFile);

                if (selected.isDirectory()) {
                    // Ensure dir readable
                    if (selected.canRead()) {
                        // Dir selected - go there.
                        pathDirsList.add(chosenFile);
                        path = new File(selected + "");
                        Log.d(LOGTAG, "Just reloading the list");
                        loadFileList();
                        adapter.notifyDataSetChanged();
                        updateCurrentDirectoryTextView();
                        Log.d(LOGTAG, path.getAbsolutePath());
                    } else {
                        showToast(getResources().getString(R.string.path_not_exist));
                    }
                } else {
                    Log.d(LOGTAG, "item clicked");
                    // File picked or an empty directory message clicked
                    if (!directoryShownIsEmpty) {
                        Log.d(LOGTAG, "File selected:" + chosenFile);
                        returnFileFinishActivity(selected.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * Finds the list and the storage chooser; each chooser label sets primaryStorageSelection and
     * then builds the browser, while the scroll listener only logs.
     */
    private void initializeViews() {
        listView = findViewById(R.id.list);
        // Setup the ListView with OnScrollListener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v(TAG, "onScroll: " +
                        "firstVisibleItem: " + firstVisibleItem +
                        " visibleItemCount: " + visibleItemCount +
                        " totalItemCount: " + totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v(TAG, "onScrollStateChanged: " + scrollState);
            }
        });

        storageChooser = findViewById(R.id.storageChooser);
        internalStorage = findViewById(R.id.internalStorage);
        internalStorage.setOnClickListener(v -> selectInternalStorage(v));
        sdStorage = findViewById(R.id.sdStorage);
        sdStorage.setOnClickListener(v -> selectSdStorage(v));
    }

    // Events
    private void selectInternalStorage(View view) {
        // Hides the chooser and shows the list before building the browser from primary storage.
        storageChooser.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        primaryStorageSelection = true;
        setUpFileBrowser();
    }

    /**
     * Like selectInternalStorage, but setInitialDirectory then starts from the removable volume.
     */
    private void selectSdStorage(View view) {
        storageChooser.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        primaryStorageSelection = false;
        setUpFileBrowser();
    }

    /**
     * Cuts path at the last occurrence of the removed segment; e.g. "/storage/emulated/0/Music"
     * with last segment "Music" becomes "/storage/emulated/0/". An empty pathDirsList leaves
     * everything unchanged. Callers must run loadFileList afterwards, because fileList is only
     * cleared here.
     */
    private void loadDirectoryUp() {
        if (pathDirsList.isEmpty()) {
            return;
        }
        // Present directory removed from list
        String currentDir = pathDirsList.remove(pathDirsList.size() - 1);
        // path modified to exclude present directory
        path = new File(path.toString().substring(0, path.toString().lastIndexOf(currentDir)));
        System.out.println("loadDirectoryUp : " + path);
        fileList.clear();
    }

    /**
     * mkdirs first creates path if it is missing, and its result is only logged. For a readable
     * path each accepted entry gets a file icon, a folder icon, or the light folder icon when
     * unreadable, and the list is then sorted. With no entries the action bar is shown and a
     * single placeholder with icon -1 is added. An unreadable path leaves fileList empty.
     */
    private void loadFileList() {
        try {
            boolean isCreated = path.mkdirs();
            Log.d(TAG, "isCreated : "+ isCreated);
        } catch (SecurityException e) {
            Log.e(LOGTAG, "unable to write on the sd card ");
        }

        fileList.clear();
        if (path.exists() && path.canRead()) {
            String[] names = listAcceptedNames();
            // Reset before filling so a previous empty directory's placeholder state does not
            // carry over.
            directoryShownIsEmpty = false;
            for (int i = 0; i < Objects.requireNonNull(names).length; i++) {
                // Convert into file path
                File entry = new File(path, names[i]);
                int drawableID = R.mipmap.file_icon;
                boolean canRead = entry.canRead();
                Log.d(LOGTAG, "File:" + names[i] + " readable:" + Boolean.valueOf(canRead).toString());
                if (entry.isDirectory()) {
                    if (canRead) {
                        drawableID = R.mipmap.folder_icon;
                    } else {
                        drawableID = R.mipmap.folder_icon_light;
                    }
                }
                fileList.add(i, new Item(names[i], Integer.valueOf(drawableID), canRead));
            }
            if (fileList.isEmpty()) {
                ActionBar actionBar = getSupportActionBar();
                Objects.requireNonNull(actionBar).show();

                directoryShownIsEmpty = true;
                String empty = getResources().getString(R.string.empty_directory);
                fileList.add(0, new Item(empty, Integer.valueOf(-1), true));
            } else {
                // Only real entries are sorted, so the placeholder case keeps its single row.
                Collections.sort(fileList, new ItemFileNameComparator());
            }
        } else {
            Log.e(LOGTAG, "path does not exist or cannot be read");
        }
    }

    /**
     * Splits the absolute path on "/" into pathDirsList; e.g. "/storage/emulated/0" gives "",
     * "storage", "emulated", "0", where the leading empty string stands for the root.
     */
    private void parseDirectoryPath() {
        pathDirsList.clear();
        String pathString = path.getAbsolutePath();
        String[] parts = pathString.split("/");
        int i = 0;
        while (i < parts.length) {
            pathDirsList.add(parts[i]);
            i++;
        }
    }

    /**
     * Starts in directory mode and switches to file mode only for INTENT_ACTION_SELECT_FILE; a
     * null action throws via requireNonNull, so launchers must set one. It also turns on the home
     * arrow, which onOptionsItemSelected handles by finishing, and needs the toolbar already
     * installed.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        currentAction = SELECT_DIRECTORY;

        Objects.requireNonNull(intent.getAction());
        if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_SELECT_FILE)) {
            Log.d(LOGTAG, "SELECT ACTION - SELECT FILE");
            currentAction = SELECT_FILE;
        }

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        intent.getBooleanExtra(showCannotReadParameter, false);
        showHiddenFilesAndDirs = false;
        filterFileExtension = intent.getStringExtra(filterExtension);
    }

    /**
     * Returns the current directory under returnDirectoryParameter with RESULT_OK; only the Select
     * menu item in directory mode reaches it.
     */
    private void returnDirectoryFinishActivity() {
        Intent retIntent = new Intent();
        retIntent.putExtra(returnDirectoryParameter, path.getAbsolutePath());
        setResult(RESULT_OK, retIntent);
        finish();
    }

    private void returnFileFinishActivity(String filePath) {
        Intent retIntent = new Intent();
        retIntent.putExtra(returnFileParameter, filePath);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * Route used below API 30: calls StorageManager.getVolumeList and StorageVolume
     * getPath/isRemovable through reflection. It returns the path of the first volume whose
     * removable flag equals is_removable, or null when none matches or a reflection step fails.
     */
    private static String getExternalStoragePath(Context context, boolean is_removable) {
        StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);

            for (int i = 0; i < Array.getLength(result); i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) { ex.fillInStackTrace();
        }
        return null;
    }

    public static long getFreeSpace(String path) {
        StatFs stat = new StatFs(path);
        // Available block count times block size; both are cast to long before multiplying so
        // large volumes do not overflow int.
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * Builds whole GB, then MB, then KB or bytes, taking each unit out before the next; e.g.
     * 1,610,612,736 gives "1GB " with 536,870,912 left, then "512MB " with 0 left, then "0 bytes".
     * Comparisons are strict, so exactly 1024 prints "1024 bytes".
     */
    public static String formatBytes(long bytes) {
        String retStr = "";
        // One binary gigabyte equals 1,073,741,824 bytes.
        if (bytes > 1073741824L) { // Add GB
            long gbs = bytes / 1073741824L;
            retStr += "" + gbs + "GB ";
            bytes = bytes - (gbs * 1073741824L);
        }
        // One MB - 1048576 bytes
        if (bytes > 1048576L) { // Add MB
            long mbs = bytes / 1048576L;
            retStr += "" + mbs + "MB ";
            bytes = bytes - (mbs * 1048576L);
        }
        if (bytes > 1024L) {
            long kbs = bytes / 1024L;
            retStr += "" + kbs + "KB";
        } else {
            retStr += "" + bytes + " bytes";
        }
        return retStr;
    }

    /**
     * Acts only while path is null, so a later call keeps the current directory. On API 30+ the
     * second of exactly two volumes counts as removable; older releases use reflection. Primary
     * starts in Downloads on API 35+, otherwise at the storage root, or at "/" when that root is
     * unreadable. The removable branch is reached only through the SD label, which is shown only
     * when sdPath was found by the same rule.
     */
    private void setInitialDirectory() {
        if (path == null) {
            String externalStorage = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Build.VERSION_CODES.R = 30
                StorageManager storageManager = getSystemService(StorageManager.class);
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                if (storageVolumes.size() == 2) {
                    File secondaryStorageDirectory = storageVolumes.get(1).getDirectory();
                    Objects.requireNonNull(secondaryStorageDirectory);
                    externalStorage = secondaryStorageDirectory.getAbsolutePath();
                }
            } else {
                externalStorage = getExternalStoragePath(FileBrowserActivity.this, true);
            }
            if (primaryStorageSelection) {
                if (Environment.getExternalStorageDirectory().isDirectory() && Environment.getExternalStorageDirectory().canRead()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 35 = Android 15
                        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }else {
                        path = Environment.getExternalStorageDirectory();
                    }
                } else {
                    path = new File("/");
                }
            } else {
                path = new File(externalStorage);
            }
        }
    }

    /**
     * Without a second volume the chooser is skipped and primary storage is listed at once;
     * otherwise the list stays hidden until a chooser label is tapped.
     */
    private void selectInitialStorage() {
        if (sdPath == null) { // if not inserted
            storageChooser.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            setUpFileBrowser();
        } else {
            storageChooser.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Order matters: path must be set before it is split and listed, and fileList must be filled
     * before the adapter wraps it and the click listener uses it.
     */
    private void setUpFileBrowser() {
        setInitialDirectory();
        parseDirectoryPath();
        loadFileList();
        createFileListAdapter();
        initializeFileListView();
        updateCurrentDirectoryTextView();
        Log.d(LOGTAG, path.getAbsolutePath());
    }

    /**
     * getView puts each item's icon as the left compound drawable (0, used for the placeholder's
     * -1, draws none) and sets 16sp black text; padding is 5dp in pixels, e.g. density 2.0 gives
     * (int)(10 + 0.5) = 10.
     */
    private void createFileListAdapter() {
        adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1,
                fileList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // put the image on the text view
                int drawableID = 0;
                if (fileList.get(position).icon != -1) {
                    drawableID = fileList.get(position).icon;
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
                textView.setEllipsize(null);
                textView.setTextSize(16);
                final float scale = getResources().getDisplayMetrics().density;
                int dpAsPixels = (int) (5 * scale + 0.5f);
                textView.setCompoundDrawablePadding(dpAsPixels);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Joins pathDirsList with "/", e.g. "", "storage", "emulated", "0" gives
     * "/storage/emulated/0/", or "/" when the list is empty. It then formats that directory's free
     * space, and when the space is zero it checks writability to pick the not-writable string
     * instead.
     */
    private void updateCurrentDirectoryTextView() {
        int i = 0;
        String curDirString = "";
        while (i < pathDirsList.size()) {
            curDirString += pathDirsList.get(i) + "/";
            i++;
        }
        if (pathDirsList.isEmpty()) {
            curDirString = "/";
        }
        long freeSpace = getFreeSpace(curDirString);
        String bytesAvailable = formatBytes(freeSpace);
        if (freeSpace == 0) {
            Log.d(LOGTAG, "NO FREE SPACE");
            File dir = new File(curDirString);
            if (!dir.canWrite()) {
                bytesAvailable = getResources().getString(R.string.not_writable);
            }
        }
    }

    /**
     * parseIntent needs the support action bar, so initToolbar runs first, and the views must be
     * found before selectInitialStorage toggles their visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        initToolbar();
        parseIntent();
        initializeViews();
        // Detect a removable SD card
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Build.VERSION_CODES.R = 30
            StorageManager storageManager = getSystemService(StorageManager.class);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            // Exactly two volumes are taken as primary plus SD card; any other count leaves sdPath
            // null, so the chooser is skipped.
            if (storageVolumes.size() == 2) {
                File secondaryStorageDirectory = storageVolumes.get(1).getDirectory();
                Objects.requireNonNull(secondaryStorageDirectory);
                sdPath = secondaryStorageDirectory.getAbsolutePath();
            }
        } else {
            sdPath = getExternalStoragePath(FileBrowserActivity.this, true);

        }
        selectInitialStorage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.file_browser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes with no result. Up moves one level higher and refills the same adapter. Select
     * returns the directory in directory mode only. The path != null checks keep these inert while
     * the chooser is still shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_up && path != null) {
            loadDirectoryUp();
            loadFileList();
            adapter.notifyDataSetChanged();
            updateCurrentDirectoryTextView();
        } else if (item.getItemId() == R.id.menu_select && currentAction == SELECT_DIRECTORY && path != null) {
            returnDirectoryFinishActivity();
        }
        return super.onOptionsItemSelected(item);
    }
}
