/*
 * Binds a list of PoolInfo objects to list rows that show a pool's logo, name and URL. Rows are
 * inflated once and then reused, with a PoolViewHolder stored as the view tag so later binds skip
 * the child lookups.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PoolAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed in, not copied; elements are cast to PoolInfo when read.
     */
    private ArrayList pools;

    public PoolAdapter(Context c, ArrayList t) {
        this.context = c;
        this.pools = t;
    }

    public PoolInfo getPool(int index){
        return (PoolInfo)pools.get(index);
    }

    @Override
    public int getCount() {
        return this.pools.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getPool(position);
    }

    @Override
    public long getItemId(int position) {
        // Position of the first element equal to this pool, which is the position itself when
        // items are distinct.
        return this.pools.indexOf(this.getPool(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoolViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh row needs inflation and child lookup; a reused row's holder comes back from
        // the tag set here.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_pool, null);
            holder = new PoolViewHolder(this);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.poolLogo);
            holder.nameText = (TextView) convertView.findViewById(R.id.poolName);
            holder.urlText = (TextView) convertView.findViewById(R.id.poolURL);
            convertView.setTag(holder);
        } else {
            holder = (PoolViewHolder)convertView.getTag();
        }

        PoolInfo p = this.getPool(position);
        holder.logoImage.setImageResource(p.logoId);
        holder.nameText.setText(p.poolName);
        holder.urlText.setText(p.poolUrl);

        return convertView;
    }
}
