/*
 * Renders read picBlock entities that show a footer, using the read layout. Like the unread footer
 * card it sets the footer text, but it leaves the text colour to the layout.
 */
package com.lanvitor.sysmsglib.card.picblock;

import android.content.Context;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public class PicBlockReadFooterCard extends PicBlockCardBase {

    public PicBlockReadFooterCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_block_read;
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        super.bindData(viewHolder, entity, context, pos);
        viewHolder.footerText.setText(entity.cardDef.footer.text);
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Differs from the footer card only in requiring isClick to be true.
        return msgEntity.cardDef.cardType.equals("picBlock") && msgEntity.isClick
                && msgEntity.cardDef.isShowFooter;
    }

}
