package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.DialogInterface;
import android.graphics.Color;

/**
 * onClick event disable button listener
 * 
 */
class DisableButtonListener implements DialogInterface.OnClickListener {

	private ActivityAccountAdd activity ;
	
	/** Constructs listener object */
	DisableButtonListener(ActivityAccountAdd activity) {
		this.activity = activity ;
	}

	/** <li> Disable button </li> */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is greyed as well, so the disabled OK button also looks disabled.
		this.activity.okButton.setEnabled(false) ;
		this.activity.okButton.setTextColor(Color.DKGRAY) ;
	}

}
