/*
 * Settings screen that hosts SettingsFragment in content_frame below a toolbar with an up arrow,
 * drawn edge to edge with insets applied as padding. Both the system back action and the toolbar
 * up button clear MainActivity.IS_FILE_EXPORT_IN_PROGRESS before finishing.
 */
package com.fenletia.folderlock;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenletia.fragments.SettingsFragment;

import java.util.Objects;

public class Settings extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Pads the root by the system bar insets on the left, top and right, keeping its existing
     * bottom padding, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, v.getPaddingBottom());
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_settings);

        // On API 30 and above, clearing the light-status-bar bit (value 0 under that mask) makes
        // the status bar icons draw light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_settings), Settings::applyWindowInsets);

        initToolbar();

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Only on first creation. After recreation the FragmentManager restores the fragment, and
        // replacing it again would discard that restored fragment's state.
        if (savedInstanceState == null) {

            FragmentManager supportFragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.content_frame, new SettingsFragment());

            fragmentTransaction.commit();
        }
    }

    private void initToolbar(){

        toolbar = findViewById(R.id.toolbar);

        String toolbarTitle = getResources().getString(R.string.action_settings);

        toolbar.setTitle(toolbarTitle);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Throws if no action bar is present; setSupportActionBar has just installed the toolbar
        // as one.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Enabled from the start, so every back press is handled here instead of by the default
     * finish.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {

            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;

            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The up button gets the same handling as back, and super is still called afterward.
        if(item.getItemId()==android.R.id.home){

            MainActivity.IS_FILE_EXPORT_IN_PROGRESS = false;

            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
