/*
 * Drives the download service end to end against the local server. A refresh from the main screen
 * stores the ticker and both pool formats and shows them. The tickers screen refreshes and hands a
 * chosen ticker back to main. The service's start broadcast animates only the matching list row,
 * and stopped workers with alarms raise one notification, worded singly or as a summary.
 * Robolectric only records the service starts the screens ask for, so each test pulls the recorded
 * intent and runs it with TestSupport.runService.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceDownloadTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private DataStore store;

    @Before
    public void setUp() throws Exception {
        // The Server rule has already reset the singletons and repointed the database, so this
        // store uses the local URLs.
        store = TestSupport.store();
    }

    /** The service intent the activity asked for last. */
    private static Intent requested(Activity activity, String action) {
        // Takes the next recorded service start off the shadow's queue, so any earlier start must
        // be cleared first or it is returned instead.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("net.calrazo.android.ltcminingpoolmonitor.app.action." + action, intent.getAction());
        return intent;
    }

    @Test
    public void mainRefreshStoresAndShowsTickerAndBothParsers() {
        AccountDownloader downloader = AccountDownloader.getInstance(TestSupport.context());
        store.addAccount(downloader.loadAccount(1, "k1"));
        store.addAccount(downloader.loadAccount(2, "k2"));
        ActivityMain main = ActivityMainTest.launch();
        // Drops the first-run TICKERS request so that requested() sees the refresh.
        shadowOf(main.getApplication()).clearStartedServices();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The MAIN action refreshes ticker 3 and both accounts in one pass.
        TestSupport.runService(requested(main, "MAIN"));

        assertEquals(0.00125f, store.getTicker(3).price, 1e-9f);
        Account general = store.getAccount(1, true);
        assertEquals("alice", general.userName);
        assertEquals(1200.5f, general.hashrate, 0f);
        assertEquals(0.25f, general.confirmedBalance, 0f);
        assertEquals(2, general.workers.size());
        Account mpos = store.getAccount(2, true);
        assertEquals("bob", mpos.userName);
        assertEquals(0.75f, mpos.confirmedBalance, 0f);
        // The MPOS balance comes from the separate getuserbalance response, while user name and
        // shares come from getuserstatus.
        assertEquals(0.05f, mpos.unconfirmedBalance, 1e-7f);
        assertEquals(120, mpos.validShares);
        assertEquals(1, mpos.workers.size());

        String accounts = TestSupport.texts(main.accountsList);
        assertTrue(accounts, accounts.contains("User: alice") && accounts.contains("User: bob")
                && accounts.contains("Valid shares: 120") && accounts.contains("Hashrate: 1200.50 kH/s"));
        assertTrue(TestSupport.texts(main.tickersList).contains("BTC 0.00125000"));
        // Confirmed balances sum to 0.25 + 0.75 = 1 LTC; at ticker 3's price of 0.00125 that
        // totals 0.00125 BTC.
        assertTrue(TestSupport.texts(main.findViewById(R.id.layoutBalance))
                .contains("Total: 0.00125000 BTC (1.00000000 LTC)"));
    }

    @Test
    public void tickersRefreshThenPickingOneShowsItAndItsBalance() {
        // Ticker 1 answers with a body whose field names differ from those of /ticker3.
        server.bodies.put("/ticker1", "{\"last\":\"80.5\",\"volume\":\"123\",\"percent_change_24\":\"1.5\"}");
        store.addAccount(DataStoreTest.account(1, "k1", 0.25f));
        ActivityMain main = ActivityMainTest.launch();
        TestSupport.idle();
        shadowOf(main.getApplication()).clearStartedServices();

        // Clicking the ticker row opens the picker for a result.
        main.tickersList.performItemClick(main.tickersList.getChildAt(0), 0, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityTickers tickers = Robolectric.buildActivity(ActivityTickers.class, pick).setup().get();
        tickers.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        TestSupport.runService(requested(tickers, "TICKERS"));
        String rows = TestSupport.texts(tickers.tickersList);
        // Ticker 1 now shows 80.5, tickers without a body show the 404 as Not Found, and ticker 3
        // keeps its price.
        assertTrue(rows, rows.contains("USD 80.50000000") && rows.contains("Message: Not Found")
                && rows.contains("BTC 0.00125000"));

        // up leaves the ticker as it was
        tickers.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Going up hands back no chosen ticker, so main stays on ticker 3.
        shadowOf(main).receiveResult(pick, shadowOf(tickers).getResultCode(), shadowOf(tickers).getResultIntent());
        assertEquals(3, main.tickerId);

        // Picking row 0, ticker 1, finishes the picker.
        tickers.tickersList.performItemClick(tickers.tickersList.getChildAt(0), 0, 0);
        assertTrue(tickers.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(tickers).getResultCode(), shadowOf(tickers).getResultIntent());
        TestSupport.idle();
        // Main then converts 0.25 LTC at 80.5, giving 20.125 USD.
        assertEquals(1, main.tickerId);
        assertTrue(TestSupport.texts(main.tickersList).contains("USD 80.50000000"));
        assertTrue(TestSupport.texts(main.findViewById(R.id.layoutBalance))
                .contains("Total: 20.12500000 USD (0.25000000 LTC)"));
    }

    /** The broadcast the service sends when it starts on a ticker or an account. */
    private static void started(int tickerId, int accountId) {
        // Sends the broadcast by hand with one id set and the other -1, so only the list holding
        // that id should react.
        TestSupport.context().sendBroadcast(new Intent("net.calrazo.android.ltcminingpoolmonitor.app.receiver")
                .putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.TICKERID", tickerId)
                .putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.ACCOUNTID", accountId)
                .putExtra("net.calrazo.android.ltcminingpoolmonitor.app.extra.RESULT", 1));
        TestSupport.idle();
    }

    private static boolean spinning(ListView list, int row) {
        Drawable progress = ((ImageView) list.getChildAt(row).findViewById(R.id.imageProgress)).getDrawable();
        // A row counts as spinning only when its progress image holds an AnimationDrawable that is
        // running.
        return progress instanceof AnimationDrawable && ((AnimationDrawable) progress).isRunning();
    }

    @Test
    public void theRowBeingRefreshedKeepsSpinningWhileTheRowsBelowItBind() {
        store.addAccount(DataStoreTest.account(1, "k1", 0f));
        store.addAccount(DataStoreTest.account(2, "k2", 0f));
        ActivityMain main = ActivityMainTest.launch();
        ActivityTickers tickers = Robolectric.buildActivity(ActivityTickers.class).setup().get();
        TestSupport.idle();

        started(-1, main.accountAdapter.getAccount(0).accountId);
        // The refreshed row 0 keeps animating even though row 1 is bound after it, and row 1
        // itself stays still.
        assertTrue(spinning(main.accountsList, 0));
        assertFalse(spinning(main.accountsList, 1));
        started(tickers.tickerAdapter.getTicker(0).tickerId, -1);
        assertTrue(spinning(tickers.tickersList, 0));
        assertFalse(spinning(tickers.tickersList, 1));
    }

    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted. The second run asserts this again, so a later
        // alert replaces the earlier one rather than adding to it.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void stoppedWatchedWorkersGiveOneNotification() {
        Account account = DataStoreTest.account(1, "k1", 0f,
                DataStoreTest.worker("alice.rig1", true), DataStoreTest.worker("alice.rig2", true));
        for (Object item : account.workers) {
            ((Worker) item).alarmEnabled = true;
        }
        store.addAccount(account);

        // Per serveAccounts, rig1 is connected and rig2 is not. The single stopped worker gives
        // the singular wording, naming the worker and its pool.
        TestSupport.runService(TestSupport.action("MAIN"));
        Notification single = onlyNotification();
        assertEquals("LTC Pool Monitor", single.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A worker stopped", single.tickerText.toString());
        assertEquals("Worker alice.rig2 at Litecoinpool.org stopped",
                single.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Both workers now report disconnected, so the notification switches to a count in its
        // text and one line per worker in its big text.
        server.bodies.put("/general?key=k1", "{\"user\":{\"hash_rate\":0},\"workers\":{"
                + "\"alice.rig1\":{\"hash_rate\":0,\"connected\":false},\"alice.rig2\":{\"hash_rate\":0,\"connected\":false}}}");
        TestSupport.runService(TestSupport.action("MAIN"));
        Notification several = onlyNotification();
        assertEquals("Workers stopped", several.tickerText.toString());
        assertEquals("2 workers stopped", several.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stopped workers:\nalice.rig1 at Litecoinpool.org\nalice.rig2 at Litecoinpool.org",
                several.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
