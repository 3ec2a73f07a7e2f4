package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * AsyncTask for invoking verification of account
 * 
 */
class VerifyAccountTask extends AsyncTask<Void, Void, Void> {
	
	private ActivityAccountAdd cat_activity ;
	private ProgressDialog pd ;
	
	/** Constructor */
	VerifyAccountTask(ActivityAccountAdd owner) {
		super() ;
		this.cat_activity = owner ;
	}
	
	/** Verify account */
	protected Void verifyAccount(Void... params) {
		// Runs on the background thread and stores the fetched account on the activity for
		// onVerified.
		cat_activity.account =  cat_activity.downloader.fetchAccount(cat_activity.downloader.loadAccount(cat_activity.pools.get(cat_activity.poolSpinner.getSelectedItemPosition()).poolId, cat_activity.apiKeyInput.getText().toString())) ; 
		return null ;
	}
	
	/** Post verification processing */
	protected void onVerified(Void result) {
		// The dialog may already be gone, so it is dismissed only while showing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss() ;
		}
		// A non-empty apiSecret signals success, because fetchAccount clears it on every error.
		if (!cat_activity.account.apiSecret.equals("")) {
			cat_activity.showResult(String.format(cat_activity.messageVerified, cat_activity.account.apiSecret, cat_activity.account.name), true) ;
		} else {
			cat_activity.showResult(cat_activity.messageVerifyFailed, false) ;
		}
	}

    /** <li> Show progress dialog </li> */
	@Override
    protected void onPreExecute() {
		// Shown on the UI thread before the download starts and dismissed in onVerified.
		pd = ProgressDialog.show(cat_activity, cat_activity.progressTitle, cat_activity.progressMessage) ;
	}
	
	@Override
    protected Void doInBackground(Void... params) {
    	return verifyAccount(params) ;
    }

	@Override
	protected void onPostExecute(Void result) {
		onVerified(result) ;
	}
}
