/*
 * Fallback card for messages that no other card type matches. It inflates the no-picture layout
 * and fills it with fixed upgrade prompt texts plus the message's display time.
 */
package com.lanvitor.sysmsglib.adapter.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

/**
 * 当前版本客户端不支持的消息类型所显示的fallback Card
 */
public class UpgradeCardType extends BaseMsgItem {
    int layoutId = AppResources.Layout.msgsdk_msg_no_pic;

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity msg, Context mContext, int position) {
        holder.timeText.setText(msg.timeDisplay);
        holder.titleText.setText("升级版本");
        holder.titleViceRightText.setText("");
        holder.footerText.setText("去升级版本");
        holder.bodyText.setText("当前版本不支持此消息类型，快去升级吧~");
    }

    @Override
    public View createView(LayoutInflater inflater, View view) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        view = inflater.inflate(layoutId, null);
        MsgViewHolder holder = new MsgViewHolder();
        bindViewHolder(holder, view);
        return view;
    }

    @Override
    public boolean matches(MsgEntity msg) {
        // Always false, so the adapter reaches this card only through its separate fallback path
        // and never through the cardTypes search.
        return false;
    }

}
