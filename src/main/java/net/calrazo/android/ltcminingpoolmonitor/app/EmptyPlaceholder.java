/*
 * Empty package-private class with no fields or methods.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

class EmptyPlaceholder {
}
