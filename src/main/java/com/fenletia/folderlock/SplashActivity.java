package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.activity.s_2;
import androidx.activity.v_2;

import java.util.WeakHashMap;

import lambdas.InsetsListenerGroup;
import p0.a2_2;
import p0.j0_2;
import p0.j1_2;
import p0.v0_2;

/**
 * Full-screen launch activity. It waits about one second, hands off to the app-open ad flow, then
 * routes to the next screen.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends g.j_2 {

    private static final long SPLASH_DELAY_MS = 1000L;
    private boolean isFirstLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and insets are set first. The preference is read before the timer starts, so
        // isFirstLaunch is set before startApp can run. The ad load starts before the countdown,
        // so the two overlap.
        super.onCreate(savedInstanceState);
        initFullScreen();
        initPreference();
        warmUpAppOpenAd();
        startSplashThenRequestAppOpen();
    }

    private void warmUpAppOpenAd() {
        // Throws ClassCastException if the application class is not AppContext.
        Application application = getApplication();
        ((AppContext) application).loadAd(application);
    }

    private void initFullScreen() {
        s_2.a(this);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                j1_2.n(insetsController);
            }
        } else {
            // Clears only the light-status-bar bit (8192) and keeps the other visibility flags.
            int visibility = getWindow().getDecorView().getSystemUiVisibility() & -8193;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
        InsetsListenerGroup insetsListener = new InsetsListenerGroup(15);
        View rootView = findViewById(R.id.root_splash_activity);
        WeakHashMap weakHashMap = v0_2.a;
        j0_2.u(rootView, insetsListener);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 29) {
            // Each call has its own guard and every Throwable is dropped, so a failure in one
            // still lets the other run.
            try {
                v_2.B(window);
            } catch (Throwable unused) {
            }
            try {
                v_2.q(window);
            } catch (Throwable unused2) {
            }
        }
    }

    public static a2_2 applyRootInsets(View view, a2_2 insets) {
        h0.c_2 barInsets = insets.a.f(7);
        // Bottom padding stays 0. Only the left, top and right insets are applied.
        view.setPadding(barInsets.a, barInsets.b, barInsets.c, 0);
        return a2_2.b;
    }

    private void initPreference() {
        // A missing key reads as false. Mode 0 is private.
        isFirstLaunch = getSharedPreferences("app_preference", 0).getBoolean("First_launch", false);
    }

    private void startSplashThenRequestAppOpen() {
        new SplashActivity$1(this, 1000L, 1000L).start();
    }

    final void startApp() {
        // Stops the next screen from being launched twice once finishing has begun.
        if (isFinishing()) {
            return;
        }
        Intent intent;
        // A stored true goes to Locker. False or a missing key goes to LaunchFirst.
        if (isFirstLaunch) {
            intent = new Intent(this, Locker.class);
        } else {
            intent = new Intent(this, LaunchFirst.class);
        }
        // The flags are no animation, new task and clear top. With overridePendingTransition(0, 0)
        // the switch shows no transition.
        intent.setFlags(65536);
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
