package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * onClick event listener
 * 
 */
class AccountAddClickListener implements View.OnClickListener {

	private ActivityAccountAdd oa_activity ;
	
	/** Constructs listener object */
	AccountAddClickListener(ActivityAccountAdd owner) {
		this.oa_activity = owner ;
	}
	
	/** <li> Process button click </li> */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				Intent backIntent = new Intent() ;
				// Saves the account stored by the last verification.
				oa_activity.dataStore.addAccount(oa_activity.account) ;
				oa_activity.setResult(Activity.RESULT_OK, backIntent) ;
				oa_activity.finish() ;
				break ;
			case R.id.btn_cancel:
				Intent backIntent2 = new Intent() ;
				oa_activity.setResult(Activity.RESULT_CANCELED, backIntent2) ;
				oa_activity.finish() ;
				break;
			case R.id.button_verify:
				// Builds a candidate account for the selected pool and entered key only to check
				// for duplicates. The download runs in VerifyAccountTask.
				if (oa_activity.apiKeyInput.getText() != null) {
					boolean nw = oa_activity.dataStore.accountExists(oa_activity.downloader.loadAccount(oa_activity.pools.get(oa_activity.poolSpinner.getSelectedItemPosition()).poolId, oa_activity.apiKeyInput.getText().toString())) ;
					if (!nw) {
						new VerifyAccountTask(oa_activity).execute() ;
					} else {
						// For an existing account, nothing is downloaded.
						oa_activity.showResult(oa_activity.messageAccountExists, false) ;
					}
				}
				break ;
			case R.id.button_scan:
				// The scan result comes back through the activity's onActivityResult.
				IntentIntegrator scan = new IntentIntegrator(oa_activity) ;
				scan.initiateScan() ;
				break ;
		}
	}

}
