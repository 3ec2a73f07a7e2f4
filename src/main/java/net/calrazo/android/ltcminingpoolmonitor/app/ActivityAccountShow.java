/*
 * Shows one stored account and its workers, and lets the user refresh or delete it. The account id
 * comes from the intent extra; updateAccount reads the account back from DataStore and can be run
 * again to redraw both the row and the worker list. accountReceiver listens only between onResume
 * and onPause. Refresh starts ServiceDownload for this account, and delete first asks through a
 * confirm dialog. An ad is requested into adView when the screen is created.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * One account, shown as its row in the main list, with its workers below. ActivityMain starts
 * this with request code 2 and the ACCOUNTID extra, and gets the extra back unless the account
 * was deleted.
 */
public class ActivityAccountShow extends Activity {
	DataStore dataStore;
	int accountId;

	AdView adView;
	/**
	 * The account row (item_account, bound by AccountAdapter) and its progress image.
	 */
	View infoView;
	ImageView progressImage;
	AnimationDrawable progressAnimation;

	private ViewGroup infoLayout;
	private ListView workersList;
	private BroadcastReceiver accountReceiver = new AccountShowReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_show);

		dataStore = DataStore.getInstance(this);
		// -1 when the extra is missing; updateAccount needs an id that getAccount finds, since it
		// reads that account's workers.
		accountId = getIntent().getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", -1);

		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Create an ad.
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AccountShowAdListener(this));

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("ECFF0B1F434A2A8265673DBA00442E65")
				.addTestDevice("49D1E13102F47617C9A72B1E819BEEE4")
				.addTestDevice("EF7A756810471221F531AB10E4BE5DC6")
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		infoLayout = (ViewGroup) findViewById(R.id.layoutAccount);
		workersList = (ListView) findViewById(R.id.listViewWorkers);
		// Must come after infoLayout and workersList are looked up, since it adds the row to one
		// and sets the adapter of the other.
		updateAccount();

		// Leaving without deleting hands the account back, so that its main row is reloaded.
		Intent data = new Intent();
		data.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", accountId);
		// Setting it now means back, the home button and finish all return it; a confirmed delete
		// ends with RESULT_OK instead.
		setResult(RESULT_CANCELED, data);
	}

	/**
	 * Reloads the account with its workers from the store and shows it again.
	 */
	void updateAccount() {
		// withWorkers is true so account.workers is filled for the list below.
		Account account = dataStore.getAccount(accountId, true);
		ArrayList<Account> accounts = new ArrayList<Account>();
		accounts.add(account);

		// the first bind inflates the row, later binds reuse it
		View view = new AccountAdapter(this, accounts).getView(0, infoView, infoLayout);
		// Only the first call adds the row to infoLayout and looks up progressImage, so repeated
		// updates never stack a second row.
		if (infoView == null) {
			infoView = view;
			infoLayout.addView(infoView);
			progressImage = (ImageView) infoView.findViewById(R.id.imageProgress);
		}
		// A new adapter on each update, over the workers just read from the store.
		workersList.setAdapter(new WorkerAdapter(this, account.workers));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_account_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Only starts the download; nothing is redrawn here.
			ServiceDownload.requestAccount(this, accountId);
			return true;
		case R.id.menu_delete:
			// Nothing is deleted until the positive button is pressed; the negative button leaves
			// the account and the screen as they are.
			new AlertDialog.Builder(this)
					.setMessage(R.string.message_delete_confirm)
					.setPositiveButton(android.R.string.yes, new AccountShowConfirmListener(this))
					.setNegativeButton(android.R.string.no, new AccountShowDismissListener(this))
					.show();
			return true;
		case android.R.id.home:
			// Up returns to the caller with the result set in onCreate rather than starting a new
			// main screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(accountReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app's broadcasts reach this screen only while it is in the foreground.
		registerReceiver(accountReceiver, new IntentFilter("net.calrazo.android.ltcminingpoolmonitor.app.receiver"));
	}
}
