/*
 * Mutable record of one exchange-rate ticker: source URL and lookup paths, last price, volume and
 * change, plus list position and refreshing flag.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * Exchange rate data object.
 */
public class Ticker {
    int tickerId;
    int accountId;
    String url;
    int coinType;
    String name;
    String unit;
    float price;
    float volume;
    float change;
    String symbol;
    int logoId;
    String pricePath;
    String volumePath;

    String status;
    String changePath;
    String updated;

    int position;
    boolean refreshing;
}
