/*
 * Application subclass that tracks the started activity, keeps at most one App Open ad cached, and
 * on each return to the foreground chooses between a re-authentication locker and an ad. onCreate
 * registers this object for activity callbacks and process lifecycle events, and starts the first
 * ad load once the ads SDK finishes initializing. The process-level onStop sets
 * appWentToBackground, and the next onStart reads and clears it: it launches Locker when the
 * started activity needs a passcode, and otherwise hands off to the inner controller. The
 * controller holds the cached ad, the load and show flags, and the pending splash callback in its
 * own fields.
 */
package com.fenletia.folderlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenletia.utils.FileBrowserActivity;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * AppContext manages the application lifecycle and App Open Ads.
 * App Open Ads can be displayed at:
 *   1. Cold start, requested from SplashActivity.
 *   2. App resume from background, unless the user was on an activity
 *      that requires re-authentication; then the locker is shown instead.
 *
 * If no App Open ad is ready, the app falls back to the
 * normal flow without showing any ad.
 */
public class AppContext extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private static final String TAG = "AppContext";

    /**
     * Last activity reported through onActivityStarted while no ad was showing. Foreground ads use
     * it as their host, and Locker is launched from it.
     */
    private Activity currentActivity;
    /**
     * Set only when the whole process leaves the foreground, never by moving between activities,
     * so the next onStart can tell a real return from background.
     */
    private boolean appWentToBackground = false;
    private AppOpenController appOpenController;

    /**
     * Shared file list read and written through getAllFiles and setAllFiles; nothing in this class
     * fills it.
     */
    List<File> allFiles;

    /**
     * Manages the lifecycle of App Open Ads.
     */
    public class AppOpenController {

        // App Open ad unit ID
        private final String AD_UNIT_ID = getResources().getString(R.string.appOpen_ad_id);

        /**
         * Cached ad, null until a load succeeds and null again once it is dismissed or fails to
         * show.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * Guards loadAd so that only one request is in flight at a time.
         */
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        /**
         * Wall-clock milliseconds of the last successful load, compared with the current time in
         * wasLoadTimeLessThanNHoursAgo.
         */
        private long loadTime = 0;

        // Cold start coordination
        private boolean isColdStartFlow = false;
        /**
         * Splash fallback kept until runColdStartCallbackOnce runs it and clears it, so it runs at
         * most once.
         */
        private Runnable pendingColdStartCallback = null;

        private AppOpenController() {}

        /**
         * Request a cold start App Open ad. If one is loaded and ready,
         * it will be shown immediately. Otherwise the fallback runs
         * right away and a new ad load is kicked off.
         */
        private void requestColdStartAppOpen(SplashActivity activity, Runnable fallback) {

            // If an ad is already on screen, the splash continues at once and the cold-start
            // fields are left untouched.
            if (isShowingAd) {

                fallback.run();
                return;
            }

            // While isColdStartFlow is set, onAppForeground refuses to show a second ad over the
            // splash flow.
            isColdStartFlow = true;
            pendingColdStartCallback = fallback;

            // Without a fresh ad, the splash continues immediately and does not wait for the load,
            // which only prepares an ad for a later foreground return.
            if (!isAdAvailable()) {

                runColdStartCallbackOnce();

                loadAd(activity.getApplicationContext());

                return;
            }

            // Both dismissal and a show failure end in runColdStartCallbackOnce, which clears
            // isColdStartFlow and continues the splash.
            showAdInternal(activity, this::runColdStartCallbackOnce);
        }

        /**
         * Called when the app returns to foreground (onStart).
         * Shows the ad only if appropriate.
         */
        void onAppForeground() {

            // Skips the ad when there is no host, when the splash is in front (it requests its own
            // ad), while a cold start is pending, or while an ad is already up.
            if (currentActivity == null) return;
            if (currentActivity instanceof SplashActivity) return;
            if (isColdStartFlow) return;
            if (isShowingAd) return;

            // A missing or expired ad only triggers a load for the next foreground event; nothing
            // is shown on this return.
            if (!isAdAvailable()) {

                loadAd(currentActivity.getApplicationContext());

                return;
            }

            showAdInternal(currentActivity, this::resetAndReloadAd);
        }

        /**
         * Shows the ad if available, calls onDismiss when the ad
         * is dismissed or if an error occurs preventing the ad from showing.
         */
        private void showAdInternal(Activity activity, Runnable onDismiss) {

            // With no ad, onDismiss still runs, so the caller's flow always continues.
            if (appOpenAd == null) {

                onDismiss.run();

                return;
            }

            // Set before show so that onActivityStarted stops replacing currentActivity, and other
            // paths won't show a second ad.
            isShowingAd = true;

            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {

                    // The ad is cleared before onDismiss and loadAd, so isAdAvailable reports
                    // false and a new request can start.
                    appOpenAd = null;
                    isShowingAd = false;

                    onDismiss.run();

                    loadAd(activity.getApplicationContext());

                    // On API 31 and below, this clears the immersive flags that
                    // onAdShowedFullScreenContent set on the host, restoring its system bars;
                    // exceptions are ignored.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            try {
                                currentActivity.getWindow().getDecorView().setSystemUiVisibility(0);
                            } catch (Exception ignored) {}
                        }
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    onDismiss.run();

                    loadAd(activity.getApplicationContext());
                }

                @Override
                public void onAdShowedFullScreenContent() {

                    // On API 31 and below, this hides the host's status and navigation bars while
                    // the ad covers it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            try {
                                currentActivity.getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });

            appOpenAd.setImmersiveMode(true);

            appOpenAd.show(activity);
        }

        /**
         * onDismiss for foreground ads. The dismissal callback has already cleared both fields;
         * this method starts the load, so the callback's own loadAd that follows sees isLoadingAd
         * set and returns early.
         */
        private void resetAndReloadAd() {

            appOpenAd = null;
            isShowingAd = false;

            loadAd(currentActivity.getApplicationContext());
        }

        /**
         * The flag is cleared even when no callback is pending, which unblocks onAppForeground.
         */
        void runColdStartCallbackOnce() {

            isColdStartFlow = false;

            Runnable callback = pendingColdStartCallback;
            pendingColdStartCallback = null;

            if (callback != null) callback.run();
        }

        /**
         * Returns early while a request is in flight or a fresh ad is cached. The result arrives
         * asynchronously, and only success stores the ad and its load time.
         */
        private void loadAd(Context context) {

            if (isLoadingAd || isAdAvailable()) return;

            isLoadingAd = true;

            AdRequest request = new AdRequest.Builder().build();

            AppOpenAd.load(context, AD_UNIT_ID, request, new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Failure just clears the flag; the next attempt comes from a later foreground
                    // event or dismissal.
                    isLoadingAd = false;
                }
            });
        }

        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
        }

        /**
         * Four-hour freshness window. An ad loaded 3h59m ago gives 14,340,000 < 14,400,000 and is
         * usable; at exactly 4h it is not.
         */
        private boolean wasLoadTimeLessThanNHoursAgo() {

            long dateDifference = (new Date()).getTime() - loadTime;

            long numMilliSecondsPerHour = 3600000;

            return (dateDifference < numMilliSecondsPerHour * 4);
        }

        public boolean isShowingAd() {
            return isShowingAd;
        }
    }

    /**
     * Only a return to one of these six activity types triggers the locker; a missing or finishing
     * activity never does.
     */
    private boolean shouldShowPasscodeOnResume() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return false;
        }
        return currentActivity instanceof MainActivity ||
                currentActivity instanceof Settings ||
                currentActivity instanceof SecurityQuestionsActivity ||
                currentActivity instanceof PhotoViewerActivity ||
                currentActivity instanceof ImagePagerActivity ||
                currentActivity instanceof FileBrowserActivity;
    }

    /**
     * CLEAR_TASK together with NEW_TASK drops the existing task, so Locker has no earlier screen
     * behind it. EXTRA_REAUTH marks the launch as re-authentication.
     */
    private void showLockerForReauth() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(currentActivity, Locker.class);
        intent.putExtra(Locker.EXTRA_REAUTH, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public List<File> getAllFiles() {
        return allFiles;
    }

    /**
     * Delegates to the controller, so callers share its in-flight and freshness guards.
     */
    public void loadAd(Context applicationContext) {

        appOpenController.loadAd(applicationContext);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Intentionally empty
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

        // Activities started while an ad is showing are ignored, keeping the app's own screen as
        // both the ad host and the target of the passcode check.
        if (!appOpenController.isShowingAd()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Intentionally empty
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Intentionally empty
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Intentionally empty
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Intentionally empty
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Intentionally empty
    }

    public void setAllFiles(List<File> allFiles) {
        this.allFiles = allFiles;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        // Applied before MobileAds.initialize so that requests made after initialization use this
        // configuration.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID"))
                .build();

        MobileAds.setRequestConfiguration(configuration);

        // Created before initialize, because the completion listener dereferences
        // appOpenController.
        appOpenController = new AppOpenController();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                appOpenController.loadAd(AppContext.this);
            }
        });

        // Registered last; the activity callbacks and onStart both rely on appOpenController
        // already existing.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // ── DefaultLifecycleObserver ───────────────────────────────────────────

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // After a real background trip to a protected screen, the locker replaces the ad for that
        // return. Otherwise, including the first process start where the flag is still false, the
        // flag is cleared and the controller decides about an ad.
        if (appWentToBackground && shouldShowPasscodeOnResume()) {
            appWentToBackground = false;
            showLockerForReauth();
        } else {
            appWentToBackground = false;
            appOpenController.onAppForeground();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        appWentToBackground = true;
    }

    /**
     * Called from the splash; the callback runs at most once, either immediately or after the ad
     * closes.
     */
    public void requestColdStartAppOpen(SplashActivity splashActivity, Runnable callback) {

        appOpenController.requestColdStartAppOpen(splashActivity, callback);
    }
}
