/*
 * Caches the views of one ticker row for TickerAdapter.getView, looked up once at inflation;
 * progressAnimation holds the row's current animation so a later bind can stop it.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

class TickerViewHolder {

    final TickerAdapter adapter;
    TextView nameText;
    ImageView logoImage;
    ImageView progressImage;
    AnimationDrawable progressAnimation;
    TextView lastText;
    TextView bidText;
    TextView askText;
    TextView messageText;
    TextView modifiedText;
    TableLayout tableLayout;

    TickerViewHolder(TickerAdapter theAdapter){
        adapter = theAdapter;
    }
}
