/*
 * Stand-in for the ad service's banner view. No ad service is reachable here, so every request
 * ends in "no ad": the listener's onAdFailedToLoad is called later on the main thread, as a real
 * ad view reports, never inside the caller's own call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** loads an ad for the request */
    public void loadAd(AdRequest request) {
        // The request argument is never read here, while the real view sends it to the ad service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
