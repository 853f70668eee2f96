/*
 * Renders read picItemList entities for which hasSingleListItem holds, in the read single-item
 * layout.
 */
package com.lanvitor.sysmsglib.card.picitemlist;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public class PicItemListSingleReadCard extends PicItemListSingleCardBase {
    public PicItemListSingleReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_single_read;
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        return msgEntity.cardDef.cardType.equals("picItemList") && msgEntity.isClick && hasSingleListItem(msgEntity);
    }
}
