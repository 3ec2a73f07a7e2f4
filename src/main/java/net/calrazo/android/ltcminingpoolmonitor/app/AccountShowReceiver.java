/*
 * Reacts to refresh broadcasts for the account shown by ActivityAccountShow by reading an account
 * id and a state from the intent extras and changing that activity's fields directly. State 1 for
 * the shown account starts the progress animation. State 2 stops it and calls updateAccount to
 * redraw the details. State 0 for any account stops the animation and clears the progress image.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

class AccountShowReceiver extends BroadcastReceiver {

    final ActivityAccountShow activity;

    AccountShowReceiver(ActivityAccountShow parent){
        this.activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent onReceiveIntent) {
        Bundle extras = onReceiveIntent.getExtras();

        if (extras != null) {

            // Get received data
            int onReceiveAccountId = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID");
            // Bundle.getInt yields 0 for a missing key, so an intent without the result extra is
            // handled as state 0 and one without the account id as account 0.
            int onReceiveNotifyState = extras.getInt("net.calrazo.android.ltcminingpoolmonitor.app.extra.RESULT");

            if (onReceiveAccountId == activity.accountId && onReceiveNotifyState >= 0){
                if (onReceiveNotifyState == 1){

                    // Set in progress drawable
                    activity.progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.animation_progress));

                    // Start animation
                    activity.progressAnimation = (AnimationDrawable) activity.progressImage.getDrawable();
                    if (activity.progressAnimation != null){
                        activity.progressAnimation.stop();
                        activity.progressAnimation.start();
                    }

                } else if (onReceiveNotifyState == 2){
                    if (activity.progressAnimation != null){
                        activity.progressAnimation.stop();
                    }

                    // Set progress background
                    activity.progressImage.setBackgroundResource(R.drawable.ic_transparent);

                    // Update info view
                    activity.updateAccount();
                }
            }

            // Runs whatever the account id, after the id-matched block, so a state 0 broadcast for
            // another account also clears this screen's progress image.
            if (onReceiveNotifyState == 0) {
                if (activity.progressAnimation != null){
                    activity.progressAnimation.stop();
                }
                activity.progressImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_transparent));
                activity.infoView.invalidate();
            }
        }
    }
}
