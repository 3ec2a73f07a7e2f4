/*
 * Stand-in for the ad service's ad request, under its obfuscated name; d_2 (stand-in) builds it.
 * The static a names the emulator as a test device. No ad service is reachable, so a request
 * carries nothing further.
 */
package com.google.android.gms.ads;

public class b_2 {

    /** the emulator's test device id */
    public static final String a = "emulator";

    b_2() {
    }
}
