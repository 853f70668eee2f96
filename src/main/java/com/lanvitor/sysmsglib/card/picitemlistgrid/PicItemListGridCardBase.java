package com.lanvitor.sysmsglib.card.picitemlistgrid;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.SysMsgManager;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.List;

/**
 * Base for multi-item picItemList cards; bodyList[0] is the header, and entries 1..n are drawn as
 * child rows inside the body area.
 */
public abstract class PicItemListGridCardBase extends BaseMsgItem {

    /**
     * 图文列表子项视图的缓存组数，每次重用时，需重新绑定相应的点击事件
     */
    protected static int CACHE_SIZE = 7;

    /**
     * Keyed by pos % CACHE_SIZE; each list holds the inflated child rows reused by cards that
     * share that key.
     */
    protected SparseArray<List<View>> viewCache = new SparseArray<>();

    protected int layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_no_bottom;

    PicItemListGridCardBase() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        viewHolder.timeText.setText(entity.timeDisplay);
        loadImageFromBlock(entity.cardDef.bodyList[0], "picture", viewHolder.pictureImage);
        // The header description goes into titleText rather than bodyText.
        setTextFromBlock(entity.cardDef.bodyList[0], "description", viewHolder.titleText);
        ((LinearLayout) viewHolder.bodyArea).removeAllViews();
    }

    @Override
    public void bindCard(final Context context, MsgViewHolder viewHolder, View rootView, final MsgEntity entity, int pos) {
        // Header clicks go through titleArea; unlike the child rows, they also notify
        // actionListener.
        viewHolder.titleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getBlockString(entity.cardDef.bodyList[0], "link");
                if (url != null) {
                    SysMsgManager.getInstance().openLink(context, url);
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getInstance().reportTrace(context, entity.traceId);
                    }
                    if (actionListener != null) {
                        actionListener.onAction(v, entity);
                    }
                }
            }
        });
    }

    /**
     * Row i of a group (views[i-1]), inflated when the group is still too short or its cached row is still shown by
     * another card of the group, so the row returned is in no container.
     */
    protected static View row(Context context, List<View> views, int i, ViewGroup bodyArea) {
        if (views.size() < i || views.get(i - 1).getParent() != null) {
            View view = LayoutInflater.from(context).inflate(
                    AppResources.Layout.msgsdk_msg_pic_itemlist_fragment, bodyArea, false);
            if (views.size() < i) {
                views.add(view);
            } else {
                views.set(i - 1, view);
            }
        }
        return views.get(i - 1);
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView) {
        convertView = inflater.inflate(layoutId, null);
        bindViewHolder(new MsgViewHolder(), convertView);
        return convertView;
    }


}
