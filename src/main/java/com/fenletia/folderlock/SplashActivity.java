/*
 * Shows the splash layout edge to edge with light status-bar icons, then hands off to the next
 * screen. onCreate runs four steps in order: build the window, read the stored launch flag, ask
 * the application object to load its app-open ad, and start a SplashCountDownTimer. The flag must
 * be read before startApp, which opens Locker when the flag is true and LaunchFirst otherwise.
 * startApp then clears the transition animation and finishes the splash.
 */
package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DELAY_MS = 1000L;
    private boolean isFirstLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        initPreference();
        warmUpAppOpenAd();
        startSplashThenRequestAppOpen();
    }

    /**
     * The cast requires the manifest application class to be AppContext, or it throws
     * ClassCastException.
     */
    private void warmUpAppOpenAd() {
        Application application = getApplication();
        ((AppContext) application).loadAd(application);
    }

    private void initFullScreen() {
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);

        // API 30 and up use the WindowInsetsController; passing 0 as the value with the
        // light-status-bar mask clears that flag, so the icons draw light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            // Clears only the light-status-bar bit and keeps the other visibility flags.
            int visibility = getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
        // The insets listener is set on the root view after setContentView, because findViewById
        // needs the inflated layout.
        OnApplyWindowInsetsListener insetsListener = SplashActivity::applyRootInsets;
        View rootView = findViewById(R.id.root_splash_activity);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        Window window = getWindow();
        // Turning contrast enforcement off stops the system drawing a scrim behind transparent
        // bars; any Throwable is swallowed so the screen still opens if a call fails.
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
    }

    /**
     * Pads the view by the system-bar insets on the left, top and right only, so content can reach
     * the bottom edge; top inset 24 gives top padding 24 and bottom 0. Returning CONSUMED keeps
     * child views from receiving the insets again.
     */
    public static WindowInsetsCompat applyRootInsets(View view, WindowInsetsCompat insets) {
        Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(barInsets.left, barInsets.top, barInsets.right, 0);
        return WindowInsetsCompat.CONSUMED;
    }

    private void initPreference() {
        // A missing key reads as false.
        isFirstLaunch = getSharedPreferences("app_preference", MODE_PRIVATE).getBoolean("First_launch", false);
    }

    private void startSplashThenRequestAppOpen() {
        new SplashCountDownTimer(this, SPLASH_DELAY_MS, 1000L).start();
    }

    /**
     * The isFinishing check stops a second navigation if the activity is already closing when this
     * runs.
     */
    final void startApp() {
        if (isFinishing()) {
            return;
        }
        Intent intent;
        if (isFirstLaunch) {
            intent = new Intent(this, Locker.class);
        } else {
            intent = new Intent(this, LaunchFirst.class);
        }
        // setFlags replaces any existing flags first, and the two addFlags calls then OR in
        // NEW_TASK and CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Zero animations remove the transition, and finish takes the splash off the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
