package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * List record for notification message.
 */
public class AlarmEntry {
    /**
     * Filled into the alarm notification text as its two format arguments.
     */
    String label;
    String detail;
}
