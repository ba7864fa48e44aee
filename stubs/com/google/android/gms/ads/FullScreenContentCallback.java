/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves to this build. It keeps only
 * the members that the app calls, reaches no network and never has an ad: every load fails.
 */
package com.google.android.gms.ads;

/**
 * Never called here, since no ad is ever loaded and so none is shown.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
