package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * Pool data object.
 * Holds information about the mining pool instance.
 */
public class PoolInfo {
    /**
     * Plain field holder with no behaviour; fields default to zero or null.
     */
    int poolId;
    String poolName;
    String poolUrl;
    String apiUrl;
    String fieldMap;
    int logoId;
    int parser;
}
