/*
 * Handles clicked picture cards with the footer hidden, using its own no-bottom layout and only
 * the shared PicTextMsgItem bindings.
 */
package com.lanvitor.sysmsglib.adapter.pictext;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 已点击, 无footer的图片消息.
 */
public class PicTextClickedNoFooter extends PicTextMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_normal_no_bottom_read;
    }

    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("picText") && item.isClick && !item.cardDef.isShowFooter;
    }
}
