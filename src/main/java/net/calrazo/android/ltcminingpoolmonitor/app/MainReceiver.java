/*
 * Routes refresh broadcasts to ActivityMain's ticker and account lists. A ticker event is applied
 * only when its id equals the activity's tickerId, while any account id of zero or more goes to
 * the account list. State 1 marks the item as refreshing. State 2 reloads the item from dataStore,
 * swaps it into its adapter and refreshes the balance text, and for tickers it also clears every
 * refreshing mark. State 0 clears every refreshing mark in both lists.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class MainReceiver extends BroadcastReceiver {

    final ActivityMain activity;

    MainReceiver(ActivityMain parent){
        this.activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent onReceiveIntent) {
        Bundle extras = onReceiveIntent.getExtras();

        if (extras != null) {

            // Get received data
            int onReceiveTickerId = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID");
            int onReceiveAccountId = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID");
            // Missing keys read as 0, so an intent without an account id still passes the account
            // check below as account 0, and one without a result counts as state 0.
            int onReceiveNotifyState = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.RESULT");

            if (onReceiveTickerId == activity.tickerId){
                if (onReceiveNotifyState == 1){
                    activity.tickerAdapter.selectTicker(onReceiveTickerId);
                } else if (onReceiveNotifyState == 2) {

                    // Unselect all tickers in list
                    activity.tickerAdapter.selectTicker(-1);

                    // Update ticker in list
                    activity.tickerAdapter.replaceTickerById(onReceiveTickerId, activity.dataStore.getTicker(activity.tickerId));

                    // Update balance text
                    activity.updateBalanceText();
                }
                // Invalidated for any state once the ticker id matches, including states other
                // than 1 and 2.
                activity.tickersList.invalidate();
            }

            if (onReceiveAccountId >= 0) {
                if (onReceiveNotifyState == 1){
                    activity.accountAdapter.selectAccount(onReceiveAccountId);
                } else if (onReceiveNotifyState == 2) {

                    // Update account in list
                    activity.accountAdapter.replaceAccount(onReceiveAccountId, activity.dataStore.getAccount(onReceiveAccountId, false));

                    // Update balance text
                    activity.updateBalanceText();
                }
                activity.accountsList.invalidate();
            }

            // Runs after both blocks regardless of ids; -1 is passed to clear the refreshing flag
            // on every item whose id differs from it.
            if (onReceiveNotifyState == 0) {
                activity.tickerAdapter.selectTicker(-1);
                activity.tickersList.invalidate();
                activity.accountAdapter.selectAccount(-1);
                activity.accountsList.invalidate();
            }
        }
    }
}
