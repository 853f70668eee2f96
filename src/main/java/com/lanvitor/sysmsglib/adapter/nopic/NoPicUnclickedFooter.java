/*
 * Renders unclicked text cards that show a footer, adding the footer text and a footer colour
 * parsed from the card on top of the shared bindings.
 */
package com.lanvitor.sysmsglib.adapter.nopic;

import android.content.Context;
import android.graphics.Color;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 未点击, 有footer的纯文本消息.
 */
public class NoPicUnclickedFooter extends NoPicMsgItem {

    {
        layoutId = R.layout.msgsdk_msg_no_pic;
    }


    @Override
    public boolean matches(MsgEntity item) {
        return item.cardDef.cardType.equals("text") && !item.isClick && item.cardDef.isShowFooter;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity item, Context context, int position) {
        super.bindData(holder, item, context, position);
        holder.footerText.setText(item.cardDef.footer.text);
        // Color.parseColor takes strings like "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on unknown ones, which ends this bind.
        holder.footerText.setTextColor(Color.parseColor(item.cardDef.footer.color));
    }
}
