package net.calrazo.android.ltcminingpoolmonitor.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Background data download service. Manages pool (account) and exchange (ticker) data downloading.
 * Service processes actions:
 * 1.) Processes the user requested main activity data (account and exchange rates);
 * 2.) Refresh exchange rates;
 * 3.) Refresh pool account;
 * 4.) Refresh all;
 * 5.) Scheduled refresh (called on scheduled timer tick).
 * After finished refreshing, service notifies the app so the UI can be updated.
 */
public class ServiceDownload extends IntentService {

    /**
     * Assigned at the start of every onHandleIntent call; the process methods depend on that and
     * must not run before it.
     */
    private DataStore dataManager;
    private AccountDownloader downloader;

    /**
     * Main service.
     */
    public ServiceDownload() {
        // The name labels the IntentService worker thread. Intents are handled one at a time on
        // that thread, in arrival order.
        super("ServiceDownload");
    }

    /**
     * Schedules a refresh action. Backed by the AlarmManager.
     * @param context the application context.
     * @param refreshInterval minutes between refreshes, 0 cancels the schedule.
     * @param delayInterval initial delay in minutes before the first execution.
     * @return time of the first execution, 0 if not scheduled.
     */
    public static long scheduleService(final Context context, int refreshInterval, int delayInterval) {
        // Stays 0 when cancelling or when scheduling throws, so callers treat 0 as "nothing
        // scheduled".
        long nextTime = 0;

        try {
            Intent intent = new Intent(context, ServiceDownload.class);

            intent.setAction("net.calrazo.android.ltcminingpoolmonitor.app.action.SCHEDULE");
            // Request code 999 and the SCHEDULE action must match isScheduled, because
            // PendingIntents are matched on them. FLAG_CANCEL_CURRENT invalidates any earlier
            // schedule's PendingIntent before this one replaces it.
            PendingIntent pending = PendingIntent.getService(context, 999, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Both the PendingIntent and the alarm are cancelled. After that, the FLAG_NO_CREATE
            // lookup in isScheduled returns null.
            if (refreshInterval == 0) {
                if (pending != null) {
                    try {
                        pending.cancel();
                        am.cancel(pending);
                        Log.i(context.getClass().getSimpleName(), "Schedule canceled on startActionAllScheduled.");
                    } catch (Exception ex) {
                        Log.e(context.getClass().getSimpleName(), "Cannot cancel schedule on startActionAllScheduled. Exception: " + ex.getMessage());
                    }
                }
            } else {
                try {
                    // Minutes are converted to milliseconds. For example, a delay of 5 gives now +
                    // 300000 ms, and a refresh of 15 gives a 900000 ms repeat. The alarm is
                    // inexact, so the system may shift it, and RTC_WAKEUP wakes the device.
                    nextTime = System.currentTimeMillis() + delayInterval * 60 * 1000;
                    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTime, refreshInterval * 60 * 1000, pending);
                    // Formatted only for the log line below.
                    String nextDate = DateFormat.getTimeFormat(context).format(new Date(nextTime));
                    Log.i(context.getClass().getSimpleName(), "Schedule set to " + refreshInterval + " minute(s) with delay of " + delayInterval + " minute(s) on startActionAllScheduled. First execution at: " + nextDate);
                } catch (Exception ex) {
                    Log.e(context.getClass().getSimpleName(), "Cannot schedule service on startActionAllScheduled. Exception: " + ex.getMessage());
                }
            }

        } catch (Exception ex) {
            Log.e(context.getClass().getSimpleName(), "Cannot schedule service on startActionAllScheduled. Exception: " + ex.getMessage());
        }

        return nextTime;
    }

    /**
     * Refreshes ticker (exchange rate) data
     */
    private void refreshTickers() {
        processTickers();
    }

    /**
     * Notifies the application and the UI about the download progress.
     * @param tickerId ticker being processed, -1 if none.
     * @param accountId account being processed, -1 if none.
     * @param state 0 = service finished, 1 = processing started, 2 = processing ended
     */
    private void sendResultBroadcast(int tickerId, int accountId, int state) {
        // Receivers listen for this action and read the three extras. TICKERID and ACCOUNTID are
        // the same keys onHandleIntent reads from incoming intents.
        final Intent intent = new Intent("net.calrazo.android.ltcminingpoolmonitor.app.receiver");

        intent.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID", tickerId);
        intent.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", accountId);
        intent.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.RESULT", state);
        this.sendBroadcast(intent);
    }

    /**
     * Starts the service to refresh all exchange rates.
     */
    public static void requestTickers(final Context context) {
        // checkRunning only shows a toast; the request is still sent. A busy IntentService queues
        // it behind the current work.
        checkRunning(context);

        try {
            Intent intent = new Intent(context, ServiceDownload.class);
            intent.setAction("net.calrazo.android.ltcminingpoolmonitor.app.action.TICKERS");
            context.startService(intent);
        } catch (Exception ex) {
            Log.e(context.getClass().getSimpleName(), "Cannot start service on startActionTickers. Exception: " + ex.getMessage());
        }
    }

