/*
 * Applies refresh broadcasts to the ticker list of ActivityTickers. State 1 marks the ticker with
 * the received id as refreshing, state 2 replaces it with the ticker read from dataStore, and
 * state 0 clears every refreshing mark. The list view is invalidated for every intent that carries
 * extras.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TickersReceiver extends BroadcastReceiver {

    final ActivityTickers activity;

    TickersReceiver(ActivityTickers parent){
        this.activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent onReceiveIntent) {
        Bundle extras = onReceiveIntent.getExtras();

        if (extras != null) {

            // Get received data
            int onReceiveTickerId = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID");
            // Missing keys read as 0, so a missing result counts as state 0 and a missing ticker
            // id as ticker 0.
            int onReceiveNotifyState = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.RESULT");

            if (onReceiveTickerId >= 0 && onReceiveNotifyState >= 0){
                if (onReceiveNotifyState == 1){

                    // Update list
                    activity.tickerAdapter.selectTicker(onReceiveTickerId);
                } else if (onReceiveNotifyState == 2) {

                    // Update list
                    activity.tickerAdapter.replaceTickerById(onReceiveTickerId, activity.dataStore.getTicker(onReceiveTickerId));
                }
            }

            // Runs regardless of the ticker id.
            if (onReceiveNotifyState == 0){

                // Unselect tickers in tickers list
                activity.tickerAdapter.selectTicker(-1);

            }

            // Invalidate tickers list
            activity.tickersList.invalidate();
        }
    }
}
