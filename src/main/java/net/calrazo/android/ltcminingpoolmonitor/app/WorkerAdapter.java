/*
 * Binds a list of Worker objects to list rows and handles each row's alarm switch. getView
 * inflates item_worker only when no recycled row is given, caches its views in a WorkerViewHolder
 * tag, and fills in the name, formatted hashrate and on/off icon. On API 14 and later it also
 * binds a Switch tagged with the row position. Toggling that switch runs onCheckedChanged, which
 * sets the worker's alarmEnabled, saves it through DataStore and shows a toast. The caller's list
 * is held by reference, so later changes to it show up here.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Adapter for account workers
 */
public class WorkerAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    /**
     * Raw list; every element is cast to Worker, so an element of another type throws
     * ClassCastException.
     */
    private ArrayList workers;
    DataStore dataManager;
    String hashrateFormat;
    String alarmOnText;
    String alarmOffText;

    public WorkerAdapter(Context context, ArrayList objects) {
        super();

        this.context = context;
        this.workers = objects;
        this.dataManager = DataStore.getInstance(context);

        // Format strings are loaded once. hashrateFormat receives a float, and the alarm texts
        // receive the worker name.
        this.hashrateFormat = this.context.getResources().getString(R.string.item_account_hashrate);
        this.alarmOnText = this.context.getResources().getString(R.string.message_alarm_on);
        this.alarmOffText = this.context.getResources().getString(R.string.message_alarm_off);
    }

    public Worker getWorker(int pos) {
        return (Worker) workers.get(pos);
    }

    @Override
    public int getCount() {
        return workers.size();
    }

    @Override
    public Object getItem(int position) {
        return getWorker(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to this one, and Worker uses identity equality.
        // If the same Worker sits at positions 0 and 2, getItemId(2) returns 0.
        return workers.indexOf(getWorker(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkerViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_worker, null);
            holder = new WorkerViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.textWorkerName);
            holder.activeImage = (ImageView) convertView.findViewById(R.id.imageWorkerActive);
            holder.hashrateText = (TextView) convertView.findViewById(R.id.textWorkerHashrate);
            // The holder is stored as the tag so a recycled row skips the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (WorkerViewHolder) convertView.getTag();
        }

        Worker worker = (Worker) workers.get(position);

        holder.nameText.setText(worker.workerName);
        holder.hashrateText.setText(String.format(hashrateFormat, worker.hashrate));
        if (worker.active) {
            holder.activeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.worker_on));
        } else {
            holder.activeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.worker_off));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The Switch is looked up on every call rather than cached, and only on API 14 and
            // later.
            Switch alarmSwitch = (Switch) convertView.findViewById(R.id.viewWorkerAlarm);
            // a recycled view still has the listener for its previous position
            alarmSwitch.setOnCheckedChangeListener(null);
            alarmSwitch.setChecked(worker.alarmEnabled);
            // onCheckedChanged reads this tag as the Integer position of the worker to update.
            alarmSwitch.setTag(position);
            alarmSwitch.setOnCheckedChangeListener(this);
        }

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String message;
        // The bounds check skips stale positions: if the list shrinks from 5 to 3 items, a tag of
        // 4 is ignored.
        int i = (Integer) buttonView.getTag();
        if (i >= 0 && i < getCount()) {
            ((Worker) workers.get(i)).alarmEnabled = isChecked;
            // Saves right after the change so the stored alarm flag matches the switch.
            dataManager.saveWorker((Worker) workers.get(i));

            if (isChecked) {
                message = String.format(alarmOnText, ((Worker) workers.get(i)).workerName);
            } else {
                message = String.format(alarmOffText, ((Worker) workers.get(i)).workerName);
            }

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
