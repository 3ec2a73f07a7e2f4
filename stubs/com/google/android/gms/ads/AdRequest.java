/*
 * Stand-in for the ad service's ad request and its builder: addTestDevice(device) names a test
 * device, build() makes the request. No ad service is reachable, so the test devices are not
 * kept and a request carries nothing further.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** the emulator's test device id */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    /** the error code of a request that got no ad */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        /**
         * The real builder records each device id so that device gets test ads; this one only
         * returns itself.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
