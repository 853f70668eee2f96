/*
 * Shared base for picture-and-text cards: createView inflates the layout chosen by the subclass
 * and attaches a new holder via bindViewHolder, then bindData fills time, title, right title and
 * body text and hands the picture to loadImage.
 */
package com.lanvitor.sysmsglib.adapter.pictext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.R;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

public abstract class PicTextMsgItem extends BaseMsgItem {

    /**
     * Subclass instance initializers run after this field initializer, so their layout replaces
     * this default before createView is called.
     */
    protected int layoutId = R.layout.msgsdk_msg_normal;

    PicTextMsgItem() {}

    @Override
    public View createView(LayoutInflater inflater, View root) {
        final View inflate = inflater.inflate(layoutId, null);
        bindViewHolder(new MsgViewHolder(), inflate);

        return inflate;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity item, Context context, int position) {
        holder.timeText.setText(item.timeDisplay);
        holder.titleText.setText(item.cardDef.title);
        holder.titleViceRightText.setText(item.cardDef.titleViceRight);
        // The picture URL goes to loadImage from BaseMsgItem, not straight to the ImageView.
        loadImage(item.cardDef.bodyPicture, holder.pictureImage);
        holder.bodyText.setText(item.cardDef.bodyText);
    }
}
