/*
 * Handles unclicked picture cards with the footer hidden, using the no-bottom layout and only the
 * shared PicTextMsgItem bindings.
 */
package com.lanvitor.sysmsglib.adapter.pictext;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 未点击, 无footer的图片消息.
 */
public class PicTextUnclickedNoFooter extends PicTextMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_normal_no_bottom;
    }


    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("picText") && !item.isClick && !item.cardDef.isShowFooter;
    }
}
