/*
 * Mutable record of one pool account, holding its identifiers, API settings, balances, hashrates,
 * share counts and refresh state. Other classes in this package read and write its fields
 * directly, for example ServiceDownload reading accountId.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import java.util.ArrayList;

/**
 * Pool account data object.
 */
public class Account {
    int accountId;
    String name;
    String apiUrl;
    String fieldMap;
    String address;
    String apiKey;
    String userName;
    int logoId;
    int poolId;
    boolean hasAverageHashrate;
    /**
     * Raw list that starts empty, so it is non-null unless reassigned.
     */
    ArrayList workers = new ArrayList<>();

    boolean hasConfirmedBalance;
    boolean hasPaidBalance;

    String lastMessage;
    String updated;

    Boolean refreshing;
    int parser;
    float confirmedBalance;
    float averageHashrate;
    float unconfirmedBalance;
    float paidBalance;
    float unpaidBalance;
    float hashrate;

    boolean hasUnconfirmedBalance;
    boolean hasUnpaidBalance;

    int validShares;
    int invalidShares;

    boolean hasValidShares;
    boolean hasInvalidShares;
}
