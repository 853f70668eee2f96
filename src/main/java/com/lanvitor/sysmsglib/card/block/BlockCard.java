/*
 * Renders an unread block card with a footer: after the base class fills the header and clears
 * bottomLayout, bindData sets the footer text and color and appends one inflated row per bodyBlock
 * entry. matches accepts cardType "block" with isClick false and isShowFooter true, one of the
 * four flag combinations split across the block cards.
 */
package com.lanvitor.sysmsglib.card.block;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.Map;

/**
 * @Description: block类型Card
 */
public class BlockCard extends BaseBlockCard {


    public BlockCard() {
        layoutId = AppResources.Layout.msgsdk_msg_block;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);
        holder.footerText.setText(cardData.cardDef.footer.text);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // footer.color must hold a valid color such as "#FF0000".
        holder.footerText.setTextColor(Color.parseColor(cardData.cardDef.footer.color));
        for (int i = 0; i < cardData.cardDef.bodyBlock.length; i++) {
            Map<String, Object> object = cardData.cardDef.bodyBlock[i];
            // Passing bottomLayout with attachToRoot false gives the row that parent's layout
            // params without attaching it, and addView below attaches it; an empty bodyBlock
            // leaves bottomLayout empty.
            View blockLayout = LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_item_msg_block, holder.bottomLayout, false);
            TextView textViewText = (TextView) blockLayout.findViewById(AppResources.IdRes.tv_block_text);
            TextView textViewFooter = (TextView) blockLayout.findViewById(AppResources.IdRes.tv_block_footer);

            setTextFromBlock(object, "blockText", textViewText);
            setTextFromBlock(object, "blockFooter", textViewFooter);
            setTextColorFromBlock(object, "blockColor", textViewText, textViewFooter);
            holder.bottomLayout.addView(blockLayout);
        }

    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("block") && !cardData.isClick && cardData.cardDef.isShowFooter;
    }
}
