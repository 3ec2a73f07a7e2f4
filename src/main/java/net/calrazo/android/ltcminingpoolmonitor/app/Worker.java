/*
 * Mutable record of one pool worker, which WorkerAdapter shows and whose alarmEnabled it saves.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * Pool worker data object.
 */
public class Worker {
    int workerId;
    String workerName;
    boolean active;
    float hashrate;
    int status;
    boolean alarmEnabled;
}
