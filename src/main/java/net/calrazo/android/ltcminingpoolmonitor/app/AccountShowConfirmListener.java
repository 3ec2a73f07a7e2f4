package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class AccountShowConfirmListener implements DialogInterface.OnClickListener {

    final ActivityAccountShow activity;

    AccountShowConfirmListener(ActivityAccountShow parent){
        this.activity = parent;
    }

    /**
     * Deletes the shown account before reporting success, so the caller already sees it gone.
     */
    @Override
    public void onClick(DialogInterface dialog, int which){

        // Delete current account
        activity.dataStore.deleteAccount(activity.accountId);

        // Prepare data for the caller
        Intent intent = new Intent();

        // Set result code and the intent, then leave
        activity.setResult(Activity.RESULT_OK, intent);
        // setResult must come before finish, otherwise the caller does not receive RESULT_OK.
        activity.finish();
    }
}
