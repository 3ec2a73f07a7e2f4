/*
 * Robolectric tests of the account screen over one stored account with two workers, an active rig1
 * and an inactive rig2. The screen is opened by tapping the first row of ActivityMain's list,
 * which also checks that the account id travels in the extra. The tests cover showing the account
 * and its workers, saving a worker's alarm from both worker adapters, the refresh path through the
 * download service and its effect on stored alarms, and the confirm step before a delete.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAccountShowTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private Account account;

    @Before
    public void setUp() throws Exception {
        // Before any refresh the stored user name is user-k1, as the first test checks.
        account = DataStoreTest.account(1, "k1", 0.1f,
                DataStoreTest.worker("alice.rig1", true), DataStoreTest.worker("alice.rig2", false));
        // addAccount sets account.accountId, which open compares against the started intent.
        TestSupport.store().addAccount(account);
    }

    /** The account screen as a tap on the main list's row opens it. */
    private ActivityAccountShow open() {
        ActivityMain main = ActivityMainTest.launch();
        TestSupport.idle();
        main.accountsList.performItemClick(main.accountsList.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(account.accountId, started.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", -1));
        ActivityAccountShow show = Robolectric.buildActivity(ActivityAccountShow.class, started).setup().get();
        TestSupport.idle();
        return show;
    }

    private static Worker storedWorker(int index) {
        // Reads back from the store each time, so assertions see saved values, not the adapter's
        // objects.
        return (Worker) TestSupport.store().getAccounts(true).get(0).workers.get(index);
    }

    @Test
    public void showsAccountAndWorkersSavesAlarmAndRefreshes() {
        ActivityAccountShow show = open();
        assertTrue(TestSupport.texts(show.infoView).contains("User: user-k1"));
        String workers = TestSupport.texts(show.findViewById(R.id.listViewWorkers));
        assertTrue(workers, workers.contains("alice.rig1") && workers.contains("alice.rig2"));

        ((Switch) show.<android.widget.ListView>findViewById(R.id.listViewWorkers).getChildAt(0)
                .findViewById(R.id.viewWorkerAlarm)).performClick();
        // Tapping the first row's switch must write rig1's alarm straight to DataStore.
        assertTrue(storedWorker(0).alarmEnabled);

        // Cleared first, so getNextStartedService returns the refresh request and not a service
        // started while opening.
        shadowOf(show.getApplication()).clearStartedServices();
        show.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Intent refresh = shadowOf(show.getApplication()).getNextStartedService();
        assertEquals("net.calrazo.android.ltcminingpoolmonitor.app.action.ACCOUNT", refresh.getAction());
        // The service runs before the next lines, so the shown row reflects the fetched user alice
        // and balance 0.25.
        TestSupport.runService(refresh);
        String shown = TestSupport.texts(show.infoView);
        assertTrue(shown, shown.contains("User: alice") && shown.contains("Balance: 0.25000000 LTC"));
        // The alarm survives the refresh because DataStore.updateAccount carries alarms over by
        // worker name.
        assertTrue(storedWorker(0).alarmEnabled);

        // The result was set in onCreate, so it holds the id while the screen is still open.
        Intent back = shadowOf(show).getResultIntent();
        assertEquals(account.accountId, back.getIntExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", -1));
    }

    @Test
    public void theCheckboxWorkerListSavesTheAlarmToo() {
        WorkerAdapter2 adapter = new WorkerAdapter2(TestSupport.context(), TestSupport.store().getAccounts(true).get(0).workers);
        CheckBox alarm = new CheckBox(TestSupport.context());
        // The tag picks the worker; tag 1 and storedWorker(1) are both the second worker, rig2.
        alarm.setTag(1);
        adapter.onCheckedChanged(alarm, true);
        assertTrue(storedWorker(1).alarmEnabled);
    }

    @Test
    public void deleteAsksFirst() {
        ActivityAccountShow show = open();
        show.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        // Answering no keeps the account stored and the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNotNull(TestSupport.store().getAccount(account.accountId, false));
        assertFalse(show.isFinishing());

        show.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        // Answering yes deletes the account and finishes with RESULT_OK, replacing the cancelled
        // result set in onCreate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.store().getAccount(account.accountId, false));
        assertTrue(show.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
    }
}
