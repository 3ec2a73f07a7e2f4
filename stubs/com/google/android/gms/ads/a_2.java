/*
 * Stand-in for the ad service's ad listener, under its obfuscated name: the app's listeners
 * override a() and d(). AdView (stand-in) calls d() when no ad came.
 */
package com.google.android.gms.ads;

public class a_2 {

    public void a() {
    }

    /** no ad came */
    public void d() {
    }
}
