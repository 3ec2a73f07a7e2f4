/*
 * Binds a list of Ticker objects to rows of an Android list view, reusing each row through a
 * TickerViewHolder kept as its tag. setTickerAt and replaceTickerById put new objects into the
 * list, and selectTicker sets refreshing on the tickers with a given id while clearing it on the
 * rest; each calls notifyDataSetChanged. getView shows a progress animation on refreshing rows.
 * When status is empty it shows a table with price, volume and change, otherwise it shows the
 * status as a message.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter over Ticker items. refreshing marks the ticker being refreshed and drives its row's
 * progress animation.
 */
public class TickerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed in, not copied; elements are cast to Ticker when read.
     */
    private ArrayList tickers;

    public TickerAdapter(Context c, ArrayList t) {
        this.context = c;
        this.tickers = t;
    }

    public Ticker getTicker(int index){
        return (Ticker)tickers.get(index);
    }

    /**
     * index must lie from 0 to size minus 1, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void setTickerAt(int index, Ticker ticker){
        this.tickers.set(index, ticker);
        notifyDataSetChanged();
    }

    /**
     * An id no ticker has, such as the -1 the receivers pass, clears refreshing on every row; the
     * redraw is requested once per item.
     */
    public void selectTicker(int tickerId){
        for (final Object obj : this.tickers){
            final Ticker a = (Ticker)obj;
            a.refreshing = a.tickerId == tickerId;
            notifyDataSetChanged();
        }
    }

    /**
     * Every entry whose tickerId equals idSearch is replaced, at the index indexOf finds for it;
     * set keeps the size, so the loop continues.
     */
    public void replaceTickerById(int idSearch, Ticker newTicker){
        for (final Object obj : this.tickers){
            final Ticker a = (Ticker)obj;
            if (a.tickerId == idSearch) {
                tickers.set(this.tickers.indexOf(obj), newTicker);
                notifyDataSetChanged();
            }
        }
    }


    @Override
    public int getCount() {
        return this.tickers.size();
    }

    @Override
    public Object getItem(int index) {
        return this.getTicker(index);
    }

    @Override
    public long getItemId(int index) {
        // Position of the first equal element, which is the position itself when items are
        // distinct.
        return this.tickers.indexOf(this.getTicker(index));
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        TickerViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_ticker, null);
            holder = new TickerViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.textName);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.imageLogo);
            holder.progressImage = (ImageView) convertView.findViewById(R.id.imageProgress);
            holder.lastText = (TextView) convertView.findViewById(R.id.textTickerLast);
            holder.bidText = (TextView) convertView.findViewById(R.id.textTickerBid);
            holder.askText = (TextView) convertView.findViewById(R.id.textTickerAsk);
            holder.messageText = (TextView) convertView.findViewById(R.id.textMessage);
            holder.modifiedText = (TextView) convertView.findViewById(R.id.textModified);
            holder.tableLayout = (TableLayout) convertView.findViewById(R.id.layoutTable);
            convertView.setTag(holder);
        } else {
            holder = (TickerViewHolder)convertView.getTag();
        }

        Ticker ticker = this.getTicker(index);

        // Load text resources
        String lastString = this.context.getResources().getString(R.string.item_ticker_last);
        // These patterns go through String.format below; the last-price pattern takes unit and
        // then price, the others one value each.
        String bidString = this.context.getResources().getString(R.string.item_ticker_bid);
        String askString = this.context.getResources().getString(R.string.item_ticker_ask);
        String modifiedString = this.context.getResources().getString(R.string.item_lastmodified);
        String messageString = this.context.getResources().getString(R.string.item_lastmessage);

        // Show progress animation for the selected ticker
        if (ticker.refreshing){
            holder.progressImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.animation_progress));

            // The AnimationDrawable is kept in the holder so a later bind of this reused row can
            // stop it.
            holder.progressAnimation = (AnimationDrawable) holder.progressImage.getDrawable();
            if (holder.progressAnimation != null){
                // Stop then start restarts from the first frame; start alone has no effect on a
                // running animation.
                holder.progressAnimation.stop();
                holder.progressAnimation.start();
            }
        } else {
            // A recycled row may still run the animation started for the ticker it showed before.
            if (holder.progressAnimation != null){
                holder.progressAnimation.stop();
            }
            holder.progressImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_transparent));
        }

        holder.logoImage.setImageResource(ticker.logoId);
        holder.nameText.setText(ticker.name);

        // Update prices or show message
        if (ticker.status.equals("")){
            holder.messageText.setVisibility(View.GONE);
            holder.lastText.setText(String.format(lastString, ticker.unit, ticker.price));
            // The ask field is filled with volume and the bid field with change.
            holder.askText.setText(String.format(askString, ticker.volume));
            holder.bidText.setText(String.format(bidString, ticker.change));
            holder.messageText.setText("");
            holder.tableLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tableLayout.setVisibility(View.GONE);
            // Price fields are blanked while hidden so no value from an earlier bind remains in a
            // recycled row.
            holder.lastText.setText("");
            holder.askText.setText("");
            holder.bidText.setText("");
            holder.messageText.setText(String.format(messageString, ticker.status));
            holder.messageText.setVisibility(View.VISIBLE);
        }

        // Show last modified field
        holder.modifiedText.setText(String.format(modifiedString, ticker.updated));

        return convertView;
    }
}
