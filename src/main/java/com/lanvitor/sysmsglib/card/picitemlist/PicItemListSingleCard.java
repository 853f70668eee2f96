/*
 * Renders unread picItemList entities for which hasSingleListItem holds, in the single-item
 * layout. Binding and clicks are inherited.
 */
package com.lanvitor.sysmsglib.card.picitemlist;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public class PicItemListSingleCard extends PicItemListSingleCardBase {
    public PicItemListSingleCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_single;
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // The grid card takes the same unread case when hasSingleListItem is false.
        return msgEntity.cardDef.cardType.equals("picItemList") && !msgEntity.isClick && hasSingleListItem(msgEntity);
    }
}
