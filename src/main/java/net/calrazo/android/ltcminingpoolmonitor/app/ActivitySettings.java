/*
 * Preference screen for display and background-sync options; its public key constants are also
 * read by the main screen and the boot receiver. On creation it fills the summary of each stored
 * preference from string resources. While it is in the foreground it listens for changes,
 * refreshes the changed summary, and for the sync switch or frequency schedules or cancels the
 * background download, confirming with a short toast.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ActivitySettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shared with ActivityMain and ReceiverBoot; they must match the keys in the settings XML,
	 * since both findPreference and the stored values are looked up by them.
	 */
	public static String syncKey = "prefs_sync";
	public static String syncFrequencyKey = "prefs_sync_frequency";
	public static String syncOnBootKey = "prefs_sync_onboot";
	public static String showTickerKey = "prefs_show_ticker";
	public static String showBalanceKey = "prefs_show_balance";

	 SharedPreferences prefs;
	private String[] frequencyTitles;
	private String[] frequencyValues;
	private String frequencySummaryFormat;
	private String tickerOnSummary;
	private String tickerOffSummary;
	private String balanceOnSummary;
	private String balanceOffSummary;
	private String syncOnSummary;
	private String syncOffSummary;
	private String syncOnBootOnSummary;
	private String syncOnBootOffSummary;
	private String scheduledMessage;
	private String canceledMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded before the summaries are built below, because updateSummary reads these fields.
		frequencySummaryFormat = getResources().getString(R.string.prefs_sync_frequency_summary);
		frequencyTitles = getResources().getStringArray(R.array.prefs_sync_frequency_titles);
		frequencyValues = getResources().getStringArray(R.array.prefs_sync_frequency_values);
		tickerOnSummary = getResources().getString(R.string.prefs_show_ticker_on);
		tickerOffSummary = getResources().getString(R.string.prefs_show_ticker_off);
		balanceOnSummary = getResources().getString(R.string.prefs_show_balance_on);
		balanceOffSummary = getResources().getString(R.string.prefs_show_balance_off);
		syncOnSummary = getResources().getString(R.string.prefs_sync_on);
		syncOffSummary = getResources().getString(R.string.prefs_sync_off);
		syncOnBootOnSummary = getResources().getString(R.string.prefs_sync_onboot_on);
		syncOnBootOffSummary = getResources().getString(R.string.prefs_sync_onboot_off);
		scheduledMessage = getResources().getString(R.string.message_service_scheduled);
		canceledMessage = getResources().getString(R.string.message_service_canceled);

		addPreferencesFromResource(R.xml.settings);
		
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		
		// Retrieve values to print changed summary
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// setDefaultValues above first stores the XML defaults, so preferences the user never
		// changed are also in this map and get a summary.
		Map<String, ?> prefsMap = prefs.getAll();
		if (prefsMap != null) {
			Iterator<String> it = prefsMap.keySet().iterator();
			while (it.hasNext()) {
				updateSummary(prefs, it.next());
			}
		}
	}

	/**
	 * Called when the Activity is about to loose focus. Here we unregister the
	 * SharedPrefernceChangeListener.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the SharedPreferenceChangeListener.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called when the Activity is about to gain focus. Here we register a
	 * SharedPreferenceChangeListener.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Register the SharedPreferenceChangeListener.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Callback function triggered, when a SharedPreference changed. Here we
	 * change the summary associated with the SharedPreference that changed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Set summary of that preference (if needed)
		updateSummary(prefs, key);
		
		// Change schedule as needed on each change of these preference values
		if (key.equals(syncKey) || key.equals(syncFrequencyKey)) {
			// Reads the stored switch, not the changed key, so a frequency change while sync is
			// off falls through to the cancel branch.
			if (this.prefs.getBoolean(syncKey, false)) {
				// The parsed frequency is passed as both numeric arguments, and the toast shows
				// the returned trigger time only when it is positive.
				long triggerAtMillis = ServiceDownload.scheduleService(
						this, 
						Integer.parseInt(this.prefs.getString(syncFrequencyKey, "0")),
						Integer.parseInt(this.prefs.getString(syncFrequencyKey, "0")));
				if (triggerAtMillis > 0) {
					Date triggerDate = new Date(triggerAtMillis);
					java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
					String strTriggerDate = timeFormat.format(triggerDate);
					
					String message = String.format(scheduledMessage, strTriggerDate);
					Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				// cancel scheduling of this service
				ServiceDownload.scheduleService(this, 0, 0);
				
				// The cancel toast is shown whether or not anything was scheduled before.
				Toast toast = Toast.makeText(this, canceledMessage, Toast.LENGTH_SHORT);
				toast.show();				
			}
		}
	}

	/**
	 * Picks the on or off text for each boolean key and a formatted title for the sync frequency;
	 * any other key found on the screen gets an empty summary. Keys with no matching Preference
	 * are skipped.
	 */
	private void updateSummary(SharedPreferences prefs, String key) {
		Preference pref = findPreference(key);
		if (pref != null) {
			String summary = "";

			if (key.equals(showTickerKey)) {
				if (prefs.getBoolean(key, true)) {
					summary = tickerOnSummary;
				} else {
					summary = tickerOffSummary;
				}
			} else if (key.equals(showBalanceKey)) {
				if (prefs.getBoolean(key, true)) {
					summary = balanceOnSummary;
				} else {
					summary = balanceOffSummary;
				}
			} else if (key.equals(syncKey)) {
				if (prefs.getBoolean(key, true)) {
					summary = syncOnSummary;
				} else {
					summary = syncOffSummary;
				}		
			} else if (key.equals(syncFrequencyKey)) {
				// frequencyValues and frequencyTitles are parallel arrays. If the stored value
				// equals frequencyValues[2], the summary is frequencySummaryFormat filled with
				// frequencyTitles[2]; with no match the summary stays empty.
				for (int i = 0; i < frequencyValues.length; i++) {
					if (this.prefs.getString(key, "").equals(frequencyValues[i])) {
						if (i >= 0) {
							summary = String.format(frequencySummaryFormat, frequencyTitles[i]);
						}
					}
				}

			} else if (key.equals(syncOnBootKey)) {
				if (prefs.getBoolean(key, true))
					summary = syncOnBootOnSummary;
				else
					summary = syncOnBootOffSummary;
			}
			
			pref.setSummary(summary);
		}
	}
	
}
