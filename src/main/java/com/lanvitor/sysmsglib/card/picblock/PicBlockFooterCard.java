/*
 * Renders unread picBlock entities whose cardDef shows a footer. It adds footer text and footer
 * colour from cardDef.footer to the base binding.
 */
package com.lanvitor.sysmsglib.card.picblock;

import android.content.Context;
import android.graphics.Color;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 有底部的消息
 */
public class PicBlockFooterCard extends PicBlockCardBase {

    public PicBlockFooterCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_block;
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        super.bindData(viewHolder, entity, context, pos);
        viewHolder.footerText.setText(entity.cardDef.footer.text);
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise, so footer.color must be a valid colour.
        viewHolder.footerText.setTextColor(Color.parseColor(entity.cardDef.footer.color));
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Taken only when cardType is "picBlock", the entity is unread and the footer is shown.
        return msgEntity.cardDef.cardType.equals("picBlock") && !msgEntity.isClick
                && msgEntity.cardDef.isShowFooter;
    }

}
