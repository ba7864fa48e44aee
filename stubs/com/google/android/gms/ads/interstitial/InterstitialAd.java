/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves to this build. It keeps only
 * the members that the app calls, reaches no network and never has an ad: every load fails.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * No instance is ever made: load always fails.
 */
public abstract class InterstitialAd {

    /**
     * Fails at once through the callback's onAdFailedToLoad, before this returns.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError());
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
