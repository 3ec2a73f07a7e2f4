/*
 * Dialog click listener that re-enables the given ActivityAccountAdd's okButton and paints its
 * text white.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Dialog onclick listener that re-enables the confirm button.
 */
class OnClickEnableListener implements DialogInterface.OnClickListener {
    final ActivityAccountAdd activity;

    OnClickEnableListener(ActivityAccountAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.okButton.setEnabled(true);
        this.activity.okButton.setTextColor(Color.WHITE);
    }
}
