/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves to this build. It keeps only
 * the members that the app calls, reaches no network and never has an ad: every load fails.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
