/*
 * Stand-in for the support library's big-text notification style, under the obfuscated name
 * ServiceDownload.checkAlarms uses. No registry serves it under this name: it hands on to
 * android.app.Notification.BigTextStyle, which the builder stand-in ao applies.
 */
package android.support.v4.app;

import android.app.Notification;

public class an {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** the expanded text */
    public an a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
