/*
 * Handles the add-account screen's buttons. OK stores the activity's account and closes with
 * RESULT_OK, and cancel closes with RESULT_CANCELED. Verify builds an account from the selected
 * pool and the entered API key, then starts a background verification unless the data store
 * reports it exists. Scan starts a ZXing barcode scan.
 */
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

	private ActivityAccountAdd activity ;
	
	/** Constructs listener object */
	AccountAddClickListener(ActivityAccountAdd owner) {
		this.activity = owner ;
	}
	
	/** <li> Process button click </li> */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				activity.dataStore.addAccount(activity.account) ;
				activity.setResult(Activity.RESULT_OK, new Intent()) ;
				activity.finish() ;
				break ;
			case R.id.btn_cancel:
				activity.setResult(Activity.RESULT_CANCELED, new Intent()) ;
				activity.finish() ;
				break;
			case R.id.button_verify:
				if (activity.apiKeyInput.getText() != null) {
					// The spinner position indexes activity.pools, so that list must match the
					// spinner's item order.
					boolean exists = activity.dataStore.accountExists(activity.downloader.loadAccount(activity.pools.get(activity.poolSpinner.getSelectedItemPosition()).poolId, activity.apiKeyInput.getText().toString())) ;
					if (!exists) {
						new VerifyAccountTask(activity).execute() ;
					} else {
						activity.showResult(activity.messageAccountExists, false) ;
					}
				}
				break ;
			case R.id.button_scan:
				IntentIntegrator scan = new IntentIntegrator(activity) ;
				scan.initiateScan() ;
				break ;
		}
	}

}
