/*
 * On the boot-completed broadcast, re-schedules the background download when both sync and
 * sync-on-boot are enabled, and logs the next trigger time. Any other action only produces the
 * start and finish log lines, and every exception is caught and logged.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class ReceiverBoot extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(getClass().getSimpleName(), "BroadcastReceiver onReceive started.");
		long triggerAtMillis;
		
		try {
			if (intent.getAction() != null && 
					intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				Log.d(getClass().getSimpleName(), "BroadcastReceiver received BOOT_COMPLETED notification.");
				
				// Writes the XML defaults if they were never stored, so the checks below see those
				// defaults instead of the false fallbacks.
				PreferenceManager.setDefaultValues(context, R.xml.settings, false);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
				if (prefs.getBoolean(ActivitySettings.syncKey, false) && 
						prefs.getBoolean(ActivitySettings.syncOnBootKey, false)) {

					// The stored frequency string is parsed as an integer, and a non-positive
					// return is logged as an error.
					triggerAtMillis = ServiceDownload.scheduleService(context, 
							Integer.parseInt(prefs.getString(ActivitySettings.syncFrequencyKey, "0")), 
							2);
					if (triggerAtMillis > 0) {
						Date triggerDate = new Date(triggerAtMillis);
						java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
						String strTriggerDate = timeFormat.format(triggerDate);
						Log.i(getClass().getSimpleName(), "ServiceDownload successfully scheduled for " + strTriggerDate);
					} else {
						Log.e(getClass().getSimpleName(), "ServiceDownload not scheduled?");
					}
				} else {
					Log.i(getClass().getSimpleName(), "ServiceDownload rescheduling not needed.");
				}
				
			}
			Log.i(getClass().getSimpleName(), "BroadcastReceiver onReceive finished.");
				
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "BroadcastReceiver handling intent failed. Exception: " + e.getMessage());
		}
	}

}
