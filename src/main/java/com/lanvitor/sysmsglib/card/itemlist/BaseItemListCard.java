/*
 * Base for the itemList cards: createView inflates the layout in layoutId and hands a new holder
 * to bindViewHolder, and bindData fills the header and empties bodyArea. It also owns the
 * per-object cache of row views that subclasses reuse, indexed by position modulo CACHE_SIZE.
 */
package com.lanvitor.sysmsglib.card.itemlist;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.List;

public abstract class BaseItemListCard extends BaseMsgItem {

    /**
     * Static and not final, so a change affects every itemList card; with 7, positions 2, 9 and 16
     * share slot 2.
     */
    protected static int CACHE_SIZE = 7;
    // Row views kept per slot, keyed by position % CACHE_SIZE
    protected SparseArray<List<View>> viewCache = new SparseArray<>();
    protected int layoutId = AppResources.Layout.msgsdk_msg_itemlist;

    BaseItemListCard() {}

    @Override
    public View createView(LayoutInflater inflater, View view) {

        view = inflater.inflate(layoutId, null);
        MsgViewHolder holder = new MsgViewHolder();
        bindViewHolder(holder, view);
        return view;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {

        holder.timeText.setText(cardData.timeDisplay);
        holder.titleText.setText(cardData.cardDef.title);
        holder.titleViceRightText.setText(cardData.cardDef.titleViceRight);
        ((LinearLayout) holder.bodyArea).removeAllViews();
    }
}
