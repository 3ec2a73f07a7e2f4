package net.calrazo.android.ltcminingpoolmonitor.app;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Ad event listener that hides the ad view
 */
class AccountShowAdListener extends AdListener {

    final ActivityAccountShow activity;

    AccountShowAdListener(ActivityAccountShow parent) {
        this.activity = parent;
    }

    @Override
    public void onAdClosed(){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);
    }
}
