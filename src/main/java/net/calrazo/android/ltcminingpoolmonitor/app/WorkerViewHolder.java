/*
 * Keeps the name, hashrate and active-icon views of one inflated worker row. It is stored as the
 * row's tag so WorkerAdapter can reuse it.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for account worker adapter
 */
class WorkerViewHolder {
    final WorkerAdapter adapter;

    TextView nameText;
    TextView hashrateText;
    ImageView activeImage;

    WorkerViewHolder(WorkerAdapter adapter) {
        this.adapter = adapter;
    }
}
