/*
 * Stand-in for the ad service's request builder, under its obfuscated name: a(device) names a
 * test device, a() builds the b_2 request (stand-in). No ad service is reachable, so the test
 * devices are not kept.
 */
package com.google.android.gms.ads;

public class d_2 {

    public d_2 a(String testDevice) {
        return this;
    }

    public b_2 a() {
        return new b_2();
    }
}
