/*
 * Shared base for text-only cards: createView inflates the layout a subclass picked and attaches a
 * new holder through bindViewHolder, then bindData fills time, title, right title and body text.
 */
package com.lanvitor.sysmsglib.adapter.nopic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

abstract public class NoPicMsgItem extends BaseMsgItem {

    /**
     * Subclass instance initializers run after this field initializer, so their layout replaces
     * this default before createView runs.
     */
    protected int layoutId = R.layout.msgsdk_msg_no_pic;

    NoPicMsgItem() {}

    @Override
    public View createView(LayoutInflater inflater, View root) {
        // Inflating with a null parent means root is unused.
        final View inflate = inflater.inflate(layoutId, null);
        bindViewHolder(new MsgViewHolder(), inflate);

        return inflate;
    }


    @Override
    public void bindData(MsgViewHolder holder, MsgEntity item, Context context, int position) {
        holder.timeText.setText(item.timeDisplay);
        holder.titleText.setText(item.cardDef.title);
        holder.titleViceRightText.setText(item.cardDef.titleViceRight);
        holder.bodyText.setText(item.cardDef.bodyText);
    }
}
