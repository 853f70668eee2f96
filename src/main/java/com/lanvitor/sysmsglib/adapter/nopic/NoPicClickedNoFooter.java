/*
 * Handles clicked text cards with the footer hidden, using its own no-bottom layout and only the
 * shared bindings from NoPicMsgItem.
 */
package com.lanvitor.sysmsglib.adapter.nopic;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 已点击, 无footer的纯文本消息.
 */
public class NoPicClickedNoFooter extends NoPicMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_no_pic_no_bottom_read;
    }


    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("text") && item.isClick && !item.cardDef.isShowFooter;
    }

}
