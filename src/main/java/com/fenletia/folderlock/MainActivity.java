/*
 * MainActivity shows a two-page tabbed pager once storage access is held: a file browser at
 * position 0 and a locked folder at position 1. onCreate prepares the edge-to-edge window and the
 * toolbar and starts an interstitial load. It builds the pager right away only if access is
 * already held. Otherwise a settings dialog (Android 11 and up) or a runtime request (older) is
 * shown, and onResume or onRequestPermissionsResult call initViews once access arrives. Back
 * presses go to the current page's fragment, and the fragments switch the toolbar between the app
 * title and a selection count.
 */
package com.fenletia.folderlock;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenletia.fragments.FileExplorer;
import com.fenletia.fragments.LockedFileExplorer;
import com.fenletia.utils.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * Passed with the legacy runtime request so that onRequestPermissionsResult only acts on the
     * answer to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 777;
    /**
     * Checked only below Android 11; from Android 11 on, checkAndRequestPermission looks at
     * all-files access instead.
     */
    private final String[] appPermissionsLegacy = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    TabLayout tabLayout;
    ViewPager2 pager;
    /**
     * Stays null until initViews runs, so the back callback and the tab listener test it before
     * asking for fragments.
     */
    ViewPagerAdapter adapter;
    Toolbar toolbar;
    /**
     * Hidden except while fragments show a selection, when it replaces the toolbar's title and
     * subtitle.
     */
    private TextView toolbar_title;
    /**
     * Set just before sending the user to a system settings screen; onResume reads and clears it
     * so access is re-checked only on return from there.
     */
    boolean user_go_to_setting = false;

    /**
     * Public and static, so it is shared by every instance of this activity. It is set true before
     * the rate popup and the all-files dialog, and cleared on the exit buttons and on return from
     * settings.
     */
    public static boolean IS_FILE_EXPORT_IN_PROGRESS = false;
    public static boolean isPermissionDialogInitiated = false;

    /**
     * Enabled from creation, so it takes every back press. Before initViews has built the adapter,
     * a back press does nothing at all.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Page 0 asks the file browser to step back. Only the text "exit", in any case, leads
            // to executeBackPress; any other returned text keeps the activity open.
            if (adapter != null && pager.getCurrentItem() == 0) {
                String txt = ((FileExplorer) adapter.getFragment( 0 )).updateFileBrowser();
                if (txt.equalsIgnoreCase("exit")) {
                    executeBackPress();
                }
            } else if (adapter != null) {
                String txt = ((LockedFileExplorer) adapter.getFragment( 1 ) ).updateLockedFolder();
                if(txt.equalsIgnoreCase("exit")) {
                    executeBackPress();
                }
            }
        }
    };

    /**
     * The "keyexit" preference defaults to false, so by default a back press at the top level
     * shows the rate popup (argument 1) rather than finishing. Only when the preference is true
     * does the activity finish here directly.
     */
    private void executeBackPress() {
        IS_FILE_EXPORT_IN_PROGRESS = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( MainActivity.this );
        boolean exitDirectly = prefs.getBoolean( "keyexit", false );
        if (!exitDirectly) {
            CustomDialog rateDialog = new CustomDialog(MainActivity.this);
            rateDialog.showRatePopup(1);
        } else {
            finish();
        }
    }

    /**
     * Returns true only when storage access is already held. On false, a dialog or system request
     * is pending, and initViews runs later from onResume or from onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermission() {
        boolean flag;
        int res;
        // From Android 11 on, only all-files access counts, and the legacy READ/WRITE permissions
        // are not checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flag = Environment.isExternalStorageManager();
            if (!flag) {
                IS_FILE_EXPORT_IN_PROGRESS = true;
                showManageExternalStorageDialogAndOpenSettings();
                return false;
            }
        } else {
            // Only missing permissions are collected, so the request lists just those. For
            // example, if READ is granted and WRITE is not, the array holds one entry.
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : appPermissionsLegacy) {
                res = ActivityCompat.checkSelfPermission( this, p );
                if (res != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add( p );
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions( this, listPermissionsNeeded.toArray( new String[0] ),
                        PERMISSION_REQUEST_CODE );
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the bottom spacer view to the system bars' bottom inset and paints it in the primary
     * color. For example, a 48 px navigation bar gives a 48 px colored strip. The view must
     * already have layout params, and the insets are returned unconsumed so that other listeners
     * still see them.
     */
    WindowInsetsCompat setHeightFromInsets(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = systemBarInsets.bottom;
        view.setLayoutParams(layoutParams);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        view.setBackgroundColor(color);
        return insets;
    }

    /**
     * Pads the root with the left, top and right insets but keeps its current bottom padding,
     * because the bottom inset is taken by the spacer view instead. It is static so it can serve
     * as a method reference.
     */
    private static WindowInsetsCompat setPaddingFromInsets(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, view.getPaddingBottom());
        return insets;
    }

    /**
     * Must run before any findViewById call, since it sets the content view. EdgeToEdge is enabled
     * first so that the window draws behind the system bars and inset listeners receive real
     * values.
     */
    private void initFullScreen() {
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // A zero appearance with the light-status-bars mask clears that flag, which gives
                // light status bar icons on Android 11 and up.
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            // Older versions get the same result by clearing the light-status-bar bit from the
            // decor view's flags.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

// Apply window insets listener
        View rootView = findViewById(R.id.root_main_activity);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, MainActivity::setPaddingFromInsets);
        Window window = getWindow();
        // These contrast setters exist from Android 10 (API 29). Turning them off stops the system
        // adding a scrim over the colored bars, and any failure is swallowed so screen setup still
        // completes.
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
        ViewCompat.setOnApplyWindowInsetsListener( MainActivity.this.findViewById( R.id.bottom_inset_view ), this::setHeightFromInsets );


    }

    /**
     * Sets the same title and subtitle that removeSelectionAtToolbar restores. It must run before
     * the selection methods, which need the support action bar installed here.
     */
    private void initToolbar() {
        toolbar = findViewById( R.id.toolbar );
        toolbar_title = findViewById( R.id.toolbar_title );
        toolbar_title.setVisibility( View.GONE );
        String titleTxt = getResources().getString( R.string.app_name );
        String subtxt = getResources().getString( R.string.app_name_subtitle );
        toolbar.setTitle( titleTxt );
        toolbar.setSubtitle( subtxt );
        setSupportActionBar( toolbar );
    }

    /**
     * Builds the tabs and pager, and is reached only once storage access is held, from onCreate,
     * onResume or onRequestPermissionsResult.
     */
    private void initViews() {
        tabLayout = findViewById( R.id.tabLayout );
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                // Reselecting either tab, even the file browser tab, sends the locked folder
                // fragment at position 1 back to its home.
                if (adapter != null) {
                    LockedFileExplorer fragment = (LockedFileExplorer) adapter.getFragment( 1 );
                    fragment.navigateToHome();
                }
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            }
        } );
        pager = findViewById( R.id.pager );
        // With only two pages, a limit of 1 keeps the page that is not showing alive as well, so
        // getFragment can return both fragments.
        pager.setOffscreenPageLimit( 1 );
        adapter = new ViewPagerAdapter( this );
        pager.setAdapter( adapter );
        TabLayoutMediator tabLayoutMediator;
        // setAdapter above must come first. attach() below throws if the pager has no
        // adapter yet.
        tabLayoutMediator = new TabLayoutMediator(
                tabLayout,
                pager,
                this::setTabTitle );

        // Attach the mediator so tabs and pager follow each other
        tabLayoutMediator.attach();

        // Each page change rebuilds the options menu so that it can match the page now shown; the
        // call after this block does the same for the first page.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window and toolbar come first because initViews and the selection methods use views and
        // the action bar they set up. The back callback is registered with this activity's
        // lifecycle, even when views are not built yet.
        super.onCreate( savedInstanceState );
        initFullScreen();
        initToolbar();
        AdManager.getInstance().loadInterstitial( getApplicationContext() );
        if (checkAndRequestPermission()) {
            initViews();
        }
        getOnBackPressedDispatcher().addCallback( this, backPressedCallback );
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The up arrow appears only in selection mode. It goes through the back dispatcher, so it
        // reaches backPressedCallback just as a hardware back press does.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * TabLayoutMediator calls this once for each of the adapter's two positions; any other
     * position would leave the tab without text.
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        String title = "";
        switch (position) {
            case 0: {
                title = getResources().getString( R.string.file_browser );
                tab.setText(title);
                break;
            }
            case 1: {
                title = getResources().getString( R.string.locked_folder );
                tab.setText(title);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Results for other request codes are passed to super only.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Map<String, Integer> deniedPermissions = new HashMap<>();
            int resCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    resCount += 1;
                    deniedPermissions.put( permissions[i], grantResults[i] );
                }
            }
            // With nothing denied, the pager is built at once and no dialog appears.
            if (resCount == 0) {
                initViews();
                return;
            }
            // Only the first denied entry decides which dialog appears, because of the break at
            // the end of the loop, and HashMap gives no fixed order among entries.
            for (Map.Entry<String, Integer> entry : deniedPermissions.entrySet()) {
                boolean showRationale = false;
                // True means the user denied without blocking further prompts, so a retry is
                // offered. False after a denial means the system will not prompt again, so only
                // the settings screen can grant access.
                showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, (entry.getKey()) );
                if (showRationale) {

                    String rationaleTitle = getResources().getString( R.string.need_permission_title );
                    String rationaleMsg = getResources().getString( R.string.permission_rationale_msg );
                    String button_postive = getResources().getString( R.string.need_permission_postive_label );
                    String button_negative = getResources().getString( R.string.need_permission_negative_label );
                    // Not cancelable, so the user must pick retry or exit; the click listeners set
                    // below replace the default button handling and close the dialog themselves.
                    MaterialDialog dialog = new MaterialDialog.Builder( MainActivity.this )
                            .title( rationaleTitle )
                            .content( rationaleMsg )
                            .positiveText( button_postive )
                            .negativeText( button_negative )
                            .cancelable( false )
                            .titleColorRes( R.color.colorPrimaryDark )
                            .contentColor( getResources().getColor( R.color.dialog_content_color ) )
                            .dividerColorRes( R.color.colorPrimaryDark )
                            .backgroundColorRes( R.color.dialog_bg_color )
                            .positiveColorRes( R.color.colorPrimaryDark )
                            .negativeColorRes( android.R.color.black )
                            .buttonRippleColorRes( R.color.colorPrimaryDark ).build();
                    dialog.getActionButton( DialogAction.POSITIVE ).setOnClickListener(
                            v -> retryPermissionRequest( dialog, v ) );
                    dialog.getActionButton( DialogAction.NEGATIVE ).setOnClickListener(
                            v -> exitAfterPermissionDenied( dialog, v ) );
                    dialog.show();

                } else {

                    String deniedTitle = getResources().getString( R.string.need_permission_title );
                    String deniedMsg = getResources().getString( R.string.permission_denied_msg );
                    String button_positive_denied = getResources().getString( R.string.permission_denied_positive_label );
                    String button_negative_denied = getResources().getString( R.string.permission_denied_negative_label_11 );
                    // Same style as the rationale dialog, but the positive button opens the app's
                    // settings page instead of asking again.
                    MaterialDialog dialog = new MaterialDialog.Builder( MainActivity.this )
                            .title( deniedTitle )
                            .content( deniedMsg )
                            .positiveText( button_positive_denied )
                            .negativeText( button_negative_denied )
                            .cancelable( false )
                            .titleColorRes( R.color.colorPrimaryDark )
                            .contentColor( getResources().getColor( R.color.dialog_content_color ) )
                            .dividerColorRes( R.color.colorPrimaryDark )
                            .backgroundColorRes( R.color.dialog_bg_color )
                            .positiveColorRes( R.color.colorPrimaryDark )
                            .negativeColorRes( android.R.color.black )
                            .buttonRippleColorRes( R.color.colorPrimaryDark ).build();
                    dialog.getActionButton( DialogAction.POSITIVE ).setOnClickListener(
                            v -> openAppSettings( dialog, v ) );
                    dialog.getActionButton( DialogAction.NEGATIVE ).setOnClickListener(
                            v -> exitWithoutExport( dialog, v ) );
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Starts the request path again, and its answer comes back through onRequestPermissionsResult.
     */
    void retryPermissionRequest(MaterialDialog dialog, View view) {
        dialog.cancel();
        checkAndRequestPermission();
    }

    /**
     * finishAndRemoveTask also takes the task out of the recents list.
     */
    void exitAfterPermissionDenied(MaterialDialog dialog, View view) {
        dialog.cancel();
        finishAndRemoveTask();
    }

    /**
     * The flag makes onResume re-check access when the user comes back. NEW_TASK opens the
     * settings page in its own task.
     */
    void openAppSettings(MaterialDialog dialog, View view) {
        dialog.cancel();
        user_go_to_setting = true;
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        Uri uri = Uri.fromParts( "package", getPackageName(), null );
        intent.setData( uri );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
    }

    /**
     * Clears the export flag before closing, so the flag does not stay set while the activity
     * ends.
     */
    void exitWithoutExport(MaterialDialog dialog, View view) {
        dialog.cancel();
        IS_FILE_EXPORT_IN_PROGRESS = false;
        finishAndRemoveTask();
    }

    
    /**
     * Tries the per-app all-files screen through a package: URI first. If starting it throws, for
     * example when no activity handles it, the general all-files list is opened instead.
     */
    void openManageStorageSettings(MaterialDialog dialog, View view) {
        dialog.cancel();
        user_go_to_setting = true;
        try {
            Uri uri = Uri.parse( "package:" + getApplication().getPackageName() );
            Intent intent = new Intent( Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri );
            startActivity( intent );
        } catch (Exception e) {

            Intent intent = new Intent();
            intent.setAction( Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION );
            startActivity( intent );

        }
        }
    /**
     * Used as the negative button of the all-files dialog; it clears the export flag and closes
     * the task.
     */
    void exitManageStorage(MaterialDialog dialog, View view) {
        dialog.cancel();
        IS_FILE_EXPORT_IN_PROGRESS = false;
        finishAndRemoveTask();
    }

    /**
     * Non-cancelable all-files dialog shown from Android 11 on: the positive button goes to
     * settings and the negative button closes the app.
     */
    private void showManageExternalStorageDialogAndOpenSettings() {
        String rationaleTitle = getResources().getString( R.string.need_permission_title );
        String rationaleMsg = getResources().getString( R.string.permission_rationale_msg );
        String button_postive = getResources().getString( R.string.permission_denied_positive_label );
        String button_negative = getResources().getString( R.string.need_permission_negative_label );
        MaterialDialog dialog = new MaterialDialog.Builder( this )
                .title( rationaleTitle )
                .content( rationaleMsg )
                .positiveText( button_postive )
                .negativeText( button_negative )
                .cancelable( false )
                .titleColorRes( R.color.colorPrimaryDark )
                .contentColor( ContextCompat.getColor(this, R.color.dialog_content_color ) )
                .dividerColorRes( R.color.colorPrimaryDark )
                .backgroundColorRes( R.color.dialog_bg_color )
                .positiveColorRes( R.color.colorPrimaryDark )
                .negativeColorRes( android.R.color.black )
                .buttonRippleColorRes( R.color.colorPrimaryDark ).build();
        dialog.getActionButton( DialogAction.POSITIVE ).setOnClickListener( v ->
        {
            openManageStorageSettings( dialog, v );
        } );
        dialog.getActionButton( DialogAction.NEGATIVE )
                .setOnClickListener( v -> exitManageStorage( dialog, v ) );
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after a trip to settings. On Android 11 and up it shows the dialog again while
        // access is still missing, so the user loops until access is granted or chooses exit.
        if (user_go_to_setting) {
            user_go_to_setting = false;
            IS_FILE_EXPORT_IN_PROGRESS = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    initViews();

                } else {
                    showManageExternalStorageDialogAndOpenSettings();
                }
            } else if (checkAndRequestPermission()) {
                initViews();
            }
        }
    }

    /**
     * requireNonNull holds because initToolbar installed the toolbar as the support action bar;
     * the up arrow is hidden again when selection ends.
     */
    public void removeSelectionAtToolbar() {
        toolbar_title.setVisibility( View.GONE );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayHomeAsUpEnabled( false );
        String titleTxt = getResources().getString( R.string.app_name );
        String subtxt = getResources().getString( R.string.app_name_subtitle );
        toolbar.setTitle( titleTxt );
        toolbar.setSubtitle( subtxt );
    }

    /**
     * Builds the count line from two string resources. For example, 3 of 10 gives "3 " plus the
     * out-of text, then " 10 " plus the selected text, and the up arrow is turned on for leaving
     * selection mode.
     */
    public void setSelectionAtToolbar(int chooseCnt, int totalCnt) {
        toolbar.setTitle( "" );
        toolbar.setSubtitle( "" );
        toolbar_title.setVisibility( View.VISIBLE );
        String outOf = getResources().getString( R.string.out_of );
        String desc = getResources().getString( R.string.selected );
        String fullWord = chooseCnt + " " + "" + outOf + " " + totalCnt + " " + "" + desc;
        toolbar_title.setText( fullWord );
        Objects.requireNonNull( getSupportActionBar() ).setDisplayHomeAsUpEnabled( true );
    }


    /**
     * Fragments made by createFragment are kept in a SparseArray keyed by position, and
     * getFragment falls back to the fragment manager for fragments the adapter restored itself.
     */
    public static class ViewPagerAdapter extends FragmentStateAdapter {
        private final SparseArray<Fragment> fragmentMap = new SparseArray<>();
        private final FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentActivity fm) {
            super( fm );
            fragmentManager = fm.getSupportFragmentManager();
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages; setTabTitle and the back callback rely on positions 0 and 1.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            // Position 1 gets the locked folder, and any other position gets the file browser.
            if (position == 1) {
                fragment = new LockedFileExplorer();
            }else{
                fragment = new FileExplorer();
            }
            // Recorded so that getFragment can return this fragment without a lookup in the
            // fragment manager.
            fragmentMap.put( position, fragment );
            return fragment;
        }

        /**
         * Returns null for a position whose fragment has not been created yet. After a recreation
         * the adapter restores its fragments without createFragment: they are found by the tag it
         * gives them, "f" and the item id.
         */
        public Fragment getFragment(int position) {
            Fragment fragment = fragmentMap.get( position );
            return fragment != null ? fragment : fragmentManager.findFragmentByTag( "f" + position );
        }
    }
}
