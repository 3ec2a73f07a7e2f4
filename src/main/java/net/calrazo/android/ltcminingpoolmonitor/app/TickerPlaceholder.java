/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

class TickerPlaceholder {}
