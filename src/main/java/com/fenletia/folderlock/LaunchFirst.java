/*
 * Shows a first-run screen that draws edge to edge, pads its root by the system bar insets and
 * sizes a bottom view to the bottom inset. Pressing the start button stores a "First_launch" flag
 * in the "app_preference" file and opens Locker with no transition animation.
 */
package com.fenletia.folderlock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class LaunchFirst extends AppCompatActivity {

    private void initFullScreen() {
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_launch_first);

        // Status bar appearance (older versions: clear the light status bar flag)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                // A value of 0 under the light-status-bar mask turns that bit off, so status bar
                // icons are drawn light on API 30 and above.
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

        // Apply system bar insets as root padding (bottom kept as is)
        View root = findViewById(R.id.root_launch_first);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, top and right come from the insets, but the layout's own bottom padding is
            // kept, because bottom_inset_view fills the bottom inset instead.
            v.setPadding(sb.left, sb.top, sb.right, v.getPaddingBottom());
            // The insets are returned unconsumed so they still reach bottom_inset_view inside this
            // root.
            return insets;
        });

        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turning off contrast enforcement stops the system from adding its own scrim behind
            // the bars; any Throwable is swallowed so a failing call cannot stop setup.
            try { win.setStatusBarContrastEnforced(false); } catch (Throwable t) {}
            try { win.setNavigationBarContrastEnforced(false); } catch (Throwable t) {}
        }

        // Bottom dynamic bar
        View dyn = findViewById(R.id.bottom_inset_view);
        ViewCompat.setOnApplyWindowInsetsListener(dyn, this::applyHeightInsets);
    }

    WindowInsetsCompat applyHeightInsets(View v, WindowInsetsCompat insets) {
        Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // The bottom system bar inset becomes the view height, e.g. a 48 px navigation bar gives a
        // 48 px tall view.
        lp.height = sb.bottom;
        v.setLayoutParams(lp);
        v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        Button btnStart = findViewById(R.id.button_start);
        btnStart.setOnClickListener(this::onStartClicked);
    }

    void onStartClicked(View v) {
        SharedPreferences prefs = getSharedPreferences("app_preference", MODE_PRIVATE);
        prefs.edit().putBoolean("First_launch", true).apply();
        Intent intent = new Intent(this, Locker.class);
        // setFlags replaces any existing flags, so it must come before the addFlags calls.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
