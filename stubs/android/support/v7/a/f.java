/*
 * Stand-in for the support library's action bar activity, under the obfuscated name the app's
 * activities extend. No registry serves it under this name: it hands everything on to
 * android.app.Activity, whose own action bar the app's theme provides.
 */
package android.support.v7.a;

import android.app.Activity;

public class f extends Activity {
}
