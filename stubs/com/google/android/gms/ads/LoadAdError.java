/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves to this build. It keeps only
 * the members that the app calls, reaches no network and never has an ad: every load fails.
 */
package com.google.android.gms.ads;

/**
 * The error that every load reports: there is no ad service here.
 */
public final class LoadAdError extends AdError {

    public LoadAdError() {
        super("No ad service is here: the ads SDK is replaced by a stand-in that loads no ads");
    }
}
