/*
 * Keeps one shared holder for a single preloaded interstitial ad, which it loads on demand and
 * shows at most once every 25 seconds. loadInterstitial fills interstitialAd through an
 * asynchronous callback. showInterstitialIfAvailable uses that ad, and its dismiss and
 * show-failure callbacks clear it and start the next load, so only one ad is cached or in flight.
 */
package com.fenletia.folderlock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {
    private static final long COOLDOWN_MS = 25_000L; // 25 seconds
    private static final String LOG_TAG = "AdManager";
    private static AdManager instance;
    private InterstitialAd interstitialAd;
    private boolean isLoading = false;
    private long lastShownTime = 0L;

    private AdManager() {}

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadInterstitial(Context context) {
        // Returning while a load is pending or an ad is cached keeps one request alive at a time.
        // Both load callbacks reset isLoading, so a failed load doesn't block later attempts.
        if (context == null || isLoading || interstitialAd != null) return;
        isLoading = true;
        String interstitialAdUnitId = context.getResources().getString(R.string.admob_ads_interstitial_id);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        isLoading = false;
                        Log.d(LOG_TAG, "Interstitial failed to load: " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        isLoading = false;
                        Log.d(LOG_TAG, "Interstitial loaded.");
                    }
                });
    }

    public void showInterstitialIfAvailable(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // With nothing cached, this starts a load and returns without showing anything; the ad
        // appears on a later call once onAdLoaded has set the field.
        if (interstitialAd == null) {
            loadInterstitial(activity.getApplicationContext());
            return;
        }

        long now = System.currentTimeMillis();
        // Example: if the ad was last shown at 100000 ms, a call at 120000 ms gives 20000 < 25000
        // and returns. lastShownTime starts at 0, so the first show passes.
        if (now - lastShownTime < COOLDOWN_MS) {
            // Cooldown active
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                loadInterstitial(activity.getApplicationContext());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                interstitialAd = null;
                loadInterstitial(activity.getApplicationContext());
            }
        });

        // The time is stamped before show, so the cooldown counts from this attempt even if the ad
        // then fails to show.
        lastShownTime = now;
        interstitialAd.show(activity);
    }
}
