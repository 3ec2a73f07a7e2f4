/*
 * Keeps the logo, name and URL views of one pool row, filled once by PoolAdapter.getView at
 * inflation.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.widget.ImageView;
import android.widget.TextView;

class PoolViewHolder
{
    final PoolAdapter adapter;
    TextView nameText;
    TextView urlText;
    ImageView logoImage;

    PoolViewHolder(PoolAdapter theAdapter){
        adapter = theAdapter;
    }
}
