/*
 * Holds the name, active-icon and hashrate views of one worker row; the alarm checkbox is looked
 * up separately on each bind.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.widget.ImageView;
import android.widget.TextView;

class WorkerViewHolder2 {

    final WorkerAdapter2 adapter;
    TextView nameText;
    ImageView activeImage;
    TextView hashrateText;

    WorkerViewHolder2(WorkerAdapter2 theAdapter){
        adapter = theAdapter;
    }
}
