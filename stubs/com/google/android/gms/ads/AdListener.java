/*
 * Stand-in for the ad service's ad listener: the app's listeners override onAdClosed() and
 * onAdFailedToLoad(int). AdView (stand-in) calls onAdFailedToLoad when no ad came.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    /** no ad came */
    public void onAdFailedToLoad(int errorCode) {
    }
}
