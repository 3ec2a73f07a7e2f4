/*
 * Lists every ticker from the data store and returns the tapped one to the caller. A tap puts that
 * ticker's id in the result intent with RESULT_OK and finishes. Leaving by the Up button or Back
 * sets no result, so the caller sees a cancel. The refresh item requests a fresh ticker download,
 * and a receiver is registered only while the screen is in the foreground.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ActivityTickers extends Activity implements
		AdapterView.OnItemClickListener {
	DataStore dataStore;

	ListView tickersList;
	TickerAdapter tickerAdapter;

	/**
	 * The same list is handed to the adapter, so a clicked position indexes the matching ticker
	 * here; entries are cast to Ticker on click.
	 */
	private ArrayList tickers;

	private BroadcastReceiver tickersReceiver = new TickersReceiver(this);

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tickers);

		dataStore = DataStore.getInstance(this);

		// Api Level 11 (3.0) and up only
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			} catch (Exception e) {
				Log.w(getLocalClassName(),
						"ActivityAccountShow onCreate. Exception: "
								+ e.getMessage());
			}
		}

		// Create an ad.
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new TickersAdListener(this));

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("ECFF0B1F434A2A8265673DBA00442E65")
				.addTestDevice("49D1E13102F47617C9A72B1E819BEEE4")
				.addTestDevice("EF7A756810471221F531AB10E4BE5DC6")
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		tickers = dataStore.getTickers();

		tickersList = (ListView) findViewById(R.id.listViewTickers);
		tickerAdapter = new TickerAdapter(this, tickers);
		tickersList.setAdapter(tickerAdapter);
		tickersList.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tickers, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {

		// The extra key must match the one ActivityMain reads under request code 1.
		Intent data = new Intent();
		data.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID",
				((Ticker) tickers.get(position)).tickerId);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			try {
				ServiceDownload.requestTickers(this);
				ret = true;
			} catch (Exception e) {
				Log.e(getLocalClassName(),
						"Cannot refresh on ActivityTickers. Exception: "
								+ e.getMessage());
				ret = false;
			}
			break;
		// The Up arrow enabled in onCreate on API 11 and above; finishing without setResult
		// returns a cancel.
		case android.R.id.home:
			// Up button closes this activity
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        unregisterReceiver(tickersReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows with the current ticker values before the receiver is re-registered;
		// onPause unregisters it again.
		tickersList.invalidate();
		
		registerReceiver(tickersReceiver, new IntentFilter("net.calrazo.android.ltcminingpoolmonitor.app.receiver"));
	}

}
