/*
 * Renders a clicked block card without a footer, chosen by matches when cardType is "block",
 * isClick is true and isShowFooter is false. bindData adds one row per bodyBlock entry after the
 * base class clears bottomLayout, and unlike the unread variants it never calls
 * setTextColorFromBlock, so rows keep the colors their layout defines.
 */
package com.lanvitor.sysmsglib.card.block;

import android.content.Context;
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
public class BlockNoBottomReadCard extends BaseBlockCard {


    public BlockNoBottomReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_block_no_bottom_read;
    }
    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);
        for (int i = 0; i < cardData.cardDef.bodyBlock.length; i++) {
            Map<String, Object> object = cardData.cardDef.bodyBlock[i];
            // Rows are inflated fresh on every bind with no cache, so a bodyBlock of three entries
            // costs three inflations each time.
            View blockLayout = LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_item_msg_block, holder.bottomLayout, false);
            TextView textViewText = (TextView) blockLayout.findViewById(AppResources.IdRes.tv_block_text);
            TextView textViewFooter = (TextView) blockLayout.findViewById(AppResources.IdRes.tv_block_footer);

            setTextFromBlock(object, "blockText", textViewText);
            setTextFromBlock(object, "blockFooter", textViewFooter);
            holder.bottomLayout.addView(blockLayout);
        }
    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("block") && cardData.isClick && !cardData.cardDef.isShowFooter;
    }
}
