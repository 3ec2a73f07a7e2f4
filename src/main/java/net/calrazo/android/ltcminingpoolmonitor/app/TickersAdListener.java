package net.calrazo.android.ltcminingpoolmonitor.app;

import android.view.View;

import com.google.android.gms.ads.a_2;

/**
 * Ad event listener that hides the ad view
 */
class TickersAdListener extends a_2 {

    final ActivityTickers activity;

    TickersAdListener(ActivityTickers parent){
        this.activity = parent;
    }

    @Override
    public void a(){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void d(){

        // Hide ad view
        activity.adView.setVisibility(View.GONE);
    }
}
