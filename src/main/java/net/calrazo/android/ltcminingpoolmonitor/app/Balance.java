package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * User balance object
 */
public class Balance  {
    String currency;
    /**
     * Plain holder pairing an amount with its currency; it has no behaviour.
     */
    float amount;
}
