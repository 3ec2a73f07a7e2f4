/*
 * Caches the views of one account row so AccountAdapter.getView looks them up only at inflation;
 * progressAnimation keeps the row's current animation so a later bind of the recycled row can stop
 * it.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

class AccountViewHolder {

    final AccountAdapter adapter;
    TextView nameText;
    ImageView logoImage;
    ImageView progressImage;
    AnimationDrawable progressAnimation;
    TextView userNameText;
    TextView balanceText;
    TextView shareText;
    TextView hashrateText;
    TextView messageText;
    TextView modifiedText;
    TableLayout tableLayout;

    AccountViewHolder(AccountAdapter theAdapter){
        adapter = theAdapter;
    }
}
