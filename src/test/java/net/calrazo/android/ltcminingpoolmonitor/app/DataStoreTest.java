/*
 * Exercises DataStore against a fresh database per test. It covers adding, finding and deleting
 * accounts, merging a refreshed account into the stored one, listing stopped workers that have
 * alarms, converting balances through a ticker price, and choosing a valid ticker id. Accounts
 * come from account(), which takes the downloader's account for a pool and fills it as a
 * successful fetch would. The pool fields therefore come from the shipped pool rows.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private DataStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        store = TestSupport.store();
    }

    static Worker worker(String name, boolean active) {
        Worker worker = new Worker();
        worker.workerName = name;
        worker.active = active;
        return worker;
    }

    /** A fetched account of the given pool, as VerifyAccountTask leaves it. */
    static Account account(int poolId, String apiKey, float confirmed, Worker... workers) {
        // loadAccount supplies the pool's stored name, parser, API URL and logo; the lines below
        // set only what a fetch would fill in.
        Account account = AccountDownloader.getInstance(TestSupport.context()).loadAccount(poolId, apiKey);
        account.userName = "user-" + apiKey;
        account.confirmedBalance = confirmed;
        account.hasConfirmedBalance = true;
        for (Worker worker : workers) {
            account.workers.add(worker);
        }
        return account;
    }

    @Test
    public void addExistsAndDelete() {
        Account account = account(1, "key1", 0.5f, worker("rig1", true));
        assertFalse(store.accountExists(account));
        store.addAccount(account);

        assertTrue(store.accountExists(account));
        // The same key at pool 2 is not found, so existence depends on pool and key together.
        assertFalse(store.accountExists(account(2, "key1", 0f)));
        // The boolean decides whether workers are loaded: true yields the one stored worker, while
        // false yields an empty list, as the check below shows.
        Account stored = store.getAccount(account.accountId, true);
        assertEquals("user-key1", stored.userName);
        assertEquals(0.5f, stored.confirmedBalance, 0f);
        assertEquals("Litecoinpool.org", stored.name);
        assertEquals(0, stored.parser);
        assertTrue(stored.apiUrl.contains("_API_KEY_"));
        assertEquals(R.drawable.logo_litecoinpool, stored.logoId);
        assertEquals("", stored.lastMessage);
        assertFalse(stored.refreshing);
        assertEquals(1, stored.workers.size());
        assertTrue(store.getAccount(account.accountId, false).workers.isEmpty());

        store.deleteAccount(account.accountId);
        assertFalse(store.accountExists(account));
        assertNull(store.getAccount(account.accountId, true));
        // Deleting the account also leaves no alarms listed; -1 asks for the alarms of all
        // accounts.
        assertTrue(store.getAlarms(-1).isEmpty());
    }

    @Test
    public void updateKeepsAlarmOfReportedWorkerOnly() {
        Account account = account(1, "key1", 0.5f, worker("rig1", true), worker("rig2", true));
        store.addAccount(account);
        // Alarms are switched on through the stored workers and saved, so the rows carry the flag
        // into the later update.
        for (Object item : store.getAccount(account.accountId, true).workers) {
            ((Worker) item).alarmEnabled = true;
            store.saveWorker((Worker) item);
        }

        // The refetch reports rig1 stopped and rig3 new, and drops rig2. Afterwards the stored
        // list follows the fetch: two workers with rig1 first. rig1 keeps its alarm flag, while
        // the new rig3 starts without one.
        Account fetched = account(1, "key1", 0.75f, worker("rig1", false), worker("rig3", true));
        fetched.accountId = account.accountId;
        store.updateAccount(fetched);

        Account stored = store.getAccount(account.accountId, true);
        assertEquals(0.75f, stored.confirmedBalance, 0f);
        assertEquals(2, stored.workers.size());
        Worker rig1 = (Worker) stored.workers.get(0);
        Worker rig3 = (Worker) stored.workers.get(1);
        assertEquals("rig1", rig1.workerName);
        assertTrue(rig1.alarmEnabled);
        assertFalse(rig1.active);
        assertFalse(rig3.alarmEnabled);
    }

    @Test
    public void failedUpdateKeepsWorkersAndStoresMessage() {
        Account account = account(1, "key1", 0.5f, worker("rig1", true));
        store.addAccount(account);

        // resetAccount builds the account a failed fetch leaves, carrying the message "Not Found".
        // The update records the message but keeps the stored workers.
        Account failed = AccountDownloader.getInstance(TestSupport.context()).resetAccount(account, "Not Found");
        store.updateAccount(failed);

        Account stored = store.getAccount(account.accountId, true);
        assertEquals("Not Found", stored.lastMessage);
        assertEquals(1, stored.workers.size());
        assertEquals("rig1", ((Worker) stored.workers.get(0)).workerName);
    }

    @Test
    public void alarmsListStoppedWatchedWorkersOfOneOrAllAccounts() {
        // Only watched, stopped workers are listed. a.up is running and a.quiet has no alarm, so
        // account one yields a.down alone, and all accounts add b.down. Each entry is labelled
        // with the worker name and detailed with its pool's name.
        Account first = account(1, "key1", 0f, worker("a.up", true), worker("a.down", false), worker("a.quiet", false));
        Account second = account(2, "key2", 0f, worker("b.down", false));
        for (Account account : new Account[] {first, second}) {
            for (Object item : account.workers) {
                ((Worker) item).alarmEnabled = !((Worker) item).workerName.equals("a.quiet");
            }
            store.addAccount(account);
        }

        ArrayList<AlarmEntry> one = store.getAlarms(first.accountId);
        assertEquals(1, one.size());
        assertEquals("a.down", one.get(0).label);
        assertEquals("Litecoinpool.org", one.get(0).detail);

        ArrayList<AlarmEntry> all = store.getAlarms(-1);
        assertEquals(2, all.size());
        assertEquals("b.down", all.get(1).label);
        assertEquals("Coinmine.pl LTC", all.get(1).detail);
    }

    @Test
    public void balancesConvertConfirmedSumWithTickerPrice() {
        store.addAccount(account(1, "key1", 0.5f));
        store.addAccount(account(2, "key2", 1.5f));
        // Gives ticker 3 a price of 0.002. Confirmed balances sum to 0.5 + 1.5 = 2 LTC, which
        // becomes 2 × 0.002 = 0.004 BTC in the first entry, while the second keeps the raw 2 LTC.
        store.updateTicker(3, 0.002f, 10f, 1f, "");

        ArrayList<Balance> balances = store.getBalances(3);
        assertEquals(0.004f, balances.get(0).amount, 1e-7f);
        assertEquals("BTC", balances.get(0).currency);
        assertEquals(2f, balances.get(1).amount, 1e-7f);
        assertEquals("LTC", balances.get(1).currency);
        // Saving a ticker also fills its updated text.
        assertFalse(store.getTicker(3).updated.isEmpty());
    }

    @Test
    public void validTickerIdFallsBackToFirstOrNone() {
        // A known id is returned as is, and an unknown 99 falls back to the first ticker, id 1.
        // With the tickers table emptied the result is -1.
        assertEquals(3, store.validTickerId(3));
        assertEquals(1, store.validTickerId(99));
        store.getWritableDatabase().execSQL("DELETE FROM tickers");
        assertEquals(-1, store.validTickerId(3));
    }
}
