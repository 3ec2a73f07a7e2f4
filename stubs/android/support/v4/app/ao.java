/*
 * Stand-in for the support library's notification builder, under the obfuscated name
 * ServiceDownload.checkAlarms uses. No registry serves it under this name: each call hands on to
 * android.app.Notification.Builder, so the notification carries what the caller sets.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ao {

    private final Notification.Builder builder;

    public ao(Context context) {
        builder = new Notification.Builder(context);
    }

    /** content intent */
    public ao a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** content title */
    public ao a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** small icon */
    public ao a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** time shown */
    public ao a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** cancel on tap */
    public ao a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** default sound, vibration or lights (Notification.DEFAULT_* flags) */
    public ao b(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** notification light: colour and on and off times in milliseconds */
    public ao a(int color, int onMs, int offMs) {
        builder.setLights(color, onMs, offMs);
        return this;
    }

    /** status bar ticker text */
    public ao d(CharSequence tickerText) {
        builder.setTicker(tickerText);
        return this;
    }

    /** content text */
    public ao b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** content info */
    public ao c(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    /** expanded style */
    public ao a(an style) {
        builder.setStyle(style.style);
        return this;
    }

    /** builds the notification */
    public Notification a() {
        return builder.build();
    }
}
