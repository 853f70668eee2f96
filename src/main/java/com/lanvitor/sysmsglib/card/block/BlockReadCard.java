/*
 * Renders a clicked block card that shows a footer, picked by matches when cardType is "block" and
 * both isClick and isShowFooter are true. bindData sets only the footer text, leaving its color to
 * the layout, then appends one row per bodyBlock entry without applying "blockColor".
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
public class BlockReadCard extends BaseBlockCard {


    public BlockReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_block_read;
    }
    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);
        // footer is dereferenced directly, so it must be non-null here; its color field is not
        // read by this variant.
        holder.footerText.setText(cardData.cardDef.footer.text);
        // The loop runs zero times for an empty bodyBlock, leaving bottomLayout as the base class
        // cleared it.
        for (int i = 0; i < cardData.cardDef.bodyBlock.length; i++) {
            Map<String, Object> object = cardData.cardDef.bodyBlock[i];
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
        return cardData.cardDef.cardType.equals("block") && cardData.isClick && cardData.cardDef.isShowFooter;
    }
}
