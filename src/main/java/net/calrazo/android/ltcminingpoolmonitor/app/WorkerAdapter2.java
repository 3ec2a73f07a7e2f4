/*
 * Binds a list of Worker objects to rows showing name, hashrate, an active or inactive icon and an
 * alarm checkbox, and also serves as that checkbox's listener. getView tags each checkbox with its
 * row position. When the user toggles it, onCheckedChanged uses that position to update the
 * worker's alarmEnabled flag, save it through DataStore and confirm with a toast.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WorkerAdapter2 extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Format patterns read once in the constructor and reused by every bind and toggle.
     */
    String hashrateLabel;
    String alarmOnMessage;
    String alarmOffMessage;
    private Context context;
    private ArrayList workers;
    DataStore store;

    /**
     * The store and the three text patterns are fetched through the context once here rather than
     * on each bind or toggle.
     */
    public WorkerAdapter2(Context c, ArrayList t) {
        this.context = c;
        this.workers = t;

        // Access local store
        store = DataStore.getInstance(this.context);

        // Get text resources
        this.hashrateLabel = this.context.getResources().getString(R.string.item_account_hashrate);
        this.alarmOnMessage = this.context.getResources().getString(R.string.message_alarm_on);
        this.alarmOffMessage = this.context.getResources().getString(R.string.message_alarm_off);
    }

    public Worker getWorker(int index){
        return (Worker)workers.get(index);
    }

    @Override
    public int getCount() {
        return this.workers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getWorker(position);
    }

    @Override
    public long getItemId(int position) {
        return this.workers.indexOf(this.getWorker(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkerViewHolder2 holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_worker, null);
            holder = new WorkerViewHolder2(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.textWorkerName);
            holder.activeImage = (ImageView) convertView.findViewById(R.id.imageWorkerActive);
            holder.hashrateText = (TextView) convertView.findViewById(R.id.textWorkerHashrate);
            convertView.setTag(holder);
        } else {
            holder = (WorkerViewHolder2)convertView.getTag();
        }

        Worker w = (Worker) this.workers.get(position);
        holder.nameText.setText(w.workerName);
        // The hashrate pattern is the same resource AccountAdapter uses for an account's hashrate.
        holder.hashrateText.setText(String.format(this.hashrateLabel, w.hashrate));

        if (w.active){
            holder.activeImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.worker_on));
        } else {
            holder.activeImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.worker_off));
        }

        // Bind alarm checkbox; detach the listener first so a recycled view does not toggle its previous worker
        CheckBox alarmCheck = (CheckBox) convertView.findViewById(R.id.viewWorkerAlarm);
        // The checkbox is looked up on every bind, since the holder does not keep it.
        alarmCheck.setOnCheckedChangeListener(null);
        // Setting the state while no listener is attached triggers no save or toast.
        alarmCheck.setChecked(w.alarmEnabled);
        // The tag carries the position read back by onCheckedChanged; it is refreshed on every
        // bind because a recycled row can sit at a new position.
        alarmCheck.setTag(position);
        alarmCheck.setOnCheckedChangeListener(this);

        return convertView;
    }

    /**
     * The Worker flag changes and is saved to the store, and a short toast confirms the new state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Process on and off states for alarm
        String alarmConfirm;
        int pos = (Integer)buttonView.getTag();
        // Ignores a position outside the list; for example, with getCount() of 5 a tag of 5
        // changes nothing and shows no toast.
        if (pos >= 0 && pos < this.getCount()) {
            ((Worker) this.workers.get(pos)).alarmEnabled = isChecked;
            // The worker is saved right after its flag changes, so the store holds the new alarm
            // state before the toast appears.
            store.saveWorker((Worker) this.workers.get(pos));
            if (isChecked) {
                alarmConfirm = String.format(alarmOnMessage, ((Worker) this.workers.get(pos)).workerName);
            } else {
                alarmConfirm = String.format(alarmOffMessage, ((Worker) this.workers.get(pos)).workerName);
            }

            // Show message to the user
            Toast.makeText(this.context, alarmConfirm, Toast.LENGTH_SHORT).show();
        }
    }
}
