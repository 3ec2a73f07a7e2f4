package net.calrazo.android.ltcminingpoolmonitor.app;

import java.util.ArrayList;

/**
 * Pool account data object.
 */
public class Account {
    int accountId;
    String name;
    String username;
    String password;
    String address;
    String apiKey;
    String apiSecret;
    int port;
    int poolId;
    boolean enabled;
    /**
     * Raw list that starts empty, not null.
     */
    ArrayList tickers = new ArrayList<>();

    boolean alarmEnabled;
    boolean visible;

    String lastUpdate;
    String lastError;

    /**
     * Boxed Boolean, so it defaults to null rather than false, unlike the other flags.
     */
    Boolean autoRefresh;
    int status;
    float hashrate;
    float averageHashrate;
    float balance;
    float paidBalance;
    float unpaidBalance;
    float threshold;

    boolean notifyOnline;
    boolean notifyOffline;

    int workerCount;
    int activeWorkerCount;

    boolean syncing;
    boolean error;
}
