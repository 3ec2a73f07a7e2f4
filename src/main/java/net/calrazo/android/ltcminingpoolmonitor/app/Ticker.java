package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * Exchange rate data object.
 */
public class Ticker {
    /**
     * Sent in the TICKERID extra of download broadcasts, where -1 means no ticker.
     */
    int tickerId;
    int accountId;
    String coinName;
    int coinType;
    String currency;
    String label;
    float price;
    float volume;
    float change;
    String symbol;
    int decimals;
    String url;
    String iconUrl;

    String status;
    String description;
    String updated;

    int position;
    boolean enabled;
}
