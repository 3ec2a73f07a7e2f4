/*
 * Holds the state of the add-account screen that the listener classes work on: the pool list and
 * spinner, the key field, the last verified Account and the OK button. onCreate loads the pools
 * from DataStore into the spinner, reads the message strings once and wires one shared click
 * listener to OK, Cancel, Verify and Scan. A verification result comes back through showResult,
 * whose dialog button decides whether OK can be pressed. A zxing scan comes back through
 * onActivityResult and fills the key field, so the key can be typed or scanned before verifying.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * Add account screen: pick a pool, enter or scan the API key, verify it with the pool, save it.
 * ActivityMain starts this with request code 2.
 */
public class ActivityAccountAdd extends Activity {
	DataStore dataStore;
	AccountDownloader downloader;
	/**
	 * Set by the last verification; OK saves it.
	 */
	Account account;
	ArrayList<PoolInfo> pools;

	Spinner poolSpinner;
	EditText apiKeyInput;
	/**
	 * Starts disabled in the layout: a success dialog enables it, a failure disables it.
	 */
	Button okButton;

	/**
	 * Resource strings read once in onCreate; they stay null until onCreate has run.
	 */
	String messageAccountExists;
	String messageVerified;
	String messageVerifyFailed;
	String progressTitle;
	String progressMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_add);

		dataStore = DataStore.getInstance(this);
		downloader = AccountDownloader.getInstance(this);

		messageAccountExists = getResources().getString(R.string.message_account_exists);
		messageVerified = getResources().getString(R.string.message_verified);
		messageVerifyFailed = getResources().getString(R.string.message_verify_failed);
		progressTitle = getResources().getString(R.string.progress_title);
		progressMessage = getResources().getString(R.string.progress_message);

		// The spinner's positions follow this list, which DataStore returns ordered by pool id, so
		// a selected position indexes pools directly.
		pools = dataStore.getPools();
		poolSpinner = (Spinner) findViewById(R.id.spinnerPool);
		poolSpinner.setAdapter(new PoolAdapter(this, pools));
		poolSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		apiKeyInput = (EditText) findViewById(R.id.editApiKey);
		okButton = (Button) findViewById(R.id.btn_ok);

		AccountAddClickListener clickListener = new AccountAddClickListener(this);
		okButton.setOnClickListener(clickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
		findViewById(R.id.button_verify).setOnClickListener(clickListener);
		findViewById(R.id.button_scan).setOnClickListener(clickListener);
	}

	/**
	 * Shows the message; its button enables OK after a success and disables it after a failure.
	 */
	void showResult(String message, boolean success) {
		// OK changes state only when the user dismisses the dialog, so it never becomes usable
		// while the result is still unread.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, success
						? new OnClickEnableListener(this)
						: new DisableButtonListener(this))
				.show();
	}

	/**
	 * The result of the scan started by button_scan fills the API key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for a request code that is not the scanner's, and
		// getContents is null when the scan was cancelled, so only a finished scan overwrites the
		// key.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null && result.getContents() != null) {
			apiKeyInput.setText(result.getContents());
		}
	}
}
