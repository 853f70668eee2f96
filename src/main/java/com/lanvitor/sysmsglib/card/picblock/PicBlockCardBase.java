/*
 * Abstract base for picBlock cards, which show a grid of pictures. createView inflates the layout
 * named by layoutId and wraps it in a GridMsgViewHolder. bindViewHolder finds the grid before the
 * superclass binds the shared views. bindData then fills time, title and subtitle, and gives the
 * grid a fresh PictureGridAdapter over the entity's "picture" block values. Subclasses only pick
 * layoutId and decide in matches which entities they take.
 */
package com.lanvitor.sysmsglib.card.picblock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.PictureGridAdapter;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.GridMsgViewHolder;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.ui.GridViewForScrollView_NoTouch;

public abstract class PicBlockCardBase extends BaseMsgItem {

    /**
     * Subclass constructors overwrite this default, and they run before createView inflates it.
     */
    protected int layoutId = AppResources.Layout.msgsdk_msg_pic_block;

    PicBlockCardBase() {
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        viewHolder.timeText.setText(entity.timeDisplay);
        viewHolder.titleText.setText(entity.cardDef.title);
        viewHolder.bodyText.setText(entity.cardDef.titleVice);
        ((GridMsgViewHolder) viewHolder).gridView.setAdapter(new PictureGridAdapter(getBlockValues(entity, "picture"), context));
    }

    @Override
    protected void bindViewHolder(MsgViewHolder viewHolder, View rootView) {
        ((GridMsgViewHolder) viewHolder).gridView = (GridViewForScrollView_NoTouch) rootView.findViewById(AppResources.IdRes.gv_imgs);
        // The grid field is set first, so it is already in the holder when the superclass binds
        // the shared views.
        super.bindViewHolder(viewHolder, rootView);
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView){
        convertView = inflater.inflate(layoutId, null);
        // The holder must be a GridMsgViewHolder, because bindData and bindViewHolder cast to it.
        bindViewHolder(new GridMsgViewHolder(), convertView);
        return convertView;
    }

}
