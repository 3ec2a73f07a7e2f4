/*
 * Covers the scheduled refresh. Toggling the sync setting creates or cancels one repeating alarm,
 * and the alarm's intent refreshes accounts and tickers through the download service. A later
 * start or a boot broadcast creates the alarm again only when the stored settings ask for it. The
 * Server rule resets singletons and points pools and tickers at a local server before each test.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Reads the alarms the shadow AlarmManager currently holds, so each call sees the schedule
        // as it stands at that moment.
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void settingsScheduleRefreshAndHideTicker() {
        // Account k1 at pool 1, which the local server answers as alice.
        TestSupport.store().addAccount(AccountDownloader.getInstance(TestSupport.context()).loadAccount(1, "k1"));
        ActivityMain main = ActivityMainTest.launch();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // Settings is opened for a result, and the intent is kept so the result can be handed back
        // to main at the end.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, open).setup().get();
        CheckBoxPreference sync = (CheckBoxPreference) settings.findPreference(ActivitySettings.syncKey);
        // With nothing stored, sync is off and the frequency shows its hourly default.
        assertEquals("Only refreshed by hand", sync.getSummary());
        assertEquals("Every 1 hour", settings.findPreference(ActivitySettings.syncFrequencyKey).getSummary());

        sync.setChecked(true);
        assertEquals("Accounts and rates are refreshed on a schedule", sync.getSummary());
        assertEquals(1, alarms().size());
        // The hourly default becomes a repeat interval of 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, alarms().get(0).getIntervalMs());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next refresh at"));

        // the alarm refreshes all accounts and tickers
        Intent scheduled = shadowOf(alarms().get(0).operation).getSavedIntent();
        // The alarm's PendingIntent carries the SCHEDULE action. Running it directly refreshes
        // ticker 3 from /ticker3, while ticker 1, which has no body, records the 404 as "Not
        // Found".
        assertEquals("net.calrazo.android.ltcminingpoolmonitor.app.action.SCHEDULE", scheduled.getAction());
        TestSupport.runService(scheduled);
        assertEquals("alice", TestSupport.store().getAccount(1, false).userName);
        assertEquals(0.00125f, TestSupport.store().getTicker(3).price, 1e-9f);
        assertEquals("Not Found", TestSupport.store().getTicker(1).status);

        sync.setChecked(false);
        assertEquals("Only refreshed by hand", sync.getSummary());
        assertTrue(alarms().isEmpty());
        assertEquals("Scheduled refresh canceled", ShadowToast.getTextOfLatestToast());

        ((CheckBoxPreference) settings.findPreference(ActivitySettings.showTickerKey)).setChecked(false);
        // Handing the settings result back makes main apply the show-ticker setting and hide the
        // tickers layout; result code 0 with no data.
        shadowOf(main).receiveResult(open, 0, null);
        assertEquals(View.GONE, main.findViewById(R.id.layoutTickers).getVisibility());
    }

    @Test
    public void laterStartWithSyncOnSchedulesWhenNoAlarmIsSet() {
        // Marking the first run done skips the ticker request made on the first start. Because
        // sync is already on and no alarm exists, launch schedules one.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean("runtime_first_run", false)
                .putBoolean(ActivitySettings.syncKey, true).commit();
        ActivityMainTest.launch();
        assertEquals(1, alarms().size());
        // a later start does not ask for the tickers again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void bootSchedulesOnlyWithSyncAndSyncOnBoot() {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean(ActivitySettings.syncKey, true)
                .putBoolean(ActivitySettings.syncOnBootKey, false).commit();
        // Sync is on but sync-on-boot is off, so the boot broadcast schedules nothing.
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the broadcast reach its receiver before the alarms are checked.
        TestSupport.idle();
        assertTrue(alarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean(ActivitySettings.syncOnBootKey, true).commit();
        // With sync-on-boot now on, the same broadcast schedules exactly one alarm.
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        assertEquals(1, alarms().size());
    }
}
