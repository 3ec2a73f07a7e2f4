package net.calrazo.android.ltcminingpoolmonitor.app;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Ad event listener that hides the ad view
 */
class MainAdListener extends  AdListener{

    final ActivityMain activity;

    MainAdListener(ActivityMain parent){
        this.activity = parent;
    }

    /**
     * Both callbacks hide the ad and then refresh the balance text, keeping the two paths
     * identical.
     */
    @Override
    public void onAdClosed(){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);

        // Notify balance text
        activity.updateBalanceText();
    }

    @Override
    public void onAdFailedToLoad(int errorCode){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);

        // Notify balance text
        activity.updateBalanceText();
    }
}