    /**
     * Starts the service to refresh the main activity data (the given ticker and all accounts).
     */
    public static void requestMain(final Context context, int tickerId) {
        checkRunning(context);

        try {
            Intent intent = new Intent(context, ServiceDownload.class);
            intent.setAction("net.calrazo.android.ltcminingpoolmonitor.app.action.MAIN");
            // A negative tickerId skips the single ticker, but accounts are still refreshed.
            intent.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID", tickerId);
            context.startService(intent);
        } catch (Exception ex) {
            Log.e(context.getClass().getSimpleName(), "Cannot start service on startActionMain. Exception: " + ex.getMessage());
        }
    }

    /**
     * Checks if the service is currently set as scheduled.
     * @param context the application context
     * @return true if yes, false if no
     */
    public static Boolean isScheduled(final Context context) {
        // Also returns false when the lookup throws.
        Boolean scheduled = false;

        try {
            Intent intent = new Intent(context, ServiceDownload.class);
            intent.setAction("net.calrazo.android.ltcminingpoolmonitor.app.action.SCHEDULE");
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this check has
            // no side effect.
            scheduled = PendingIntent.getService(context, 999, intent, PendingIntent.FLAG_NO_CREATE) != null;
        } catch (Exception ex) {
            Log.e(context.getClass().getSimpleName(), "Cannot check if scheduled on isActionScheduled. Exception: " + ex.getMessage());
        }

        return scheduled;
    }

    /**
     * Runs all download actions.
     */
    private void processAll() {
        // Accounts are refreshed before tickers.
        processAccounts();
        processTickers();
    }

    /**
     * Processes the user requested main activity data (account and exchange rates).
     */
    private void processMain(final int tickerId) {
        // Negative ids, including the -1 used when the extra is absent, skip the ticker. Accounts
        // are always refreshed.
        if (tickerId >= 0) {
            processTicker(tickerId);
        }
        processAccounts();
    }

    /**
     * Starts the service to refresh a single pool account.
     */
    public static void requestAccount(final Context context, final int accountId) {
        checkRunning(context);

        try {
            Intent intent = new Intent(context, ServiceDownload.class);
            intent.setAction("net.calrazo.android.ltcminingpoolmonitor.app.action.ACCOUNT");
            intent.putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", accountId);
            context.startService(intent);
        } catch (Exception ex) {
            Log.e(context.getClass().getSimpleName(), "Cannot start service on startActionAccount. Exception: " + ex.getMessage());
        }
    }

    /**
     * Refresh all tickers (exchange rates).
     */
    private void processTickers() {
        // Each ticker gets a state 1 broadcast before saving and a state 2 broadcast after it, so
        // the UI can show per-item progress.
        ArrayList<Ticker> tickers = dataManager.getTickers();

        // Refresh each ticker, notifying start and end
        for (Ticker item : tickers) {
            sendResultBroadcast(item.tickerId, -1, 1);
            downloader.saveTicker(item);
            sendResultBroadcast(item.tickerId, -1, 2);
        }
    }

    /**
     * Process requested pool account detail data (by accountId).
     */
    private void processAccountById(final int accountId) {
        // With -1 nothing is downloaded, but onHandleIntent still runs checkAlarms and sends the
        // final broadcast.
        if (accountId >= 0) {
            processAccount(accountId);
        }
    }

