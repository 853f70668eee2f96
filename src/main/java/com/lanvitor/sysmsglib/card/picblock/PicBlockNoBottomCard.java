/*
 * Renders unread picBlock entities with a hidden footer in the no-bottom layout, using the
 * inherited binding.
 */
package com.lanvitor.sysmsglib.card.picblock;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 无底部的动态
 */
public class PicBlockNoBottomCard extends PicBlockCardBase {
    public PicBlockNoBottomCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_block_no_bottom;
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Together with the other picBlock cards, each isClick and isShowFooter pair maps to one
        // card.
        return msgEntity.cardDef.cardType.equals("picBlock") && !msgEntity.isClick
                && !msgEntity.cardDef.isShowFooter;
    }
}
