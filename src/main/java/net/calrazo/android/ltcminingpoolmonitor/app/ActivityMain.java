/*
 * Main screen: shows the chosen ticker in a one-row list, the stored accounts in a second list,
 * and a total-balance line built from both. Child screens are started for a result with request
 * code 1 (ticker chooser), 2 (add or show account) or 3 (settings), and onActivityResult refreshes
 * the matching part of the screen. onCreate reuses code 3 to apply the stored display settings.
 * The ticker id is kept in preferences so it survives restarts, and a broadcast receiver is
 * registered only between onResume and onPause. On first launch it requests a ticker download;
 * later launches re-schedule the background download when sync is on and nothing is scheduled.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

public class ActivityMain extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Replaced with a fresh instance in onResume and after an OK result from the add or show
	 * screens, so no other code should hold on to an older one.
	 */
	AccountAdapter accountAdapter;
	/**
	 * Registered in onResume and unregistered in onPause; the two calls must stay paired, since
	 * unregistering a receiver that is not registered throws.
	 */
	private BroadcastReceiver tickerReceiver = new MainReceiver(this);
	ListView accountsList;

	DataStore dataStore;
	/**
	 * Stored as false on the first launch, so the ticker download request in onCreate happens only
	 * once.
	 */
	private String firstRunPrefKey = "runtime_first_run";
	private SharedPreferences prefs;

	/**
	 * Comes from dataStore.validTickerId and is persisted under tickerPrefKey; the default before
	 * any choice is 3, passed through the same check.
	 */
	int tickerId;
	private String tickerPrefKey = "runtime_curr_ticker";
	ListView tickersList;
	TickerAdapter tickerAdapter;

	private LinearLayout tickersLayout;
	private TextView balanceText;
	private LinearLayout balanceLayout;
	private boolean showBalance;
	private String balanceFormat;

	AdView adView;

	/**
	 * Hides the balance row when the user turned it off or when either list is empty. Otherwise it
	 * reads the balances for the current ticker, takes the first entry as the converted total and
	 * the second as the LTC total, and fills balanceFormat with amount, currency, amount, currency
	 * in that order.
	 */
	public void updateBalanceText() {
		if (!showBalance || tickerAdapter.getCount() <= 0 || accountAdapter.getCount() <= 0) {
			balanceText.setText("");
			balanceLayout.setVisibility(View.GONE);
			return;
		}
		
		ArrayList<Balance> balances = dataStore.getBalances(tickerId);
		
		Balance convertedBalance = balances.get(0);
		Balance ltcBalance = balances.get(1);
		
		balanceText.setText(String.format(balanceFormat, convertedBalance.amount, convertedBalance.currency, ltcBalance.amount, ltcBalance.currency));
		balanceLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // dropdown ActivityTickers
			if (resultCode == RESULT_OK && data != null) {
				// The current id is the fallback when the extra is missing, and a negative result
				// from validTickerId leaves the stored ticker unchanged.
				int newTickerId = dataStore.validTickerId(data.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID", tickerId));
				if (newTickerId >= 0) {
					tickerId = newTickerId;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(tickerPrefKey, tickerId);
					editor.commit();
				}
			}
			// Runs on cancel too, so the single row always shows the current ticker's latest
			// values.
			tickerAdapter.setTickerAt(0, dataStore.getTicker(tickerId));
			updateBalanceText();
			tickersList.invalidate();
			break;
		case 2: // ActivityAccountAdd, or ActivityAccountShow
			if (resultCode == RESULT_OK) {
				// force accounts list to get updated (e.g.: new account, worker, or values from ticker)
				accountAdapter = null;
				// An OK result may mean a new account or changed workers, so the whole list is
				// rebuilt rather than patched.
				accountAdapter = new AccountAdapter(this, dataStore.getAccounts(false));
				accountsList.setAdapter(accountAdapter);
				accountsList.setOnItemClickListener(this);
				updateBalanceText();						
			} else if (data != null) {
				// Without OK, a returned account id still lets one row be replaced in place; the
				// -1 fallback for a missing extra skips the update.
				int accountId = data.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", -1);
				if (accountId >= 0) {
					accountAdapter.replaceAccount(accountId, dataStore.getAccount(accountId, false));
					updateBalanceText();
				}
			}
			accountsList.invalidate();
			break;
		case 3: // ActivitySettings
			// Also called from the end of onCreate with a null intent, so this branch must not
			// touch data.
			if (prefs.getBoolean(ActivitySettings.showTickerKey, true))
				tickersLayout.setVisibility(View.VISIBLE);
			else
				tickersLayout.setVisibility(View.GONE);
			
			showBalance = prefs.getBoolean(ActivitySettings.showBalanceKey, true);
			updateBalanceText();
			
			tickerAdapter.notifyDataSetChanged();
			tickersList.invalidate();
			accountAdapter.notifyDataSetChanged();
			accountsList.invalidate();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.i(getLocalClassName(), "Starting on device: " + androidId);

		dataStore = DataStore.getInstance(this);

		// Set these preference values to default ones just for sure
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Create an ad.
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new MainAdListener(this));

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("ECFF0B1F434A2A8265673DBA00442E65")
				.addTestDevice("49D1E13102F47617C9A72B1E819BEEE4")
				.addTestDevice("EF7A756810471221F531AB10E4BE5DC6")
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		// create dropdown list tickers
		tickerId = dataStore.validTickerId(prefs.getInt(tickerPrefKey, 3));
		// The ticker list holds exactly one row, the chosen ticker; tapping it opens the full
		// ticker chooser.
		ArrayList<Ticker> tickers = new ArrayList<Ticker>();
		tickers.add(dataStore.getTicker(tickerId));
		tickersList = (ListView) findViewById(R.id.listViewTickers);
		tickerAdapter = new TickerAdapter(this,	tickers);
		tickersList.setAdapter(tickerAdapter);
		tickersList.setOnItemClickListener(this);
		tickersLayout = (LinearLayout) this.findViewById(R.id.layoutTickers);

		// create list of accounts with included balances
		accountsList = (ListView) findViewById(R.id.listViewAccounts);
		
		// Create and set empty layout for ListView (if it is empty)
		LayoutInflater inflater = getLayoutInflater();
		// The empty view is inflated without a parent and not attached. It is then added to the
		// content with the accounts list's layout parameters, and the list shows it whenever its
		// adapter has no rows.
		final ViewGroup nullParent = null;
		View emptyView = inflater.inflate(R.layout.item_empty, nullParent, false);
		addContentView(emptyView, accountsList.getLayoutParams());
		accountsList.setEmptyView(emptyView); 
		
		accountAdapter = new AccountAdapter(this, dataStore.getAccounts(false));  
		accountsList.setAdapter(accountAdapter);
		accountsList.setOnItemClickListener(this);

		// create balance, but not until the dropdown list tickers is created
		balanceFormat = getResources().getString(R.string.total_balance);
		// Must come after both adapters are created, because updateBalanceText reads their counts.
		balanceText = (TextView) findViewById(R.id.textBalance);
		balanceLayout = (LinearLayout) this.findViewById(R.id.layoutBalance);
		updateBalanceText();

		// Check first run
		if (prefs.getBoolean(firstRunPrefKey, true)) {
			// Cleared as soon as the first run is seen, so the ticker download below is requested
			// only on that launch.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(firstRunPrefKey, false);
			editor.commit();
			
			// request ticker download on first run
			ServiceDownload.requestTickers(this);
		} else if (prefs.getBoolean(ActivitySettings.syncKey, false)) {
			// check if ServiceDownload still is scheduled
			if (!ServiceDownload.isScheduled(this)) {
				// The frequency preference is stored as a string and parsed as an integer, with
				// "0" when absent. A positive return is treated as the next run time in
				// milliseconds and logged in the local time format.
				long nextExecution = ServiceDownload.scheduleService(
						this, 
						Integer.parseInt(prefs.getString(ActivitySettings.syncFrequencyKey, "0")),
						0);
				if (nextExecution > 0) {
					Date triggerDate = new Date(nextExecution);
					java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
					String strTriggerDate = timeFormat.format(triggerDate);
					Log.i(getLocalClassName(), "ServiceDownload successfully scheduled for " + strTriggerDate);				
				}
			}
		}
		
		// apply current settings to the frames
		onActivityResult(3, 0, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {
		// The one-row ticker list opens the chooser under request code 1; its chosen id comes back
		// through onActivityResult.
		if (listView == tickersList) {
			try {
				Intent i = new Intent(this, ActivityTickers.class);
				startActivityForResult(i, 1);
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot start ActivityTickers. Exception: "
								+ e.getMessage());
			}
		} else if (listView == accountsList) {
			try {
				Intent i = new Intent(this, ActivityAccountShow.class);
				// The account id, not the list position, is passed on, and onActivityResult reads
				// the same extra back to replace just that row.
				int accountId = accountAdapter.getAccount(position).accountId;
				i.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", accountId);
				startActivityForResult(i, 2);
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot start ActivityAccountShow. Exception: "
								+ e.getMessage());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// Both refresh items do the same thing: request a download of the main data for the
		// current ticker.
		case R.id.action_refresh:
			try {
				ServiceDownload.requestMain(this, tickerId);
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot refresh on ActivityMain. Exception: "
								+ e.getMessage());
			}
			break;
		case R.id.menu_refresh:
			try {
				ServiceDownload.requestMain(this, tickerId);
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot refresh on ActivityMain. Exception: "
								+ e.getMessage());
			}
			break;
		case R.id.menu_account_add:
			try {
				Intent i = new Intent(this, ActivityAccountAdd.class);
				// Shares request code 2 with the account show screen, so both results go through
				// the same branch of onActivityResult.
				startActivityForResult(i, 2);
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot start ActivityAccountAdd. Exception: "
								+ e.getMessage());
			}
			break;
		case R.id.menu_settings:
			try {
				Intent i = new Intent(this, ActivitySettings.class);
				startActivityForResult(i, 3);
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(), "Cannot start ActivitySettings. Exception: " + e.getMessage());
			}
			break;
		case R.id.menu_about:
			try {
				startActivity(new Intent(this, ActivityAbout.class));
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(), "Cannot start ActivityAbout. Exception: " + e.getMessage());
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        unregisterReceiver(tickerReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Ticker could have new values, but account adapter still have reference to old (obsolete) values
		tickerAdapter.replaceTickerById(tickerId, dataStore.getTicker(tickerId));

		// retrieve first visible account in accounts list, recreate adapter and set first visible account back again
		int iAccountFirstVisibleInList = accountsList.getFirstVisiblePosition();
		accountAdapter = null;
		accountAdapter = new AccountAdapter(this, dataStore.getAccounts(false)); 
		accountsList.setAdapter(accountAdapter);
		accountsList.setOnItemClickListener(this);
		// The scroll position was read before the adapter was replaced and is restored only if the
		// new list is long enough. For example, a first visible position of 5 with only 3 accounts
		// left leaves the list at the top.
		if (accountsList.getCount() > iAccountFirstVisibleInList) {
			accountsList.setSelection(iAccountFirstVisibleInList);
		}

		// update balance in case if accounts has been changed
		updateBalanceText();
		
		// Registered last, after the lists are rebuilt, and removed again in onPause.
		registerReceiver(tickerReceiver, new IntentFilter("net.calrazo.android.ltcminingpoolmonitor.app.receiver"));
	}
}
