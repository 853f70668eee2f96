/*
 * Shared code for single-item picItemList cards. createView inflates layoutId with a plain
 * MsgViewHolder. bindData fills the time and title, an optional right-side subtitle, and the
 * picture and description from bodyList[0]. bindCard makes the body area open that block's "link"
 * and then report the trace id. Subclasses only set layoutId and matches.
 */
package com.lanvitor.sysmsglib.card.picitemlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.SysMsgManager;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

public abstract class PicItemListSingleCardBase extends BaseMsgItem {

    protected int layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_single;

    PicItemListSingleCardBase() {
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        viewHolder.timeText.setText(entity.timeDisplay);
        viewHolder.titleText.setText(entity.cardDef.title);
        // A null or empty titleVice hides the view with GONE, so it takes no space. The VISIBLE
        // branch is needed because a recycled view may still be hidden from an earlier entity.
        if (TextUtils.isEmpty(entity.cardDef.titleVice)) {
            viewHolder.titleViceRightText.setVisibility(View.GONE);
        } else {
            viewHolder.titleViceRightText.setVisibility(View.VISIBLE);
            viewHolder.titleViceRightText.setText(entity.cardDef.titleVice);
        }
        // bodyList needs at least one entry; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        loadImageFromBlock(entity.cardDef.bodyList[0], "picture", viewHolder.pictureImage);
        // The description value is cast to CharSequence, so a value of another type throws
        // ClassCastException.
        if (TextUtils.isEmpty((CharSequence) entity.cardDef.bodyList[0].get("description"))) {
            viewHolder.bodyText.setVisibility(View.GONE);
        } else {
            viewHolder.bodyText.setVisibility(View.VISIBLE);
            setTextFromBlock(entity.cardDef.bodyList[0], "description", viewHolder.bodyText);
        }
    }

    @Override
    public void bindCard(final Context context, MsgViewHolder viewHolder, View rootView,
                          final MsgEntity entity, int pos) {
        // The click target is the body area, and it is re-set on every bind so the listener
        // always captures the current entity.
        viewHolder.bodyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getBlockString(entity.cardDef.bodyList[0], "link");
                // With no link, a click does nothing and no trace is reported.
                if (url != null) {
                    SysMsgManager.getInstance().openLink(context, url);
                    // The trace is reported only after the link opens, and only for a non-blank
                    // traceId.
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getInstance().reportTrace(context, entity.traceId);
                    }
                }
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView) {
        convertView = inflater.inflate(layoutId, null);
        bindViewHolder(new MsgViewHolder(), convertView);
        return convertView;
    }

}
