/*
 * Renders clicked picture cards that show a footer, swapping in its own layout and adding the
 * footer text after the shared header, picture and body bindings.
 */
package com.lanvitor.sysmsglib.adapter.pictext;

import android.content.Context;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 已点击, 有footer的图片消息.
 */
public class PicTextClickedFooter extends PicTextMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_normal_read;
    }

    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("picText") && item.isClick && item.cardDef.isShowFooter;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity item, Context context, int position) {
        super.bindData(holder, item, context, position);
        // Only the footer text is set; the footer colour is not read here.
        holder.footerText.setText(item.cardDef.footer.text);
    }
}