    /**
     * Check if download data service is running. If it is, displays a toast message to the user.
     * @param context the application context
     */
    private static void checkRunning(final Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE lists every running service. The literal must equal this class's
            // fully qualified name, so renaming or moving the class silently stops the match.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("net.calrazo.android.ltcminingpoolmonitor.app.ServiceDownload".equals(service.service.getClassName())) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_service_running), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Log.w(context.getClass().getSimpleName(), "Cannot find ServiceDownload state in isMyServiceRunning. Exception: " + ex.getMessage());
        }
    }

    /**
     * Refresh all pool accounts.
     */
    private void processAccounts() {

        final ArrayList<Account> accounts = dataManager.getAccounts(false);

        // Refresh each account, notifying start and end
        for (Account item : accounts) {
            sendResultBroadcast(-1, item.accountId, 1);
            downloader.saveAccount(item);
            sendResultBroadcast(-1, item.accountId, 2);
        }
    }

    /**
     * Processes ticker (coin rate) download.
     */
    private void processTicker(final int tickerId) {

        // Broadcasts use the id stored on the loaded record, not the requested one.
        Ticker ticker = dataManager.getTicker(tickerId);
        sendResultBroadcast(ticker.tickerId, -1, 1);
        downloader.saveTicker(ticker);
        sendResultBroadcast(ticker.tickerId, -1, 2);
    }

    /**
     * Process requested pool account detail data (by accountId).
     * @param accountId the account to load detail data for
     */
    private void processAccount(final int accountId) {

        Account account = dataManager.getAccount(accountId, false);
        sendResultBroadcast(-1, account.accountId, 1);
        downloader.saveAccount(account);
        sendResultBroadcast(-1, account.accountId, 2);
    }

    /**
     * Checks if there are notifications to display, prepares the notifications and displays them.
     */
    public void checkAlarms(final int accountId) {
        // These lookups and getAlarms run outside the try below, so any exception they throw
        // reaches onHandleIntent.
        String title = getResources().getString(R.string.app_name);
        String singleCaptionString = getResources().getString(R.string.message_alarm_not_working_ticker_single);
        String multiCaptionString = getResources().getString(R.string.message_alarm_not_working_ticker_more);
        String singleTextString = getResources().getString(R.string.message_alarm_not_working_text_single);
        String multiTextString = getResources().getString(R.string.message_alarm_not_working_text_more);
        String multiTextItemString = getResources().getString(R.string.message_alarm_not_working_text_more_item);
        String multiTextMoreString = getResources().getString(R.string.message_alarm_not_working_text_more_short);
        int lightColor = getResources().getColor(R.color.notify_light_color);
        int lightOn = getResources().getInteger(R.integer.notify_light_on);
        int lightOff = getResources().getInteger(R.integer.notify_light_off);
        String text;

        // MAIN, ALL and SCHEDULE pass -1; ACCOUNT passes the requested account id.
        ArrayList<AlarmEntry> entries = dataManager.getAlarms(accountId);
        int itemCount = entries.size();

        try {
            // With no entries, no notification is posted and any existing one is left as it is.
            if (itemCount > 0) {

                // prepare notification intent
                Intent notificationIntent = new Intent(this, ActivityMain.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification.Builder notifyBuilder = new Notification.Builder(this)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLights(lightColor, lightOn, lightOff);

                // A single entry is shown directly, using its label and detail as the two format
                // arguments.
                if (entries.size() == 1) {
                    // prepare a single notification
                    text = String.format(singleTextString, entries.get(0).label, entries.get(0).detail);
                    notifyBuilder
                            .setContentIntent(resultPendingIntent)
                            .setTicker(singleCaptionString)
                            .setContentText(text)
                            .setContentInfo("");
                } else {
                    // prepare multiple notifications
                    text = String.format(multiTextMoreString, entries.size());
                    // The short text carries the entry count; 3 entries formats 3. Each entry is
                    // appended to multiTextString, and the builder is reconfigured on every pass,
                    // so the values from the last pass are what get built.
                    for (AlarmEntry entry : entries) {
                        String textItem = String.format(multiTextItemString, entry.label, entry.detail);
                        multiTextString += textItem;

                        notifyBuilder
                                .setContentIntent(resultPendingIntent)
                                .setTicker(multiCaptionString)
                                .setContentText(text)
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(multiTextString))
                                .setContentInfo("");
                    }
                }

                NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 makes each new alarm notification replace the previous one
                // instead of stacking.
                mNotifyMgr.notify(0, notifyBuilder.build());

                Log.i(this.getClass().getSimpleName(), "Notification created");
            }

        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "Cannot set notification in checkAlarms. Exception: " + ex.getMessage());
        }
    }

    /**
     * Service entry point. The intent can bring various data.
     * Determines action type and processes the request at the background.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The singletons are fetched for every intent, before any processing uses them.
        dataManager = DataStore.getInstance(this);
        downloader = AccountDownloader.getInstance(this);

        Log.i(this.getClass().getSimpleName(), "--- SERVICE STARTING -----------------------------------");
        if (intent != null) {
            Log.d(this.getClass().getSimpleName(), "ServiceDownload started in onHandleIntent.");
            final String action = intent.getAction();

            // -1 when the extra is absent, which the process methods read as "none".
            final int tickerId = intent.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID", -1);
            final int accountId = intent.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", -1);

            Log.i(this.getClass().getSimpleName(), "ServiceDownload started in onHandleIntent with action " + action);

            // A null or unknown action processes nothing but still sends the finished broadcast.
            if ("net.calrazo.android.ltcminingpoolmonitor.app.action.MAIN".equals(action)) {
                processMain(tickerId);
                checkAlarms(-1);
            } else if ("net.calrazo.android.ltcminingpoolmonitor.app.action.TICKERS".equals(action)) {
                refreshTickers();
            } else if ("net.calrazo.android.ltcminingpoolmonitor.app.action.ACCOUNT".equals(action)) {
                processAccountById(accountId);
                checkAlarms(accountId);
            } else if ("net.calrazo.android.ltcminingpoolmonitor.app.action.ALL".equals(action)) {
                processAll();
                checkAlarms(-1);
            } else if ("net.calrazo.android.ltcminingpoolmonitor.app.action.SCHEDULE".equals(action)) {
                // This is the action the repeating alarm delivers; it does the same work as ALL.
                processAll();
                checkAlarms(-1);
            }

            // State 0 tells receivers the whole request is done. It is sent once per intent, after
            // all per-item broadcasts.
            sendResultBroadcast(-1, -1, 0);

            Log.i(this.getClass().getSimpleName(), "ServiceDownload finished.");
        }
        Log.i(this.getClass().getSimpleName(), "--- SERVICE FINISHED -----------------------------------");
    }
}
