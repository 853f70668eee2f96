/*
 * Base for the block cards: createView inflates the layout held in layoutId and passes a fresh
 * holder to bindViewHolder, while bindData fills the shared header fields and empties bottomLayout
 * before a subclass adds its rows.
 */
package com.lanvitor.sysmsglib.card.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public abstract class BaseBlockCard extends BaseMsgItem {

    /**
     * Subclass constructors overwrite this default, and because the initializer runs before their
     * bodies, createView sees the subclass value.
     */
    protected int layoutId = AppResources.Layout.msgsdk_msg_block;

    BaseBlockCard() {}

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
        holder.bottomLayout.removeAllViews();
    }
}
