/*
 * Renders read picBlock entities with a hidden footer, using the read no-bottom layout and the
 * inherited binding.
 */
package com.lanvitor.sysmsglib.card.picblock;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public class PicBlockReadNoBottomCard extends PicBlockCardBase {
    public PicBlockReadNoBottomCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_block_no_bottom_read;
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Read counterpart of the no-bottom card's test.
        return msgEntity.cardDef.cardType.equals("picBlock") && msgEntity.isClick
                && !msgEntity.cardDef.isShowFooter;
    }
}
