/*
 * Runs account verification off the UI thread. onPreExecute shows a progress dialog, and
 * doInBackground builds and fetches an account from the selected pool and API key. onPostExecute
 * dismisses the dialog and reports the outcome. The result travels through activity.account, not
 * the task's return value.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * AsyncTask for invoking verification of account
 * 
 */
class VerifyAccountTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Its account field is written in the background and read on the UI thread afterwards.
	 */
	private ActivityAccountAdd activity ;
	private ProgressDialog progressDialog ;
	
	/** Constructor */
	VerifyAccountTask(ActivityAccountAdd owner) {
		super() ;
		this.activity = owner ;
	}
	
	/** Verify account */
	protected Void verifyAccount(Void... params) {
		// Replaces activity.account; the OK button later stores whatever account is held there,
		// verified or not.
		activity.account =  activity.downloader.fetchAccount(activity.downloader.loadAccount(activity.pools.get(activity.poolSpinner.getSelectedItemPosition()).poolId, activity.apiKeyInput.getText().toString())) ; 
		return null ;
	}
	
	/** Post verification processing */
	protected void onVerified(Void result) {
		// The dialog is created in onPreExecute, so it is normally present here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss() ;
		}
		// A non-empty userName signals success, because fetchAccount clears it on every error.
		if (!activity.account.userName.equals("")) {
			activity.showResult(String.format(activity.messageVerified, activity.account.userName, activity.account.name), true) ;
		} else {
			activity.showResult(activity.messageVerifyFailed, false) ;
		}
	}

    /** <li> Show progress dialog </li> */
	@Override
    protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, activity.progressTitle, activity.progressMessage) ;
	}
	
	@Override
    protected Void doInBackground(Void... params) {
    	// Only forwards to verifyAccount; the return value is always null.
    	return verifyAccount(params) ;
    }

	@Override
	protected void onPostExecute(Void result) {
		onVerified(result) ;
	}
}
