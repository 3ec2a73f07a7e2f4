/*
 * Binds a list of Account objects to rows of an Android list view, reusing row views through an
 * AccountViewHolder kept as each row's tag. replaceAccount swaps in a new object for the entries
 * with a given accountId. selectAccount sets refreshing on the accounts with a given id and clears
 * it on the rest, and both call notifyDataSetChanged so the list rebinds. getView then shows a
 * progress animation on refreshing rows, and either a table of user name, balance, shares and
 * hashrate or, when lastMessage is not empty, that message.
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
 * List adapter over Account items. refreshing marks the account being refreshed and drives its
 * row's progress animation.
 */
public class AccountAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as passed in, not copied, so later changes by the caller show up here; elements are
     * cast to Account when read.
     */
    private ArrayList accounts;

    public AccountAdapter(Context c, ArrayList a) {
        this.context = c;
        this.accounts = a;
    }

    public Account getAccount(int index) {
        return (Account)accounts.get(index);
    }

    /**
     * Replaces every entry whose accountId equals idSearch, at the index indexOf finds for that
     * entry; with no match nothing changes and no redraw is requested. ArrayList.set keeps the
     * size, so the loop goes on over the remaining items.
     */
    public void replaceAccount(int idSearch, Account newAccount){
        for (final Object obj : this.accounts){
            final Account a = (Account)obj;
            if (a.accountId == idSearch) {
                accounts.set(this.accounts.indexOf(obj), newAccount);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets refreshing true where accountId matches and false everywhere else, so an id no account
     * has, as with the -1 that MainReceiver passes, clears every row's progress state. The redraw
     * is requested once per item, and with an empty list not at all.
     */
    public void selectAccount(int accountId){
        for (final Object obj : this.accounts){
            final Account a = (Account)obj;
            a.refreshing = a.accountId == accountId;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // Position of the first element equal to this item; for distinct items this is the
        // position itself.
        return this.accounts.indexOf(this.getAccount(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh row is inflated and has its children looked up; a recycled row hands back
        // the holder set on it by setTag here.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_account, null);
            holder = new AccountViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.textName);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.imageLogo);
            holder.progressImage = (ImageView) convertView.findViewById(R.id.imageProgress);
            holder.userNameText = (TextView) convertView.findViewById(R.id.textAccountUserName);
            holder.balanceText = (TextView) convertView.findViewById(R.id.textAccountBalance);
            holder.shareText = (TextView) convertView.findViewById(R.id.textAccountShare);
            holder.hashrateText = (TextView) convertView.findViewById(R.id.textAccountHashrate);
            holder.messageText = (TextView) convertView.findViewById(R.id.textMessage);
            holder.modifiedText = (TextView) convertView.findViewById(R.id.textModified);
            holder.tableLayout = (TableLayout) convertView.findViewById(R.id.layoutTable);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder)convertView.getTag();
        }

        Account account = this.getAccount(position);

        // Load text resources
        String userNameString = this.context.getResources().getString(R.string.item_account_username);
        // Each pattern is filled by String.format below, so its placeholders must match the
        // argument types passed with it.
        String balanceString = this.context.getResources().getString(R.string.item_account_balance);
        String sharesString = this.context.getResources().getString(R.string.item_account_shares);
        String hashrateString = this.context.getResources().getString(R.string.item_account_hashrate);
        String modifiedString = this.context.getResources().getString(R.string.item_lastmodified);
        String messageString = this.context.getResources().getString(R.string.item_lastmessage);
        String notAvailableString = this.context.getResources().getString(R.string.not_available);

        // Show progress animation for the selected account
        if (account.refreshing){
            // A new drawable is loaded on each bind and its AnimationDrawable is kept in the
            // holder, so a later bind of this row, even for another account, can stop it.
            holder.progressImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.animation_progress));

            holder.progressAnimation = (AnimationDrawable) holder.progressImage.getDrawable();
            if (holder.progressAnimation != null){
                // Stopping first makes start run again from the first frame, since start has no
                // effect on an animation already running.
                holder.progressAnimation.stop();
                holder.progressAnimation.start();
            }
        } else {
            // A recycled row may still run the animation of an account it showed before.
            if (holder.progressAnimation != null){
                holder.progressAnimation.stop();
            }
            holder.progressImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_transparent));
        }

        holder.logoImage.setImageResource(account.logoId);
        holder.nameText.setText(account.name);

        // Update balance or show message
        if (account.lastMessage.equals("")){
            // An empty lastMessage shows the stats table; otherwise lastMessage is shown as a
            // message. Every field is set on both paths so a recycled row keeps no stale text.
            holder.messageText.setVisibility(View.GONE);
            holder.userNameText.setText(String.format(userNameString, account.userName));
            // hasConfirmedBalance and hasValidShares decide whether balance and shares are
            // formatted or replaced by the not-available text.
            if (account.hasConfirmedBalance) {
                holder.balanceText.setText(String.format(balanceString, account.confirmedBalance));
            } else {
                holder.balanceText.setText(notAvailableString);
            }
            if (account.hasValidShares) {
                holder.shareText.setText(String.format(sharesString, account.validShares));
            } else {
                holder.shareText.setText(notAvailableString);
            }
            // Hashrate is formatted without an availability check, unlike balance and shares.
            holder.hashrateText.setText(String.format(hashrateString, account.hashrate));
            holder.messageText.setText("");
            holder.tableLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tableLayout.setVisibility(View.GONE);
            holder.userNameText.setText("");
            holder.balanceText.setText("");
            holder.shareText.setText("");
            holder.hashrateText.setText("");
            holder.messageText.setText(account.lastMessage);
            holder.messageText.setText(String.format(messageString, account.lastMessage));
            holder.messageText.setVisibility(View.VISIBLE);
        }

        // Show last modified field
        holder.modifiedText.setText(String.format(modifiedString, account.updated));

        return convertView;
    }
}
