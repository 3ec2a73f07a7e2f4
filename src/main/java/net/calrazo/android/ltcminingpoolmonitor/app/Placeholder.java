package net.calrazo.android.ltcminingpoolmonitor.app;

/**
 * Empty placeholder class
 */
class Placeholder {
}
