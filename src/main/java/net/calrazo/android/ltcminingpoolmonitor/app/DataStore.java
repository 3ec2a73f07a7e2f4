/*
 * Keeps all app data in one SQLite database and hands it out as plain objects. Pools and tickers
 * are seeded from the static tables when the database is first created; accounts and workers are
 * written as downloads and user choices come in. Every read builds new PoolInfo, Ticker, Account
 * or Worker objects from a cursor and closes the cursor in a finally block, so callers never hold
 * cursors. Writes that touch accounts and workers together run in one transaction. One instance
 * exists per process, bound to the application context, so activities and services share the same
 * helper and database.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * The app's SQLite store: the pools and tickers the app ships, the user's accounts and their
 * workers.
 */
class DataStore extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ltcminingpoolmonitor.db" ;
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade, which changes nothing, so any schema
	 * change also needs code there.
	 */
	private static final int DATABASE_VERSION = 1 ;
	/**
	 * Currency of the accounts' balances, the second line of getBalances.
	 */
	private static final String COIN = "LTC" ;

	/**
	 * Shipped pools: name, web address, API URL template, field map of the general parser (see
	 * AccountDownloader.parseGeneralAccount), logo drawable name, parser (0 general, 1 MPOS).
	 */
	private static final Object[][] POOLS = {
		{"Litecoinpool.org", "https://www.litecoinpool.org",
			"https://www.litecoinpool.org/api?api_key=_API_KEY_",
			"*;user.hash_rate;user.unpaid_rewards;;;;user.paid_rewards;;;workers;;hash_rate;connected",
			"logo_litecoinpool", 0},
		{"Coinmine.pl LTC", "https://ltc.coinmine.pl",
			"https://ltc.coinmine.pl/index.php?page=api&action=_API_ACTION_&api_key=_API_KEY_",
			"", "logo_coinmine", 1},
	} ;

	/**
	 * Shipped tickers, ids from 1: JSON URL, JSON paths of price, volume and change, name shown,
	 * unit shown before the price, logo drawable name.
	 */
	private static final String[][] TICKERS = {
		{"https://www.bitstamp.net/api/v2/ticker/ltcusd/", "last", "volume", "percent_change_24",
			"Bitstamp LTC/USD", "USD", "logo_bitstamp"},
		{"https://api.kraken.com/0/public/Ticker?pair=LTCEUR", "result.XLTCZEUR.c", "result.XLTCZEUR.v", "",
			"Kraken LTC/EUR", "EUR", "logo_kraken"},
		{"https://api.binance.com/api/v3/ticker/24hr?symbol=LTCBTC", "lastPrice", "volume", "priceChangePercent",
			"Binance LTC/BTC", "BTC", "logo_binance"},
	} ;

	/**
	 * readPool reads these seven columns by position, and ACCOUNT_QUERY appends them after the
	 * twenty account columns, so there they start at index 20.
	 */
	private static final String POOL_COLUMNS = "p._id, p.name, p.url, p.api_url, p.field_map, p.logo, p.parser" ;
	/**
	 * readTickers reads columns 0 to 12 by position; a new column must go at the end or both
	 * places change together.
	 */
	private static final String TICKER_QUERY = "SELECT _id, url, price_path, volume_path, change_path, name, unit, logo, "
			+ "price, volume, price_change, status, updated FROM tickers" ;
	/**
	 * Columns 0 to 19 are the account's own, in the order readAccounts reads them; the inner JOIN
	 * drops any account whose pool_id has no pool row.
	 */
	private static final String ACCOUNT_QUERY = "SELECT a._id, a.api_key, a.user_name, a.hashrate, "
			+ "a.confirmed, a.has_confirmed, a.unconfirmed, a.has_unconfirmed, a.unpaid, a.has_unpaid, "
			+ "a.average_hashrate, a.has_average_hashrate, a.paid, a.has_paid, "
			+ "a.valid_shares, a.has_valid_shares, a.invalid_shares, a.has_invalid_shares, a.message, a.updated, "
			+ POOL_COLUMNS + " FROM accounts a JOIN pools p ON p._id = a.pool_id" ;

	/**
	 * Created lazily by getInstance and kept for the lifetime of the process.
	 */
	private static DataStore instance = null ;
	private final Context context ;

	private DataStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION) ;
		this.context = context ;
	}

	/**
	 * Get instance object
	 */
	static DataStore getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the static instance never holds on to an
			// Activity.
			instance = new DataStore(context.getApplicationContext()) ;
		}
		return instance ;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file does not exist yet; the seed rows are written in the
		// same call, so a new database always starts with every shipped pool and ticker.
		db.execSQL("CREATE TABLE pools (_id INTEGER PRIMARY KEY, name TEXT, url TEXT, api_url TEXT, "
				+ "field_map TEXT, logo TEXT, parser INTEGER)") ;
		db.execSQL("CREATE TABLE tickers (_id INTEGER PRIMARY KEY, url TEXT, price_path TEXT, volume_path TEXT, "
				+ "change_path TEXT, name TEXT, unit TEXT, logo TEXT, price REAL DEFAULT 0, volume REAL DEFAULT 0, "
				+ "price_change REAL DEFAULT 0, status TEXT DEFAULT '', updated TEXT DEFAULT '')") ;
		// AUTOINCREMENT keeps deleted account ids from being reused, so an id handed back by
		// ActivityAccountShow cannot name a later account. Each has_ flag tells whether the value
		// beside it was reported, since 0 is also a real value.
		db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, pool_id INTEGER, api_key TEXT, "
				+ "user_name TEXT, hashrate REAL, confirmed REAL, has_confirmed INTEGER, unconfirmed REAL, "
				+ "has_unconfirmed INTEGER, unpaid REAL, has_unpaid INTEGER, average_hashrate REAL, "
				+ "has_average_hashrate INTEGER, paid REAL, has_paid INTEGER, valid_shares INTEGER, "
				+ "has_valid_shares INTEGER, invalid_shares INTEGER, has_invalid_shares INTEGER, message TEXT, updated TEXT)") ;
		db.execSQL("CREATE TABLE workers (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER, name TEXT, "
				+ "active INTEGER, hashrate REAL, alarm INTEGER)") ;

		for (int i = 0; i < POOLS.length; i++) {
			ContentValues values = new ContentValues() ;
			// _id is set explicitly, so the first entry is always pool 1 and the second pool 2.
			values.put("_id", i + 1) ;
			values.put("name", (String) POOLS[i][0]) ;
			values.put("url", (String) POOLS[i][1]) ;
			values.put("api_url", (String) POOLS[i][2]) ;
			values.put("field_map", (String) POOLS[i][3]) ;
			values.put("logo", (String) POOLS[i][4]) ;
			// The cast selects ContentValues.put(String, Integer); parser is the pools table's
			// only numeric column.
			values.put("parser", (Integer) POOLS[i][5]) ;
			db.insert("pools", null, values) ;
		}
		for (int i = 0; i < TICKERS.length; i++) {
			ContentValues values = new ContentValues() ;
			values.put("_id", i + 1) ;
			values.put("url", TICKERS[i][0]) ;
			values.put("price_path", TICKERS[i][1]) ;
			values.put("volume_path", TICKERS[i][2]) ;
			values.put("change_path", TICKERS[i][3]) ;
			values.put("name", TICKERS[i][4]) ;
			values.put("unit", TICKERS[i][5]) ;
			values.put("logo", TICKERS[i][6]) ;
			db.insert("tickers", null, values) ;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// there is only version 1
	}

	/**
	 * Drawable id of a logo for the running build, looked up on every load.
	 */
	private int logo(String name) {
		// getIdentifier returns 0 when no drawable has that name, so a missing logo yields id 0
		// rather than an exception.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) ;
	}

	private Cursor query(String sql, String... args) {
		// Opens or creates the database on first use; args fill the ? placeholders in order.
		return getReadableDatabase().rawQuery(sql, args) ;
	}

	/**
	 * Pool data from the seven POOL_COLUMNS, starting at column first.
	 */
	private PoolInfo readPool(Cursor cursor, int first) {
		// first is 0 for the pools query and 20 for ACCOUNT_QUERY, where the pool columns follow
		// the account's twenty.
		PoolInfo pool = new PoolInfo() ;
		pool.poolId = cursor.getInt(first) ;
		pool.poolName = cursor.getString(first + 1) ;
		pool.poolUrl = cursor.getString(first + 2) ;
		pool.apiUrl = cursor.getString(first + 3) ;
		pool.fieldMap = cursor.getString(first + 4) ;
		pool.logoId = logo(cursor.getString(first + 5)) ;
		pool.parser = cursor.getInt(first + 6) ;
		return pool ;
	}

	/**
	 * Get pool by id, null if there is none
	 */
	PoolInfo getPool(int poolId) {
		ArrayList<PoolInfo> pools = readPools(" WHERE p._id = ?", String.valueOf(poolId)) ;
		return pools.isEmpty() ? null : pools.get(0) ;
	}

	/**
	 * Get all pools
	 */
	ArrayList<PoolInfo> getPools() {
		return readPools("") ;
	}

	private ArrayList<PoolInfo> readPools(String where, String... args) {
		ArrayList<PoolInfo> pools = new ArrayList<PoolInfo>() ;
		// For getPool(2) this runs "SELECT ... FROM pools p WHERE p._id = ? ORDER BY p._id" with
		// the single argument "2".
		Cursor cursor = query("SELECT " + POOL_COLUMNS + " FROM pools p" + where + " ORDER BY p._id", args) ;
		try {
			while (cursor.moveToNext()) {
				pools.add(readPool(cursor, 0)) ;
			}
		} finally {
			cursor.close() ;
		}
		return pools ;
	}

	/**
	 * Get all tickers
	 */
	ArrayList<Ticker> getTickers() {
		return readTickers("") ;
	}

	/**
	 * Get ticker by id, null if there is none
	 */
	Ticker getTicker(int tickerId) {
		ArrayList<Ticker> tickers = readTickers(" WHERE _id = ?", String.valueOf(tickerId)) ;
		return tickers.isEmpty() ? null : tickers.get(0) ;
	}

	private ArrayList<Ticker> readTickers(String where, String... args) {
		ArrayList<Ticker> tickers = new ArrayList<Ticker>() ;
		Cursor cursor = query(TICKER_QUERY + where + " ORDER BY _id", args) ;
		try {
			while (cursor.moveToNext()) {
				Ticker ticker = new Ticker() ;
				ticker.tickerId = cursor.getInt(0) ;
				ticker.url = cursor.getString(1) ;
				ticker.pricePath = cursor.getString(2) ;
				ticker.volumePath = cursor.getString(3) ;
				ticker.changePath = cursor.getString(4) ;
				ticker.name = cursor.getString(5) ;
				ticker.unit = cursor.getString(6) ;
				ticker.logoId = logo(cursor.getString(7)) ;
				// price, volume and change read as 0, and status and updated as "", until
				// updateTicker first stores a download.
				ticker.price = cursor.getFloat(8) ;
				ticker.volume = cursor.getFloat(9) ;
				ticker.change = cursor.getFloat(10) ;
				ticker.status = cursor.getString(11) ;
				ticker.updated = cursor.getString(12) ;
				// refreshing has no column; every load starts it false.
				ticker.refreshing = false ;
				tickers.add(ticker) ;
			}
		} finally {
			cursor.close() ;
		}
		return tickers ;
	}

	/**
	 * Store downloaded ticker values and the time of the download
	 */
	void updateTicker(int tickerId, float price, float volume, float change, String status) {
		ContentValues values = new ContentValues() ;
		values.put("price", price) ;
		values.put("volume", volume) ;
		values.put("price_change", change) ;
		values.put("status", status) ;
		// Stored as Date.toString text in the default time zone, for display; nothing here parses
		// it back.
		values.put("updated", new Date().toString()) ;
		// An unknown id updates no row and raises no error.
		getWritableDatabase().update("tickers", values, "_id = ?", new String[] {String.valueOf(tickerId)}) ;
	}

	/**
	 * The given ticker id when that ticker exists, else the first ticker's id, -1 when there is none
	 */
	int validTickerId(int tickerId) {
		// With tickers 1 to 3, validTickerId(2) returns 2 and validTickerId(5) returns 1, so a
		// saved choice that no longer exists falls back to the first ticker.
		if (getTicker(tickerId) != null) {
			return tickerId ;
		}
		ArrayList<Ticker> tickers = getTickers() ;
		return tickers.isEmpty() ? -1 : tickers.get(0).tickerId ;
	}

	/**
	 * Get all accounts, with their workers or with an empty worker list
	 */
	ArrayList<Account> getAccounts(boolean withWorkers) {
		return readAccounts(withWorkers, "") ;
	}

	/**
	 * Get account by id, null if there is none
	 */
	Account getAccount(int accountId, boolean withWorkers) {
		ArrayList<Account> accounts = readAccounts(withWorkers, " WHERE a._id = ?", String.valueOf(accountId)) ;
		return accounts.isEmpty() ? null : accounts.get(0) ;
	}

	private ArrayList<Account> readAccounts(boolean withWorkers, String where, String... args) {
		ArrayList<Account> accounts = new ArrayList<Account>() ;
		Cursor cursor = query(ACCOUNT_QUERY + where + " ORDER BY a._id", args) ;
		try {
			while (cursor.moveToNext()) {
				Account account = new Account() ;
				account.accountId = cursor.getInt(0) ;
				account.apiKey = cursor.getString(1) ;
				account.userName = cursor.getString(2) ;
				account.hashrate = cursor.getFloat(3) ;
				account.confirmedBalance = cursor.getFloat(4) ;
				account.hasConfirmedBalance = cursor.getInt(5) != 0 ;
				account.unconfirmedBalance = cursor.getFloat(6) ;
				account.hasUnconfirmedBalance = cursor.getInt(7) != 0 ;
				account.unpaidBalance = cursor.getFloat(8) ;
				account.hasUnpaidBalance = cursor.getInt(9) != 0 ;
				account.averageHashrate = cursor.getFloat(10) ;
				account.hasAverageHashrate = cursor.getInt(11) != 0 ;
				account.paidBalance = cursor.getFloat(12) ;
				account.hasPaidBalance = cursor.getInt(13) != 0 ;
				account.validShares = cursor.getInt(14) ;
				account.hasValidShares = cursor.getInt(15) != 0 ;
				account.invalidShares = cursor.getInt(16) ;
				account.hasInvalidShares = cursor.getInt(17) != 0 ;
				// NULL message and updated become "", so a successful fetch's empty message reads
				// back as "" and not null.
				account.lastMessage = cursor.isNull(18) ? "" : cursor.getString(18) ;
				account.updated = cursor.isNull(19) ? "" : cursor.getString(19) ;
				account.refreshing = false ;

				// the pool's settings, as AccountDownloader.loadAccount copies them
				PoolInfo pool = readPool(cursor, 20) ;
				account.poolId = pool.poolId ;
				account.name = pool.poolName ;
				account.address = pool.poolUrl ;
				account.logoId = pool.logoId ;
				account.parser = pool.parser ;
				account.apiUrl = pool.apiUrl ;
				account.fieldMap = pool.fieldMap ;

				if (withWorkers) {
					// One worker query per account, run while the account cursor is still open.
					account.workers = getWorkers(account.accountId) ;
				}
				accounts.add(account) ;
			}
		} finally {
			cursor.close() ;
		}
		return accounts ;
	}

	private ArrayList<Worker> getWorkers(int accountId) {
		ArrayList<Worker> workers = new ArrayList<Worker>() ;
		Cursor cursor = query("SELECT _id, name, active, hashrate, alarm FROM workers WHERE account_id = ? ORDER BY _id",
				String.valueOf(accountId)) ;
		try {
			while (cursor.moveToNext()) {
				Worker worker = new Worker() ;
				worker.workerId = cursor.getInt(0) ;
				worker.workerName = cursor.getString(1) ;
				worker.active = cursor.getInt(2) != 0 ;
				worker.hashrate = cursor.getFloat(3) ;
				worker.alarmEnabled = cursor.getInt(4) != 0 ;
				workers.add(worker) ;
			}
		} finally {
			cursor.close() ;
		}
		return workers ;
	}

	/**
	 * An account of the same pool with the same API key is stored
	 */
	boolean accountExists(Account account) {
		// Matching is exact on the key text; the same key under another pool counts as a different
		// account.
		Cursor cursor = query("SELECT _id FROM accounts WHERE pool_id = ? AND api_key = ?",
				String.valueOf(account.poolId), account.apiKey) ;
		try {
			// moveToFirst is true when at least one row matched.
			return cursor.moveToFirst() ;
		} finally {
			cursor.close() ;
		}
	}

	/**
	 * The fetched values, message and time of an account
	 */
	private ContentValues accountValues(Account account) {
		ContentValues values = new ContentValues() ;
		// pool_id and api_key are not among these values, so updateAccount cannot move an account
		// to another pool or key. Booleans are stored as 1 or 0, which readAccounts turns back
		// with != 0.
		values.put("user_name", account.userName) ;
		values.put("hashrate", account.hashrate) ;
		values.put("confirmed", account.confirmedBalance) ;
		values.put("has_confirmed", account.hasConfirmedBalance) ;
		values.put("unconfirmed", account.unconfirmedBalance) ;
		values.put("has_unconfirmed", account.hasUnconfirmedBalance) ;
		values.put("unpaid", account.unpaidBalance) ;
		values.put("has_unpaid", account.hasUnpaidBalance) ;
		values.put("average_hashrate", account.averageHashrate) ;
		values.put("has_average_hashrate", account.hasAverageHashrate) ;
		values.put("paid", account.paidBalance) ;
		values.put("has_paid", account.hasPaidBalance) ;
		values.put("valid_shares", account.validShares) ;
		values.put("has_valid_shares", account.hasValidShares) ;
		values.put("invalid_shares", account.invalidShares) ;
		values.put("has_invalid_shares", account.hasInvalidShares) ;
		values.put("message", account.lastMessage) ;
		values.put("updated", account.updated) ;
		return values ;
	}

	/**
	 * Store a verified account with its values and workers; the account gets its new id
	 */
	void addAccount(Account account) {
		SQLiteDatabase db = getWritableDatabase() ;
		db.beginTransaction() ;
		try {
			ContentValues values = accountValues(account) ;
			values.put("pool_id", account.poolId) ;
			values.put("api_key", account.apiKey) ;
			// The new row id is needed before insertWorkers, which tags each worker row with it.
			account.accountId = (int) db.insert("accounts", null, values) ;
			// An empty name set: new workers keep only their own alarmEnabled flags.
			insertWorkers(db, account, new HashSet<String>()) ;
			db.setTransactionSuccessful() ;
		} finally {
			db.endTransaction() ;
		}
	}

	/**
	 * Store a fetched account. Its workers replace the stored ones, keeping the alarm of each worker
	 * reported again; a failed fetch (a message is set) keeps the stored workers.
	 */
	void updateAccount(Account account) {
		String[] id = {String.valueOf(account.accountId)} ;
		SQLiteDatabase db = getWritableDatabase() ;
		db.beginTransaction() ;
		try {
			db.update("accounts", accountValues(account), "_id = ?", id) ;
			// An empty lastMessage marks a successful fetch; with any message the worker rows stay
			// as they are.
			if ("".equals(account.lastMessage)) {
				// Example: stored rig1 with alarm on and rig2 with alarm off; a fetch reporting
				// rig1 and rig3 stores rig1 with alarm on and rig3 with alarm off, and rig2 is
				// removed.
				HashSet<String> alarms = new HashSet<String>() ;
				for (Worker worker : getWorkers(account.accountId)) {
					if (worker.alarmEnabled) {
						alarms.add(worker.workerName) ;
					}
				}
				// Workers are deleted and reinserted, so every worker gets a new _id on each
				// successful update.
				db.delete("workers", "account_id = ?", id) ;
				insertWorkers(db, account, alarms) ;
			}
			// Reached only if nothing threw; otherwise endTransaction rolls back the account and
			// worker changes together.
			db.setTransactionSuccessful() ;
		} finally {
			db.endTransaction() ;
		}
	}

	private void insertWorkers(SQLiteDatabase db, Account account, HashSet<String> alarms) {
		// Each new row id is written back to its Worker, so the caller's objects match the stored
		// rows.
		for (Object item : account.workers) {
			Worker worker = (Worker) item ;
			ContentValues values = new ContentValues() ;
			values.put("account_id", account.accountId) ;
			values.put("name", worker.workerName) ;
			values.put("active", worker.active) ;
			values.put("hashrate", worker.hashrate) ;
			// Alarm is on if the worker object has it or a stored worker of the same name had it;
			// the name is the only link between a worker's rows across refreshes.
			values.put("alarm", worker.alarmEnabled || alarms.contains(worker.workerName)) ;
			worker.workerId = (int) db.insert("workers", null, values) ;
		}
	}

	/**
	 * Delete an account and its workers
	 */
	void deleteAccount(int accountId) {
		String[] id = {String.valueOf(accountId)} ;
		SQLiteDatabase db = getWritableDatabase() ;
		db.beginTransaction() ;
		try {
			// Workers first and in the same transaction, so no worker row outlives its account.
			db.delete("workers", "account_id = ?", id) ;
			db.delete("accounts", "_id = ?", id) ;
			db.setTransactionSuccessful() ;
		} finally {
			db.endTransaction() ;
		}
	}

	/**
	 * Store a worker's alarm setting
	 */
	void saveWorker(Worker worker) {
		ContentValues values = new ContentValues() ;
		// Only the alarm column changes; name, state and hashrate stay as last fetched.
		values.put("alarm", worker.alarmEnabled) ;
		getWritableDatabase().update("workers", values, "_id = ?", new String[] {String.valueOf(worker.workerId)}) ;
	}

	/**
	 * Workers whose alarm is on and that are not active: label the worker's name, detail the
	 * account's name. -1 means every account.
	 */
	ArrayList<AlarmEntry> getAlarms(int accountId) {
		// The inner joins skip workers whose account or pool row is gone.
		String sql = "SELECT w.name, p.name FROM workers w JOIN accounts a ON a._id = w.account_id "
				+ "JOIN pools p ON p._id = a.pool_id WHERE w.alarm = 1 AND w.active = 0" ;
		// With -1 no account filter is added, so alarms of every account are returned.
		String[] args = {} ;
		if (accountId != -1) {
			sql += " AND a._id = ?" ;
			args = new String[] {String.valueOf(accountId)} ;
		}
		ArrayList<AlarmEntry> entries = new ArrayList<AlarmEntry>() ;
		Cursor cursor = query(sql + " ORDER BY w._id", args) ;
		try {
			while (cursor.moveToNext()) {
				AlarmEntry entry = new AlarmEntry() ;
				entry.label = cursor.getString(0) ;
				entry.detail = cursor.getString(1) ;
				entries.add(entry) ;
			}
		} finally {
			cursor.close() ;
		}
		return entries ;
	}

	/**
	 * Total balance: [0] the accounts' confirmed balances converted with the ticker's price, in the
	 * ticker's unit; [1] the same sum in LTC.
	 */
	ArrayList<Balance> getBalances(int tickerId) {
		float sum ;
		// TOTAL returns 0.0 when there are no rows, so an empty accounts table gives a sum of 0.
		Cursor cursor = query("SELECT TOTAL(confirmed) FROM accounts") ;
		try {
			cursor.moveToFirst() ;
			sum = cursor.getFloat(0) ;
		} finally {
			cursor.close() ;
		}
		// The id must name an existing ticker, such as one returned by validTickerId; its price
		// and unit are read below.
		Ticker ticker = getTicker(tickerId) ;

		ArrayList<Balance> balances = new ArrayList<Balance>() ;
		Balance converted = new Balance() ;
		// Example: confirmed balances 0.25 and 0.75 at a price of 80 give 80.0 in the ticker's
		// unit and 1.0 LTC.
		converted.amount = sum * ticker.price ;
		converted.currency = ticker.unit ;
		balances.add(converted) ;
		Balance coin = new Balance() ;
		coin.amount = sum ;
		coin.currency = COIN ;
		balances.add(coin) ;
		return balances ;
	}
}
