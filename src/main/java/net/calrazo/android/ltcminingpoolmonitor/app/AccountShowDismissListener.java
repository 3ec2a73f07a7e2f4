/*
 * Dialog click listener holding an ActivityAccountShow reference; its onClick does nothing, so a
 * click has only the dialog's own effect.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.DialogInterface;

class AccountShowDismissListener implements DialogInterface.OnClickListener {

    final ActivityAccountShow activity;

    AccountShowDismissListener(ActivityAccountShow parent){
        this.activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){

        // No op
    }
}
