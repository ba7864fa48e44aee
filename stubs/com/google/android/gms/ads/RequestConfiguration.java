/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves to this build. It keeps only
 * the members that the app calls, reaches no network and never has an ad: every load fails.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        /**
         * No ad is ever requested, so the test device ids are not used.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
