/*
 * Renders clicked text cards that show a footer, swapping in its own layout and adding the footer
 * text after the shared time, title and body bindings.
 */
package com.lanvitor.sysmsglib.adapter.nopic;

import android.content.Context;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 已点击, 有footer的纯文本消息.
 */
public class NoPicClickedFooter extends NoPicMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_no_pic_read;
    }


    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("text") && item.isClick && item.cardDef.isShowFooter;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity item, Context context, int position) {
        super.bindData(holder, item, context, position);
        // Only the footer text is set; the footer colour is not read here.
        holder.footerText.setText(item.cardDef.footer.text);
    }
}
